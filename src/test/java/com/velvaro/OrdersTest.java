/*
 * Drives the delivery flow end to end on a simulated server and client: browsing a remote
 * warehouse from terminal A, filling a cart, ordering, the drone's whole flight, the tracking and
 * list screens, taking delivered stacks from the terminal buffer, and the extraction and ETA rules
 * underneath. Every test starts from world(), which builds one fixed layout. The expected counts
 * come from its stock: 70 iron across two chests, 10 plain diamonds and 5 diamonds carrying a
 * drone id. PersistenceTest reuses World, world, flyHome and the positions.
 */
package com.velvaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvaro.blockentity.LogisticsTerminalBlockEntity;
import com.velvaro.client.input.SelectionClientState;
import com.velvaro.client.screen.OrderTrackScreen;
import com.velvaro.client.screen.TerminalListScreen;
import com.velvaro.client.screen.WarehouseScreen;
import com.velvaro.client.sound.DroneFlightSound;
import com.velvaro.delivery.DeliveryService;
import com.velvaro.delivery.Order;
import com.velvaro.delivery.OrderManager;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.entity.flight.FlightPhase;
import com.velvaro.network.PacketHandler;
import com.velvaro.network.packet.RequestTrackPacket;
import com.velvaro.network.packet.RequestWarehousePacket;
import com.velvaro.network.packet.TakeDeliveryPacket;
import com.velvaro.network.packet.WarehouseStack;
import com.velvaro.registry.ModDataComponents;
import com.velvaro.registry.ModEntities;
import com.velvaro.registry.ModItems;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.WarehouseArea;
import com.velvaro.storage.WarehouseRegistry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

class OrdersTest {
    @TempDir
    Path dir;

    /**
     * Terminal A's block entity sits here. The drone is linked to this position, and delivered
     * cargo is read from the block entity here.
     */
    static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    /**
     * Terminal B's position. The warehouse is linked to it, and it is the destination of the
     * flights started by hand below.
     */
    static final BlockPos TARGET = new BlockPos(-6, 64, -6);
    /**
     * First chest. The second stands one block south, at CHEST.offset(0, 0, 1).
     */
    static final BlockPos CHEST = new BlockPos(-8, 64, -6);

    /** Terminal A with a linked drone; terminal B with a warehouse of two chests. */
    record World(Play play, TerminalData a, TerminalData b, DeliveryDroneEntity drone) {
        /**
         * Index 0 is the chest at CHEST and 1 the one beside it. The cast fails if no chest stands
         * at that spot.
         */
        ChestBlockEntity chest(int i) {
            return (ChestBlockEntity) play.level().getBlockEntity(CHEST.offset(0, 0, i));
        }
    }

    /**
     * Builds the layout every test here starts from. SelectionClientState is static client state,
     * so it is cancelled first and a selection left by an earlier test cannot carry over.
     */
    static World world(Play play) {
        SelectionClientState.cancel();
        TerminalData a = TerminalsTest.place(play, ORIGIN.below());
        TerminalData b = TerminalsTest.place(play, TARGET.below());
        play.level().setBlockAndUpdate(CHEST, Blocks.CHEST.defaultBlockState());
        play.level().setBlockAndUpdate(CHEST.offset(0, 0, 1), Blocks.CHEST.defaultBlockState());
        DeliveryDroneEntity drone = DronesTest.deploy(play, new BlockPos(3, 63, 3));
        DronesTest.link(play, drone, ORIGIN);
        // The warehouse box runs from (-8, 64, -7) to (-7, 65, -4), which encloses both chests at
        // z = -6 and z = -5. It is linked to terminal B.
        WarehousesTest.link(play, CHEST.offset(0, 0, -1), CHEST.offset(1, 1, 2), TARGET);
        World w = new World(play, a, b, drone);
        w.chest(0).setItem(0, new ItemStack(Items.IRON_INGOT, 40));
        w.chest(1).setItem(3, new ItemStack(Items.IRON_INGOT, 30));
        w.chest(1).setItem(4, new ItemStack(Items.DIAMOND, 10));
        // This stack differs from the plain diamonds only by its DRONE_ID component. It must stay
        // a separate row (x5) and must not be taken for plain diamond requests.
        ItemStack marked = new ItemStack(Items.DIAMOND, 5);
        marked.set(ModDataComponents.DRONE_ID.get(), UUID.randomUUID());
        w.chest(0).setItem(1, marked);
        // A zero count leaves the main hand holding an empty stack.
        play.hold(Items.STONE, 0);
        return w;
    }

