/*
 * A getter and setter pair for the single byte each living entity carries.
 */
package bons.furious.patch.fallentraits_coo49;

/** A byte of streak state per living entity (the mixin FtStreakStateMixin). */
public interface FtStreakDuck {
    byte bons$fallentraitsCoo49Streak();

    void bons$fallentraitsCoo49SetStreak(byte value);
}
