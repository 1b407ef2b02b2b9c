/*
 * Tests DensityAudit. fields lists instance fields, and refusal accepts trees built from
 * Minecraft's density functions while naming a foreign class when one appears. Walk reports a
 * height dependency value and whether a tree is clean. cycle builds a HolderHolder whose function
 * contains that same holder, so each check must end on a loop.
 */
package bons.pure.terrain;

import bons.furious.TestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions.Ap2;
import net.minecraft.world.level.levelgen.DensityFunctions.Constant;
import net.minecraft.world.level.levelgen.DensityFunctions.HolderHolder;
import net.minecraft.world.level.levelgen.DensityFunctions.Noise;
import net.minecraft.world.level.levelgen.DensityFunctions.TwoArgumentSimpleFunction.Type;
import org.junit.jupiter.api.Test;

class DensityAuditTest {
    /**
     * The static field shared must not be listed; only first is.
     */
    static class Parent {
        static int shared;
        Object first;
    }

    static class Child extends Parent {
        double second;
        Object third;
    }

    /**
     * An enum yields no fields, so Enum's own inherited fields are not listed.
     */
    enum Kind { ONE }


    /**
     * Noise's third argument is its y scale. At 0 this tree ignores height, so its dependency is
     * 0; the 0.5 used later makes it nonzero.
     */
    private static final DensityFunction FLAT = new Ap2(Type.ADD, new Constant(1), new Noise(null, 0.25, 0));

    /** A holder whose function reaches the holder again. */
    private static DensityFunction cycle(DensityFunction other) {
        // The one-slot array lets the holder's supplier reach the Ap2 built after the holder.
        DensityFunction[] held = new DensityFunction[1];
        HolderHolder holder = new HolderHolder(() -> held[0]);
        held[0] = new Ap2(Type.MUL, holder, other);
        return holder;
    }

    @Test
    void fieldsAreInstanceFieldsSuperclassFirstInDeclarationOrder() {
        assertEquals(List.of("first", "second", "third"), DensityAudit.fields(Child.class).stream().map(Field::getName).toList());
        assertEquals(List.of(), DensityAudit.fields(Kind.class));
    }

    @Test
    void refusalAcceptsMinecraftsTreesAndNamesAForeignNode() {
        // A non-function argument and a null among the arguments are passed over, and refusal
        // returns null.
        assertNull(DensityAudit.refusal(FLAT, "not a function", null));
        assertNull(DensityAudit.refusal(cycle(FLAT)));
        String refusal = DensityAudit.refusal(FLAT, cycle(new TestSupport.ForeignDensity()));
        assertTrue(refusal.contains(TestSupport.ForeignDensity.class.getName()), refusal);
    }

    @Test
    void walkTellsYDependenceAndCleanness() {
        DensityAudit.Walk walk = new DensityAudit.Walk();
        assertEquals(0, walk.dependency(cycle(FLAT)));
        assertNotEquals(0, walk.dependency(new Ap2(Type.ADD, FLAT, new Noise(null, 0.25, 0.5))));
        assertTrue(walk.clean(FLAT));
        DensityFunction foreign = new Ap2(Type.ADD, FLAT, new TestSupport.ForeignDensity());
        // One foreign node makes the tree unclean and its dependency nonzero.
        assertFalse(walk.clean(foreign));
        assertNotEquals(0, walk.dependency(foreign));
    }
}