    /** Opens terminal A's list and clicks terminal B's row. */
    static void browse(World w) {
        // Right-clicks terminal A to open its list and clicks where B's row is drawn. Two ticks
        // then let the warehouse reply reach the client.
        w.play().useOn(ORIGIN, Direction.NORTH).click(250, 110).tick(2);
    }

    /** The texts of a frame, top to bottom as painted. */
    static List<String> texts(Play play) {
        // Renders one frame at partial tick 0 and keeps only the strings drawn.
        return play.mc.renderFrame(0).texts.stream().map(GuiGraphics.Text::text).toList();
    }

    /** Ticks until the drone is back on its pad, recording each phase it enters. */
    static List<FlightPhase> flyHome(World w, List<Runnable> eachTick) {
        // Seeded with the current phase, so the list starts from wherever the flight stands.
        List<FlightPhase> phases = new ArrayList<>(List.of(w.drone().getPhase()));
        // Because of i == 0, at least one tick runs even when the drone starts idle. The loop ends
        // once the drone is idle again, or after 3000 ticks.
        for (int i = 0; i < 3000 && (i == 0 || !w.drone().isIdle()); i++) {
            w.play().tick(1);
            eachTick.forEach(Runnable::run);
            // Only changes are appended, so a phase held for many ticks appears once.
            if (phases.get(phases.size() - 1) != w.drone().getPhase()) phases.add(w.drone().getPhase());
        }
        return phases;
    }

    @Test
    void browsingShowsTheTargetsStockSummedAndMerged() {
        World w = world(Play.start(dir));
        browse(w);
        assertTrue(w.play().mc.screen instanceof WarehouseScreen);
        List<String> texts = texts(w.play());
        // Iron from both chests merges into x70 (40 + 30), while the 10 plain and 5 marked
        // diamonds stay separate rows. "Alex #2" is terminal B's name.
        assertTrue(texts.containsAll(List.of("x70", "x10", "x5", "Alex #2")), texts.toString());
    }

    @Test
    void theWheelScrollsAStockListLongerThanItsViewAndLeavesTheCartAlone() {
        World w = world(Play.start(dir));
        // Five more marked diamond stacks of 11 to 15 each carry their own random id. They add
        // five rows, so the list outgrows its view.
        for (int i = 1; i <= 5; i++) {
            ItemStack marked = new ItemStack(Items.DIAMOND, 10 + i);
            marked.set(ModDataComponents.DRONE_ID.get(), UUID.randomUUID());
            w.chest(1).setItem(10 + i, marked);
        }
        browse(w);
        w.play().mc.mouseHandler.moveTo(250, 150);
        List<String> top = texts(w.play());
        w.play().mc.mouseHandler.onScroll(-1);
        w.play().mc.mouseHandler.onScroll(-1);
        List<String> bottom = texts(w.play());
        // Two notches down bring the last row (x15) into view and push the top row (x70) out.
        assertTrue(bottom.contains("x15") && !bottom.contains("x70"), bottom.toString());
        w.play().mc.mouseHandler.onScroll(1);
        w.play().mc.mouseHandler.onScroll(1);
        // Two notches back up must reproduce the first frame exactly, cart text included, so
        // scrolling changed nothing else.
        assertEquals(top, texts(w.play()));
    }

