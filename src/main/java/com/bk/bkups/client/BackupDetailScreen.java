/*
 * Shows the details of one backup zip and lets the user restore or delete it. On init it records
 * and zeroes the menu blur, adds three buttons, and starts a background thread that reads
 * icon.png, level.dat and the entry sizes from the zip into fields; render shows only a loading
 * line until dataLoaded is set on the client thread. Restore runs on a second thread that extracts
 * the zip into a new [R<n>] folder under saves. Delete asks for confirmation, then either moves
 * the file into a trash folder or deletes it. The seed stays hidden until clicked once, and a
 * second click copies it.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.BkupsModClient;
import com.bk.bkups.ZipUtils;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class BackupDetailScreen extends Screen {
    /**
     * Screen returned to on Back, on close and after a confirmed delete.
     */
    private final Screen parent;
    private final File backupFile;

    // Parsed data
    private String worldName = "...";
    /**
     * The "..." placeholders stay visible for any value the zip does not supply or fails to parse.
     */
    private String creationDate = "...";
    private String lastPlayedDate = "...";
    /**
     * Null means no seed was found; render then shows "..." and the seed area ignores hover and
     * clicks.
     */
    private String seed = null;
    private String mcVersion = "...";
    private String totalSize = "...";
    private String playTime = "...";
    private String difficulty = "...";
    /**
     * Filled by loadDimensions on the loader thread, one formatted line per dimension, overworld
     * first.
     */
    private final List<String> dimensionLines = new ArrayList<>();

    // Icon
    private ResourceLocation iconTexture = null;
    /**
     * Kept so onClose can close the texture this screen registered.
     */
    private DynamicTexture iconDynTex = null;

    // Default server icon shown while loading or when no icon is found
    private static final ResourceLocation DEFAULT_ICON =
            ResourceLocation.withDefaultNamespace("textures/misc/unknown_server.png");

    // State
    private boolean dataLoaded = false;
    /**
     * While true, the Restore and Back buttons and onClose do nothing, so the screen stays open
     * until the restore thread reports back.
     */
    private boolean isRestoring = false;
    private boolean seedVisible = false;
    /**
     * Seed hit box, written by each render and read by mouseClicked, so a click tests the same
     * area that was last drawn.
     */
    private int seedValueX;
    private int seedValueY;
    private int seedClickableWidth;
    private int seedClickableHeight;

    public BackupDetailScreen(Screen parent, File backupFile) {
        super(Component.translatable("text.bkups.detail.title"));
        this.parent = parent;
        this.backupFile = backupFile;
    }

    @Override
    protected void init() {
        // Only the first screen to open records the player's blur setting; without this check a
        // later screen would save the 0 set on the next line instead.
        if (BkupsModClient.savedBlur == -1) {
            BkupsModClient.savedBlur = minecraft.options.menuBackgroundBlurriness().get();
        }
        minecraft.options.menuBackgroundBlurriness().set(0);

        // Buttons sit 32 px above the bottom edge; each is 100 wide, spanning centerX-155..-55,
        // -50..50 and 55..155, which leaves 5 px gaps.
        int btnY = this.height - 32;
        int centerX = this.width / 2;

        addRenderableWidget(Button.builder(
            Component.translatable("text.bkups.gui.restore"),
            button -> {
                // A second guard next to disabling the button in startRestore, so a click that
                // arrives first cannot start two restores.
                if (isRestoring) return;
                startRestore(button);
            })
            .bounds(centerX - 155, btnY, 100, 20)
            .build());

        addRenderableWidget(Button.builder(
            Component.translatable("text.bkups.gui.delete"),
            button -> confirmDelete())
            .bounds(centerX - 50, btnY, 100, 20)
            .build());

        addRenderableWidget(Button.builder(
            Component.translatable("text.bkups.gui.back"),
            button -> { if (!isRestoring) onClose(); })
            .bounds(centerX + 55, btnY, 100, 20)
            .build());

        // init runs again whenever the screen is re-initialized, such as after a resize; once the
        // data has loaded it is not read from the zip again.
        if (!dataLoaded) loadDataAsync();
    }

    private void loadDataAsync() {
        // Reading a large zip on its own thread keeps rendering responsive; fields fill in as each
        // loader finishes.
        Thread t = new Thread(() -> {
            // loadIcon and loadLevelDat handle their own errors, so this catch mainly covers
            // opening the zip and loadDimensions; the file size below is computed either way.
            try (ZipFile zip = new ZipFile(backupFile)) {
                loadIcon(zip);
                loadLevelDat(zip);
                loadDimensions(zip);
            } catch (Exception e) {
                BkupsMod.LOGGER.warn("[Bkups] Could not read backup details: " + e.getMessage());
            }
            // Uses the size of the zip on disk; for example 1,572,864 bytes gives "1.5 MB" and
            // 3,000 bytes gives "2 KB" through integer division.
            long sizeBytes = backupFile.length();
            if (sizeBytes >= 1024L * 1024L * 1024L)
                totalSize = String.format("%.2f GB", sizeBytes / (1024.0 * 1024.0 * 1024.0));
            else if (sizeBytes >= 1024L * 1024L)
                totalSize = String.format("%.1f MB", sizeBytes / (1024.0 * 1024.0));
            else
                totalSize = String.format("%d KB", sizeBytes / 1024L);

            // The flag is flipped on the client thread, and only after every field above is
            // written, so render never shows the half-filled layout.
            minecraft.execute(() -> dataLoaded = true);
        }, "bkups-detail-loader");
        // As a daemon thread it does not keep the game process alive if the player quits during
        // loading.
        t.setDaemon(true);
        t.start();
    }

    // ── Data loading ──────────────────────────────────────────────────────────

    private void loadIcon(ZipFile zip) {
        // Only a root-level icon.png matches; otherwise iconTexture stays null and render draws
        // DEFAULT_ICON.
        ZipEntry entry = zip.getEntry("icon.png");
        if (entry == null) return;
        try (InputStream is = zip.getInputStream(entry)) {
            // Decoding happens here on the loader thread, while creating and registering the
            // texture is posted to the client thread, where texture work runs.
            NativeImage image = NativeImage.read(is);
            minecraft.execute(() -> {
                DynamicTexture tex = new DynamicTexture(
                    () -> "bkups_detail_" + Integer.toUnsignedString(backupFile.getName().hashCode()), image);
                iconDynTex = tex;
                ResourceLocation loc = ResourceLocation.fromNamespaceAndPath(
                    "bkups", "detail/" + Integer.toUnsignedString(backupFile.getName().hashCode()));
                minecraft.getTextureManager().register(loc, tex);
                iconTexture = loc;
            });
        } catch (Exception ignored) {}
    }

    private void loadLevelDat(ZipFile zip) {
        ZipEntry entry = zip.getEntry("level.dat");
        if (entry == null) return;
        try (InputStream is = zip.getInputStream(entry)) {
            // level.dat is gzip-compressed NBT; the unlimited accounter removes the size cap on
            // what is read.
            CompoundTag root = NbtIo.readCompressed(is, NbtAccounter.unlimitedHeap());
            // A missing Data compound becomes an empty tag, so each lookup below falls back to its
            // own default.
            CompoundTag data = root.getCompound("Data").orElseGet(CompoundTag::new);

            String levelName = data.getString("LevelName").orElse("");
            if (!levelName.isEmpty()) worldName = levelName;

            // LastPlayed holds epoch milliseconds; zero or a missing value leaves "...".
            long lastPlayed = data.getLong("LastPlayed").orElse(0L);
            if (lastPlayed > 0)
                lastPlayedDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(lastPlayed));

            // The backup date is the zip file's modification time, not a value from level.dat, yet
            // it is only set once level.dat has been found and parsed this far.
            creationDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(backupFile.lastModified()));

            // Seed stays null unless both WorldGenSettings and its seed key are present.
            if (data.contains("WorldGenSettings")) {
                CompoundTag wgs = data.getCompound("WorldGenSettings").orElseGet(CompoundTag::new);
                if (wgs.contains("seed"))
                    seed = String.valueOf(wgs.getLong("seed").orElse(0L));
            }

            if (data.contains("Version")) {
                CompoundTag version = data.getCompound("Version").orElseGet(CompoundTag::new);
                mcVersion = version.getString("Name").orElse("...");
            }

            // Time counts ticks at 20 per second; for example 90,000 ticks is 4,500 s and gives
            // "1h 15m 00s".
            long totalSec = data.getLong("Time").orElse(0L) / 20L;
            playTime = String.format("%dh %02dm %02ds",
                totalSec / 3600, (totalSec % 3600) / 60, totalSec % 60);

            // Hardcore is shown in place of the stored difficulty.
            boolean hardcore = data.getBoolean("hardcore").orElse(false);
            if (hardcore) {
                difficulty = Component.translatable("text.bkups.detail.difficulty.hardcore").getString();
            } else {
                // A missing Difficulty counts as 2 (normal); any byte outside 0..3 is shown as its
                // raw number.
                byte diffByte = data.getByte("Difficulty").orElse((byte) 2);
                difficulty = switch (diffByte) {
                    case 0  -> Component.translatable("text.bkups.detail.difficulty.peaceful").getString();
                    case 1  -> Component.translatable("text.bkups.detail.difficulty.easy").getString();
                    case 2  -> Component.translatable("text.bkups.detail.difficulty.normal").getString();
                    case 3  -> Component.translatable("text.bkups.detail.difficulty.hard").getString();
                    default -> String.valueOf(diffByte);
                };
            }

        } catch (Exception e) {
            // Fields parsed before the failure keep their values; the rest keep "...".
            BkupsMod.LOGGER.warn("[Bkups] Could not parse level.dat: " + e.getMessage());
        }
    }

    private void loadDimensions(ZipFile zip) {
        // Insertion order is kept, so dimensions appear in the order their first entry is met in
        // the zip.
        Map<String, Long> dimSizes = new LinkedHashMap<>();
        // Seeded first so the overworld is always listed, even at 0 bytes.
        dimSizes.put("minecraft:overworld", 0L);

        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            // Sums compressed sizes, so figures reflect space inside the zip; an unknown size (-1)
            // counts as 0.
            long size = Math.max(0L, entry.getCompressedSize());

            // Root-level region, entities and poi folders belong to the overworld; DIM-1 and DIM1
            // hold the nether and end.
            if (name.startsWith("region/") || name.startsWith("entities/") || name.startsWith("poi/")) {
                dimSizes.merge("minecraft:overworld", size, Long::sum);
            } else if (name.startsWith("DIM-1/")) {
                dimSizes.merge("minecraft:the_nether", size, Long::sum);
            } else if (name.startsWith("DIM1/")) {
                dimSizes.merge("minecraft:the_end", size, Long::sum);
            } else if (name.startsWith("dimensions/")) {
                // format: dimensions/<namespace>/<id>/...
                String[] parts = name.split("/");
                // For example "dimensions/mymod/sky/region/r.0.0.mca" adds its size under
                // "mymod:sky"; shorter paths are skipped.
                if (parts.length >= 3) dimSizes.merge(parts[1] + ":" + parts[2], size, Long::sum);
            }
        }

        dimensionLines.clear();
        for (var e : dimSizes.entrySet()) {
            // Dimensions with no bytes are left out, except the overworld.
            if (!e.getKey().equals("minecraft:overworld") && e.getValue() <= 0) continue;
            // The section-sign codes turn the size gray and then reset formatting, e.g.
            // "minecraft:the_nether  (3.2 MB)".
            dimensionLines.add(e.getKey() + "  \u00a77(" + formatSize(e.getValue()) + ")\u00a7r");
        }
    }

    /**
     * Same thresholds as totalSize; anything under 1024 bytes shows as "0 KB".
     */
    private String formatSize(long bytes) {
        if (bytes >= 1024L * 1024L * 1024L) return String.format("%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0));
        if (bytes >= 1024L * 1024L)          return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
        return String.format("%d KB", bytes / 1024L);
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background first, then widgets, then the details text over them.
        this.renderBackground(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick);

        int cx = this.width / 2;
        int iconSize = 32;
        int iconX = cx - iconSize / 2;
        int iconY = 8;

        int leftCol = cx - 155;
        int rightCol = cx + 10;

        ResourceLocation texToDraw = iconTexture != null ? iconTexture : DEFAULT_ICON;
        g.blit(RenderPipelines.GUI_TEXTURED, texToDraw,
            iconX, iconY, 0f, 0f, iconSize, iconSize, iconSize, iconSize);

        // Title sits 3 px below the 32 px icon, which starts 8 px from the top.
        g.drawCenteredString(this.font, this.title, cx, iconY + iconSize + 3, 0xFFFFFFFF);

        // Before loading ends only icon, title, loading line and buttons are drawn.
        if (!dataLoaded) {
            g.drawCenteredString(this.font, Component.translatable("text.bkups.detail.loading"), cx, iconY + iconSize + 16, 0xFFAAAAAA);
            return;
        }

        // Text starts at y = 8 + 32 + 14 = 54; each label and value pair with its gap takes 20 px,
        // for seven pairs in the left column.
        int startY = iconY + iconSize + 14;
        int lineH = 9;
        int gap = 2;

        // ── Left column
        int y = startY;

        g.drawString(this.font,
            Component.translatable("text.bkups.detail.world_name").withStyle(s -> s.withColor(0xFFFFAA)),
            leftCol, y, 0xFFFFFFFF);
        y += lineH;
        g.drawString(this.font, worldName, leftCol, y, 0xFFFFFFFF);
        y += lineH + gap;

        g.drawString(this.font, Component.translatable("text.bkups.detail.backup_date").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
        y += lineH;
        g.drawString(this.font, creationDate, leftCol, y, 0xFFFFFFFF);
        y += lineH + gap;

        g.drawString(this.font, Component.translatable("text.bkups.detail.last_played").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
        y += lineH;
        g.drawString(this.font, lastPlayedDate, leftCol, y, 0xFFFFFFFF);
        y += lineH + gap;

        g.drawString(this.font, Component.translatable("text.bkups.detail.play_time").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
        y += lineH;
        g.drawString(this.font, playTime, leftCol, y, 0xFFFFFFFF);
        y += lineH + gap;

        g.drawString(this.font, Component.translatable("text.bkups.detail.difficulty").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
        y += lineH;
        g.drawString(this.font, difficulty, leftCol, y, 0xFFFFFFFF);
        y += lineH + gap;

        g.drawString(this.font, Component.translatable("text.bkups.detail.mc_version").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
        y += lineH;
        g.drawString(this.font, mcVersion, leftCol, y, 0xFFFFFFFF);
        y += lineH + gap;

        g.drawString(this.font, Component.translatable("text.bkups.detail.size").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
        y += lineH;
        g.drawString(this.font, totalSize, leftCol, y, 0xFFFFFFFF);

        // ── Right column
        int seedY = startY;

        g.drawString(this.font, Component.translatable("text.bkups.detail.seed").withStyle(s -> s.withColor(0xFFFFAA)), rightCol, seedY, 0xFFFFFFFF);
        seedY += lineH;

        // Store seed value position for click detection
        seedValueX = rightCol;
        // Saved every frame so mouseClicked tests the same box this frame draws.
        seedValueY = seedY;
        String seedDisplay;
        int seedColor;
        // Three states: no seed (gray "..."), hidden (cyan click prompt), revealed (green value);
        // the width of whichever text is shown sets the hit box.
        if (seed == null) {
            seedDisplay = "...";
            seedColor = 0xFFAAAAAA;
            seedClickableWidth = this.font.width(seedDisplay);
        } else if (!seedVisible) {
            seedDisplay = Component.translatable("text.bkups.detail.seed_click").getString();
            seedColor = 0xFF55FFFF;
            seedClickableWidth = this.font.width(seedDisplay);
        } else {
            seedDisplay = seed;
            seedColor = 0xFF55FF55;
            seedClickableWidth = this.font.width(seedDisplay);
        }
        seedClickableHeight = lineH;

        // Bounds are inclusive on every side and match the test in mouseClicked.
        boolean seedHovered = seed != null
            && mouseX >= seedValueX && mouseX <= seedValueX + seedClickableWidth
            && mouseY >= seedValueY && mouseY <= seedValueY + seedClickableHeight;

        if (seedHovered) {
            // Translucent white backing drawn 1 px outside the hit box to mark it as clickable.
            g.fill(seedValueX - 1, seedValueY - 1, seedValueX + seedClickableWidth + 1, seedValueY + seedClickableHeight + 1, 0x33FFFFFF);
            if (seedVisible) {
                // The copy hint appears only once the seed is revealed, because only then does a
                // click copy.
                g.setTooltipForNextFrame(this.font, Component.translatable("text.bkups.detail.seed_copy_hint"), mouseX, mouseY);
            }
        }

        g.drawString(this.font, seedDisplay, seedValueX, seedValueY, seedColor);
        seedY += lineH + gap;

        g.drawString(this.font, Component.translatable("text.bkups.detail.dimensions").withStyle(s -> s.withColor(0xFFFFAA)), rightCol, seedY, 0xFFFFFFFF);
        seedY += lineH;
        // Each dimension line goes 9 px below the previous one under the Dimensions label.
        for (int i = 0; i < dimensionLines.size(); i++) {
            g.drawString(this.font, dimensionLines.get(i), rightCol, seedY + lineH * i, 0xFFCCFFCC);
        }

        // Restore overlay
        if (isRestoring) {
            // Drawn last so the restoring message sits over everything else.
            g.drawCenteredString(this.font, Component.translatable("text.bkups.gui.restoring_overlay"),
                cx, this.height / 2, 0xFFFFFF55);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dragging) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Same inclusive box as in render; with a null seed the click goes to the widgets.
        if (seed != null
            && mouseX >= seedValueX && mouseX <= seedValueX + seedClickableWidth
            && mouseY >= seedValueY && mouseY <= seedValueY + seedClickableHeight) {
            // First click reveals the seed, any later click copies it to the clipboard.
            if (!seedVisible) {
                seedVisible = true;
            } else {
                minecraft.keyboardHandler.setClipboard(seed);
            }
            // Consumes the click so no widget under the seed receives it.
            return true;
        }
        return super.mouseClicked(event, dragging);
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    private void startRestore(Button button) {
        // Set before the thread starts so Back, onClose and the button guard see it at once.
        isRestoring = true;
        button.active = false;
        button.setMessage(Component.translatable("text.bkups.gui.restoring_btn"));
        Thread t = new Thread(() -> {
            try {
                performRestore();
                // On success only the button is reset; no further message is shown.
                minecraft.execute(() -> {
                    isRestoring = false;
                    button.active = true;
                    button.setMessage(Component.translatable("text.bkups.gui.restore"));
                });
            } catch (Exception e) {
                // Some exceptions carry no message, so the class name is shown instead.
                String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                minecraft.execute(() -> {
                    isRestoring = false;
                    button.active = true;
                    button.setMessage(Component.translatable("text.bkups.gui.restore"));
                    // ConfirmScreen serves as an error dialog; both buttons read OK and either one
                    // returns to this screen.
                    minecraft.setScreen(new ConfirmScreen(
                        b -> minecraft.setScreen(this),
                        Component.translatable("text.bkups.gui.error_title"),
                        Component.translatable("text.bkups.gui.error_restore", msg),
                        CommonComponents.GUI_OK,
                        CommonComponents.GUI_OK));
                });
            }
        }, "bkups-detail-restore");
        t.setDaemon(true);
        t.start();
    }

    private void performRestore() throws Exception {
        // Removes ".zip" and "[Fav]" wherever they occur in the name.
        String filename = backupFile.getName().replace(".zip", "").replace("[Fav]", "");
        int rLevelInZip = 0;
        Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(filename);
        // An "[R<n>]_" prefix marks the restore level; for example "[R2]_bk_MyWorld_Manual" plus a
        // trailing date stamp gives 2.
        if (m.find()) rLevelInZip = Integer.parseInt(m.group(1));

        // Names without a prefix start searching at [R1].
        int targetR = (rLevelInZip == 0) ? 1 : rLevelInZip;

        // Strips a trailing _yyyy-MM-dd_HH-mm-ss stamp; in the example baseName becomes
        // "[R2]_bk_MyWorld_Manual".
        String baseName = filename.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
        String suffix = "_Restored";
        // A kind at the end of baseName wins, then one anywhere in the name; otherwise the folder
        // is marked "_Restored".
        if (baseName.endsWith("_Manual")) suffix = "_Manual";
        else if (baseName.endsWith("_Auto")) suffix = "_Auto";
        else if (baseName.endsWith("_Exit")) suffix = "_Exit";
        else if (filename.contains("_Manual")) suffix = "_Manual";
        else if (filename.contains("_Auto")) suffix = "_Auto";
        else if (filename.contains("_Exit")) suffix = "_Exit";

        // In the example these three steps turn "[R2]_bk_MyWorld_Manual" into "MyWorld".
        baseName = baseName.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        baseName = baseName.replaceAll("^\\[R\\d+\\]_", "");
        if (baseName.startsWith("bk_")) baseName = baseName.substring(3);

        File savesDir = new File(minecraft.gameDirectory, "saves");
        String folderName;
        File targetDir;
        // Starting at targetR, the number rises until the name is free; the example yields
        // "[R2]_MyWorld_Manual", or "[R3]_MyWorld_Manual" if that folder already exists.
        int check = targetR;
        // Find the first free [R<n>] folder name
        do {
            folderName = String.format("[R%d]_%s%s", check, baseName, suffix);
            targetDir = new File(savesDir, folderName);
            if (targetDir.exists()) check++;
        } while (targetDir.exists());

        // Extracts into the new folder, then runs the structure fix on it.
        ZipUtils.unzip(backupFile.toPath(), targetDir.toPath());
        ZipUtils.fixWorldFolderStructure(targetDir.toPath());
        // The copied session.lock from the backed-up world is removed from the new world folder.
        new File(targetDir, "session.lock").delete();

    }

    private void confirmDelete() {
        // With no config loaded the delete is permanent.
        boolean trashEnabled = BkupsMod.config != null && BkupsMod.config.trashEnabled;
        // A backup already inside a folder named "trash" is deleted outright rather than moved
        // again.
        boolean isInTrash = backupFile.getParentFile().getName().equals("trash");

        // The confirmation text matches the action taken below: move to trash or delete for good.
        Component msg = trashEnabled && !isInTrash
            ? Component.translatable("text.bkups.gui.confirm_delete_trash_desc", backupFile.getName())
            : Component.translatable("text.bkups.gui.confirm_delete_desc", backupFile.getName());

        minecraft.setScreen(new ConfirmScreen(
            confirmed -> {
                if (confirmed) {
                    if (trashEnabled && !isInTrash) {
                        // The trash folder lives under the configured backup path, resolved
                        // against the game directory.
                        File trashDir = new File(BkupsMod.resolvePath(minecraft.gameDirectory, BkupsMod.config.backupPath), "trash");
                        if (!trashDir.exists()) trashDir.mkdirs();
                        File dest = new File(trashDir, backupFile.getName());
                        // A trashed file of the same name is replaced by this one.
                        if (dest.exists()) dest.delete();
                        backupFile.renameTo(dest);
                    } else {
                        backupFile.delete();
                    }
                    // Returns to the parent, since this screen's file is gone.
                    minecraft.setScreen(parent);
                } else {
                    // Cancelling reopens this screen with its loaded data.
                    minecraft.setScreen(this);
                }
            },
            Component.translatable("text.bkups.gui.confirm_delete_title"),
            msg,
            CommonComponents.GUI_YES,
            CommonComponents.GUI_NO
        ));
    }

    @Override
    public void onClose() {
        // Ignored during a restore, so Escape cannot leave mid-restore.
        if (isRestoring) return;
        // Releases the icon texture this screen created before leaving.
        if (iconDynTex != null) { iconDynTex.close(); iconDynTex = null; }
        minecraft.setScreen(parent);
    }
}
