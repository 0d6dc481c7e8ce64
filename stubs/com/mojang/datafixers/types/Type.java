// Stand-in for DataFixerUpper's Type: the data-fixer schema type; the mod passes none.
package com.mojang.datafixers.types;

public abstract class Type<A> {}
