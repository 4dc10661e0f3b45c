package com.velvaro.client.screen;

import com.velvaro.client.MapIcons;
import com.velvaro.client.MinimapCache;
import com.velvaro.network.PacketHandler;
import com.velvaro.network.packet.CloseTerminalPacket;
import com.velvaro.network.packet.MapOrderPacket;
import com.velvaro.network.packet.RequestTrackPacket;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Top-down tracking map for a delivery. Displays the world terrain around the drone's route —
 * built from the player's own locally-loaded chunk data (see {@link MinimapCache}) — with the
 * origin terminal, the destination and the drone drawn on top.
 *
 * The view auto-centres on the bounding box of the three markers and zooms to fit. The background
 * follows the surveyed ground colour at each column; unexplored ground is left unpainted.
 */
public class OrderTrackScreen extends Screen {

    private static final int PANEL_WIDTH = 200;
    private static final int PANEL_HEIGHT = 190;
    /**
     * Ask the server for a fresh position every 10 ticks, about twice a second.
     */
    private static final int REFRESH_TICKS = 10;

    private final UUID originTerminalId;

    private BlockPos originPos;
    private BlockPos targetPos;
    private double droneX;
    private double droneZ;
    private int etaSeconds;
    private boolean done;

    private int leftPos;
    private int topPos;
    private int mapLeft;
    private int mapTop;
    private int mapRight;
    private int mapBottom;
    private int refreshTimer;

    // Pixel size of one map cell (controls resolution vs. build cost of the minimap cache).
    private static final int MINIMAP_STEP = 2;
    private int[] minimapGrid;
    private int minimapCols;
    private int minimapRows;
    private boolean minimapDirty = true;

    public OrderTrackScreen(MapOrderPacket packet) {
        super(Component.translatable("screen.velvaro.tracking"));
        this.originTerminalId = packet.originTerminalId();
        apply(packet);
    }

    public void update(MapOrderPacket packet) {
        apply(packet);
    }

