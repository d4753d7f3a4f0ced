// Stand-in for Mojang's VertexConsumer (not served by any registry here): only what the mod calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
