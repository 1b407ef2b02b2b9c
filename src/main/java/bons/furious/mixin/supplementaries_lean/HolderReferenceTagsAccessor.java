package bons.furious.mixin.supplementaries_lean;

import java.util.Set;

import net.minecraft.core.Holder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Raw view of a holder reference's tag set field.
 */
@Mixin(value = Holder.Reference.class, remap = false)
public interface HolderReferenceTagsAccessor {

	/**
	 * The field is named by its SRG name as it stands, so remapping stays off.
	 */
	@Accessor(value = "f_205749_", remap = false)
	Set<?> bons$suppTagSet();
}
