// Stand-in for Minecraft's DeltaTracker (not served by any registry here): only what the mod calls.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {
    };
}
