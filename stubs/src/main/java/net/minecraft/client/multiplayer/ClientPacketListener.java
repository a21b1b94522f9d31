// Stand-in for Minecraft's client connection: a command goes straight to the server the client is on.
package net.minecraft.client.multiplayer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    public final MinecraftServer server;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.server = serverPlayer.server;
        this.serverPlayer = serverPlayer;
    }

    public void sendCommand(String command) {
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, serverPlayer), command);
    }
}
