// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.network.syncher;

/** Names a synced value's type; the stand-in has no wire to write it to. */
public final class EntityDataSerializer<T> {
}
