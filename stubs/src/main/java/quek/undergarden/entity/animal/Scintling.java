// Stand-in for The Undergarden's quek.undergarden.entity.animal.Scintling, written from this mod's calls.
package quek.undergarden.entity.animal;

public class Scintling {
}
