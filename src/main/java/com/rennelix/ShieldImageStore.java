/*
 * Keeps client-side textures for shield images, keyed by a packed block position, in two parallel
 * static maps: one holds the registered id and the other holds the DynamicTexture behind it.
 * updateTexture turns RGBA bytes into a NativeImage, registers it with the texture manager and
 * records both entries. removeTexture and clearAll release the id and close the texture, so an
 * entry leaves both maps together.
 */
package com.rennelix;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public class ShieldImageStore {

    private static final Map<Long, ResourceLocation> textureCache = new HashMap<>();
    private static final Map<Long, DynamicTexture> dynamicTextures = new HashMap<>();

    public static void updateTexture(long key, int width, int height, byte[] rgba) {
        // Remove old texture if exists
        removeTexture(key);
        NativeImage image = null;
        try {
            // rgba must hold at least width*height*4 bytes in row-major RGBA order; a shorter
            // array throws, the image is closed and nothing is registered, and the key stays empty
            // because the old texture is already removed.
            image = new NativeImage(width, height, false);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int idx = (y * width + x) * 4;
                    int r = rgba[idx] & 0xFF;
                    int g = rgba[idx + 1] & 0xFF;
                    int b = rgba[idx + 2] & 0xFF;
                    int a = rgba[idx + 3] & 0xFF;
                    // Bytes are packed as ABGR, so red 255, green 0, blue 0, alpha 255 gives
                    // 0xFF0000FF.
                    int pixel = (a << 24) | (b << 16) | (g << 8) | r;
                    image.setPixelRGBA(x, y, pixel);
                }
            }
            // Register the image as a dynamic texture under a per-position id
            DynamicTexture dynTex = new DynamicTexture(image);
            ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("rennelix", "shield_tex_" + key);
            Minecraft.getInstance().getTextureManager().register(loc, dynTex);
            textureCache.put(key, loc);
            dynamicTextures.put(key, dynTex);
        } catch (Exception e) {
            if (image != null) image.close();
            e.printStackTrace();
        }
    }

    public static ResourceLocation getTexture(long key) {
        return textureCache.get(key);
    }

    public static void removeTexture(long key) {
        ResourceLocation loc = textureCache.remove(key);
        DynamicTexture tex = dynamicTextures.remove(key);
        if (loc != null) Minecraft.getInstance().getTextureManager().release(loc);
        if (tex != null) {
            try { tex.close(); } catch (Exception ignored) {}
        }
    }

    public static void clearAll() {
        for (ResourceLocation loc : textureCache.values()) Minecraft.getInstance().getTextureManager().release(loc);
        for (DynamicTexture tex : dynamicTextures.values()) {
            try { tex.close(); } catch (Exception ignored) {}
        }
        textureCache.clear();
        dynamicTextures.clear();
    }

    public static long posKey(int x, int y, int z) {
        // Packs x into bits 0–25, y into bits 26–37 and z into bits 38–63; negative values keep
        // their low two's-complement bits, so x = -1 becomes 0x3FFFFFF.
        return (x & 0x3FFFFFFL) | ((y & 0xFFFL) << 26) | ((z & 0x3FFFFFFL) << 38);
    }
}
