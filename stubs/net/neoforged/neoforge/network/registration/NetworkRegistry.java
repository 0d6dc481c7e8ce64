// Stand-in for NeoForge's NetworkRegistry: the registered payloads per direction, and their delivery through the codec.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {
    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private static final Map<ResourceLocation, Entry> TO_SERVER = new LinkedHashMap<>(), TO_CLIENT = new LinkedHashMap<>();

    static void register(boolean toServer, CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
        if ((toServer ? TO_SERVER : TO_CLIENT).putIfAbsent(type.id(), new Entry(codec, handler)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    /** The ids of the payloads registered toward the server (true) or the client (false). */
    public static Set<ResourceLocation> payloads(boolean toServer) { return (toServer ? TO_SERVER : TO_CLIENT).keySet(); }

    /**
     * Encodes the payload with its codec and decodes it again, as the wire would; a receiver, when given, handles the
     * decoded payload. A payload with no handler for that direction, or one whose codec leaves bytes unread, is an error.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CustomPacketPayload deliver(boolean toServer, CustomPacketPayload payload, @Nullable Player receiver) {
        ResourceLocation id = payload.type().id();
        Entry entry = (toServer ? TO_SERVER : TO_CLIENT).get(id);
        if (entry == null) throw new IllegalStateException("Payload " + id + " has no handler on the " + (toServer ? "server" : "client"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec) entry.codec()).encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) entry.codec().decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        if (receiver != null) ((IPayloadHandler) entry.handler()).handle(decoded, new IPayloadContext() {
            @Override public Player player() { return receiver; }
            // Runs the task at once on the calling thread; NeoForge queues it for the main thread.
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
        });
        return decoded;
    }
}
