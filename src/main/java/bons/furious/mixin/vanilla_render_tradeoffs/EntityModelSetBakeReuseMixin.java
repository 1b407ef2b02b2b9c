/*
 * Keeps a per-model-set cache of baked layer parts that is used only inside the armour scope.
 * Bakes outside the scope run normally, bakes inside it go to ArmorBakeReuse.bake with this set's
 * map, and the start of every resource reload empties the map.
 */
package bons.furious.mixin.vanilla_render_tradeoffs;

import bons.furious.patch.vanilla_render_tradeoffs.ArmorBakeReuse;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Layer bakes made inside an armour-model scope go through {@link ArmorBakeReuse#bake}; the parts it
 * keeps are dropped on the next resource reload.
 */
@Mixin(value = EntityModelSet.class, remap = false)
public abstract class EntityModelSetBakeReuseMixin {

    /** Render thread only: bake runs only while ArmorBakeReuse.active(). */
    @Unique
    private final Map<ModelLayerLocation, ModelPart> bons$baked = new HashMap<>();

    @WrapMethod(method = "m_171103_")
    private ModelPart bons$bakeLayer(final ModelLayerLocation location, final Operation<ModelPart> original) {
        // Outside the scope the map is neither read nor written, and the bake goes straight to the
        // original.
        if (!ArmorBakeReuse.active()) {
            return original.call(location);
        }
        // bake receives this instance's map by reference, so any part it stores lives here, one
        // map per model set, until the next reload clears it.
        return ArmorBakeReuse.bake(bons$baked, location, original);
    }

    @Inject(method = "m_6213_", at = @At("HEAD"))
    private void bons$reload(final ResourceManager manager, final CallbackInfo ci) {
        // Clearing at the head of reload, before anything else in the method runs, stops a part
        // baked from the old layer definitions from being handed out afterwards.
        bons$baked.clear();
    }
}