    @Test
    void browseRefusals() {
        World w = world(Play.start(dir));
        Play play = w.play();
        // A terminal with no drone bound and no warehouse. It serves below as both a bad origin
        // and a bad target.
        TerminalData bare = TerminalsTest.place(play, new BlockPos(4, 63, -4));
        play.hold(Items.STONE, 0);
        // Bare terminal as origin: refused because no drone is bound to it.
        PacketHandler.sendToServer(new RequestWarehousePacket(bare.getId(), w.b().getId()));
        play.tick(2);
        assertTrue(play.sawOnActionBar("Bind a drone to this terminal first."));
        // Bare terminal as target: refused because it has no warehouse.
        PacketHandler.sendToServer(new RequestWarehousePacket(w.a().getId(), bare.getId()));
        play.tick(2);
        assertTrue(play.sawOnActionBar("That terminal has no warehouse."));
        // Starting a flight makes the only drone busy. Browsing from A is then refused, and no
        // WarehouseScreen opens.
        w.drone().startFlight(UUID.randomUUID(), UUID.randomUUID(), ORIGIN, TARGET, 0);
        browse(w);
        assertTrue(play.sawOnActionBar("No drone is free right now."));
        assertFalse(play.mc.screen instanceof WarehouseScreen);
        // Bo is not terminal A's owner. The same request is refused, and the message shows on Bo's
        // client.
        Play bo = play.join("Bo");
        PacketHandler.sendToServer(new RequestWarehousePacket(w.a().getId(), w.b().getId()));
        bo.tick(2);
        assertTrue(bo.sawOnActionBar("You don't own this terminal."));
    }

    @Test
    void theCartNeverHoldsMoreThanIsFreeAndTheOrderTakesWhatItHolds() {
        World w = world(Play.start(dir));
        Play play = w.play();
        browse(w);
        // The row clicks, shift-click and wheel turns below edit the cart. The assertions check
        // only what the accepted order finally reserved.
        play.click(250, 138);
        play.mc.keyboardHandler.hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        play.click(250, 138);
        play.mc.keyboardHandler.hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        play.mc.mouseHandler.moveTo(387, 137);
        play.mc.mouseHandler.onScroll(1);
        play.click(250, 138).click(369, 137);
        play.click(250, 178);
        play.mc.mouseHandler.moveTo(250, 178);
        play.mc.mouseHandler.onScroll(1);
        play.mc.mouseHandler.onScroll(-1);
        // Clicks the accept button and ticks so the order is sent. The warehouse screen must have
        // closed.
        play.click(300, 262).tick(2);
        assertNull(play.mc.screen instanceof WarehouseScreen ? play.mc.screen : null);

        Order order = OrderManager.get(play.server).getActiveOrderForOrigin(w.a().getId());
        int iron = order.getReserved().stream().filter(s -> s.prototype().is(Items.IRON_INGOT)).mapToInt(WarehouseStack::count).sum();
        // That is 69 of the 70 iron in stock, and no diamond line survived.
        assertEquals(69, iron);
        assertTrue(order.getReserved().stream().noneMatch(s -> s.prototype().is(Items.DIAMOND)));
        // Accepting removes the items at once: 40 + 30 − 69 leaves 1 across the two iron slots.
        assertEquals(1, w.chest(0).getItem(0).getCount() + w.chest(1).getItem(3).getCount());
        assertTrue(play.sawOnActionBar("Order accepted. The drone is on its way."));
        // The order is bound to the linked drone, which is already taking off. The client has
        // switched to the tracking map.
        assertEquals(w.drone().getUUID(), order.getDroneId());
        assertEquals(FlightPhase.TAKEOFF, w.drone().getPhase());
        assertTrue(play.mc.screen instanceof OrderTrackScreen);
    }

    @Test
    void anOrderBeyondTheStockIsRefusedAndTakesNothing() {
        World w = world(Play.start(dir));
        Play play = w.play();
        // A request for 71 iron (50 + 21 in two lines) against 70 in stock must fail as a whole.
        // The chest stays at 40, no order exists and the drone stays idle.
        PacketHandler.sendToServer(new com.velvaro.network.packet.OrderRequestPacket(w.a().getId(), w.b().getId(),
                List.of(new WarehouseStack(new ItemStack(Items.IRON_INGOT), 50), new WarehouseStack(new ItemStack(Items.IRON_INGOT), 21))));
        play.tick(2);
        assertTrue(play.sawOnActionBar("Not enough items in stock for this order."));
        assertEquals(40, w.chest(0).getItem(0).getCount());
        assertTrue(OrderManager.get(play.server).getActiveOrders().isEmpty());
        assertTrue(w.drone().isIdle());
    }

