/*
 * Checks that the property exception built from the mixin's class skips filling its stack trace
 * while EtfPropertyExceptions.enabled is set, and fills it as usual once it is cleared.
 */
package bons.furious.patch.etf_property_exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.etf_property_exceptions.RandomPropertyExceptionMixin;

import org.junit.jupiter.api.Test;

/** The exception as the mixin leaves it: its overrides on a subclass of the mixin's own class. */
class EtfPropertyExceptionsTest {
    /**
     * A concrete subclass lets the test construct the exception with the mixin's overrides in
     * place.
     */
    static final class Thrown extends RandomPropertyExceptionMixin {
    }

    @Test
    void aPropertyExceptionFillsNoStackTraceWhileTheSwitchIsOn() {
        assertEquals(0, new Thrown().getStackTrace().length);
        // The switch is static and shared by all tests, so it is put back in the finally block
        // even when the assertion fails.
        EtfPropertyExceptions.enabled = false;
        try {
            assertTrue(new Thrown().getStackTrace().length > 0, "off: the trace is filled as shipped");
        } finally {
            EtfPropertyExceptions.enabled = true;
        }
    }
}
