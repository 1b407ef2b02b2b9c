// Stand-in for MekaWeapons' meranha.mekaweapons.MekaWeapons, written from this mod's calls.
package meranha.mekaweapons;

public class MekaWeapons {
}
