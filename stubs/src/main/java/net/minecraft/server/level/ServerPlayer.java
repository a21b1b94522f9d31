// Stand-in for Minecraft's server-side player.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    /**
     * Fixed permission level, unlike Minecraft's operator-list check.
     */
    public ServerPlayer(MinecraftServer server, int permissionLevel) {
        super(permissionLevel);
        this.server = server;
    }
}
