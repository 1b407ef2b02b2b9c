// Stand-in for ModLauncher's cpw.mods.modlauncher.Launcher, written from this mod's calls.
// The stand-in world starts without ModLauncher, so INSTANCE stays null.
package cpw.mods.modlauncher;

import cpw.mods.modlauncher.api.IEnvironment;

public class Launcher {
    public static Launcher INSTANCE;

    private IEnvironment environment;

    public IEnvironment environment() {
        return environment;
    }
}
