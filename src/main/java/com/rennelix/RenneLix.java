/*
 * Registers the shield generator block, its item and block entity, a permit item and the radius
 * menu, wires up eight network payloads, and keeps each client's shield data current. The
 * constructor attaches the deferred registers and lifecycle listeners to the mod bus, then
 * subscribes ShieldEventHandler and this instance to the game bus. Shield data and images reach a
 * player on login and on dimension change, and again 40 ticks after login. Setting pendingSync
 * sends shield data, but not images, to every online player on the next tick. Images go out in
 * 30000-byte chunks framed by start and end packets.
 */
package com.rennelix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@Mod("rennelix")
public class RenneLix {

    public static final String MODID = "rennelix";

    /** 通用：标记数据需要在下一服务端 tick 同步到所有玩家 */
    public static boolean pendingSync = false;

    /** 登录后延迟同步的玩家 UUID -> 剩余延迟 tick 数 */
    private static final Map<UUID, Integer> pendingSyncPlayers = new HashMap<>();
    /**
     * Counted down once per server tick in onServerTick, so the repeat sync fires on the 40th tick
     * after login.
     */
    private static final int SYNC_DELAY_TICKS = 40; // 2 秒延迟

    // ── Blocks ───────────────────────────────────────────────────────────────
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.createBlocks(MODID);

