/*
 * Holds one idiom entry as a serializable bean of seventeen fields: an id, fourteen text fields, a
 * tag and a bak string. A varargs constructor fills the fourteen text fields by position. Getters,
 * setters and toString expose all the fields.
 */
package com.norsario.xueban.entity;

import java.io.Serializable;

public class ChengYu implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Neither constructor sets this, so it stays 0 until setId is called.
   */
  private int id;
  private String content;
  private String voice;
  private String analyze;
  private String analyze_voice;
  private String opposite;
  private String opposite_voice;
  private String similar;
  private String similar_voice;
  private String sentence;
  private String sentence_voice;
  private String story;
  private String story_voice;
  private String image;
  private String other;
  /**
   * Like id, tag and bak are reachable only through setters, and the varargs constructor never
   * touches them.
   */
  private int tag;
  private String bak;

  /**
   * A call to new ChengYu() with no arguments picks this constructor, not the varargs one, and
   * leaves every field null or 0.
   */
  public ChengYu() {
  }

  /**
   * Assigns arguments by position to content, voice, analyze, analyze_voice, opposite,
   * opposite_voice, similar, similar_voice, sentence, sentence_voice, story, story_voice, image
   * and other. With fewer than fourteen arguments the remaining fields stay null, and arguments
   * past the fourteenth are ignored. For example, new ChengYu("a", "b", "c") sets content to a,
   * voice to b and analyze to c, and nothing else.
   */
  public ChengYu(String... params) {
    int size = params.length;
    // The switch maps each index s to one field. Indices 14 and above match no case, so they
    // assign nothing.
    for (int s = 0; s < size; ++s) {
      switch (s) {
        case 0:
          content = params[s];
          break;
        case 1:
          voice = params[s];
          break;
        case 2:
          analyze = params[s];
          break;
        case 3:
          analyze_voice = params[s];
          break;
        case 4:
          opposite = params[s];
          break;
        case 5:
          opposite_voice = params[s];
          break;
        case 6:
          similar = params[s];
          break;
        case 7:
          similar_voice = params[s];
          break;
        case 8:
          sentence = params[s];
          break;
        case 9:
          sentence_voice = params[s];
          break;
        case 10:
          story = params[s];
          break;
        case 11:
          story_voice = params[s];
          break;
        case 12:
          image = params[s];
          break;
        // image and other take the last two positional slots, 12 and 13.
        case 13:
          other = params[s];
          break;
      }
    }
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getVoice() {
    return voice;
  }

  public void setVoice(String voice) {
    this.voice = voice;
  }

  public String getAnalyze() {
    return analyze;
  }

  public void setAnalyze(String analyze) {
    this.analyze = analyze;
  }

  public String getAnalyze_voice() {
    return analyze_voice;
  }

  public void setAnalyze_voice(String analyze_voice) {
    this.analyze_voice = analyze_voice;
  }

  public String getOpposite() {
    return opposite;
  }

  public void setOpposite(String opposite) {
    this.opposite = opposite;
  }

  public String getOpposite_voice() {
    return opposite_voice;
  }

  public void setOpposite_voice(String opposite_voice) {
    this.opposite_voice = opposite_voice;
  }

  public String getSimilar() {
    return similar;
  }

  public void setSimilar(String similar) {
    this.similar = similar;
  }

  public String getSimilar_voice() {
    return similar_voice;
  }

  public void setSimilar_voice(String similar_voice) {
    this.similar_voice = similar_voice;
  }

  public String getSentence() {
    return sentence;
  }

  public void setSentence(String sentence) {
    this.sentence = sentence;
  }

  public String getSentence_voice() {
    return sentence_voice;
  }

  public void setSentence_voice(String sentence_voice) {
    this.sentence_voice = sentence_voice;
  }

  public String getStory() {
    return story;
  }

  public void setStory(String story) {
    this.story = story;
  }

  public String getStory_voice() {
    return story_voice;
  }

  public void setStory_voice(String story_voice) {
    this.story_voice = story_voice;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public String getOther() {
    return other;
  }

  public void setOther(String other) {
    this.other = other;
  }

  public int getTag() {
    return tag;
  }

  public void setTag(int tag) {
    this.tag = tag;
  }

  public String getBak() {
    return bak;
  }

  public void setBak(String bak) {
    this.bak = bak;
  }

  @Override public String toString() {
    // Lists all seventeen fields in declaration order, from id first to bak last.
    return "ChengYu [id="
        + id
        + ", content="
        + content
        + ", voice="
        + voice
        + ", analyze="
        + analyze
        + ", analyze_voice="
        + analyze_voice
        + ", opposite="
        + opposite
        + ", opposite_voice="
        + opposite_voice
        + ", similar="
        + similar
        + ", similar_voice="
        + similar_voice
        + ", sentence="
        + sentence
        + ", sentence_voice="
        + sentence_voice
        + ", story="
        + story
        + ", story_voice="
        + story_voice
        + ", image="
        + image
        + ", other="
        + other
        + ", tag="
        + tag
        + ", bak="
        + bak
        + "]";
  }
}
