package bons.furious.mixin.supplementaries_lean;

import bons.furious.patch.supplementaries_lean.MapTintSlot;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Backs {@link MapTintSlot} on {@code Block} with one memoized tint per block.
 */
@Mixin(value = Block.class, remap = false)
public abstract class BlockMapTintSlotMixin implements MapTintSlot {

	/**
	 * Null until set. There is one slot per Block instance, shared by all of its states.
	 */
	@Unique
	private Object bons$mapTint;

	@Override
	public Object bons$mapTintMemo() {
		return this.bons$mapTint;
	}

	@Override
	public void bons$setMapTintMemo(final Object tint) {
		this.bons$mapTint = tint;
	}
}
