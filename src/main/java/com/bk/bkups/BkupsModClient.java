package com.bk.bkups;

import com.bk.bkups.client.BackupSelectionScreen;
import com.bk.bkups.client.ConfigScreen;
import com.bk.bkups.client.WorldSwitcherScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side handler for the mod. Manages in-game shortcuts via the
 * {@code RegisterKeyMappingsEvent} API and synchronizes admin status
 * received from the server.
 */
public class BkupsModClient {

    /** Whether the server has reported this player as an admin. */
    public static boolean isAdmin = false;

    /** 
     * Menu background blur value saved before the mod sets it to 0.
     * -1 while nothing has been saved yet.
     */
    public static int savedBlur = -1;

    private static KeyMapping quickBackupKey;
    private static KeyMapping openConfigKey;

    /**
     * Receives an admin status update pushed by the server.
     *
     * @param admin {@code true} to enable admin buttons, {@code false} to hide them.
     */
    public static void handleAdminSync(boolean admin) {
        isAdmin = admin;
    }

    /**
     * Hook to register the mod-owned key categories in the Minecraft Controls menu.
     * 
     * @param event the KeyMapping registration event.
     */
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        KeyMapping.Category bkupsCategory = new KeyMapping.Category(
            ResourceLocation.fromNamespaceAndPath("bkups", "key.categories.bkups")
        );
        event.registerCategory(bkupsCategory);
        
        quickBackupKey = new KeyMapping(
            "key.bkups.quick_backup",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            bkupsCategory
        );
        openConfigKey = new KeyMapping(
            "key.bkups.open_config",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            bkupsCategory
        );
        
        event.register(quickBackupKey);
        event.register(openConfigKey);
    }

    /**
     * Initializes client-side lifecycle listeners.
     * 
     * @param event the FML client setup initialization event dispatched by NeoForge.
     */
    public static void onClientSetup(FMLClientSetupEvent event) {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> onClientTick(e));
        NeoForge.EVENT_BUS.addListener(BkupsModClient::onClientDisconnect);
        NeoForge.EVENT_BUS.addListener(BkupsModClient::onScreenInit);
    }

    /**
     * Adds the backup manager button to the world selection screen.
     */
    private static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof SelectWorldScreen screen) {
            event.addListener(Button.builder(Component.translatable("text.bkups.gui.menu_button"),
                    b -> Minecraft.getInstance().setScreen(new BackupSelectionScreen(screen))).bounds(5, 5, 20, 20).build());
        }
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();

        while (quickBackupKey != null && quickBackupKey.consumeClick()) {
            if (client.player != null && (client.hasSingleplayerServer() || isAdmin)) {
                client.player.connection.sendCommand("bk");
            }
        }

        while (openConfigKey != null && openConfigKey.consumeClick()) {
            if (client.screen == null) {
                client.setScreen(new ConfigScreen(null));
            }
        }

        // The world switcher saved and quit to open another world: open it once the title screen shows
        String pendingWorld = WorldSwitcherScreen.pendingWorldToLoad;
        if (pendingWorld != null && client.level == null && client.screen instanceof TitleScreen) {
            WorldSwitcherScreen.pendingWorldToLoad = null;
            client.createWorldOpenFlows().openWorld(pendingWorld, () -> client.setScreen(new TitleScreen()));
        }
    }

    /**
     * Resets admin status to false when logging out.
     */
    private static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        isAdmin = false;
    }
}
