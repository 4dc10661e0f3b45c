// Stand-in for Minecraft's SoundSource (not the real enum).
package net.minecraft.sounds;

public enum SoundSource { MASTER, MUSIC, BLOCKS, NEUTRAL, PLAYERS, AMBIENT }
