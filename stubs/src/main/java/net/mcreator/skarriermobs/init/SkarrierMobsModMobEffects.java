// Stand-in for Skarrier Mobs's net.mcreator.skarriermobs.init.SkarrierMobsModMobEffects, written from this mod's calls.
package net.mcreator.skarriermobs.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.RegistryObject;

public class SkarrierMobsModMobEffects {
    public static final RegistryObject<MobEffect> DEFENCE_BOOST = RegistryObject.standIn(new MobEffect("effect.skarrier_mobs.defence_boost"));
    public static final RegistryObject<MobEffect> RESISTEEL_SLOWNESS_EFFECT = RegistryObject.standIn(new MobEffect("effect.skarrier_mobs.resisteel_slowness_effect"));
}
