// Stand-in for Immersive Armors's immersive_armors.client.OverlayRenderer, written from this mod's calls.
package immersive_armors.client;

public class OverlayRenderer {
}
