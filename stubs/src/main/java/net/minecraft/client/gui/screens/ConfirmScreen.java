// Stand-in for Minecraft's confirm screen: a message with a yes and a no button.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message;
    private final Component yesButton;
    private final Component noButton;

    /**
     * Takes a Consumer<Boolean>, where Minecraft's constructor takes fastutil's BooleanConsumer.
     */
    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(yesButton, b -> callback.accept(true)).bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(noButton, b -> callback.accept(false)).bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFFFF);
        // The message is drawn as one line, where Minecraft wraps it over several.
        graphics.drawCenteredString(font, message, width / 2, 90, 0xFFFFFFFF);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() { callback.accept(false); }
}
