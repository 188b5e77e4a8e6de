/*
 * Builds a ReaderVoiceInfo, a list of ReaderVoicePage and a list of Practice from SAX events;
 * callers read them through the getters after parsing. startElement records the current element
 * name in tag, clears the text buffer and, for the three section elements, sets flag and creates
 * the matching container. endElement clears tag and attaches finished pages, practices and answers
 * to their parents. characters routes the buffered text to instanceInfo, instancePages or
 * instancePractices according to flag, and each of those picks the setter by tag. A getter returns
 * null when its section element never appeared.
 */
package com.norsario.scanner.xml;

import com.norsario.scanner.model.Answers;
import com.norsario.scanner.model.Practice;
import com.norsario.scanner.model.ReaderVoiceInfo;
import com.norsario.scanner.model.ReaderVoicePage;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ReaderVoiceHandler extends DefaultHandler {
	private ReaderVoiceInfo info;
	private ArrayList<ReaderVoicePage> pages;
	private ReaderVoicePage page;
	private ArrayList<Practice> practices;
	private Practice practice;
	private Answers answer;
	/**
	 * Null between an element's end and the next element's start, so whitespace between elements
	 * and text after a child element are ignored.
	 */
	private String tag;
	/** Text of the open element, gathered across characters() calls. */
	private final StringBuilder text = new StringBuilder();
	/**
	 * Chooses which section's setters apply, because the name index occurs in both pages and
	 * practices; it is 0 outside any section.
	 */
	private int flag;
	private static final int FLAG_INFO = 1;
	private static final int FLAG_PAGE = 2;
	private static final int FLAG_PRACTICE = 3;

	public ReaderVoiceInfo getInfo() {
		return info;
	}

	public ArrayList<ReaderVoicePage> getPages() {
		return pages;
	}

	public ArrayList<Practice> getPractices() {
		return practices;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tag = qName;
		// Clearing the buffer here stops a parent's or previous sibling's text from carrying over
		// into this element's value.
		text.setLength(0);
		if (qName.equals(XmlNode.INFO)) {
			flag = FLAG_INFO;
			info = new ReaderVoiceInfo();
		} else if (qName.equals(XmlNode.PAGES)) {
			flag = FLAG_PAGE;
			pages = new ArrayList<ReaderVoicePage>();
		} else if (qName.equals(XmlNode.PRACTICES)) {
			flag = FLAG_PRACTICE;
			practices = new ArrayList<Practice>();
		} else if (XmlNode.Pages.PAGE.equals(qName)) {
			page = new ReaderVoicePage();
		} else if (XmlNode.Practices.PRACTICE.equals(qName)) {
			practice = new Practice();
		} else if (XmlNode.Practices.Practice.ANSWERS.equals(qName)) {
			answer = new Answers();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tag = null;
		if (qName.equals(XmlNode.INFO)) {
			flag = 0;
		} else if (qName.equals(XmlNode.PAGES)) {
			flag = 0;
		} else if (qName.equals(XmlNode.PRACTICES)) {
			flag = 0;
		} else if (XmlNode.Pages.PAGE.equals(qName)) {
			pages.add(page);
		} else if (XmlNode.Practices.PRACTICE.equals(qName)) {
			practices.add(practice);
		} else if (XmlNode.Practices.Practice.ANSWERS.equals(qName)) {
			// Relies on answers being nested inside a practice; the Answers object is attached at
			// its end tag, after all its fields have been set.
			practice.setAnwers(answer);
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (tag != null) {
			// SAX may split one text node over several calls, so the setter is called again with
			// the whole text so far each time and the last call leaves the full value. A value
			// split as "1" and "2" first sets index to 1 and then to 12.
			text.append(ch, start, length);
			switch (flag) {
			case FLAG_INFO:
				instanceInfo(text.toString());
				break;
			case FLAG_PAGE:
				instancePages(text.toString());
				break;
			case FLAG_PRACTICE:
				instancePractices(text.toString());
				break;
			default:
				break;
			}
			super.characters(ch, start, length);
		}
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		super.error(e);
	}

	private void instanceInfo(String txt) {
		if (XmlNode.Info.NAME.equals(tag)) {
			info.setName(txt);
		} else if (XmlNode.Info.IMAGE.equals(tag)) {
			info.setImage(txt);
		} else if (XmlNode.Info.GRADE.equals(tag)) {
			info.setGrade(txt);
		} else if (XmlNode.Info.TYPE.equals(tag)) {
			info.setType(txt);
		} else if (XmlNode.Info.INFO.equals(tag)) {
			info.setInfo(txt);
		} else if (XmlNode.Info.BACKUP.equals(tag)) {
			info.setBackup(txt);
		} else if (XmlNode.Info.OTHER.equals(tag)) {
			info.setOther(txt);
		}
	}

	private void instancePages(String txt) {
		if (XmlNode.Pages.Page.INDEX.equals(tag)) {
			// parseInt throws NumberFormatException on blank or non-numeric text, and the
			// exception propagates out of characters and ends the parse.
			page.setIndex(Integer.parseInt(txt));
		} else if (XmlNode.Pages.Page.IMAGE.equals(tag)) {
			page.setImage(txt);
		} else if (XmlNode.Pages.Page.TXT.equals(tag)) {
			page.setTxt(txt);
		} else if (XmlNode.Pages.Page.VOICE.equals(tag)) {
			page.setVoice(txt);
		}
	}
	
	private void instancePractices(String txt){
		if(XmlNode.Practices.Practice.INDEX.equals(tag)){
			practice.setIndex(Integer.parseInt(txt));
		}else if(XmlNode.Practices.Practice.QUESTION.equals(tag)){
			practice.setQuestion(txt);
		}else if(XmlNode.Practices.Practice.Answers.ITEM.equals(tag)){
			answer.setItem(txt);
		}else if(XmlNode.Practices.Practice.Answers.CORRECT.equals(tag)){
			answer.setCorrect(txt);
		}else if(XmlNode.Practices.Practice.Answers.ANSWER_A.equals(tag)){
			answer.setAnswer_a(txt);
		}else if(XmlNode.Practices.Practice.Answers.ANSWER_B.equals(tag)){
			answer.setAnswer_b(txt);
		}else if(XmlNode.Practices.Practice.Answers.ANSWER_C.equals(tag)){
			answer.setAnswer_c(txt);
		}else if(XmlNode.Practices.Practice.Answers.ANSWER_D.equals(tag)){
			answer.setAnswer_d(txt);
		}
		
	}
}
