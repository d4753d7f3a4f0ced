// Stand-in for RCT API's event context (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class EventContext {
    private final Map<Events.Type<?>, List<Consumer<?>>> listeners = new HashMap<>();

    public <T> void register(Events.Type<T> type, Consumer<Events.Event<T>> listener) {
        listeners.computeIfAbsent(type, key -> new ArrayList<>()).add(listener);
    }

    /** Calls every listener registered for the type, in registration order. */
    @SuppressWarnings("unchecked")
    public <T> void post(Events.Type<T> type, T value) {
        Events.Event<T> event = new Events.Event<>(value);
        for (Consumer<?> listener : listeners.getOrDefault(type, List.of())) {
            ((Consumer<Events.Event<T>>) listener).accept(event);
        }
    }
}
