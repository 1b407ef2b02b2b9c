// Stand-in for Valkyrien Skies's org.valkyrienskies.core.internal.hooks.VsiCoreHooksIn, written from this mod's calls.
package org.valkyrienskies.core.internal.hooks;

import io.netty.buffer.ByteBuf;

public interface VsiCoreHooksIn {
    /** Handles a packet a player sent; the player is VS's wrapper of it. */
    void onReceiveServer(ByteBuf buf, Object player);
}
