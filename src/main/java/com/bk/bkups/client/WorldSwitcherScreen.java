/*
 * Lists the singleplayer worlds found in the game's saves folder and lets the user search, open,
 * delete or edit them. init builds the search box, the list and the buttons; typing and deleting
 * both call WorldList.reload, which rescans the folder, filters the worlds and sorts them. Each
 * WorldEntry reads level.dat and icon.png as it is built and stores icon textures in two maps
 * owned by the screen. cleanupTextures closes those textures before leaving through enterWorld or
 * onClose. When a save-and-quit action is supplied, entering a world stores its folder name in
 * pendingWorldToLoad and runs that action instead of opening the world directly.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsModClient;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelResource;

public class WorldSwitcherScreen extends Screen {

    // ── Статические поля: живут пока живёт JVM ────────────────────────────────
    public static volatile String pendingWorldToLoad = null;

    private final Screen parent;
    /**
     * When null, reload applies no extra folder test; otherwise a folder must pass it to be
     * listed.
     */
    private final Predicate<File> worldFilter;
    /**
     * When non-null, the running world is hidden from the list and entering a world goes through
     * this action rather than openWorld.
     */
    private final Runnable saveQuitAction;

    private WorldList world_list;
    private Button play_btn, del_btn, edit_world_btn;
    private EditBox searchBox;

    /**
     * Keyed by a world folder's absolute path, so reloads reuse icons already registered instead
     * of reading icon.png again.
     */
    private final Map<String, ResourceLocation> icon_cache = new HashMap<>();
    /**
     * Holds only textures this screen created; folders that use DEFAULT_ICON have no entry here,
     * so cleanup never closes the built-in texture.
     */
    private final Map<String, DynamicTexture>   texture_cache = new HashMap<>();

    private static final ResourceLocation DEFAULT_ICON =
            ResourceLocation.withDefaultNamespace("textures/misc/unknown_server.png");

    public WorldSwitcherScreen(Screen parent, Predicate<File> filter, Component title, Runnable saveQuitAction) {
        super(title);
        this.parent = parent;
        this.worldFilter = filter;
        this.saveQuitAction = saveQuitAction;
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }

    @Override
    protected void init() {
        // The current blur is captured only while savedBlur holds -1, so later init calls, such as
        // after returning from the confirm or edit screen, do not record the 0 set on the next
        // line.
        if (BkupsModClient.savedBlur == -1) {
            BkupsModClient.savedBlur = this.minecraft.options.menuBackgroundBlurriness().get();
        }
        this.minecraft.options.menuBackgroundBlurriness().set(0);
        // Bottom buttons span from cx - 155 to cx + 160, matching the 300-pixel rows centred on
        // cx.
        int cx = this.width / 2;

        searchBox = new EditBox(this.font, cx - 95, 30, 190, 20, Component.translatable("text.bkups.gui.search"));
        // Each edit rebuilds the whole list; level.dat is read again for every world, but icons
        // come from icon_cache.
        searchBox.setResponder(text -> {
            if (world_list != null) world_list.reload(text);
        });
        this.addRenderableWidget(searchBox);

        world_list = new WorldList(this.minecraft);
        // Added as a plain widget rather than a renderable one because render draws it itself
        // inside a scissor region.
        this.addWidget(world_list);

        play_btn = this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.world_switcher.play"), b -> {
            if (world_list.getSelected() != null) enterWorld(world_list.getSelected());
        }).bounds(cx - 155, this.height - 32, 80, 20).build());
        // Play, delete and edit stay disabled until updateButtons sees a selection.
        play_btn.active = false;

        del_btn = this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.delete"), b -> {
            if (world_list.getSelected() != null) confirmDelete(world_list.getSelected());
        }).bounds(cx - 70, this.height - 32, 60, 20).build());
        del_btn.active = false;

        edit_world_btn = this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.world_switcher.edit"), b -> {
            if (world_list.getSelected() != null) {
                WorldEntry sel = world_list.getSelected();
                this.minecraft.setScreen(new EditWorldScreen(this, sel.folder, sel.displayName));
            }
        }).bounds(cx - 5, this.height - 32, 60, 20).build());
        edit_world_btn.active = false;

        this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.back"), b -> onClose()).bounds(cx + 60, this.height - 32, 100, 20).build());

        world_list.reload(searchBox.getValue());
    }

    void updateButtons() {
        // Called after a row click and after a deletion, when reload has cleared the entries and
        // the selection.
        boolean has = world_list != null && world_list.getSelected() != null;
        if (play_btn != null) play_btn.active = has;
        if (del_btn  != null) del_btn.active  = has;
        if (edit_world_btn != null) edit_world_btn.active = has;
    }

    void enterWorld(WorldEntry entry) {
        // The folder name, not the display name, is the level id that the world loader and
        // pendingWorldToLoad expect.
        String levelId = entry.folder.getName();
        // Textures are released first because this screen is not returned to once a world starts
        // loading.
        cleanupTextures();
        if (saveQuitAction != null) {
            pendingWorldToLoad = levelId;
            saveQuitAction.run();
        } else {
            this.minecraft.createWorldOpenFlows().openWorld(levelId, () -> this.minecraft.setScreen(new TitleScreen()));
        }
    }

    private void confirmDelete(WorldEntry entry) {
        // Both answers return to this screen; only a confirmed answer deletes the folder and
        // rebuilds the list with the current search text.
        this.minecraft.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                deleteDirectory(entry.folder);
                world_list.reload(searchBox != null ? searchBox.getValue() : "");
                updateButtons();
            }
            this.minecraft.setScreen(this);
        }, Component.translatable("text.bkups.world_switcher.confirm_delete"),
                Component.translatable("text.bkups.world_switcher.confirm_delete_desc", entry.displayName),
                CommonComponents.GUI_YES, CommonComponents.GUI_NO));
    }

    /**
     * Files and subfolders are removed depth-first because File.delete cannot remove a directory
     * that still has contents.
     */
    private void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) deleteDirectory(f);
                else f.delete();
            }
        }
        dir.delete();
    }

    @Override
    public void onClose() {
        cleanupTextures();
        this.minecraft.setScreen(parent);
    }

    private void cleanupTextures() {
        texture_cache.values().forEach(DynamicTexture::close);
        texture_cache.clear();
        icon_cache.clear();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing order: opaque background, the list clipped to the band from y 55 to height - 40,
        // the two separator lines, the title, then super.render draws the search box and buttons
        // on top.
        g.fill(0, 0, this.width, this.height, 0xFF1A1A1A);
        g.enableScissor(0, 55, this.width, this.height - 40);
        world_list.render(g, mouseX, mouseY, partialTick);
        g.disableScissor();
        g.fill(0, 54, this.width, 55, 0xFF2D2D2D);
        g.fill(0, this.height - 40, this.width, this.height - 39, 0xFF2D2D2D);
        g.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        super.render(g, mouseX, mouseY, partialTick);
    }

    class WorldList extends ObjectSelectionList<WorldEntry> {
        /**
         * The list starts at y 55 and is height - 105 tall, so it ends at height - 50; each row is
         * 36 pixels, a 32-pixel icon plus spacing. With height 240 it spans y 55 to 190.
         */
        WorldList(Minecraft mc) { super(mc, WorldSwitcherScreen.this.width, WorldSwitcherScreen.this.height - 105, 55, 36); }
        void reload(String filter) {
            this.clearEntries();
            File savesDir = new File(minecraft.gameDirectory, "saves");
            // Only directories are considered; a missing or unreadable saves folder leaves the
            // list empty.
            File[] folders = savesDir.listFiles(File::isDirectory);
            if (folders == null) return;

            // Кэшируем текущий мир ОДИН раз — не создаём File на каждой папке
            Path currentWorldPath = null;
            // Runs only when the screen was opened with a save-and-quit action and a server is
            // running; if the lookup throws, currentWorldPath stays null and no world is hidden.
            if (saveQuitAction != null && minecraft.hasSingleplayerServer()) {
                try {
                    currentWorldPath = Objects.requireNonNull(minecraft.getSingleplayerServer())
                            .getWorldPath(LevelResource.ROOT)
                            .toAbsolutePath().normalize();
                } catch (Exception ignored) {}
            }

            List<WorldEntry> worlds = new ArrayList<>();
            for (File folder : folders) {
                // Folders without level.dat are not treated as worlds.
                if (!new File(folder, "level.dat").exists()) continue;
                if (currentWorldPath != null &&
                        folder.toPath().toAbsolutePath().normalize().equals(currentWorldPath)) continue;
                if (worldFilter != null && !worldFilter.test(folder)) continue;

                // The entry is built before the text match because matching needs the display name
                // read from level.dat.
                WorldEntry entry = new WorldEntry(folder);
                String lf = filter.toLowerCase();
                // Matching is case-insensitive against either name: "sur" matches a world named
                // "Survival" or a folder named "survival_2".
                if (lf.isEmpty() || entry.displayName.toLowerCase().contains(lf) || entry.folder.getName().toLowerCase().contains(lf))
                    worlds.add(entry);
            }
            // Newest first; worlds whose LastPlayed is missing get 0 and sort to the end.
            worlds.sort((a, b) -> Long.compare(b.lastPlayed, a.lastPlayed));
            for (WorldEntry e : worlds) this.addEntry(e);
            // Scroll returns to the top so a shorter filtered list is not left scrolled past its
            // end.
            this.setScrollAmount(0);
        }
        /**
         * The row is 300 wide, spanning center ± 150, so the scroll bar sits 10 pixels to the
         * right of it.
         */
        @Override protected int scrollBarX() { return this.width / 2 + 160; }
        @Override public int getRowWidth() { return 300; }
    }

    class WorldEntry extends ObjectSelectionList.Entry<WorldEntry> {
        final File folder;
        String displayName;
        long lastPlayed;
        private ResourceLocation icon;
        private long lastClickTime;

        WorldEntry(File folder) {
            this.folder = folder;
            this.displayName = folder.getName();
            loadLevelData();
            loadIcon();
        }

        private void loadLevelData() {
            File levelDat = new File(folder, "level.dat");
            if (!levelDat.exists()) return;

            try (FileInputStream fis = new FileInputStream(levelDat)) {
                // level.dat is gzip-compressed NBT; a missing Data compound becomes an empty tag,
                // so the lookups below fall back to their defaults.
                CompoundTag root = NbtIo.readCompressed(fis, NbtAccounter.unlimitedHeap());
                CompoundTag data = root.getCompound("Data").orElseGet(CompoundTag::new);

                String name = data.getString("LevelName").orElse("");
                // An empty or absent LevelName keeps the folder name set in the constructor; any
                // read error leaves both the name and lastPlayed at their defaults.
                if (!name.isEmpty()) this.displayName = name;

                this.lastPlayed = data.getLong("LastPlayed").orElse(0L);
            } catch (Exception ignored) {
            }
        }

        private void loadIcon() {
            String key = folder.getAbsolutePath();
            if (icon_cache.containsKey(key)) {
                icon = icon_cache.get(key);
                return;
            }
            File iconFile = new File(folder, "icon.png");
            if (iconFile.exists()) {
                try (InputStream is = new FileInputStream(iconFile)) {
                    NativeImage raw = NativeImage.read(is);
                    NativeImage img;
                    // Приводим иконку к размеру 32x32
                    if (raw.getWidth() != 32 || raw.getHeight() != 32) {
                        img = new NativeImage(NativeImage.Format.RGBA, 32, 32, false);
                        raw.resizeSubRectTo(0, 0, raw.getWidth(), raw.getHeight(), img);
                        raw.close();
                    } else {
                        img = raw;
                    }

                    // The id comes from the path's hash. Math.abs(Integer.MIN_VALUE) stays
                    // negative, and toUnsignedString turns it into "2147483648", so the id never
                    // contains a minus sign.
                    DynamicTexture tex = new DynamicTexture(() -> "bkups_world_" + Integer.toUnsignedString(Math.abs(key.hashCode())), img);

                    // Unique ID for the texture manager
                    ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("bkups", "world/" + Integer.toUnsignedString(Math.abs(key.hashCode())));
                    // Registered under the same location string as the texture id, and closed
                    // later by cleanupTextures through texture_cache.
                    Minecraft.getInstance().getTextureManager().register(loc, tex);

                    icon = loc;
                    icon_cache.put(key, loc);
                    texture_cache.put(key, tex);
                    // Returning here skips the fallback below, which is reached only when icon.png
                    // is missing or cannot be read.
                    return;
                } catch (Exception ignored) {
                }
            }
            icon = DEFAULT_ICON;
            // The fallback is cached too, so a broken or missing icon is not retried on the next
            // reload.
            icon_cache.put(key, DEFAULT_ICON);
        }

        @Override
        public void renderContent(GuiGraphics g, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int left = getContentX();
            int top = getContentY();
            ResourceLocation tex = icon != null ? icon : DEFAULT_ICON;
            g.blit(RenderPipelines.GUI_TEXTURED,tex, left, top, 0, 0, 32, 32, 32, 32);
            g.drawString(Minecraft.getInstance().font, displayName, left + 36, top + 2, 0xFFFFFFFF);
            g.drawString(Minecraft.getInstance().font, Component.literal(folder.getName()).withStyle(s -> s.withColor(0x888888)), left + 36, top + 12, 0xFFFFFFFF);
            // lastPlayed is epoch milliseconds; 0 means the value was absent or unreadable, so no
            // date line is drawn.
            if (lastPlayed > 0) {
                String date = new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(lastPlayed));
                g.drawString(Minecraft.getInstance().font, date, left + 36, top + 22, 0xFF666666);
            }
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Selection is set before updateButtons so that the buttons see the new row.
            world_list.setSelected(this);
            updateButtons();
            // Double-clicks are detected with the entry's own timestamp rather than the
            // doubleClick flag: clicks at 1000 ms and 1200 ms differ by 200 < 250 and enter the
            // world. lastClickTime starts at 0 and is reset when reload recreates the entries, so
            // the first click on an entry only selects it.
            if (System.currentTimeMillis() - lastClickTime < 250) enterWorld(this);
            lastClickTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public Component getNarration() {
            return Component.literal(displayName);
        }
    }
}
