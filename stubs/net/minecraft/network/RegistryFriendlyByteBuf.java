// Stand-in for Minecraft's RegistryFriendlyByteBuf: the game's read/write helpers over a netty ByteBuf.
package net.minecraft.network;

import java.util.UUID;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;

/**
 * Wraps the buffer without a RegistryAccess, unlike Minecraft's, which extends ByteBuf and needs
 * one to encode registry entries.
 */
public class RegistryFriendlyByteBuf {
    private final ByteBuf source;

    public RegistryFriendlyByteBuf(ByteBuf source) { this.source = source; }

    public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }
    public int readInt() { return source.readInt(); }
    public boolean readBoolean() { return source.readBoolean(); }
    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }
    public RegistryFriendlyByteBuf readBytes(byte[] dst) { source.readBytes(dst); return this; }
    public int readableBytes() { return source.readableBytes(); }

    public RegistryFriendlyByteBuf writeBlockPos(BlockPos pos) { source.writeLong(pos.asLong()); return this; }
    public RegistryFriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public RegistryFriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public RegistryFriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }
    public RegistryFriendlyByteBuf writeBytes(byte[] src) { source.writeBytes(src); return this; }
}
