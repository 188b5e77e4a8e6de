/*
 * Maps one row of the xUtils table learn_history. Each field is bound to the column of the same
 * name, and id is the key column (isId).
 */
package com.norsario.xueban.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One learning record of the "history" database: when (time, and the date, clock and week that
 * HistoryManager.addHistory derives from it) and what was learned (name).
 */
@Table(name = "learn_history") public class LearnHistory {

  @Column(name = "id", isId = true) private long id;

  @Column(name = "time") private long time;

  @Column(name = "name") private String name;

  @Column(name = "date") private String date;

  @Column(name = "clock") private String clock;

  @Column(name = "week") private String week;

  /**
   * Leaves every field at its default, 0 or null, so a row read from the table gets its values
   * from the columns.
   */
  public LearnHistory() {
  }

  /**
   * Sets only time and name. id stays 0, and date, clock and week stay null until their setters
   * are called.
   */
  public LearnHistory(long time, String name) {
    this.time = time;
    this.name = name;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getClock() {
    return clock;
  }

  public void setClock(String clock) {
    this.clock = clock;
  }

  public String getWeek() {
    return week;
  }

  public void setWeek(String week) {
    this.week = week;
  }
}
