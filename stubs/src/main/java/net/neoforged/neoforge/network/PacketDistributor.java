// Stand-in for NeoForge's packet distributor: the payload goes in memory to the client's registered handler.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    @SuppressWarnings("unchecked")
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) PayloadRegistrar.CLIENT_HANDLERS.get(payload.type());
        // The player is ignored here; NeoForge sends the payload only over that player's
        // connection.
        if (handler != null) handler.handle(payload, new IPayloadContext() {});
    }
}
