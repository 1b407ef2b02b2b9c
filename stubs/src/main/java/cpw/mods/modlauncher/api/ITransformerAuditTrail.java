// Stand-in for ModLauncher's cpw.mods.modlauncher.api.ITransformerAuditTrail, written from this mod's calls.
package cpw.mods.modlauncher.api;

public interface ITransformerAuditTrail {
    String getAuditString(String className);
}
