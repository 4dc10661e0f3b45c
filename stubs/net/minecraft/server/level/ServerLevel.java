// Stand-in for Minecraft's ServerLevel (not the real class): the server's copy of one dimension,
// with forced chunks, recorded particles and sounds, saved data, and its blocks, block entities
// and entities saved to and loaded from <world>/<dimension>/level.dat.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    public record Particle(ParticleOptions type, double x, double y, double z, int count) {}

    public record Sound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    private final MinecraftServer server;
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final Set<ChunkPos> forcedChunks = new LinkedHashSet<>();
    /** What this level showed and played, for a run to read. */
    public final List<Particle> particles = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    private final ChunkSource chunkSource = new ChunkSource((x, z) -> true);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false, new HashMap<>(), new HashMap<>());
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    public MinecraftServer getServer() { return server; }

    /** The client's level of this dimension shows these same blocks. */
    public java.util.Map<BlockPos, BlockState> sharedBlocks() { return blocks; }

    public java.util.Map<BlockPos, BlockEntity> sharedBlockEntities() { return blockEntities; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public ChunkSource getChunkSource() { return chunkSource; }

    @Nullable
    public Entity getEntity(UUID id) { return entitiesByUuid.get(id); }

    /**
     * Only changes this set; Minecraft also adds or removes a chunk ticket so that the chunk stays
     * loaded.
     */
    public boolean setChunkForced(int x, int z, boolean forced) {
        return forced ? forcedChunks.add(new ChunkPos(x, z)) : forcedChunks.remove(new ChunkPos(x, z));
    }

    /**
     * Returns ChunkPos values; Minecraft's getForcedChunks returns a LongSet of packed chunk
     * coordinates.
     */
    public Set<ChunkPos> getForcedChunks() { return Set.copyOf(forcedChunks); }

    /**
     * Only records one entry and always returns 1, ignoring spread and speed; Minecraft sends
     * packets to nearby players and returns how many players it sent to.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        particles.add(new Particle(type, x, y, z, count));
        return 1;
    }

    @Override
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(pos, sound, source, volume, pitch));
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return !(entity instanceof ServerPlayer) && super.addFreshEntity(entity);
    }

    /** Players are kept in the level like other entities, but are not saved with it. */
    public void addPlayer(ServerPlayer player) {
        player.setLevel(this);
        entities.put(player.getId(), player);
        entitiesByUuid.put(player.getUUID(), player);
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Override
    public void tick() {
        super.tick();
        server.syncToClients(this);
    }

    // --- the world folder ---

    public void save() {
        CompoundTag root = new CompoundTag();
        root.putLong("Time", gameTime);
        ListTag blockList = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag b = new CompoundTag();
            b.putLong("Pos", pos.asLong());
            b.putString("Block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            CompoundTag props = new CompoundTag();
            for (Property<?> p : state.properties()) {
                props.putString(p.getName(), valueName(state, p));
            }
            b.put("Properties", props);
            blockList.add(b);
        });
        root.put("Blocks", blockList);
        ListTag beList = new ListTag();
        blockEntities.forEach((pos, be) -> {
            CompoundTag b = new CompoundTag();
            b.putLong("Pos", pos.asLong());
            b.put("Data", be.saveWithoutMetadata(HolderLookup.Provider.BUILT_IN));
            beList.add(b);
        });
        root.put("BlockEntities", beList);
        ListTag entityList = new ListTag();
        for (Entity e : entities.values()) {
            if (e instanceof Player) continue;
            CompoundTag t = e.saveWithoutId(new CompoundTag());
            t.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
            entityList.add(t);
        }
        root.put("Entities", entityList);
        try {
            NbtIo.writeCompressed(root, folder.resolve("level.dat"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        dataStorage.save();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(BlockState state, Property p) { return String.valueOf(state.getValue(p)); }

    /** Reads blocks, then block entities (loaded, then onLoad), then entities. */
    public void load() {
        Path file = folder.resolve("level.dat");
        if (!Files.exists(file)) return;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        gameTime = root.getLong("Time");
        ListTag blockList = root.getList("Blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.getCompound(i);
            Block block = BuiltInRegistries.BLOCK.getValue(ResourceLocation.parse(b.getString("Block")));
            if (block == null) continue;
            BlockState state = block.defaultBlockState();
            CompoundTag props = b.getCompound("Properties");
            for (Property<?> p : state.properties()) {
                state = withValue(state, p, props.getString(p.getName()));
            }
            blocks.put(BlockPos.of(b.getLong("Pos")), state);
        }
        ListTag beList = root.getList("BlockEntities", 10);
        for (int i = 0; i < beList.size(); i++) {
            CompoundTag b = beList.getCompound(i);
            BlockPos pos = BlockPos.of(b.getLong("Pos"));
            if (getBlockState(pos).getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(pos, getBlockState(pos));
                if (be != null) {
                    be.setLevel(this);
                    be.loadWithComponents(b.getCompound("Data"), HolderLookup.Provider.BUILT_IN);
                    addBlockEntity(be);
                }
            }
        }
        ListTag entityList = root.getList("Entities", 10);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag t = entityList.getCompound(i);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(ResourceLocation.parse(t.getString("id")));
            Entity e = type == null ? null : type.create(this, EntitySpawnReason.LOAD);
            if (e != null) {
                e.load(t);
                super.addFreshEntity(e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState withValue(BlockState state, Property p, String value) {
        for (Object v : p.getPossibleValues()) {
            if (String.valueOf(v).equals(value)) return state.setValue(p, (Comparable) v);
        }
        return state;
    }
}
