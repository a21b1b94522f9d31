/*
 * Checks who may run a backup: in single player the quick-backup key runs /bk, while on a
 * dedicated server only operators can, by key, by pause button or by typed command. Each backup
 * zips on a background thread, hence the ticks before the Manual folder is read.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /bk and the admin sync, through the quick-backup key, the pause menu and typed commands. */
class ServerTest {
    @TempDir Path tmp;

    @Test
    void quickBackupKeyZipsTheWorldInSinglePlayer() throws Exception {
        Game game = new Game(tmp);
        game.world("W", "Alpha", 1);
        String out = game.play("join W", "key key.bkups.quick_backup", "tick 20");

        List<String> zips = game.files("bkups/Manual");
        assertEquals(1, zips.size());
        // The world folder name, then _Manual_, then a stamp to the second.
        assertTrue(zips.get(0).matches("W_Manual_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.zip"), zips.get(0));
        assertTrue(out.contains("[chat] Backup saved: " + zips.get(0)), out);
        try (ZipFile zip = new ZipFile(tmp.resolve("bkups/Manual").resolve(zips.get(0)).toFile())) {
            assertTrue(zip.getEntry("level.dat") != null);
            // zipFolder skips session.lock.
            assertTrue(zip.getEntry("session.lock") == null);
        }
    }

    @Test
    void onlyOperatorsBackUpOnADedicatedServer() throws Exception {
        Game game = new Game(tmp);
        game.world("W", "W", 1);
        game.world("V", "V", 2);
        game.world("U", "U", 3);

        // For a non-operator, typing /bk gives the only chat line, the key makes no zip, and both
        // buttons are off with the admin tooltip.
        String player = game.play("connect W", "/bk", "key key.bkups.quick_backup", "tick 20", "pause");
        assertTrue(Game.last(player).contains("button [💾] @426,98 off tooltip \"Only admins can use backups\""), player);
        assertTrue(Game.last(player).contains("button [⚡] @426,122 off tooltip \"Only admins can use backups\""), player);
        assertTrue(player.contains("[chat] Unknown or incomplete command") && player.indexOf("[chat]") == player.lastIndexOf("[chat]"), player);
        assertTrue(game.files("bkups/Manual").isEmpty(), player);

        // An operator backs up three worlds, one through each route.
        String op = game.play("connect W op", "key key.bkups.quick_backup", "tick 20", "leave",
                "connect V op", "pause", "click ⚡", "tick 20", "leave", "connect U op", "/bk", "tick 20");
        assertTrue(op.contains("button [💾] @426,98\n"), op);
        List<String> zips = game.files("bkups/Manual");
        assertEquals(3, zips.size());
        // files sorts the names, so U and V come before W.
        assertTrue(zips.get(0).startsWith("U_Manual_") && zips.get(1).startsWith("V_Manual_"), zips.toString());
    }
}
