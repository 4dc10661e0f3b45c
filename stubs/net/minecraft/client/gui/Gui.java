// Stand-in for Minecraft's Gui (not the real class): the action bar overlay and the chat lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Gui {
    @Nullable
    private Component overlayMessage;
    public final List<Component> chat = new ArrayList<>();
    /** Every action-bar text shown, in order. */
    public final List<Component> overlayHistory = new ArrayList<>();

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayHistory.add(message);
    }

    @Nullable
    public Component getOverlayMessage() { return overlayMessage; }
}
