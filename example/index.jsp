<%@ taglib uri="urn:com.cj.sessions" prefix="cj" %>
<html><body>
<cj:keepsession timeout="5" cond="${param.keep != 'no'}">Never shown.</cj:keepsession>
</body></html>
