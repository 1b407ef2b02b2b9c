package bons.furious.patch.capability_callers;

/** A per-holder handle table used by [CallerCapabilityHandles]. */
public interface CallerHandleTableHolder {
    Object[] bons$callerHandles();
    void bons$setCallerHandles(Object[] table);
}
