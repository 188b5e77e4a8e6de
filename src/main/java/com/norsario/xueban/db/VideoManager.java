/*
 * Stores BookVideoInfo rows in an xUtils database named book_video through one lazily created
 * instance. getInfos reloads every row into a list the instance owns. getDownloadListCount and
 * getDownloadInfo read that list, so they reflect the last getInfos call and see nothing before
 * the first one. Errors are logged or printed, not thrown.
 */
package com.norsario.xueban.db;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

public final class VideoManager {
  private static VideoManager instance;

  private final DbManager db;
  private final List<BookVideoInfo> downloadInfoList = new ArrayList<>();

  private VideoManager() {
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
        .setDbName("book_video")
        .setDbVersion(1);
    db = x.getDb(daoConfig);
  }

  public List<BookVideoInfo> getInfos() {
    // Clearing first means a failed query leaves the list empty rather than holding rows from the
    // previous load.
    downloadInfoList.clear();
    try {
      List<BookVideoInfo> infoList = db.selector(BookVideoInfo.class).findAll();
      if (infoList != null) {
        for (BookVideoInfo info : infoList) {
          downloadInfoList.add(info);
        }
      }
    } catch (DbException ex) {
      LogUtil.e(ex.getMessage(), ex);
    }
    return downloadInfoList;
  }

  public static VideoManager getInstance() {
    if (instance == null) {
      synchronized (VideoManager.class) {
        if (instance == null) {
          instance = new VideoManager();
        }
      }
    }
    return instance;
  }

  public int getDownloadListCount() {
    return downloadInfoList.size();
  }

  public BookVideoInfo getDownloadInfo(int index) {
    // index must lie between 0 and getDownloadListCount() minus 1, or ArrayList throws
    // IndexOutOfBoundsException.
    return downloadInfoList.get(index);
  }

  public void addVideo(BookVideoInfo info) {
    try {
      db.save(info);
    } catch (DbException e) {
      e.printStackTrace();
    }
  }

  public void deleteVideo(BookVideoInfo info) {
    try {
      db.delete(info);
    } catch (DbException e) {
      e.printStackTrace();
    }
  }
}
