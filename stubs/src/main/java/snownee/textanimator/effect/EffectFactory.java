// Stand-in for Text Animator's snownee.textanimator.effect.EffectFactory, written from this mod's calls.
package snownee.textanimator.effect;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import snownee.textanimator.effect.params.Params;

public final class EffectFactory {
    private static final Map<String, Function<Params, Effect>> TYPES = new ConcurrentHashMap<>();

    private EffectFactory() {
    }

    public static void register(String name, Function<Params, Effect> factory) {
        TYPES.put(name, factory);
    }

    public static Set<String> listTypes() {
        return TYPES.keySet();
    }

    public static Effect create(String name, Params params) {
        Function<Params, Effect> factory = TYPES.get(name);
        if (factory == null) throw new IllegalArgumentException("Unknown effect: " + name);
        return factory.apply(params);
    }
}
