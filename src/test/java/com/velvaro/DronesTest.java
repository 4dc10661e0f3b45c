/*
 * Tests drones through the player's own actions: deploying with the item, linking with the tool,
 * the refusals, picking and renaming in the terminal list, attacking, and the choice of an
 * available drone. Each test starts a new Play session in its own JUnit temporary folder, places
 * terminals with TerminalsTest.place, and builds drones with deploy, link and linkedDrones, which
 * chain those actions. The assertions read the server-side terminal record and entities, the
 * action bar and the rendered screen.
 */
package com.velvaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.item.LinkingToolItem;
import com.velvaro.registry.ModDataComponents;
import com.velvaro.registry.ModItems;
import com.velvaro.storage.TerminalData;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class DronesTest {
    @TempDir
    Path dir;

    /**
     * The block the main terminal is placed on; its lower half is FLOOR.above() at (0,64,0) and
     * its upper half FLOOR.above(2).
     */
    static final BlockPos FLOOR = new BlockPos(0, 63, 0);

    /**
     * The drone is found by the block it stands in, floor.above(), which tells it apart from
     * drones deployed earlier in the same level.
     */
    static DeliveryDroneEntity deploy(Play play, BlockPos floor) {
        play.hold(ModItems.DELIVERY_DRONE.get(), 1);
        play.useOn(floor);
        return play.level().getAllEntities().stream().filter(e -> e instanceof DeliveryDroneEntity)
                .map(e -> (DeliveryDroneEntity) e).filter(d -> d.blockPosition().equals(floor.above())).findFirst().orElseThrow();
    }

    /** Linking tool on the drone, then on the terminal's lower half. */
    static void link(Play play, DeliveryDroneEntity drone, BlockPos terminalLower) {
        play.hold(ModItems.LINKING_TOOL.get(), 1);
        play.interact(drone);
        play.useOn(terminalLower, Direction.NORTH);
    }

    /** Drones deployed on the floor at these x (z = 0) and linked to the terminal on FLOOR. */
    static List<DeliveryDroneEntity> linkedDrones(Play play, int... xs) {
        // All drones are deployed first and then linked in the order of xs, so drones.get(0) is
        // bound first and numbered first.
        List<DeliveryDroneEntity> drones = java.util.Arrays.stream(xs).mapToObj(x -> deploy(play, new BlockPos(x, 63, 0))).toList();
        drones.forEach(drone -> link(play, drone, FLOOR.above()));
        return drones;
    }

    @Test
    void deployingSpawnsADroneAboveTheBlockAndUsesOneItem() {
        Play play = Play.start(dir);
        ItemStack stack = play.hold(ModItems.DELIVERY_DRONE.get(), 2);
        play.useOn(new BlockPos(2, 63, 2));
        DeliveryDroneEntity drone = (DeliveryDroneEntity) play.level().getAllEntities().stream()
                .filter(e -> e instanceof DeliveryDroneEntity).findFirst().orElseThrow();
        assertEquals(new BlockPos(2, 64, 2), drone.blockPosition());
        // Holding two and using once leaves one, and the client's copy carries the same UUID.
        assertEquals(1, stack.getCount());
        assertTrue(play.clientCopy(drone) instanceof DeliveryDroneEntity copy && copy.getUUID().equals(drone.getUUID()));
    }

    @Test
    void theLinkingToolCarriesTheDroneToTheOwnersTerminal() {
        Play play = Play.start(dir);
        TerminalData terminal = TerminalsTest.place(play, FLOOR);
        DeliveryDroneEntity drone = deploy(play, new BlockPos(3, 63, 0));
        ItemStack tool = play.hold(ModItems.LINKING_TOOL.get(), 1);
        play.interact(drone);
        assertEquals(drone.getUUID(), tool.get(ModDataComponents.DRONE_ID.get()));
        assertTrue(play.sawOnActionBar("Drone selected. Right-click your terminal to link it."));
        assertEquals("Right-click your terminal to link the drone.", play.actionBar());

        // Here the tool is used on the upper half, FLOOR.above(2), and the link still reaches the
        // terminal.
        play.useOn(FLOOR.above(2), Direction.NORTH);
        assertEquals(List.of(drone.getUUID()), terminal.getDroneIds());
        assertEquals(terminal.getId(), drone.getTerminalId());
        assertFalse(LinkingToolItem.hasDrone(tool));
        assertTrue(play.sawOnActionBar("Drone linked to the terminal."));

        TerminalData second = TerminalsTest.place(play, new BlockPos(-3, 63, 0));
        // Linking to a second terminal moves the drone, so the first terminal's list becomes
        // empty.
        link(play, drone, new BlockPos(-3, 64, 0));
        assertEquals(List.of(drone.getUUID()), second.getDroneIds());
        assertEquals(List.of(), terminal.getDroneIds());
    }

    @Test
    void linkRefusals() {
        Play alex = Play.start(dir);
        TerminalData terminal = TerminalsTest.place(alex, FLOOR);
        // Fills the terminal with MAX_DRONES drones at x -4 to -2 on row z 3.
        for (int i = 0; i < TerminalData.MAX_DRONES; i++) link(alex, deploy(alex, new BlockPos(i - 4, 63, 3)), FLOOR.above());
        DeliveryDroneEntity extra = deploy(alex, new BlockPos(3, 63, 3));
        ItemStack tool = alex.hold(ModItems.LINKING_TOOL.get(), 1);
        alex.interact(extra).useOn(FLOOR.above(), Direction.NORTH);
        assertTrue(alex.sawOnActionBar("This terminal can't take more drones."));
        // A refused link leaves the drone on the tool for another try.
        assertTrue(LinkingToolItem.hasDrone(tool));
        assertEquals(TerminalData.MAX_DRONES, terminal.getDroneIds().size());

        // With the drone gone, the next use clears the tool and reports it.
        extra.discard();
        alex.useOn(FLOOR.above(), Direction.NORTH);
        assertTrue(alex.sawOnActionBar("That drone no longer exists."));
        assertFalse(LinkingToolItem.hasDrone(tool));

        // A second player on the same server; Bo's link to Alex's terminal is refused and Bo's
        // drone stays unbound.
        Play bo = alex.join("Bo");
        DeliveryDroneEntity bosDrone = deploy(bo, new BlockPos(-3, 63, -3));
        link(bo, bosDrone, FLOOR.above());
        assertTrue(bo.sawOnActionBar("You don't own this terminal."));
        assertNull(bosDrone.getTerminalId());
    }

    @Test
    void thePanelSelectsADroneAndRenamesItOnASecondClick() {
        Play play = Play.start(dir);
        TerminalData terminal = TerminalsTest.place(play, FLOOR);
        List<DeliveryDroneEntity> drones = linkedDrones(play, 3, 4);
        DeliveryDroneEntity one = drones.get(0);
        DeliveryDroneEntity two = drones.get(1);
        play.hold(Items.STONE, 0);
        play.useOn(FLOOR.above(), Direction.NORTH);

        // A millisecond clock the test controls: two clicks 100 apart on one card open the rename
        // field, and the 1000 step sets the following pair well apart from the earlier clicks.
        long[] now = {1_000};
        net.minecraft.Util.timeSource = () -> now[0];
        // The card at y 110 belongs to the second bound drone and the one at y 86 to the first, as
        // the assertions show.
        play.click(440, 110).tick(2);
        assertEquals(two.getUUID(), terminal.getDroneId());
        now[0] += 100;
        play.click(440, 110).type("Swift").key(GLFW.GLFW_KEY_ENTER).tick(2);
        assertEquals("Swift", terminal.getDroneName(two.getUUID()));

        now[0] += 1_000;
        play.click(440, 86);
        now[0] += 100;
        // Escape ends the rename without saving: the name stays empty and the terminal screen
        // stays open.
        play.click(440, 86).type("Slow").key(GLFW.GLFW_KEY_ESCAPE).tick(2);
        assertEquals("", terminal.getDroneName(one.getUUID()));
        assertTrue(play.mc.screen != null);

        // Closing and reopening the list shows the given name for the second drone and the default
        // label Drone 1 for the unnamed first.
        play.key(GLFW.GLFW_KEY_ESCAPE).useOn(FLOOR.above(), Direction.NORTH);
        GuiGraphics frame = play.mc.renderFrame(0);
        assertTrue(frame.texts.stream().anyMatch(t -> t.text().equals("Swift")));
        assertTrue(frame.texts.stream().anyMatch(t -> t.text().equals("Drone 1")));
        // Puts back a clock in milliseconds taken from nanoTime.
        net.minecraft.Util.timeSource = () -> System.nanoTime() / 1_000_000L;
    }

    @Test
    void anAttackBreaksAnIdleDroneAndAFlyingOneIgnoresIt() {
        Play play = Play.start(dir);
        TerminalData terminal = TerminalsTest.place(play, FLOOR);
        List<DeliveryDroneEntity> drones = linkedDrones(play, 3, 5);
        DeliveryDroneEntity flying = drones.get(0);
        DeliveryDroneEntity idle = drones.get(1);
        // A started flight makes the drone busy, and the attack leaves it in place.
        flying.startFlight(UUID.randomUUID(), UUID.randomUUID(), FLOOR.above(), new BlockPos(-6, 64, -6), 0);
        play.attack(flying);
        assertFalse(flying.isRemoved());

        // An idle drone breaks, is unbound from its terminal and drops its item.
        play.attack(idle);
        assertTrue(idle.isRemoved());
        assertEquals(List.of(flying.getUUID()), terminal.getDroneIds());
        assertTrue(play.level().getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity item
                && item.getItem().is(ModItems.DELIVERY_DRONE.get())));

        // In creative mode breaking drops nothing: the count of item entities before and after the
        // attack is equal.
        play.player.getAbilities().instabuild = true;
        DeliveryDroneEntity other = deploy(play, new BlockPos(6, 63, 0));
        long drops = play.level().getAllEntities().stream().filter(e -> e instanceof ItemEntity).count();
        play.attack(other);
        assertTrue(other.isRemoved());
        assertEquals(drops, play.level().getAllEntities().stream().filter(e -> e instanceof ItemEntity).count());
    }

    @Test
    void theSelectedDroneIsPickedFirstAndABusyOneIsSkipped() {
        Play play = Play.start(dir);
        TerminalData terminal = TerminalsTest.place(play, FLOOR);
        DeliveryDroneEntity a = deploy(play, new BlockPos(3, 63, 0));
        DeliveryDroneEntity b = deploy(play, new BlockPos(4, 63, 0));
        // Bound directly, without the tool, in the order a then b.
        terminal.addDrone(a.getUUID());
        terminal.addDrone(b.getUUID());
        // With no selection the first bound drone is chosen; a selection wins; a busy drone is
        // skipped; and with both busy there is none.
        assertSame(a, DeliveryDroneEntity.findAvailable(play.server, terminal));
        terminal.setSelectedDrone(b.getUUID());
        assertSame(b, DeliveryDroneEntity.findAvailable(play.server, terminal));
        b.startFlight(UUID.randomUUID(), UUID.randomUUID(), FLOOR.above(), new BlockPos(-6, 64, -6), 0);
        assertSame(a, DeliveryDroneEntity.findAvailable(play.server, terminal));
        a.startFlight(UUID.randomUUID(), UUID.randomUUID(), FLOOR.above(), new BlockPos(-6, 64, -6), 0);
        assertNull(DeliveryDroneEntity.findAvailable(play.server, terminal));
    }
}
