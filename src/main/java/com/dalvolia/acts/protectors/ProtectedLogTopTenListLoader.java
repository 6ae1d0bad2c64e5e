/*
 * Runs ProtectedLogTopTen.fillRecordDetails on the given list on its own thread once started.
 */
package com.dalvolia.acts.protectors;

import java.util.List;

final class ProtectedLogTopTenListLoader extends Thread {

    List list = null;

    public ProtectedLogTopTenListLoader(List list) {
        this.list = list;
    }

    public final void run() {
        ProtectedLogTopTen.fillRecordDetails(list);
    }
}
