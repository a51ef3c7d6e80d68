/*
 * Handles a posted request to add, update or delete rights records for a module, and answers with
 * a small page of script. It first requires a logged-in user in the session, then works out the
 * module id from the request or the session. It loads that module, stores it back into the session
 * and checks whether the user manages it. It then writes a hidden form that carries the search,
 * paging and action state, and runs the requested action only for a manager. The outcome picks the
 * script: on failure, an alert and a step back in history; on success, the form is posted to the
 * list page and the menu frame is reloaded.
 */
package org.apache.jsp;

import com.ijipin.database.DataConn;
import com.ijipin.property.Module;
import com.ijipin.system.Bar;
import com.ijipin.system.BarInfor;
import com.ijipin.system.Right;
import com.ijipin.system.UserInfor;
import com.ijipin.tool.Convert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspException;

public class right_0005fcontrol$jsp
  extends HttpJspBase {


  public right_0005fcontrol$jsp() {
  }

  /**
   * Static, so every instance shares it; it is set once inside the double-checked block at the
   * start of _jspService.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  //对输出到页面属性中的内容进行HTML转义
  private static String escapeHtml(String value) {
    // A null value stays null, and out.print then writes the text "null" into the attribute.
    if (value == null) {
      return null;
    }
    // The input length is only the starting capacity, because each escaped character grows the
    // output: "a<b" (3 chars) becomes "a&lt;b" (6 chars).
    StringBuffer buffer = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': buffer.append("&amp;"); break;
        case '<': buffer.append("&lt;"); break;
        case '>': buffer.append("&gt;"); break;
        case '"': buffer.append("&quot;"); break;
        case '\'': buffer.append("&#39;"); break;
        default: buffer.append(c);
      }
    }
    return buffer.toString();
  }

  /**
   * The output is buffered, so the redirect below and the clearing in the Throwable handler both
   * work as long as nothing has been flushed yet.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      // The unsynchronized read skips locking once init is done; the second check inside the lock
      // stops two first requests from both running _jspx_init.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before getPageContext creates the writer, so the output is encoded as gb2312.
      response.setContentType("text/html;charset=gb2312");
      // The arguments ask for no error page, a session, an 8192-byte buffer and autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

    String serverName=""; //服务器的名称
		String serverPort="";  //服务器的端口号
		UserInfor userInfor = null;
		boolean isBarManager=false; //是否模块管理都
		BarInfor barInfor = null;
		Bar Bar = null;
		Right Right= null;
		DataConn DataConn = null;
		int lmid =0;
		ArrayList tabBars = null;

		String path = request.getContextPath();
		userInfor =(UserInfor)session.getAttribute("UserInfor");
		serverName=request.getServerName();   //服务器的名称
		serverPort=Integer.toString(request.getServerPort());  //取得端口号
		// A missing user or a user id of 0 counts as not logged in; the return stops all further
		// output after the redirect.
		if (userInfor==null||userInfor.getYGID()==0) {
			//重新登陆操作
			response.sendRedirect(path + "/logout.jsp");
			return;
		}


		String barid = Convert.toZeroStr(request.getParameter("second_barid"));
		// Non-numeric input makes parseInt throw NumberFormatException, which ends in
		// handlePageException below.
		lmid = Integer.parseInt(barid);
		barInfor =(BarInfor)session.getAttribute("BarInfor");
		//未指定lmid时沿用会话中的模块
		if (barInfor == null||barInfor.getLMID() == 0 || barInfor.getLMID()!=lmid||lmid==0) {
			// The only effect of this block is to reuse the session module when the request gives
			// 0. For example, second_barid "0" with session LMID 12 gives lmid 12, while "7" stays
			// 7 whatever the session holds.
			if (barInfor != null && barInfor.getLMID() != 0 && lmid == 0) {
				//lmid为0
				lmid = barInfor.getLMID();
			}
		}
		// When lmid is still 0, no module is loaded and isBarManager stays false, so any action
		// below ends with the no-permission message.
		if (lmid != 0) {
			DataConn = new DataConn();
			Bar = new Bar(DataConn);
			//按照lmid得到barInfor信息
			barInfor = Bar.getInfor(lmid);
			//得到新的父模块的信息
			session.setAttribute("BarInfor", barInfor);
			String barName = Bar.getParentBarName(lmid);
			//取得模块名称字段信息
			String name = barInfor.getLMMC();
      //判断当前管理是否为模块管理都
			Right = new Right(DataConn);
			// This flag decides whether the dispatch further down may change any records.
			isBarManager = Right.isBarManager(userInfor.getYGID(),lmid);
			Module Module=new Module(DataConn);
			ArrayList modules=Module.getList("SXLM="+lmid+" order by SXSX");
			Iterator moduleIterator=modules.iterator();
			// This connection is closed here, and a new one is opened for the action.
			DataConn.close();
		}



      out.write("\r\n");
      out.write("\r\n");

    String PageNo=Convert.toZeroStr(request.getParameter("page"));
		String searchField=Convert.toGBK(request.getParameter("searchField"));
		String searchKey=Convert.toGBK(request.getParameter("searchKey"));
		String Action=Convert.toGBK(request.getParameter("ACTION"));
		String sortField = Convert.toGBK(request.getParameter("sortField"));
		String sortOrder = Convert.toGBK(request.getParameter("sortOrder"));

		
      out.write("\r\n");
      out.write("\r\n");

		String LMSJ_P=Convert.toZeroStr(request.getParameter("LMSJ_P"));
		String rightImageUrl="../../";
    
      // These hidden fields let the success script post the same search, page and action values on
      // to forwardURL.
      out.write("\r\n<form name=\"formPage\" method=\"post\">\r\n");
      out.write("<!--查询信息-->\r\n<input type=\"hidden\" name=\"searchField\" value=\"");
      out.print(escapeHtml(searchField));
      out.write("\">\r\n<input type=\"hidden\" name=\"searchKey\" value=\"");
      out.print(escapeHtml(searchKey));
      out.write("\">\r\n<!--分页信息-->\r\n<input type=\"hidden\" name=\"page\" value=\"");
      out.print(escapeHtml(PageNo));
      out.write("\">\r\n<!--动作信息-->\r\n<input type=\"hidden\" name=\"ACTION\" value=\"");
      out.print(escapeHtml(Action));
      out.write("\">\r\n\r\n<script language=\"Javascript\">\r\n    function  goUrl(url) {\r\n        document.formPage.action = url;\r\n        document.formPage.submit();\r\n    }\r\n\r\n    function goUrlConfirm(url,msg) {\r\n        if (confirm(msg)) {\r\n            document.formPage.action = url;\r\n            document.formPage.submit();\r\n        } else {\r\n            ////////////需要在这里加入控制光标形状的代码\r\n        }\r\n    }\r\n\r\n    function  goFormUrl(theForm, url) {\r\n        theForm.action = url;\r\n        theForm.submit();\r\n    }\r\n\r\n    function goFormUrlConfirm(theForm, url, msg) {\r\n        if (confirm(msg)) {\r\n            theForm.action = url;\r\n            theForm.submit();\r\n        } else {\r\n            ////////////需要在这里加入控制光标形状的代码\r\n        }\r\n    }\r\n    // 全选\r\n    function CheckAll(theForm) {\r\n       for (var i=0;i<theForm.elements.length;i++) {\r\n           var e = theForm.elements[i];\r\n           if (e.name != \"checkall\") {\r\n               e.checked = theForm.checkall.checked;\r\n           }\r\n       }\r\n    }\r\n    //打开新窗口的函数\r\n    function toUrl(url) {\r\n        if  (window.closed)\r\n                window.open(url,\"\",\"width=600,height=500,top=\"+(screen.availHeight-500)/2+\",left=\"+(screen.availWidth-600)/2,resizable=true,scrollbars=true,menubar=true);\r\n        else\r\n        {\r\n                window.close();\r\n                window.open(url,\"\",\"width=600,height=500,top=\"+(screen.availHeight-500)/2+\",left=\"+(screen.availWidth-600)/2,resizable=true,scrollbars=true,menubar=true);\r\n        }\r\n\r\n    }\r\n</script>\r\n");
      out.write("\r\n<input type=\"hidden\" name=\"LMSJ_P\" value=\"");
      out.print(escapeHtml(LMSJ_P));
      out.write("\">\r\n</form>\r\n");
 
		String forwardURL="right_list.jsp";			//执行操作之后返回的管理页面
		boolean isCommit=false;  //操作是否成功
		String strOutMsg = "操作出现异常！";
		String c_id[];
		String gllm="";
		String ygids[];
		String zwids[];
		// The outer catch covers failures in opening the connection. The inner catch lets
		// DataConn.close() still run when an action throws, in which case isCommit stays false.
		try {
				//首先初始化所有的输入信息
				c_id=request.getParameterValues("C_ID");
				gllm=Convert.toZeroStr(request.getParameter("GLLM")).trim();
				ygids=request.getParameterValues("YGID_USER");
				zwids=request.getParameterValues("ZWID_POSITION");
				DataConn=new DataConn();
				Right=new Right(DataConn);
				try {
					// An action other than ADD, UPDATE or DELETE matches no branch, so isCommit
					// stays false.
					if(!isBarManager){
						//不是模块管理者不能操作
						strOutMsg="没有操作权限！";
					}else if(Action.equals("ADD")||Action.equals("UPDATE")){
						//增加或者修改
						isCommit=Right.add(gllm,ygids,zwids);
					}else if(Action.equals("DELETE")){
						//删除操作
						isCommit = Right.delete(c_id);
					}
					// For a manager, the default text is always replaced by the message from
					// Right, even when no branch matched.
					if(isBarManager) strOutMsg=Right.getMessage();
				} catch (Exception err) {
					System.out.println("Error=" + err);
				}
				DataConn.close();

		} catch (Exception e) {
			System.out.println("错误信息:" + e.getMessage());
		}
		// isCommit is true only when add or delete returned true.
		if (!isCommit) {
			//不能够进行相应的提交操作的过程，则返回原来的页面，
			
      out.write("<Script Language='javaScript'>");
      out.println();
			// The message is written inside single quotes as a script string literal.
			out.println("alert('"+strOutMsg+"');");
			out.println("history.go(-1);");
			out.println("</Script>");

		} else {
			//能够进行相应的过程需要进行返回到正确的页面上
			
      out.write("<Script Language='javaScript'>");
      out.println();
			// Submits the formPage written above, so the list page receives the carried search and
			// paging values.
			out.println("formPage.action='"+forwardURL+"'");
			out.println("formPage.submit();");
			// Reloads the frame named menuFrame.
			out.println("parent.frames('menuFrame').document.location='../../main/menu.jsp';");

			out.println("</Script>");
		}

    
	

      out.write("\r\n\r\n");
    } catch (Throwable t) {
      // Goes back to the page's own writer and discards buffered partial output before the
      // exception is handed on.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on every path, including the early return after the redirect, so the page context is
      // always released.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
