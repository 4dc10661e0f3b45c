/*
 * Client-side terminal screen where the player builds an order from a fixed stock list and sends
 * it to the server. Clicks and the mouse wheel move amounts between the stock list and the cart.
 * The cart is kept in two parallel arrays, and every addition is capped by the item's free amount
 * minus what the cart already holds. Layout coordinates are computed in init, and the render and
 * mouse handlers read them afterwards. Ordering packs the non-empty slots into an
 * OrderRequestPacket, and any close sends a CloseTerminalPacket.
 */
package com.velvaro.client.screen;

import com.velvaro.network.PacketHandler;
import com.velvaro.network.packet.CloseTerminalPacket;
import com.velvaro.network.packet.OrderRequestPacket;
import com.velvaro.network.packet.RenameTerminalPacket;
import com.velvaro.network.packet.StockEntry;
import com.velvaro.network.packet.WarehouseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/** The warehouse "order slots" terminal: a scrollable stock list (left) and a 4x7 order cart (right). */
public class WarehouseScreen extends Screen {

    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 208;
    private static final int ROW_HEIGHT = 20;
    private static final int VISIBLE_ROWS = 6;
    private static final int CELL = 18;
    private static final int CART_COLUMNS = 4;
    private static final int CART_ROWS = 7;
    private static final int CART_SIZE = CART_COLUMNS * CART_ROWS;
    /**
     * Cap on one cart slot's quantity; also the amount a shift-click tries to add.
     */
    private static final int SLOT_MAX = 64;
    /**
     * Step applied per wheel notch, both in cart slots and on stock rows when the list does not
     * scroll.
     */
    private static final int HALF_STACK = 32;

    /**
     * Both ids travel in the order packet; only the target id is used for renaming.
     */
    private final UUID originTerminalId;
    private final UUID targetTerminalId;
    /** The stock list given at open time (amounts decrease only logically, via {@code freeOf - inCartOf}). */
    private final List<StockEntry> available;
    /**
     * Parallel to cartQty: each slot holds a one-count copy of the item, or ItemStack.EMPTY, while
     * the real quantity lives in cartQty.
     */
    private final ItemStack[] cartItem = new ItemStack[CART_SIZE];
    private final int[] cartQty = new int[CART_SIZE];
    /**
     * Updated on a successful rename so a later init refills the name box with the new value.
     */
    private String targetName;
    private EditBox nameBox;

    /**
     * Screen-space layout, recomputed on every init from the screen size; the list and cart
     * rectangles are used for drawing and hit-testing.
     */
    private int leftPos;
    private int topPos;
    private int listLeft;
    private int listTop;
    private int listRight;
    private int listBottom;
    private int cartLeft;
    private int cartTop;
    /**
     * Pixel offset of the stock list, kept between 0 and maxScroll().
     */
    private int scroll;
    /**
     * Set only by a press on the scrollbar and cleared on any mouse release, so drags elsewhere
     * never move the list.
     */
    private boolean draggingScroll;

    public WarehouseScreen(UUID originTerminalId, UUID targetTerminalId, String targetName, List<StockEntry> available) {
        super(Component.literal(targetName));
        this.originTerminalId = originTerminalId;
        this.targetTerminalId = targetTerminalId;
        this.targetName = targetName;
        this.available = available;
        // Filling with EMPTY lets every later check use isEmpty() instead of testing for null.
        for (int i = 0; i < CART_SIZE; i++) {
            cartItem[i] = ItemStack.EMPTY;
        }
    }

