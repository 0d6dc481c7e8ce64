// Stand-in for Mojang's BufferUploader: nothing reaches a GPU; each draw is recorded with the render state it was drawn under.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class BufferUploader {
    public record Draw(VertexFormat.Mode mode, int vertexCount, ShaderInstance shader, ResourceLocation texture,
                       boolean blend, boolean cull, boolean depthMask, MeshData mesh) {}

    private static final List<Draw> DRAWS = new ArrayList<>();

    public static void drawWithShader(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) throw new IllegalStateException("No shader set");
        if (!shader.format().equals(mesh.format())) throw new IllegalStateException("Shader " + shader.name() + " cannot draw format " + mesh.format().name());
        DRAWS.add(new Draw(mesh.mode(), mesh.vertexCount(), shader, RenderSystem.getShaderTexture(0),
            RenderSystem.isBlendEnabled(), RenderSystem.isCullEnabled(), RenderSystem.isDepthMaskEnabled(), mesh));
    }

    /** The draws since the last call, which are then forgotten. */
    public static List<Draw> takeDraws() {
        List<Draw> draws = List.copyOf(DRAWS);
        DRAWS.clear();
        return draws;
    }
}
