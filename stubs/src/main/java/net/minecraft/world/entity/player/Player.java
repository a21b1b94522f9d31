// Stand-in for Minecraft's player: its permission level.
package net.minecraft.world.entity.player;

public abstract class Player {
    private final int permissionLevel;

    protected Player(int permissionLevel) { this.permissionLevel = permissionLevel; }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }
}
