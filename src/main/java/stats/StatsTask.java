/*
 * Answers the WireGuard tunnel's statistics map when called, whatever its kind number, so it can
 * run as a background task.
 */
package stats;

import tasks.BackgroundTask;

import vpn.WireGuardTunnel;

/**
 * Kind 1 answers the tunnel's counters.
 */
public final class StatsTask implements BackgroundTask {
    public final int kind;

    public StatsTask(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call() {
        return WireGuardTunnel.statistics();
    }
}
