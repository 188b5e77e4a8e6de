/*
 * Downloads config.xml below the base path and streams it through a SAX handler that fills the
 * outer menu field with the book name, first page, count, page-side flag, and one MenuItem per
 * item element. Parsing runs in the constructor; any exception is printed and leaves errorCode at
 * -1, and only a completed parse sets 0.
 */
package com.norsario.xueban.parser;

import com.norsario.scanner.utils.HTTPTool;
import com.norsario.xueban.entity.BookMenu;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EnglishParser extends BaseParser {
	
	private BookMenu menu = null;
	private String path;

	public EnglishParser(String path) {
		this.path = path;
		parse();
	}
	
	private void parse(){
		SAXParserFactory factory = SAXParserFactory.newInstance();
		
		try {
			// the config is fetched remotely, so external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			ConfigHandler configHandler = new ConfigHandler();
			InputStream is = HTTPTool.getStream(path + "/config.xml", null, 0);
			try {
				parser.parse(is, configHandler);
			} finally {
				// Closing in finally releases the stream even when the parse throws.
				is.close();
			}
			errorCode = 0;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getBookName() {
		// Unlike the other getters, this dereferences menu, so it throws NullPointerException when
		// parsing never reached startDocument.
		return menu.getName();
	}

	@Override
	public String getBookCoverPath() {
		return path + "/picture/cover.jpg";
	}

	@Override
	public BookMenu getBookMenu() {
		return menu;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Element names the handler matches against.
	 */
	class Node {
		private static final String NAME = "name";
		private static final String FIRST = "first";
		private static final String START_PAGE = "start_page";
		private static final String COUNT = "count";
		private static final String MULU = "mulu";
		private static final String ITEM = "item";
		private static final String UNIT = "unit";
		private static final String PAGE = "page";
	}

	class ConfigHandler extends DefaultHandler {

		String tag = null;
		ArrayList<BookMenu.MenuItem> items = null;
		BookMenu.MenuItem item = null;
		/**
		 * characters may deliver one element's text in several chunks, so it is gathered here and
		 * read once in endElement.
		 */
		StringBuffer txt = new StringBuffer();

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			menu = new BookMenu();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Clearing at each start tag means endElement sees only the text after the latest
			// start tag, so each leaf gets its own value.
			txt.setLength(0);
			tag = qName.trim();
			if (tag.equals(Node.MULU)) {
				items = new ArrayList<BookMenu.MenuItem>();
			} else if (tag.equals(Node.ITEM)) {
				item = menu.new MenuItem();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			String v = txt.toString().trim();
			if (qName.equals(Node.NAME)) {
				menu.setName(v);
			} else if (qName.equals(Node.FIRST)) {
				menu.setStart(toInt(v));
			} else if (qName.equals(Node.START_PAGE)) {
				// Only the exact text "1" sets the flag; any other value leaves the menu's
				// default.
				if ("1".equals(v)) {
					menu.setFlag_left_right(true);
				}
			} else if (qName.equals(Node.COUNT)) {
				menu.setCount(toInt(v));
			} else if (qName.equals(Node.UNIT)) {
				// Dots are stripped, so "Unit 1." becomes "Unit 1".
				item.setName(v.replace(".", ""));
			} else if (qName.equals(Node.PAGE)) {
				item.setIndex(toInt(v));
			} else if (qName.equals(Node.MULU)) {
				// The list is attached when mulu closes, so item elements must sit inside a mulu
				// that created it.
				menu.setItem(items);
			} else if (qName.equals(Node.ITEM)) {
				items.add(item);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			txt.append(ch, start, length);
			super.characters(ch, start, length);
		}

		private int toInt(String v) {
			// Unparsable or empty text falls back to 1, so "abc" gives 1.
			int i = 1;
			try {
				i = Integer.parseInt(v);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return i;
		}
	}

}
