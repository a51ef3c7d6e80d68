/*
 * Opens one JDBC connection on construction, using the driver, url, user and password read from
 * db.properties at the classpath root; other classes borrow it through getConnection, and only the
 * owner should call close.
 */
package com.ijipin.database;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

//数据库连接,设置取自类路径上的db.properties
public class DataConn {

  private Connection conn = null;

  public DataConn() throws Exception {
    Properties db = new Properties();
    InputStream in = DataConn.class.getResourceAsStream("/db.properties");
    try {
      db.load(in);
    } finally {
      in.close();
    }
    Class.forName(db.getProperty("driver"));
    conn = DriverManager.getConnection(db.getProperty("url"), db.getProperty("user"), db.getProperty("password"));
  }

  //取得数据库连接
  public Connection getConnection() {
    return conn;
  }

  //关闭数据库连接
  public void close() {
    try {
      conn.close();
    } catch (SQLException e) {
      System.out.println("Error=" + e);
    }
  }
}
