// Stand-in for Minecraft's net.minecraft.server.packs.PathPackResources, written from this mod's calls.
package net.minecraft.server.packs;

public class PathPackResources implements PackResources {
    private String name;
    private java.nio.file.Path root;
    private boolean isBuiltin;

    public PathPackResources(String name, java.nio.file.Path root, boolean isBuiltin) {
        this.name = name;
        this.root = root;
        this.isBuiltin = isBuiltin;
    }
}
