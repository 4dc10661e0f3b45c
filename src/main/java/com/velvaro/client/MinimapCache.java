package com.velvaro.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Client-side minimap built from the terrain surrounding the player, with the color stored per
 * chunk on the player's OWN machine — the server never scans or renders terrain. Blocks are read
 * straight from the player's loaded chunks, so there is zero server cost and no network packets.
 *
 * Each scanned chunk keeps a 16x16 array of ARGB ground colors, keyed by chunk coords. Explored
 * chunks are persisted to disk and restored per world and dimension, so the map keeps filling up
 * over multiple play sessions as the player wanders more.
 */
public final class MinimapCache {

    /** Scan around the player at this interval (ticks). */
    private static final int SCAN_INTERVAL = 20;
    /** Save to disk at this interval (ticks). */
    private static final int SAVE_INTERVAL = 20 * 60;
    /** Chunks scanned around the player's chunk (radius, so the area is 17x17 chunks). */
    private static final int SCAN_RADIUS = 8;
    /** Max NEW chunks scanned per scan tick, to spread first-time exploration over many ticks. */
    private static final int SCAN_BUDGET = 24;

    /**
     * Header written first in every save file; load() drops any file that does not start with it
     * and keeps an empty map.
     */
    private static final int MAGIC = 0x444C4D31; // "DLM1"

    /** (cx, cz) packed long -> 256 ARGB colors laid out as [localZ * 16 + localX]. */
    private static final Map<Long, int[]> DATA = new HashMap<>();
    private static ResourceLocation currentDim;
    private static Path saveFile;
    private static boolean dirty;
    private static int scanTimer;
    private static int saveTimer;

    private MinimapCache() {}

    /** ARGB color of the surveyed block at the given world column, or 0 if unexplored. */
    public static int colorAt(int bx, int bz) {
        // bx >> 4 is an arithmetic shift, so negative columns land in the right chunk: bx = -1
        // gives chunk -1, local x 15 from (bx & 15).
        int[] c = DATA.get(key(bx >> 4, bz >> 4));
        return c == null ? 0 : c[(bz & 15) * 16 + (bx & 15)];
    }

