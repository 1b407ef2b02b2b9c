// Stand-in for Text Animator's snownee.textanimator.effect.Effect, written from this mod's calls.
package snownee.textanimator.effect;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import snownee.textanimator.effect.params.EmptyParams;
import snownee.textanimator.effect.params.Params;
import snownee.textanimator.effect.params.TypedParams;

public class Effect {
    private final String name;
    private final Params params;

    public Effect(String name, Params params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public String serialize() {
        return name + params;
    }

    /** The effect of a tag's text: its space-separated tokens. */
    public static Effect create(String text, boolean client) {
        return create(StringUtils.split(text, ' '), client);
    }

    /** The effect named by the first token, with "key=value" parameters: a number where one parses, else the text. */
    public static Effect create(String[] input, boolean client) {
        if (!client && "typewriter".equals(input[0])) throw new IllegalArgumentException("Typewriter effect is not allowed here");
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 1; i < input.length; i++) {
            String[] pair = StringUtils.split(input[i], "=", 2);
            Object value = pair.length == 1 || "true".equals(pair[1]) || "false".equals(pair[1])
                    ? pair.length == 1 || Boolean.parseBoolean(pair[1]) : pair[1];
            try {
                if (value instanceof String text) value = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                // stays text
            }
            values.put(pair[0], value);
        }
        return EffectFactory.create(input[0], values.isEmpty() ? EmptyParams.INSTANCE : new TypedParams(ImmutableMap.copyOf(values)));
    }
}
