// Stand-in for Minecraft's ChunkSource (not the real class): which chunks a level has loaded.
package net.minecraft.world.level.chunk;

import java.util.function.BiPredicate;

public class ChunkSource {
    private final BiPredicate<Integer, Integer> loaded;

    public ChunkSource(BiPredicate<Integer, Integer> loaded) {
        this.loaded = loaded;
    }

    public boolean hasChunk(int x, int z) { return loaded.test(x, z); }
}
