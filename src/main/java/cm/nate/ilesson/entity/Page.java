/*
 * Serializable page of a book: an index, an image path and the paragraphs on the page.
 */
package cm.nate.ilesson.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description 一页实体类
 *
 */
public class Page implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int index;
	
	private String image;
	
	private ArrayList<Paragraph> paragraphs;

	/**
	 * Reads and writes the field named index, although the accessors are named id.
	 */
	public int getId() {
		return index;
	}

	public void setId(int id) {
		this.index = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		// Stores a built path, not the raw name: "p3" becomes "picture/p3.jpg". Passing getImage()
		// back in would add the prefix and suffix again.
		this.image = "picture/"+image+".jpg";
	}

	public ArrayList<Paragraph> getParagraphs() {
		return paragraphs;
	}

	public void setParagraphs(ArrayList<Paragraph> paragraphs) {
		this.paragraphs = paragraphs;
	}

	@Override
	public String toString() {
		return "Page [id=" + index + ", image=" + image + ", paragraphs=" + paragraphs
				+ "]";
	}
}
