/*
 * Sends every Mth.nextDouble(RandomSource, double, double) call and every five-argument ItemEntity
 * construction in any Block method to CentredDrops. Whatever it returns is used in their place.
 */
package bons.furious.mixin.vanilla_drops_c49;

import bons.furious.patch.vanilla_drops_c49.CentredDrops;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes the block-drop spawn offsets and the drop entity of {@code Block}'s drop helpers through
 * {@link CentredDrops}.
 */
@Mixin(value = Block.class, remap = false)
public abstract class BlockDropsCentredMixin
{

    /** Each spawn-offset Mth.nextDouble of the drop helpers. */
    @Redirect(
            method = "*",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/util/Mth;m_216263_(Lnet/minecraft/util/RandomSource;DD)D"))
    private static double bons$centredOffset(RandomSource source, double minInclusive, double maxExclusive)
    {
        // method = "*" matches any Block method with this call, not only the drop helpers. The
        // source and both bounds reach CentredDrops unchanged, and the double it returns takes the
        // place of the random draw.
        return CentredDrops.offset(source, minInclusive, maxExclusive);
    }

    /** The drop entity built with the vanilla five-argument constructor. */
    @Redirect(
            method = "*",
            at = @At(value = "NEW",
                    target = "(Lnet/minecraft/world/level/Level;DDDLnet/minecraft/world/item/ItemStack;)Lnet/minecraft/world/entity/item/ItemEntity;"))
    private static ItemEntity bons$centredItem(Level level, double x, double y, double z, ItemStack stack)
    {
        // Every construction in Block with this exact signature is matched. The entity returned
        // here is the one the calling method goes on to use, with the same level, coordinates and
        // stack it would have passed to the constructor.
        return CentredDrops.item(level, x, y, z, stack);
    }
}
