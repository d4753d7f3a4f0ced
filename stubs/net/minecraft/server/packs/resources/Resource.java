// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** One file of a pack, opened on demand. */
public class Resource {
    private final IoSupplier opener;

    public Resource(IoSupplier opener) {
        this.opener = opener;
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(opener.get(), StandardCharsets.UTF_8));
    }

    public interface IoSupplier {
        InputStream get() throws IOException;
    }
}
