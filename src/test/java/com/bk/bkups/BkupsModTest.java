/*
 * Checks the mod's plain helpers without a running game: how backup names group into worlds, how
 * the backup path resolves, and how the JSON config falls back and round-trips.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BkupsModTest {
    @TempDir Path tmp;

    @Test
    void cleanNameDropsMarksStampsAndTypes() {
        // The timestamp suffix is cut first, leaving World_Manual, and then the trailing _Manual
        // type goes.
        assertEquals("World", BkupsMod.getCleanName("World_Manual_2025-01-02_03-04-05"));
        assertEquals("World", BkupsMod.getCleanName("[Fav]World_Auto_2025-01-02_03-04-05"));
        // With no stamp, _Exit_3 matches the type with its optional number, leaving [R2]_World,
        // whose leading restore mark is then cut.
        assertEquals("World", BkupsMod.getCleanName("[R2]_World_Exit_3"));
        assertEquals("World", BkupsMod.getCleanName("bk_World_Restored"));
        assertEquals("My_World", BkupsMod.getCleanName("My_World_2025-01-02_03-04-05"));
        // only a trailing type counts, and an unstamped name stays whole
        assertEquals("Manual_World", BkupsMod.getCleanName("Manual_World"));
        assertEquals("World_Manualx", BkupsMod.getCleanName("World_Manualx"));
    }

    @Test
    void resolvePathKeepsAbsoluteAndPutsRelativeUnderRoot() {
        File root = tmp.toFile();
        assertEquals(new File(root, "bkups"), BkupsMod.resolvePath(root, "bkups"));
        File absolute = tmp.resolve("elsewhere").toAbsolutePath().toFile();
        assertEquals(absolute, BkupsMod.resolvePath(root, absolute.getPath()));
    }

    @Test
    void configFallsBackToDefaultsAndSaves() throws Exception {
        Path file = tmp.resolve("config/bkups.json");
        // No file exists yet, so load returns the defaults.
        assertEquals("bkups", BkupsConfig.load(file).backupPath);
        Files.createDirectories(file.getParent());
        // Malformed JSON makes Gson throw; load logs it and still returns the defaults.
        Files.writeString(file, "{ not json");
        BkupsConfig config = BkupsConfig.load(file);
        assertEquals(10, config.storageLimit);

        config.storageLimit = 3;
        config.save();
        BkupsConfig read = BkupsConfig.load(file);
        assertEquals(3, read.storageLimit);
        // save writes every non-transient field, so storageType, which was never set, comes back
        // at its default.
        assertEquals("gb", read.storageType);
    }
}
