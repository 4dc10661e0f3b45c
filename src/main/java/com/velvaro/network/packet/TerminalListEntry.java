/*
 * A terminal row for the client, serialized field by field. decode must read the UUID, name,
 * position and dimension key in the same order that encode writes them.
 */
package com.velvaro.network.packet;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A terminal entry sent to the client: its id, name, position and dimension. */
public record TerminalListEntry(UUID id, String name, BlockPos pos, ResourceKey<Level> dimension) {
    public void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(id);
        buf.writeUtf(name);
        buf.writeBlockPos(pos);
        buf.writeResourceKey(dimension);
    }

    /**
     * The dimension key is rebuilt against Registries.DIMENSION to give a ResourceKey<Level>.
     */
    public static TerminalListEntry decode(RegistryFriendlyByteBuf buf) {
        return new TerminalListEntry(buf.readUUID(), buf.readUtf(), buf.readBlockPos(),
                buf.readResourceKey(Registries.DIMENSION));
    }
}
