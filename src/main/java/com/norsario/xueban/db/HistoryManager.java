/*
 * Stores learning-history rows in an xUtils database named history through one lazily created
 * instance. addHistory derives date, clock and week strings from each row's time before saving.
 * getInfos reads all rows back as groups of consecutive rows that share a date string, in a list
 * it clears and refills on every call. Database errors are logged or printed, not thrown.
 */
package com.norsario.xueban.db;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

public final class HistoryManager {
  private static HistoryManager instance;

  private final DbManager db;
  private final List<List<LearnHistory>> histories = new ArrayList<>();

  private HistoryManager() {
    DbManager.DaoConfig daoConfig =
        new DbManager.DaoConfig().setDbName("history").setDbVersion(1);
    db = x.getDb(daoConfig);
  }

  public List<List<LearnHistory>> getInfos() {
    histories.clear();
    try {
      List<LearnHistory> infoList = db.selector(LearnHistory.class).findAll();
      List<LearnHistory> data = new ArrayList<>();
      // This sentinel never equals a yyyy-MM-dd date, so the first row opens a group. Grouping is
      // by adjacency in findAll order: dates A, A, B, A give the groups [A, A], [B], [A].
      String date = "date";

      if (infoList != null) {
        for (LearnHistory info : infoList) {
          if (info.getDate().equals(date)) {
            data.add(info);
          } else {
            if (!data.isEmpty()) histories.add(data);
            data = new ArrayList<>();
            data.add(info);
            date = info.getDate();
          }
        }
        // Adds the last open group, which the loop flushes only when a later date appears.
        if (!data.isEmpty()) histories.add(data);
      }
    } catch (DbException ex) {
      LogUtil.e(ex.getMessage(), ex);
    }
    return histories;
  }

  public static HistoryManager getInstance() {
    if (instance == null) {
      synchronized (HistoryManager.class) {
        if (instance == null) {
          instance = new HistoryManager();
        }
      }
    }
    return instance;
  }

  public void addHistory(LearnHistory info) {

    try {
      long time = info.getTime();
      Date date = new Date(time);

      // Both patterns and the FULL date format use the default time zone and locale. The
      // yyyy-MM-dd string set below is the key getInfos groups rows by.
      String d = new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
      String c = new java.text.SimpleDateFormat("HH:mm").format(date);// 时间

      DateFormat f = DateFormat.getDateInstance(DateFormat.FULL);
      String w = f.format(date);
      info.setDate(d);
      info.setClock(c);
      info.setWeek(w);

      db.save(info);
    } catch (DbException e) {
      e.printStackTrace();
    }
  }

  public void deleteHistory(LearnHistory info) {
    try {
      db.delete(info);
    } catch (DbException e) {
      e.printStackTrace();
    }
  }
}
