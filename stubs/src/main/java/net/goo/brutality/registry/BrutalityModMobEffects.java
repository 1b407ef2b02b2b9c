// Stand-in for Brutality's net.goo.brutality.registry.BrutalityModMobEffects, written from this mod's calls.
package net.goo.brutality.registry;

import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class BrutalityModMobEffects {
    public static final Supplier<MobEffect> MIRACLE_BLIGHT = registered();
    public static final Supplier<MobEffect> ENRAGED = registered();
    public static final Supplier<MobEffect> THE_VOID = registered();
    public static final Supplier<MobEffect> LIGHT_BOUND = registered();

    private static Supplier<MobEffect> registered() {
        MobEffect effect = new MobEffect(MobEffectCategory.HARMFUL, 0) {
        };
        return () -> effect;
    }
}
