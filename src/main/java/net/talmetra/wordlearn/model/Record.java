package net.talmetra.wordlearn.model;

/**
 * One recording: its file and its length in seconds, as text.
 */
public class Record {
	private String path;
	private String count;

	public Record(String path, String count) {
		this.path = path;
		this.count = count;
	}

}
