// Stand-in for Minecraft's title screen: Singleplayer opens the world selection.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.translatable("narrator.screen.title")); }

    @Override
    protected void init() {
        // Only Singleplayer exists here; Minecraft's title screen has more buttons.
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), b -> minecraft.setScreen(new SelectWorldScreen(this)))
                .bounds(width / 2 - 100, height / 4 + 48, 200, 20).build());
    }
}
