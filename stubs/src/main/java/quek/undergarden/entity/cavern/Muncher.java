// Stand-in for The Undergarden's quek.undergarden.entity.cavern.Muncher, written from this mod's calls.
package quek.undergarden.entity.cavern;

public class Muncher {
}
