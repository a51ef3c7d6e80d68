/*
 * Starts the web app in an embedded Jetty on a free port, serving src/main/webapp with stubs
 * behind it, and drives right_control.jsp with form POSTs that share one cookie store so that a
 * login session carries over between calls. Each test first logs in as employee 5. Results are
 * checked in the returned HTML, in the last Location header, in the session object, or in QX rows
 * read back through DataConn. Each test writes under its own GLLM, so rows left by one test do not
 * affect another.
 */
package com.ijipin.system;

import com.ijipin.database.DataConn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

//像mvn jetty:run那样启动页面,通过HTTP调用各项操作
public class RightControlTest {

  static final String PAGE = "/system/right/right_control.jsp";
  /**
   * The tests look for this marker in the replies to successful operations.
   */
  static final String DONE = "formPage.action='right_list.jsp'";
  static Server server;
  static WebAppContext context;
  static CookieManager cookies = new CookieManager();
  /**
   * Location header of the latest post, or null when that reply was not a redirect.
   */
  static String location;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the system choose a free port; post reads the real one from the connector.
    server = new Server(0);
    // Annotation scanning is placed before jetty-web.xml handling, so annotated components in the
    // app are found at startup.
    Configuration.ClassList.setServerDefault(server).addBefore(
        JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
    context = new WebAppContext();
    context.setContextPath("/");
    // A resource is served from src/main/webapp when it exists there, otherwise from stubs.
    context.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "stubs"}));
    server.setHandler(context);
    server.start();
    // With this default, every HttpURLConnection stores and sends the session cookie.
    CookieHandler.setDefault(cookies);
  }

  //每个测试先以员工5登录,进入他管理的权限管理模块
  @Before
  public void login() throws Exception {
    // Dropping the cookies discards the previous test's session, so each login starts a fresh one.
    cookies.getCookieStore().removeAll();
    post("/login.jsp", "YGID=5");
    // Bar 2 is the one keepsChosenBarInSession expects to find in the session, under the name
    // 权限管理.
    post(PAGE, "second_barid=2");
  }

  static String post(String path, String form) throws Exception {
    int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
    // Redirects are not followed, so callers can check where the page itself pointed.
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    // Writing a body makes this a POST; the form is already percent-encoded ASCII, so ISO-8859-1
    // leaves its bytes unchanged.
    c.getOutputStream().write(form.getBytes("ISO-8859-1"));
    // Reading a header sends the request and waits for the reply, so the form is submitted here.
    location = c.getHeaderField("Location");
    InputStream in = c.getInputStream();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != -1;) {
      body.write(b);
    }
    // The body is decoded as GBK so that the page's Chinese text compares correctly.
    return body.toString("GBK");
  }

  //查询第一列的值
  static List query(String sql) throws Exception {
    // Uses its own connection, separate from the web app's, and closes it before returning.
    DataConn dataConn = new DataConn();
    ResultSet rs = dataConn.getConnection().createStatement().executeQuery(sql);
    List list = new ArrayList();
    while (rs.next()) {
      list.add(rs.getString(1));
    }
    dataConn.close();
    return list;
  }

  //模块gllm的权限,如"Y5"为员工5,"Z3"为职位3
  static String rights(int gllm) throws Exception {
    // coalesce uses the employee form when YGID is set and the position form otherwise; rows with
    // YGID 5, YGID 6 and ZWID 3 give "[Y5, Y6, Z3]".
    return query("select coalesce('Y'||YGID, 'Z'||ZWID) from QX where GLLM=" + gllm + " order by QXID").toString();
  }

  @Test
  public void withoutLoginGoesToLogout() throws Exception {
    cookies.getCookieStore().removeAll();
    post(PAGE, "ACTION=ADD&GLLM=1");
    // With no session the page redirects to logout, and the same happens after a login with YGID
    // 0.
    assertTrue(location.endsWith("/logout.jsp"));
    post("/login.jsp", "YGID=0");
    post(PAGE, "ACTION=ADD&GLLM=1");
    assertTrue(location.endsWith("/logout.jsp"));
  }

  @Test
  public void echoesSearchEscaped() throws Exception {
    // searchKey arrives as <b" and must be echoed back HTML-escaped.
    String html = post(PAGE, "searchField=LMMC&searchKey=%3Cb%22&page=2&ACTION=X&LMSJ_P=1");
    assertTrue(html.contains("name=\"searchField\" value=\"LMMC\""));
    assertTrue(html.contains("name=\"searchKey\" value=\"&lt;b&quot;\""));
    assertTrue(html.contains("name=\"page\" value=\"2\""));
    assertTrue(html.contains("name=\"ACTION\" value=\"X\""));
    assertTrue(html.contains("name=\"LMSJ_P\" value=\"1\""));
  }

  @Test
  public void keepsChosenBarInSession() throws Exception {
    post(PAGE, "second_barid=2");
    post(PAGE, "");
    // The cookie value can carry a node suffix; getId turns it into the id that sessions are
    // stored under.
    String id = cookies.getCookieStore().getCookies().get(0).getValue();
    SessionHandler sessions = context.getSessionHandler();
    HttpSession session = sessions.getSession(sessions.getSessionIdManager().getId(id));
    BarInfor barInfor = (BarInfor) session.getAttribute("BarInfor");
    assertEquals(2, barInfor.getLMID());
    assertEquals("权限管理", barInfor.getLMMC());
  }

  @Test
  public void missingAndTopBars() throws Exception {
    DataConn dataConn = new DataConn();
    Bar bar = new Bar(dataConn);
    // No bar 99 exists, so the empty BarInfor comes back with LMID 0.
    assertEquals(0, bar.getInfor(99).getLMID());
    assertEquals("", bar.getParentBarName(1));
    assertEquals("系统管理", bar.getParentBarName(2));
    dataConn.close();
  }

  @Test
  public void addSetsManagers() throws Exception {
    String html = post(PAGE, "ACTION=ADD&GLLM=11&YGID_USER=5&YGID_USER=6&ZWID_POSITION=3");
    assertTrue(html.contains(DONE));
    assertTrue(html.contains("document.location='../../main/menu.jsp'"));
    assertEquals("[Y5, Y6, Z3]", rights(11));
  }

  @Test
  public void updateReplacesManagers() throws Exception {
    post(PAGE, "ACTION=ADD&GLLM=12&YGID_USER=5&ZWID_POSITION=3");
    // UPDATE replaces the earlier Y5 and Z3 instead of adding to them.
    assertTrue(post(PAGE, "ACTION=UPDATE&GLLM=12&YGID_USER=7&ZWID_POSITION=4&ZWID_POSITION=8").contains(DONE));
    assertEquals("[Y7, Z4, Z8]", rights(12));
  }

  @Test
  public void deleteRemovesChosenRights() throws Exception {
    post(PAGE, "ACTION=ADD&GLLM=13&YGID_USER=5&YGID_USER=6&YGID_USER=7");
    List id = query("select QXID from QX where GLLM=13 order by QXID");
    // Deleting the first two of the three rows leaves only employee 7.
    assertTrue(post(PAGE, "ACTION=DELETE&C_ID=" + id.get(0) + "&C_ID=" + id.get(1)).contains(DONE));
    assertEquals("[Y7]", rights(13));
  }

  @Test
  public void mistakesChangeNothing() throws Exception {
    post(PAGE, "ACTION=ADD&GLLM=14&YGID_USER=5");
    String html = post(PAGE, "ACTION=ADD&YGID_USER=6");
    assertTrue(html.contains("alert('请选择模块！');\nhistory.go(-1);"));
    html = post(PAGE, "ACTION=DELETE");
    assertTrue(html.contains("alert('请选择要删除的记录！');\nhistory.go(-1);"));
    // The bad id "x" fails the batch, and the rollback brings back the deleted Y5 row.
    html = post(PAGE, "ACTION=UPDATE&GLLM=14&YGID_USER=6&YGID_USER=x");
    assertTrue(html.contains("alert('操作出现异常！"));
    post("/login.jsp", "YGID=6");
    // Employee 6 does not manage bar 2, so the page refuses the change.
    assertTrue(post(PAGE, "ACTION=UPDATE&GLLM=14").contains("alert('没有操作权限！')"));
    // None of the four failed attempts changed the rows written at the start.
    assertEquals("[Y5]", rights(14));
  }

  @Test
  public void barManager() throws Exception {
    post(PAGE, "ACTION=ADD&GLLM=15&YGID_USER=5&ZWID_POSITION=6");
    DataConn dataConn = new DataConn();
    Right right = new Right(dataConn);
    assertTrue(right.isBarManager(5, 15));
    // Here 6 was given only as a position id, and isBarManager matches employee rows only.
    assertFalse(right.isBarManager(6, 15));
    assertFalse(right.isBarManager(5, 14));
    dataConn.close();
  }
}
