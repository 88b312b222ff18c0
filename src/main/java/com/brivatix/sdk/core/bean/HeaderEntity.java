package com.brivatix.sdk.core.bean;

/**
 * One request header handed back by a scheduler for a redirect request: name and value.
 */
public class HeaderEntity {
    /**
     * The header name. It pairs with value, and both are set from the scheduler's reply.
     */
    private String header;
    private String value;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
