package com.dalvolia.acts.protectors;

import com.dalvolia.db.sheet.ProtectAppSheet;

final class ProtectedLogLoader extends Thread {

    final ProtectedLog log;

    ProtectedLogLoader(ProtectedLog log) {
        this.log = log;
    }

    public final void run() {
        // The loading flag keeps a second loader from starting while one is running. The handler
        // clears it when the list is published.
        if (log.loading) {
            return;
        }
        log.loading = true;

        // wait until the protect app sheet has been initialized
        while (!ProtectAppSheet.isInitFinished) {
            try {
                sleep(200);
            } catch (Exception e) {
            }
        }

        ProtectedLog.loadHistory(log);
    }
}
