/*
 * Makes ETF's RandomPropertyException capture its stack trace only when
 * EtfPropertyExceptions.fillStack() allows it; otherwise fillInStackTrace returns the exception
 * with no frames recorded. The trace-reading paths here, getStackTrace and both printStackTrace
 * overloads, report the exception to stackRead first, then defer to Throwable.
 */
package bons.furious.mixin.etf_property_exceptions;

import bons.furious.patch.etf_property_exceptions.EtfPropertyExceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.spongepowered.asm.mixin.Mixin;

import traben.entity_texture_features.features.property_reading.properties.RandomProperty;

@Mixin(value = RandomProperty.RandomPropertyException.class, remap = false)
public abstract class RandomPropertyExceptionMixin extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Throwable's constructor calls this, so the choice is made once, when the exception is
     * created.
     */
    @Override
    public Throwable fillInStackTrace() {
        return EtfPropertyExceptions.fillStack() ? super.fillInStackTrace() : this;
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        EtfPropertyExceptions.stackRead(this);
        return super.getStackTrace();
    }

    @Override
    public void printStackTrace(PrintStream stream) {
        EtfPropertyExceptions.stackRead(this);
        super.printStackTrace(stream);
    }

    @Override
    public void printStackTrace(PrintWriter writer) {
        EtfPropertyExceptions.stackRead(this);
        super.printStackTrace(writer);
    }
}
