/*
 * Runs ProtectActivity.bindPermissionItems on the given list from its own thread once a caller
 * starts it.
 */
package com.dalvolia.acts.protectors;

import java.util.List;

final class ProtectAppListLoader extends Thread {

    List list = null;

    public ProtectAppListLoader(List list) {
        this.list = list;
    }

    public final void run() {
        ProtectActivity.bindPermissionItems(list);
    }
}
