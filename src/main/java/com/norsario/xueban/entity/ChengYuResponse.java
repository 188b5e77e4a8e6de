package com.norsario.xueban.entity;

import com.norsario.scanner.model.ErrorCode;

import java.util.ArrayList;

/**
 * This ErrorCode is the com.norsario.scanner.model type, not the com.talmetra.model one that
 * MenuBack extends. datas is null until set.
 */
public class ChengYuResponse extends ErrorCode {

  private static final long serialVersionUID = 1L;
  private ArrayList<ChengYu> datas;

  public ArrayList<ChengYu> getDatas() {
    return datas;
  }

  public void setDatas(ArrayList<ChengYu> datas) {
    this.datas = datas;
  }

  @Override
  public String toString() {
    return "ChengYuResponse [datas="
        + datas
        + ", toString()="
        + super.toString()
        + "]";
  }


}
