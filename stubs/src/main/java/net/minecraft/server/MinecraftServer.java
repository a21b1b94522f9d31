// Stand-in for Minecraft's server: a world folder, its session.lock and the command dispatcher.
// Constructed as it is, it stands for a dedicated server.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.commands.Commands;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class MinecraftServer {
    private final Path worldDir;
    private Commands commands;

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    public void start() {
        try {
            Files.writeString(worldDir.resolve("session.lock"), "\u2603");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public Commands getCommands() { return commands; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()); }

    /**
     * Nothing is saved in this stub; Minecraft's version writes players and levels to disk.
     */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) { return true; }

    public boolean isSingleplayer() { return false; }
}
