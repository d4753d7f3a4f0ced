// Stand-in for Mojang's authlib (not served by any registry here): only what the mod and its host call.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID getId, String getName) {
}
