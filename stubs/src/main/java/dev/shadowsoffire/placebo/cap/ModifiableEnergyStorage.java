// Stand-in for Placebo's dev.shadowsoffire.placebo.cap.ModifiableEnergyStorage, written from this mod's calls.
package dev.shadowsoffire.placebo.cap;

public class ModifiableEnergyStorage {
    protected int energy;

    public int getEnergyStored() {
        return energy;
    }
}
