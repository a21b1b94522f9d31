// Stand-in for Minecraft's Screen: keeps its widgets and children; init posts NeoForge's ScreenEvent.Init.Post.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        children.clear();
        renderables.clear();
        init();
        // Only Init.Post is posted here; NeoForge also posts a cancellable ScreenEvent.Init.Pre
        // before init().
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addRenderableWidget));
    }

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        if (widget instanceof Renderable renderable) renderables.add(renderable);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    public List<? extends GuiEventListener> children() { return children; }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) return true;
        }
        return false;
    }

    /**
     * Draws nothing in this stub; Minecraft darkens or blurs the world, or draws the menu
     * background.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    public void tick() {}

    public boolean isPauseScreen() { return true; }

    public void onClose() { minecraft.setScreen(null); }
}
