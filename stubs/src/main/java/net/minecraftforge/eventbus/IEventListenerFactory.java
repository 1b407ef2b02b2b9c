// Stand-in for Forge's net.minecraftforge.eventbus.IEventListenerFactory, written from this mod's calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;

import net.minecraftforge.eventbus.api.IEventListener;

public interface IEventListenerFactory {
    IEventListener create(Method method, Object target) throws ReflectiveOperationException;

    /** The name of the class made to call the method: one per method. */
    default String getUniqueName(Method method) {
        return "net.minecraftforge.eventbus.made." + method.getDeclaringClass().getName().replace('.', '_')
                + "__" + method.getName() + "__" + method.getParameterTypes()[0].getName().replace('.', '_');
    }
}
