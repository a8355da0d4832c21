/*
 * Background task that starts the WireGuard tunnel for the activity with a configuration map and
 * returns null. The kind given to the constructor says how the map is packed inside the payload.
 */
package vpn;

import app.bralato.client.MainActivity;

import java.util.Map;

import tasks.BackgroundTask;

import tuples.ValuePair;

public final class MapApplyTask implements BackgroundTask {
    public final int kind;
    public final MainActivity activity;
    public final Object payload;

    public MapApplyTask(MainActivity mainActivity, Object payload, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.payload = payload;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        Object payload = this.payload;
        MainActivity activity = this.activity;
        // Kind 0 takes the payload as the map itself. Any other kind expects a ValuePair whose
        // first slot holds the map. A payload of the wrong type throws ClassCastException.
        switch (kind) {
            case 0:
                Map map = (Map) payload;
                WireGuardTunnel.INSTANCE.connect(activity, map);
                return null;
            default:
                ValuePair pair = (ValuePair) payload;
                WireGuardTunnel.INSTANCE.connect(activity, (Map) pair.first);
                return null;
        }
    }
}
