package com.norsario.scanner.xml;

import com.norsario.scanner.model.Practice;
import com.norsario.scanner.model.ReaderVoiceInfo;
import com.norsario.scanner.model.ReaderVoicePage;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a picture book's config.xml with ReaderVoiceHandler; each call parses the stream it is
 * given and returns one part of the book, or null when the part is missing or the XML is broken.
 */
public class SaxReaderVoiceService {

	private ReaderVoiceHandler parse(InputStream is) {
		ReaderVoiceHandler handler = new ReaderVoiceHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handler;
	}

	public ReaderVoiceInfo getInfo(InputStream is) {
		return parse(is).getInfo();
	}

	public ArrayList<ReaderVoicePage> getPages(InputStream is) {
		return parse(is).getPages();
	}

	public ArrayList<Practice> getPractices(InputStream is) {
		return parse(is).getPractices();
	}
}
