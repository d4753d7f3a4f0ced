// Stand-in for RCT API's JTO (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.util;

import java.util.function.Supplier;

public final class JTO<T> {
    private final Supplier<T> supplier;

    private JTO(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> JTO<T> of(Supplier<T> supplier) {
        return new JTO<>(supplier);
    }
}
