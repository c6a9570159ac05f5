/*
 * Public, mutable pair of an integer code and a message.
 */
package com.zenranex.model;

public class CodeMessage {
    public int code;
    public String message;

    public CodeMessage( int code, String  message ) {
        this.message = message;
        this.code = code;
    }
}
