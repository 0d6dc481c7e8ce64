// Stand-in for Minecraft's client: the local player and level, the screen, textures, the main-thread queue and one rendered frame.
package net.minecraft.client;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.Nullable;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public static final int WINDOW_WIDTH = 854, WINDOW_HEIGHT = 480;

    public final Font font = new Font();
    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public Screen screen;
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() { return INSTANCE; }

    public TextureManager getTextureManager() { return textureManager; }

    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        // Every screen gets a fixed 854 by 480 here, while the game uses the window's GUI-scaled
        // size.
        if (newScreen != null) newScreen.init(this, WINDOW_WIDTH, WINDOW_HEIGHT);
    }

    /** Queues a task for the client thread; runTasks runs them. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() { for (Runnable t; (t = tasks.poll()) != null; ) t.run(); }

    /** Joins the server in the given level as the local player; returns the player's server side. */
    public ServerPlayer login(ServerLevel serverLevel, String name) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        enterLevel(serverLevel);
        player = new LocalPlayer(level, profile);
        ServerPlayer serverPlayer = new ServerPlayer(serverLevel.getServer(), serverLevel, profile);
        serverLevel.getServer().getPlayerList().placeNewPlayer(serverPlayer);
        return serverPlayer;
    }

    /** The client now shows the given server level. */
    public void enterLevel(ServerLevel serverLevel) {
        level = new ClientLevel(serverLevel);
        if (player != null) player.setLevel(level);
    }

    /** One frame: the level stages from the player's eyes, then the screen; returns what the screen drew. */
    public GuiGraphics renderFrame(float partialTick, int mouseX, int mouseY) {
        if (level != null && player != null) {
            Camera camera = new Camera(new Vec3(player.getX(), player.getY() + 1.62, player.getZ()));
            PoseStack poseStack = new PoseStack();
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, camera, new DeltaTracker.DefaultValue(partialTick)));
        }
        GuiGraphics graphics = new GuiGraphics();
        if (screen != null) screen.render(graphics, mouseX, mouseY, partialTick);
        return graphics;
    }
}
