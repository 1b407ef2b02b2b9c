// Stand-in for Xaero's Minimap's xaero.hud.minimap.module.MinimapSession, written from this mod's calls.
package xaero.hud.minimap.module;

public class MinimapSession {
}
