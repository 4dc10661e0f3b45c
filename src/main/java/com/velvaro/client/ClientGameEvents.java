package com.velvaro.client;

import com.velvaro.client.input.SelectionClientState;

import net.minecraft.network.chat.Component;

/**
 * Client-side only — kept off the class-loading path of dedicated servers
 * by the {@code value = Dist.CLIENT} subscription.
 */
@net.neoforged.fml.common.EventBusSubscriber(
        modid = com.velvaro.VelvaRo.MOD_ID,
        value = net.neoforged.api.distmarker.Dist.CLIENT)
public class ClientGameEvents {

    /**
     * Consume the middle mouse click while holding the linking tool so the
     * vanilla pick-block interaction does not run on top of it.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onMouseButton(net.neoforged.neoforge.client.event.InputEvent.MouseButton.Pre event) {
        // Every other click passes through untouched when the tool is not held or a screen is
        // open: corners are picked in the world, and an open screen gets its own clicks.
        if (!holdingLinkingTool() || net.minecraft.client.Minecraft.getInstance().screen != null) {
            return;
        }
        if (event.getButton() == org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_MIDDLE
            && event.getAction() == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
            // Cancelling stops the vanilla middle click on press only; releases are not consumed.
            SelectionClientState.middleClick();
            event.setCanceled(true);
        }
    }

    /** Keep the guidance line on the action bar while the tool is in hand. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onClientTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Ticks the minimap cache whenever a player exists, before the tool check, so it keeps
        // updating with any item in hand.
        com.velvaro.client.MinimapCache.onClientTick();
        net.minecraft.world.item.ItemStack toolStack = heldLinkingTool();
        if (toolStack == null) {
            return;
        }

        net.minecraft.network.chat.Component hint;
        // A tool already carrying a drone shows the link hint regardless of the selection state.
        if (com.velvaro.item.LinkingToolItem.hasDrone(toolStack)) {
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
    @net.neoforged.bus.api.SubscribeEvent
    public static void onLoggingOut(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        com.velvaro.client.MinimapCache.onDisconnect();
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRenderLevel(net.neoforged.neoforge.client.event.RenderLevelStageEvent event) {
        // Drawn after translucent blocks so the selection outline is not hidden behind water or
        // glass.
        if (event.getStage() == net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
            && com.velvaro.client.input.SelectionClientState.isActive()) {
            com.velvaro.client.render.SelectionRenderer.render(event);
        }
    }

    private static boolean holdingLinkingTool() {
        return heldLinkingTool() != null;
    }

    private static net.minecraft.world.item.ItemStack heldLinkingTool() {
        var player = net.minecraft.client.Minecraft.getInstance().player;
        if (player == null) {
            return null;
        }
        // The main hand is checked first, so a tool there wins over one in the off hand.
        if (player.getMainHandItem().getItem() instanceof com.velvaro.item.LinkingToolItem) {
            return player.getMainHandItem();
        }
        if (player.getOffhandItem().getItem() instanceof com.velvaro.item.LinkingToolItem) {
            return player.getOffhandItem();
        }
        return null;
    }
}
