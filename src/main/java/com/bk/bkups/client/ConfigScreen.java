/*
 * Edits the shared BkupsMod.config in place. The storage-type and trash buttons change it at once,
 * but the path and limit boxes are read back only by applyAndSave. applyAndSave runs when the
 * screen closes and before the backup manager opens, so the config is written to disk before any
 * other screen is shown. Done returns to the screen that opened this one.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Edits the backup path, the storage limit and type and the trash; opens the backup manager.
 * Leaving the screen saves the config.
 */
public class ConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Only passed on to BackupSelectionScreen; the one-argument constructor sets it to true.
     */
    private final boolean fromInGame;
    private EditBox pathBox;
    private EditBox limitBox;

    public ConfigScreen(Screen parent) { this(parent, true); }
    public ConfigScreen(Screen parent, boolean fromInGame) {
        super(Component.translatable("text.bkups.config.title"));
        this.parent = parent;
        this.fromInGame = fromInGame;
    }

    @Override
    protected void init() {
        // Left edge of a 200-pixel column centred on the screen; on a width of 640 this is 320 -
        // 100 = 220, and the half-width widgets at x and x + 105 share that column.
        int x = this.width / 2 - 100;

        this.pathBox = new EditBox(this.font, x, 45, 200, 20, Component.translatable("text.bkups.config.backup_path"));
        // Set before setValue, which cuts a value to the maximum length, so a saved path of up to
        // 256 characters is shown whole.
        this.pathBox.setMaxLength(256);
        this.pathBox.setValue(BkupsMod.config.backupPath);
        this.addRenderableWidget(this.pathBox);

        this.limitBox = new EditBox(this.font, x, 85, 95, 20, Component.translatable("text.bkups.config.storage_limit"));
        this.limitBox.setValue(String.valueOf(BkupsMod.config.storageLimit));
        this.addRenderableWidget(this.limitBox);

        this.addRenderableWidget(Button.builder(getStorageTypeText(), button -> {
            // Flips between gb and bk; because of equalsIgnoreCase a stored GB also becomes bk,
            // and any other stored value, such as backups, becomes gb on the first press.
            BkupsMod.config.storageType = BkupsMod.config.storageType.equalsIgnoreCase("gb") ? "bk" : "gb";
            button.setMessage(getStorageTypeText());
        }).bounds(x + 105, 85, 95, 20).build());

        this.addRenderableWidget(Button.builder(getTrashText(), button -> {
            BkupsMod.config.trashEnabled = !BkupsMod.config.trashEnabled;
            button.setMessage(getTrashText());
        }).bounds(x, 115, 200, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.config.open_manager"), button -> {
            // The edit boxes are read only here and in onClose, so the typed path and limit go
            // into the config and onto disk before leaving.
            applyAndSave();
            this.minecraft.setScreen(new BackupSelectionScreen(this, fromInGame));
        }).bounds(x, 145, 200, 20).build());

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
                .bounds(x, this.height - 32, 200, 20).build());
    }

    private Component getStorageTypeText() {
        // Shows the stored type upper-cased, for example GB or BK.
        return Component.translatable("text.bkups.config.storage_type", BkupsMod.config.storageType.toUpperCase());
    }

    private Component getTrashText() {
        return Component.translatable(BkupsMod.config.trashEnabled ? "text.bkups.config.trash_on" : "text.bkups.config.trash_off");
    }

    /** Takes the edit boxes into the config and saves it; a limit that is not a number keeps the old one. */
    private void applyAndSave() {
        // Stored trimmed, so spaces typed around the path are dropped.
        BkupsMod.config.backupPath = this.pathBox.getValue().trim();
        try {
            // A non-number such as 10GB throws and the old limit stays; zero or a negative number
            // is taken as it is.
            BkupsMod.config.storageLimit = Integer.parseInt(this.limitBox.getValue().trim());
        } catch (NumberFormatException ignored) {}
        BkupsMod.config.save();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 15, 0xFFFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("text.bkups.config.backup_path"), this.width / 2 - 100, 34, 0xFFAAAAAA);
        guiGraphics.drawString(this.font, Component.translatable("text.bkups.config.storage_limit"), this.width / 2 - 100, 74, 0xFFAAAAAA);
    }

    @Override
    public void onClose() {
        // Runs on every way out through onClose, so the typed values are saved whether or not Done
        // is pressed.
        applyAndSave();
        this.minecraft.setScreen(parent);
    }
}
