// Stand-in for The Undergarden's quek.undergarden.entity.rotspawn.RotspawnMonster, written from this mod's calls.
package quek.undergarden.entity.rotspawn;

public class RotspawnMonster {
}
