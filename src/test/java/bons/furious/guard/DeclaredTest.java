/*
 * Checks Declared.inherits and Declared.holder against small hierarchies. A class inherits a
 * method until some class between it and the given ancestor declares it, and a compiler bridge
 * does not count as a declaration. When no class declares the method, an interface default is its
 * holder, the most specific default winning. A class whose methods cannot be read counts as
 * overriding and has no holder.
 */
package bons.furious.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

class DeclaredTest {
    static class Base {
        public Object get() {
            return null;
        }
    }

    static class Plain extends Base {
    }

    static class Own extends Plain {
        @Override
        public String get() {
            return "";
        }
    }

    /** Inherits get from a class it cannot name publicly: javac adds a bridge, which is no declaration. */
    public static class Shown extends Base {
    }

    interface Api {
        default int size() {
            return 0;
        }
    }

    interface Narrow extends Api {
        @Override
        default int size() {
            return 1;
        }
    }

    /**
     * Both lists Api as well as Narrow, but Narrow's default overrides Api's, so Narrow is the
     * holder.
     */
    static class Both implements Api, Narrow {
    }

    static class Declares implements Narrow {
        @Override
        public int size() {
            return 2;
        }
    }

    /**
     * Matches Base.get's erased descriptor, which for Own is only the bridge method while its own
     * get returns String.
     */
    private static final MethodType GET = MethodType.methodType(Object.class);
    private static final MethodType SIZE = MethodType.methodType(int.class);

    @Test
    void aSubclassInheritsUntilItOverrides() {
        assertTrue(Declared.inherits(Plain.class, Base.class, "get", GET));
        // A covariant override leaves a bridge with the exact signature; the override still counts.
        assertFalse(Declared.inherits(Own.class, Base.class, "get", GET));
        assertEquals(Own.class, Declared.holder(Own.class, "get", GET));
    }

    @Test
    void aBridgeAloneIsNoDeclaration() throws NoSuchMethodException {
        assertTrue(Shown.class.getDeclaredMethod("get").isBridge());
        assertTrue(Declared.inherits(Shown.class, Base.class, "get", GET));
    }

    @Test
    void interfaceDefaultsHoldWhenNoClassDeclares() {
        // The anonymous class implements only Api, so Api's default is the holder.
        assertEquals(Api.class, Declared.holder(new Api() {}.getClass(), "size", SIZE));
        assertEquals(Narrow.class, Declared.holder(Both.class, "size", SIZE));
        assertEquals(Declares.class, Declared.holder(Declares.class, "size", SIZE));
        // A name no class or interface has gives null.
        assertNull(Declared.holder(Both.class, "absent", SIZE));
    }

    @Test
    void aReflectionFailureCountsAsOverridden() throws IllegalAccessException {
        // A subclass with a method whose parameter type is missing: reading its methods fails.
        ClassWriter w = new ClassWriter(0);
        // DeclaredBroken extends Base and has an abstract method taking the class Missing, which
        // does not exist; lookup().defineClass needs the new class in this test's package, which
        // the name keeps.
        w.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "bons/furious/guard/DeclaredBroken", null, "bons/furious/guard/DeclaredTest$Base", null);
        w.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "x", "(Lbons/furious/guard/Missing;)V", null, null).visitEnd();
        Class<?> broken = MethodHandles.lookup().defineClass(w.toByteArray());
        // Because its methods cannot be read, inherits answers false and holder answers null
        // instead of throwing.
        assertFalse(Declared.inherits(broken, Base.class, "get", GET));
        assertNull(Declared.holder(broken, "get", GET));
    }
}
