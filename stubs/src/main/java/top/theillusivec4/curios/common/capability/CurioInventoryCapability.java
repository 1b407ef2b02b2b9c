// Stand-in for Curios's top.theillusivec4.curios.common.capability.CurioInventoryCapability, written from this mod's calls.
package top.theillusivec4.curios.common.capability;

public class CurioInventoryCapability {
    public static class CurioInventoryWrapper {
    }
}
