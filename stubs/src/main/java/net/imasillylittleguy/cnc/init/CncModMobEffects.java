// Stand-in for Critters n' Crawlers' net.imasillylittleguy.cnc.init.CncModMobEffects, written from this mod's calls.
package net.imasillylittleguy.cnc.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.RegistryObject;

public class CncModMobEffects {
    public static final RegistryObject<MobEffect> SOBBING = RegistryObject.standIn(new MobEffect(MobEffectCategory.HARMFUL, 0) {
    });
}
