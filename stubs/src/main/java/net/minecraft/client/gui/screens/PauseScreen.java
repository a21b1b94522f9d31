// Stand-in for Minecraft's pause menu: Return to Game and, in single player, Save and Quit to Title.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    /**
     * showPauseMenu is ignored; Minecraft shows no buttons when it is false, and more buttons
     * otherwise.
     */
    public PauseScreen(boolean showPauseMenu) { super(Component.translatable("menu.game")); }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> minecraft.setScreen(null))
                .bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
        if (minecraft.hasSingleplayerServer()) {
            addRenderableWidget(Button.builder(Component.translatable("menu.returnToMenu"), b -> {
                minecraft.disconnectWithSavingScreen();
                minecraft.setScreen(new TitleScreen());
            }).bounds(width / 2 - 102, height / 4 + 104, 204, 20).build());
        }
    }
}
