/*
 * Serializable record of one downloadable resource: where it sits in a book menu (item and
 * child_item), its name, local path and download URL, total and downloaded byte counts, and status
 * flags. The 8- and 9-argument constructors first call the 7-argument one and then set the extra
 * fields. The 12-argument constructor sets every field except isbn and coverUrl. Apart from the
 * constructors, the class has only plain getters and setters and toString, with no checks between
 * fields.
 */
package cm.nate.ilesson.entity;

import java.io.Serializable;

/**
 * @description 本地临时资源实体类
 *
 */
public class LocalResource implements Serializable {
	
	/**
	 * Fixed id, so serialized instances still read back after a compatible change to the fields.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * No constructor takes isbn; it is set only through setIsbn, and toString leaves it out.
	 */
	private String isbn;
	
	/**
	 * 主键ID
	 */
	private int _id;
	
	/**
	 * item序号
	 */
	private int item;
	
	/**
	 * itemChild序号
	 */
	private int child_item;
	
	/**
	 * 资源名
	 */
	private String name;
	
	/**
	 * 文件本地存放路径
	 */
	private String path;
	
	/**
	 * 下载地址
	 */
	private String url;
	
	/**
	 * 资源总大小
	 */
	private long size;
	
	/**
	 * 己下载大小
	 */
	private long download_size;
	
	/**
	 * 是否下载完成
	 */
	private boolean downloaded;
	
	/**
	 * 是否解压缩
	 */
	private boolean extracted;
	
	/**
	 * The 7-, 8- and 9-argument constructors fill this from their parameter named showing.
	 */
	private boolean conlection;
	
	private boolean pause;
	
	/**
	 * 封面图片下载地址
	 */
	private String coverUrl;
	
	public LocalResource() {}
	
	/**
	 * Leaves _id, child_item, size, download_size and downloaded at 0 or false, and coverUrl and
	 * isbn at null.
	 */
	public LocalResource(
			int item,
			String name, 
			String path, 
			String url,
			boolean extracted,
			boolean showing,
			boolean pause) {
		
		this.item = item;
		this.name = name;
		this.path = path;
		this.url = url;
		this.extracted = extracted;
		this.conlection = showing;
		this.pause = pause;
	}
	
	public LocalResource(
			int item,
			String name, 
			String path, 
			String url,
			boolean extracted,
			boolean showing,
			boolean pause,
			String coverUrl) {
		
		// The other constructor sets the shared fields first, so only coverUrl is added here.
		this(item, name, path, url, extracted, showing, pause);
		this.coverUrl = coverUrl;
	}
	
	public LocalResource(
			int item,
			int child_item,
			String name, 
			String path, 
			String url,
			boolean extracted,
			boolean showing,
			boolean pause,
			String coverUrl) {
		
		// The constructor called here has no child_item parameter, so child_item is set
		// afterwards.
		this(item, name, path, url, extracted, showing, pause);
		this.coverUrl = coverUrl;
		this.child_item = child_item;
	}
	
	/**
	 * Sets the download counters and the downloaded flag as given; coverUrl and isbn stay null
	 * until their setters are called.
	 */
	public LocalResource(
			int _id,
			int item, 
			int child_item, 
			String name, 
			String path, 
			String url,
			long size,
			long download_size,
			boolean downloaded,
			boolean extracted,
			boolean conlection,
			boolean pause) {
		
		this._id = _id;
		this.item = item;
		this.child_item = child_item;
		this.name = name;
		this.path = path;
		this.url = url;
		this.size = size;
		this.download_size = download_size;
		this.downloaded = downloaded;
		this.extracted = extracted;
		this.conlection = conlection;
		this.pause = pause;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public int getChild_item() {
		return child_item;
	}

	public void setChild_item(int child_item) {
		this.child_item = child_item;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getDownload_size() {
		return download_size;
	}

	public void setDownload_size(long download_size) {
		this.download_size = download_size;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isExtracted() {
		return extracted;
	}

	public void setExtracted(boolean extracted) {
		this.extracted = extracted;
	}

	public boolean isConlection() {
		return conlection;
	}

	public void setConlection(boolean conlection) {
		this.conlection = conlection;
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	@Override
	public String toString() {
		return "LocalResource [_id=" + _id + ", item=" + item
				+ ", child_item=" + child_item + ", name=" + name + ", path="
				+ path + ", url=" + url + ", size=" + size + ", download_size="
				+ download_size + ", downloaded=" + downloaded + ", extracted="
				+ extracted + ", conlection=" + conlection + ", pause=" + pause
				+ ", coverUrl=" + coverUrl + "]";
	}
}
