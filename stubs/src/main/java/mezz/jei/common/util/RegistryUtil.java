// Stand-in for JEI's mezz.jei.common.util.RegistryUtil, written from this mod's calls.
package mezz.jei.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** JEI's way to the game's registries; the stand-in holds the ones a launcher or test gives it, else empty ones. */
public final class RegistryUtil {
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new ConcurrentHashMap<>();

    private RegistryUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        Registry<?> registry = REGISTRIES.get(key);
        if (registry != null) return (Registry<T>) registry;
        return new Registry<T>() {
            @Override
            public ResourceLocation m_7981_(T value) {
                // Every value is unregistered here, since this registry holds none.
                return null;
            }

            @Override
            public java.util.Iterator<T> iterator() {
                return java.util.Collections.emptyIterator();
            }
        };
    }

    /** Sets the registry the key stands for, none for null. */
    public static <T> void standIn(ResourceKey<? extends Registry<T>> key, Registry<T> registry) {
        if (registry == null) REGISTRIES.remove(key);
        else REGISTRIES.put(key, registry);
    }
}
