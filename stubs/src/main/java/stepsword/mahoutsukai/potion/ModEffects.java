// Stand-in for Mahou Tsukai's stepsword.mahoutsukai.potion.ModEffects, written from this mod's calls.
package stepsword.mahoutsukai.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {
    public static final RegistryObject<MobEffect> RIPPER_INVISIBILITY =
            RegistryObject.standIn(new MobEffect(MobEffectCategory.BENEFICIAL, 0) {
            });
}
