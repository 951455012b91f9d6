package com.jalralin.instashou.videoengine;

/**
 * A failed engine step, with its code (see CodecErrors) and a description.
 */
public class EngineException extends Exception {

    private final int errorCode;
    private final String errorDesc;

    public EngineException(int errorCode, String errorDesc) {
        super(errorCode + ": " + errorDesc);
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
