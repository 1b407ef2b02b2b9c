// Stand-in for Powah's owmii.powah.forge.EmptyEnergyStorage, written from this mod's calls.
package owmii.powah.forge;

import net.minecraftforge.energy.IEnergyStorage;

/** A store that holds and takes nothing. */
public class EmptyEnergyStorage implements IEnergyStorage {
    public static final EmptyEnergyStorage INSTANCE = new EmptyEnergyStorage();

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        return 0;
    }
}
