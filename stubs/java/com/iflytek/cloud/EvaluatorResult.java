// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
package com.iflytek.cloud;

/** One evaluation result: XML that com.iflytek.ise.result.xml.XmlResultParser reads. */
public class EvaluatorResult {
    private final String mXml;

    EvaluatorResult(String xml) {
        mXml = xml;
    }

    public String getResultString() {
        return mXml;
    }
}
