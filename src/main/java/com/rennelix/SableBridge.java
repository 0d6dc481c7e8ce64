/*
 * Reports whether the mod with id "sable" is loaded, asking ModList only once and caching the
 * answer in a volatile field that is checked twice around a class lock.
 */
package com.rennelix;

import net.neoforged.fml.ModList;

/**
 * Sable 兼容桥接层。
 * 提供 Sable 模组是否加载的判断。
 */
public final class SableBridge {
    private SableBridge() {}

    private static volatile Boolean loaded;

    /**
     * Sable 是否已加载。
     * 惰性缓存。
     */
    public static boolean isSableLoaded() {
        if (loaded == null) {
            synchronized (SableBridge.class) {
                if (loaded == null) {
                    loaded = ModList.get().isLoaded("sable");
                }
            }
        }
        return loaded;
    }
}
