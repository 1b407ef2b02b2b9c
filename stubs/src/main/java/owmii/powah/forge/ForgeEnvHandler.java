// Stand-in for Powah's owmii.powah.forge.ForgeEnvHandler, written from this mod's calls.
package owmii.powah.forge;

public class ForgeEnvHandler {
}
