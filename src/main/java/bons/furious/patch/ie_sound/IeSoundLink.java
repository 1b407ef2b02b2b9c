package bons.furious.patch.ie_sound;

import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Links an object to the sound instance it was played as.
 */
public interface IeSoundLink {

    /**
     * This returns the instance last stored through bons$setPlayedAs for this object.
     */
    SoundInstance bons$playedAs();

    void bons$setPlayedAs(SoundInstance sound);
}
