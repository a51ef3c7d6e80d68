/*
 * Holds the employee id of a login, which is 0 until set.
 */
package com.ijipin.system;

//登录员工的信息,由登录页面放入会话的UserInfor中
public class UserInfor {

  private int YGID = 0; //员工ID

  public int getYGID() {
    return YGID;
  }

  public void setYGID(int YGID) {
    this.YGID = YGID;
  }
}
