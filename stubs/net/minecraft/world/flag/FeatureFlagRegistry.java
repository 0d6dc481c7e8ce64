// Stand-in for Minecraft's FeatureFlagRegistry: the known feature flags.
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagRegistry(Set<String> names) {
    public FeatureFlagSet allFlags() { return new FeatureFlagSet(names); }
}