    @Override
    protected void init() {
        // Centers the panel; for example, a 400-wide screen gives leftPos (400-240)/2 = 80.
        leftPos = (width - PANEL_WIDTH) / 2;
        topPos = (height - PANEL_HEIGHT) / 2;
        listLeft = leftPos + 8;
        listTop = topPos + 52;
        listRight = leftPos + 150;
        // Six 20-pixel rows make the list view 120 pixels tall.
        listBottom = listTop + VISIBLE_ROWS * ROW_HEIGHT;
        cartLeft = leftPos + 160;
        cartTop = topPos + 52;

        nameBox = new EditBox(font, leftPos + 8, topPos + 20, 130, 14, Component.empty());
        nameBox.setMaxLength(32);
        nameBox.setValue(targetName);
        addRenderableWidget(nameBox);
        addRenderableWidget(Button.builder(Component.translatable("screen.velvaro.rename"), btn -> sendRename())
                .bounds(leftPos + 144, topPos + 19, 88, 16).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.velvaro.order"), btn -> sendOrder())
                .bounds(leftPos + 8, topPos + PANEL_HEIGHT - 28, PANEL_WIDTH - 16, 16).build());
    }

    /**
     * Height of all rows in pixels, for example 10 entries give 200.
     */
    private int contentHeight() {
        return available.size() * ROW_HEIGHT;
    }

    /**
     * Pixels the list can scroll, or 0 when every row fits; for example 200 - 120 = 80.
     */
    private int maxScroll() {
        return Math.max(0, contentHeight() - (listBottom - listTop));
    }

    private boolean sameItem(ItemStack a, ItemStack b) {
        return ItemStack.isSameItemSameComponents(a, b);
    }

    /** Full free amount for a stock line, as given in the stock list. */
    private int freeOf(ItemStack prototype) {
        for (StockEntry entry : available) {
            if (sameItem(entry.prototype(), prototype)) {
                return entry.free();
            }
        }
        return 0;
    }

    /** Total currently selected of this item across the whole cart. */
    private int inCartOf(ItemStack prototype) {
        int sum = 0;
        for (int i = 0; i < CART_SIZE; i++) {
            if (!cartItem[i].isEmpty() && sameItem(cartItem[i], prototype)) {
                sum += cartQty[i];
            }
        }
        return sum;
    }

    /** How much more of this item may be added: {@code free − inCart}, clamped at 0. */
    private int remainingOf(ItemStack prototype) {
        return Math.max(0, freeOf(prototype) - inCartOf(prototype));
    }

    private void addToCart(ItemStack prototype, int amount) {
        // Caps the request by what is still free. Example: free 100, one slot holds 60, amount 64
        // gives toAdd 40; the first pass tops that slot up by 4 to 64, then the second pass puts
        // the other 36 into the first empty slot. Anything left when no slot is free is dropped.
        int toAdd = Math.min(amount, remainingOf(prototype));
        // Filling existing partial slots first keeps one item from spreading over more slots than
        // needed.
        for (int i = 0; i < CART_SIZE && toAdd > 0; i++) {
            if (!cartItem[i].isEmpty() && sameItem(cartItem[i], prototype) && cartQty[i] < SLOT_MAX) {
                int add = Math.min(toAdd, SLOT_MAX - cartQty[i]);
                cartQty[i] += add;
                toAdd -= add;
            }
        }
        for (int i = 0; i < CART_SIZE && toAdd > 0; i++) {
            if (cartItem[i].isEmpty()) {
                int add = Math.min(toAdd, SLOT_MAX);
                cartItem[i] = prototype.copyWithCount(1);
                cartQty[i] = add;
                toAdd -= add;
            }
        }
    }

    /** Removes up to {@code amount} of this item, scanning from the last slot backwards. */
    private void removeFromCart(ItemStack prototype, int amount) {
        int toRemove = amount;
        // Scanning backwards empties the most recently filled slots first.
        for (int i = CART_SIZE - 1; i >= 0 && toRemove > 0; i--) {
            if (!cartItem[i].isEmpty() && sameItem(cartItem[i], prototype)) {
                // A slot gives up at most its own quantity; the rest is taken from earlier
                // matching slots.
                int remove = Math.min(toRemove, cartQty[i]);
                cartQty[i] -= remove;
                toRemove -= remove;
                if (cartQty[i] <= 0) {
                    clearCartSlot(i);
                }
            }
        }
    }

