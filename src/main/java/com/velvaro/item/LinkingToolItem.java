package com.velvaro.item;

import com.velvaro.block.LogisticsTerminalBlock;
import com.velvaro.blockentity.LogisticsTerminalBlockEntity;
import com.velvaro.client.input.SelectionClientState;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.registry.ModDataComponents;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Binds drones to terminals.
 * <ul>
 *   <li><b>Shift + right-click air</b> — cancel any current terminal selection
 *       (call {@link SelectionClientState#cancel} on the client).</li>
 *   <li><b>Right-click a terminal</b> while holding a drone — bind directly.</li>
 *   <li><b>Shift + right-click a terminal</b> — confirm selection: called on the client
 *       via {@link SelectionClientState#confirmLink}. Shift + right-click on any other
 *       block cancels the selection.</li>
 * </ul>
 */
public class LinkingToolItem extends Item {
    public LinkingToolItem(Properties properties) {
        super(properties);
    }

    /**
     * Stores the drone id on the stack until a terminal click uses it up.
     */
    public static void storeDrone(ItemStack stack, UUID droneId) {
        stack.set(ModDataComponents.DRONE_ID.get(), droneId);
    }

    public static boolean hasDrone(ItemStack stack) {
        return stack.has(ModDataComponents.DRONE_ID.get());
    }

    // Right-click on air (no block context); only shift-clicks do anything here.
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Plain air clicks pass through so normal item handling goes on.
        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS; // let onItemUseFirst handle block clicks
        }
        // Shift + air: cancel selection (client-side only; selection state lives on client)
        if (level.isClientSide) {
            SelectionClientState.cancel();
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();

        // There is no player for clicks not made by one, and the checks below need player state,
        // so they pass.
        if (player == null) {
            return InteractionResult.PASS;
        }

        BlockState state = level.getBlockState(clickedPos);
        boolean isTerminal = state.getBlock() instanceof LogisticsTerminalBlock;

        // Shift clicks return SUCCESS on both sides so the server doesn't also run the direct-bind
        // path.
        if (player.isShiftKeyDown()) {
            // Shift + click on terminal: confirm link selection
            if (level.isClientSide) {
                if (isTerminal) {
                    SelectionClientState.confirmLink(clickedPos);
                } else {
                    SelectionClientState.cancel();
                }
            }
            return InteractionResult.SUCCESS;
        }

        // Normal (no shift) click on a terminal while a drone is loaded: bind directly.
        if (isTerminal && hasDrone(stack)) {
            // Binding runs only on the server; the client returns SUCCESS to match the result.
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                bindDrone(serverPlayer, stack, state, clickedPos);
            }
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    /**
     * Binds the drone stored on the stack to the clicked terminal. Each failure gives the player a
     * status message.
     */
    private void bindDrone(ServerPlayer player, ItemStack stack, BlockState state, BlockPos clickedPos) {
        BlockPos lowerPos = state.getValue(LogisticsTerminalBlock.HALF) == DoubleBlockHalf.UPPER
            ? clickedPos.below()
            : clickedPos;
        BlockEntity blockEntity = player.level().getBlockEntity(lowerPos);
        if (!(blockEntity instanceof LogisticsTerminalBlockEntity terminal) || terminal.getTerminalId() == null) {
            return;
        }

        TerminalRegistry registry = TerminalRegistry.get(player.getServer());
        TerminalData data = registry.getTerminal(terminal.getTerminalId());
        // Only the terminal's owner may bind drones to it.
        if (data == null || !data.isOwnedBy(player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.velvaro.not_owner"), true);
            return;
        }

        UUID droneId = stack.get(ModDataComponents.DRONE_ID.get());
        // The stored id is cleared when the drone no longer exists, so the stack can't keep
        // pointing at a dead entity.
        if (droneId == null || !(player.serverLevel().getEntity(droneId) instanceof DeliveryDroneEntity drone)) {
            player.displayClientMessage(Component.translatable("message.velvaro.drone_missing"), true);
            stack.remove(ModDataComponents.DRONE_ID.get());
            return;
        }

        // The stack keeps the id when the terminal is full, so the player can try another
        // terminal.
        if (!data.addDrone(droneId)) {
            player.displayClientMessage(Component.translatable("message.velvaro.drone_limit"), true);
            return;
        }

        // A drone bound to another terminal leaves that terminal's list.
        if (!data.getId().equals(drone.getTerminalId())) {
            drone.unbindFromTerminal();
        }
        drone.bindTo(data.getId());
        // Marks the registry to be saved, because addDrone changed terminal data.
        registry.markDirty();
        stack.remove(ModDataComponents.DRONE_ID.get());
        player.displayClientMessage(Component.translatable("message.velvaro.drone_linked"), true);
    }
}
