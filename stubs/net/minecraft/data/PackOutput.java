// Stand-in for Minecraft's PackOutput: the output folder and its assets/<ns>/<kind>/… and data/<ns>/<kind>/… paths.
package net.minecraft.data;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) { this.outputFolder = outputFolder; }
    public PathProvider createPathProvider(Target target, String kind) { return new PathProvider(outputFolder.resolve(target.folder), kind); }

    public enum Target {
        /**
         * No REPORTS target here, unlike Minecraft's PackOutput.Target.
         */
        DATA_PACK("data"), RESOURCE_PACK("assets");
        final String folder;
        Target(String folder) { this.folder = folder; }
    }

    public record PathProvider(Path root, String kind) {
        public Path json(ResourceLocation id) { return root.resolve(id.getNamespace() + "/" + kind + "/" + id.getPath() + ".json"); }
    }
}
