/*
 * Checks ReliquaryCharmGate.noCharm, which tells a charm tick whether an entity's type has no
 * charm registered so that the tick can return at once. The Type subclass registers itself under a
 * minecraft id and carries the per-type memo, so the tests can see whether an answer comes from
 * the memo or is recomputed after charmsChanged publishes a new definition map. The gate's state
 * is static, so each charmsChanged call replaces what earlier ones set, and the enabled switch is
 * restored in a finally.
 */
package bons.furious.patch.reliquary_charm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import reliquary.items.MobCharmDefinition;

class ReliquaryCharmGateTest {
    /** An entity type as EntityTypeCharmMemoMixin leaves it. */
    static final class Type extends EntityType<LivingEntity> implements CharmTypeMemo {
        /**
         * Holds the last value stored through the setter; the test compares it before and after a
         * repeat query to show that a memo hit writes nothing new.
         */
        int memo;
        int reads;

        Type(String name) {
            super(Set.of());
            // Registering under minecraft:<name> gives the type an id, which is matched against
            // map keys such as minecraft:charm_test_zombie.
            ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), this);
        }

        @Override
        public int bons$charmMemo() {
            reads++;
            return memo;
        }

        @Override
        public void bons$charmMemo(int value) {
            memo = value;
        }
    }

    private static LivingEntity of(EntityType<?> type) {
        return new LivingEntity() {
            @Override
            public EntityType<?> m_6095_() {
                return type;
            }
        };
    }

    @Test
    void theCharmTickReturnsAtOnceForTypesNoCharmNames() {
        Type zombie = new Type("charm_test_zombie"), pig = new Type("charm_test_pig");
        // Only zombie has a definition, so zombie keeps its tick and pig is reported charm-free.
        ReliquaryCharmGate.charmsChanged(Map.of("minecraft:charm_test_zombie", new MobCharmDefinition()));
        assertFalse(ReliquaryCharmGate.noCharm(of(zombie)));
        assertTrue(ReliquaryCharmGate.noCharm(of(pig)));
        int memo = pig.memo;
        assertTrue(ReliquaryCharmGate.noCharm(of(pig)), "from the memo");
        assertEquals(memo, pig.memo);
        // Replacing the map with one naming only pig must flip both answers, so memo values
        // written under the first map are not trusted after it.
        ReliquaryCharmGate.charmsChanged(Map.of("minecraft:charm_test_pig", new MobCharmDefinition()));
        assertFalse(ReliquaryCharmGate.noCharm(of(pig)), "a new registration outdates the memo");
        assertTrue(ReliquaryCharmGate.noCharm(of(zombie)));
    }

    @Test
    void unregisteredTypesAndTheSwitchKeepTheTick() {
        ReliquaryCharmGate.charmsChanged(Map.of());
        // A type built without registering has no id, and the test expects it to keep its tick
        // rather than be treated as charm-free.
        assertFalse(ReliquaryCharmGate.noCharm(of(new EntityType<>(Set.of()))), "a type without an id");
        // With the switch off, even a registered type that is absent from an empty map keeps its
        // tick.
        ReliquaryCharmGate.enabled = false;
        try {
            assertFalse(ReliquaryCharmGate.noCharm(of(new Type("charm_test_cow"))));
        } finally {
            ReliquaryCharmGate.enabled = true;
        }
    }
}
