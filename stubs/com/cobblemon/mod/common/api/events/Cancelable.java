// Stand-in for Cobblemon's Cancelable event base (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.events;

public abstract class Cancelable {
    private boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
