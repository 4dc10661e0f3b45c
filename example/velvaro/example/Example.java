// The example: plays the host's part for one session of the mod's main path. It boots the
// stand-in server and client over a fresh world folder, loads the mod through VelvaRo as the
// loader does, prints what the mod registered, then plays: two terminals, a chest inside a
// warehouse area by one of them, a drone deployed and linked to the other, an order placed through
// the screens, the server ticked until the drone is home, and the delivered items taken. It prints
// what the player reads along the way and writes each screen it opens to a PNG file.
package velvaro.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.velvaro.VelvaRo;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.lwjgl.glfw.GLFW;

public final class Example {
    /**
     * Screens are written under target/example, relative to the working directory; the folder is
     * created before the first tick, and no tick runs until the first terminal is placed.
     */
    private static final Path OUT = Path.of("target", "example");
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static Minecraft mc;
    /**
     * Together with readCount this prints each action-bar message once: readCount marks how far
     * the overlay history has been printed, and lastRead suppresses a text equal to the one just
     * before it, even across ticks.
     */
    private static String lastRead = "";
    private static int readCount;
    /**
     * The screen seen after the previous tick; compared by reference, so a new screen object of
     * the same class still counts as newly opened.
     */
    private static Screen lastScreen;
    /**
     * Numbers the PNG files in the order they are written, e.g. the third becomes 03-<name>.png,
     * so a directory listing follows the session.
     */
    private static int shots;

    private Example() {}

    public static void main(String[] args) throws IOException {
        Path dir = Files.createTempDirectory("velvaro-example");
        ModLoader.LoadedMod mod = ModLoader.load(VelvaRo.class);
        server = new MinecraftServer(dir.resolve("world"));
        ServerLevel level = server.overworld();
        // A 21 by 21 grass floor at y 63 from -10 to 10; every block the session clicks, such as
        // (0,63,0), (-6,63,-6) and (3,63,3), lies on it, and the player stands on it at y 64.
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        player = server.addPlayer("Alex", 0.5, 64, 0.5);
        mc = Minecraft.start(server, player, dir.toFile());
        System.out.println("Loaded mod " + mod.modId() + "; subscribers: " + mod.subscribers().stream().map(Class::getSimpleName).toList());
        // Walks every registry and prints only the entries whose key namespace equals the mod id.
        BuiltInRegistries.ALL.forEach((key, registry) -> printEntries(key.location().getPath(), registry, mod.modId()));
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.values()) {
            System.out.println("Creative tab '" + tab.getDisplayName().getString() + "' lists "
                    + tab.getDisplayItems().stream().map(s -> s.getHoverName().getString()).toList());
        }
        Files.createDirectories(OUT);

        System.out.println("\n-- Two terminals: Home by the spawn, Depot by the chest");
        // Two terminals, one per use: clicking the top face of (0,63,0) puts Home's lower half at
        // (0,64,0), the block later uses target, and Depot's lower half lands at (-6,64,-6).
        hold(ModItems.LOGISTICS_TERMINAL.get(), 2);
        use(new BlockPos(0, 63, 0), Direction.UP);
        use(new BlockPos(-6, 63, -6), Direction.UP);
        // The chest sits two blocks west of Depot's lower half; slots 0 and 1 get 40 iron ingots
        // and 12 diamonds to order from.
        BlockPos chest = new BlockPos(-8, 64, -6);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity box = (ChestBlockEntity) level.getBlockEntity(chest);
        box.setItem(0, new ItemStack(Items.IRON_INGOT, 40));
        box.setItem(1, new ItemStack(Items.DIAMOND, 12));

        System.out.println("\n-- A drone deployed and linked to Home");
        hold(ModItems.DELIVERY_DRONE.get(), 1);
        use(new BlockPos(3, 63, 3), Direction.UP);
        // Only one drone is deployed in this session, so the first drone entity found in the level
        // is it.
        DeliveryDroneEntity drone = (DeliveryDroneEntity) level.getAllEntities().stream()
                .filter(e -> e instanceof DeliveryDroneEntity).findFirst().orElseThrow();
        hold(ModItems.LINKING_TOOL.get(), 1);
        // The linking tool used on the drone stores that drone on the tool, and the next use on
        // Home's lower half binds it; unlike the use helper, this call runs no ticks, so two
        // follow.
        mc.gameMode.interact(mc.player, mc.level.getEntity(drone.getId()), InteractionHand.MAIN_HAND);
        tick(2);
        use(new BlockPos(0, 64, 0), Direction.NORTH);

