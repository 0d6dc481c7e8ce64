// Stand-in for Mojang's GlStateManager: there is no OpenGL here, so texture parameters have nothing to set.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static void _texParameter(int target, int name, int param) {}
}
