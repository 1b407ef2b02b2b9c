// Stand-in for Brutality's net.goo.brutality.entity.capabilities.EntityCapabilities, written from this mod's calls.
package net.goo.brutality.entity.capabilities;

public class EntityCapabilities {
    public static class EntityEffectCap {
        private boolean miracleBlighted;

        public boolean isMiracleBlighted() {
            return miracleBlighted;
        }

        public void setMiracleBlighted(boolean miracleBlighted) {
            this.miracleBlighted = miracleBlighted;
        }
    }
}
