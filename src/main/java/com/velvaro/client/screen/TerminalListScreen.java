/*
 * Client-side screen for one origin terminal, showing a searchable list of other terminals ordered
 * by the player's distance, a 9x3 grid of delivered items, a drone picker on the right when there
 * are two or more drones, and a minimap panel on the left for outgoing deliveries or an incoming
 * drone. Server packets reach the screen through the update methods, which replace local state
 * only when the packet's terminal id matches the origin. init computes every layout coordinate
 * that rendering and hit-testing read afterwards. tick polls the server for incoming-drone status
 * every ten ticks. User actions are sent as packets, and drone selection and renames are also
 * applied to the local drone list right away.
 */
package com.velvaro.client.screen;

import com.velvaro.client.MapIcons;
import com.velvaro.network.PacketHandler;
import com.velvaro.network.packet.CloseTerminalPacket;
import com.velvaro.network.packet.DeliveryInfo;
import com.velvaro.network.packet.DroneEntry;
import com.velvaro.network.packet.IncomingDronePacket;
import com.velvaro.network.packet.OutgoingDeliveriesPacket;
import com.velvaro.network.packet.RenameDronePacket;
import com.velvaro.network.packet.RenameTerminalPacket;
import com.velvaro.network.packet.RequestIncomingPacket;
import com.velvaro.network.packet.RequestWarehousePacket;
import com.velvaro.network.packet.SelectDronePacket;
import com.velvaro.network.packet.TakeDeliveryPacket;
import com.velvaro.network.packet.TerminalListEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.lwjgl.glfw.GLFW;

/**
 * Rename line, a searchable list of known terminals sorted by distance and a 3x9 buffer
 * of delivered items (click a slot to take its stack, middle-click to take half).
 * Left-click a row to request that terminal's warehouse.
 */
public class TerminalListScreen extends Screen {
    private static final int PANEL_WIDTH = 190;
    private static final int PANEL_HEIGHT = 244;
    private static final int ROW_HEIGHT = 22;
    private static final int CELL = 18;
    private static final int BUFFER_COLUMNS = 9;
    private static final int BUFFER_ROWS = 3;
    /**
     * 27 slots; renderBuffer and bufferIndexAt both map slot i to column i % 9 and row i / 9.
     */
    private static final int BUFFER_SIZE = BUFFER_COLUMNS * BUFFER_ROWS;
    private static final int INCOMING_WIDTH = 118;
    private static final int INCOMING_HEIGHT = 150;
    private static final int INCOMING_GAP = 6;
    /**
     * Number of client ticks between RequestIncomingPacket polls.
     */
    private static final int REFRESH_TICKS = 10;

    private static final int DRONE_PANEL_WIDTH = 96;
    private static final int DRONE_ROW = 24;
    private static final int DRONE_HEADER = 16;

    /**
     * Updates for other terminals are dropped by comparing against this id, and it is sent with
     * every outgoing packet except CloseTerminalPacket.
     */
    private final UUID originTerminalId;
    private final ResourceKey<Level> originDimension;
    private String originName;
    /**
     * When false, the terminal list is replaced by a bind-drone message, and list clicks and
     * scrolling fall through to the superclass.
     */
    private final boolean hasDrones;

    /**
     * Unfiltered entries as received; refresh derives the visible list from this and never
     * modifies it.
     */
    private final List<TerminalListEntry> allEntries;
    /**
     * Filtered entries sorted by distance; a row's index here sets its vertical position and is
     * what list clicks resolve to.
     */
    private final List<TerminalListEntry> visible = new ArrayList<>();

    /**
     * May be null or shorter than BUFFER_SIZE; bufferAt treats missing slots as empty.
     */
    private List<ItemStack> deliveryBuffer;

    private EditBox searchBox;
    private EditBox nameBox;

    /**
     * The layout fields below are computed in init, and every render and hit-test method depends
     * on them.
     */
    private int leftPos;
    private int topPos;
    private int listLeft;
    private int listTop;
    private int listRight;
    private int listBottom;
    private int bufferLeft;
    private int bufferTop;

    /**
     * Pixel offset of the list content, kept between 0 and maxScroll.
     */
    private int scroll;
    /**
     * Compared by identity in renderRows, so the highlight still works after refresh, because
     * refresh re-adds the same entry objects.
     */
    private TerminalListEntry selected;

