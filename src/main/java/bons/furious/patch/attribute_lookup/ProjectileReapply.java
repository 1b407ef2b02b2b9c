package bons.furious.patch.attribute_lookup;

import bons.furious.mixin.attribute_lookup.AttributeMapReapplyAccessor;

import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code projectiledamage_weapon_modifier_unchanged_skip}: when the shooter's attribute instances
 * already hold every weapon modifier unchanged (same id, operation, amount and name, stored
 * transient), the weapon modifiers are not re-applied for each arrow.
 */
public final class ProjectileReapply {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Master kill switch for this patch (system property at class init). */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.projectiledamageWeaponModifierUnchangedSkip", "true"));

    /** Re-applications skipped. */
    public static long skipped;

    private static volatile boolean announced;

    private ProjectileReapply() {}

    /**
     * True when every modifier in {@code weaponModifiers} is still held unchanged and transient by its
     * instance in {@code shooterAttributes}. Pure reads.
     */
    public static boolean unchanged(AttributeMap shooterAttributes,
                                    Multimap<Attribute, AttributeModifier> weaponModifiers) {
        // available() is checked up front, since holdsSame would otherwise answer false for every
        // modifier.
        if (!enabled || shooterAttributes == null || weaponModifiers == null || !AttributeReapply.available()) return false;
        if (!(shooterAttributes instanceof AttributeMapReapplyAccessor attr)) return false;
        Map<Attribute, AttributeInstance> instances = attr.bons$reapplyInstances();
        AttributeSupplier supplier = attr.bons$reapplySupplier();
        if (instances == null || supplier == null) return false;

        // asMap groups all modifiers of one attribute together, so each instance is looked up
        // once.
        for (Map.Entry<Attribute, Collection<AttributeModifier>> e : weaponModifiers.asMap().entrySet()) {
            Attribute attribute = e.getKey();
            AttributeInstance instance = instances.get(attribute);
            if (instance == null) {
                // Only an attribute the entity's type does not have may be passed over.
                if (attribute == null || supplier.m_22258_(attribute)) return false;
                continue;
            }
            Collection<AttributeModifier> modifiers = e.getValue();
            // Each modifier is compared to the held one on its own, which cannot tell a repeated id
            // from a single one; repeats go to the slow path.
            if (modifiers.size() > 1 && repeats(modifiers)) return false;
            for (AttributeModifier weapon : modifiers)
                if (!AttributeReapply.holdsSame(instance, weapon, false)) return false;
        }
        // Reaching this point means every modifier matched and the caller will skip re-applying,
        // so the skip is counted here.
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: projectiledamage_weapon_modifier_unchanged_skip applies (unchanged"
                    + " weapon modifiers are no longer re-applied per arrow)");
        }
        return true;
    }

    private static boolean repeats(Collection<AttributeModifier> modifiers) {
        // A small array with a linear scan, so no set is built. Null ids return early, so seen
        // never holds null.
        UUID[] seen = new UUID[modifiers.size()];
        int count = 0;
        for (AttributeModifier modifier : modifiers) {
            UUID id = modifier == null ? null : modifier.m_22209_();
            if (id == null) return true; // a null modifier or id is left to the slow path
            for (int i = 0; i < count; i++) if (seen[i].equals(id)) return true;
            seen[count++] = id;
        }
        return false;
    }
}
