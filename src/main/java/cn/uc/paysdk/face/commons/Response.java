/*
 * Immutable result holding one message. toString returns that message, so printing a Response
 * shows the raw text.
 */
package cn.uc.paysdk.face.commons;

/**
 * 核心模块返回给调用方的结果
 */
public class Response {

    private final String message;

    public Response(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
