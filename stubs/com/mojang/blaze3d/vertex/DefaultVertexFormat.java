// Stand-in for Mojang's DefaultVertexFormat: the two formats the mod draws with.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", true, false);
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex", false, true);
}
