/*
 * Holds one bar's id and name; left unset, LMID 0 and LMMC "" mean that no bar was found.
 */
package com.ijipin.system;

//模块(栏目LM)的信息,LMID为0时表示没有模块
public class BarInfor {

  private int LMID = 0;     //模块ID
  private String LMMC = ""; //模块名称

  public int getLMID() {
    return LMID;
  }

  public void setLMID(int LMID) {
    this.LMID = LMID;
  }

  public String getLMMC() {
    return LMMC;
  }

  public void setLMMC(String LMMC) {
    this.LMMC = LMMC;
  }
}
