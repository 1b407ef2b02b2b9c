// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec, written from this mod's calls.
package net.minecraftforge.common;

public class ForgeConfigSpec {
    /** A config value; it holds its default until set. */
    public static class ConfigValue<T> {
        private volatile T value;

        public ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        public BooleanValue(Boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        public IntValue(Integer defaultValue) {
            super(defaultValue);
        }
    }
}
