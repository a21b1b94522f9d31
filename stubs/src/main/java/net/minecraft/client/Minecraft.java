// Stand-in for Minecraft's client: the screen, the player, the world it is in and the main loop's task queue.
package net.minecraft.client;

import java.io.File;
import java.io.PrintStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler;
    public final Font font = new Font();
    public final PrintStream out;
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textureManager = new TextureManager();

    public Minecraft(File gameDirectory, PrintStream out) {
        this.gameDirectory = gameDirectory;
        this.out = out;
        this.keyboardHandler = new KeyboardHandler(out);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public void setScreen(Screen screen) {
        if (screen == null && level == null) screen = new TitleScreen();
        this.screen = screen;
        // Screens are always sized 640 by 360 here and the old screen gets no removed() call,
        // unlike Minecraft, which uses the scaled window size and calls removed().
        if (screen != null) screen.init(this, 640, 360);
    }

    public void execute(Runnable task) { tasks.add(task); }

    /** One client tick: the queued tasks, ClientTickEvent.Post, then the screen's tick. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        // Only Post is posted here; NeoForge also posts ClientTickEvent.Pre before the tick's
        // work.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (screen != null) screen.tick();
    }

    public boolean hasSingleplayerServer() { return getSingleplayerServer() != null; }

    public IntegratedServer getSingleplayerServer() {
        return player != null && player.connection.server instanceof IntegratedServer server ? server : null;
    }

    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }

    public TextureManager getTextureManager() { return textureManager; }

    /** Starts the server, joins it with a player of that permission level and closes the screen. */
    public void joinServer(MinecraftServer server, int permissionLevel) {
        server.start();
        ServerPlayer serverPlayer = new ServerPlayer(server, permissionLevel);
        player = new LocalPlayer(new ClientPacketListener(serverPlayer), permissionLevel);
        level = new ClientLevel();
        setScreen(null);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
    }

    public void disconnectWithSavingScreen() {
        if (player == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        // No server is stopped here; in Minecraft, leaving a single-player world also halts the
        // integrated server.
        player = null;
        level = null;
        setScreen(null);
    }
}
