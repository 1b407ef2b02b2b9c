// Stand-in for Mekanism's mekanism.common.registration.impl.SoundEventRegistryObject, written from this mod's calls.
package mekanism.common.registration.impl;

public class SoundEventRegistryObject<SOUND> {
}