    /** Per client tick: scan around the player, swap to that dimension's map, periodically save. */
    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        ResourceLocation dim = mc.level.dimension().location();
        // currentDim starts null and is reset on disconnect, so the first tick in any world always
        // switches and loads.
        if (!dim.equals(currentDim)) {
            switchWorld(mc, dim);
        }
        if (++scanTimer >= SCAN_INTERVAL) {
            scanTimer = 0;
            scan(mc.level, mc.player.blockPosition());
        }
        if (++saveTimer >= SAVE_INTERVAL) {
            saveTimer = 0;
            if (dirty) {
                save();
            }
        }
    }

    /** Flush and drop everything when leaving the server/world, so another world never mixes in. */
    public static void onDisconnect() {
        if (dirty) {
            save();
        }
        DATA.clear();
        currentDim = null;
        saveFile = null;
        dirty = false;
        scanTimer = 0;
        saveTimer = 0;
    }

    // ---- world / dimension switching ----

    private static void switchWorld(Minecraft mc, ResourceLocation dim) {
        // Flush the old dimension before clearing, or chunks scanned since the last periodic save
        // would be lost.
        if (dirty) {
            save();
        }
        DATA.clear();
        currentDim = dim;
        dirty = false;
        try {
            Path dir = mc.gameDirectory.toPath()
                    .resolve("velvaro_minimap")
                    .resolve(sanitize(resolveWorldKey(mc)));
            saveFile = dir.resolve(sanitize(dim.toString()) + ".bin");
            load();
        } catch (Exception e) {
            saveFile = null;
        }
    }

    /** Stable-ish key for the current world/server so each gets its own map file. */
    private static String resolveWorldKey(Minecraft mc) {
        // The server instance can be gone while hasSingleplayerServer() is still true, so both
        // checks are needed.
        if (mc.hasSingleplayerServer() && mc.getSingleplayerServer() != null) {
            return "sp-" + mc.getSingleplayerServer().getWorldData().getLevelName();
        }
        ServerData server = mc.getCurrentServer();
        if (server != null) {
            return "mp-" + server.ip;
        }
        return "unknown";
    }

    private static String sanitize(String s) {
        // World names and server addresses can hold ':' or path separators; anything outside this
        // set becomes '_' so the key is one safe file name.
        return s.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    // ---- scanning ----

    private static void scan(Level level, BlockPos center) {
        int ccx = center.getX() >> 4;
        int ccz = center.getZ() >> 4;
        int budget = SCAN_BUDGET;
        for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz++) {
            for (int dx = -SCAN_RADIUS; dx <= SCAN_RADIUS; dx++) {
                int cx = ccx + dx;
                int cz = ccz + dz;
                long k = key(cx, cz);
                // Chunks already cached are never rescanned, so later terrain changes do not show
                // until the cache is dropped.
                if (DATA.containsKey(k)) {
                    continue;
                }
                // Only scan chunks the client actually has loaded.
                if (level.getChunkSource().hasChunk(cx, cz)) {
                    DATA.put(k, scanChunk(level, cx, cz));
                    dirty = true;
                    // The budget counts only newly scanned chunks, so a fully explored area costs
                    // just the map lookups.
                    if (--budget <= 0) {
                        return;
                    }
                }
            }
        }
    }

    private static int[] scanChunk(Level level, int cx, int cz) {
        int[] colors = new int[16 * 16];
        int ox = cx << 4;
        int oz = cz << 4;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                int bx = ox + lx;
                int bz = oz + lz;
                // WORLD_SURFACE gives the first free Y above the top block, so the block read is
                // at topY - 1.
                int topY = level.getHeight(Heightmap.Types.WORLD_SURFACE, bx, bz);
                pos.set(bx, topY - 1, bz);
                MapColor mapColor = level.getBlockState(pos).getMapColor(level, pos);
                // 0 stays the "unexplored" value used by colorAt and the track screen;
                // MapColor.NONE is kept as 0 so it is not painted.
                colors[lz * 16 + lx] = (mapColor == MapColor.NONE)
                        ? 0
                        : 0xFF000000 | (mapColor.col & 0xFFFFFF);
            }
        }
        return colors;
    }

    // ---- persistence ----

    private static void load() {
        if (saveFile == null || !Files.exists(saveFile)) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(saveFile))))) {
            // A wrong header leaves DATA empty rather than reading an unknown layout.
            if (in.readInt() != MAGIC) {
                return;
            }
            // Each entry is a long key then exactly 256 ints; the reader and save() must keep this
            // layout in step.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                long k = in.readLong();
                int[] colors = new int[256];
                for (int j = 0; j < 256; j++) {
                    colors[j] = in.readInt();
                }
                DATA.put(k, colors);
            }
        } catch (IOException e) {
            // A partial read may already have filled DATA, so it is cleared to avoid half a map.
            DATA.clear(); // corrupt or partial file; start fresh rather than crash
        }
    }

    private static void save() {
        if (saveFile == null) {
            return;
        }
        try {
            // The per-world folder may not exist yet on the first save.
            Files.createDirectories(saveFile.getParent());
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    new GZIPOutputStream(Files.newOutputStream(saveFile))))) {
                out.writeInt(MAGIC);
                out.writeInt(DATA.size());
                for (Map.Entry<Long, int[]> e : DATA.entrySet()) {
                    out.writeLong(e.getKey());
                    for (int c : e.getValue()) {
                        out.writeInt(c);
                    }
                }
            }
            // Cleared only after the stream is closed with no error, so a failed write is retried
            // at the next save.
            dirty = false;
        } catch (IOException ignored) {
        }
    }

    private static long key(int cx, int cz) {
        // Masking each coordinate to 32 bits stops a negative cx from sign-extending into the cz
        // half; cx in the low word, cz in the high.
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }
}
