// Stand-in for Minecraft's KeyboardHandler (not the real class): keys held, key presses and typed
// characters for the open screen.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<Integer> down = new HashSet<>();

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isDown(int key) { return down.contains(key); }

    public void hold(int key, boolean held) {
        if (held) down.add(key);
        else down.remove(key);
    }

    public void keyPress(int key) {
        if (minecraft.screen != null) minecraft.screen.keyPressed(key, 0, 0);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (minecraft.screen != null) minecraft.screen.charTyped(c, 0);
        }
    }
}
