// Stand-in for Mahou Tsukai's stepsword.mahoutsukai.proxy.CommonProxy, written from this mod's calls.
package stepsword.mahoutsukai.proxy;

public class CommonProxy {
    /** Sets the Mystic Staff mouse sensitivity (client work: nothing here). */
    public void speedUp() {
    }
}
