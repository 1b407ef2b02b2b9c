// Stand-in for Ritchie's Projectile Library's rbasamoyai.ritchiesprojectilelib.chunkloading.ChunkManager, written from this mod's calls.
package rbasamoyai.ritchiesprojectilelib.chunkloading;

public class ChunkManager {
}
