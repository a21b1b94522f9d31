// Stand-in for Minecraft's client player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    /**
     * Unlike Minecraft, built from a connection and a permission level only.
     */
    public LocalPlayer(ClientPacketListener connection, int permissionLevel) {
        super(permissionLevel);
        this.connection = connection;
    }
}
