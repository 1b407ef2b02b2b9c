// Stand-in for Minecraft's net.minecraft.client.resources.sounds.Sound, written from this mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    /** location */
    private final ResourceLocation f_119770_;
    /** stream */
    private final boolean f_119775_;

    public Sound(ResourceLocation location, boolean stream) {
        this.f_119770_ = location;
        this.f_119775_ = stream;
    }
}