    /**
     * When the latest packet reports no drone, the old position fields stay as they were, but
     * nothing is drawn because render checks this flag first.
     */
    private boolean incomingPresent;
    private String incomingSourceName = "";
    private BlockPos incomingSource;
    private BlockPos incomingSelf;
    private double incomingDroneX;
    private double incomingDroneZ;
    private int incomingEta;
    private int refreshTimer;

    /**
     * Copied in the constructor so that selectDroneLocal and confirmDroneRename can replace
     * entries without touching the caller's list.
     */
    private final List<DroneEntry> drones;
    /**
     * When this is non-empty, render draws the delivery cards in place of the incoming-drone
     * panel.
     */
    private List<DeliveryInfo> outgoing = new ArrayList<>();

    private EditBox droneNameBox;
    /**
     * Index into drones of the row being renamed, or -1 when no rename is in progress.
     */
    private int renamingDrone = -1;
    /**
     * Time and row of the previous drone-row click, used by mouseClicked to detect a double click.
     */
    private long lastDroneClick;
    private int lastDroneClickIndex = -1;

    /**
     * Entries and the delivery buffer are stored as given; only the drone list is copied.
     */
    public TerminalListScreen(UUID originTerminalId, BlockPos originPos, ResourceKey<Level> originDimension,
                              String originName, boolean hasDrones, List<DroneEntry> drones,
                              List<TerminalListEntry> entries, List<ItemStack> deliveryBuffer) {
        super(Component.translatable("screen.velvaro.terminal_list"));
        this.originTerminalId = originTerminalId;
        this.originDimension = originDimension;
        this.originName = originName;
        this.hasDrones = hasDrones;
        this.drones = new ArrayList<>(drones);
        this.allEntries = entries;
        this.deliveryBuffer = deliveryBuffer;
    }

    /**
     * Replaces the whole buffer reference, so the next render shows the new contents.
     */
    public void updateDeliveryBuffer(UUID terminalId, List<ItemStack> buffer) {
        if (terminalId.equals(originTerminalId)) {
            this.deliveryBuffer = buffer;
        }
    }

    public void updateOutgoing(OutgoingDeliveriesPacket packet) {
        if (packet.terminalId().equals(originTerminalId)) {
            this.outgoing = packet.deliveries();
        }
    }

    /**
     * Copies the position and ETA fields only when a drone is present.
     */
    public void updateIncoming(IncomingDronePacket packet) {
        if (!packet.terminalId().equals(originTerminalId)) {
            return;
        }
        this.incomingPresent = packet.present();
        if (packet.present()) {
            this.incomingSourceName = packet.sourceName();
            this.incomingSource = packet.sourcePos();
            this.incomingSelf = packet.selfPos();
            this.incomingDroneX = packet.droneX();
            this.incomingDroneZ = packet.droneZ();
            this.incomingEta = packet.etaSeconds();
        }
    }

    @Override
    protected void init() {
        // Centres the main panel. This runs again on every resize, so all derived positions are
        // recomputed.
        leftPos = (width - PANEL_WIDTH) / 2;
        topPos = (height - PANEL_HEIGHT) / 2;
        listLeft = leftPos + 8;
        // The list spans 120 px from topPos+42 to topPos+162, which is about five and a half rows
        // of 22 px.
        listTop = topPos + 42;
        listRight = leftPos + PANEL_WIDTH - 8;
        listBottom = topPos + 162;
        bufferLeft = leftPos + 14;
        // 244 - 54 - 8 places the grid 182 px below the top, ending 8 px above the panel bottom.
        // Nine 18 px columns from an offset of 14 reach 176, which is inside the 190 px width.
        bufferTop = topPos + PANEL_HEIGHT - (BUFFER_ROWS * CELL) - 8;

        nameBox = new EditBox(font, leftPos + 8, topPos + 4, 130, 14, Component.empty());
        nameBox.setMaxLength(32);
        nameBox.setValue(originName);
        addRenderableWidget(nameBox);
        addRenderableWidget(Button.builder(Component.translatable("screen.velvaro.rename"), b -> sendRename())
                .bounds(leftPos + 140, topPos + 4, 42, 14).build());

        searchBox = new EditBox(font, leftPos + 8, topPos + 22, 174, 14, Component.translatable("screen.velvaro.search"));
        searchBox.setHint(Component.translatable("screen.velvaro.search"));
        // Every edit to the search text refilters and re-sorts the list immediately.
        searchBox.setResponder(text -> refresh());
        addRenderableWidget(searchBox);

        // Created hidden at 0,0; beginDroneRename moves it over the row being renamed and makes it
        // visible.
        droneNameBox = new EditBox(font, 0, 0, 60, 14, Component.empty());
        droneNameBox.setMaxLength(24);
        droneNameBox.visible = false;
        droneNameBox.active = false;
        addRenderableWidget(droneNameBox);

        // Must run after searchBox is assigned, because refresh reads the search text.
        refresh();
        setInitialFocus(searchBox);
        // A rename in progress when the window is resized moves onto the new, hidden box.
        if (renamingDrone >= 0) {
            beginDroneRename(renamingDrone);
        }
        // Sends an immediate request so the incoming panel does not have to wait for the first
        // tick poll.
        PacketHandler.sendToServer(new RequestIncomingPacket(originTerminalId));
    }

