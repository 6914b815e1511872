/*
 * A JSP body tag that, when cond is true, writes a script and a zero-size image so the page keeps
 * re-requesting keepsession.gif on a timer. Any body is buffered, taken into sBody and cleared, so
 * it is never printed. doStartTag picks skip or buffer, doAfterBody captures the body, and
 * doEndTag prints the markup and then drops the captured text. release restores the attribute
 * defaults.
 */
package com.cj.sessions;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Keep session tag.
 *
 */
public class KeepSessionTag extends BodyTagSupport {
    /**
     * Interval in seconds; getJavaScript multiplies it by 1000, so the default 120 gives a
     * setInterval period of 120000 ms.
     */
    private int timeout = 120; // seconds
    private boolean cond = true;
    private String sBody = null;

    /**
     * Sets keepsession-image reloading interval (seconds)
     *
     * @param timeout int value
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return this.timeout;
    }

    /**
     * Sets keepsession condition
     *
     * @param cond boolean value
     */
    public void setCond(boolean cond) {
        this.cond = cond;
    }

    public boolean getCond() {
        return this.cond;
    }

    public int doStartTag() throws JspException {
        // A false cond skips the body, and doEndTag then prints nothing.
        if (!cond) return SKIP_BODY;
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException {
        BodyContent bc = getBodyContent();
        if (bc != null) {
            sBody = bc.getString();
            // Emptying the buffer keeps the body text out of the page output.
            bc.clearBody();
        } else sBody = "";

        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        if (!cond) {
            dropData();
            return EVAL_PAGE;
        }
        StringBuffer out = new StringBuffer();
        out.append(getJavaScript());
        // The trailing '?' gives keepSession a query to replace on each tick.
        out.append("<img id='keepsession' width='0' height='0' src='keepsession.gif?' alt=''>");
        JspWriter jspOut = pageContext.getOut();
        try {
            jspOut.print(out.toString());
        } catch (IOException ioe) {
            throw new JspException("KeepSession tag: could not save data");
        }
        dropData();
        return EVAL_PAGE;
    }

    public void release() {
        // Back to the field defaults, so a pooled instance starts like a new one.
        timeout = 120;
        cond = true;
        dropData();
    }

    private void dropData() {
        // Drops only the last body: a container may reuse this instance for the same attributes
        // without setting them again, so they keep their values until release().
        sBody = null;
    }

    private String getJavaScript() {
        StringBuilder js = new StringBuilder();
        js.append("\n<script language=\"JavaScript\" type=\"text/javascript\">\n");
        js.append("function keepSession() {");
        js.append("var img=document.getElementById('keepsession');");
        // The regex cuts from '?' to the end and appends the current millisecond time, so each
        // tick requests a new URL instead of a cached image.
        js.append("if (img) img.src=img.src.replace(/\\?.*$/, '?' + new Date().getTime());}");
        js.append(" window.setInterval('keepSession()',");
        js.append(timeout * 1000).append(");\n");
        js.append("</script>\n");
        return js.toString();
    }
}
