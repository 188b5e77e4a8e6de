package org.xutils.download;

/**
 * Where a download stands: queued (WAITING), running (STARTED), done (FINISHED), paused or not
 * running in this process (STOPPED), or failed (ERROR).
 */
public enum DownloadState {
    WAITING, STARTED, FINISHED, STOPPED, ERROR
}
