/*
 * Keeps the QX rows that make employees (YGID) or positions (ZWID) managers of a bar (GLLM). add
 * and delete each run as one transaction on the shared connection: they turn auto-commit off,
 * which stays off afterwards, send batched statements through execute, then commit or roll back,
 * leaving a text for getMessage either way. isBarManager only reads, and it matches employee rows
 * only.
 */
package com.ijipin.system;

import com.ijipin.database.DataConn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//权限(QX):设置模块的管理员工和管理职位
public class Right {

  private DataConn dataConn = null;
  /**
   * Each add or delete call overwrites this, even when it stops early on bad input, so read it
   * right after the call it describes.
   */
  private String message = ""; //最后一次操作的信息

  public Right(DataConn dataConn) {
    this.dataConn = dataConn;
  }

  //设置模块gllm的管理者:删除原有的权限,按员工ygids和职位zwids逐条增加
  public boolean add(String gllm, String[] ygids, String[] zwids) {
    if (gllm == null || gllm.equals("0")) {
      message = "请选择模块！";
      return false;
    }
    Connection conn = dataConn.getConnection();
    try {
      conn.setAutoCommit(false);
      // Deleting first makes add a full replacement: calling it again for the same gllm leaves
      // only the new employees and positions, all in one commit.
      execute(conn, "delete from QX where GLLM=?", null, new String[] {gllm});
      // Employee rows leave ZWID unset and position rows leave YGID unset; a null array skips its
      // insert.
      execute(conn, "insert into QX(GLLM,YGID) values(?,?)", gllm, ygids);
      execute(conn, "insert into QX(GLLM,ZWID) values(?,?)", gllm, zwids);
      return commit(conn);
    } catch (SQLException e) {
      // The rollback also undoes the delete, so a bad id such as "x" in the tests leaves the old
      // managers in place.
      return rollback(conn, e);
    }
  }

  //删除权限记录c_id
  public boolean delete(String[] c_id) {
    // Only a null array is refused; an empty array commits without deleting anything.
    if (c_id == null) {
      message = "请选择要删除的记录！";
      return false;
    }
    Connection conn = dataConn.getConnection();
    try {
      conn.setAutoCommit(false);
      execute(conn, "delete from QX where QXID=?", null, c_id);
      return commit(conn);
    } catch (SQLException e) {
      return rollback(conn, e);
    }
  }

  //员工ygid是否为模块lmid的管理者
  public boolean isBarManager(int ygid, int lmid) throws SQLException {
    PreparedStatement ps = dataConn.getConnection().prepareStatement("select QXID from QX where YGID=? and GLLM=?");
    try {
      ps.setInt(1, ygid);
      ps.setInt(2, lmid);
      ResultSet rs = ps.executeQuery();
      // True once any matching row exists; rows that name the employee's position are not checked.
      return rs.next();
    } finally {
      ps.close();
    }
  }

  public String getMessage() {
    return message;
  }

  //对values中的每个值执行一次sql,first不为null时作为第一个参数
  private void execute(Connection conn, String sql, String first, String[] values) throws SQLException {
    if (values == null) {
      return;
    }
    PreparedStatement ps = conn.prepareStatement(sql);
    try {
      for (int i = 0; i < values.length; i++) {
        // n restarts for each row, so the value goes into parameter 2 when first is given and
        // parameter 1 otherwise; for example gllm "11" with values {"5"} binds ("11", "5").
        int n = 1;
        if (first != null) {
          ps.setString(n++, first);
        }
        // Values are trimmed before binding, so " 5" is stored as "5".
        ps.setString(n, values[i].trim());
        ps.addBatch();
      }
      ps.executeBatch();
    } finally {
      ps.close();
    }
  }

  private boolean commit(Connection conn) throws SQLException {
    conn.commit();
    message = "操作成功！";
    return true;
  }

  /**
   * Stores the failure text with the driver's message, then rolls back; a failing rollback is only
   * printed, and false is always returned.
   */
  private boolean rollback(Connection conn, SQLException e) {
    message = "操作出现异常！" + e.getMessage();
    try {
      conn.rollback();
    } catch (SQLException err) {
      System.out.println("Error=" + err);
    }
    return false;
  }
}