    @Override
    public void tick() {
        // The counter reaches 10 on the tenth call, which sends a request and resets the counter,
        // giving one poll per ten ticks.
        if (++refreshTimer < REFRESH_TICKS) {
            return;
        }
        refreshTimer = 0;
        PacketHandler.sendToServer(new RequestIncomingPacket(originTerminalId));
    }

    private void refresh() {
        // Case-insensitive substring match; an empty query matches every entry.
        String query = searchBox.getValue().toLowerCase(Locale.ROOT);
        visible.clear();
        allEntries.stream()
                .filter(entry -> entry.name().toLowerCase(Locale.ROOT).contains(query))
                .sorted(Comparator.comparingLong(this::distanceOf))
                .forEach(visible::add);
        // A narrower filter can shorten the content, so the existing offset may now be past the
        // end.
        clampScroll();
    }

    /**
     * Returns the block distance rounded to a whole number, with Long.MAX_VALUE as a sentinel when
     * there is no player or the entry is in another dimension. For example, the player at (0,64,0)
     * and an entry at (3,64,4) give distSqr 25, so the result is 5.
     */
    private long distanceOf(TerminalListEntry entry) {
        if (minecraft == null || minecraft.player == null) {
            return Long.MAX_VALUE;
        }
        if (!entry.dimension().equals(minecraft.player.level().dimension())) {
            return Long.MAX_VALUE;
        }
        return Math.round(Math.sqrt(minecraft.player.blockPosition().distSqr(entry.pos())));
    }

    private Component distanceLabel(TerminalListEntry entry) {
        long distance = distanceOf(entry);
        // The sentinel also covers the no-player case, which is shown with the other-dimension
        // label too.
        if (distance == Long.MAX_VALUE) {
            return Component.translatable("screen.velvaro.other_dimension");
        }
        return Component.translatable("screen.velvaro.distance", distance);
    }

    private int contentHeight() {
        return visible.size() * ROW_HEIGHT;
    }

    private int maxScroll() {
        // For example, 10 rows make 220 px of content against a 120 px view, so maxScroll is 100;
        // content that fits gives 0.
        return Math.max(0, contentHeight() - (listBottom - listTop));
    }

    private void clampScroll() {
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(leftPos - 1, topPos - 1, leftPos + PANEL_WIDTH + 1, topPos + PANEL_HEIGHT + 1, 0xFF0B0B0D);
        graphics.fill(leftPos, topPos, leftPos + PANEL_WIDTH, topPos + PANEL_HEIGHT, 0xFF2B2B31);
        graphics.fill(leftPos, topPos, leftPos + PANEL_WIDTH, topPos + 1, 0xFF3E3E46);
        graphics.fill(leftPos, topPos, leftPos + 1, topPos + PANEL_HEIGHT, 0xFF3E3E46);

        graphics.fill(listLeft - 2, listTop - 2, listRight + 2, listBottom + 2, 0xFF000000);
        graphics.fill(listLeft - 1, listTop - 1, listRight + 1, listBottom + 1, 0xFF151518);

        // Drawn as part of the background so the drone name box, rendered afterwards as a widget,
        // appears on top of its row.
        if (drones.size() >= 2) {
            renderDronePanel(graphics, mouseX, mouseY);
        }
    }

    private int dronePanelLeft() {
        return leftPos + PANEL_WIDTH + 6;
    }

