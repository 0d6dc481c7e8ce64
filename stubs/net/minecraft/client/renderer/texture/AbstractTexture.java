// Stand-in for Minecraft's AbstractTexture: a texture with an id that can be bound.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    protected int id = nextId++;

    public int getId() { return id; }
    /** There is no GPU to bind the texture on. */
    public void bind() {}

    @Override public void close() { id = -1; }
}
