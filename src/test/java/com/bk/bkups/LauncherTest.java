package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod loads in the stand-in client: keys, config, the pause menu's buttons. */
class LauncherTest {
    @TempDir Path tmp;

    @Test
    void pauseMenuShowsTheModsButtonsAndCyclesTheirLayout() throws Exception {
        Game game = new Game(tmp);
        game.world("W", "W", 1);
        Files.createDirectories(tmp.resolve("config"));
        // The config file must be in place before the run, so layout 3 is read at load.
        Files.writeString(tmp.resolve("config/bkups.json"), "{\"pauseButtonLayout\": 3}");

        String out = game.play("join W", "pause", "click 🔃");
        // Key mappings and their category are registered when the mod loads, before any screen
        // opens.
        assertTrue(out.contains("[key category] bkups:key.categories.bkups\n[key] key.bkups.quick_backup\n[key] key.bkups.open_config"), out);
        String pause = out.substring(out.indexOf("> pause"), out.indexOf("> click"));
        // Return to Game at x 218 is the reference point for the mod's buttons.
        assertTrue(pause.contains("button [Back to Game] @218,98"), pause);
        // layout 3, read from the config: right of Return to Game, the world switcher beyond
        assertTrue(pause.contains("button [💾] @426,98\n  button [⚡] @426,122 tooltip \"Quick backup of this world\""), pause);
        assertTrue(pause.contains("button [🍔] @450,98"), pause);
        // the cycle wraps to layout 0, left of Return to Game, and is saved
        String cycled = Game.last(out);
        // Each slot is 24 px wide: layout 0 puts 💾 at 218 - 24 = 194 and 🍔 at 194 - 24 = 170.
        // Layout 3 goes rightward, 426 then 450.
        assertTrue(cycled.contains("button [💾] @194,98") && cycled.contains("button [🍔] @170,98"), cycled);
        assertTrue(Files.readString(tmp.resolve("config/bkups.json")).contains("\"pauseButtonLayout\": 0"));
    }
}