    /** Adjust a cart slot's quantity: a positive delta grows it (clamped to stack size and remaining stock), otherwise it shrinks, clearing at 0. */
    private void changeCartSlot(int slot, int delta) {
        if (cartItem[slot].isEmpty()) {
            return;
        }
        if (delta > 0) {
            // Growth is limited both by the 64 cap of the slot and by the stock still unclaimed by
            // other slots.
            int room = Math.min(SLOT_MAX - cartQty[slot], remainingOf(cartItem[slot]));
            cartQty[slot] += Math.min(delta, room);
        } else {
            // A negative delta is applied unclamped; any result at or below zero clears the slot.
            cartQty[slot] += delta;
            if (cartQty[slot] <= 0) {
                clearCartSlot(slot);
            }
        }
    }

    /**
     * Resetting both arrays together keeps item and quantity from getting out of step.
     */
    private void clearCartSlot(int slot) {
        cartItem[slot] = ItemStack.EMPTY;
        cartQty[slot] = 0;
    }

    private void sendOrder() {
        List<WarehouseStack> requested = new ArrayList<>();
        for (int i = 0; i < CART_SIZE; i++) {
            if (!cartItem[i].isEmpty() && cartQty[i] > 0) {
                // The item goes as a one-count copy and the amount as a separate field, since one
                // slot's quantity is capped at 64.
                requested.add(new WarehouseStack(cartItem[i].copyWithCount(1), cartQty[i]));
            }
        }
        // An empty cart sends nothing and leaves the screen open; otherwise onClose also sends the
        // close packet.
        if (!requested.isEmpty()) {
            PacketHandler.sendToServer(new OrderRequestPacket(originTerminalId, targetTerminalId, requested));
            onClose();
        }
    }

