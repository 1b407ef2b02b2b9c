// Stand-in for Forge's net.minecraftforge.fml.loading.FMLLoader, written from this mod's calls.
package net.minecraftforge.fml.loading;

public class FMLLoader {
    /** The loading mod list, the one LoadingModList.get() answers. */
    public static LoadingModList getLoadingModList() {
        return LoadingModList.get();
    }
}
