// Stand-in for Forge's net.minecraftforge.forgespi.locating.IModFile, written from this mod's calls.
package net.minecraftforge.forgespi.locating;

public interface IModFile {
    String getFileName();

    /** The path of a resource inside the file. */
    java.nio.file.Path findResource(String... path);
}
