/*
 * Checks what survives saving and loading. A server restart must keep terminals, names, ownership,
 * warehouses, buffers, the active order and a drone in mid-flight. An order's reserved stacks must
 * survive its own NBT round trip. The client's minimap cache is written to disk when the player
 * leaves and read back when they join. The restart test reuses OrdersTest's layout and flyHome, so
 * the reloaded drone must finish the delivery from the phase and height it had.
 */
package com.velvaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvaro.blockentity.LogisticsTerminalBlockEntity;
import com.velvaro.client.ClientPacketHandler;
import com.velvaro.client.MinimapCache;
import com.velvaro.delivery.Order;
import com.velvaro.delivery.OrderManager;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.entity.flight.FlightPhase;
import com.velvaro.network.PacketHandler;
import com.velvaro.network.packet.MapOrderPacket;
import com.velvaro.network.packet.OrderRequestPacket;
import com.velvaro.network.packet.WarehouseStack;
import com.velvaro.registry.ModDataComponents;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;
import com.velvaro.storage.WarehouseRegistry;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {
    @TempDir
    Path dir;

    @Test
    void aRestartedServerHasTheLogisticsStateAndTheDroneFinishesItsFlight() {
        OrdersTest.World w = OrdersTest.world(Play.start(dir));
        Play play = w.play();
        // A custom drone name, checked after the restart.
        w.a().setDroneName(w.drone().getUUID(), "Swift");
        PacketHandler.sendToServer(new OrderRequestPacket(w.a().getId(), w.b().getId(),
                List.of(new WarehouseStack(new ItemStack(Items.DIAMOND), 6))));
        // Ticks until the return cruise begins, capped at 3000 ticks, so the restart catches the
        // drone in flight.
        for (int i = 0; i < 3000 && w.drone().getPhase() != FlightPhase.RETURN_CRUISE; i++) play.tick(1);
        // The phase and height are recorded to compare with the reloaded entity.
        FlightPhase phase = w.drone().getPhase();
        double y = w.drone().getY();
        ((LogisticsTerminalBlockEntity) play.level().getBlockEntity(OrdersTest.TARGET))
                .insertDelivered(List.of(new ItemStack(Items.IRON_INGOT, 9)));

        // From here on, every assertion reads state loaded back from the world folder.
        Play again = play.restart();
        TerminalData a = TerminalRegistry.get(again.server).getTerminal(w.a().getId());
        TerminalData b = TerminalRegistry.get(again.server).getTerminal(w.b().getId());
        assertEquals(List.of("Alex #1", "Alex #2"), List.of(a.getName(), b.getName()));
        assertTrue(a.isOwnedBy(again.player.getUUID()));
        assertEquals(List.of(w.drone().getUUID()), a.getDroneIds());
        assertEquals("Swift", a.getDroneName(w.drone().getUUID()));
        assertNotNull(WarehouseRegistry.get(again.server).getWarehouse(b.getWarehouseId()));
        // The 9 iron put into B's buffer before the restart are still there.
        assertEquals(9, ((LogisticsTerminalBlockEntity) again.level().getBlockEntity(OrdersTest.TARGET)).getDeliveryList().get(0).getCount());
        Order order = OrderManager.get(again.server).getActiveOrderForOrigin(a.getId());
        // The reloaded active order still names the same drone.
        assertEquals(w.drone().getUUID(), order.getDroneId());

        DeliveryDroneEntity drone = (DeliveryDroneEntity) again.level().getEntity(w.drone().getUUID());
        // Confirms the loop reached RETURN_CRUISE rather than hitting the 3000-tick cap.
        assertEquals(FlightPhase.RETURN_CRUISE, phase);
        assertEquals(phase, drone.getPhase());
        assertEquals(y, drone.getY(), 1e-9);
        // The World record is rebuilt around the new server, so flyHome ticks the reloaded drone.
        OrdersTest.flyHome(new OrdersTest.World(again, a, b, drone), List.of());
        // The 6 ordered diamonds arrive at A after the restart, and the order then closes.
        assertEquals(6, ((LogisticsTerminalBlockEntity) again.level().getBlockEntity(OrdersTest.ORIGIN)).getDeliveryList().get(0).getCount());
        assertTrue(OrderManager.get(again.server).getActiveOrders().isEmpty());
    }

    @Test
    void anOrderKeepsItsItemsComponentsAndItsDroneThroughSaveAndLoad() {
        // No Play is created in this test, so its static loading never runs. The mod is loaded
        // here instead.
        ModLoader.load(VelvaRo.class);
        ItemStack marked = new ItemStack(Items.DIAMOND);
        UUID mark = UUID.randomUUID();
        marked.set(ModDataComponents.DRONE_ID.get(), mark);
        OrderManager manager = new OrderManager();
        UUID drone = UUID.randomUUID();
        Order order = manager.createOrder(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(),
                Level.NETHER, new ArrayList<>(List.of(new WarehouseStack(marked, 7), new WarehouseStack(new ItemStack(Items.DIAMOND), 2))), 42);
        order.setDroneId(drone);
        // Saves into a fresh CompoundTag and loads a new manager from it, using the built-in
        // registries.
        OrderManager loaded = OrderManager.load(manager.save(new net.minecraft.nbt.CompoundTag(), HolderLookup.Provider.BUILT_IN),
                HolderLookup.Provider.BUILT_IN);
        Order back = loaded.getOrder(order.getId());
        assertEquals(drone, back.getDroneId());
        assertEquals(Level.NETHER, back.getDimension());
        // The first line keeps its DRONE_ID value and its count of 7, and the second still has no
        // DRONE_ID. Equal items with different components are therefore not merged.
        assertEquals(mark, back.getReserved().get(0).prototype().get(ModDataComponents.DRONE_ID.get()));
        assertEquals(7, back.getReserved().get(0).count());
        assertTrue(!back.getReserved().get(1).prototype().has(ModDataComponents.DRONE_ID.get()));
        // reservedFor returns both lines for the order's warehouse in their original order: [7,
        // 2].
        assertEquals(List.of(7, 2), loaded.reservedFor(order.getWarehouseId()).stream().map(WarehouseStack::count).toList());
    }

    @Test
    void theMinimapSurveysSavesReloadsAndForgets() throws Exception {
        Play play = Play.start(dir);
        // After 250 ticks, (3, -2) on the stone floor holds a colour, while (30, 6) outside the
        // floor reads 0.
        play.tick(250);
        assertEquals(0xFF707070, MinimapCache.colorAt(3, -2));
        assertEquals(0, MinimapCache.colorAt(30, 6));
        // The cache file for this world and the overworld, under the test folder.
        Path file = dir.resolve("velvaro_minimap/sp-world/minecraft_overworld.bin");

        // Opens the order map for a flight towards (40, 64, 0) so the cached colour appears in a
        // rendered frame.
        ClientPacketHandler.showOrderMap(new MapOrderPacket(UUID.randomUUID(), "Far", BlockPos.ZERO.above(64),
                new BlockPos(40, 64, 0), 0.5, 64, 0.5, 30, false, true));
        GuiGraphics frame = play.mc.renderFrame(0);
        // One pixel of the map shows the cached colour, while another reads 0xFF12161A.
        assertEquals(0xFF707070, frame.colorAt(264, 198));
        assertEquals(0xFF12161A, frame.colorAt(357, 198));

        // Removing the player writes the cache to the file and empties it in memory.
        play.server.removePlayer(play.player);
        assertTrue(Files.size(file) > 0);
        assertEquals(0, MinimapCache.colorAt(3, -2));

        // Joining again reads the file back into the cache.
        play.join("Alex").tick(1);
        assertEquals(0xFF707070, MinimapCache.colorAt(3, -2));
    }

    @Test
    void aBrokenOrForeignMinimapFileReadsAsEmpty() throws Exception {
        Path file = dir.resolve("velvaro_minimap/sp-world/minecraft_overworld.bin");
        Files.createDirectories(file.getParent());
        // Three raw bytes, not even a gzip stream.
        Files.write(file, new byte[] {1, 2, 3});
        Play play = Play.start(dir);
        play.tick(1);
        // The unreadable file loads as an empty cache instead of failing.
        assertEquals(0, MinimapCache.colorAt(3, -2));
        // Leaving saves the cache. The next two files are written after this, so they are the ones
        // read on the following starts.
        play.server.removePlayer(play.player);

        // A gzip stream whose leading int differs from the one in the file written next.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeInt(0x12345678);
            out.writeInt(1);
            out.writeLong(0);
        }
        Play.start(dir).tick(1);
        assertEquals(0, MinimapCache.colorAt(3, -2));

        // A third file with another leading int and 2 in place of 1. It must still read as empty
        // at (0, 0).
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeInt(0x444C4D31);
            out.writeInt(2);
            out.writeLong(0);
            out.writeInt(0xFF00FF00);
        }
        Play.start(dir).tick(1);
        assertEquals(0, MinimapCache.colorAt(0, 0));
    }
}
