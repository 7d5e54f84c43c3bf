// Stand-in for Play Core's AppUpdateInfo (app-update): the answer of an update check.
package com.google.android.play.core.appupdate;

public final class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /** No update is ever offered here, so there is no newer version code. */
    public int availableVersionCode() {
        return 0;
    }
}
