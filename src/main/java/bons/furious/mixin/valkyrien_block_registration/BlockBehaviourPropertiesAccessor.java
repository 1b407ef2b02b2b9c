/*
 * Gives read access to the Properties object a BlockBehaviour holds, by casting a block to this
 * interface; Mixin generates the getter.
 */
package bons.furious.mixin.valkyrien_block_registration;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = BlockBehaviour.class, remap = false)
public interface BlockBehaviourPropertiesAccessor {

    @Accessor(value = "f_60439_", remap = false)
    BlockBehaviour.Properties bons$properties();

}
