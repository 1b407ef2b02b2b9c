/*
 * Lets code outside DistanceManager reach its private TickingTracker f_183901_ through the
 * TickParkDistanceManager interface, where it is typed as a plain Object.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickParkDistanceManager;

import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.TickingTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = DistanceManager.class, remap = false)
public abstract class DistanceManagerParkMixin implements TickParkDistanceManager {

    @Shadow private TickingTracker f_183901_;

    @Override
    public Object bons$tickingTracker() {
        return f_183901_;
    }
}
