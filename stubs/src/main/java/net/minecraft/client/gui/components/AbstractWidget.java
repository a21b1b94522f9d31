// Stand-in for Minecraft's AbstractWidget: bounds, message, tooltip; a click inside an active widget calls onClick.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int x, y, width, height;
    private Component message;
    private Tooltip tooltip;
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public Tooltip getTooltip() { return tooltip; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button clicks here; Minecraft's AbstractWidget also needs the widget visible
        // and, by default, the left button.
        if (!active || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
}