    private void sendRename() {
        // Surrounding whitespace is dropped, and a blank name is ignored without sending anything.
        String name = nameBox.getValue().trim();
        if (!name.isEmpty()) {
            targetName = name;
            PacketHandler.sendToServer(new RenameTerminalPacket(targetTerminalId, name));
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(leftPos - 1, topPos - 1, leftPos + PANEL_WIDTH + 1, topPos + PANEL_HEIGHT + 1, 0xFF0B0B0D);
        graphics.fill(leftPos, topPos, leftPos + PANEL_WIDTH, topPos + PANEL_HEIGHT, 0xFF2B2B31);
        graphics.drawString(font, title, leftPos + 8, topPos + 7, 0xFFFFFFFF, false);
        graphics.drawString(font, Component.translatable("screen.velvaro.warehouse"), listLeft, listTop - 11, 0xFFAAAAAA, false);
        graphics.drawString(font, Component.translatable("screen.velvaro.order_slots"), cartLeft, cartTop - 11, 0xFFAAAAAA, false);
        graphics.fill(listLeft - 2, listTop - 2, listRight + 2, listBottom + 2, 0xFF000000);
        graphics.fill(listLeft - 1, listTop - 1, listRight + 1, listBottom + 1, 0xFF151518);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Clipping to the list rectangle lets partly scrolled rows be cut at the view edges.
        graphics.enableScissor(listLeft, listTop, listRight, listBottom);
        renderList(graphics, mouseX, mouseY);
        graphics.disableScissor();
        renderScrollbar(graphics);
        renderCart(graphics);
        // Tooltips are drawn last so they sit above the list and cart.
        renderHoverTooltip(graphics, mouseX, mouseY);
    }

    private void renderList(GuiGraphics graphics, int mouseX, int mouseY) {
        // Hover highlight applies only while the pointer is inside the list view, not over rows
        // clipped outside it.
        boolean inList = mouseX >= listLeft && mouseX < listRight && mouseY >= listTop && mouseY < listBottom;
        for (int i = 0; i < available.size(); i++) {
            // Rows are laid out from the list top and shifted up by the scroll offset.
            int rowTop = listTop + i * ROW_HEIGHT - scroll;
            // Rows entirely above or below the view are skipped; a partly visible row is still
            // drawn and clipped by the scissor.
            if (rowTop + ROW_HEIGHT <= listTop || rowTop >= listBottom) {
                continue;
            }
            StockEntry entry = available.get(i);
            // Dimming follows the given free amount, while the count shown is what remains after
            // the cart's share.
            boolean depleted = entry.free() <= 0;
            if (inList && mouseY >= rowTop && mouseY < rowTop + ROW_HEIGHT) {
                graphics.fill(listLeft, rowTop, listRight, rowTop + ROW_HEIGHT - 1, 0xFF303036);
            }
            graphics.renderItem(entry.prototype(), listLeft + 2, rowTop + 2);
            if (depleted) {
                graphics.fill(listLeft + 2, rowTop + 2, listLeft + 18, rowTop + 18, 0x99202024);
            }
            String count = "x" + remainingOf(entry.prototype());
            int countX = listRight - font.width(count) - 8;
            graphics.drawString(font, count, countX, rowTop + 7, 0xFF88CC88, false);
            int nameLeft = listLeft + 22;
            // The name gets whatever width is left between the icon and the count, with a 3-pixel
            // gap.
            int nameMax = countX - 3 - nameLeft;
            String name = trim(entry.prototype().getHoverName().getString(), nameMax);
            graphics.drawString(font, name, nameLeft, rowTop + 7, depleted ? 0xFF707070 : 0xFFE0E0E0, false);
        }
    }

    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // Room for the ellipsis is reserved before cutting, so the result stays within maxWidth.
        return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    private void renderScrollbar(GuiGraphics graphics) {
        int max = maxScroll();
        // This guard also ensures contentHeight() is non-zero before the division below.
        if (max <= 0) {
            return;
        }
        int trackHeight = listBottom - listTop;
        // Handle size follows the visible share of the content, at least 16 pixels; for example
        // 120*120/200 = 72.
        int handleHeight = Math.max(16, trackHeight * trackHeight / contentHeight());
        // Handle travel is trackHeight minus handleHeight; with scroll 80 of 80 and a handle of
        // 72, the top sits 48 pixels down.
        int handleTop = listTop + (trackHeight - handleHeight) * scroll / max;
        int x = listRight - 4;
        graphics.fill(x, listTop, x + 3, listBottom, 0xFF000000);
        graphics.fill(x, handleTop, x + 3, handleTop + handleHeight, 0xFF6A6A72);
    }

    private void renderCart(GuiGraphics graphics) {
        for (int i = 0; i < CART_SIZE; i++) {
            // Slots fill row by row, 4 per row, so slot 5 is at column 1, row 1.
            int x = cartLeft + (i % CART_COLUMNS) * CELL;
            int y = cartTop + (i / CART_COLUMNS) * CELL;
            graphics.fill(x, y, x + CELL, y + CELL, 0xFF000000);
            graphics.fill(x + 1, y + 1, x + CELL - 1, y + CELL - 1, 0xFF1D1D21);
            if (!cartItem[i].isEmpty()) {
                graphics.renderItem(cartItem[i], x + 1, y + 1);
                drawCount(graphics, x, y, cartQty[i]);
            }
        }
    }

    /** Draws the quantity at half scale in the slot's bottom-right corner. */
    private void drawCount(GuiGraphics graphics, int x, int y, int count) {
        String text = String.valueOf(count);
        graphics.pose().pushPose();
        // The high z value draws the number above the item icon; after the half scale, negative
        // offsets align the text's right and bottom edges to the corner.
        graphics.pose().translate(x + CELL - 1, y + CELL - 1, 200.0f);
        graphics.pose().scale(0.5f, 0.5f, 1f);
        graphics.drawString(font, text, -font.width(text), -font.lineHeight, 0xFFFFFFFF, true);
        graphics.pose().popPose();
    }

    private void renderHoverTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int index = listIndexAt(mouseX, mouseY);
        if (index >= 0) {
            graphics.renderTooltip(font, available.get(index).prototype(), mouseX, mouseY);
            return;
        }
        int cart = cartIndexAt(mouseX, mouseY);
        if (cart >= 0 && !cartItem[cart].isEmpty()) {
            graphics.renderTooltip(font, cartItem[cart], mouseX, mouseY);
        }
    }

