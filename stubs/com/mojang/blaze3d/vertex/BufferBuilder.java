// Stand-in for Mojang's BufferBuilder: collects transformed vertices with their colour or UV, checking each vertex is complete.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) { this.mode = mode; this.format = format; }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        endVertex();
        Vector3f p = pose.transformPosition(new Vector3f(x, y, z));
        current = new float[] {p.x, p.y, p.z, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN};
        return this;
    }

    @Override
    public VertexConsumer setColor(float r, float g, float b, float a) {
        element(format.hasColor(), "colour");
        current[3] = r; current[4] = g; current[5] = b; current[6] = a;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        element(format.hasUv(), "UV");
        current[7] = u; current[8] = v;
        return this;
    }

    private void element(boolean inFormat, String name) {
        if (current == null) throw new IllegalStateException("Not building a vertex");
        // Throws where the game's BufferBuilder silently skips an element that its format lacks.
        if (!inFormat) throw new IllegalStateException(name + " is not part of format " + format.name());
    }

    private void endVertex() {
        if (current == null) return;
        if (format.hasColor() && Float.isNaN(current[3]) || format.hasUv() && Float.isNaN(current[7]))
            throw new IllegalStateException("Missing elements in vertex of format " + format.name());
        vertices.add(current);
        current = null;
    }

    @Nullable
    public MeshData build() {
        endVertex();
        return vertices.isEmpty() ? null : new MeshData(mode, format, List.copyOf(vertices));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