    /**
     * The block gives light level 12 while its POWERED state is true and 4 otherwise; noOcclusion
     * stops it from hiding neighbouring faces.
     */
    public static final DeferredHolder<Block, Block> SHIELD_GENERATOR = BLOCKS.register(
        "shield_generator", () -> new ShieldGeneratorBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(5f, 6f)
                .lightLevel(state -> state.getValue(ShieldGeneratorBlock.POWERED) ? 12 : 4)
                .noOcclusion()
        )
    );

    // ── Items ────────────────────────────────────────────────────────────────
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.createItems(MODID);

    public static final DeferredHolder<Item, Item> SHIELD_GENERATOR_ITEM = ITEMS.register(
        "shield_generator", () -> new BlockItem(SHIELD_GENERATOR.get(), new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> SHIELD_PASS_PERMIT = ITEMS.register(
        "shield_pass_permit", () -> new ShieldPassPermitItem(new Item.Properties().stacksTo(1))
    );

    // ── Block Entities ───────────────────────────────────────────────────────
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MODID);

    /**
     * Binds the block entity factory to the shield generator block only; build(null) supplies no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShieldGeneratorBlockEntity>> SHIELD_GENERATOR_BE =
        BLOCK_ENTITIES.register("shield_generator",
            () -> BlockEntityType.Builder.of(ShieldGeneratorBlockEntity::new,
                SHIELD_GENERATOR.get()).build(null));

    // ── Menus ────────────────────────────────────────────────────────────────
    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(BuiltInRegistries.MENU, MODID);

    public static final DeferredHolder<MenuType<?>, MenuType<ShieldRadiusMenu>> SHIELD_RADIUS_MENU =
        MENUS.register("shield_radius",
            () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                // The buffer must be read in exactly the order the opening side wrote it:
                // position, radius, colour, pattern, line width, passthrough flag, a count
                // followed by that many UUIDs, then a presence flag and an owner UUID.
                BlockPos pos = data.readBlockPos();
                int radius = data.readInt();
                int color = data.readInt();
                int pattern = data.readInt();
                int lineWidth = data.readInt();
                boolean fp = data.readBoolean();
                int bpCount = data.readInt();
                // LinkedHashSet keeps the blocked players in the order they were received.
                Set<UUID> bp = new LinkedHashSet<>();
                for (int i = 0; i < bpCount; i++) bp.add(data.readUUID());
                boolean hasOwner = data.readBoolean();
                // A false presence flag leaves the owner null, and the menu stores it that way.
                UUID owner = hasOwner ? data.readUUID() : null;
                return new ShieldRadiusMenu(windowId, pos, radius, color, pattern, lineWidth, fp, bp, owner);
            })
        );

    // ── 构造函数 ─────────────────────────────────────────────────────────────
    public RenneLix(IEventBus modBus) {
        // Each deferred register has to be attached to the mod bus here, before registration
        // events fire, or its entries are never created.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);

        modBus.addListener(this::commonSetup);
        modBus.addListener(this::addCreative);
        modBus.addListener(this::registerPackets);

        // Registering the class subscribes its static @SubscribeEvent methods; registering this
        // instance subscribes the login, dimension-change and tick handlers below.
        NeoForge.EVENT_BUS.register(ShieldEventHandler.class);
        NeoForge.EVENT_BUS.register(this);
    }

    // ── 网络注册 ─────────────────────────────────────────────────────────────
    private void registerPackets(RegisterPayloadHandlersEvent event) {
        // All eight payloads are registered under protocol version "1": four sent from client to
        // server and four from server to client.
        var registrar = event.registrar("1");

        // 客户端 → 服务端（需要 playToServer）
        registrar.playToServer(
                ShieldRadiusPacket.TYPE,
                ShieldRadiusPacket.STREAM_CODEC,
                (payload, context) -> ShieldRadiusPacket.handle(payload, context)
        );
        registrar.playToServer(
                ShieldImagePackets.Start.TYPE,
                ShieldImagePackets.Start.STREAM_CODEC,
                (payload, context) -> ShieldImagePackets.Start.handle(payload, context)
        );
        registrar.playToServer(
                ShieldImagePackets.Chunk.TYPE,
                ShieldImagePackets.Chunk.STREAM_CODEC,
                (payload, context) -> ShieldImagePackets.Chunk.handle(payload, context)
        );
        registrar.playToServer(
                ShieldImagePackets.End.TYPE,
                ShieldImagePackets.End.STREAM_CODEC,
                (payload, context) -> ShieldImagePackets.End.handle(payload, context)
        );

        // 服务端 → 客户端（需要 playToClient）
        registrar.playToClient(
                ShieldSyncPacket.TYPE,
                ShieldSyncPacket.STREAM_CODEC,
                (payload, context) -> ShieldSyncPacket.handle(payload, context)
        );
        registrar.playToClient(
                ShieldImagePackets.SyncStart.TYPE,
                ShieldImagePackets.SyncStart.STREAM_CODEC,
                (payload, context) -> ShieldImagePackets.SyncStart.handle(payload, context)
        );
        registrar.playToClient(
                ShieldImagePackets.SyncChunk.TYPE,
                ShieldImagePackets.SyncChunk.STREAM_CODEC,
                (payload, context) -> ShieldImagePackets.SyncChunk.handle(payload, context)
        );
        registrar.playToClient(
                ShieldImagePackets.SyncEnd.TYPE,
                ShieldImagePackets.SyncEnd.STREAM_CODEC,
                (payload, context) -> ShieldImagePackets.SyncEnd.handle(payload, context)
        );
    }

    private void commonSetup(FMLCommonSetupEvent event) {}

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Both items are added only to the creative menu's redstone blocks tab.
        if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
            event.accept(SHIELD_GENERATOR_ITEM.get());
            event.accept(SHIELD_PASS_PERMIT.get());
        }
    }

    // ── 玩家登录时同步 ───────────────────────────────────────────────────────
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled. Data and images are sent at once, and the UUID is
        // queued so onServerTick repeats both later. Logging in again before the countdown ends
        // overwrites the entry and restarts it at 40.
        if (event.getEntity() instanceof ServerPlayer player) {
            ShieldDataManager mgr = ShieldDataManager.get(player.level());
            mgr.syncToPlayer(player);
            syncImagesToPlayer(player);
            // 延迟 2 秒后再同步一次
            pendingSyncPlayers.put(player.getUUID(), SYNC_DELAY_TICKS);
        }
    }

    /** 玩家切换维度时同步 */
    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Repeats the immediate part of the login sync against the new dimension's level, but
        // queues no delayed repeat.
        if (event.getEntity() instanceof ServerPlayer player) {
            ShieldDataManager mgr = ShieldDataManager.get(player.level());
            mgr.syncToPlayer(player);
            syncImagesToPlayer(player);
        }
    }

    /** 将服务端已存储的图片数据发送给指定玩家 */
    private void syncImagesToPlayer(ServerPlayer player) {
        // 遍历该玩家所在维度的所有护盾，发送图片数据
        var level = player.level();
        // A level that is not a ServerLevel sends nothing. Each stored image goes out as its own
        // start–chunks–end sequence, keyed by its generator position.
        if (level instanceof ServerLevel serverLevel) {
            ShieldDataManager mgr = ShieldDataManager.get(serverLevel);
            for (var entry : mgr.getImagePositions().entrySet()) {
                BlockPos pos = entry.getKey();
                var img = entry.getValue();
                sendImageToPlayer(player, pos, img.compressed(), img.width(), img.height());
            }
        }
    }

    private void sendImageToPlayer(ServerPlayer player, BlockPos pos, byte[] compressed, int w, int h) {
        final int chunkSize = 30000;
        // Ceiling division: 65000 bytes gives (65000 + 29999) / 30000 = 3 chunks of 30000, 30000
        // and 5000 bytes. An empty array gives 0, so only the start and end packets are sent.
        int totalChunks = (compressed.length + chunkSize - 1) / chunkSize;

        // The start packet sends the width, height and chunk count before any chunk goes out.
        PacketDistributor.sendToPlayer(player,
                new ShieldImagePackets.SyncStart(pos, w, h, totalChunks));

        for (int i = 0; i < totalChunks; i++) {
            int offset = i * chunkSize;
            // Only the last chunk can be shorter than chunkSize; each chunk carries its index i.
            int len = Math.min(chunkSize, compressed.length - offset);
            byte[] chunk = new byte[len];
            System.arraycopy(compressed, offset, chunk, 0, len);
            PacketDistributor.sendToPlayer(player,
                    new ShieldImagePackets.SyncChunk(pos, i, chunk));
        }

        PacketDistributor.sendToPlayer(player, new ShieldImagePackets.SyncEnd(pos));
    }

    // ── 服务端 Tick ──────────────────────────────────────────────────────────
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Pre event) {
        // The server comes from the global lifecycle hook, and the method returns early when no
        // server is running.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // 检查通用标记
        if (pendingSync) {
            // The flag is cleared before the loop, so a request raised during this round is kept
            // for the next tick.
            pendingSync = false;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                ShieldDataManager mgr = ShieldDataManager.get(player.level());
                mgr.syncToPlayer(player);
            }
        }

        // 检查登录延迟同步的玩家
        if (!pendingSyncPlayers.isEmpty()) {
            // An explicit iterator is used so that finished entries can be removed during the
            // loop.
            Iterator<Map.Entry<UUID, Integer>> it = pendingSyncPlayers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> entry = it.next();
                // An entry queued at 40 becomes 39 on the first tick and reaches 0 on the 40th,
                // when it is removed. A player who has logged out by then is dropped without a
                // sync.
                int remaining = entry.getValue() - 1;
                if (remaining <= 0) {
                    it.remove();
                    ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                    if (player != null) {
                        ShieldDataManager mgr = ShieldDataManager.get(player.level());
                        mgr.syncToPlayer(player);
                        syncImagesToPlayer(player);  // 同时发送图片数据
                    }
                } else {
                    entry.setValue(remaining);
                }
            }
        }
    }

    /**
     * Builds an id in this mod's namespace; loc("x") gives rennelix:x.
     */
    public static ResourceLocation loc(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    // ── 客户端事件 ───────────────────────────────────────────────────────────
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        /**
         * Runs only on the client dist, through the mod bus. It links the radius menu type to
         * ShieldRadiusScreen, so opening that menu shows this screen.
         */
        @SubscribeEvent
        public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
            event.register(SHIELD_RADIUS_MENU.get(),
                (menu, inventory, title) -> new ShieldRadiusScreen(menu, inventory, title));
        }
    }
}
