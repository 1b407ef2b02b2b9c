// Stand-in for Forge's net.minecraftforge.eventbus.ModLauncherFactory, written from this mod's calls.
// Forge uses it only under ModLauncher, which the stand-in world has not: its wrapper table stays empty.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;

import net.minecraftforge.eventbus.api.IEventListener;
import net.minecraftforge.eventbus.internal.Cache;

public class ModLauncherFactory implements IEventListenerFactory {
    private static final Cache<String, Method> PENDING = new Cache<>();

    @Override
    public IEventListener create(Method method, Object target) {
        // Always throws, unlike Forge's factory, which builds a listener.
        throw new UnsupportedOperationException("no ModLauncher here");
    }
}
