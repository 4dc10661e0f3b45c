// Stand-in for Minecraft's EntityDataAccessor (not the real class): the slot of one synched value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
