// Stand-in for Cobblemon's Pokemon (not served by any registry here): only what the mod reaches by
// reflection.
package com.cobblemon.mod.common.pokemon;

public class Pokemon {
    private final int level;

    public Pokemon(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
