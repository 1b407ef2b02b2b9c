/*
 * Tests ClusterBoundsFirst. It rejects positions outside a ClusterShape's ellipsoid before asking
 * the generation context, but only for the context class named by PURE_CONTEXT. quarkContext
 * generates a class under that exact name with ASM, so the name check matches in tests. Its
 * canPlaceAt always answers true, so any false seen comes from the shape check.
 */
package bons.furious.patch.zeta_clusters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.violetmoon.zeta.world.generator.multichunk.ClusterBasedGenerator.IGenerationContext;
import org.violetmoon.zeta.world.generator.multichunk.ClusterShape;

class ClusterBoundsFirstTest {
    /**
     * Centre at the origin with radii 4, 2, 4. Summing squared offset-over-radius: (4,1,0) gives
     * 1.25, which is outside, and (3,1,0) gives 0.8125, which is inside. (0,-2,0) gives exactly 1,
     * which counts as inside, and (0,0,-5) gives 1.5625, which is outside.
     */
    static final ClusterShape SHAPE = new ClusterShape(new BlockPos(0, 0, 0), new Vec3(4, 2, 4));

    /** Quark's cluster context (its anonymous class, by name): answers true for every position. */
    static IGenerationContext quarkContext() throws Exception {
        String name = ClusterBoundsFirst.PURE_CONTEXT.replace('.', '/');
        String context = IGenerationContext.class.getName().replace('.', '/');
        // COMPUTE_MAXS recomputes stack and locals, which is why visitMaxs is given zeros.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        // A public Java 17 class that extends Object and implements IGenerationContext.
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", new String[] {context});
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        // canPlaceAt returns the constant true.
        MethodVisitor can = writer.visitMethod(Opcodes.ACC_PUBLIC, "canPlaceAt", "(Lnet/minecraft/core/BlockPos;)Z", null, null);
        can.visitInsn(Opcodes.ICONST_1);
        can.visitInsn(Opcodes.IRETURN);
        can.visitMaxs(0, 0);
        byte[] bytes = writer.toByteArray();
        // The child loader delegates to IGenerationContext's loader so the interface resolves, and
        // define exposes the protected defineClass. A null name lets the class bytes supply it.
        Class<?> type = new ClassLoader(IGenerationContext.class.getClassLoader()) {
            Class<?> define() {
                return defineClass(null, bytes, 0, bytes.length);
            }
        }.define();
        return (IGenerationContext) type.getConstructor().newInstance();
    }

    /** Quark's context is not asked for positions outside the ellipsoid; inside it is. */
    @Test
    void quarkClustersTestTheirShapeFirst() throws Exception {
        IGenerationContext quark = quarkContext();
        assertFalse(ClusterBoundsFirst.canPlaceAt(quark, new BlockPos(4, 1, 0), SHAPE));
        assertTrue(ClusterBoundsFirst.canPlaceAt(quark, new BlockPos(3, 1, 0), SHAPE));
        // announced is set once the shape-first path has run for the named context.
        assertTrue(ClusterBoundsFirst.announced);
    }

    /** Any other context is always asked. */
    @Test
    void otherContextsAreAlwaysAsked() {
        List<BlockPos> asked = new ArrayList<>();
        // The lambda records each position asked and returns true from add, so even the far
        // position 40 is both asked and accepted.
        IGenerationContext other = pos -> asked.add(pos);
        assertTrue(ClusterBoundsFirst.canPlaceAt(other, new BlockPos(40, 0, 0), SHAPE));
        assertEquals(1, asked.size());
    }

    /** The ellipsoid: a value of exactly 1 counts as inside. */
    @Test
    void ellipsoidBounds() {
        assertTrue(ClusterBoundsFirst.outside(SHAPE, new BlockPos(4, 1, 0)));
        assertFalse(ClusterBoundsFirst.outside(SHAPE, new BlockPos(3, 1, 0)));
        assertFalse(ClusterBoundsFirst.outside(SHAPE, new BlockPos(0, -2, 0)));
        assertTrue(ClusterBoundsFirst.outside(SHAPE, new BlockPos(0, 0, -5)));
    }
}
