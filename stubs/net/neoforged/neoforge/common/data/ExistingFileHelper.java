// Stand-in for NeoForge's ExistingFileHelper: a texture exists if vanilla ("minecraft") or on the classpath.
package net.neoforged.neoforge.common.data;

import net.minecraft.resources.ResourceLocation;

public class ExistingFileHelper {
    public boolean exists(ResourceLocation loc, String folder, String extension) {
        return loc.getNamespace().equals("minecraft")
                || getClass().getClassLoader().getResource("assets/" + loc.getNamespace() + "/" + folder + "/" + loc.getPath() + extension) != null;
    }
}
