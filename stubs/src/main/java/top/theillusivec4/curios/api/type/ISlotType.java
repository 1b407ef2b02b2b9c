// Stand-in for Curios' top.theillusivec4.curios.api.type.ISlotType, written from this mod's calls.
package top.theillusivec4.curios.api.type;

public interface ISlotType {
}