    /**
     * Returns -1 when there are fewer than two drones, which matches when the panel is drawn. Rows
     * start 16 px below topPos and are 24 px tall, so a y of topPos+46 falls in row 1.
     */
    private int droneRowAt(double mouseX, double mouseY) {
        if (drones.size() < 2) {
            return -1;
        }
        int left = dronePanelLeft();
        int right = left + DRONE_PANEL_WIDTH;
        int top = topPos + DRONE_HEADER;
        for (int i = 0; i < drones.size(); i++) {
            int ry = top + i * DRONE_ROW;
            if (mouseX >= left && mouseX < right && mouseY >= ry && mouseY < ry + DRONE_ROW) {
                return i;
            }
        }
        return -1;
    }

    private void renderDronePanel(GuiGraphics graphics, int mouseX, int mouseY) {
        int left = dronePanelLeft();
        int right = left + DRONE_PANEL_WIDTH;
        int top = topPos;
        // The height fits the header, one 24 px row per drone and 4 px of padding.
        int bottom = top + DRONE_HEADER + drones.size() * DRONE_ROW + 4;
        graphics.fill(left - 1, top - 1, right + 1, bottom + 1, 0xFF0B0B0D);
        graphics.fill(left, top, right, bottom, 0xFF2B2B31);
        graphics.fill(left, top, right, top + 1, 0xFF3E3E46);
        graphics.drawString(font, Component.translatable("screen.velvaro.drones"), left + 6, top + 5, 0xFFDDDDDD, false);

        int rowsTop = top + DRONE_HEADER;
        for (int i = 0; i < drones.size(); i++) {
            DroneEntry drone = drones.get(i);
            int ry = rowsTop + i * DRONE_ROW;
            boolean hover = mouseX >= left && mouseX < right && mouseY >= ry && mouseY < ry + DRONE_ROW;
            // Selection colour takes precedence over hover colour.
            int bg = drone.selected() ? 0xFF34532F : (hover ? 0xFF3A3A42 : 0xFF232329);
            graphics.fill(left + 2, ry + 1, right - 2, ry + DRONE_ROW - 1, bg);

            MapIcons.draw(graphics, MapIcons.DRONE, left + 14, ry + 12);
            // The rename box is drawn over this row, so its text label is skipped.
            if (renamingDrone == i) {
                continue;
            }
            // Unnamed drones get a 1-based numbered label, so index 0 is shown as drone 1.
            String name = drone.name().isEmpty()
                    ? Component.translatable("screen.velvaro.drone_n", i + 1).getString()
                    : drone.name();
            // Busy drones are drawn in red.
            int color = drone.busy() ? 0xFFCC7777 : 0xFFDDDDDD;
            graphics.drawString(font, name, left + 26, ry + 12 - 4, color, false);
        }
    }

    /**
     * Rebuilds every record so that only the clicked row is marked selected, mirroring the
     * selection just sent to the server without waiting for a reply.
     */
    private void selectDroneLocal(int index) {
        for (int i = 0; i < drones.size(); i++) {
            DroneEntry entry = drones.get(i);
            drones.set(i, new DroneEntry(entry.id(), entry.name(), entry.busy(), i == index));
        }
    }

    private void beginDroneRename(int index) {
        renamingDrone = index;
        int left = dronePanelLeft();
        // Same row geometry as droneRowAt. The +5 offset centres the 14 px box within the 24 px
        // row, and the left offset leaves the drone icon visible.
        int ry = topPos + DRONE_HEADER + index * DRONE_ROW;
        droneNameBox.setX(left + 24);
        droneNameBox.setY(ry + 5);
        droneNameBox.setWidth(DRONE_PANEL_WIDTH - 28);
        droneNameBox.setValue(drones.get(index).name());
        droneNameBox.visible = true;
        droneNameBox.active = true;
        // Focus is set on the screen and on the box itself, so typed keys reach the box.
        setFocused(droneNameBox);
        droneNameBox.setFocused(true);
    }

    private void confirmDroneRename() {
        if (renamingDrone < 0) {
            return;
        }
        // A trimmed name may be empty; the panel then shows the numbered label for that drone.
        String name = droneNameBox.getValue().trim();
        DroneEntry drone = drones.get(renamingDrone);
        PacketHandler.sendToServer(new RenameDronePacket(originTerminalId, drone.id(), name));
        // Updates the local copy as well, so the new name appears before any server refresh.
        drones.set(renamingDrone, new DroneEntry(drone.id(), name, drone.busy(), drone.selected()));
        cancelDroneRename();
    }

