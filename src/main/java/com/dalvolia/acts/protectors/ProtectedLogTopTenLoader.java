/*
 * Background thread that starts one top-ten load. It waits on updateLock if a load is in progress,
 * marks a new load as running, polls every 200 ms until ProtectAppSheet finishes initializing, and
 * then calls ProtectedLogTopTen.loadRecords. The handler's SETLIST message ends the load.
 */
package com.dalvolia.acts.protectors;

import com.dalvolia.db.sheet.ProtectAppSheet;

final class ProtectedLogTopTenLoader extends Thread {

    final ProtectedLogTopTen topTen;

    ProtectedLogTopTenLoader(ProtectedLogTopTen topTen) {
        this.topTen = topTen;
    }

    public final void run() {
        // wait for a running load to deliver its list first
        synchronized (topTen.updateLock) {
            if (topTen.isLoading) {
                try {
                    topTen.updateLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        topTen.isLoading = true;

        // Exceptions thrown during sleep, including interruptions, are ignored, and polling
        // continues until isInitFinished is true.
        while (!ProtectAppSheet.isInitFinished) {
            try {
                sleep(200);
            } catch (Exception e) {
            }
        }

        ProtectedLogTopTen.loadRecords(topTen);
    }
}