    @Test
    void theDroneFliesEveryPhaseDeliversAndTheClientFollows() {
        World w = world(Play.start(dir));
        Play play = w.play();
        // A drone item in the main hand gives the held-item renderer something to animate, which
        // is checked at the end.
        play.hold(ModItems.DELIVERY_DRONE.get(), 1);
        PacketHandler.sendToServer(new com.velvaro.network.packet.OrderRequestPacket(w.a().getId(), w.b().getId(),
                List.of(new WarehouseStack(new ItemStack(Items.DIAMOND), 4))));
        play.tick(1);
        // The id is kept because the order is removed once the flight ends, and getOrder then
        // gives null.
        UUID orderId = OrderManager.get(play.server).getActiveOrderForOrigin(w.a().getId()).getId();
        // The client-side entity. Its distance to the server entity is recorded in gaps every
        // tick.
        DeliveryDroneEntity copy = (DeliveryDroneEntity) play.clientCopy(w.drone());
        List<String> seen = new ArrayList<>();
        List<Double> gaps = new ArrayList<>();
        Runnable record = () -> {
            Order order = OrderManager.get(play.server).getOrder(orderId);
            play.mc.renderFrame(0);
            GeoEntityRenderer<?> renderer = (GeoEntityRenderer<?>) play.mc.getEntityRenderer(ModEntities.DELIVERY_DRONE.get());
            // The state key is built as: phase / order status or "gone" / whether the drone's
            // chunk is force-loaded / animations the entity renderer last played / whether any
            // sound is playing.
            String state = w.drone().getPhase() + "/" + (order == null ? "gone" : order.getStatus()) + "/"
                    + play.level().getForcedChunks().contains(new ChunkPos(w.drone().blockPosition())) + "/"
                    + renderer.lastPlayed() + "/" + !play.mc.getSoundManager().playing().isEmpty();
            // A state is appended only when it changes, so the list holds the sequence of distinct
            // states.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(state)) seen.add(state);
            gaps.add(copy.position().distanceTo(w.drone().position()));
        };
        List<FlightPhase> phases = flyHome(w, List.of(record));
        // Two more ticks after landing, then one last record, so the final state is read once the
        // client has caught up.
        play.tick(2);
        record.run();
        // The expected phases are every FlightPhase after the first, in declaration order, then
        // IDLE on landing.
        List<FlightPhase> flown = new ArrayList<>(List.of(FlightPhase.values()).subList(1, FlightPhase.values().length));
        flown.add(FlightPhase.IDLE);
        assertEquals(flown, phases);
        // The order is still IN_TRANSIT as the drone takes off to return, and DELIVERED as it
        // lifts off to park. Both times the chunk is forced, an animation plays and a sound runs.
        assertTrue(seen.contains("RETURN_TAKEOFF/IN_TRANSIT/true/[animation]/true"), seen.toString());
        assertTrue(seen.contains("PARK_TAKEOFF/DELIVERED/true/[animation]/true"), seen.toString());
        // After landing the order is gone, no chunk is forced, no animation plays and no sound
        // runs.
        assertEquals("IDLE/gone/false/[]/false", seen.get(seen.size() - 1));
        assertTrue(play.level().sounds.stream().anyMatch(s -> s.sound() == SoundEvents.PLAYER_LEVELUP && s.pos().equals(ORIGIN)));
        assertTrue(play.level().particles.stream().anyMatch(p -> p.type() == ParticleTypes.CLOUD && p.y() < 70));
        assertTrue(play.mc.getSoundManager().started.stream().anyMatch(s -> s instanceof DroneFlightSound));
        // The client copy stays within 2.5 blocks of the server entity. Some gap above 0.01 shows
        // it is not pinned to the server position.
        assertTrue(gaps.stream().allMatch(g -> g < 2.5) && gaps.stream().anyMatch(g -> g > 0.01), gaps.toString());
        assertTrue(play.level().getForcedChunks().isEmpty());
        // The 4 ordered diamonds sit in the first slot of terminal A's buffer.
        assertEquals(4, ((LogisticsTerminalBlockEntity) play.level().getBlockEntity(ORIGIN)).getDeliveryList().get(0).getCount());
        play.mc.renderFrame(0);
        assertEquals(List.of("animation"), play.mc.heldItemRenderer.lastPlayed());
        // After landing the drone is on cooldown, so it is not available for a new order.
        assertTrue(w.drone().getCooldown() > 0 && !w.drone().isAvailable());
    }

