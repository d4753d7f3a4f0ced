// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f getColor, float getScale) implements ParticleOptions {
}
