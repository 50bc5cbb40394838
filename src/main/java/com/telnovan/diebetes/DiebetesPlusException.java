/*
 * Checked exception carrying a DiebetesServiceExceptionCode next to its message; readData reports
 * each of its failures through it.
 */
package com.telnovan.diebetes;

public class DiebetesPlusException extends Exception {
    private String message;
    private DiebetesServiceExceptionCode code;

    public DiebetesPlusException( DiebetesServiceExceptionCode code,String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public DiebetesPlusException(DiebetesServiceExceptionCode code, String message, Exception e) {
        super(message,e);
        this.code = code;
        this.message = message;
    }

    public DiebetesServiceExceptionCode getCode() {
        return code;
    }

    /**
     * Returns the class's own message field, so setMessage changes what getMessage reports while
     * the superclass message stays as constructed.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setCode(DiebetesServiceExceptionCode code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
