/*
 * Passes the given list to OptimizationApp.fillRecordLabels on a background thread.
 */
package com.dalvolia.acts.protectors;

import java.util.List;

final class ListLoaderThread extends Thread {
	
	List list = null;

    public ListLoaderThread(List list){
    	this.list = list;
    }
    
    public void run(){
    	OptimizationApp.fillRecordLabels(list);
    }

}
