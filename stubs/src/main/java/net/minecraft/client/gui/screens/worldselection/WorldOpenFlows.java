// Stand-in for Minecraft's WorldOpenFlows: opens saves/<levelId> on an integrated server.
package net.minecraft.client.gui.screens.worldselection;

import java.io.File;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) { this.minecraft = minecraft; }

    public void openWorld(String levelId, Runnable onCancel) {
        File worldDir = new File(new File(minecraft.gameDirectory, "saves"), levelId);
        // Only checks that level.dat exists; Minecraft also reads and validates the save before
        // starting it.
        if (!new File(worldDir, "level.dat").isFile()) {
            onCancel.run();
            return;
        }
        minecraft.joinServer(new IntegratedServer(worldDir.toPath()), 0);
    }
}
