// Stand-in for Minecraft's MouseHandler (not the real class): a press or release posts
// InputEvent.MouseButton.Pre, and unless cancelled reaches the open screen at the cursor.
package net.minecraft.client;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;
    private int heldButton = -1;
    /** Middle presses that reached the game's own pick-block. */
    public int pickBlockCount;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() { return x; }

    public double ypos() { return y; }

    /** Moves the cursor (GUI units); a held button drags. */
    public void moveTo(double nx, double ny) {
        if (heldButton >= 0 && minecraft.screen != null) {
            minecraft.screen.mouseDragged(nx, ny, heldButton, nx - x, ny - y);
        }
        x = nx;
        y = ny;
    }

    public void onPress(int button, int action, int mods) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, mods)).isCanceled()) return;
        if (action == GLFW.GLFW_PRESS) {
            heldButton = button;
            if (minecraft.screen != null) minecraft.screen.mouseClicked(x, y, button);
            else if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) pickBlockCount++;
        } else {
            heldButton = -1;
            if (minecraft.screen != null) minecraft.screen.mouseReleased(x, y, button);
        }
    }

    public void click(int button) {
        onPress(button, GLFW.GLFW_PRESS, 0);
        onPress(button, GLFW.GLFW_RELEASE, 0);
    }

    public void onScroll(double amount) {
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(x, y, 0, amount);
    }
}
