// Stand-in for RCT API's Text (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.util;

public final class Text {
    private final String literal;

    private Text(String literal) {
        this.literal = literal;
    }

    public static Text literal(String literal) {
        return new Text(literal);
    }

    @Override
    public String toString() {
        return literal;
    }
}
