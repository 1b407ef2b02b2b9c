/*
 * Wraps the copper drone's modifierId lookup so that the "armor" and "speed" ids are derived once
 * through the original method and then served from fields on the entity, while other names and the
 * disabled case call the original directly. The stored ids are tied to the entity uuid recorded in
 * bons$summonityCoo49DroneFrom, and both are dropped when that uuid changes.
 */
package bons.furious.mixin.summonity_coo49;

import bons.furious.patch.summonity_coo49.DroneIds;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/*
 * DroneIds - a drone's "armor" and "speed" modifier ids are memoized per entity
 * uuid and reset when the uuid changes. Other names fall through untouched.
 */
@Mixin(targets = "com.fevzi.summonity.entity.SummonedCopperDroneEntity", remap = false)
public abstract class SummonityDroneIdMixin {

	@Unique
	private UUID bons$summonityCoo49DroneFrom;

	@Unique
	private UUID bons$summonityCoo49DroneArmor;

	@Unique
	private UUID bons$summonityCoo49DroneSpeed;

	@WrapMethod(method = "modifierId(Ljava/lang/String;)Ljava/util/UUID;")
	private UUID bons$summonityCoo49DroneId(final String name, final Operation<UUID> original) {
		if (!DroneIds.enabled) {
			return original.call(name);
		}
		final boolean isArmor = "armor".equals(name);
		if (!isArmor && !"speed".equals(name)) {
			return original.call(name);
		}
		final UUID from = ((Entity) (Object) this).m_20148_();
		// The memo resets when the uuid is null or is not the same object as the recorded one; a
		// later call returning that same uuid object keeps both stored ids.
		if (from != this.bons$summonityCoo49DroneFrom || from == null) {
			this.bons$summonityCoo49DroneFrom = from;
			this.bons$summonityCoo49DroneArmor = null;
			this.bons$summonityCoo49DroneSpeed = null;
		}
		// isArmor picks the slot; a hit is passed to DroneIds.reused with the name and original
		// operation before it is returned.
		final UUID cached = isArmor ? this.bons$summonityCoo49DroneArmor : this.bons$summonityCoo49DroneSpeed;
		if (cached != null) {
			DroneIds.reused(cached, name, original);
			return cached;
		}
		final UUID derived = original.call(name);
		// without an entity uuid the result is not memoized
		if (from != null) {
			if (isArmor) this.bons$summonityCoo49DroneArmor = derived; else this.bons$summonityCoo49DroneSpeed = derived;
		}
		return derived;
	}
}
