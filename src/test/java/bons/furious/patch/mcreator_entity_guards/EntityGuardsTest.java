/*
 * Tests EntityGuards.filter, which lets LivingTickEvents reach a mod's handler only for GeckoLib
 * entities, and TargetGuards with EntityGuardsPlugin, which decide whether a guard mixin may
 * apply. Each guard is applied only when its mixin name, its recorded target, a loaded mod and a
 * readable target class all agree.
 */
package bons.furious.patch.mcreator_entity_guards;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.loading.LoadingModList;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoEntity;

class EntityGuardsTest {
    /**
     * BORN pairs the guard mixin's full name with BORN_TARGET, its recorded target class.
     */
    static final String BORN = TargetGuards.PKG + "BornInChaosEntityGuardMixin";
    static final String BORN_TARGET = "net.mcreator.borninchaosv.init.EntityAnimationFactory";

    static final class Geo extends LivingEntity implements GeoEntity {
    }

    @Test
    void theHandlerGetsNoTickOfEntitiesThatAreNotGeckoLibEntities() {
        LivingEvent.LivingTickEvent plain = new LivingEvent.LivingTickEvent(new LivingEntity() {
        });
        LivingEvent.LivingTickEvent geo = new LivingEvent.LivingTickEvent(new Geo());
        // null drops the event; returning the event itself lets it through.
        assertNull(EntityGuards.filter(plain));
        assertSame(geo, EntityGuards.filter(geo));
        LivingEvent.LivingTickEvent sub = new LivingEvent.LivingTickEvent(null) {
        };
        // An anonymous subclass passes even with a null entity, since only the exact event class
        // is filtered.
        assertSame(sub, EntityGuards.filter(sub), "only the exact event class");
        EntityGuards.enabled = false;
        try {
            assertSame(plain, EntityGuards.filter(plain));
        } finally {
            EntityGuards.enabled = true;
        }
    }

    @Test
    void aGuardAppliesOnlyToItsRecordedClassOfALoadedModWhoseMethodCanBeChecked() {
        // An unknown mixin or a target other than the recorded one is refused before the mod list
        // matters.
        assertFalse(TargetGuards.tested(TargetGuards.PKG + "Unknown", BORN_TARGET));
        assertFalse(TargetGuards.tested(BORN, "net.mcreator.luminousbeasts.init.EntityAnimationFactory"));
        // The mod list now holds only minecraft; null in finally puts back the unset state.
        LoadingModList.standIn(List.of("minecraft"));
        try {
            assertFalse(TargetGuards.tested(BORN, BORN_TARGET), "mod absent");
            LoadingModList.standIn(List.of("minecraft", "born_in_chaos_v1"));
            // The slash form cannot be read as a class name, so the guard is refused even with its
            // mod loaded.
            assertFalse(TargetGuards.tested(BORN, BORN_TARGET.replace('.', '/')), "class not readable");
        } finally {
            LoadingModList.standIn(null);
        }
        // With no mod list at all the plugin refuses the mixin.
        assertFalse(new EntityGuardsPlugin().shouldApplyMixin(BORN_TARGET, BORN), "no mod list");
    }
}
