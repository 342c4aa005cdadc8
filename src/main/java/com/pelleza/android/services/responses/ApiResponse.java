/*
 * Base response type for API calls: holds a message, a numeric code and an optional ErrorMsg, and
 * exposes them through the Result interface so every response subclass reports its outcome the
 * same way.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.ErrorMsg;

import java.io.Serializable;

public class ApiResponse implements Result, Serializable {
    private static final long serialVersionUID = 2574552002221757718L;

    private String message;
    private int code;
    private ErrorMsg error;

    @Override
    public String getMessage() {
        // A directly set message wins; otherwise the error's message is used, and null comes back
        // when neither is set.
        if (message != null)
            return message;
        if (getError() != null)
            return getError().getMessage();
        
        return null;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ErrorMsg getError() {
        return error;
    }

    public void setError(ErrorMsg error) {
        this.error = error;
    }

}
