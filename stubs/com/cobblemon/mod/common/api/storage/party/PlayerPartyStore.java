// Stand-in for Cobblemon's PlayerPartyStore (not served by any registry here): only what the mod
// reaches by reflection, plus add for the host to fill a party.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class PlayerPartyStore {
    private final Pokemon[] slots = new Pokemon[6];

    /** Null for an empty slot. */
    public Pokemon get(int slot) {
        return slots[slot];
    }

    /** Host side: puts a Pokémon of the given level in the first empty slot; false when full. */
    public boolean add(int level) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] == null) {
                slots[slot] = new Pokemon(level);
                return true;
            }
        }
        return false;
    }
}
