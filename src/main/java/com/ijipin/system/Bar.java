/*
 * Looks up LM rows by LMID over a borrowed connection. getInfor fills a BarInfor from the row's
 * name, and getParentBarName joins LM to itself through LMSJ to reach the parent row; both go
 * through getName, which reads only the first column of the first row.
 */
package com.ijipin.system;

import com.ijipin.database.DataConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//模块(栏目LM)的查询
public class Bar {

  private DataConn dataConn = null;

  public Bar(DataConn dataConn) {
    this.dataConn = dataConn;
  }

  //按照lmid得到模块信息,没有该模块时返回空的BarInfor
  public BarInfor getInfor(int lmid) throws SQLException {
    BarInfor barInfor = new BarInfor();
    // A row whose LMMC is null also gives null here, so it is treated like a missing row and LMID
    // stays 0.
    String name = getName("select LMMC from LM where LMID=?", lmid);
    if (name != null) {
      barInfor.setLMID(lmid);
      barInfor.setLMMC(name);
    }
    return barInfor;
  }

  //得到父模块(LMSJ)的名称,没有父模块时返回""
  public String getParentBarName(int lmid) throws SQLException {
    String name = getName("select P.LMMC from LM L, LM P where L.LMID=? and P.LMID=L.LMSJ", lmid);
    // For a top-level bar such as LMID 1 in the tests, the join finds no parent row and "" is
    // returned.
    return name == null ? "" : name;
  }

  //按照lmid取得第一条记录的名称
  private String getName(String sql, int lmid) throws SQLException {
    PreparedStatement ps = dataConn.getConnection().prepareStatement(sql);
    try {
      ps.setInt(1, lmid);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    } finally {
      ps.close();
    }
  }
}
