package bons.furious.patch.createsolar_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class GogglesMemoTest {
    final AtomicInteger calls = new AtomicInteger();

    /** Class.getMethod, counting its calls. */
    final Operation<Method> getMethod = args -> {
        calls.incrementAndGet();
        try {
            return ((Class<?>) args[0]).getMethod((String) args[1], (Class<?>[]) args[2]);
        } catch (NoSuchMethodException e) {
            throw sneaky(e);
        }
    };

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Test
    void aRepeatedLookupIsAnsweredFromMemory() throws Exception {
        Method length = GogglesMemo.getMethod(String.class, "length", new Class<?>[0], getMethod);
        assertSame(length, GogglesMemo.getMethod(String.class, "length", new Class<?>[0], getMethod));
        assertEquals(1, calls.get());
        Operation<Class<?>> forName = args -> {
            calls.incrementAndGet();
            return String.class;
        };
        GogglesMemo.forName("java.lang.String", forName);
        assertSame(String.class, GogglesMemo.forName("java.lang.String", forName));
        assertEquals(2, calls.get());
    }

    @Test
    void aMissIsRememberedAndThrownAgain() {
        for (int i = 0; i < 2; i++) {
            assertThrows(NoSuchMethodException.class,
                    () -> GogglesMemo.getMethod(String.class, "missing", new Class<?>[0], getMethod));
        }
        assertEquals(1, calls.get());
    }

    @Test
    void switchedOffEveryLookupIsMade() {
        GogglesMemo.enabled = false;
        try {
            GogglesMemo.getMethod(String.class, "isEmpty", new Class<?>[0], getMethod);
            GogglesMemo.getMethod(String.class, "isEmpty", new Class<?>[0], getMethod);
        } finally {
            GogglesMemo.enabled = true;
        }
        assertEquals(2, calls.get());
    }
}