    @Test
    void theMapOpensOnAcceptTracksTheDroneAndClosesWhenDone() {
        World w = world(Play.start(dir));
        Play play = w.play();
        browse(w);
        // Selects a stock row and accepts, which opens the tracking map straight away.
        play.click(250, 158).click(300, 262).tick(2);
        assertTrue(play.mc.screen instanceof OrderTrackScreen);
        List<Integer> etas = new ArrayList<>();
        // On each tick the ETA line, if drawn, is reduced to its digits; for example, "ETA 41s"
        // gives 41.
        flyHome(w, List.of(() -> texts(play).stream().filter(t -> t.startsWith("ETA ")).findFirst()
                .ifPresent(t -> etas.add(Integer.parseInt(t.replaceAll("\\D", ""))))));
        // The test expects over 100 readings with the last below the first. After landing, the map
        // has closed itself.
        assertTrue(etas.size() > 100 && etas.get(0) > etas.get(etas.size() - 1), etas.toString());
        assertNull(play.mc.screen);
    }

    @Test
    void theListsShowTheOutgoingCardAndTheIncomingDrone() {
        World w = world(Play.start(dir));
        Play play = w.play();
        // Orders 8 iron by packet. The 20 ticks put the drone in flight before the lists are
        // opened.
        PacketHandler.sendToServer(new com.velvaro.network.packet.OrderRequestPacket(w.a().getId(), w.b().getId(),
                List.of(new WarehouseStack(new ItemStack(Items.IRON_INGOT), 8))));
        play.tick(20);
        play.useOn(ORIGIN, Direction.NORTH).tick(2);
        List<String> origin = texts(play);
        // Terminal A's list shows a card labelled "Drone 1" with a delivery countdown.
        assertTrue(origin.contains("Drone 1") && origin.stream().anyMatch(t -> t.startsWith("Delivery in: ")), origin.toString());
        play.useOn(TARGET, Direction.NORTH).tick(2);
        List<String> target = texts(play);
        // Terminal B's list shows the incoming drone, the name of its origin terminal and a
        // whole-second ETA.
        assertTrue(target.containsAll(List.of("Incoming drone", "From Alex #1")), target.toString());
        assertTrue(target.stream().anyMatch(t -> t.matches("ETA \\d+s")), target.toString());
    }

