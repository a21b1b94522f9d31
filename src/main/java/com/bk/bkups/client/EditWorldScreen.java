/*
 * A world-editing screen shows a centered panel where the player can rename a world, open its
 * folder, or zip a manual backup of it. The constructor only stores the parent screen, the world
 * folder and the name; init builds the widgets, and render draws the panel behind them using the
 * same size constants. Renaming rewrites the LevelName tag inside the world's compressed
 * level.dat. Backups run on a background thread and report back through a shared status message.
 * The tick method counts that message down and then clears it.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.BkupsModClient;
import com.bk.bkups.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;

public class EditWorldScreen extends Screen {

    private final Screen parent;
    private final File   worldFolder;
    private       String currentName;
    private       EditBox renameBox;
    private       Button  saveBtn;

    /**
     * Set before the worker thread starts and cleared by it in a finally block, so the backup
     * button ignores clicks until the current backup ends, whether it succeeded or failed.
     */
    private boolean backupInProgress = false;
    private String statusMessage = null;
    /**
     * Counts down in client ticks; setStatus sets it to 80, which is about four seconds at 20
     * ticks per second.
     */
    private int statusTimer = 0;

    public EditWorldScreen(Screen parent, File worldFolder, String worldName) {
        super(Component.translatable("text.bkups.world_switcher.edit_title"));
        this.parent      = parent;
        this.worldFolder = worldFolder;
        this.currentName = worldName;
    }

    @Override
    protected void init() {
        // The value -1 means no blur value has been recorded yet, so reopening this screen after
        // blur is set to 0 does not record 0 over the player's setting.
        if (BkupsModClient.savedBlur == -1) {
            BkupsModClient.savedBlur = this.minecraft.options.menuBackgroundBlurriness().get();
        }
        this.minecraft.options.menuBackgroundBlurriness().set(0);
        int cx = this.width / 2;
        int panelW = 260, panelH = 180;

        int px = cx - panelW / 2;
        // The panel is 260 by 180 and centered, so with a height of 400, py is 110 and the first
        // widget sits at 140; render must use the same constants to stay aligned.
        int py = (this.height - panelH) / 2;

        int y = py + 30;
        int w = panelW - 20;

        // Название
        renameBox = new EditBox(this.font, px + 10, y, w, 20, Component.empty());
        renameBox.setMaxLength(64);
        // The box starts with the current name, so saving without typing rewrites the same name.
        renameBox.setValue(currentName);
        this.addRenderableWidget(renameBox);
        y += 28;

        // Кнопка Сохранить название
        saveBtn = this.addRenderableWidget(Button.builder(
                Component.translatable("text.bkups.world_switcher.save_name"),
                b -> {
                    saveName();
                    setStatus(Component.translatable("text.bkups.world_switcher.saved").getString());
                }).bounds(px + 10, y, w, 20).build());
        y += 26;

        // Открыть папку
        this.addRenderableWidget(Button.builder(
                Component.translatable("text.bkups.world_switcher.open_folder"),
                b -> Util.getPlatform().openUri(worldFolder.toURI()))
                .bounds(px + 10, y, w/2 - 2, 20).build());

        // Сделать бэкап
        this.addRenderableWidget(Button.builder(
                Component.translatable("text.bkups.world_switcher.make_backup"),
                b -> { if (!backupInProgress) makeBackup(); })
                .bounds(px + 10 + w/2 + 2, y, w/2 - 2, 20).build());
        y += 26;

        this.addRenderableWidget(Button.builder(
                Component.translatable("text.bkups.gui.back"),
                b -> onClose())
                .bounds(px + 10, y, w, 20).build());
    }

    private void saveName() {
        String newName = renameBox.getValue().trim();
        // A blank or whitespace-only entry, or a folder without level.dat, leaves the file
        // untouched.
        if (newName.isEmpty()) return;

        File levelDat = new File(worldFolder, "level.dat");
        if (!levelDat.exists()) return;

        try (FileInputStream fis = new FileInputStream(levelDat)) {
            CompoundTag root = NbtIo.readCompressed(fis, NbtAccounter.unlimitedHeap());
            CompoundTag data = root.getCompound("Data").orElseGet(CompoundTag::new);
            data.putString("LevelName", newName);

            NbtIo.writeCompressed(root, levelDat.toPath());
            // currentName changes only after the write succeeds, and the backup file name is built
            // from it.
            currentName = newName;

        } catch (Exception e) {
            BkupsMod.LOGGER.warn("[Bkups] Could not rename world: " + e.getMessage());
            setStatus("Error: " + e.getMessage());
        }
    }

    private void makeBackup() {
        backupInProgress = true;
        setStatus(Component.translatable("text.bkups.world_switcher.backup_progress").getString());

        // Zipping runs off the client thread so the screen stays responsive; the thread is a
        // daemon so it does not keep the game process alive.
        Thread t = new Thread(() -> {
            try {
                File rootDir    = this.minecraft.gameDirectory;
                // Falls back to a folder named bkups when no config has been loaded.
                String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
                File bkupsDir   = BkupsMod.resolvePath(rootDir, configPath);
                File manualDir  = new File(bkupsDir, "Manual");
                if (!manualDir.exists()) manualDir.mkdirs();

                // Characters not allowed in Windows file names become underscores, so "My:World?"
                // becomes "My_World_".
                String safeName = currentName.replaceAll("[\\\\/:*?\"<>|]", "_");
                // Seconds are part of the timestamp, so two backups of the same world only share a
                // file name if they start within the same second.
                String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                File dest = new File(manualDir, safeName + "_Manual_" + time + ".zip");

                ZipUtils.zipFolder(worldFolder.toPath(), dest.toPath(),
                        1, null);

                // Status updates go through minecraft.execute so the message is written on the
                // client thread, not the worker thread.
                this.minecraft.execute(() ->
                        setStatus(Component.translatable("text.bkups.world_switcher.backup_done").getString()));

            } catch (Exception e) {
                BkupsMod.LOGGER.error("[Bkups] Backup from edit screen failed", e);
                this.minecraft.execute(() -> setStatus("Backup error: " + e.getMessage()));
            } finally {
                backupInProgress = false;
            }
        }, "bkups-edit-backup");
        t.setDaemon(true);
        t.start();
    }

    private void setStatus(String msg) {
        statusMessage = msg;
        statusTimer   = 80;
    }

    @Override
    public void tick() {
        // The message stays visible while the timer counts down to zero, then it is removed on the
        // next tick.
        if (statusTimer > 0) statusTimer--;
        else statusMessage = null;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        int panelW = 260, panelH = 180;
        int px = this.width / 2 - panelW / 2;
        int py = (this.height - panelH) / 2;

        g.fill(px, py, px + panelW, py + panelH, 0xD2101010);
        g.submitOutline(px, py, panelW, panelH, 0xFF666666);

        g.drawCenteredString(this.font, this.title, this.width / 2, py + 10, 0xFFFFFFFF);

        // Лейбл для поля названия
        g.drawString(this.font, Component.translatable("text.bkups.world_switcher.rename_label")
                .withStyle(s -> s.withColor(0xAAAAAA)), px+10, py+22, 0xFFFFFFFF);

        if (statusMessage != null) {
            // The status line is drawn 6 pixels below the panel, so it does not overlap the
            // buttons.
            g.drawCenteredString(this.font, statusMessage, this.width / 2, py + panelH + 6, 0xFFFFFF55);
        }

        // Widgets are drawn after the panel fill so they appear on top of it.
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() { this.minecraft.setScreen(parent); }
}
