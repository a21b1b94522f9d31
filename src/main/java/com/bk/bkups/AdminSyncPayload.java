package com.bk.bkups;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sent by the server to a joining player: whether that player is an admin.
 */
public record AdminSyncPayload(boolean admin) implements CustomPacketPayload {
    public static final Type<AdminSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(BkupsMod.MODID, "admin_sync"));

    @Override
    public Type<AdminSyncPayload> type() {
        return TYPE;
    }
}
