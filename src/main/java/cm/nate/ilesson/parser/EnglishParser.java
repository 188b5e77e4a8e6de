/*
 * SAX-parses path/config.xml in the constructor. The ConfigHandler callbacks write straight into
 * the outer menu field: startDocument replaces it, and end tags fill the book name, start page,
 * count, left/right flag and the items of the mulu list. Text is gathered in txt, which is cleared
 * at every start tag. So each end tag sees only the text that follows the most recent start tag.
 * If parsing fails, the error is printed and menu keeps whatever was set before the failure.
 */
package cm.nate.ilesson.parser;

import com.norsario.xueban.entity.BookMenu;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @description 英语部分解析工具类，获取相关xml数据
 * 
 */
public class EnglishParser extends BaseParser {
	
	/**
	 * Set up front, so getBookName and getBookMenu never see a null menu, even if parsing fails
	 * before startDocument.
	 */
	private BookMenu menu = new BookMenu();
	
	private String path;
	
	public EnglishParser(String path) {
		this.path = path;
		parse();
	}
	
	private void parse() {

		//第一步：创建解析工厂
		SAXParserFactory factory = SAXParserFactory.newInstance();

		//不解析外部实体；不支持时照常解析
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			//第二步：创建解析器
			SAXParser parser = factory.newSAXParser();
			
			//第三步：指定事件处理器
			ConfigHandler handler = new ConfigHandler();
			
			//第四步：解析
			FileInputStream in = new FileInputStream(path + "/config.xml");
			// The inner try ensures the stream is closed even when parse throws.
			try {
				parser.parse(in,handler);
			} finally {
				in.close();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Failures of any kind are only printed, and the constructor still returns normally.
			e.printStackTrace();
		}
	}
	
	@Override
	public String getBookName() {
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

	/**
	 * 
	 * @description 配置文件xml处理器
	 * 
	 */
	class ConfigHandler extends DefaultHandler {
		
		/**
		 * Parse state shared across callbacks: items is the list for the current mulu and item is
		 * the current menu item.
		 */
		String tag = null;
		
		ArrayList<BookMenu.MenuItem> items = null;
		
		BookMenu.MenuItem item = null;
		
		String txt = null;
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// Every later MenuItem is created through this new instance.
			menu = new BookMenu();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			tag = qName.trim();
			// Clearing txt here means a parent's end tag sees only the text after its last child's
			// start tag.
			txt = "";
			if (tag.equals(Node.MULU)) {
				items = new ArrayList<BookMenu.MenuItem>();
			} else if (tag.equals(Node.ITEM)) {
				// A new item is created at each item start tag; unit and page end tags fill it,
				// and the item end tag adds it to items.
				item = menu.new MenuItem();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// Every branch uses txt, the text collected since the last start tag.
			if (qName.equals(Node.NAME)) {
				menu.setName(txt);
			} else if (qName.equals(Node.FIRST)) {
				menu.setStart(toInt(txt));
			} else if (qName.equals(Node.START_PAGE)) {
				// Only the exact text "1" sets the flag; any other value leaves it unchanged.
				if ("1".equals(txt)) {
					menu.setFlag_left_right(true);
				}
			} else if (qName.equals(Node.COUNT)) {
				menu.setCount(toInt(txt));
			} else if (qName.equals(Node.UNIT)) {
				// Trims the text and removes every dot: " Unit 1. " becomes "Unit 1".
				item.setName(txt.trim().replace(".", ""));
			} else if (qName.equals(Node.PAGE)) {
				item.setIndex(toInt(txt));
			} else if (qName.equals(Node.MULU)) {
				menu.setItem(items);
			} else if (qName.equals(Node.ITEM)) {
				items.add(item);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// Each call appends to txt, so all chunks since the last start tag are kept.
			txt = (txt == null ? "" : txt) + new String(ch, start, length);
		}
		
		/**
		 * 将字符串转换为int，如果不能解析，则默认返回1
		 * @param txt 字符串
		 * @return int类型
		 */
		private int toInt(String txt) {
			// Integer.parseInt does not trim, so "12" gives 12, but " 12", "" and "abc" all fall
			// back to 1.
			int parseInt = 1;
			try {
				parseInt = Integer.parseInt(txt);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return parseInt;
		}
	}
	
	/**
	 * Tag names that the handler compares against qName.
	 */
	class Node {
		private static final String NAME = "name";
		private static final String MULU = "mulu";
		private static final String ITEM = "item";
		private static final String UNIT = "unit";
		private static final String PAGE = "page";
		private static final String FIRST = "first";
		private static final String COUNT = "count";
		private static final String START_PAGE = "start_page";
	}
}
