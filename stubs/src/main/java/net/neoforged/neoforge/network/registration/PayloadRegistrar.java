// Stand-in for NeoForge's payload registrar: keeps each client-bound payload's handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<?, T> codec, IPayloadHandler<T> handler) {
        // Ignores the codec; a repeated type overwrites, unlike NeoForge, which throws.
        CLIENT_HANDLERS.put(type, handler);
        return this;
    }
}
