/*
 * Extends the pause screen's init so that, after vanilla widgets exist, it adds a layout-cycle
 * button, a backup-menu button, a quick-backup button and, in singleplayer, a world-switcher
 * button. It finds the vanilla return-to-game and return-to-menu buttons by translation key. It
 * places the new 20-pixel buttons around the return button using a layout index kept in the shared
 * config. The world switcher later reuses the stored return-to-menu button to quit through
 * vanilla's own click path.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.BkupsModClient;
import com.bk.bkups.client.BackupSelectionScreen;
import com.bk.bkups.client.WorldSwitcherScreen;

import java.util.Objects;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.level.storage.LevelResource;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extending Screen lets the mixin use the inherited minecraft, width, height and widget methods as
 * they exist on the PauseScreen target.
 */
@Mixin(PauseScreen.class)
public class PauseScreenMixin extends Screen {

    /**
     * Holds the vanilla return-to-menu button found in the latest init, or null when none carried
     * that key.
     */
    private Button bkupsSaveAndQuitButton = null;

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void addPauseButtons(CallbackInfo ci) {
        // Init runs again on rebuildWidgets, so this is cleared first and a button from an earlier
        // build is never kept.
        bkupsSaveAndQuitButton = null;
        Button returnButton = null;
        for (GuiEventListener child : this.children()) {
            // Matching on the translation key rather than the shown text finds the buttons in any
            // language; buttons with literal labels are skipped.
            if (child instanceof Button btn && btn.getMessage().getContents() instanceof TranslatableContents tc) {
                String key = tc.getKey();
                if (key.equals("menu.returnToGame"))
                    returnButton = btn;
                if (key.equals("menu.returnToMenu"))
                    bkupsSaveAndQuitButton = btn;
            }
        }

        // Permission is granted in singleplayer, when the client flag isAdmin is set, or when the
        // player has permission level 4.
        boolean hasPerms = minecraft.hasSingleplayerServer() || BkupsModClient.isAdmin
                || (minecraft.player != null && minecraft.player.hasPermissions(4));
        boolean isSingleplayer = minecraft.hasSingleplayerServer();

        // Layout Cycle Button (Only when admin/permissions allow)
        if (hasPerms) {
            addRenderableWidget(
                    Button.builder(Component.literal("🔃"), b -> {
                        if (BkupsMod.config != null) {
                            // Singleplayer has four layouts and multiplayer three, so the index
                            // wraps, e.g. layout 3 in singleplayer becomes (3 + 1) % 4 = 0, and
                            // rebuildWidgets reruns init to apply it.
                            int max = isSingleplayer ? 4 : 3;
                            BkupsMod.config.pauseButtonLayout = (BkupsMod.config.pauseButtonLayout + 1) % max;
                            BkupsMod.config.save();
                            rebuildWidgets();
                        }
                    }).bounds(5, height - 25, 20, 20).build());
        }

        int y;
        if (returnButton != null) {
            y = returnButton.getY();
        } else {
            int spacing = 24;
            // With no return button found, this falls back to a fixed row, e.g. height 240 gives
            // 240 / 4 + 24 - 16 = 68.
            y = (this.height / 4 + spacing) - 16;
        }

        int retX = returnButton != null ? returnButton.getX() : (this.width / 2 - 100);
        int retW = returnButton != null ? returnButton.getWidth() : 200;

        // With retX 100 and retW 200, xRight is 304, xLeft is 76, xRightRight is 328 and xLeftLeft
        // is 52, leaving 4-pixel gaps between 20-pixel buttons.
        int xRight = retX + retW + 4;
        int xLeft = retX - 24;
        int xRightRight = xRight + 24;
        int xLeftLeft = xLeft - 24;

        // A missing config falls back to layout 0, the default case in both branches.
        int layout = BkupsMod.config != null ? BkupsMod.config.pauseButtonLayout : 0;

        int xWorld, yWorld, xMenu, yMenu, xQuick, yQuick;

        if (isSingleplayer) {
            switch (layout) {
                case 1: // Right of Return
                    xWorld = xLeft;
                    yWorld = y;
                    xMenu = xRight;
                    yMenu = y;
                    xQuick = xRight;
                    yQuick = y + 24;
                    break;
                case 2: // Left of Return
                    xMenu = xLeft;
                    yMenu = y;
                    xQuick = xLeft;
                    yQuick = y + 24;
                    xWorld = xRight;
                    yWorld = y;
                    break;
                case 3: // Right + Right Right of Return
                    xMenu = xRight;
                    yMenu = y;
                    xQuick = xRight;
                    yQuick = y + 24;
                    // Spinner is now at 5, height-25
                    xWorld = xRightRight;
                    yWorld = y;
                    break;
                case 0: // Far Left of Return (Default)
                default:
                    xWorld = xLeftLeft;
                    yWorld = y;
                    xMenu = xLeft;
                    yMenu = y;
                    xQuick = xLeft;
                    yQuick = y + 24;
                    break;
            }
        } else {
            // Not singleplayer: only 3 buttons
            switch (layout) {
                // A stored singleplayer index of 3 reaches the default case here, so multiplayer
                // always gets a valid layout.
                case 1: // Swap Right/Left
                    xMenu = xRight;
                    yMenu = y;
                    xQuick = xLeft;
                    yQuick = y;
                    break;
                case 2: // Shift Left
                    xMenu = xLeft;
                    yMenu = y;
                    xQuick = xLeft;
                    yQuick = y + 24;
                    // Return button stays at retX, aligned
                    break;
                default: // Default stacked right
                    xMenu = xRight;
                    yMenu = y;
                    xQuick = xRight;
                    yQuick = y + 24;
                    break;
            }
            // Dummy for non-sp
            xWorld = 0;
            yWorld = 0;
        }

        Tooltip noPermsTooltip = Tooltip.create(Component.translatable("text.bkups.tooltip.no_admin"));

        Button menuBtn = Button.builder(Component.translatable("text.bkups.gui.menu_button"), button -> {
            // The pause screen is passed as the parent screen for the backup selection screen.
            minecraft.setScreen(new BackupSelectionScreen(PauseScreenMixin.this, true));
        }).bounds(xMenu, yMenu, 20, 20).build();
        menuBtn.active = hasPerms;
        if (!hasPerms)
            menuBtn.setTooltip(noPermsTooltip);
        this.addRenderableWidget(menuBtn);

        Button quickBtn = Button.builder(Component.translatable("text.bkups.gui.quick_bk_button"), button -> {
            if (minecraft.player != null) {
                // The command is sent without a leading slash through the player's connection, so
                // the server runs it.
                minecraft.player.connection.sendCommand("bk");
            }
        }).bounds(xQuick, yQuick, 20, 20).build();
        quickBtn.active = hasPerms;
        if (!hasPerms) {
            quickBtn.setTooltip(noPermsTooltip);
        } else {
            quickBtn.setTooltip(Tooltip.create(Component.translatable("text.bkups.tooltip.quick_backup")));
        }
        this.addRenderableWidget(quickBtn);

        if (isSingleplayer) {
            // The button is copied into a final local so the switcher's callback uses the one
            // found in this init.
            final Button sqBtn = bkupsSaveAndQuitButton;
            Button worldBtn = addRenderableWidget(Button
                    .builder(
                            Component.literal("🍔"),
                            (button) -> minecraft.setScreen(
                                    new WorldSwitcherScreen(
                                            PauseScreenMixin.this,
                                            null,
                                            Component.translatable("text.bkups.world_switcher.title"),
                                            () -> triggerSaveAndQuit(sqBtn))))
                    .bounds(xWorld, yWorld, 20, 20).build());
            worldBtn.setTooltip(Tooltip.create(Component.translatable("text.bkups.world_switcher.tooltip_all")));
        }
    }

    private void triggerSaveAndQuit(Button sqBtn) {
        if (sqBtn != null) {
            // Clicking the centre of the vanilla button with a simulated left click runs its own
            // save-and-quit handler.
            sqBtn.mouseClicked(new MouseButtonEvent(sqBtn.getX() + sqBtn.getWidth() / 2.0,
                    sqBtn.getY() + sqBtn.getHeight() / 2.0,
                    new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0)), false);
        } else {
            // With no vanilla button found, this disconnects directly and shows the saving screen.
            minecraft.disconnectWithSavingScreen();
        }
    }

    private String getCurrentWorldFolderName() {
        try {
            // requireNonNull throws when no integrated server exists, and the catch then turns
            // that into an empty string, as it does for any other failure.
            IntegratedServer server = Objects.requireNonNull(minecraft.getSingleplayerServer());
            return server.getWorldPath(LevelResource.ROOT).getFileName().toString();
        } catch (Exception e) {
            return "";
        }
    }
}
