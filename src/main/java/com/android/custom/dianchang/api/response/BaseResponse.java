/*
 * Generic envelope for an API reply with a status code, typed payload, error message and success
 * flag. An invalid token is detected by errMsg equalling "UN_LOGIN", not by code.
 */
package com.android.custom.dianchang.api.response;

public class BaseResponse<DataType> {
    private static final String CODE_TOKEN_INVALID = "UN_LOGIN";
    public int code;
    public DataType data;
    public String errMsg;
    public boolean success;

    public boolean isRequestSuccess() {
        return this.success;
    }

    public boolean isTokenInvalid() {
        // errMsg must be non-null here, or equals throws NullPointerException.
        return this.errMsg.equals(CODE_TOKEN_INVALID);
    }

    public String getErrMsg() {
        return this.errMsg;
    }
}
