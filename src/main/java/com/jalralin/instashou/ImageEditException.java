/*
 * Checked exception that carries an integer error code, which getErrorCode returns.
 */
package com.jalralin.instashou;

public final class ImageEditException extends Exception {

    private int errorCode;
    private String detail;

    public ImageEditException(int errorCode) {
        // The code also goes into the message, so for example code 5 reads "Error occurred: 5".
        super("Error occurred: " + errorCode);
        this.detail = "";
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }

}
