/*
 * Tests two SnufflesCoo49 changes. The model mixin returns the same body part list while the five
 * parts are the same objects. Entities whose level is a client level skip their regrowth. Each
 * change has its own switch, turned off inside try and restored in finally.
 */
package bons.furious.patch.snuffles_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.snuffles_coo49.SnuffleModelPartsMixin;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class SnufflesCoo49Test {
    @Test
    void theModelKeepsItsPartListWhileThePartsAreTheSame() throws Exception {
        SnuffleModelPartsMixin model = new SnuffleModelPartsMixin() {
        };
        // invoke spreads the array into the five Object arguments.
        Method parts = SnuffleModelPartsMixin.class.getDeclaredMethod("bons$snufflesCoo49BodyParts",
                Object.class, Object.class, Object.class, Object.class, Object.class);
        parts.setAccessible(true);
        Object[] five = {"head", "body", "leg0", "leg1", "leg2"};
        Object first = parts.invoke(model, five);
        assertEquals(List.of(five), first);
        // The same five objects give back the same list instance.
        assertSame(first, parts.invoke(model, five));
        Object[] other = five.clone();
        // new String makes an equal but separate leg2, and a new list comes back, so the parts are
        // compared by identity.
        other[4] = new String("leg2");
        Object second = parts.invoke(model, other);
        assertNotSame(first, second);
        SnufflesCoo49.partsEnabled = false;
        try {
            // With partsEnabled off, a new list is built even for unchanged parts.
            assertNotSame(second, parts.invoke(model, other));
        } finally {
            SnufflesCoo49.partsEnabled = true;
        }
    }

    /**
     * A LivingEntity whose m_9236_ returns the level given, null included.
     */
    static Entity in(Level level) {
        return new LivingEntity() {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
    }

    @Test
    void onlyClientSnufflesSkipTheirRegrowth() {
        Level client = new Level(true) {
        };
        // Only the level built with true, named client here, makes the entity skip; a level built
        // with false and a null level do not.
        assertTrue(SnufflesCoo49.clientSkipsRegrow(in(client)));
        assertFalse(SnufflesCoo49.clientSkipsRegrow(in(new Level(false) {
        })));
        assertFalse(SnufflesCoo49.clientSkipsRegrow(in(null)));
        SnufflesCoo49.regrowEnabled = false;
        try {
            // With regrowEnabled off, even the client entity does not skip.
            assertFalse(SnufflesCoo49.clientSkipsRegrow(in(client)));
        } finally {
            SnufflesCoo49.regrowEnabled = true;
        }
    }
}
