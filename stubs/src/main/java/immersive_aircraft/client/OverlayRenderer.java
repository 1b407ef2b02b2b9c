// Stand-in for Immersive Aircraft's immersive_aircraft.client.OverlayRenderer, written from this mod's calls.
package immersive_aircraft.client;

public class OverlayRenderer {
}
