// Stand-in for Minecraft's DataFixTypes (not the real enum): no data upgrades happen here.
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL, SAVED_DATA_COMMAND_STORAGE }
