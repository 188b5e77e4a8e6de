// Plain stand-in of the result parser that comes with iFlytek's speech evaluation SDK, which no
// registry serves: called members only.
package com.iflytek.ise.result.xml;

import com.iflytek.ise.result.Result;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an evaluator's XML: xml_result / category / rec_paper / category element, whose
 * total_score attribute is the reading's score.
 */
public class XmlResultParser {

    /** The result, or null when xml is not an evaluation result. */
    public Result parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            NodeList papers = doc.getElementsByTagName("rec_paper");
            if (papers.getLength() == 0) {
                return null;
            }
            for (Node n = papers.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Result result = new Result();
                    result.total_score = Float.parseFloat(((Element) n).getAttribute("total_score"));
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
