/*
 * Holds one string, extra_2, behind a plain getter and setter.
 */
package com.norsario.xueban.entity;

public class Extras {
  private String extra_2;

  public void setExtra_2(String extra_2) {
    this.extra_2 = extra_2;
  }

  public String getExtra_2() {
    return extra_2;
  }

}
