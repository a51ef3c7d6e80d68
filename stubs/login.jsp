<%-- 登录的替代页(stand-in):登录属于更大的系统,这里只把请求参数YGID的员工作为UserInfor放入会话 --%>
<jsp:useBean id="UserInfor" class="com.ijipin.system.UserInfor" scope="session"/>
<jsp:setProperty name="UserInfor" property="YGID"/>
