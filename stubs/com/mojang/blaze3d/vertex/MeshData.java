// Stand-in for Mojang's MeshData: the vertices built for one draw.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<float[]> vertices) {
    public int vertexCount() { return vertices.size(); }
}
