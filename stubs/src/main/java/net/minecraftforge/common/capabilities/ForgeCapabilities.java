// Stand-in for Forge's net.minecraftforge.common.capabilities.ForgeCapabilities, written from this mod's calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;

public class ForgeCapabilities {
    public static final Capability<IEnergyStorage> ENERGY = new Capability<>("forge:energy");
}
