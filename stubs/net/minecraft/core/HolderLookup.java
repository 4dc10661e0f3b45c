// Stand-in for Minecraft's HolderLookup (not the real class): the lookup handed to save and load.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider BUILT_IN = new Provider() {};
    }
}
