// Stand-in for Minecraft's AbstractTexture: a texture with an id that can be bound.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    protected int id = nextId++;

    public int getId() { return id; }
    public void bind() { GlStateManager._bindTexture(id); }

    @Override public void close() { id = -1; }
}
