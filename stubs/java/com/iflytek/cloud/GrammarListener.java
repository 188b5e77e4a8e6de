// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
package com.iflytek.cloud;

/** Told when SpeechRecognizer.buildGrammar has built a grammar: its id, or an error. */
public interface GrammarListener {
    void onBuildFinish(String grammarId, SpeechError error);
}
