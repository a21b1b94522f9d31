// Stand-in for Minecraft's mutable chat component: contents, a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override public ComponentContents getContents() { return contents; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(contents.text());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent withStyle(UnaryOperator<Style> op) { style = op.apply(style); return this; }
}
