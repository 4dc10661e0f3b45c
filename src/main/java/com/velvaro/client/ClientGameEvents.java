package com.velvaro.client;

import com.velvaro.VelvaRo;
import com.velvaro.client.input.SelectionClientState;
import com.velvaro.client.render.SelectionRenderer;
import com.velvaro.item.LinkingToolItem;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side only — kept off the class-loading path of dedicated servers
 * by the {@code value = Dist.CLIENT} subscription.
 */
@EventBusSubscriber(modid = VelvaRo.MOD_ID, value = Dist.CLIENT)
public class ClientGameEvents {

    /**
     * Consume the middle mouse click while holding the linking tool so the
     * vanilla pick-block interaction does not run on top of it.
     */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Every other click passes through untouched when the tool is not held or a screen is
        // open: corners are picked in the world, and an open screen gets its own clicks.
        if (!holdingLinkingTool() || Minecraft.getInstance().screen != null) {
            return;
        }
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_MIDDLE
            && event.getAction() == GLFW.GLFW_PRESS) {
            // Cancelling stops the vanilla middle click on press only; releases are not consumed.
            SelectionClientState.middleClick();
            event.setCanceled(true);
        }
    }

    /** Keep the guidance line on the action bar while the tool is in hand. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Ticks the minimap cache whenever a player exists, before the tool check, so it keeps
        // updating with any item in hand.
        MinimapCache.onClientTick();
        ItemStack toolStack = heldLinkingTool();
        if (toolStack == null) {
            return;
        }

        Component hint;
        // A tool already carrying a drone shows the link hint regardless of the selection state.
        if (LinkingToolItem.hasDrone(toolStack)) {
            hint = Component.translatable("hint.velvaro.link_drone");
        } else {
            hint = switch (SelectionClientState.state()) {
                case IDLE -> Component.translatable("hint.velvaro.pick_first");
                case PICKED_A -> Component.translatable("hint.velvaro.pick_end");
                case PICKED_B -> Component.translatable("hint.velvaro.confirm");
            };
        }
        // Re-sent every tick because overlay messages fade; false keeps it from using the animated
        // colours.
        mc.gui.setOverlayMessage(hint, false);
    }

    /** Reset the minimap cache when leaving a world or server. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        MinimapCache.onDisconnect();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn after translucent blocks so the selection outline is not hidden behind water or
        // glass.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
            && SelectionClientState.isActive()) {
            SelectionRenderer.render(event);
        }
    }

    private static boolean holdingLinkingTool() {
        return heldLinkingTool() != null;
    }

    private static ItemStack heldLinkingTool() {
        var player = Minecraft.getInstance().player;
        if (player == null) {
            return null;
        }
        // The main hand is checked first, so a tool there wins over one in the off hand.
        if (player.getMainHandItem().getItem() instanceof LinkingToolItem) {
            return player.getMainHandItem();
        }
        if (player.getOffhandItem().getItem() instanceof LinkingToolItem) {
            return player.getOffhandItem();
        }
        return null;
    }
}
