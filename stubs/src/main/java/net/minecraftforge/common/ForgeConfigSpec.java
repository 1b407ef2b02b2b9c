// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec, written from this mod's calls.
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class ConfigValue<T> {
        private T value;

        ConfigValue(T value) {
            this.value = value;
        }

        /**
         * Returns the held value at any time, unlike Forge, which throws before the config is
         * loaded.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        /** A value holding the default until it is set. */
        public BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }

        public BooleanValue(Boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        public IntValue(Integer defaultValue) {
            super(defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        public DoubleValue(Double defaultValue) {
            super(defaultValue);
        }
    }

    /** Whether the config file's values were read into this spec; no config file is read here. */
    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    /** Makes a spec's values; each holds its default until it is set. */
    public static class Builder {
        public <T> ConfigValue<java.util.List<? extends T>> defineList(String path, java.util.List<? extends T> defaultValue,
                java.util.function.Predicate<Object> elementValidator) {
            // Ignores the path and validator, unlike Forge.
            return new ConfigValue<>(defaultValue);
        }
    }
}
