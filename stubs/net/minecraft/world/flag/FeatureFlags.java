// Stand-in for Minecraft's FeatureFlags: the registry of feature flags ("vanilla" only).
package net.minecraft.world.flag;

import java.util.Set;

public class FeatureFlags {
    public static final FeatureFlagRegistry REGISTRY = new FeatureFlagRegistry(Set.of("minecraft:vanilla"));
}
