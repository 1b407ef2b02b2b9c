package bons.furious.patch.cnc_coo49;

import net.minecraft.client.renderer.PostChain;

/**
 * Client helper for the {@code cnc_sobbing_shader_own_only} patch: tells whether a post chain is
 * the Sobbing cry shader.
 */
public final class CncSobbingClient {
    private CncSobbingClient() {
    }

    public static final String CRY = "cnc:shaders/post/cry.json";

    public static boolean isCry(PostChain effect) {
        // A null chain is never the cry shader. The comparison is on the exact string.
        return effect != null && CRY.equals(effect.m_110022_());
    }
}
