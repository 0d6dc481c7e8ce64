// Stand-in for Mojang's VertexFormat and its draw modes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name, boolean hasColor, boolean hasUv) {
    public enum Mode { DEBUG_LINES, TRIANGLES }
}
