// Stand-in for Minecraft's ObjectSelectionList: keeps its entries, the selected one and each entry's row.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    private double scrollAmount;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() { return entries; }

    protected void clearEntries() { entries.clear(); selected = null; }

    protected int addEntry(E entry) {
        entry.list = this;
        entries.add(entry);
        return entries.size() - 1;
    }

    public E getSelected() { return selected; }

    public void setSelected(E entry) { selected = entry; }

    /**
     * No clamping here; Minecraft clamps the amount between zero and the list's maximum scroll.
     */
    public void setScrollAmount(double amount) { scrollAmount = amount; }

    public int getRowWidth() { return 220; }

    protected int scrollBarX() { return getX() + width / 2 + getRowWidth() / 2 + 6; }

    protected void renderListSeparators(GuiGraphics graphics) {}

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (E entry : entries) {
            // Rows scrolled outside the list's area still take clicks here; Minecraft first checks
            // that the point lies within the list.
            if (event.y() >= entry.getY() && event.y() < entry.getY() + itemHeight
                    && event.x() >= entry.getX() && event.x() < entry.getX() + entry.getWidth()) {
                return entry.mouseClicked(event, doubleClick);
            }
        }
        return false;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        ObjectSelectionList<E> list;

        public int getX() { return list.getX() + list.width / 2 - list.getRowWidth() / 2; }
        public int getY() { return list.getY() + list.entries.indexOf(this) * list.itemHeight - (int) list.scrollAmount; }
        public int getWidth() { return list.getRowWidth(); }
        public int getHeight() { return list.itemHeight; }
        public int getContentX() { return getX() + 2; }
        public int getContentY() { return getY() + 2; }

        public abstract void renderContent(GuiGraphics graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract Component getNarration();
    }
}
