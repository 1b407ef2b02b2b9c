// Stand-in for Forge's net.minecraftforge.forgespi.language.IModInfo, written from this mod's calls.
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    ArtifactVersion getVersion();

    IModFileInfo getOwningFile();
}
