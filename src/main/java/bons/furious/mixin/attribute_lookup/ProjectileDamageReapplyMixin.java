package bons.furious.mixin.attribute_lookup;

import bons.furious.patch.attribute_lookup.ProjectileReapply;

import com.bawnorton.mixinsquared.TargetHandler;
import com.google.common.collect.Multimap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Skips the attribute modifier reapply inside projectile_damage's
 * {@code pre_spawnEntity} handler when {@link ProjectileReapply#unchanged} reports the
 * modifiers unchanged. The handler is matched by its mixin class name, and
 * {@code require = 0, expect = 0} let this drop out cleanly when that mod is absent.
 */
@Mixin(value = ServerLevel.class, priority = 1500, remap = false)
public abstract class ProjectileDamageReapplyMixin {

    /**
     * The handler lives in another mod's mixin, so it is targeted through MixinSquared. Priority
     * 1500 is above the default, so this applies after that mixin has merged its handler into
     * ServerLevel.
     */
    @TargetHandler(mixin = "net.projectile_damage.mixin.ServerWorldMixin",
            name = "pre_spawnEntity")
    @WrapOperation(method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/ai/attributes/AttributeMap;m_22178_(Lcom/google/common/collect/Multimap;)V"),
            require = 0, expect = 0)
    private void bons$keepWeaponModifiers(AttributeMap shooterAttributes, Multimap<Attribute, AttributeModifier> weaponModifiers, Operation<Void> original) {
        // When unchanged holds, the AttributeMap keeps its current modifiers and m_22178_ is not
        // called.
        if (ProjectileReapply.unchanged(shooterAttributes, weaponModifiers)) return;
        original.call(shooterAttributes, weaponModifiers);
    }
}
