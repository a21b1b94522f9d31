/*
 * Tests ZipUtils on small world folders built in a JUnit temporary directory. One test zips a
 * folder, checks the archive's entries, unzips it elsewhere and compares the file contents and the
 * progress values both calls report. The other checks when fixWorldFolderStructure moves a nested
 * world folder's contents up one level.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {
    @TempDir Path tmp;

    @Test
    void roundTripKeepsFilesAndPathsButNotSessionLock() throws Exception {
        Path world = Files.createDirectories(tmp.resolve("W/DIM-1/region"));
        Files.write(world.resolve("r.0.0.mca"), new byte[] {1, 2, 3});
        Files.writeString(tmp.resolve("W/level.dat"), "level");
        Files.writeString(tmp.resolve("W/session.lock"), "lock");
        List<Integer> zipped = new ArrayList<>();
        // zipped::add records every progress value zipFolder reports, to be compared after the
        // unzip.
        ZipUtils.zipFolder(tmp.resolve("W"), tmp.resolve("w.zip"), 1, zipped::add);

        try (ZipFile zip = new ZipFile(tmp.resolve("w.zip").toFile())) {
            // Two entries means the region file and level.dat only: session.lock is left out and
            // folders get no entries of their own.
            assertEquals(2, zip.size());
            // Entry names are relative to W and use forward slashes, so the W folder itself is not
            // part of any name.
            assertTrue(zip.getEntry("DIM-1/region/r.0.0.mca") != null);
        }
        List<Integer> unzipped = new ArrayList<>();
        ZipUtils.unzip(tmp.resolve("w.zip"), tmp.resolve("out"), unzipped::add);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(tmp.resolve("out/DIM-1/region/r.0.0.mca")));
        assertEquals("level", Files.readString(tmp.resolve("out/level.dat")));
        assertFalse(Files.exists(tmp.resolve("out/session.lock")));
        // Two files give 50 then 100, which fits one report per file as a percent of the file
        // count.
        assertEquals(List.of(50, 100), zipped);
        assertEquals(List.of(50, 100), unzipped);
    }

    @Test
    void liftsVanillaBackupLayoutOnly() throws Exception {
        Path lifted = Files.createDirectories(tmp.resolve("lifted/World/region"));
        Files.writeString(tmp.resolve("lifted/World/level.dat"), "level");
        ZipUtils.fixWorldFolderStructure(tmp.resolve("lifted"));
        assertTrue(Files.isRegularFile(tmp.resolve("lifted/level.dat")));
        assertTrue(Files.isDirectory(tmp.resolve("lifted/region")));
        // lifted points at lifted/World/region, so its parent is the World folder that must be
        // gone once its contents have moved up.
        assertFalse(Files.exists(lifted.getParent()));

        // one folder without level.dat, or a level.dat beside it: left as it is
        Files.createDirectories(tmp.resolve("plain/region"));
        ZipUtils.fixWorldFolderStructure(tmp.resolve("plain"));
        assertTrue(Files.isDirectory(tmp.resolve("plain/region")));
        Files.createDirectories(tmp.resolve("world/data"));
        Files.writeString(tmp.resolve("world/data/level.dat"), "x");
        Files.writeString(tmp.resolve("world/level.dat"), "level");
        // The only subfolder, data, holds a level.dat, but world's own level.dat marks it as a
        // world already, so data stays where it is.
        ZipUtils.fixWorldFolderStructure(tmp.resolve("world"));
        assertTrue(Files.isRegularFile(tmp.resolve("world/data/level.dat")));
    }
}
