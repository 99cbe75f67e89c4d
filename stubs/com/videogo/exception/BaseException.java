// Stand-in for the EZ Open SDK (a camera cloud and device client no registry serves).
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class BaseException extends Exception {
    private final ErrorInfo errorInfo;

    public BaseException(ErrorInfo errorInfo) {
        super(errorInfo.toString());
        this.errorInfo = errorInfo;
    }

    /** The ErrorInfo of the failure. */
    public Object getObject() {
        return errorInfo;
    }
}
