/*
 * Reads the SXMC names of SX rows that match a condition from the caller, in the order the query
 * returns them, over a borrowed connection.
 */
package com.ijipin.property;

import com.ijipin.database.DataConn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

//模块下的功能(SX)
public class Module {

  private DataConn dataConn = null;

  public Module(DataConn dataConn) {
    this.dataConn = dataConn;
  }

  //按照条件取得功能名称(SXMC)的列表
  public ArrayList getList(String where) throws SQLException {
    ArrayList list = new ArrayList();
    Statement st = dataConn.getConnection().createStatement();
    try {
      // The where text is appended as-is after "where", so it must be a complete SQL condition
      // such as "1=1".
      ResultSet rs = st.executeQuery("select SXMC from SX where " + where);
      while (rs.next()) {
        list.add(rs.getString(1));
      }
    } finally {
      // Closing the statement also closes its result set; the connection stays open for its owner.
      st.close();
    }
    return list;
  }
}
