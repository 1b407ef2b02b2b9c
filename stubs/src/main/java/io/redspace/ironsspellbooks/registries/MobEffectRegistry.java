// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.registries.MobEffectRegistry, written from this mod's calls.
package io.redspace.ironsspellbooks.registries;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.RegistryObject;

public final class MobEffectRegistry {
    private MobEffectRegistry() {
    }

    public static final RegistryObject<MobEffect> SPIDER_ASPECT = RegistryObject.standIn(new MobEffect("effect.irons_spellbooks.spider_aspect"));
}
