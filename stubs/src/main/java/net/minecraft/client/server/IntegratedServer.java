// Stand-in for Minecraft's integrated (single player) server.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDir) { super(worldDir); }

    @Override public boolean isSingleplayer() { return true; }
}
