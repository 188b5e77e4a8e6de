/*
 * Holds one video of the list as read-only values. There are no setters and no constructor, so the
 * fields keep whatever the object was filled with.
 */
package com.norsario.xueban.entity;

/**
 * A video of the shop's video list.
 */
public class Video {
	private String video_name;
	private String video_url;
	private String video_image_url;
	private String video_info;
	private String video_bak;
	/**
	 * If these three ints are never filled, they read as 0.
	 */
	private int subject_id;
	private int grade_id;
	private int publish_id;

	public String getVideo_name() {
		return video_name;
	}

	public String getVideo_url() {
		return video_url;
	}

	public String getVideo_image_url() {
		return video_image_url;
	}

	public String getVideo_info() {
		return video_info;
	}

	public String getVideo_bak() {
		return video_bak;
	}

	public int getSubject_id() {
		return subject_id;
	}

	public int getGrade_id() {
		return grade_id;
	}

	public int getPublish_id() {
		return publish_id;
	}
}
