/*
 * Polling thread that follows the downloads in its pending Vector and keeps DownloadManager's
 * static queues, notifications and listeners in step with them. Each pass first drops from
 * activeQueue any task no longer pending, then walks pending backwards. Unfinished tasks flagged
 * queued are dropped, changed progress is shown as a notification, and tasks at 100 are finished
 * off and announced to listeners. A null entry is a marker that makes activeListener get a null
 * task. Passes repeat every 5 ms while anything is pending and every second otherwise.
 */
package com.dalvolia.modules;

import com.dalvolia.acts.protectors.DownloadStatusListener;
import com.dalvolia.util.DebugLog;

import java.util.Vector;

final class TaskMonitor extends Thread {
	final DownloadManager dm;
    public Vector pending = null;
    long startedAt;
    long lastTickAt;

    TaskMonitor(DownloadManager aDownloadManager) {
    	pending = new Vector();
        this.startedAt = 0L;
        this.lastTickAt = -1L;
    	dm=aDownloadManager;
    }

    /**
     * A null marker is always appended, even if one is already pending; a task already present (by
     * equals) is not added twice.
     */
    public final void enqueue(DownloadTask aDownloadTask) {
        if (aDownloadTask == null) {
            this.pending.add(null);
        } else if ( !this.pending.contains(aDownloadTask)) {
            this.pending.add(aDownloadTask);
        }
    }

    public final void run() {
        long delay;
        while (true) {
            if (System.currentTimeMillis() > this.lastTickAt + 1000L) {
                this.lastTickAt = System.currentTimeMillis();
            }
            try {
                int i;
                // Walking from the end means removals only shift entries already visited.
                for (i = DownloadManager.activeQueue.size() - 1; i >= 0; --i) {
                    DownloadTask downloadTask = (DownloadTask) DownloadManager.activeQueue
                            .get(i);
                    if ( !this.pending.contains(downloadTask)) {
                        DownloadManager.activeQueue.remove(downloadTask);
                    }
                }
                // Removing the entry at i shifts only later, already visited entries, so stepping
                // i down still reaches every earlier one.
                i = this.pending.size() - 1;
                while (i >= 0) {
                    DownloadTask task = (DownloadTask) this.pending.get(i);
                    if (task != null) {
                        if (task.queued && (task.progress != 100)) {
                            this.pending.remove(task);
                            try {
                            	DownloadManager.activeQueue.remove(task);
                            } catch (Exception e) {
                            }
                            if (DownloadManager.activeListener != null) {
                                DownloadManager.activeListener.onStatusChanged(task, 0);
                            }
                            i--;
                            continue;
                        }else{
                        
                        // Unfinished tasks absent from downloadingMap stay pending, untouched,
                        // until they appear there.
                        if (task.progress != 100){
                        	 if (!DownloadManager.downloadingMap
                                     .containsKey(task.key)) {
                             i--;
                             continue;
                            }
                        	 // nothing changed since the last notification
                        	 if (task.progress == task.notifiedProgress && (task.notifiedState == task.state
                                     && task.notifiedPhase == task.phase)) {
                                 i--;
                                 continue;
                             }
                             // Storing the shown snapshot makes the next pass skip the task until
                             // its progress, state or phase changes.
                             task.notifiedProgress = task.progress;
                             task.notifiedState = task.state;
                             task.notifiedPhase = task.phase;
                             DownloadManager.showNotification(
                            		 LocalService.instance,
 										new StringBuilder(
 												String.valueOf(task.name))
 										.append(LocalService.instance
 														.getString(task.getStatusText()))
 										.toString(),
 										task.taskId, 2, task.progress);
                             // Each shown update pauses the pass for 500 ms, so many changing
                             // tasks slow the whole loop.
                             Thread.sleep(500L);
                        }else{
                        	 // A finished task is completed, removed from pending and passed to
                        	 // readApkInfo and saveDownloadRecord before each listener gets status
                        	 // 4.
                        	 DownloadManager.onDownloadComplete(task.localPath,
                                     task.key);
                             this.pending.remove(task);
                             DownloadManager.readApkInfo(task);
                             DownloadManager.saveDownloadRecord(task);
                             if (DownloadManager.listeners.size() > 0) {
                                 int l = 0;
                                 while (true) {
                                     if (l >= DownloadManager.listeners
                                             . size()) {
                                         break;
                                     }
                                     ((DownloadStatusListener) DownloadManager.listeners
                                            .elementAt(l)).onStatusChanged(task,
                                             4);
                                     ++l;
                                 }
                             }
                        }
                        // Reached only after a notification or a completion; the skip paths above
                        // continue before this call.
                        if (DownloadManager.activeListener != null) {
                            DownloadManager.activeListener
                                    .onStatusChanged(task, 0);
                        }
                       
                    }
                    }else{
                    	
                        // Without an activeListener the null marker stays pending, so the loop
                        // keeps seeing it and polls every 5 ms.
                        if (DownloadManager.activeListener != null) {
                            DownloadManager.activeListener.onStatusChanged(null, 0);
                            this.pending.remove(null);
                            
                        }
                    	
                    }
                    
                    i--;
                    continue;
                    
            }
                if (this.pending.size() == 0) {
                    delay = 1000;
                } else {
                    delay = 5;
                }
                Thread.sleep(delay);
                continue;
            } catch (Exception e) {

                // Any exception, including an interrupted sleep, ends the pass without its delay,
                // and the loop starts again at once.
                if (DebugLog.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }
  }
