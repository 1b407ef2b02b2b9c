/*
 * Answers AttributeMap's instance lookup from its own instance map, and uses the supplier only
 * when that map has no entry. With AttributeLookup.enabled false the original lookup runs
 * untouched. With AttributeLookup.SHADOW set, the original still runs on every call, and
 * AttributeLookup.shadow gets both answers and picks the value returned.
 */
package bons.furious.mixin.attribute_lookup;

import bons.furious.patch.attribute_lookup.AttributeLookup;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Answers {@code AttributeMap.getInstance} with a direct map read; attributes the
 * supplier does not know return null, and the rest fall back to the original lookup.
 */
@Mixin(value = AttributeMap.class, remap = false)
public abstract class AttributeMapFastLookupMixin {

    @Shadow @Final private Map<Attribute, AttributeInstance> f_22139_;
    @Shadow @Final private AttributeSupplier f_22141_;

    @WrapMethod(method = "m_22146_")
    private AttributeInstance bons$fastInstance(Attribute pAttribute, Operation<AttributeInstance> original) {
        // The enabled flag is read on every call, so changing it takes effect on the next lookup.
        if (!AttributeLookup.enabled) {
            return original.call(pAttribute);
        }
        AttributeInstance resolved = f_22139_.get(pAttribute);
        if (resolved != null) {
            // A map hit is returned as is, so the original lookup runs only in shadow mode.
            return AttributeLookup.SHADOW ? AttributeLookup.shadow(pAttribute, resolved, original.call(pAttribute)) : resolved;
        }
        // On a map miss, a true result from the supplier's m_22258_ sends the call to the original
        // lookup.
        if (f_22141_.m_22258_(pAttribute)) {
            return original.call(pAttribute);
        }
        // The only case that yields null without calling the original lookup.
        return AttributeLookup.SHADOW ? AttributeLookup.shadow(pAttribute, null, original.call(pAttribute)) : null;
    }
}
