// Stand-in for Forge's net.minecraftforge.energy.IEnergyStorage, written from this mod's calls.
package net.minecraftforge.energy;

/**
 * Only receiveEnergy here; Forge's also has extractEnergy, the stored-energy getters, canExtract
 * and canReceive.
 */
public interface IEnergyStorage {
    /** The energy taken, at most maxReceive. */
    int receiveEnergy(int maxReceive, boolean simulate);
}
