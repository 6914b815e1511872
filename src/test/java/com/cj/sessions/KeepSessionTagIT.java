/*
 * Integration tests fetch pages over HTTP from a server on localhost port 8080 and check the
 * markup the keep-session tag writes, plus one direct test of the tag object. Every request goes
 * through open, which asserts a 200 status, and page reads the whole response body as UTF-8 text.
 */
package com.cj.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;

/**
 * Reads the example web app from the Jetty that mvn verify starts.
 */
public class KeepSessionTagIT {
    /**
     * Exact hidden image markup expected wherever the tag is active; it is matched literally, so
     * quote style and attribute order matter.
     */
    private static final String IMG = "<img id='keepsession' width='0' height='0' src='keepsession.gif?' alt=''>";

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:8080/" + path).openConnection();
        assertEquals(200, conn.getResponseCode());
        return conn;
    }

    private static String page(String path) throws IOException {
        try (Scanner in = new Scanner(open(path).getInputStream(), "UTF-8")) {
            // The \\A delimiter matches only at input start, so next returns the whole body as one
            // token.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void keepsSessionAliveAndHidesBody() throws IOException {
        String html = page("");
        assertTrue(html, html.contains("window.setInterval('keepSession()',5000)"));
        assertTrue(html, html.contains(IMG));
        assertFalse(html, html.contains("Never shown."));
    }

    @Test
    public void condFalseWritesNothing() throws IOException {
        String html = page("?keep=no");
        assertFalse(html, html.contains("<script") || html.contains("<img") || html.contains("Never shown."));
    }

    @Test
    public void reusedTagKeepsCondWithoutSetters() throws JspException {
        KeepSessionTag tag = new KeepSessionTag();
        tag.setCond(false);
        tag.doStartTag();
        tag.doEndTag();
        // After the end tag, a second start on the same instance, with no setter called again,
        // must still see cond false and skip the body.
        assertEquals(Tag.SKIP_BODY, tag.doStartTag());
    }

    @Test
    public void defaultTimeoutIs120Seconds() throws IOException {
        String html = page("plain.jsp");
        assertTrue(html, html.contains("window.setInterval('keepSession()',120000)") && html.contains(IMG));
    }

    @Test
    public void reloadedImageIsServed() throws IOException {
        assertEquals("image/gif", open("keepsession.gif?1").getContentType());
    }
}
