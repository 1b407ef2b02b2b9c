package bons.furious.patch.oddaccessories_coo49;

/**
 * Remembers on the player which action-bar message site was sent last, and on which tick.
 */
public interface OddCloakBarDuck {

    /** The site of the last sent message. */
    byte bons$oddaccessoriesCoo49BarSite();

    /** The tick it was sent on. */
    long bons$oddaccessoriesCoo49BarTick();

    /** Record a send. */
    void bons$oddaccessoriesCoo49BarSent(byte site, long tick);
}
