package bons.furious.patch.oculus_passes;

/** A render type that knows whether it is order-free quads: its sort may be left out while no shader pack is on. */
public interface OrderFreeType {
    /** Whether the type is quad-mode, has an order-independent transparency and writes no depth. */
    boolean bons$orderFreeQuads();
}
