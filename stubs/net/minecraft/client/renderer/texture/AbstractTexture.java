// Stand-in for Minecraft's AbstractTexture: a texture with an id that can be bound.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    private static AbstractTexture bound;
    protected int id = nextId++;

    public int getId() { return id; }
    public void bind() { bound = this; }
    public static AbstractTexture bound() { return bound; }

    @Override public void close() { id = -1; }
}
