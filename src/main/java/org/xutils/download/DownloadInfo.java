/*
 * Persists one download as a row of the "download" table through the xUtils column annotations,
 * with id as the key. Besides the file's address and save path, it carries the book the file
 * belongs to, the download's state, progress and length, and two flags for resuming and renaming.
 * Instances compare and hash on id alone, so two objects from the same row are equal even when
 * their other fields differ.
 */
package org.xutils.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One download of the "download" table: the file's address and where it is saved, the book it
 * belongs to (name, type, id, cover), and how far it got (state, progress in percent, length).
 * Equality and hashing use only the id column.
 */
@Table(name = "download")
public class DownloadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is both the row key and the only field used by equals and hashCode, so it should not
     * change while the object sits in a hashed collection.
     */
    @Column(name = "id", isId = true)
    private long id;

    @Column(name = "url")
    private String url;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    @Column(name = "bookName")
    private String bookName;

    @Column(name = "bookType")
    private int bookType;

    @Column(name = "bookId")
    private int bookId;

    @Column(name = "imgUrl")
    private String imgUrl;

    /**
     * A new download starts as STOPPED until something sets another state.
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;

    @Column(name = "progress")
    private int progress;

    /**
     * The length is a long, so files over 2 GB fit.
     */
    @Column(name = "fileLength")
    private long fileLength;

    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    @Override
    public boolean equals(Object o) {
        // Book, path, state and progress are ignored, so a stale copy equals a fresh one with the
        // same id.
        return this == o || (o instanceof DownloadInfo && id == ((DownloadInfo) o).id);
    }

    @Override
    public int hashCode() {
        // The high and low 32 bits are folded together like Long.hashCode: id 5 gives 5, and id
        // 4294967296 gives 1.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // The text leaves out the save path, book type, book id, cover and length.
        return "DownloadInfo [id=" + id + ", bookName=" + bookName + ", url=" + url
                + ", state=" + state + ", progress=" + progress + "]";
    }
}
