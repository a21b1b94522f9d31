// Stand-in for Minecraft's text style: colour and boldness only.
package net.minecraft.network.chat;

public record Style(Integer color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    public Style withColor(int rgb) { return new Style(rgb, bold); }

    public Style withBold(boolean value) { return new Style(color, value); }
}
