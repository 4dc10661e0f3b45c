/*
 * Drives the logistics terminal end to end through a Play session rooted in a temporary directory:
 * placing the two-block terminal, opening and searching its list screen, renaming, breaking, and
 * switching between terminals, with TerminalRegistry also checked on its own for numbering and
 * search. Most tests place terminals through place(), which reads the new entry back from the
 * registry by way of the block entity one block above the floor. active() reads the lower half's
 * ACTIVE flag, which the tests use to tell whether a player has that terminal open. Positions are
 * fixed around FLOOR, so a terminal's lower half is floor.above() and its upper half
 * floor.above(2).
 */
package com.velvaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvaro.block.LogisticsTerminalBlock;
import com.velvaro.blockentity.LogisticsTerminalBlockEntity;
import com.velvaro.client.screen.TerminalListScreen;
import com.velvaro.delivery.OrderManager;
import com.velvaro.registry.ModBlocks;
import com.velvaro.registry.ModItems;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;
import com.velvaro.util.TerminalUseTracker;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class TerminalsTest {
    /**
     * JUnit gives each test its own empty directory here, so every Play.start writes to fresh
     * world files.
     */
    @TempDir
    Path dir;

    /**
     * Terminals placed on this floor have their lower half at y 64 and their upper half at y 65.
     */
    static final BlockPos FLOOR = new BlockPos(0, 63, 0);

    /**
     * Holds one terminal item, uses it on the top of floor, then follows the block entity at
     * floor.above() to its terminal id; the lookup throws if nothing was placed there.
     */
    static TerminalData place(Play play, BlockPos floor) {
        play.hold(ModItems.LOGISTICS_TERMINAL.get(), 1);
        play.useOn(floor);
        LogisticsTerminalBlockEntity be = (LogisticsTerminalBlockEntity) play.level().getBlockEntity(floor.above());
        return TerminalRegistry.get(play.server).getTerminal(be.getTerminalId());
    }

    /**
     * getValue throws unless lower holds a terminal half, because only that block has the ACTIVE
     * property.
     */
    static boolean active(Play play, BlockPos lower) {
        return play.level().getBlockState(lower).getValue(LogisticsTerminalBlock.ACTIVE);
    }

    @Test
    void placingStandsBothHalvesAndNumbersTheOwnersTerminals() {
        Play play = Play.start(dir);
        TerminalData first = place(play, FLOOR);
        assertEquals(DoubleBlockHalf.LOWER, play.level().getBlockState(FLOOR.above()).getValue(LogisticsTerminalBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, play.level().getBlockState(FLOOR.above(2)).getValue(LogisticsTerminalBlock.HALF));
        // A name is the owner's name plus a running count of that owner's terminals, so the second
        // placement below gives Alex #2.
        assertEquals("Alex #1", first.getName());
        assertTrue(first.isOwnedBy(play.player.getUUID()));
        assertEquals("Alex #2", place(play, new BlockPos(3, 63, 0)).getName());

        // Stone at y 65 fills the space the upper half needs, so the placement at x 6 must fail
        // and leave y 64 as air.
        play.level().setBlockAndUpdate(new BlockPos(6, 65, 0), Blocks.STONE.defaultBlockState());
        play.hold(ModItems.LOGISTICS_TERMINAL.get(), 1);
        play.useOn(new BlockPos(6, 63, 0));
        assertTrue(play.level().getBlockState(new BlockPos(6, 64, 0)).isAir());
        // The count is still 1 because a refused placement uses up nothing.
        assertEquals(1, play.player.getMainHandItem().getCount());
    }

    @Test
    void theOwnerOpensTheListNearestFirstAndNarrowsItBySearch() {
        Play play = Play.start(dir);
        TerminalData self = place(play, FLOOR);
        // Horizontal offsets from FLOOR are 7 for this terminal and √8 ≈ 2.83 for the next one,
        // which match the 7 m and 3 m rows and put Near before Far.
        place(play, new BlockPos(7, 63, 0)).setName("Far");
        place(play, new BlockPos(2, 63, 2)).setName("Near");
        // A registry-only entry in the Nether with no block, so the list must show it last with no
        // distance.
        TerminalRegistry.get(play.server).createTerminal(play.player.getUUID(), "Alex", BlockPos.ZERO, Level.NETHER)
                .setName("Nether depot");

        // Gives the opened terminal a drone before use; the expected rows still leave the opened
        // terminal out.
        self.addDrone(UUID.randomUUID());
        // A stack of zero stone counts as an empty hand, so using the block opens the terminal
        // instead of placing anything.
        play.hold(Items.STONE, 0);
        play.useOn(FLOOR.above(2), Direction.NORTH);
        assertTrue(play.mc.screen instanceof TerminalListScreen);
        // The list was opened from the upper half, yet ACTIVE is read on the lower half.
        assertTrue(active(play, FLOOR.above()));

        List<String> rows = rowTexts(play);
        // Each terminal gives two rows, a name and then a distance or "other dimension"; rowTexts
        // drops coordinate rows.
        assertEquals(List.of("Near", "3 m", "Far", "7 m", "Nether depot", "other dimension"), rows);

        // Search ignores case, so "far" keeps only the terminal named Far.
        play.type("far");
        assertEquals(List.of("Far", "7 m"), rowTexts(play));

        // The two ticks let the closing take effect on the server before ACTIVE is read.
        play.key(GLFW.GLFW_KEY_ESCAPE).tick(2);
        assertNull(play.mc.screen);
        assertFalse(active(play, FLOOR.above()));
    }

    /** The texts painted inside the list box, top to bottom. */
    private static List<String> rowTexts(Play play) {
        // Keeps texts with x ≥ 233 and 100 ≤ y < 220 in GUI units, then drops any shaped like
        // coordinates, such as "3, 64, 0".
        GuiGraphics frame = play.mc.renderFrame(0);
        return frame.texts.stream().filter(t -> t.y() >= 100 && t.y() < 220 && t.x() >= 233)
                .filter(t -> !t.text().matches("-?\\d+, -?\\d+, -?\\d+")).map(GuiGraphics.Text::text).toList();
    }

    @Test
    void theTerminalGoesDarkOnLogoutAndReload() {
        Play play = Play.start(dir);
        place(play, FLOOR);
        play.hold(Items.STONE, 0);
        play.useOn(FLOOR.above(), Direction.NORTH);
        assertTrue(active(play, FLOOR.above()));
        // Removing the player from the server must clear ACTIVE on the terminal they had open.
        play.server.removePlayer(play.player);
        assertFalse(active(play, FLOOR.above()));

        // Sets ACTIVE back on with flag 2 (tell clients, no neighbour updates), so only the
        // restart itself can clear it.
        play.level().setBlock(FLOOR.above(), play.level().getBlockState(FLOOR.above()).setValue(LogisticsTerminalBlock.ACTIVE, true), 2);
        Play again = play.restart();
        assertFalse(active(again, FLOOR.above()));
    }

    @Test
    void anotherPlayerIsRefusedAndSeesNoList() {
        Play alex = Play.start(dir);
        place(alex, FLOOR);
        Play bo = alex.join("Bo");
        // Bo's session joins the same server; using Alex's terminal must be refused on the action
        // bar, with no screen and no ACTIVE.
        bo.useOn(FLOOR.above(), Direction.NORTH);
        assertEquals("You don't own this terminal.", bo.actionBar());
        assertNull(bo.mc.screen);
        assertFalse(active(alex, FLOOR.above()));
    }

    @Test
    void renamingThroughTheNameBox() {
        Play play = Play.start(dir);
        TerminalData data = place(play, FLOOR);
        play.useOn(FLOOR.above(), Direction.NORTH);
        // Clicking at (240, 66) focuses the name box, and one backspace per character of "Alex #1"
        // empties it.
        play.click(240, 66);
        for (int i = 0; i < "Alex #1".length(); i++) play.key(GLFW.GLFW_KEY_BACKSPACE);
        // Surrounding spaces are trimmed, clicking (380, 66) confirms, and two ticks carry the
        // rename to the server and the reply back.
        play.type("  Depot ").click(380, 66).tick(2);
        assertEquals("Depot", data.getName());
        assertEquals("Terminal renamed to Depot.", play.actionBar());

        play.click(240, 66);
        for (int i = 0; i < 10; i++) play.key(GLFW.GLFW_KEY_BACKSPACE);
        // A name made only of spaces is not applied, so Depot stays.
        play.type("   ").click(380, 66).tick(2);
        assertEquals("Depot", data.getName());
    }

    @Test
    void renameFromSomeoneElseIsRefused() {
        Play alex = Play.start(dir);
        TerminalData data = place(alex, FLOOR);
        Play bo = alex.join("Bo");
        // Sent after Bo joined; the refusal on Bo's action bar shows the server treated the packet
        // as Bo's.
        com.velvaro.network.PacketHandler.sendToServer(new com.velvaro.network.packet.RenameTerminalPacket(data.getId(), "Mine"));
        bo.tick(2);
        assertEquals("Alex #1", data.getName());
        assertEquals("You don't own this terminal.", bo.actionBar());
    }

    @Test
    void breakingEitherHalfRemovesBothAndTheEntryUnlessAnOrderIsUnderWay() {
        Play play = Play.start(dir);
        TerminalData a = place(play, FLOOR);
        TerminalData b = place(play, new BlockPos(3, 63, 0));
        ((LogisticsTerminalBlockEntity) play.level().getBlockEntity(FLOOR.above()))
                .insertDelivered(List.of(new ItemStack(Items.IRON_INGOT, 3)));
        // Breaking only the upper half must remove the lower half and the registry entry as well.
        play.breakBlock(FLOOR.above(2));
        assertTrue(play.level().getBlockState(FLOOR.above()).isAir() && play.level().getBlockState(FLOOR.above(2)).isAir());
        assertNull(TerminalRegistry.get(play.server).getTerminal(a.getId()));
        List<String> drops = play.level().getAllEntities().stream()
                .filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem().toString()).sorted().toList();
        // Drops are one terminal item and the three ingots stored through insertDelivered, shown
        // as ItemStack count and id and sorted for a stable order.
        assertEquals(List.of("1 velvaro:logistics_terminal", "3 minecraft:iron_ingot"), drops);
        place(play, new BlockPos(-3, 63, 0));
        // With instabuild on, breaking drops nothing, so the ItemEntity count stays at the two
        // from before.
        play.player.getAbilities().instabuild = true;
        play.breakBlock(new BlockPos(-3, 64, 0));
        assertEquals(2, play.level().getAllEntities().stream().filter(e -> e instanceof ItemEntity).count());
        play.player.getAbilities().instabuild = false;

        TerminalData c = place(play, new BlockPos(6, 63, 0));
        // A pending order from c to b with a random drone id and no items; the refusals below show
        // that the order's source and its target both stay standing.
        OrderManager.get(play.server).createOrder(play.player.getUUID(), c.getId(), b.getId(), UUID.randomUUID(),
                Level.OVERWORLD, new java.util.ArrayList<>(), 0);
        play.breakBlock(new BlockPos(3, 64, 0));
        assertTrue(play.level().getBlockState(new BlockPos(3, 64, 0)).is(ModBlocks.LOGISTICS_TERMINAL.get()));
        assertEquals("This terminal has a delivery under way.", play.actionBar());
        play.breakBlock(new BlockPos(6, 64, 0));
        assertTrue(play.level().getBlockState(new BlockPos(6, 64, 0)).is(ModBlocks.LOGISTICS_TERMINAL.get()));
    }

    @Test
    void registryNumbersByOwnedCountAndSearchesOwnedNames() {
        // A bare registry outside any world, to check numbering and search apart from placement.
        TerminalRegistry registry = new TerminalRegistry();
        UUID alex = UUID.randomUUID();
        UUID bo = UUID.randomUUID();
        TerminalData one = registry.createTerminal(alex, "Alex", BlockPos.ZERO, Level.OVERWORLD);
        registry.createTerminal(bo, "Bo", BlockPos.ZERO, Level.OVERWORLD);
        TerminalData two = registry.createTerminal(alex, "Alex", BlockPos.ZERO, Level.OVERWORLD);
        assertEquals("Alex #2", two.getName());
        assertEquals("Bo #1", registry.getOwnedBy(bo).get(0).getName());
        registry.removeTerminal(one.getId());
        // Numbering follows how many terminals the owner has now: after Alex #1 is removed Alex
        // owns one, so the new one is Alex #2 again, next to the existing Alex #2.
        assertEquals("Alex #2", registry.createTerminal(alex, "Alex", BlockPos.ZERO, Level.OVERWORLD).getName());
        // Search ignores case and only covers the searcher's own terminals: ALEX matches both of
        // Alex's, and Bo finds nothing for alex.
        assertEquals(2, registry.searchOwned(alex, "ALEX").size());
        assertEquals(0, registry.searchOwned(bo, "alex").size());
        // Creating and removing entries leave the registry marked dirty.
        assertTrue(registry.isDirty());
    }

    @Test
    void theTrackerDarkensThePreviousTerminalWhenThePlayerSwitches() {
        Play play = Play.start(dir);
        place(play, FLOOR);
        place(play, new BlockPos(3, 63, 0));
        TerminalUseTracker.open(play.player, play.level(), FLOOR.above());
        // Opening a second terminal darkens the first without an explicit close.
        TerminalUseTracker.open(play.player, play.level(), new BlockPos(3, 64, 0));
        assertFalse(active(play, FLOOR.above()));
        assertTrue(active(play, new BlockPos(3, 64, 0)));
        // Reopening the terminal that is already open keeps it lit.
        TerminalUseTracker.open(play.player, play.level(), new BlockPos(3, 64, 0));
        assertTrue(active(play, new BlockPos(3, 64, 0)));
        // close darkens whichever terminal the player has open.
        TerminalUseTracker.close(play.player);
        assertFalse(active(play, new BlockPos(3, 64, 0)));
    }
}
