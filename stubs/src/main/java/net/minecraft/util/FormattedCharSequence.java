// Stand-in for Minecraft's formatted character sequence: one line of text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {}
