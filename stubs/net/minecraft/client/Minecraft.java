// Stand-in for the Minecraft client (not the real class): no window or sound device. It joins the
// integrated server as one of its players, runs what the server sends at its next tick, ticks its
// level, sounds and screen, posts the client events, and paints a frame into an image.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class Minecraft {
    /** GUI size of the stand-in window (1920x1080 at GUI scale 3). */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static Minecraft instance;

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    public HitResult hitResult;
    public final File gameDirectory;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    /** The GeckoLib renderer that drew the item in hand in the last frame. */
    @Nullable
    public GeoItemRenderer<?> heldItemRenderer;
    @Nullable
    private MinecraftServer server;
    @Nullable
    private ServerPlayer serverPlayer;

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    public static Minecraft getInstance() { return instance; }

    /** With several clients in one run, the one acting now is the instance its code sees. */
    public Minecraft makeCurrent() {
        instance = this;
        return this;
    }

    /** Starts the client, joined to the integrated server as the given player. */
    public static Minecraft start(MinecraftServer server, ServerPlayer player, File gameDirectory) {
        Minecraft mc = new Minecraft(gameDirectory);
        instance = mc;
        mc.server = server;
        mc.serverPlayer = player;
        player.connection = mc;
        server.connect(mc);
        mc.level = new ClientLevel(player.serverLevel(), mc);
        mc.player = new LocalPlayer(mc, mc.level, player);
        return mc;
    }

    @Nullable
    public ServerPlayer getServerPlayer() { return serverPlayer; }

    public boolean hasSingleplayerServer() { return server != null; }

    @Nullable
    public MinecraftServer getSingleplayerServer() { return server; }

    @Nullable
    public ServerData getCurrentServer() { return null; }

    public SoundManager getSoundManager() { return soundManager; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    /** Runs at the start of the next client tick, as a packet from the server would. */
    public void execute(Runnable task) { tasks.add(task); }

    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public void tick() {
        makeCurrent();
        for (int n = tasks.size(); n > 0 && !tasks.isEmpty(); n--) tasks.poll().run();
        if (level != null) level.tick();
        soundManager.tick();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The server's entity changes for this client, after each of the server's level ticks. */
    public void receiveEntities(ServerLevel serverLevel) {
        if (level != null && serverPlayer != null && serverPlayer.serverLevel() == serverLevel) level.receive(serverLevel, this);
    }

    /** Leaving the world: LoggingOut is posted and the level and player are dropped. */
    public void disconnect() {
        if (level == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        level = null;
        player = null;
        serverPlayer = null;
        server = null;
    }

    /**
     * One frame: the level stages (with the camera at the player's eyes), each entity through its
     * registered renderer, a GeckoLib item in hand, then the open screen into the returned image.
     */
    public GuiGraphics renderFrame(float partialTick) {
        renderBuffers.bufferSource().clear();
        if (level != null && player != null) {
            Camera camera = new Camera(player.position().add(new Vec3(0, 1.62, 0)));
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera, partialTick));
            }
            for (Entity e : level.getAllEntities()) renderEntity(e, partialTick);
            ItemStack held = player.getMainHandItem();
            if (held.getItem() instanceof GeoItem geo) {
                geo.createGeoRenderer(provider -> {
                    GeoItemRenderer<?> r = provider.getGeoItemRenderer();
                    heldItemRenderer = r;
                    if (r != null) r.renderByItem(held);
                });
            }
        }
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        if (screen != null) screen.render(graphics, (int) mouseHandler.xpos(), (int) mouseHandler.ypos(), partialTick);
        return graphics;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderEntity(Entity e, float partialTick) {
        EntityRenderer renderer = renderers.computeIfAbsent(e.getType(), type -> {
            EntityRendererProvider<?> provider = EntityRenderers.PROVIDERS.get(type);
            return provider == null ? null : provider.create(new EntityRendererProvider.Context());
        });
        if (renderer != null) renderer.render(e, partialTick);
    }

    @Nullable
    public EntityRenderer<?, ?> getEntityRenderer(EntityType<?> type) { return renderers.get(type); }
}
