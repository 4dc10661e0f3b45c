/*
 * Covers picking a warehouse box with the linking tool and binding it to a terminal. Middle-clicks
 * with the tool move SelectionClientState from idle to one corner to two corners, and while only
 * one corner is set the outline runs from it to the looked-at block. A sneaking right-click on the
 * owner's terminal sends the box to the server, which stores it in WarehouseRegistry and records
 * its id on the terminal. The selection is static client state, so each test cancels it first.
 */
package com.velvaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvaro.client.input.SelectionClientState;
import com.velvaro.registry.ModItems;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.WarehouseArea;
import com.velvaro.storage.WarehouseRegistry;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class WarehousesTest {
    @TempDir
    Path dir;

    static final BlockPos FLOOR = new BlockPos(0, 63, 0);

    @BeforeEach
    void noSelection() {
        SelectionClientState.cancel();
    }

    /**
     * Points the hit result at the centre of pos on its top face, middle-clicks, and ticks once so
     * the click is handled.
     */
    static Play middleClick(Play play, BlockPos pos) {
        // makeCurrent comes first, so when two players are joined the click goes through this
        // player's client.
        play.mc.makeCurrent().hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        play.mc.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        return play.tick(1);
    }

    /** Marks the box with the linking tool and shift-right-clicks the terminal. */
    static void link(Play play, BlockPos a, BlockPos b, BlockPos terminal) {
        // a and b may be given in any order; the server keeps them as min and max.
        play.hold(ModItems.LINKING_TOOL.get(), 1);
        middleClick(play, a);
        middleClick(play, b);
        play.sneak(true).useOn(terminal, Direction.NORTH).sneak(false);
    }

    /** The world box the selection outline was drawn around in the last frame. */
    static double[] outline(Play play) {
        play.mc.renderFrame(0);
        // Line vertices are relative to the camera at the player's eyes, so adding the eye
        // position back gives world coordinates.
        List<MultiBufferSource.Vertex> lines = play.mc.renderBuffers().bufferSource().drawn.getOrDefault(RenderType.lines(), List.of());
        Vec3 eye = play.mc.player.position().add(new Vec3(0, 1.62, 0));
        // Starts at ±1e9 so the first vertex sets every bound; null is returned when no lines were
        // drawn.
        double[] box = {1e9, 1e9, 1e9, -1e9, -1e9, -1e9};
        for (MultiBufferSource.Vertex v : lines) {
            double[] p = {v.x() + eye.x, v.y() + eye.y, v.z() + eye.z};
            for (int i = 0; i < 3; i++) {
                // Rounding snaps each coordinate to a block edge before the bounds are taken.
                box[i] = Math.min(box[i], Math.round(p[i]));
                box[i + 3] = Math.max(box[i + 3], Math.round(p[i]));
            }
        }
        return lines.isEmpty() ? null : box;
    }

    @Test
    void middleClicksWithTheToolPickCornersAndTheOutlineFollowsTheLook() {
        Play play = Play.start(dir);
        play.hold(Items.STONE, 1);
        middleClick(play, new BlockPos(1, 63, 1));
        assertEquals(SelectionClientState.State.IDLE, SelectionClientState.state());
        // With stone in hand the middle-click is an ordinary pick-block: the selection stays idle
        // and pickBlockCount becomes 1.
        assertEquals(1, play.mc.mouseHandler.pickBlockCount);

        play.hold(ModItems.LINKING_TOOL.get(), 1);
        play.tick(1);
        assertEquals("Middle-click the first corner of the warehouse.", play.actionBar());
        assertNull(outline(play));
        middleClick(play, new BlockPos(4, 63, 2));
        assertEquals("Middle-click the opposite corner.", play.actionBar());
        play.mc.hitResult = new BlockHitResult(Vec3.ZERO, Direction.UP, new BlockPos(1, 66, 5), false);
        // With only (4,63,2) picked, the outline spans it and the looked-at (1,66,5): min 1,63,2
        // and max 5,67,6, one past each larger block coordinate.
        assertEquals(List.of(1.0, 63.0, 2.0, 5.0, 67.0, 6.0), boxList(outline(play)));

        middleClick(play, new BlockPos(2, 65, -1));
        assertEquals("Shift-right-click your terminal to link the warehouse.", play.actionBar());
        play.mc.hitResult = new BlockHitResult(Vec3.ZERO, Direction.UP, new BlockPos(-5, 63, -5), false);
        // Once (2,65,-1) is picked the box is fixed no matter where the player looks: blocks 2..4,
        // 63..65, -1..2, drawn out to 5,66,3.
        assertEquals(List.of(2.0, 63.0, -1.0, 5.0, 66.0, 3.0), boxList(outline(play)));

        middleClick(play, new BlockPos(7, 63, 7));
        // A further middle-click starts a new box with (7,63,7) as the first corner, and max()
        // reports that corner.
        assertEquals(SelectionClientState.State.PICKED_A, SelectionClientState.state());
        assertEquals(new BlockPos(7, 63, 7), SelectionClientState.max());
        // The count stays 1 because middle-clicks with the tool do not pick blocks.
        assertEquals(1, play.mc.mouseHandler.pickBlockCount);
    }

    private static List<Double> boxList(double[] box) {
        return java.util.Arrays.stream(box).boxed().toList();
    }

    @Test
    void shiftRightClickingTheOwnersTerminalLinksTheBox() {
        Play play = Play.start(dir);
        TerminalData terminal = TerminalsTest.place(play, FLOOR);
        // Corners given as (5,64,5) and (3,66,2) are stored as min (3,64,2) and max (5,66,5).
        link(play, new BlockPos(5, 64, 5), new BlockPos(3, 66, 2), FLOOR.above(2));
        WarehouseArea area = WarehouseRegistry.get(play.server).getWarehouse(terminal.getWarehouseId());
        assertEquals(List.of(new BlockPos(3, 64, 2), new BlockPos(5, 66, 5)),
                List.of(BlockPos.of(area.save().getLong("Min")), BlockPos.of(area.save().getLong("Max"))));
        assertTrue(play.sawOnActionBar("Warehouse linked to the terminal."));
        assertEquals(SelectionClientState.State.IDLE, SelectionClientState.state());
    }

    @Test
    void anOversizedBoxOrAnotherPlayersTerminalIsRefused() {
        Play alex = Play.start(dir);
        TerminalData terminal = TerminalsTest.place(alex, FLOOR);
        // x 0 to 48 covers 49 blocks, one over the limit, so it is refused; 0 to 47 with y 64 to
        // 111 is exactly 48 a side and is accepted.
        link(alex, new BlockPos(0, 64, 0), new BlockPos(48, 64, 0), FLOOR.above());
        assertTrue(alex.sawOnActionBar("That area is too big (at most 48 blocks a side)."));
        assertNull(terminal.getWarehouseId());
        link(alex, new BlockPos(0, 64, 0), new BlockPos(47, 111, 47), FLOOR.above());
        assertTrue(terminal.getWarehouseId() != null);

        Play bo = alex.join("Bo");
        // Clears the link first, so a refused link shows up as the id staying null.
        terminal.setWarehouseId(null);
        link(bo, new BlockPos(0, 64, 0), new BlockPos(2, 64, 2), FLOOR.above());
        assertTrue(bo.sawOnActionBar("You don't own this terminal."));
        assertNull(terminal.getWarehouseId());
    }

    @Test
    void shiftRightClickOnAnotherBlockOrInTheAirCancels() {
        Play play = Play.start(dir);
        play.hold(ModItems.LINKING_TOOL.get(), 1);
        middleClick(play, new BlockPos(1, 63, 1));
        middleClick(play, new BlockPos(2, 63, 2));
        // A sneaking right-click on a block that is not a terminal drops the whole selection.
        play.sneak(true).useOn(new BlockPos(5, 63, 5));
        assertEquals(SelectionClientState.State.IDLE, SelectionClientState.state());

        middleClick(play, new BlockPos(1, 63, 1));
        // Using the tool in the air while still sneaking cancels too; the next lines show that
        // without sneak it leaves the selection alone.
        play.mc.gameMode.useItem(play.mc.player, InteractionHand.MAIN_HAND);
        assertEquals(SelectionClientState.State.IDLE, SelectionClientState.state());
        middleClick(play, new BlockPos(1, 63, 1));
        play.sneak(false).mc.gameMode.useItem(play.mc.player, InteractionHand.MAIN_HAND);
        assertEquals(SelectionClientState.State.PICKED_A, SelectionClientState.state());
    }

    @Test
    void collectHandlersFindsTheChestsInsideTheBoxOnly() {
        Play play = Play.start(dir);
        // Chests at the two box corners, (1,64,1) and (3,66,3), count as inside; (4,64,1) is one
        // past max x and is left out.
        play.level().setBlockAndUpdate(new BlockPos(1, 64, 1), Blocks.CHEST.defaultBlockState());
        play.level().setBlockAndUpdate(new BlockPos(3, 66, 3), Blocks.CHEST.defaultBlockState());
        play.level().setBlockAndUpdate(new BlockPos(4, 64, 1), Blocks.CHEST.defaultBlockState());
        ((ChestBlockEntity) play.level().getBlockEntity(new BlockPos(3, 66, 3))).setItem(0, new ItemStack(Items.DIAMOND, 5));
        WarehouseArea area = new WarehouseArea(java.util.UUID.randomUUID(), play.player.getUUID(),
                play.level().dimension(), new BlockPos(1, 64, 1), new BlockPos(3, 66, 3));
        assertEquals(2, area.collectHandlers(play.level()).size());
        // Only the chest at the max corner holds items, so slot 0 across both handlers sums to 5.
        assertEquals(5, area.collectHandlers(play.level()).stream().mapToInt(h -> h.getStackInSlot(0).getCount()).sum());
    }
}
