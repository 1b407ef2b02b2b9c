/*
 * Keeps, per VoxelShape instance, the box list that m_83220_ gets from m_83299_. Only shapes that
 * ClipBoxes.keepable accepts are kept. Later calls return the kept list, or in shadow mode
 * whatever ClipBoxes.shadow returns for the shape and kept list.
 */
package bons.furious.mixin.vanilla_lookup_loops;

import bons.furious.patch.vanilla_lookup_loops.ClipBoxes;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value=VoxelShape.class, remap=false)
public abstract class VoxelShapeClipBoxesMixin
{
    @Unique
    private List<AABB> bons$clipBoxes;

    @Redirect(method="m_83220_", at=@At(value="INVOKE", target="Lnet/minecraft/world/phys/shapes/VoxelShape;m_83299_()Ljava/util/List;"))
    private List<AABB> bons$keptBoxes(VoxelShape shape)
    {
        if(!ClipBoxes.enabled)
        {
            return shape.m_83299_();
        }

        List<AABB> kept=bons$clipBoxes;
        // Once stored, the list serves every later call on this shape, because nothing here clears
        // it.
        if(kept!=null)
        {
            return ClipBoxes.SHADOW?ClipBoxes.shadow(shape, kept):kept;
        }

        // The first call returns the fresh list, not ClipBoxes.keep's result, so the kept copy is
        // first seen on the second call.
        List<AABB> fresh=shape.m_83299_();
        if(ClipBoxes.keepable(shape))
        {
            bons$clipBoxes=ClipBoxes.keep(fresh);
        }
        return fresh;
    }
}
