// Stand-in for RCT API's Events (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.events;

import com.gitlab.srcmc.rctapi.api.battle.BattleState;

public final class Events {
    public static final Type<BattleState> BATTLE_ENDED = new Type<>();

    private Events() {}

    /** An event kind whose events carry a value of type T. */
    public static final class Type<T> {
    }

    public static final class Event<T> {
        private final T value;

        public Event(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
