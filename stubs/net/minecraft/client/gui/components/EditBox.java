// Stand-in for Minecraft's EditBox (not the real class): a one-line text field that takes typing
// and backspace while focused, capped at its maximum length, telling its responder each change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    /**
     * There is no filter and no cursor here: the game's EditBox rejects text its filter refuses
     * and moves the cursor to the end.
     */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public String getValue() { return value; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        boolean over = isMouseOver(mx, my);
        setFocused(over);
        return over;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Characters are always appended at the end, unlike the game, which inserts at the cursor
        // and replaces a selection.
        if (!isActive() || !isFocused() || c < ' ') return false;
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (!isActive() || !isFocused()) return false;
        // Backspace is the only key handled, dropping the last character; the game's EditBox also
        // handles cursor keys, Delete, Home, End, select-all and the clipboard.
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, getX() + 4, textY, 0xFF707070, false);
        } else {
            graphics.drawString(font, value + (isFocused() ? "_" : ""), getX() + 4, textY, 0xFFE0E0E0, false);
        }
    }
}
