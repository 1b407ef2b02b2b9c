/*
 * Opens RecipeManager's private byType lookup to TransformPrecheck. A RecipeManager can then be
 * cast to TransformPrecheck.ByType and asked for the recipes of one type, keyed by recipe id.
 */
package bons.furious.mixin.celestialcore_precheck_c49;

import bons.furious.patch.celestialcore_precheck_c49.TransformPrecheck;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invoker for {@code byType} — {@link bons.furious.patch.celestialcore_precheck_c49.TransformPrecheck.ByType}'s
 * companion mixin. */
@Mixin(value = RecipeManager.class, remap = false)
public interface RecipeManagerByTypeAccess extends TransformPrecheck.ByType {

    /**
     * Fulfils the ByType contract by invoking the manager's own byType method under its
     * intermediate name.
     */
    @Override
    @Invoker("m_44054_")
    Map<ResourceLocation, ?> bons$celestialcore_precheck_c49ByType(RecipeType<?> type);

}
