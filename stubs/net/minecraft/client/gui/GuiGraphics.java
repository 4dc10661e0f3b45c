// Stand-in for Minecraft's GuiGraphics (not the real class): paints into an image instead of a
// window (fills with alpha, text, items as coloured squares, scissor, pose translate and scale),
// so a screen can be written to a PNG and looked at.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Image pixels per GUI unit. */
    public static final int SCALE = 2;
    private final int width;
    private final int height;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    /** A text painted at a GUI point. */
    public record Text(String text, int x, int y, int color) {}

    /** Every text painted, in order, for a run to read. */
    public final java.util.List<Text> texts = new java.util.ArrayList<>();
    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10 * SCALE);

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public PoseStack pose() { return pose; }

    public BufferedImage image() { return image; }

    /** The colour now painted at a GUI point, as 0xAARRGGBB. */
    public int colorAt(int x, int y) { return image.getRGB(x * SCALE, y * SCALE); }

    public void writePng(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private int px(double x) { return (int) Math.round(pose.last().x(x) * SCALE); }

    private int py(double y) { return (int) Math.round(pose.last().y(y) * SCALE); }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int ax = px(Math.min(x1, x2)), bx = px(Math.max(x1, x2));
        int ay = py(Math.min(y1, y2)), by = py(Math.max(y1, y2));
        g.setColor(new Color(color, true));
        g.fillRect(ax, ay, bx - ax, by - ay);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(new Text(text, (int) pose.last().x(x), (int) pose.last().y(y), color));
        g.setFont(awtFont.deriveFont((float) (10 * SCALE * pose.last().sy)));
        int baseline = py(y + 8);
        if (dropShadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | (color & 0xFF000000), true));
            g.drawString(text, px(x + 1), baseline + SCALE);
        }
        g.setColor(new Color(color | (((color >>> 24) == 0) ? 0xFF000000 : 0), true));
        g.drawString(text, px(x), baseline);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color, true); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text.getString(), centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /** An item is a 16x16 square in a colour taken from its id. */
    public void renderItem(ItemStack stack, int x, int y) {
        // The game renders the item's model here; this stub only paints a flat square for a
        // non-empty stack.
        if (stack.isEmpty()) return;
        int hash = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())).hashCode();
        fill(x, y, x + 16, y + 16, 0xFF000000 | (hash & 0x7F7F7F) + 0x404040);
    }

    /** The count, bottom right, when more than one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the stack count is drawn; the game's version also draws the durability bar and the
        // cooldown overlay.
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    /**
     * Only the hover name goes into a plain fill, while the game's item tooltip shows every
     * tooltip line of the item in a framed box.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        String name = stack.getHoverName().getString();
        int x = mouseX + 12, y = mouseY - 12;
        fill(x - 3, y - 3, x + font.width(name) + 3, y + font.lineHeight + 3, 0xF0100010);
        drawString(font, name, x, y, 0xFFFFFFFF, true);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(px(x1), py(y1), px(x2) - px(x1), py(y2) - py(y1));
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
        g.setClip(r);
    }

    /**
     * With no scissor pushed, ArrayDeque.pop throws NoSuchElementException here, unlike the game,
     * which throws IllegalStateException for a scissor stack underflow.
     */
    public void disableScissor() {
        scissors.pop();
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }
}
