package org.xutils.download;

import android.database.Cursor;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.db.sqlite.ColumnDbType;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * The app's downloads (books, listening packs, videos), kept in the "download" database so the
 * lists survive a restart. Each running download is an x.http() file request; its progress
 * moves the DownloadInfo through WAITING, STARTED and then FINISHED, STOPPED (cancelled) or
 * ERROR, saves it, and is shown by the row's DownloadViewHolder. A download that was running when
 * the app ended is STOPPED on the next start.
 */
public final class DownloadManager {

    private static final int MAX_DOWNLOAD_THREAD = 3;

    private static DownloadManager instance;

    private final DbManager db;
    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    private final ConcurrentHashMap<DownloadInfo, DownloadCallback> callbackMap =
            new ConcurrentHashMap<DownloadInfo, DownloadCallback>();

    private DownloadManager() {
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new StateConverter());
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("download").setDbVersion(1);
        db = x.getDb(daoConfig);
        try {
            List<DownloadInfo> infoList = db.selector(DownloadInfo.class).findAll();
            if (infoList != null) {
                for (DownloadInfo info : infoList) {
                    if (info.getState() == DownloadState.WAITING || info.getState() == DownloadState.STARTED) {
                        info.setState(DownloadState.STOPPED);
                        db.update(info, "state");
                    }
                    downloadInfoList.add(info);
                }
            }
        } catch (DbException ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /** All downloads, oldest first; the manager's own list, so it shows later changes. */
    public List<DownloadInfo> getInfos() {
        return downloadInfoList;
    }

    /**
     * Starts downloading url to savePath for the book (label, bookType, bookId, cover imgUrl).
     * A download of the same url already on the list is started again in its record; one that
     * is running only gets the new row. holder may be null (no row shows it).
     */
    public synchronized void startDownload(String url, String imgUrl, String savePath, String label,
            boolean autoResume, boolean autoRename, DownloadViewHolder holder, int bookType, int bookId)
            throws DbException {
        DownloadInfo info = null;
        for (DownloadInfo d : downloadInfoList) {
            if (url.equals(d.getUrl())) {
                info = d;
                break;
            }
        }
        if (info == null) {
            info = new DownloadInfo();
            info.setUrl(url);
            info.setImgUrl(imgUrl);
            info.setFileSavePath(new File(savePath).getAbsolutePath());
            info.setBookName(label);
            info.setAutoResume(autoResume);
            info.setAutoRename(autoRename);
            info.setBookType(bookType);
            info.setBookId(bookId);
            info.setState(DownloadState.WAITING);
            db.saveBindingId(info);
            downloadInfoList.add(info);
        }
        start(info, holder);
    }

    /**
     * Goes on with a download of the list: a running one only gets the new row; any other
     * (stopped, failed, or not running since the app started) is started again and, with
     * autoResume, continues where its file ends.
     */
    public synchronized void startDownload2(DownloadInfo info, DownloadViewHolder holder) {
        start(info, holder);
    }

    /** Cancels the download; it becomes STOPPED and can be started again. */
    public synchronized void stopDownload(DownloadInfo info) {
        DownloadCallback callback = callbackMap.get(info);
        if (callback != null) {
            callback.cancel();
        } else if (info.getState() == DownloadState.WAITING || info.getState() == DownloadState.STARTED) {
            info.setState(DownloadState.STOPPED);
            save(info);
        }
    }

    /** Cancels the download and removes its record; a saved file stays. */
    public synchronized void delete(DownloadInfo info) {
        DownloadCallback callback = callbackMap.remove(info);
        if (callback != null) {
            callback.cancel();
        }
        downloadInfoList.remove(info);
        try {
            db.delete(info);
        } catch (DbException ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
    }

    private void start(DownloadInfo info, DownloadViewHolder holder) {
        if (holder != null) {
            holder.update(info);
        }
        DownloadCallback running = callbackMap.get(info);
        if (running != null && running.switchViewHolder(holder)) {
            return;
        }
        DownloadCallback callback = new DownloadCallback(info, holder);
        RequestParams params = new RequestParams(info.getUrl());
        params.setAutoResume(info.isAutoResume());
        params.setAutoRename(info.isAutoRename());
        params.setSaveFilePath(info.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        callbackMap.put(info, callback);
        callback.setCancelable(x.http().get(params, callback));
    }

    private void save(DownloadInfo info) {
        try {
            db.update(info);
        } catch (DbException ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
    }

    /** Moves one download's record along with its request and tells its row (if any). */
    private class DownloadCallback implements Callback.ProgressCallback<File> {

        private final DownloadInfo info;
        private DownloadViewHolder holder;
        private Callback.Cancelable cancelable;
        private boolean cancelled;

        DownloadCallback(DownloadInfo info, DownloadViewHolder holder) {
            this.info = info;
            this.holder = holder;
        }

        void setCancelable(Callback.Cancelable cancelable) {
            this.cancelable = cancelable;
        }

        /** Shows the download in another row; false when it is being cancelled. */
        synchronized boolean switchViewHolder(DownloadViewHolder holder) {
            if (cancelled) {
                return false;
            }
            if (holder != null) {
                this.holder = holder;
            }
            return true;
        }

        synchronized void cancel() {
            cancelled = true;
            if (cancelable != null) {
                cancelable.cancel();
            }
        }

        @Override
        public void onWaiting() {
            info.setState(DownloadState.WAITING);
            save(info);
            if (holder != null) {
                holder.onWaiting();
            }
        }

        @Override
        public void onStarted() {
            info.setState(DownloadState.STARTED);
            save(info);
            if (holder != null) {
                holder.onStarted();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (!isDownloading) {
                return;
            }
            info.setState(DownloadState.STARTED);
            if (total > 0) {
                info.setFileLength(total);
                info.setProgress((int) (current * 100 / total));
            }
            save(info);
            if (holder != null) {
                holder.onLoading(total, current);
            }
        }

        @Override
        public void onSuccess(File result) {
            info.setState(DownloadState.FINISHED);
            info.setProgress(100);
            info.setFileLength(result.length());
            info.setFileSavePath(result.getAbsolutePath());
            save(info);
            if (holder != null) {
                holder.onSuccess(result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            info.setState(DownloadState.ERROR);
            save(info);
            if (holder != null) {
                holder.onError(ex, isOnCallback);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            info.setState(DownloadState.STOPPED);
            save(info);
            if (holder != null) {
                holder.onCancelled(cex);
            }
        }

        @Override
        public void onFinished() {
            callbackMap.remove(info, this);
        }
    }

    /** Keeps a DownloadState in its column by name. */
    private static class StateConverter implements ColumnConverter<DownloadState> {
        @Override
        public DownloadState getFieldValue(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : DownloadState.valueOf(cursor.getString(index));
        }

        @Override
        public Object fieldValue2DbValue(DownloadState fieldValue) {
            return fieldValue == null ? null : fieldValue.name();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.TEXT;
        }
    }
}
