package com.brivatix.sdk.core.bean;

/**
 * One message cut out of a websocket text frame: the command line (with its CRLF) and the body
 * of bodyLen UTF-8 bytes that follows it.
 */
public class ResponseElement {
    /**
     * bodyLen counts UTF-8 bytes, not chars. For non-ASCII text it differs from cmdBody.length().
     */
    private int bodyLen;
    private String cmdLine;
    private String cmdBody;

    public int getBodyLen() {
        return bodyLen;
    }

    public void setBodyLen(int bodyLen) {
        this.bodyLen = bodyLen;
    }

    public String getCmdLine() {
        return cmdLine;
    }

    public void setCmdLine(String cmdLine) {
        this.cmdLine = cmdLine;
    }

    public String getCmdBody() {
        return cmdBody;
    }

    public void setCmdBody(String cmdBody) {
        this.cmdBody = cmdBody;
    }
}
