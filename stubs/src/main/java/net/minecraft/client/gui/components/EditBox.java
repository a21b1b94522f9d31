// Stand-in for Minecraft's EditBox: a value up to its maximum length; a change calls the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public String getValue() { return value; }

    public void setValue(String text) {
        text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (text.equals(value)) return;
        value = text;
        if (responder != null) responder.accept(text);
    }

    /**
     * Unlike Minecraft's EditBox, a value already longer than the new maximum is not cut here.
     */
    public void setMaxLength(int length) { maxLength = length; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
}
