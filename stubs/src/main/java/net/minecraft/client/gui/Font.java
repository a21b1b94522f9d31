// Stand-in for Minecraft's font: every character is 6 pixels wide.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) { return text.length() * 6; }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        return List.of(new FormattedCharSequence(text.getString()));
    }
}
