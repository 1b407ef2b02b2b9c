// Stand-in for Text Animator's snownee.textanimator.effect.params.TypedParams, written from this mod's calls.
package snownee.textanimator.effect.params;

import com.google.common.collect.ImmutableMap;

/** Parameter values by key: true for a flag, a Boolean, a Double, or the text that is no number. */
public final class TypedParams implements Params {
    private final ImmutableMap<String, Object> values;

    public TypedParams(ImmutableMap<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
