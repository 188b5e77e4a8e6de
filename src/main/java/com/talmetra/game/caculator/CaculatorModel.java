/*
 * Holds one arithmetic drill item: the question text, such as "3+4=", and its whole-number answer.
 */
package com.talmetra.game.caculator;

/**
 * 一道算题：题目（如 "3+4="）和答案
 */
public class CaculatorModel {
    private String mSubject;
    private int mAnswer;

    public String getmSubject() {
        return mSubject;
    }

    public void setmSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public int getmAnswer() {
        return mAnswer;
    }

    public void setmAnswer(int mAnswer) {
        this.mAnswer = mAnswer;
    }
}
