package com.bk.bkups;

import com.mojang.brigadier.Command;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point of the mod. Reads the config, registers the {@code /bk} backup command
 * and tells each joining player whether they are an admin; on the client it hands
 * key mappings and client setup to {@link BkupsModClient}.
 */
@Mod(BkupsMod.MODID)
public class BkupsMod {
    public static final String MODID = "bkups";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /** The mod's settings, read from {@code config/bkups.json} when the mod is constructed. */
    public static BkupsConfig config;

    public BkupsMod(IEventBus modBus, Dist dist) {
        config = BkupsConfig.load(FMLPaths.CONFIGDIR.get().resolve("bkups.json"));
        modBus.addListener(BkupsMod::onRegisterPayloads);
        NeoForge.EVENT_BUS.addListener(BkupsMod::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(BkupsMod::onPlayerLoggedIn);
        if (dist.isClient()) {
            modBus.addListener(BkupsModClient::onRegisterKeyMappings);
            modBus.addListener(BkupsModClient::onClientSetup);
        }
    }

    /**
     * Resolves the configured backup path.
     *
     * @return {@code path} itself when it is absolute, else {@code path} under {@code root}.
     */
    public static File resolvePath(File root, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(root, path);
    }

    /**
     * The world a backup file belongs to, for grouping backups in the tree view.
     *
     * @param rawName the backup's file name without {@code .zip}.
     */
    public static String getCleanName(String rawName) {
        String name = rawName.replace("[Fav]", "");
        name = name.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
        name = name.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        name = name.replaceAll("^\\[R\\d+\\]_", "");
        if (name.startsWith("bk_")) name = name.substring(3);
        return name;
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(AdminSyncPayload.TYPE,
                ByteBufCodecs.BOOL.map(AdminSyncPayload::new, AdminSyncPayload::admin),
                (payload, context) -> BkupsModClient.handleAdminSync(payload.admin()));
    }

    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new AdminSyncPayload(player.hasPermissions(4)));
        }
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("bk")
                .requires(source -> source.hasPermission(4) || source.getServer().isSingleplayer())
                .executes(context -> backupWorld(context.getSource())));
    }

    /** Saves the world, then zips its folder into {@code <backupPath>/Manual} off the server thread. */
    private static int backupWorld(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        server.saveEverything(true, true, true);
        Path worldDir = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
        File manualDir = new File(resolvePath(FMLPaths.GAMEDIR.get().toFile(), config.backupPath), "Manual");
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        File dest = new File(manualDir, worldDir.getFileName() + "_Manual_" + time + ".zip");

        Thread t = new Thread(() -> {
            try {
                if (!manualDir.exists()) manualDir.mkdirs();
                ZipUtils.zipFolder(worldDir, dest.toPath(), 1, null);
                source.sendSuccess(() -> Component.translatable("text.bkups.command.backup_done", dest.getName()), true);
            } catch (Exception e) {
                LOGGER.error("[Bkups] Backup of " + worldDir + " failed", e);
                source.sendFailure(Component.translatable("text.bkups.command.backup_failed", String.valueOf(e.getMessage())));
            }
        }, "bkups-backup-thread");
        t.setDaemon(true);
        t.start();
        return Command.SINGLE_SUCCESS;
    }
}
