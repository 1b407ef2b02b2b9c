/*
 * Exposes two boolean flags of BlockBehaviour.Properties through Mixin-generated getters, reached
 * by casting a Properties instance to this interface.
 */
package bons.furious.mixin.valkyrien_block_registration;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = BlockBehaviour.Properties.class, remap = false)
public interface PropertiesSolidAccessor {

    @Accessor(value = "f_279618_", remap = false)
    boolean bons$forceSolidOn();

    @Accessor(value = "f_279665_", remap = false)
    boolean bons$forceSolidOff();

}
