// Stand-in for Minecraft's block-state Property: a named property and its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Equality is identity here; the game compares the name and the value type.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public abstract List<T> getPossibleValues();
    @Override public String toString() { return name; }
}