    @Test
    void takingFromTheBufferMovesStacksDropsOverflowAndRefusesOthers() {
        World w = world(Play.start(dir));
        Play play = w.play();
        LogisticsTerminalBlockEntity terminal = (LogisticsTerminalBlockEntity) play.level().getBlockEntity(ORIGIN);
        // Alex opens terminal A's list before the delivery lands, which the later comment on the
        // refresh relies on.
        play.useOn(ORIGIN, Direction.NORTH);
        // The 69 iron splits into 64 in slot 0 and 5 in slot 1, and the 5 diamonds land in slot 2,
        // as the assertions below read them.
        terminal.insertDelivered(List.of(new ItemStack(Items.IRON_INGOT, 69), new ItemStack(Items.DIAMOND, 5)));
        Play bo = play.join("Bo");
        // Bo is not the owner, so this take of 64 from slot 0 is refused and the slot stays at 64.
        PacketHandler.sendToServer(new TakeDeliveryPacket(w.a().getId(), 0, 64));
        bo.tick(2);
        assertEquals(64, terminal.getDeliveryList().get(0).getCount());

        // The list kept open while the delivery landed shows it after its refresh.
        play.tick(12).click(245, 246).tick(2);
        // The click took all 64 from slot 0.
        assertEquals(64, play.player.getInventory().countItem(Items.IRON_INGOT));
        play.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.LINKING_TOOL.get()));
        // A middle click with the linking tool in the off hand takes 3 more (64 + 3 = 67) and
        // leaves 2 shown. It must not start an area selection.
        play.click(263, 246, GLFW.GLFW_MOUSE_BUTTON_MIDDLE).tick(2);
        assertEquals(67, play.player.getInventory().countItem(Items.IRON_INGOT));
        assertEquals(SelectionClientState.State.IDLE, SelectionClientState.state());
        assertTrue(texts(play).contains("2"));

        // All 36 main inventory slots are filled with full stone stacks, so taken diamonds have no
        // room.
        for (int i = 0; i < 36; i++) play.player.getInventory().items.set(i, new ItemStack(Items.STONE, 64));
        play.click(281, 246).tick(2);
        // The 5 diamonds drop into the world as one item entity, and slot 2 empties.
        assertTrue(play.level().getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity item
                && item.getItem().is(Items.DIAMOND) && item.getItem().getCount() == 5));
        assertTrue(terminal.getDeliveryList().get(2).isEmpty());
    }

    @Test
    void extractionTakesNoMoreThanOrderedAndOnlyEqualComponents() {
        World w = world(Play.start(dir));
        WarehouseArea area = WarehouseRegistry.get(w.play().server).getWarehouse(w.b().getWarehouseId());
        // Extracts 50 iron and 12 diamonds directly, without going through an order.
        List<ItemStack> cargo = DeliveryService.extract(area, w.play().level(),
                List.of(new WarehouseStack(new ItemStack(Items.IRON_INGOT), 50), new WarehouseStack(new ItemStack(Items.DIAMOND), 12)));
        // Iron is met in full as one stack, 40 from chest 0 and 10 from chest 1. Diamonds stop at
        // the 10 plain ones, 2 short.
        assertEquals(List.of("50 minecraft:iron_ingot", "10 minecraft:diamond"), cargo.stream().map(ItemStack::toString).toList());
        // 30 − 10 leaves 20.
        assertEquals(20, w.chest(1).getItem(3).getCount());
        // The marked stack is left untouched because its components differ.
        assertEquals(5, w.chest(0).getItem(1).getCount());
    }

    @Test
    void theEtaCountsTheRouteLeftAtCruiseSpeedPlusTheLoadTime() {
        World w = world(Play.start(dir));
        Play play = w.play();
        OrderManager orders = OrderManager.get(play.server);
        // An order with no items, created only so the flight has an order id to carry.
        Order order = orders.createOrder(play.player.getUUID(), w.a().getId(), w.b().getId(), w.b().getWarehouseId(),
                Level.OVERWORLD, new ArrayList<>(), 0);
        w.drone().startFlight(order.getId(), w.b().getWarehouseId(), ORIGIN, TARGET, 17);
        // For this freshly started flight, terminal A's tracking ETA is 41 s and terminal B's
        // incoming ETA is 20 s.
        assertEquals(41, RequestTrackPacket.build(play.server, w.a(), w.a().getId(), false).etaSeconds());
        assertEquals(20, com.velvaro.network.packet.IncomingDronePacket.build(play.server, w.b(), w.b().getId()).etaSeconds());
        orders.removeOrder(order.getId());
        // Once the order is removed, tracking reports done.
        assertTrue(RequestTrackPacket.build(play.server, w.a(), w.a().getId(), false).done());
    }

    @Test
    void aFullBufferDropsTheOverflowAboveTheTerminal() {
        World w = world(Play.start(dir));
        LogisticsTerminalBlockEntity terminal = (LogisticsTerminalBlockEntity) w.play().level().getBlockEntity(ORIGIN);
        List<ItemStack> full = new ArrayList<>();
        // BUFFER_SIZE full stone stacks leave no free slot.
        for (int i = 0; i < LogisticsTerminalBlockEntity.BUFFER_SIZE; i++) full.add(new ItemStack(Items.STONE, 64));
        terminal.insertDelivered(full);
        terminal.insertDelivered(List.of(new ItemStack(Items.DIAMOND, 3)));
        // The overflow is spawned one block above the terminal, at exactly y = 65.
        assertTrue(w.play().level().getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity item
                && item.getItem().is(Items.DIAMOND) && item.getY() == ORIGIN.getY() + 1));
    }
}
