/*
 * Wraps each Long2ObjectMap.put in PersistentEntitySectionManager.m_157582_. After the real put,
 * the stored TickPark.Router gets trigger(key) for the same long key. The put's previous value is
 * passed back unchanged, so the wrapped code sees the same result. With no router set, only the
 * put happens.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import bons.furious.patch.vanilla_tick_lists.TickParkRouted;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * A priority of 1001 applies this mixin after those left at the default priority of 1000.
 */
@Mixin(value = PersistentEntitySectionManager.class, remap = false, priority = 1001)
public abstract class EntityManagerParkMixin implements TickParkRouted {

    @Unique private TickPark.Router bons$tickParkRouter;

    @Override
    public void bons$setTickParkRouter(TickPark.Router router) {
        bons$tickParkRouter = router;
    }

    @WrapOperation(
        method = "m_157582_",
        at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/Long2ObjectMap;put(JLjava/lang/Object;)Ljava/lang/Object;")
    )
    private Object bons$entitiesLoaded(Long2ObjectMap map, long key, Object value, Operation<Object> original) {
        // The put runs first, so the router is triggered only once the value is already in the
        // map.
        Object previous = original.call(map, key, value);
        TickPark.Router router = bons$tickParkRouter;

        if (router != null) {
            router.trigger(key);
        }

        return previous;
    }
}
