// Plain stand-in of the result model that comes with iFlytek's speech evaluation SDK, which no
// registry serves: called members only.
package com.iflytek.ise.result;

/** One evaluation as XmlResultParser reads it. */
public class Result {
    /** The whole reading's score, 0..5. */
    public float total_score;
}