    private void apply(MapOrderPacket packet) {
        this.originPos = packet.originPos();
        this.targetPos = packet.targetPos();
        this.droneX = packet.droneX();
        this.droneZ = packet.droneZ();
        this.etaSeconds = packet.etaSeconds();
        this.done = packet.done();
        // Every packet triggers a full grid rebuild, at most twice a second given the refresh
        // rate.
        this.minimapDirty = true; // view may have moved; rebuild the cached map grid
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - PANEL_WIDTH) / 2;
        this.topPos = (this.height - PANEL_HEIGHT) / 2;
        this.mapLeft = this.leftPos + 10;
        this.mapTop = this.topPos + 28;
        this.mapRight = this.leftPos + PANEL_WIDTH - 10;
        this.mapBottom = this.topPos + PANEL_HEIGHT - 26;
        // The viewport size may have changed on resize, so the grid must be rebuilt at the new
        // size.
        this.minimapDirty = true;
    }

    @Override
    public void tick() {
        if (++refreshTimer >= REFRESH_TICKS) {
            refreshTimer = 0;
            PacketHandler.sendToServer(new RequestTrackPacket(originTerminalId));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        // Panel background
        graphics.fill(leftPos - 1, topPos - 1, leftPos + PANEL_WIDTH + 1, topPos + PANEL_HEIGHT + 1, 0xFF0B0B0D);
        graphics.fill(leftPos, topPos, leftPos + PANEL_WIDTH, topPos + PANEL_HEIGHT, 0xFF2B2B31);
        graphics.drawString(font, title, leftPos + 8, topPos + 8, 0xFFFFFFFF, false);

        // ---- Map viewport ----
        graphics.fill(mapLeft - 1, mapTop - 1, mapRight + 1, mapBottom + 1, 0xFF000000);
        graphics.fill(mapLeft, mapTop, mapRight, mapBottom, 0xFF12161A);

        // Fit view to the bounding box of the three markers (with a margin).
        double minX = Math.min(Math.min(originPos.getX(), targetPos.getX()), droneX);
        double maxX = Math.max(Math.max(originPos.getX(), targetPos.getX()), droneX);
        double minZ = Math.min(Math.min(originPos.getZ(), targetPos.getZ()), droneZ);
        double maxZ = Math.max(Math.max(originPos.getZ(), targetPos.getZ()), droneZ);
        // At least one block, so three markers at one spot do not divide by zero in mapX/mapY.
        double spanX = Math.max(1, maxX - minX);
        double spanZ = Math.max(1, maxZ - minZ);
        // The larger span is used for both axes so one block is square; x1.2 leaves a 10% margin
        // on each side. Example: markers 100 apart in X and 40 in Z give span 120.
        double span = Math.max(spanX, spanZ) * 1.2; // uniform scale keeps aspect ratio
        double centerX = (minX + maxX) / 2.0;
        double centerZ = (minZ + maxZ) / 2.0;

        int ax = mapX(originPos.getX(), centerX, span);
        int az = mapY(originPos.getZ(), centerZ, span);
        int bx = mapX(targetPos.getX(), centerX, span);
        int bz = mapY(targetPos.getZ(), centerZ, span);
        int dx = mapX(droneX, centerX, span);
        int dz = mapY(droneZ, centerZ, span);

        // Real terrain underneath, then the path and the markers on top of it.
        renderMinimap(graphics, centerX, centerZ, span);
        drawLine(graphics, ax, az, bx, bz, 0xFF3A5A6A);
        MapIcons.draw(graphics, MapIcons.WAREHOUSE, ax, az); // origin terminal
        MapIcons.draw(graphics, MapIcons.WAREHOUSE, bx, bz); // destination
        MapIcons.draw(graphics, MapIcons.DRONE, dx, dz);     // drone

        // ---- Footer ----
        String status;
        if (done) {
            status = translate("screen.velvaro.delivered");
        } else {
            status = translate("screen.velvaro.eta") + " " + formatTime(etaSeconds);
        }
        graphics.drawString(font, status, leftPos + 10, topPos + PANEL_HEIGHT - 16,
                done ? 0xFF88CC88 : 0xFFDDDDDD, false);
    }

    private String translate(String key) {
        return Component.translatable(key).getString();
    }

    private String formatTime(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        return m > 0 ? (m + "m " + s + "s") : (s + "s");
    }

    private int mapX(double worldX, double centerX, double span) {
        // t is 0 at the left edge and 1 at the right; the center maps to 0.5. Points outside the
        // span fall outside the viewport.
        double t = (worldX - centerX) / span + 0.5;
        return mapLeft + (int) (t * (mapRight - mapLeft));
    }

    private int mapY(double worldZ, double centerZ, double span) {
        double t = (worldZ - centerZ) / span + 0.5;
        // Z maps to screen Y with the same span as X, though the viewport height (136) differs
        // from its width (180), so the aspect is kept only roughly.
        return mapTop + (int) (t * (mapBottom - mapTop));
    }

    /**
     * Render the cached minimap: one filled cell per MINIMAP_STEP pixels using the terrain colour
     * {@link MinimapCache} has surveyed at that column. The grid is rebuilt in
     * {@link #buildMinimap} only when marked dirty; the per-frame draw is cheap.
     */
    private void renderMinimap(GuiGraphics graphics, double centerX, double centerZ, double span) {
        int w = mapRight - mapLeft;
        int h = mapBottom - mapTop;
        if (w <= 0 || h <= 0) {
            return;
        }
        // The grid is sampled once and drawn from cache, so exploration mid-view shows only after
        // the next packet or resize.
        if (minimapDirty || minimapGrid == null) {
            minimapDirty = false;
            buildMinimap(w, h, centerX, centerZ, span);
        }
        for (int gy = 0; gy < minimapRows; gy++) {
            for (int gx = 0; gx < minimapCols; gx++) {
                int color = minimapGrid[gy * minimapCols + gx];
                // 0 means unexplored; those cells show the dark background.
                if (color == 0) {
                    continue;
                }
                int x = mapLeft + gx * MINIMAP_STEP;
                int y = mapTop + gy * MINIMAP_STEP;
                // Clipped so the last partial cell does not paint past the viewport.
                graphics.fill(x, y, Math.min(x + MINIMAP_STEP, mapRight),
                        Math.min(y + MINIMAP_STEP, mapBottom), color);
            }
        }
    }

    /**
     * Sample the surveyed colour at each map cell's world column. Runs only when the map data or
     * view changes (not every frame), so the per-block lookup cost is paid rarely.
     */
    private void buildMinimap(int w, int h, double centerX, double centerZ, double span) {
        // Round up so a partial last cell is still covered: a width of 180 gives 90 columns, a
        // width of 181 gives 91.
        minimapCols = (w + MINIMAP_STEP - 1) / MINIMAP_STEP;
        minimapRows = (h + MINIMAP_STEP - 1) / MINIMAP_STEP;
        minimapGrid = new int[minimapCols * minimapRows];

        for (int gy = 0; gy < minimapRows; gy++) {
            // Samples the cell's first pixel, offset half a pixel, mapped through the same span as
            // mapY.
            double wz = centerZ + (((gy * MINIMAP_STEP + 0.5) / h) - 0.5) * span;
            // floor rather than a cast so negative coordinates round toward the right block: -0.5
            // becomes -1.
            int bz = (int) Math.floor(wz);
            for (int gx = 0; gx < minimapCols; gx++) {
                double wx = centerX + (((gx * MINIMAP_STEP + 0.5) / w) - 0.5) * span;
                int bx = (int) Math.floor(wx);
                minimapGrid[gy * minimapCols + gx] = MinimapCache.colorAt(bx, bz);
            }
        }
    }

    private void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        // Both ends on the same pixel: nothing is drawn.
        if (steps == 0) {
            return;
        }
        for (int i = 0; i <= steps; i++) {
            // Integer interpolation by steps, the larger axis difference, so each step moves one
            // pixel along that axis.
            int px = x1 + (x2 - x1) * i / steps;
            int py = y1 + (y2 - y1) * i / steps;
            graphics.fill(px, py, px + 1, py + 1, color);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        // Tells the server tracking has stopped whenever this screen closes.
        PacketHandler.sendToServer(new CloseTerminalPacket());
        super.removed();
    }
}
