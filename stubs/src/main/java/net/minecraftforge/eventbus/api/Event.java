// Stand-in for Forge's net.minecraftforge.eventbus.api.Event, written from this mod's calls.
package net.minecraftforge.eventbus.api;

import net.minecraftforge.eventbus.ListenerList;

public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        // setCanceled(false) on a non-cancelable event passes here; Forge throws for either value.
        if (cancel && !isCancelable()) throw new UnsupportedOperationException("not cancelable: " + getClass().getName());
        canceled = cancel;
    }

    public ListenerList getListenerList() {
        return EventListenerHelper.getListenerList(getClass());
    }

    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    private Result result = Result.DEFAULT;

    public Result getResult() {
        return result;
    }
}
