<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:com.obvevan.db.enterprise.jsp" prefix="db" %>
<%-- The tag library's example, on the sample database (stubs/db). The launcher, ExampleServer,
     gives the database server's port as the context parameter db.port. --%>
<db:connection name="con">
  <db:property name="host" value="localhost"/>
  <db:property name="port" value="${initParam['db.port']}"/>
  <db:property name="user" value="scott"/>
  <db:property name="pass" value="tiger"/>
</db:connection>
<db:collection name="budgets" connection="con" path="paye"/>
<db:collection name="refs" connection="con" path="/db/paye/bulletin/1001/ref"/>
<html>
<head><title>dbXML tag library</title></head>
<body>
<h2>Document 1001-01 of <%= budgets.getCanonicalName() %>, without its XML declaration</h2>
<textarea rows="4" cols="100"><db:getDocument collection="budgets" key="1001-01" prefix="false"/></textarea>

<h2>Document grades of <%= refs.getCanonicalName() %>, kept as text</h2>
<db:getDocument name="grades" collection="refs" key="grades" text="true"/>
<textarea rows="8" cols="100"><%= grades %></textarea>

<h2>Document inserted</h2>
<db:insertDocument name="newKey" collection="budgets">
<?xml version="1.0" encoding="UTF-8"?>
<key CodeCollectivite="3003" LibelleCollectivite="Commune d'Essai" CodeBudget="01" LibelleBudget="Budget principal"/>
</db:insertDocument>
<p>Key: <%= newKey %></p>

<h2>Query /key[@CodeBudget='01'] as text</h2>
<textarea rows="6" cols="100"><db:query collection="budgets" style="XPath">/key[@CodeBudget='01']</db:query></textarea>

<h2>Query /Referentiel/Grade of document grades as HTML</h2>
<p><db:query collection="refs" key="grades" html="true" style="XPath">/Referentiel/Grade</db:query></p>

<h2>Query /key/@LibelleBudget walked by the iterator</h2>
<db:query name="budgetNames" collection="budgets" style="XPath">/key/@LibelleBudget</db:query>
<ul>
<db:iterator query="budgetNames" text="true">
  <li><%= col %>/<%= key %>: <%= result %></li>
</db:iterator>
</ul>
</body>
</html>
