/*
 * Drives the mod's screens with scripted clicks, keys, typing and ticks, then checks both the
 * printed screens and the files left on disk. Each test starts from two worlds and five backups
 * spread over the Manual, Auto, Exit, legacy backups/ and trash folders. In a screens array, s[n]
 * is what the n-th command printed, so after "join W", "pause" and "click 💾", s[3] is the manager.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's screens: config, backup manager, trash, details, world switcher, edit world; each through the stand-in client. */
class ScreensTest {
    /**
     * MANUAL and TRASHED follow the world_Type_stamp pattern; LEGACY puts the stamp first.
     */
    static final String MANUAL = "W_Manual_2025-01-01_10-00-00.zip";
    static final String TRASHED = "V_Manual_2024-12-31_10-00-00.zip";
    static final String LEGACY = "2025-01-04_10-00-00_V.zip";
    /**
     * Base time in epoch milliseconds; setup adds 1000 per backup so each one has its own time.
     */
    static final long T = 1_735_000_000_000L;

    @TempDir Path tmp;
    Game game;
    Path world;

    /** Worlds W (Alpha) and V (Beta). Tree: 0 legacy header, 1 legacy, 2 V, 3 V exit, 4 W, 5 W auto, 6 W manual. */
    @BeforeEach
    void worldsAndBackups() throws Exception {
        game = new Game(tmp);
        world = game.world("W", "Alpha", 12345);
        Path v = game.world("V", "Beta", 2);
        game.backup(world, "bkups/Manual", MANUAL.replace(".zip", ""), T + 1000);
        game.backup(world, "bkups/Auto", "W_Auto_2025-01-02_10-00-00", T + 2000);
        game.backup(v, "bkups/Exit", "V_Exit_2025-01-03_10-00-00", T + 3000);
        // Lives in backups/, outside the configured bkups folder, yet the tree still shows it as
        // the legacy group.
        game.backup(v, "backups", LEGACY.replace(".zip", ""), T + 4000);
        // Already trashed, so it appears only in the trash view and not in the tree.
        game.backup(v, "bkups/trash", TRASHED.replace(".zip", ""), T);
    }

    @Test
    void configKeyOpensConfigOnlyWithNoScreenOpen() throws Exception {
        // s[2] is the key pressed with no screen open; s[5] is the same key over the pause screen,
        // which must stay.
        String[] s = Game.screens(game.play("join W", "key key.bkups.open_config", "esc", "pause", "key key.bkups.open_config"));
        assertTrue(s[2].contains("== ConfigScreen \"Bkups Config\""), s[2]);
        assertTrue(s[3].contains("== in game: W"), s[3]);
        assertTrue(s[5].contains("== PauseScreen"), s[5]);
    }

    @Test
    void managerListsGroupsSearchesFiltersAndCounts() throws Exception {
        Files.move(tmp.resolve("bkups/Auto/W_Auto_2025-01-02_10-00-00.zip"), tmp.resolve("bkups/Auto/[Fav]W_Auto_2025-01-02_10-00-00.zip"));
        // After 🌳, s[4] no longer shows entry 4 or the "V" label. "W_" in field 0 hides V's exit
        // backup, the type button turns All into Manual, and s[9] is the trash view.
        String[] s = Game.screens(game.play("join W", "pause", "click 💾", "click 🌳", "type 0 W_", "click Type: All", "click ⚙", "esc", "click 🗑"));
        assertTrue(s[3].contains("\"0.00 GB / 10 GB\"") && s[3].contains("\"1 ⭐\""), s[3]);
        assertTrue(s[3].contains("entry 2 \"V\"") && s[3].contains("entry 4 \"W\"") && s[3].contains("entry 6 image"), s[3]);
        assertTrue(s[4].contains("entry 3 image") && !s[4].contains("entry 4") && !s[4].contains("\"V\" @317"), s[4]);
        assertTrue(s[5].contains("[AUTO]") && s[5].contains("[MANUAL]") && !s[5].contains("[EXIT]"), s[5]);
        assertTrue(s[6].contains("button [Type: Manual]") && s[6].contains("[MANUAL]") && !s[6].contains("[AUTO]"), s[6]);
        // back from the config screen the list still follows the filter its button shows
        assertTrue(s[8].contains("button [Type: Manual]") && s[8].contains("[MANUAL]") && !s[8].contains("[LEGACY]"), s[8]);
        assertTrue(s[9].contains("\"1 BK\"") && s[9].contains("[TRASH]") && !s[9].contains("[MANUAL]"), s[9]);
    }

