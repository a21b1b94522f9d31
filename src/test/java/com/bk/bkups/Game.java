/*
 * Builds a throwaway game directory for the other tests: worlds with a gzipped level.dat, backup
 * zips with pinned file times, and reads of level names and folder listings. play runs Main.run on
 * that directory, feeding each command as one input line, and returns everything printed. screens
 * and last then cut that output into one piece per command.
 */
package com.bk.bkups;

import com.flowpowered.nbt.ByteTag;
import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.LongTag;
import com.flowpowered.nbt.StringTag;
import com.flowpowered.nbt.stream.NBTInputStream;
import com.flowpowered.nbt.stream.NBTOutputStream;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;

/** A game directory for tests: worlds, backups, and runs of the stand-in client on it. */
class Game {
    /**
     * Root that saves/, config/ and the backup folders are resolved against.
     */
    final Path dir;

    Game(Path dir) { this.dir = dir; }

    /** Writes saves/folder with a gzipped level.dat, an icon.png and a region file. */
    Path world(String folder, String levelName, long seed) throws Exception {
        // createDirectories returns the region folder it made, so its parent is the world folder.
        Path world = Files.createDirectories(dir.resolve("saves").resolve(folder).resolve("region")).getParent();
        // Gives the world a file of some size besides level.dat; nothing here parses its content.
        Files.write(world.resolve("region/r.0.0.mca"), new byte[3000]);
        CompoundMap version = new CompoundMap();
        version.put(new StringTag("Name", "1.21.9"));
        CompoundMap gen = new CompoundMap();
        gen.put(new LongTag("seed", seed));
        CompoundMap data = new CompoundMap();
        data.put(new StringTag("LevelName", levelName));
        data.put(new LongTag("LastPlayed", 1_700_000_000_000L));
        // Game time in ticks: 20 × 3723 = 74460, which at 20 ticks a second is 3723 s, shown as 1h
        // 02m 03s by the details screen.
        data.put(new LongTag("Time", 20 * 3723));
        // 3 is the difficulty the details screen shows as Hard.
        data.put(new ByteTag("Difficulty", (byte) 3));
        data.put(new CompoundTag("WorldGenSettings", gen));
        data.put(new CompoundTag("Version", version));
        CompoundMap root = new CompoundMap();
        root.put(new CompoundTag("Data", data));
        // The true flag writes the NBT gzip-compressed, which is how levelName reads it back.
        try (NBTOutputStream out = new NBTOutputStream(Files.newOutputStream(world.resolve("level.dat")), true)) {
            out.writeTag(new CompoundTag("", root));
        }
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", world.resolve("icon.png").toFile());
        return world;
    }

    /** Zips a world into folder/name.zip (folder under the game directory) and dates it. */
    Path backup(Path world, String folder, String name, long modified) throws Exception {
        Path zip = Files.createDirectories(dir.resolve(folder)).resolve(name + ".zip");
        ZipUtils.zipFolder(world, zip, 1, null);
        // Pins the modification time to the given value instead of the moment the zip was written.
        zip.toFile().setLastModified(modified);
        return zip;
    }

    String levelName(Path world) throws Exception {
        try (InputStream in = Files.newInputStream(world.resolve("level.dat"))) {
            CompoundMap root = ((CompoundTag) new NBTInputStream(in, true).readTag()).getValue();
            return (String) ((CompoundMap) root.get("Data").getValue()).get("LevelName").getValue();
        }
    }

    List<String> files(String folder) throws Exception {
        Path path = dir.resolve(folder);
        // A folder that was never made counts as empty, so tests can assert emptiness either way.
        if (!Files.isDirectory(path)) return List.of();
        try (Stream<Path> list = Files.list(path)) {
            // Plain String order keeps list asserts stable: a name starting with a digit sorts
            // before one starting V_, and V_ before W_.
            return list.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    /** Runs the stand-in client on these commands; returns all it printed. */
    String play(String... commands) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            // Closing the stream before toString makes sure all printed text is in bytes.
            Main.run(BkupsMod.class.getName(), dir, new BufferedReader(new StringReader(String.join("\n", commands))), out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** What each command printed: [0] the start, [n] the n-th command. */
    static String[] screens(String output) {
        // A line starting with "> " echoes a command, so index 0 is what came before the first
        // command.
        return output.split("\n> ");
    }

    static String last(String output) {
        String[] screens = screens(output);
        return screens[screens.length - 1];
    }
}
