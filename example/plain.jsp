<%@ taglib uri="urn:com.cj.sessions" prefix="cj" %>
<html><body>
<cj:keepsession/>
</body></html>
