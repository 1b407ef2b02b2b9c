// Stand-in for Forge's net.minecraftforge.resource.PathPackResources, written from this mod's calls.
package net.minecraftforge.resource;

import java.nio.file.Path;

import net.minecraft.server.packs.PackResources;

public class PathPackResources implements PackResources {
    private final Path source;

    public PathPackResources(String packId, boolean isBuiltin, Path source) {
        // packId and isBuiltin are dropped, unlike Forge.
        this.source = source;
    }

    public Path getSource() {
        return source;
    }
}
