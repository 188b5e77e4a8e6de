/*
 * Holds one ranking row: who the user is, their rank, score and round time, plus the subject,
 * grade and volume the row belongs to. It is Serializable so rows can be passed between screens,
 * and it only stores what it is given.
 */
package com.talmetra.arena.module;

import java.io.Serializable;

/**
 * One row of the ranking: who, the rank (top), the score and the time the round took (ms).
 */
public class UserTopModel implements Serializable {
	/**
	 * A fixed serial version keeps passed instances readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int userID;
	private String name;
	private int subjectId;
	private int gradeID;
	private int volume;
	/**
	 * The user's place in the ranking.
	 */
	private int top;
	private int userScore;
	/**
	 * Milliseconds, the unit StrUtils.formatDuring takes, e.g. 65000 shows as 1分05秒.
	 */
	private long userTime;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setGradeID(int gradeID) {
		this.gradeID = gradeID;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getUserScore() {
		return userScore;
	}

	public void setUserScore(int userScore) {
		this.userScore = userScore;
	}

	public long getUserTime() {
		return userTime;
	}

	public void setUserTime(long userTime) {
		this.userTime = userTime;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
