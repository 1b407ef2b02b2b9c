/*
 * Exposes a report task's name, interval, last run and stopped flag as plain getters.
 */
package bons.furious.patch.alltheleaks_c49;

/** What AtlLean reads of an All The Leaks report task (its ReportTaskMixin implements it). */
public interface ReportTaskView {
    String bons$atlName();

    int bons$atlInterval();

    int bons$atlLastRun();

    boolean bons$atlStopped();
}
