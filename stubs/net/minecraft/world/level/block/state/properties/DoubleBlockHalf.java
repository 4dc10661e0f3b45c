// Stand-in for Minecraft's DoubleBlockHalf (not the real enum).
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
