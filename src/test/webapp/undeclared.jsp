<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:com.obvevan.db.enterprise.jsp" prefix="db" %>
<%-- Names what was not declared: a collection (by default), or with ?missing=connection or
     ?missing=query a connection or a query. The tag's error shows on Tomcat's error page. --%>
<% String missing = request.getParameter("missing"); %>
<html><body>
<% if ("connection".equals(missing)) { %>
<db:collection name="budgets" connection="nocon" path="paye"/>
<% } else if ("query".equals(missing)) { %>
<db:iterator query="norows" text="true"><%= result %></db:iterator>
<% } else { %>
<db:getDocument collection="nocol" key="1001-01" prefix="false"/>
<% } %>
</body></html>