    private int listIndexAt(double mouseX, double mouseY) {
        if (mouseX < listLeft || mouseX >= listRight || mouseY < listTop || mouseY >= listBottom) {
            return -1;
        }
        // Converts the pointer into a content row; for example 25 pixels down with scroll 40 gives
        // (25+40)/20 = row 3.
        int index = (int) ((mouseY - listTop + scroll) / ROW_HEIGHT);
        return index >= 0 && index < available.size() ? index : -1;
    }

    private int cartIndexAt(double mouseX, double mouseY) {
        for (int i = 0; i < CART_SIZE; i++) {
            int x = cartLeft + (i % CART_COLUMNS) * CELL;
            int y = cartTop + (i / CART_COLUMNS) * CELL;
            if (mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The hit area is the 4 pixels at the right edge of the list, where renderScrollbar draws, and
     * exists only when the list can scroll.
     */
    private boolean overScrollbar(double mouseX, double mouseY) {
        return maxScroll() > 0
                && mouseX >= listRight - 4 && mouseX < listRight
                && mouseY >= listTop && mouseY < listBottom;
    }

    private void scrollFromMouse(double mouseY) {
        int trackHeight = listBottom - listTop;
        // Same handle size as in renderScrollbar, so the handle follows the pointer it is drawn
        // under.
        int handleHeight = Math.max(16, trackHeight * trackHeight / contentHeight());
        double travel = trackHeight - handleHeight;
        if (travel <= 0) {
            return;
        }
        // Centers the handle on the pointer; with travel 48 and handle 72, a pointer 60 pixels
        // down gives t = 0.5, so scroll becomes 40 of 80.
        double t = (mouseY - listTop - handleHeight / 2.0) / travel;
        scroll = Math.max(0, Math.min((int) Math.round(t * maxScroll()), maxScroll()));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The scrollbar is checked before the rows because it lies inside the list rectangle.
        if (overScrollbar(mouseX, mouseY)) {
            draggingScroll = true;
            scrollFromMouse(mouseY);
            return true;
        }
        int index = listIndexAt(mouseX, mouseY);
        if (index >= 0) {
            ItemStack prototype = available.get(index).prototype();
            // A shift-click asks for a full 64, which addToCart still limits by remaining stock
            // and free slots.
            addToCart(prototype, hasShiftDown() ? SLOT_MAX : 1);
            return true;
        }
        int cart = cartIndexAt(mouseX, mouseY);
        if (cart >= 0 && !cartItem[cart].isEmpty()) {
            // A right click or shift-click empties the slot; a plain left click takes one away.
            if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT || hasShiftDown()) {
                clearCartSlot(cart);
            } else {
                changeCartSlot(cart, -1);
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScroll) {
            scrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Reset on any button so a release never leaves the drag state stuck.
        draggingScroll = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int cart = cartIndexAt(mouseX, mouseY);
        if (cart >= 0 && !cartItem[cart].isEmpty()) {
            // Each notch moves a slot's quantity by 32 in the wheel's direction, through the same
            // limits as other changes.
            changeCartSlot(cart, (int) Math.signum(scrollY) * HALF_STACK);
            return true;
        }
        int index = listIndexAt(mouseX, mouseY);
        // A list longer than its view takes the wheel for scrolling; a shorter one fills the cart.
        if (index >= 0 && maxScroll() == 0) {
            ItemStack prototype = available.get(index).prototype();
            if (scrollY > 0) {
                addToCart(prototype, HALF_STACK);
            } else {
                removeFromCart(prototype, HALF_STACK);
            }
            return true;
        }
        if (mouseX >= listLeft && mouseX < listRight && mouseY >= listTop && mouseY < listBottom) {
            // One notch scrolls one 20-pixel row, with upward wheel movement reducing the offset,
            // clamped to the valid range.
            scroll = Math.max(0, Math.min(scroll - (int) (scrollY * ROW_HEIGHT), maxScroll()));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the terminal rather than pausing it.
        return false;
    }

    @Override
    public void onClose() {
        // Sent on every close, including after a successful order, before the screen is removed.
        PacketHandler.sendToServer(new CloseTerminalPacket());
        super.onClose();
    }
}
