// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.level.levelgen.structure;

/** A kind of structure, registered by id in the structure registry. */
public class Structure {
}
