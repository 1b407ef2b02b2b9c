// Stand-in for Ars Elemental's alexthw.ars_elemental.client.ClientEvents, written from this mod's calls.
package alexthw.ars_elemental.client;

public class ClientEvents {
}