    @Test
    void favouriteTogglesThePrefix() throws Exception {
        // After 🌳, index 3 is W's manual backup, and ⭐ adds the [Fav] prefix; a second run presses
        // ⭐ again and removes it.
        String[] s = Game.screens(game.play("join W", "pause", "click 💾", "click 🌳", "select 3", "click ⭐"));
        assertEquals(List.of("[Fav]" + MANUAL), game.files("bkups/Manual"));
        assertTrue(s[6].contains("\"§6⭐§r W\""), s[6]);
        game.play("join W", "pause", "click 💾", "click 🌳", "select 3", "click ⭐");
        assertEquals(List.of(MANUAL), game.files("bkups/Manual"));
    }

    @Test
    void restoreMakesANewNumberedWorldEachTime() throws Exception {
        // Root-level level.dat, a session.lock entry and 2000 empty entries; each putNextEntry
        // closes the entry before it. As the newest backup, it sits at index 0.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(tmp.resolve("bkups/Manual/W_Manual_2025-01-05_10-00-00.zip")))) {
            for (String name : List.of("level.dat", "session.lock")) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(world.resolve("level.dat")));
            }
            // enough files that a restore outlasts a tick: Escape meanwhile leaves the screen open
            for (int i = 0; i < 2000; i++) zip.putNextEntry(new ZipEntry("data/" + i));
        }
        // Three restores of one backup: twice from the list and once from its details screen. At
        // s[7] and s[15], Escape comes mid-restore and must leave the screen up.
        String[] s = Game.screens(game.play("join W", "pause", "click 💾", "click 🌳", "select 0", "click Restore", "esc", "tick 40",
                "select 0", "click Restore", "tick 40", "open 0", "tick 10", "click Restore", "esc", "tick 40"));
        assertTrue(s[7].contains("== BackupSelectionScreen"), s[7]);
        assertTrue(s[15].contains("== BackupDetailScreen"), s[15]);
        // Each restore takes the next [Rn]_ prefix, skips session.lock and extracts all 2000
        // entries.
        assertTrue(Files.isRegularFile(tmp.resolve("saves/[R1]_W_Manual/level.dat")));
        assertFalse(Files.exists(tmp.resolve("saves/[R1]_W_Manual/session.lock")));
        assertTrue(Files.isRegularFile(tmp.resolve("saves/[R2]_W_Manual/level.dat")));
        assertTrue(Files.isRegularFile(tmp.resolve("saves/[R3]_W_Manual/data/1999")));
    }

    @Test
    void deleteGoesToTrashThenForGood() throws Exception {
        // Rows 3 and 0 are W's manual backup and the legacy one; both go to bkups/trash, even
        // though the legacy file came from backups/.
        String[] s = Game.screens(game.play("join W", "pause", "click 💾", "click 🌳", "select 3", "click Delete", "click Yes",
                "select 0", "click Delete", "click Yes", "click 🗑"));
        assertTrue(s[6].contains("'" + MANUAL + "' will be moved to the trash."), s[6]);
        assertEquals(List.of(LEGACY, TRASHED, MANUAL), game.files("bkups/trash"));
        assertTrue(game.files("bkups/Manual").isEmpty() && game.files("backups").isEmpty());
        assertTrue(s[11].contains("\"3 BK\""), s[11]);

        // Deleting inside the trash view removes the file, and the prompt says so.
        s = Game.screens(game.play("join W", "pause", "click 💾", "click 🗑", "select 3", "click Delete", "click Yes"));
        assertTrue(s[6].contains("'" + MANUAL + "' will be deleted for good."), s[6]);
        assertEquals(List.of(LEGACY, TRASHED), game.files("bkups/trash"));

        Files.createDirectories(tmp.resolve("config"));
        // With the trash off, a delete empties the Exit folder and leaves the trash as it was.
        Files.writeString(tmp.resolve("config/bkups.json"), "{\"trashEnabled\": false}");
        game.play("join W", "pause", "click 💾", "click 🌳", "select 0", "click Delete", "click Yes");
        assertTrue(game.files("bkups/Exit").isEmpty());
        assertEquals(List.of(LEGACY, TRASHED), game.files("bkups/trash"));
    }

    @Test
    void recoverMovesBackUnlessTheNameIsTaken() throws Exception {
        // A same-named copy in Manual makes Recover fail and keeps the trashed file; once that
        // copy is gone, Recover moves the file back.
        Path taken = Files.copy(tmp.resolve("bkups/trash").resolve(TRASHED), tmp.resolve("bkups/Manual").resolve(TRASHED));
        String out = game.play("join W", "pause", "click 💾", "click 🗑", "select 1", "click Recover");
        assertTrue(Game.last(out).contains("== ConfirmScreen \"Error\"") && Game.last(out).contains("'" + TRASHED + "' already exists in Manual."), out);
        assertEquals(List.of(TRASHED), game.files("bkups/trash"));

        Files.delete(taken);
        game.play("join W", "pause", "click 💾", "click 🗑", "select 1", "click Recover");
        assertTrue(game.files("bkups/trash").isEmpty());
        assertEquals(List.of(TRASHED, MANUAL), game.files("bkups/Manual"));
    }

    @Test
    void folderButtonsOpenTheBackupsAndTheWorldFolder() throws Exception {
        String out = game.play("join W", "pause", "click 💾", "click 📁", "esc", "click 🍔", "select 0", "click Edit", "click Open folder");
        assertTrue(out.contains("[openUri] " + tmp.resolve("bkups").toFile().toURI()), out);
        assertTrue(out.contains("[openUri] " + tmp.resolve("saves/V").toFile().toURI()), out);
    }

    @Test
    void detailsShowLevelDataAndRevealThenCopyTheSeed() throws Exception {
        // open 6 shows tree row 6, W's manual backup, in detail after ticks; the first click at
        // 330,64 reveals the seed and the second copies it.
        String[] s = Game.screens(game.play("join W", "pause", "click 💾", "open 6", "tick 10", "click 330 64", "click 330 64"));
        for (String shown : List.of("\"Alpha\"", "\"Hard\"", "\"1h 02m 03s\"", "\"1.21.9\"", " KB\"", "\"minecraft:overworld", "image bkups:detail/")) {
            assertTrue(s[5].contains(shown), shown + " in " + s[5]);
        }
        assertTrue(s[5].contains("\"[Click to show]\" @330,63") && !s[5].contains("12345"), s[5]);
        assertTrue(s[6].contains("\"12345\" @330,63") && !s[6].contains("[clipboard]"), s[6]);
        assertTrue(s[7].contains("[clipboard] 12345"), s[7]);
    }

    @Test
    void switcherListsOtherWorldsSearchesAndDeletes() throws Exception {
        // The switcher leaves out the open world W. Typing replaces field 0, and "bet" still finds
        // Beta, so the search ignores case.
        String[] s = Game.screens(game.play("join W", "pause", "click 🍔", "type 0 zzz", "type 0 bet", "select 0", "click Delete", "click Yes"));
        assertTrue(s[3].contains("\"Beta\"") && !s[3].contains("\"Alpha\""), s[3]);
        assertFalse(s[4].contains("entry 0"), s[4]);
        assertTrue(s[5].contains("entry 0"), s[5]);
        assertFalse(Files.exists(tmp.resolve("saves/V")));
    }

    @Test
    void editWorldRenamesAndBacksUp() throws Exception {
        // A blank name leaves the name at Renamed, and the backup is named from the level name
        // rather than the folder V.
        game.play("join W", "pause", "click 🍔", "select 0", "click Edit", "type 0 Renamed", "click Save name", "type 0 ",
                "click Save name", "click Make backup", "tick 20");
        assertEquals("Renamed", game.levelName(tmp.resolve("saves/V")));
        assertTrue(game.files("bkups/Manual").stream().anyMatch(f -> f.matches("Renamed_Manual_[-_\\d]+\\.zip")), game.files("bkups/Manual").toString());
    }

    @Test
    void configIsSavedAndUsedByTheManager() throws Exception {
        // "other" becomes the backup path. "abc" in field 1 leaves the limit at 10, the type
        // switches from GB to backup count, and the trash turns off.
        game.backup(world, "other/Manual", "X_Manual_2025-01-01_10-00-00", T + 1000);
        String out = game.play("join W", "pause", "click 💾", "click ⚙", "type 0 other", "type 1 abc", "click Type: GB",
                "click Trash: On", "click Open Backup Manager");
        assertTrue(Game.last(out).contains("\"1 BK / 10 BK\"") && Game.last(out).contains("\"X\"") && !Game.last(out).contains("\"W\""), out);
        String json = Files.readString(tmp.resolve("config/bkups.json"));
        for (String saved : List.of("\"backupPath\": \"other\"", "\"storageLimit\": 10", "\"storageType\": \"bk\"", "\"trashEnabled\": false")) {
            assertTrue(json.contains(saved), saved + " in " + json);
        }
    }
}
