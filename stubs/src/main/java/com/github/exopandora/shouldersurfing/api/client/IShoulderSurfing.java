// Stand-in for Shoulder Surfing's com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing, written from this mod's calls.
package com.github.exopandora.shouldersurfing.api.client;

import com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker;

public interface IShoulderSurfing {
    /** The mod's one instance; null until one is made. */
    static IShoulderSurfing getInstance() {
        return Instance.current;
    }

    boolean isShoulderSurfing();

    boolean isAiming();

    IObjectPicker getObjectPicker();

    /** Stand-in only: where the mod keeps its instance (set by the mod, or a test). */
    final class Instance {
        public static volatile IShoulderSurfing current;

        private Instance() {
        }
    }
}
