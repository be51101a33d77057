/*
 * One request header as a key and value; ApiCallAsyncTask sends it only when the value isn't null,
 * under names such as AbstractApiModel.X_API_KEY.
 */
package com.lanritro.networking;

public class HeaderData {
    private String headerKey;
    private String headerValue;

    public String getHeaderKey() {
        return headerKey;
    }

    public void setHeaderKey(String headerKey) {
        this.headerKey = headerKey;
    }

    public String getHeaderValue() {
        return headerValue;
    }

    public void setHeaderValue(String headerValue) {
        this.headerValue = headerValue;
    }
}
