// Stand-in for Minecraft's command source: a player on a server; its replies print as chat lines.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() { return server; }

    public boolean hasPermission(int level) { return player.hasPermissions(level); }

    /**
     * The broadcastToOps flag is ignored here; Minecraft may also relay the message to online
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { chat(message.get()); }

    public void sendFailure(Component message) { chat(message); }

    private void chat(Component message) { Minecraft.getInstance().out.println("[chat] " + message.getString()); }
}
