<%@ page contentType="text/html;charset=UTF-8"
         import="com.selnotec.common.web.stripes.action.system.RedirectAction,org.apache.commons.lang3.StringEscapeUtils" %>
<%@ taglib prefix="common" uri="http://selnotec.com/common/tags" %>
<% RedirectAction redirect = (RedirectAction) request.getAttribute( "actionBean" );
   String target = StringEscapeUtils.escapeHtml4( redirect.getTarget() ); %>
<html>
<head>
<% if ( redirect.getTimeout() != null ) { %>
<meta http-equiv="refresh" content="<%= redirect.getTimeout() %>;url=<%= target %>" />
<% } %>
</head>
<body>
<common:messages/>
<p><a href="<%= target %>"><%= target %></a></p>
</body>
</html>
