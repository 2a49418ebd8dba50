/*
 * Checked exception for the payment flow that carries a numeric error code beside its message,
 * read back through getErrorCode.
 */
package com.mellario.pay;

/**
 * 支付流程中的错误，带错误码
 */
public class PayException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public PayException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
