/*
 * Wraps a call that builds an armour model so that, while it runs on the render thread with the
 * feature enabled, the scope depth is raised and active() reports true. bake returns the ModelPart
 * already held in the given roots map for a layer location, or bakes one and stores it there.
 * STORED and REUSED count those two outcomes.
 */
package bons.furious.patch.vanilla_render_tradeoffs;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ArmorBakeReuse {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * On unless the system property equals "false" in any letter case; any other value, or none,
     * leaves it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaArmorLayerBakeReuse", "true"));

    public static final AtomicLong STORED = new AtomicLong();
    public static final AtomicLong REUSED = new AtomicLong();

    /**
     * Nesting count of armorModel calls; armorModel changes it only on the render thread.
     */
    private static int depth;
    private static boolean announced;

    private ArmorBakeReuse() {}

    public static Model armorModel(
            final LivingEntity entity,
            final ItemStack stack,
            final EquipmentSlot slot,
            final HumanoidModel<?> parentModel,
            final Operation<Model> original) {
        if (!enabled || !RenderSystem.isOnRenderThread()) {
            return original.call(entity, stack, slot, parentModel);
        }
        // The finally lowers depth even when the wrapped call throws, so active() does not stay
        // true afterwards.
        depth++;
        try {
            return original.call(entity, stack, slot, parentModel);
        } finally {
            depth--;
        }
    }

    public static boolean active() {
        // Rechecking enabled means that turning the flag off during a call stops reuse at once.
        return depth > 0 && enabled && RenderSystem.isOnRenderThread();
    }

    public static ModelPart bake(
            final Map<ModelLayerLocation, ModelPart> roots,
            final ModelLayerLocation location,
            final Operation<ModelPart> original) {
        // A held part is returned as is, so every caller asking for the same location shares one
        // ModelPart instance.
        final ModelPart held = roots.get(location);
        if (held != null) {
            REUSED.incrementAndGet();
            return held;
        }
        final ModelPart baked = original.call(location);
        // A null location or null result is never stored, so the next call for it bakes again.
        if (location != null && baked != null) {
            roots.put(location, baked);
            STORED.incrementAndGet();
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_armor_layer_bake_reuse applies (armour models built per call reuse their baked layers until the next resource reload)");
            }
        }
        return baked;
    }

    /** Test-only helpers that raise and lower the armour-model scope depth
     *  without a real call to {@code getArmorModel}. */
    public static void enterForTest() {
        depth++;
    }

    public static void leaveForTest() {
        depth--;
    }
}
