/*
 * Checks the hop from one world to another through the switcher, and the manager reached from the
 * title's world list, where Escape after a restore returns to that list.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world switcher's hand-off, and the backup manager out of game. */
class WorldSwitchTest {
    @TempDir Path tmp;

    @Test
    void switcherOpensTheChosenWorldAfterSaveAndQuit() throws Exception {
        Game game = new Game(tmp);
        game.world("A", "Alpha", 1);
        game.world("B", "Beta", 2);
        // After tick 3 the switcher lists Alpha and not Beta, because B is now the open world.
        String out = game.play("join A", "pause", "click 🍔", "open 0", "tick 3", "pause", "click 🍔");
        assertTrue(out.contains("> open 0\n== in game: B =="), out);
        String switcher = Game.last(out);
        assertTrue(switcher.contains("\"Alpha\"") && !switcher.contains("\"Beta\""), switcher);
    }

    @Test
    void managerFromWorldSelectionRestoresAndReturnsToIt() throws Exception {
        Game game = new Game(tmp);
        game.backup(game.world("W", "W", 1), "bkups/Manual", "W_Manual_2025-01-01_10-00-00", 1_000_000);
        // The restored world gets the first restore prefix, [R1]_.
        String out = game.play("click Singleplayer", "click 💾", "select 1", "click Restore", "tick 20", "esc");
        assertTrue(Game.last(out).contains("== SelectWorldScreen \"Select World\" =="), out);
        assertTrue(Files.isRegularFile(tmp.resolve("saves/[R1]_W_Manual/level.dat")));
    }
}