    private void cancelDroneRename() {
        renamingDrone = -1;
        droneNameBox.visible = false;
        droneNameBox.active = false;
        // Clears the screen's focus so the hidden box stops receiving keys.
        setFocused(null);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Enter and Escape are intercepted only during a drone rename, so Escape cancels the
        // rename instead of closing the screen. All other keys pass to super, which routes them to
        // the focused box.
        if (renamingDrone >= 0) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                confirmDroneRename();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                cancelDroneRename();
                return true;
            }
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        if (hasDrones) {
            // Clips rows to the list box so rows scrolled partly out of view are cut off at its
            // edges.
            graphics.enableScissor(listLeft, listTop, listRight, listBottom);
            renderRows(graphics, mouseX, mouseY);
            graphics.disableScissor();
            renderScrollbar(graphics);
        } else {
            graphics.drawCenteredString(font, Component.translatable("message.velvaro.bind_drone"),
                    (listLeft + listRight) / 2, (listTop + listBottom) / 2 - 4, 0xFFFFAA55);
        }

        graphics.drawString(font, Component.translatable("screen.velvaro.delivered_items"), bufferLeft, bufferTop - 10, 0xFFAAAAAA, false);
        renderBuffer(graphics);

        // Outgoing deliveries take precedence. The incoming panel also needs both positions, which
        // stay null until a present packet arrives.
        if (!outgoing.isEmpty()) {
            renderOutgoing(graphics);
        } else if (incomingPresent && incomingSource != null && incomingSelf != null) {
            renderIncoming(graphics);
        }
    }

    /**
     * Stacked minimaps, one per outgoing delivery.
     */
    private void renderOutgoing(GuiGraphics graphics) {
        // Cards are 74 px tall with a 6 px gap, stacked downward from topPos to the left of the
        // main panel; for example, the third card (i = 2) starts at topPos + 160.
        int right = leftPos - INCOMING_GAP;
        int left = right - INCOMING_WIDTH;
        int cardH = 74;
        int gap = 6;
        for (int i = 0; i < outgoing.size(); i++) {
            DeliveryInfo d = outgoing.get(i);
            int top = topPos + i * (cardH + gap);
            int bottom = top + cardH;

            graphics.fill(left - 1, top - 1, right + 1, bottom + 1, 0xFF0B0B0D);
            graphics.fill(left, top, right, bottom, 0xFF2B2B31);
            graphics.fill(left, top, right, top + 1, 0xFF3E3E46);
            graphics.fill(left, top, left + 1, bottom, 0xFF3E3E46);

            MapIcons.draw(graphics, MapIcons.DRONE, left + 9, top + 9);
            String name = d.name().isEmpty()
                    ? Component.translatable("screen.velvaro.drone_n", d.droneIndex()).getString()
                    : d.name();
            graphics.drawString(font, name, left + 18, top + 5, 0xFFFFD27F, false);

            int mapLeft = left + 6;
            int mapRight = right - 6;
            int mapTop = top + 18;
            int mapBottom = bottom - 12;
            graphics.fill(mapLeft - 1, mapTop - 1, mapRight + 1, mapBottom + 1, 0xFF000000);
            graphics.fill(mapLeft, mapTop, mapRight, mapBottom, 0xFF12161A);

            double minX = Math.min(Math.min(d.originX(), d.targetX()), d.droneX());
            double maxX = Math.max(Math.max(d.originX(), d.targetX()), d.droneX());
            double minZ = Math.min(Math.min(d.originZ(), d.targetZ()), d.droneZ());
            double maxZ = Math.max(Math.max(d.originZ(), d.targetZ()), d.droneZ());
            // Uses one span for both axes: the largest extent of the three points, at least 1
            // block, enlarged by 20%, and centred on their bounding box. For origin x 0, target x
            // 100 and drone x 40, the span is 120 and the centre is 50, so origin x maps to t =
            // 0.083, near the left edge.
            double span = Math.max(Math.max(1.0, maxX - minX), Math.max(1.0, maxZ - minZ)) * 1.2;
            double cx = (minX + maxX) / 2;
            double cz = (minZ + maxZ) / 2;

            int ox = mapX(d.originX(), cx, span, mapLeft, mapRight);
            int oz = mapY(d.originZ(), cz, span, mapTop, mapBottom);
            int tx = mapX(d.targetX(), cx, span, mapLeft, mapRight);
            int tz = mapY(d.targetZ(), cz, span, mapTop, mapBottom);
            int dx = mapX(d.droneX(), cx, span, mapLeft, mapRight);
            int dz = mapY(d.droneZ(), cz, span, mapTop, mapBottom);

            // The route line is drawn first and the drone marker last, so the drone stays visible
            // when markers overlap.
            drawLine(graphics, ox, oz, tx, tz, 0xFF3A5A6A);
            marker(graphics, tx, tz, 0xFF55DD55);
            marker(graphics, ox, oz, 0xFF5599FF);
            marker(graphics, dx, dz, 0xFFFFCC33);

            // The ETA label key depends on the delivery's inbound flag.
            Component eta = Component.translatable(d.inbound()
                    ? "screen.velvaro.eta_to"
                    : "screen.velvaro.eta_back", formatTime(d.eta()));
            graphics.drawString(font, eta, mapLeft, mapBottom + 2, 0xFFDDDDDD, false);
        }
    }

    private void renderIncoming(GuiGraphics graphics) {
        int right = leftPos - INCOMING_GAP;
        int left = right - INCOMING_WIDTH;
        int top = topPos;
        int bottom = top + INCOMING_HEIGHT;

        graphics.fill(left - 1, top - 1, right + 1, bottom + 1, 0xFF0B0B0D);
        graphics.fill(left, top, right, bottom, 0xFF2B2B31);
        graphics.fill(left, top, right, top + 1, 0xFF3E3E46);
        graphics.fill(left, top, left + 1, bottom, 0xFF3E3E46);

        Component title = Component.translatable("screen.velvaro.incoming_drone");
        // The title wraps to the panel width, and each wrapped line moves the source line down by
        // 10 px.
        for (FormattedCharSequence line : font.split(title, INCOMING_WIDTH - 12)) {
            graphics.drawString(font, line, left + 6, top + 6, 0xFFFFD27F, false);
            top += 10;
        }
        if (!incomingSourceName.isEmpty()) {
            Component from = Component.translatable("screen.velvaro.incoming_from", incomingSourceName);
            graphics.drawString(font, from, left + 6, top + 4, 0xFF9AA0A6, false);
        }

        int mapLeft = left + 6;
        int mapRight = right - 6;
        // The map top is fixed relative to topPos and does not move with the number of wrapped
        // title lines.
        int mapTop = topPos + 34;
        int mapBottom = bottom - 24;
        graphics.fill(mapLeft - 1, mapTop - 1, mapRight + 1, mapBottom + 1, 0xFF000000);
        graphics.fill(mapLeft, mapTop, mapRight, mapBottom, 0xFF12161A);

        double minX = Math.min(Math.min(incomingSource.getX(), incomingSelf.getX()), incomingDroneX);
        double maxX = Math.max(Math.max(incomingSource.getX(), incomingSelf.getX()), incomingDroneX);
        double minZ = Math.min(Math.min(incomingSource.getZ(), incomingSelf.getZ()), incomingDroneZ);
        double maxZ = Math.max(Math.max(incomingSource.getZ(), incomingSelf.getZ()), incomingDroneZ);
        double span = Math.max(Math.max(1.0, maxX - minX), Math.max(1.0, maxZ - minZ)) * 1.2;
        double centerX = (minX + maxX) / 2;
        double centerZ = (minZ + maxZ) / 2;

        int ax = mapX(incomingSource.getX(), centerX, span, mapLeft, mapRight);
        int az = mapY(incomingSource.getZ(), centerZ, span, mapTop, mapBottom);
        int bx = mapX(incomingSelf.getX(), centerX, span, mapLeft, mapRight);
        int bz = mapY(incomingSelf.getZ(), centerZ, span, mapTop, mapBottom);
        int dx = mapX(incomingDroneX, centerX, span, mapLeft, mapRight);
        int dz = mapY(incomingDroneZ, centerZ, span, mapTop, mapBottom);

        drawLine(graphics, ax, az, bx, bz, 0xFF3A5A6A);
        // Blue marks this terminal and green marks the source, the same colours the outgoing cards
        // use for origin and target.
        marker(graphics, bx, bz, 0xFF5599FF);
        marker(graphics, ax, az, 0xFF55DD55);
        marker(graphics, dx, dz, 0xFFFFCC33);

        Component eta = Component.translatable("screen.velvaro.incoming_eta", formatTime(incomingEta));
        graphics.drawString(font, eta, mapLeft, mapBottom + 6, 0xFFDDDDDD, false);
    }

    /**
     * For example, 125 gives "2m 5s" and 45 gives "45s".
     */
    private String formatTime(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        return m > 0 ? (m + "m " + s + "s") : (s + "s");
    }

    /**
     * Linear mapping that places centreX at the middle of the range; with the 1.2 margin used by
     * callers, points fall between about 1/12 and 11/12 of the width.
     */
    private int mapX(double worldX, double centerX, double span, int left, int right) {
        double t = (worldX - centerX) / span + 0.5;
        return left + (int) (t * (right - left));
    }

    private int mapY(double worldZ, double centerZ, double span, int top, int bottom) {
        double t = (worldZ - centerZ) / span + 0.5;
        return top + (int) (t * (bottom - top));
    }

    /**
     * Fills a 5x5 square centred on (x, y), because the upper fill bounds are exclusive.
     */
    private void marker(GuiGraphics graphics, int x, int y, int color) {
        graphics.fill(x - 2, y - 2, x + 3, y + 3, color);
    }

    /**
     * Steps along the longer axis with integer interpolation, so each step moves at most one
     * pixel. From (0,0) to (4,2) it plots (0,0), (1,0), (2,1), (3,1) and (4,2). A zero-length line
     * draws nothing.
     */
    private void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) {
            return;
        }
        for (int i = 0; i <= steps; i++) {
            int px = x1 + (x2 - x1) * i / steps;
            int py = y1 + (y2 - y1) * i / steps;
            graphics.fill(px, py, px + 1, py + 1, color);
        }
    }

    private void renderRows(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean inList = mouseX >= listLeft && mouseX < listRight && mouseY >= listTop && mouseY < listBottom;
        for (int i = 0; i < visible.size(); i++) {
            TerminalListEntry entry = visible.get(i);
            // Rows are laid out from listTop and shifted up by the scroll offset; rows entirely
            // outside the view are skipped.
            int rowTop = listTop + i * ROW_HEIGHT - scroll;
            int rowBottom = rowTop + ROW_HEIGHT;
            if (rowBottom <= listTop || rowTop >= listBottom) {
                continue;
            }
            boolean hovered = inList && mouseY >= rowTop && mouseY < rowBottom;
            if (entry == selected) {
                graphics.fill(listLeft, rowTop, listRight, rowBottom - 1, 0xFF2F5A34);
            } else if (hovered) {
                graphics.fill(listLeft, rowTop, listRight, rowBottom - 1, 0xFF303036);
            }

            graphics.drawString(font, entry.name(), listLeft + 4, rowTop + 3, 0xFFFFFFFF, false);
            BlockPos pos = entry.pos();
            Component coords = Component.literal(pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
            graphics.drawString(font, coords, listLeft + 4, rowTop + 12, 0xFF808088, false);
            Component distance = distanceLabel(entry);
            int distWidth = font.width(distance);
            // Right-aligned 6 px from the list edge, using the rendered width of the label.
            graphics.drawString(font, distance, listRight - distWidth - 6, rowTop + 7, 0xFF88CC88, false);
        }
    }

    private void renderScrollbar(GuiGraphics graphics) {
        int max = maxScroll();
        if (max <= 0) {
            return;
        }
        int trackHeight = listBottom - listTop;
        // The handle is proportional to the visible fraction, with a minimum of 16 px. With 220 px
        // of content and a 120 px track it is 65 px, and at scroll 50 of 100 its top is 27 px
        // below listTop.
        int handleHeight = Math.max(16, trackHeight * trackHeight / contentHeight());
        int handleTop = listTop + (trackHeight - handleHeight) * scroll / max;
        int x = listRight - 3;
        graphics.fill(x, listTop, x + 3, listBottom, 0xFF000000);
        graphics.fill(x, handleTop, x + 3, handleTop + handleHeight, 0xFF6A6A72);
    }

    private void renderBuffer(GuiGraphics graphics) {
        for (int i = 0; i < BUFFER_SIZE; i++) {
            int x = bufferLeft + (i % BUFFER_COLUMNS) * CELL;
            int y = bufferTop + (i / BUFFER_COLUMNS) * CELL;
            graphics.fill(x, y, x + CELL, y + CELL, 0xFF000000);
            graphics.fill(x + 1, y + 1, x + CELL - 1, y + CELL - 1, 0xFF1D1D21);

            ItemStack stack = bufferAt(i);
            if (!stack.isEmpty()) {
                graphics.renderItem(stack, x + 1, y + 1);
                graphics.renderItemDecorations(font, stack, x + 1, y + 1);
            }
        }
    }

    private ItemStack bufferAt(int index) {
        // Returns EMPTY for a null buffer or an index past its end, so the grid can be drawn
        // before any items arrive.
        return deliveryBuffer != null && index < deliveryBuffer.size() ? deliveryBuffer.get(index) : ItemStack.EMPTY;
    }

    /**
     * Must use the same slot geometry as renderBuffer so clicks land on the drawn slot.
     */
    private int bufferIndexAt(double mouseX, double mouseY) {
        for (int i = 0; i < BUFFER_SIZE; i++) {
            int x = bufferLeft + (i % BUFFER_COLUMNS) * CELL;
            int y = bufferTop + (i / BUFFER_COLUMNS) * CELL;
            if (mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL) {
                return i;
            }
        }
        return -1;
    }

    private void sendRename() {
        // Blank names are ignored. Storing originName means a resize, which reruns init, refills
        // the box with the new name.
        String name = nameBox.getValue().trim();
        if (name.isEmpty()) {
            return;
        }
        originName = name;
        PacketHandler.sendToServer(new RenameTerminalPacket(originTerminalId, name));
    }

    private void take(int slot, int amount) {
        // Zero amounts are not sent.
        if (amount > 0) {
            PacketHandler.sendToServer(new TakeDeliveryPacket(originTerminalId, slot, amount));
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While renaming, any click outside the box confirms the rename and is consumed, so it
        // does not also act on whatever lies under the cursor.
        if (renamingDrone >= 0) {
            if (droneNameBox.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
            confirmDroneRename();
            return true;
        }
        int droneRow = droneRowAt(mouseX, mouseY);
        if (droneRow >= 0) {
            long now = Util.getMillis();
            // a second click on the same row within 250 ms starts renaming
            if (droneRow == lastDroneClickIndex && now - lastDroneClick < 250) {
                beginDroneRename(droneRow);
            } else {
                DroneEntry drone = drones.get(droneRow);
                PacketHandler.sendToServer(new SelectDronePacket(originTerminalId, drone.id()));
                selectDroneLocal(droneRow);
            }
            lastDroneClick = now;
            lastDroneClickIndex = droneRow;
            return true;
        }
        int bufferIndex = bufferIndexAt(mouseX, mouseY);
        if (bufferIndex >= 0) {
            ItemStack stack = bufferAt(bufferIndex);
            if (!stack.isEmpty()) {
                // Middle-click takes half rounded up: 5 gives 3 and 1 gives 1. Any other button
                // takes the whole stack. A click on an empty slot is still consumed.
                int amount = (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) ? (stack.getCount() + 1) / 2 : stack.getCount();
                take(bufferIndex, amount);
            }
            return true;
        }

        if (hasDrones && button == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && mouseX >= listLeft && mouseX < listRight && mouseY >= listTop && mouseY < listBottom) {
            // Converts the pointer offset plus scroll into a row index; with a 30 px offset and a
            // scroll of 20, (30 + 20) / 22 = 2.
            int index = (int) ((mouseY - listTop + scroll) / ROW_HEIGHT);
            if (index >= 0 && index < visible.size()) {
                selected = visible.get(index);
                PacketHandler.sendToServer(new RequestWarehousePacket(originTerminalId, selected.id()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (hasDrones && mouseX >= listLeft && mouseX < listRight && mouseY >= listTop && mouseY < listBottom) {
            // Each wheel notch moves one row height, and scrolling up decreases the offset; the
            // result is clamped to the valid range.
            scroll = Math.max(0, Math.min(scroll - (int) (scrollY * ROW_HEIGHT), maxScroll()));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open, so drones
        // keep moving and polling stays current.
        return false;
    }

    @Override
    public void onClose() {
        // Notifies the server before the superclass closes the screen.
        PacketHandler.sendToServer(new CloseTerminalPacket());
        super.onClose();
    }
}
