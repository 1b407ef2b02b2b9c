// Stand-in for Forge's net.minecraftforge.fml.loading.moddiscovery.ModInfo, written from this mod's calls.
package net.minecraftforge.fml.loading.moddiscovery;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModInfo implements net.minecraftforge.forgespi.language.IModInfo {
    private final String modId;
    private final ArtifactVersion version;

    public ModInfo(String modId, String version) {
        this.modId = modId;
        this.version = new DefaultArtifactVersion(version);
    }

    public String getModId() {
        return modId;
    }

    public ArtifactVersion getVersion() {
        return version;
    }

    /** The stand-in mod list is read from mod ids, not from mod files: no mod has an owning file here. */
    @Override
    public net.minecraftforge.forgespi.language.IModFileInfo getOwningFile() {
        return null;
    }

    /** The stand-in's mods are shown under their id. */
    public String getDisplayName() {
        return modId;
    }
}