        System.out.println("\n-- The warehouse marked with middle clicks and linked to Depot");
        // The linking tool is still held; the corners (-8,64,-7) and (-7,65,-5) span a box that
        // contains the chest at (-8,64,-6).
        middleClick(chest.offset(0, 0, -1));
        middleClick(chest.offset(1, 1, 1));
        // Sneaking is held for this one use on Depot only.
        mc.player.setShiftKeyDown(true);
        use(new BlockPos(-6, 64, -6), Direction.NORTH);
        mc.player.setShiftKeyDown(false);

        System.out.println("\n-- Ordering from Depot through Home's terminal list");
        // A count of 0 makes an empty stack, so the right-click reaches Home's terminal with an
        // empty hand and opens its list.
        hold(Items.STONE, 0);
        use(new BlockPos(0, 64, 0), Direction.NORTH);
        // These are screen pixel positions and depend on the screen's layout; each click moves the
        // mouse there first and then waits two ticks.
        click(250, 110, 0);
        click(250, 138, 0);
        mc.keyboardHandler.hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        click(250, 138, 0);
        mc.keyboardHandler.hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        click(250, 158, 0);
        click(250, 158, 0);
        click(300, 262, 0);

        System.out.println("\n-- The drone flies; the tracking map follows it");
        int ticks = 0;
        // At least 20 ticks run before isIdle can end the loop, so a drone that has not left yet
        // stops nothing; after that the loop runs until the drone is idle again.
        while (ticks < 20 || !drone.isIdle()) {
            tick(1);
            ticks++;
            // Every 200 ticks the position is printed and the open screen, if any, is written;
            // shoot returns at once when no screen is open.
            if (ticks % 200 == 0) {
                System.out.printf("tick %d: drone %s at %.0f, %.0f, %.0f%n", ticks, drone.getPhase(), drone.getX(), drone.getY(), drone.getZ());
                shoot("tracking-" + ticks);
            }
        }
        System.out.println("The drone is home after " + ticks + " ticks.");

        System.out.println("\n-- Taking the delivery out of Home's buffer");
        use(new BlockPos(0, 64, 0), Direction.NORTH);
        click(245, 246, 0);
        click(263, 246, 0);
        shoot("buffer-taken");
        System.out.println("Alex now carries " + player.getInventory().countItem(Items.IRON_INGOT) + " iron ingots and "
                + player.getInventory().countItem(Items.DIAMOND) + " diamonds.");
        server.stopServer();
    }

    private static <T> void printEntries(String registryName, Registry<T> registry, String modId) {
        for (T value : registry.values()) {
            // Only the key's namespace is compared, e.g. a key velvaro:logistics_terminal passes
            // for a modId of velvaro.
            if (registry.getKey(value).getNamespace().equals(modId)) {
                System.out.println(registryName + ": " + registry.getKey(value));
            }
        }
    }

    private static void hold(Item item, int count) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    /** A right-click on a block face, first on the client and then on the server. */
    private static void use(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        // The hit is also stored as the client's current hit result, so code reading what the
        // player targets sees the same block.
        mc.hitResult = hit;
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
        tick(2);
    }

    private static void middleClick(BlockPos pos) {
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        mc.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        tick(1);
    }

    private static void click(double x, double y, int button) {
        mc.mouseHandler.moveTo(x, y);
        mc.mouseHandler.click(button);
        tick(2);
    }

    /** One game tick; then prints new action-bar text and saves a newly opened screen. */
    private static void tick(int times) {
        for (int i = 0; i < times; i++) {
            server.tickServer();
            mc.tick();
            // Only entries added since the previous call are read, and readCount moves past each
            // one whether or not it is printed.
            for (; readCount < mc.gui.overlayHistory.size(); readCount++) {
                String read = mc.gui.overlayHistory.get(readCount).getString();
                if (!read.equals(lastRead)) System.out.println("Alex reads: " + read);
                lastRead = read;
            }
            // When a screen closes, lastScreen becomes null and nothing is written.
            if (mc.screen != lastScreen) {
                lastScreen = mc.screen;
                if (lastScreen != null) shoot(lastScreen.getClass().getSimpleName());
            }
        }
    }

    private static void shoot(String name) {
        if (mc.screen == null) return;
        Path file = OUT.resolve(String.format("%02d-%s.png", ++shots, name));
        mc.renderFrame(0).writePng(file);
        System.out.println("Screen " + mc.screen.getClass().getSimpleName() + " written to " + file);
    }
}
