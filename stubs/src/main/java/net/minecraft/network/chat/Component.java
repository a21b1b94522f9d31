// Stand-in for Minecraft's chat component: text that is literal or translated through the lang files.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents getContents();

    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text)); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
}
