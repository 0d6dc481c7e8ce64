// The start: loads the mod on the stand-in host and plays one short scenario; with "data DIR" it runs data generation into DIR.
package com.rennelix.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.rennelix.RenneLix;
import com.rennelix.ShieldDataManager;
import com.rennelix.ShieldGeneratorBlock;
import com.rennelix.ShieldGeneratorBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * Dispatches on the arguments before anything is created: the data branch only needs the loaded
 * mod bus, while the scenario branch builds a server, a level and a logged-in player.
 */
public class ShieldExample {
    public static void main(String[] args) throws Exception {
        // Both branches use the returned mod event bus: the data branch posts its event on it, and
        // loading it first registers the items and blocks the scenario places.
        IEventBus modBus = ModLoader.load(RenneLix.class, true);
        // The data branch runs only for exactly two arguments with "data" first. Any other
        // argument list, including none, plays the scenario.
        if (args.length == 2 && args[0].equals("data")) {
            DataGenerator generator = new DataGenerator(Path.of(args[1]));
            // Both flags are true, so data generation writes client assets and server data
            // together. DataGenTest shows that each flag switches one group on.
            modBus.post(new GatherDataEvent(generator, new ExistingFileHelper(),
                CompletableFuture.completedFuture(new HolderLookup.Provider() {}), true, true));
            generator.run();
            // Files.walk holds directory handles, so the try-with-resources closes the stream.
            // Sorting prints the written files in a stable order from run to run.
            try (Stream<Path> files = Files.walk(Path.of(args[1]))) {
                files.filter(Files::isRegularFile).sorted().forEach(f -> System.out.println("wrote " + f));
            }
            // Returning here keeps the scenario from running after data generation.
            return;
        }

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.createLevel("overworld");
        // Both the server player and the client's local player stand at the same spot. Their
        // distance to the generator centre (0.5, 64.5, 0.5) is sqrt(7² + 0.5²) ≈ 7.02.
        ServerPlayer steve = Minecraft.getInstance().login(level, "Steve");
        steve.setPos(0.5, 64, -6.5);
        Minecraft.getInstance().player.setPos(0.5, 64, -6.5);

        BlockPos pos = new BlockPos(0, 64, 0);
        ItemStack stack = new ItemStack(RenneLix.SHIELD_GENERATOR_ITEM.get());
        ((BlockItem) stack.getItem()).place(level, pos, steve, stack);
        // Placing through the BlockItem with Steve as placer lets the block's setPlacedBy record
        // him as owner. The cast assumes the placement created the block entity at pos.
        ShieldGeneratorBlockEntity generator = (ShieldGeneratorBlockEntity) level.getBlockEntity(pos);
        System.out.println("Steve placed a shield generator at " + pos + "; owner is Steve: " + generator.isOwner(steve.getUUID()));

        // The redstone block one step east triggers the generator's neighbour update, which sets
        // POWERED and powers the block entity. Flag 3 is the usual update-and-notify flag.
        level.setBlock(pos.offset(1, 0, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        BlockState state = level.getBlockState(pos);
        // The shield map is keyed by generator position. The lookup yields null if powering did
        // not register a shield, and shield.radius() below would then throw.
        ShieldDataManager.ShieldInfo shield = ShieldDataManager.get(level).getAllShields().get(pos);
        System.out.println("A redstone block beside it: powered=" + state.getValue(ShieldGeneratorBlock.POWERED)
            + ", light " + state.getLightEmission() + ", shield registered with radius " + shield.radius());

        Monster zombie = new Monster(level);
        zombie.setCustomName(Component.literal("Zombie"));
        zombie.setPos(3.5, 64.5, 4.5);
        level.addFreshEntity(zombie);
        // The zombie is 3 east and 4 south of the centre, so the printed distance is 5.00.
        System.out.println("A zombie stands inside at " + zombie.position() + ", " + String.format("%.2f", zombie.position().distanceTo(pos.getCenter())) + " from the centre");

        // Each server tick runs the generator's server ticker, giving the shield ten chances to
        // act on the zombie.
        for (int i = 0; i < 10; i++) server.tickServer();
        System.out.println("After 10 ticks the zombie is at " + zombie.position() + ", " + String.format("%.2f", zombie.position().distanceTo(pos.getCenter())) + " from the centre");

        Minecraft.getInstance().renderFrame(0, 0, 0);
        Map<String, Integer> vertices = new TreeMap<>();
        // takeDraws hands over the draws recorded by the frame. The TreeMap sums vertex counts per
        // draw mode and prints them in name order.
        for (BufferUploader.Draw draw : BufferUploader.takeDraws()) vertices.merge(draw.mode().name(), draw.vertexCount(), Integer::sum);
        System.out.println("One client frame drew " + vertices + " vertices");
    }
}
