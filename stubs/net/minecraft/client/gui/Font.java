// Stand-in for Minecraft's Font (not served by any registry here): only what the mod calls.
package net.minecraft.client.gui;

public class Font {
    /** Every character is 6 units wide. */
    public int width(String text) {
        return text.length() * 6;
    }
}
