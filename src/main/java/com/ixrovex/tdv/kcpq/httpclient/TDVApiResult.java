/*
 * Pairs a raw JSON response body with a SUCCESS or FAIL outcome, both fixed at construction.
 * Callback passes such a result, with an int request code, to a receiver that shows a dialog.
 */
package com.ixrovex.tdv.kcpq.httpclient;

public class TDVApiResult {
    private EnumResult result;
    private String responseJson;

    public TDVApiResult(String responseJson, EnumResult result) {
        this.result = result;
        this.responseJson = responseJson;
    }

    public String getResponseJson() {
        return responseJson;
    }

    public EnumResult getResult() {
        return result;
    }

    /**
     * Simple callback interface.
     */
    public interface Callback {
        void showDialog(TDVApiResult result, int REQ_CODE);
    }

    public enum EnumResult {
        SUCCESS,
        FAIL
    }
}
