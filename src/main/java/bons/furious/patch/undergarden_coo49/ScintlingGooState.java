/*
 * Lets a scintling carry its last goo attempt: a tried flag, the x, y and z position and the tick,
 * all written together by the attempt method.
 */
package bons.furious.patch.undergarden_coo49;

/** A scintling's last goo attempt: where it stood and at which tick, once it has tried. */
public interface ScintlingGooState {
    boolean bons$undergardenCoo49GooTried();

    double bons$undergardenCoo49GooX();

    double bons$undergardenCoo49GooY();

    double bons$undergardenCoo49GooZ();

    int bons$undergardenCoo49GooTick();

    void bons$undergardenCoo49GooAttempt(double x, double y, double z, int tick);
}
