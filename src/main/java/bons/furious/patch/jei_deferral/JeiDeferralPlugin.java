/*
 * Hooks JEI's runtime start and stop into Deferral, which then begins adding the scheduled
 * background recipes or drops an unfinished run.
 */
package bons.furious.patch.jei_deferral;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public final class JeiDeferralPlugin implements IModPlugin {
   private static final ResourceLocation UID =
      new ResourceLocation("bons_and_furious", "jei_deferral");

   @Override
   public ResourceLocation getPluginUid () {
      return UID;
   }

   @Override
   public void onRuntimeAvailable (IJeiRuntime runtime) {
      // Per-frame adding starts only if some lane has seen its recipe type registered.
      Deferral.runtimeAvailable();
   }

   @Override
   public void onRuntimeUnavailable () {
      Deferral.runtimeUnavailable();
   }
}
