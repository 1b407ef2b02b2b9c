/*
 * Gives every LivingEntity its own slot for an EntityDataMemo.Memo through the
 * EntityDataMemoHolder interface, so other code can cast an entity to the holder and read or
 * replace its memo.
 */
package bons.furious.mixin.iceandfire_c49;

import bons.furious.patch.iceandfire_c49.EntityDataMemo;
import bons.furious.patch.iceandfire_c49.EntityDataMemoHolder;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class LivingEntityDataMemoMixin implements EntityDataMemoHolder {

	/**
	 * Null until the setter is first called.
	 */
	@Unique
	private EntityDataMemo.Memo bons$iafDataMemoField;

	@Override
	public EntityDataMemo.Memo bons$iafDataMemo() {
		return bons$iafDataMemoField;
	}

	@Override
	public void bons$iafDataMemo(final EntityDataMemo.Memo memo) {
		bons$iafDataMemoField = memo;
	}
}
