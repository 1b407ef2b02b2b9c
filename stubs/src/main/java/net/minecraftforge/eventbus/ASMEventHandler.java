// Stand-in for Forge's net.minecraftforge.eventbus.ASMEventHandler, written from this mod's calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventListener;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** One {@code @SubscribeEvent} method on the bus: the made class calls it, unless the event was canceled before. */
public class ASMEventHandler implements IEventListener {
    private final IEventListener handler;
    private final SubscribeEvent subInfo;
    /**
     * Always null here, so generic events are not filtered by type; Forge sets it from the
     * listener's generic parameter.
     */
    private final Type filter = null;
    private final String readable;

    public ASMEventHandler(IEventListenerFactory factory, Object target, Method method, SubscribeEvent subInfo)
            throws ReflectiveOperationException {
        this.handler = factory.create(method, target);
        this.subInfo = subInfo;
        this.readable = "ASM: " + target + " " + method.getName() + org.objectweb.asm.Type.getMethodDescriptor(method);
    }

    @Override
    public void invoke(Event event) {
        if (!event.isCanceled() || subInfo.receiveCanceled()) handler.invoke(event);
    }

    @Override
    public String toString() {
        return readable;
    }
}
