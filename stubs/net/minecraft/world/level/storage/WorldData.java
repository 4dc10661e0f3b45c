// Stand-in for Minecraft's WorldData (not the real interface).
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
