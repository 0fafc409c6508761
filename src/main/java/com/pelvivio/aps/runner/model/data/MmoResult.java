package com.pelvivio.aps.runner.model.data;

/*
Result wrapper holding a code, an error text and the result itself
 */
public class MmoResult<T> {
    /**
     * Until a setter is called, the code is 0 and both errorString and result are null.
     */
    private int code;
    private String errorString;
    private T result;

    public int getCode() {
        return code;
    }

    public String getErrorString() {
        return errorString;
    }

    public T getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public void setResult(T result) {
        this.result = result;
    }

}
