// Stand-in for Minecraft's ClientLevel (not the real class): the client's view of a dimension,
// with the server level's blocks and its own copies of entities, made by each entity's type and
// moved by what the server sends each tick.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    /** Chunks around the player that the client holds. */
    public static final int VIEW_DISTANCE = 8;
    private final ChunkSource chunkSource;
    private final Map<Integer, float[]> lastSent = new HashMap<>();

    public ClientLevel(ServerLevel serverLevel, Minecraft minecraft) {
        super(serverLevel.dimension(), true, serverLevel.sharedBlocks(), serverLevel.sharedBlockEntities());
        this.chunkSource = new ChunkSource((x, z) -> minecraft.player != null
                && Math.abs(x - (minecraft.player.blockPosition().getX() >> 4)) <= VIEW_DISTANCE
                && Math.abs(z - (minecraft.player.blockPosition().getZ() >> 4)) <= VIEW_DISTANCE);
    }

    @Override
    public ChunkSource getChunkSource() { return chunkSource; }

    @Override
    public void tick() {
        gameTime++;
        for (Entity e : getAllEntities()) {
            // Players are skipped, unlike the game's client level, which also ticks the local
            // player.
            if (!e.isRemoved() && !(e instanceof Player)) e.tick();
        }
    }

    /** What the server sends after its tick: new entities, moved ones, changed data, gone ones. */
    public void receive(ServerLevel server, Minecraft minecraft) {
        Set<Integer> seen = new HashSet<>();
        for (Entity e : server.getAllEntities()) {
            if (e instanceof Player) continue;
            seen.add(e.getId());
            Entity copy = getEntity(e.getId());
            float[] now = {(float) e.getX(), (float) e.getY(), (float) e.getZ(), e.getYRot(), e.getXRot()};
            if (copy == null) {
                copy = e.getType().create(this, EntitySpawnReason.LOAD);
                if (copy == null) continue;
                copy.setId(e.getId());
                copy.setUUID(e.getUUID());
                copy.setPos(e.position());
                copy.setYRot(e.getYRot());
                copy.setXRot(e.getXRot());
                copy.getEntityData().assignValues(e.getEntityData().getAll());
                e.getEntityData().packDirty();
                addFreshEntity(copy);
            } else {
                float[] before = lastSent.get(e.getId());
                if (!java.util.Arrays.equals(before, now)) copy.lerpTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), 3);
                if (e.getEntityData().isDirty()) copy.getEntityData().assignValues(e.getEntityData().packDirty());
            }
            lastSent.put(e.getId(), now);
        }
        for (Entity copy : getAllEntities()) {
            if (!(copy instanceof Player) && !seen.contains(copy.getId())) {
                copy.remove(Entity.RemovalReason.DISCARDED);
                lastSent.remove(copy.getId());
            }
        }
        if (minecraft.player != null) {
            // The local player is put at its server player's position, while in the game the
            // client moves its own player and reports that to the server.
            Vec3 p = minecraft.getServerPlayer().position();
            minecraft.player.setPos(p);
        }
    }
}
