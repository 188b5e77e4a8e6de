/*
 * Maps one row of the xUtils table book_video to a serializable bean of plain getters and setters.
 * Equality and hashing use the id column alone.
 */
package com.norsario.xueban.db;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "book_video") public class BookVideoInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Primary-key column. equals and hashCode read only this field, so no other column affects
   * identity.
   */
  @Column(name = "id", isId = true) private long id;

  @Column(name = "bookId") private int bookId;

  @Column(name = "subject") private int subject;

  @Column(name = "downloaded") private boolean downloaded;

  @Column(name = "imgUrl") private String imgUrl;

  @Column(name = "videoName") private String videoName;

  @Column(name = "url") private String url;

  public String getImgUrl() {
    return imgUrl;
  }

  public void setImgUrl(String imgUrl) {
    this.imgUrl = imgUrl;
  }

  public boolean isDownloaded() {
    return downloaded;
  }

  public void setDownloaded(boolean downloaded) {
    this.downloaded = downloaded;
  }

  public int getSubject() {
    return subject;
  }

  public void setSubject(int subject) {
    this.subject = subject;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getBookId() {
    return bookId;
  }

  public void setBookId(int bookId) {
    this.bookId = bookId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getVideoName() {
    return videoName;
  }

  public void setVideoName(String videoName) {
    this.videoName = videoName;
  }

  @Override public boolean equals(Object o) {
    // Two objects with the same id are equal even if every other column differs. Two unsaved
    // objects that both still hold id 0 also compare equal.
    return this == o || o instanceof BookVideoInfo && id == ((BookVideoInfo) o).id;
  }

  @Override public int hashCode() {
    // Folds the high 32 bits into the low 32. For example, id 0x100000005 XOR 1 gives 0x100000004,
    // which the int cast turns into 4.
    return (int) (id ^ (id >>> 32));
  }
}
