// Stand-in for Minecraft's Abilities (not the real class).
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: blocks break at once and nothing is used up or dropped. */
    public boolean instabuild;
}
