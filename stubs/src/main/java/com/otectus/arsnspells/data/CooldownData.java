// Stand-in for Ars 'n' Spells' com.otectus.arsnspells.data.CooldownData, written from this mod's calls.
package com.otectus.arsnspells.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;

public class CooldownData {
    public static final Capability<CooldownData> COOLDOWN_CAP = new Capability<>("arsnspells:cooldowns");

    public void save(CompoundTag tag) {
    }

    public void load(CompoundTag tag) {
    }
}
