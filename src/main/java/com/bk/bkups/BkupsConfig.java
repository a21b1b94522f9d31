package com.bk.bkups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The mod's settings, kept as JSON in {@code config/bkups.json}.
 */
public class BkupsConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Folder of the backups, absolute or under the game directory. */
    public String backupPath = "bkups";
    /** {@code "gb"}: the storage limit counts gigabytes; anything else: it counts backups. */
    public String storageType = "gb";
    public int storageLimit = 10;
    /** Whether deleting moves a backup into {@code trash/} first. */
    public boolean trashEnabled = true;
    /** Placement of the pause-menu buttons, cycled by the layout button. */
    public int pauseButtonLayout = 0;

    private transient Path file;

    /**
     * Reads the config, or the defaults when the file is absent or unreadable.
     */
    public static BkupsConfig load(Path file) {
        BkupsConfig config = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                config = GSON.fromJson(reader, BkupsConfig.class);
            } catch (Exception e) {
                BkupsMod.LOGGER.warn("[Bkups] Could not read " + file + ", using defaults: " + e.getMessage());
            }
        }
        if (config == null) config = new BkupsConfig();
        config.file = file;
        return config;
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this));
        } catch (IOException e) {
            BkupsMod.LOGGER.error("[Bkups] Could not save " + file, e);
        }
    }
}
