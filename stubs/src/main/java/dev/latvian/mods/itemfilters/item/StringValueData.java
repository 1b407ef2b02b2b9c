// Stand-in for Item Filters' dev.latvian.mods.itemfilters.item.StringValueData, written from this mod's calls.
package dev.latvian.mods.itemfilters.item;

/** A filter's value: the string it was given and what the filter made of it. */
public class StringValueData<T> {
    protected final String string;
    protected final T value;

    public StringValueData(String string, T value) {
        this.string = string;
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
