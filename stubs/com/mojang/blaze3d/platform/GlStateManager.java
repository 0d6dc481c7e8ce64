// Stand-in for Mojang's GlStateManager: there is no OpenGL here, so it keeps the parameters set on each bound texture.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class GlStateManager {
    private static int boundTexture;
    private static final Map<Integer, Map<Integer, Integer>> TEX_PARAMETERS = new HashMap<>();

    public static void _bindTexture(int texture) { boundTexture = texture; }

    public static void _texParameter(int target, int name, int param) {
        TEX_PARAMETERS.computeIfAbsent(boundTexture, t -> new HashMap<>()).put(name, param);
    }

    /** The last value set for the parameter on the texture, or -1 if none was; what a run reads. */
    public static int texParameter(int texture, int name) { return TEX_PARAMETERS.getOrDefault(texture, Map.of()).getOrDefault(name, -1); }
}
