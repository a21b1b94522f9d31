/*
 * A Minecraft client screen that lists backup zip archives from the configured backup folders
 * (Manual, Auto, Exit), from a "backups" folder under the game directory, or from a trash folder.
 * The archives are shown either grouped under a cleaned world name or as one flat list, newest
 * first. Every action that changes files (favorite rename, delete or move to trash, recover)
 * rebuilds the list with the current search, filter, trash and tree state and recounts the storage
 * totals. A restore runs on a daemon thread that unzips into a fresh saves folder and publishes
 * progress through a volatile field that render reads. Icons read from each zip's icon.png are
 * cached per absolute path, and onClose closes their textures.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.BkupsModClient;
import com.bk.bkups.ZipUtils;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class BackupSelectionScreen extends Screen {
    private final Screen parent;
    private final boolean fromInGame;
    private BackupList list;
    private Button restoreButton, deleteButton, favoriteButton;
    private EditBox searchBox;
    private Button filterButton;
    private Button trashButton;
    private Button treeButton;

    /**
     * Holds 0 to 4, where 0 is all, 1 Manual, 2 Auto, 3 Exit and 4 Legacy. The filter button
     * cycles it, and both shouldCheck and getFilterText read it with the same numbering.
     */
    private int filterMode = 0;
    /**
     * Set on the client thread when a restore starts and cleared only through minecraft.execute
     * when the worker ends. Button actions, onClose and double-clicks all check it, so nothing
     * moves or closes mid-restore.
     */
    private boolean isRestoring = false;
    private boolean showingTrash = false;
    private boolean isTreeView = true;
    /**
     * Set only after a successful restore started outside a world. onClose then opens a new world
     * selection screen instead of returning to the parent.
     */
    private boolean restorePerformed = false;

    /**
     * Volatile because the restore thread writes it through the unzip callback while render reads
     * it on the client thread. -1 means idle, and render treats other values as a percentage.
     */
    private volatile int restoreProgress = -1;
    private String storageText = "";
    private String favoritesText = "";
    private String trashCountText = "";
    private int trashCount = 0;
    
    private static final DecimalFormat DF = new DecimalFormat("0.00");
    /**
     * Keyed by absolute file path. textureCache holds only textures built in loadIcon, so onClose
     * closes exactly those; default-icon entries go into iconCache alone.
     */
    private final Map<String, ResourceLocation> iconCache = new HashMap<>();
    private final Map<String, DynamicTexture> textureCache = new HashMap<>();

    private static final ResourceLocation DEFAULT_ICON = ResourceLocation.withDefaultNamespace("textures/misc/unknown_server.png");
    /**
     * Static, so it outlives a single screen instance. It maps a raw file name without ".zip" to
     * its group name, is pruned on rename and is cleared in onClose.
     */
    private static final Map<String, String> cleanNameCache = new HashMap<>();

    public BackupSelectionScreen(Screen parent) { this(parent, false); }
    public BackupSelectionScreen(Screen parent, boolean fromInGame) {
        super(Component.translatable("text.bkups.gui.title"));
        this.parent = parent;
        this.fromInGame = fromInGame;
    }

    @Override
    protected void init() {
        if (!this.fromInGame) { this.minecraft.level = null; }

        // -1 marks that no blur value is stored. The value is captured only once, so a later init
        // on this or another of the mod's screens cannot overwrite the player's setting with the 0
        // set just below.
        if (BkupsModClient.savedBlur == -1) { BkupsModClient.savedBlur = this.minecraft.options.menuBackgroundBlurriness().get(); }
        this.minecraft.options.menuBackgroundBlurriness().set(0);
        
        this.searchBox = new EditBox(this.font, (this.width / 2) - 95, 30, 140, 20, Component.translatable("text.bkups.gui.search"));
        // The lambda reads this.list when the text changes, so it uses the list created further
        // down in init. Every keystroke rebuilds the list from disk.
        this.searchBox.setResponder(text -> this.list.reloadBackups(text, this.filterMode, this.showingTrash, this.isTreeView)); addRenderableWidget(this.searchBox);

        this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.config_button"), button -> this.minecraft.setScreen(new ConfigScreen(this, fromInGame))).bounds((this.width / 2) - 120, 30, 20, 20).build());

        this.filterButton = this.addRenderableWidget(Button.builder(getFilterText(), btn -> {
            // Cycles 0→1→2→3→4→0, for example Exit (3) goes to Legacy (4), then wraps back to all
            // (0).
            this.filterMode = (this.filterMode + 1) % 5;
            btn.setMessage(getFilterText());
            this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView);
        }).bounds((this.width / 2) + 55, 30, 100, 20).build());

        this.trashButton = this.addRenderableWidget(Button.builder(Component.literal("🗑"), button -> {
            this.showingTrash = !this.showingTrash;
            // The filter is disabled in trash mode because reloadBackups reads only the trash
            // folder there and ignores the type filter.
            if (this.showingTrash) {
                this.filterButton.active = false;
                this.filterButton.setMessage(Component.literal("---"));
            } else {
                this.filterButton.active = true;
                this.filterButton.setMessage(getFilterText());
            }
            this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView);
            updateButtonStatus();
        }).bounds((this.width / 2) + 160, 30, 20, 20).build());

        Button folderBtn = Button.builder(Component.translatable("text.bkups.gui.open_folder"), button -> {
            File rootGameDir = this.minecraft.gameDirectory;
            // Falls back to "bkups" when no config is loaded; recoverFile and reloadBackups use
            // the same fallback.
            String configPath = (BkupsMod.config != null) ? BkupsMod.config.backupPath : "bkups";
            File bkupsDir = BkupsMod.resolvePath(rootGameDir, configPath);
            // Created first so the platform opener is given a folder that exists.
            if (!bkupsDir.exists()) bkupsDir.mkdirs();
            Util.getPlatform().openUri(bkupsDir.toURI());
        }).bounds((this.width / 2) + 185, 30, 20, 20).build();
        folderBtn.active = true; 
        this.addRenderableWidget(folderBtn);

        this.list = new BackupList(this.minecraft); addWidget(this.list);

        this.favoriteButton = this.addRenderableWidget(Button.builder(Component.literal("⭐"), button -> {
            // The selection and isRestoring are checked again here, even though updateButtonStatus
            // already deactivates the button in those cases.
            BackupEntry e = list.getSelected(); if (e != null && !isRestoring) { toggleFavorite(e); }
        }).bounds((this.width / 2) - 180, this.height - 32, 20, 20).build());
        this.favoriteButton.setTooltip(Tooltip.create(Component.translatable("text.bkups.tooltip.favorite")));
        this.favoriteButton.active = false;

        this.restoreButton = this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.restore"), button -> {
            BackupEntry e = list.getSelected(); if (e != null && !isRestoring) { 
                // In trash mode this button recovers the file into its type folder instead of
                // restoring a world.
                if (showingTrash) {
                    recoverFile(e.file);
                } else {
                    startRestoreProcess(e.file, button); 
                }
            }
        }).bounds((this.width / 2) - 155, this.height - 32, 100, 20).build());
        this.restoreButton.active = false;

        this.deleteButton = this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.delete"), button -> {
            BackupEntry e = list.getSelected(); if (e != null && !isRestoring) { confirmDelete(e); }
        }).bounds((this.width / 2) - 50, this.height - 32, 100, 20).build());
        this.deleteButton.active = false;

        this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.back"), button -> { if (!isRestoring) this.onClose(); }).bounds((this.width / 2) + 55, this.height - 32, 100, 20).build());

        this.treeButton = this.addRenderableWidget(Button.builder(Component.literal("🌳"), button -> {
            this.isTreeView = !this.isTreeView;
            this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView);
        }).bounds((this.width / 2) + 160, this.height - 32, 20, 20).build());
        this.treeButton.setTooltip(Tooltip.create(Component.translatable("text.bkups.tooltip.tree_view")));

        // init runs again when this same instance is shown again, for example after a
        // ConfirmScreen calls setScreen(this). The trash state kept in the field is therefore
        // reapplied to the freshly built widgets.
        if (this.showingTrash) {
            this.filterButton.active = false;
            this.filterButton.setMessage(Component.literal("---"));
            this.restoreButton.setMessage(Component.translatable("text.bkups.gui.recover"));
            this.favoriteButton.active = false;
        }

        // The search box was just recreated and is empty, so the list is rebuilt without a text
        // filter.
        this.list.reloadBackups("", this.filterMode, this.showingTrash, this.isTreeView);
        updateStorageText();
    }

    private void updateStorageText() {
        // Without a config the storage, favorites and trash texts keep their previous values,
        // empty on first open.
        if (BkupsMod.config == null) return;
        File rootGameDir = this.minecraft.gameDirectory;
        String configPath = BkupsMod.config.backupPath;
        File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);
        long totalBytes = 0; 
        int totalFiles = 0;
        int favCount = 0;
        // Reset before counting so a repeated call does not add to an old total.
        trashCount = 0;

        if (bkupsRoot.exists()) {
            // Only these three folders count toward storage and favorites; trash and the legacy
            // folder are counted apart or not at all.
            String[] folders = {"Manual", "Auto", "Exit"};
            for (String type : folders) {
                File dir = new File(bkupsRoot, type);
                if (dir.exists()) {
                    File[] files = dir.listFiles((d, name) -> name.endsWith(".zip"));
                    if (files != null) {
                        for (File f : files) {
                            totalBytes += f.length();
                            totalFiles++;
                            // Favorites are recognised only by the "[Fav]" name prefix, the same
                            // marker that toggleFavorite adds or removes.
                            if (f.getName().startsWith("[Fav]")) favCount++;
                        }
                    }
                }
            }
            File trashDir = new File(bkupsRoot, "trash");
            if (trashDir.exists()) {
                File[] tFiles = trashDir.listFiles((d, name) -> name.endsWith(".zip"));
                if (tFiles != null) trashCount = tFiles.length;
            }
        }
        // In "gb" mode, bytes are divided by 1073741824; for example 1610612736 bytes with a limit
        // of 10 shows "1.50 GB / 10 GB". Any other type shows a file count, for example "7 BK / 20
        // BK".
        if (BkupsMod.config.storageType.equalsIgnoreCase("gb")) {
            double currentGB = (double) totalBytes / (1024 * 1024 * 1024);
            this.storageText = String.format("%s GB / %d GB", DF.format(currentGB), BkupsMod.config.storageLimit);
        } else { 
            this.storageText = String.format("%d BK / %d BK", totalFiles, BkupsMod.config.storageLimit); 
        }
        this.favoritesText = favCount + " ⭐";
        this.trashCountText = trashCount + " BK";
    }

    private Component getFilterText() {
        Component prefix = Component.translatable("text.bkups.filter.prefix");
        Component typeText;
        switch (filterMode) {
            case 1: typeText = Component.translatable("text.bkups.filter.manual").withStyle(s -> s.withColor(0x55FF55)); break;
            case 2: typeText = Component.translatable("text.bkups.filter.auto").withStyle(s -> s.withColor(0x55FFFF)); break;
            case 3: typeText = Component.translatable("text.bkups.filter.exit").withStyle(s -> s.withColor(0xFF5555)); break;
            case 4: typeText = Component.translatable("text.bkups.filter.legacy").withStyle(s -> s.withColor(0xAAAAAA)); break;
            // Any mode outside 1 to 4, including 0, shows the "all" label.
            default: typeText = Component.translatable("text.bkups.filter.all"); break;
        }
        // copy() gives a mutable component so the coloured type text can be appended without
        // changing the prefix.
        return prefix.copy().append(typeText);
    }

    @Override
    public void onClose() {
        // Closing is refused while a restore thread is still writing the target folder.
        if (this.isRestoring) return;
        // Releases the GPU textures created in loadIcon. Clearing the caches makes the next open
        // reload icons and group names from disk.
        for (DynamicTexture tex : this.textureCache.values()) tex.close();
        this.textureCache.clear();
        this.iconCache.clear();
        cleanNameCache.clear();

        // When going back to another of the mod's screens, the blur stays at 0 and savedBlur is
        // kept. The original value is restored only on leaving the mod's screens.
        boolean nextIsBkupsScreen = this.parent instanceof BackupSelectionScreen 
                                 || this.parent instanceof BackupDetailScreen 
                                 || this.parent instanceof ConfigScreen 
                                 || this.parent instanceof WorldSwitcherScreen
                                 || this.parent instanceof EditWorldScreen;

        if (!nextIsBkupsScreen && BkupsModClient.savedBlur != -1) {
            this.minecraft.options.menuBackgroundBlurriness().set(BkupsModClient.savedBlur);
            BkupsModClient.savedBlur = -1;
        }

        // After a restore from outside a world, a new world selection screen is opened so the
        // newly created save folder appears.
        if (this.restorePerformed) {
            this.minecraft.setScreen(new SelectWorldScreen(new TitleScreen()));
        } else {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, 0xFF1A1A1A);
        
        // Clips list rows to the band between the header line at y 55 and the footer, so rows that
        // scroll out are hidden.
        guiGraphics.enableScissor(0, 55, this.width, this.height - 55);
        this.list.render(guiGraphics, mouseX, mouseY, partialTick); 
        guiGraphics.disableScissor();

        int lineColor = 0xFF2D2D2D; 
        guiGraphics.fill(0, 54, this.width, 55, lineColor);
        guiGraphics.fill(0, this.height - 40, this.width, this.height - 39, lineColor);

        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        
        int leftAlignX = (this.width / 2) - 230;
        int topY = 30;
        
        if (showingTrash) {
            int colorTrash = 0xFFFF5555;
            guiGraphics.drawString(this.font, this.trashCountText, leftAlignX, topY + 6, colorTrash);
            int trashW = this.font.width(this.trashCountText);
            // The tooltip hit box is the text width wide and 12 px tall, starting at the top row.
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + trashW && mouseY >= topY && mouseY <= topY + 12) {
                guiGraphics.setTooltipForNextFrame(this.font, Component.translatable("text.bkups.gui.trash_tooltip"), mouseX, mouseY);
            }
        } else {
            int colorStorage = 0xFFAAAAAA;
            int colorFav = 0xFFFFAA00;
            guiGraphics.drawString(this.font, this.storageText, leftAlignX, topY, colorStorage);
            guiGraphics.drawString(this.font, this.favoritesText, leftAlignX, topY + 12, colorFav); 
            
            int storageW = this.font.width(this.storageText);
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + storageW && mouseY >= topY && mouseY <= topY + 10) {
                guiGraphics.setTooltipForNextFrame(this.font, Component.translatable("text.bkups.tooltip.storage_hint"), mouseX, mouseY);
            }
            int favW = this.font.width(this.favoritesText);
            // The favorites tooltip is wrapped at 200 px because its hint text is long.
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + favW && mouseY >= topY + 12 && mouseY <= topY + 22) {
                guiGraphics.setTooltipForNextFrame(this.font, this.font.split(Component.translatable("text.bkups.tooltip.favorites_hint"), 200), mouseX, mouseY);
            }
        }

        if (this.isRestoring) {
            int barW = 160;
            int barH = 10;
            int barX = (this.width / 2) - (barW / 2);
            int barY = this.height - 52;

            // A progress of -1 is shown as 0 in the label.
            String progressText = Component.translatable("text.bkups.gui.restore_progress", (this.restoreProgress >= 0 ? this.restoreProgress : 0)).getString();
            guiGraphics.drawCenteredString(this.font, progressText, this.width / 2, barY - 12, 0xFFFFFF55);

            guiGraphics.fill(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF333333);
            guiGraphics.fill(barX, barY, barX + barW, barY + barH, 0xFF111111);
            if (this.restoreProgress > 0) {
                // With progress 37 this gives 160 × 37 / 100 = 59.2, drawn as 59 px of green.
                int filled = (int) (barW * this.restoreProgress / 100.0f);
                guiGraphics.fill(barX, barY, barX + filled, barY + barH, 0xFF55FF55);
            }
        }
        // Widgets are drawn last so buttons sit on top of the list and the header text.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Called after a click selects a row, after the trash toggle and after a restore finishes.
     */
    public void updateButtonStatus() {
        BackupEntry entry = this.list.getSelected();
        // Header rows never count as a selection.
        boolean hasSelection = (entry != null && !(entry instanceof HeaderEntry));
        this.restoreButton.active = hasSelection && !isRestoring;
        this.deleteButton.active = hasSelection && !isRestoring;
        this.favoriteButton.active = hasSelection && !isRestoring;
        
        if (this.showingTrash) {
            this.restoreButton.setMessage(Component.translatable("text.bkups.gui.recover"));
            // Favoriting is not offered for trashed files.
            this.favoriteButton.active = false;
        } else {
            this.restoreButton.setMessage(Component.translatable("text.bkups.gui.restore"));
        }
    }

    private void toggleFavorite(BackupEntry entry) {
        if (entry instanceof HeaderEntry) return;
        File file = entry.file;
        String name = file.getName();
        String newName;
        // Turns "world_Manual.zip" into "[Fav]world_Manual.zip" and back; substring(5) drops
        // exactly the five-character prefix.
        if (name.startsWith("[Fav]")) { newName = name.substring(5); } else { newName = "[Fav]" + name; }
        
        // Both the old and the new key are removed, so the group name is computed again from the
        // current name.
        cleanNameCache.remove(name.replace(".zip", ""));
        cleanNameCache.remove(newName.replace(".zip", ""));
        
        File dest = new File(file.getParentFile(), newName);
        // If renameTo fails, no reload happens and the list stays as it was.
        if (file.renameTo(dest)) { this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView); updateStorageText(); }
    }

    private void confirmDelete(BackupEntry entry) {
        if (entry instanceof HeaderEntry) return;
        boolean trashEnabled = BkupsMod.config != null && BkupsMod.config.trashEnabled;
        // Files already in trash, and all files when trash is disabled, are deleted for good
        // instead of moved.
        boolean isInTrash = entry.file.getParentFile().getName().equals("trash");
        Component title = Component.translatable("text.bkups.gui.confirm_delete_title");
        Component message;
        if (trashEnabled && !isInTrash) {
            message = Component.translatable("text.bkups.gui.confirm_delete_trash_desc", entry.file.getName());
        } else { message = Component.translatable("text.bkups.gui.confirm_delete_desc", entry.file.getName()); }

        ConfirmScreen confirmScreen = new ConfirmScreen((confirmed) -> {
            if (confirmed) {
                if (trashEnabled && !isInTrash) {
                    // config is non-null here because trashEnabled could only be true with a
                    // loaded config.
                    File trashDir = new File(BkupsMod.resolvePath(this.minecraft.gameDirectory, BkupsMod.config.backupPath), "trash");
                    if (!trashDir.exists()) trashDir.mkdirs();
                    File dest = new File(trashDir, entry.file.getName());
                    // A trashed file with the same name is deleted first so the rename can take
                    // its place.
                    if (dest.exists()) dest.delete();
                    if (entry.file.renameTo(dest)) { this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView); updateStorageText(); }
                } else {
                    if (entry.file.delete()) { this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView); updateStorageText(); }
                }
            }
            // Runs whatever the answer, returning to this screen, which runs init again.
            minecraft.setScreen(this);
        }, title, message, CommonComponents.GUI_YES, CommonComponents.GUI_NO);
        this.minecraft.setScreen(confirmScreen);
    }

    private void recoverFile(File file) {
        String name = file.getName();
        String destFolder = "Manual"; 
        // The destination comes from the type marker in the name, checked in the order Auto, Exit,
        // Manual. Names without any marker, such as legacy ones, go to Manual.
        if (name.contains("_Auto_")) destFolder = "Auto"; else if (name.contains("_Exit_")) destFolder = "Exit"; else if (name.contains("_Manual_")) destFolder = "Manual";

        File rootGameDir = this.minecraft.gameDirectory;
        String configPath = (BkupsMod.config != null) ? BkupsMod.config.backupPath : "bkups";
        File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);
        File destDir = new File(bkupsRoot, destFolder);
        if (!destDir.exists()) destDir.mkdirs();
        
        File destFile = new File(destDir, name);
        // An existing file is never overwritten; both dialog buttons just return to this screen.
        if (destFile.exists()) {
            this.minecraft.setScreen(new ConfirmScreen(b -> this.minecraft.setScreen(this), 
                Component.translatable("text.bkups.gui.error_title"), 
                Component.translatable("text.bkups.error.recover_already_exists", name, destFolder), 
                CommonComponents.GUI_OK, CommonComponents.GUI_OK));
            return;
        }

        if (file.renameTo(destFile)) { this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView); updateStorageText(); }
    }

    private void startRestoreProcess(File backupFile, Button button) {
        // State is set on the client thread before the worker starts, so the buttons are disabled
        // from the next frame.
        this.isRestoring = true; this.restoreProgress = 0; button.setMessage(Component.translatable("text.bkups.gui.restoring_btn")); button.active = false;
        this.deleteButton.active = false; this.favoriteButton.active = false;

        // Daemon, so an unfinished restore does not keep the game process alive on exit.
        Thread restoreThread = new Thread(() -> {
            try {
                performRestore(backupFile); 
                // Field and widget updates are posted to the client thread with execute rather
                // than done on the worker.
                this.minecraft.execute(() -> {
                    this.isRestoring = false; this.restoreProgress = -1; button.setMessage(Component.translatable("text.bkups.gui.restore")); updateButtonStatus();
                    if (!this.fromInGame) this.restorePerformed = true;
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Some exceptions have a null message; the class's simple name is shown instead.
                String errorMsg = (e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
                this.minecraft.execute(() -> {
                    this.isRestoring = false; this.restoreProgress = -1; button.setMessage(Component.translatable("text.bkups.gui.restore")); updateButtonStatus();
                    this.minecraft.setScreen(new ConfirmScreen(b -> this.minecraft.setScreen(this), Component.translatable("text.bkups.gui.error_title"), Component.translatable("text.bkups.gui.error_restore", errorMsg), CommonComponents.GUI_OK, CommonComponents.GUI_OK));
                });
            }
        }, "bkups-restore-thread"); restoreThread.setDaemon(true); restoreThread.start();
    }

    private void performRestore(File backupFile) throws Exception {
        String filename = backupFile.getName().replace(".zip", "");
        // "[Fav]" is removed wherever it appears, so favorites restore under the same name as
        // plain backups.
        filename = filename.replace("[Fav]", "");
        
        int rLevelInZip = 0;
        // "[R2]_..." gives rLevelInZip 2. A name without the prefix gives 0, which becomes target
        // 1 below.
        Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(filename);
        if (m.find()) {
            rLevelInZip = Integer.parseInt(m.group(1));
        }
        int targetR = rLevelInZip == 0 ? 1 : rLevelInZip;

        String baseName = filename;
        // Strips a trailing "_dddd-dd-dd_dd-dd-dd" timestamp, matched by digit pattern only.
        baseName = baseName.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", ""); 
        String suffix = "_Restored";
        // The suffix is taken from the end of the stripped base name first, then from anywhere in
        // the full name; otherwise it defaults to "_Restored".
        if (baseName.endsWith("_Manual")) { suffix = "_Manual"; } else if (baseName.endsWith("_Auto")) { suffix = "_Auto"; } else if (baseName.endsWith("_Exit")) { suffix = "_Exit"; }
        else if (filename.contains("_Manual")) suffix = "_Manual";
        else if (filename.contains("_Auto")) suffix = "_Auto";
        else if (filename.contains("_Exit")) suffix = "_Exit";

        baseName = baseName.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        baseName = baseName.replaceAll("^\\[R\\d+\\]_", "");
        if (baseName.startsWith("bk_")) baseName = baseName.substring(3);
        
        File savesDir = new File(this.minecraft.gameDirectory, "saves");
        File targetDir;
        int currentRCheck = targetR;
        // Find the first free [R<n>] folder name in the saves directory
        do {
            // n is raised until the folder name is free, for example "[R2]_MyWorld_Auto" is taken
            // so "[R3]_MyWorld_Auto" is used. An existing save is never written into.
            String folderName = String.format("[R%d]_%s%s", currentRCheck, baseName, suffix);
            targetDir = new File(savesDir, folderName);
            if (targetDir.exists()) currentRCheck++;
        } while (targetDir.exists());
        
        // The callback runs on the restore thread and only writes the volatile progress field.
        ZipUtils.unzip(backupFile.toPath(), targetDir.toPath(), p -> this.restoreProgress = p);
        ZipUtils.fixWorldFolderStructure(targetDir.toPath());
        // The boolean result of delete is ignored, so a backup without that file restores
        // normally.
        new File(targetDir, "session.lock").delete();
    }

    class BackupList extends ObjectSelectionList<BackupEntry> {
        /**
         * Rows are 36 px tall and start at y 60; the height leaves room for the header and the
         * footer buttons.
         */
        public BackupList(Minecraft minecraft) { super(minecraft, BackupSelectionScreen.this.width, BackupSelectionScreen.this.height - 105, 60, 36); }
        
        public void reloadBackups(String filterText, int typeFilter, boolean showTrash, boolean treeView) {
            // Entries are rebuilt from disk on every call, so the list always reflects the current
            // folder contents.
            this.clearEntries();
            File rootGameDir = this.minecraft.gameDirectory;
            String configPath = (BkupsMod.config != null) ? BkupsMod.config.backupPath : "bkups";
            File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);
            File legacyRoot = new File(rootGameDir, "backups");
            List<File> found = new ArrayList<>();
            // Lowercased once here; addFilesFromDir compares it to lowercased file names, giving a
            // case-insensitive search.
            String lowerFilter = filterText.toLowerCase();

            String[] bkupsFolders = {"Manual", "Exit", "Auto"};
            if (bkupsRoot.exists()) {
                if (showTrash) {
                    addFilesFromDir(new File(bkupsRoot, "trash"), found, lowerFilter);
                } else {
                    for (String type : bkupsFolders) {
                        if (shouldCheck(type, typeFilter)) addFilesFromDir(new File(bkupsRoot, type), found, lowerFilter);
                    }
                }
            }

            // The legacy folder sits directly under the game directory, apart from the configured
            // path, so it is listed even when bkupsRoot is missing.
            if (!showTrash && shouldCheck("Legacy", typeFilter)) addFilesFromDir(legacyRoot, found, lowerFilter);
            
            if (treeView) {
                Map<String, List<File>> groups = new HashMap<>();
                for (File f : found) {
                    String rawName = f.getName().replace(".zip", "");
                    // The group key comes from BkupsMod.getCleanName and is cached by raw file
                    // name, so repeated reloads skip recomputing it.
                    String cleanName = cleanNameCache.computeIfAbsent(rawName, BkupsMod::getCleanName);
                    groups.computeIfAbsent(cleanName, k -> new ArrayList<>()).add(f);
                }

                List<Map.Entry<String, List<File>>> sortedGroups = new ArrayList<>(groups.entrySet());
                // Groups are ordered by their newest file, newest group first. The maximum is
                // recomputed at each comparison.
                sortedGroups.sort((e1, e2) -> {
                    long max1 = e1.getValue().stream().mapToLong(File::lastModified).max().orElse(0L);
                    long max2 = e2.getValue().stream().mapToLong(File::lastModified).max().orElse(0L);
                    return Long.compare(max2, max1);
                });

                for (Map.Entry<String, List<File>> entry : sortedGroups) {
                    this.addEntry(new HeaderEntry(entry.getKey()));
                    // Within a group, files are also ordered newest first.
                    entry.getValue().sort((f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                    for (File f : entry.getValue()) {
                        // Tree-mode entries are flagged as indented so they draw 20 px to the
                        // right under their header.
                        this.addEntry(new BackupEntry(f, true));
                    }
                }
            } else {
                found.sort((f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                for (File f : found) {
                    this.addEntry(new BackupEntry(f, false));
                }
            }
            // Scrolling is reset so the rebuilt list starts at the top.
            this.setScrollAmount(0.0);
        }

        /**
         * Legacy is included only for filter 0 or 4. For example, filter 2 checks only the Auto
         * folder.
         */
        private boolean shouldCheck(String type, int filter) {
            if (filter == 0) return true;
            if (filter == 1 && type.equals("Manual")) return true;
            if (filter == 2 && type.equals("Auto")) return true;
            if (filter == 3 && type.equals("Exit")) return true;
            if (filter == 4 && type.equals("Legacy")) return true;
            return false;
        }

        private void addFilesFromDir(File dir, List<File> list, String filter) {
            if (dir.exists()) {
                // An empty filter matches every zip, since any string contains "".
                File[] files = dir.listFiles((d, name) -> name.endsWith(".zip") && name.toLowerCase().contains(filter));
                if (files != null) Collections.addAll(list, files);
            }
        }
        
        @Override public int getRowWidth() { return 300; }
        /**
         * The scrollbar is placed 160 px right of centre, beside the 300 px rows.
         */
        @Override protected int scrollBarX() { return this.width / 2 + 160; }
        @Override protected void renderListSeparators(GuiGraphics guiGraphics) {}
    }

    /**
     * A group label row built with a null file. It draws only the group name and cannot be
     * selected by a click.
     */
    class HeaderEntry extends BackupEntry {
        private final String headerName;
        public HeaderEntry(String name) {
            super(null, false);
            this.headerName = name;
        }

        @Override
        public void renderContent(GuiGraphics graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int left = this.getX();
            int top = this.getY();
            int w = this.getWidth();
            int h = this.getHeight();
            // A semi-transparent dark band inset by 2 px at the top and bottom of the row.
            graphics.fill(left, top + 2, left + w, top + h - 2, 0x44000000);
            graphics.drawCenteredString(Minecraft.getInstance().font, Component.literal(headerName).withStyle(s -> s.withBold(true)), left + w / 2, top + (h - 8) / 2, 0xFFFFFFFF);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean dragging) {
            // Returns false so the click is not consumed and the header never becomes the
            // selection.
            return false;
        }
    }

    class BackupEntry extends ObjectSelectionList.Entry<BackupEntry> {
        /**
         * line2 is not final because the R level is appended after it is formatted. lastClickTime
         * is used for double-click detection.
         */
        final File file; private final String line1; private String line2; private final int color; private long lastClickTime; private ResourceLocation icon;
        private final boolean indented;

        public BackupEntry(File file, boolean indented) {
            this.file = file;
            this.indented = indented;
            // A null file marks a header row, so icon loading and text parsing are skipped.
            if (file == null) { this.line1 = ""; this.line2 = ""; this.color = 0; return; }
            // A cache hit by absolute path avoids reopening the zip on every reload.
            if (iconCache.containsKey(file.getAbsolutePath())) { this.icon = iconCache.get(file.getAbsolutePath()); } else { loadIcon(); }
            String typeLabel = Component.translatable("text.bkups.type.unknown").getString();
            String parentName = file.getParentFile().getName();
            int entryColor;
            // The type comes from the parent folder name; any other folder, such as the legacy
            // one, is labelled LEGACY.
            if (parentName.equals("trash")) { typeLabel = "TRASH"; entryColor = 0xFFAA0000; } 
            else if (parentName.equals("Manual")) { typeLabel = "MANUAL"; entryColor = 0xFF55FF55; } 
            else if (parentName.equals("Exit")) { typeLabel = "EXIT"; entryColor = 0xFFFF5555; } 
            else if (parentName.equals("Auto")) { typeLabel = "AUTO"; entryColor = 0xFF55FFFF; } 
            else { typeLabel = "LEGACY"; entryColor = 0xFFAAAAAA; }
            this.color = entryColor;
            String dateStr = new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(file.lastModified()));
            String rawName = file.getName().replace(".zip", ""); 
            boolean isFav = rawName.startsWith("[Fav]");
            String nameForParsing = rawName.replace("[Fav]", "");
            long sizeBytes = file.length(); 
            String sizeStr = formatSize(sizeBytes);
            // Uses the same timestamp, type and R-prefix stripping as performRestore, but keeps
            // "bk_" and "_Restored".
            String cleanName = nameForParsing.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", ""); 
            cleanName = cleanName.replaceAll("_(Manual|Auto|Exit)$", ""); 
            cleanName = cleanName.replaceAll("^\\[R\\d+\\]_", "");
            this.line1 = (isFav ? "§6⭐§r " : "") + cleanName;
            this.line2 = String.format("[%s] %s - %s", typeLabel, dateStr, sizeStr);
            Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(nameForParsing);
            // A name starting "[R3]_" gets " | R3" added to the second line.
            if (m.find()) this.line2 += " | R" + m.group(1);
        }

        private String formatSize(long bytes) {
            // Binary thresholds: 1536000 bytes is at least 1048576, so it shows "1.5 MB". Anything
            // under 1024 bytes shows "0 KB".
            if (bytes >= 1024 * 1024 * 1024) { double sizeGB = (double) bytes / (1024 * 1024 * 1024); return String.format("%.2f GB", sizeGB); }
            if (bytes >= 1024 * 1024) { double sizeMB = (double) bytes / (1024 * 1024); return String.format("%.1f MB", sizeMB); }
            long sizeKB = bytes / 1024; return String.format("%d KB", sizeKB);
        }

        private void loadIcon() {
            try (ZipFile zip = new ZipFile(file)) {
                ZipEntry entry = zip.getEntry("icon.png");
                if (entry != null) {
                    try (InputStream is = zip.getInputStream(entry)) {
                        NativeImage image = NativeImage.read(is);
                        // The texture name and resource path both use the unsigned hash of the
                        // file name.
                        DynamicTexture texture = new DynamicTexture(() -> "bkups_icon_" + Integer.toUnsignedString(file.getName().hashCode()), image);
                        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("bkups", "icon/" + Integer.toUnsignedString(file.getName().hashCode()));
                        Minecraft.getInstance().getTextureManager().register(location, texture);
                        this.icon = location; BackupSelectionScreen.this.iconCache.put(file.getAbsolutePath(), location); BackupSelectionScreen.this.textureCache.put(file.getAbsolutePath(), texture);
                    }
                    // Returning here skips the default fallback below. That fallback is used when
                    // there is no icon.png or when any exception is thrown while reading.
                    return;
                }
            } catch (Exception ignored) {}
            // The default goes into iconCache only, so onClose never closes the built-in texture.
            this.icon = DEFAULT_ICON; BackupSelectionScreen.this.iconCache.put(file.getAbsolutePath(), DEFAULT_ICON);
        }

        @Override
        public void renderContent(GuiGraphics graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            if (this.file == null) return;
            int xOffset = this.indented ? 20 : 0;
            int left = this.getContentX();
            int top = this.getContentY();
            ResourceLocation iconToDraw = this.icon != null ? this.icon : DEFAULT_ICON;
            // Draws the full 32×32 texture at 32×32 px, shifted right for indented rows.
            graphics.blit(RenderPipelines.GUI_TEXTURED, iconToDraw, left + xOffset, top, 0.0F, 0.0F, 32, 32, 32, 32);
            graphics.drawString(Minecraft.getInstance().font, this.line1, left + xOffset + 35, top + 2, 0xFFFFFFFF);
            graphics.drawString(Minecraft.getInstance().font, this.line2, left + xOffset + 35, top + 14, this.color);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean dragging) {
            if (this.file == null) return false;
            list.setSelected(this); updateButtonStatus();
            // A second click within 250 ms opens the detail screen, or recovers the file in trash
            // mode. Blocked during a restore.
            if (System.currentTimeMillis() - lastClickTime < 250) { 
                if (!isRestoring) { 
                    if (showingTrash) recoverFile(this.file);
                    else minecraft.setScreen(new BackupDetailScreen(BackupSelectionScreen.this, this.file)); 
                } 
                return true; 
            }
            // Updated only on a first click; after a double-click the time is left unchanged, so a
            // third fast click is measured against the first.
            lastClickTime = System.currentTimeMillis(); return true; 
        }

        @Override
        public Component getNarration() { return Component.literal(line1); }
    }
}
