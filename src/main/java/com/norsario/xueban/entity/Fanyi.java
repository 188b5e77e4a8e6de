/*
 * Pairs two strings, org and trans, each with a getter and setter and no further logic.
 */
package com.norsario.xueban.entity;

public class Fanyi {
  private String org;
  private String trans;

  public String getOrg() {
    return org;
  }

  public void setOrg(String org) {
    this.org = org;
  }

  public String getTrans() {
    return trans;
  }

  public void setTrans(String trans) {
    this.trans = trans;
  }

}
