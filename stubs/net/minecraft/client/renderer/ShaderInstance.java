// Stand-in for Minecraft's ShaderInstance: a shader by name and the vertex format it draws.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public record ShaderInstance(String name, VertexFormat format) {}
