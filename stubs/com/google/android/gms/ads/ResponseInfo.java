/* Stand-in for Google Mobile Ads' ResponseInfo (the ads SDK can't be had here): the answer to an ad request. */
package com.google.android.gms.ads;

import java.util.List;

public class ResponseInfo {
    private final String responseId;
    private final List<AdapterResponseInfo> adapterResponses;

    public ResponseInfo(String responseId, List<AdapterResponseInfo> adapterResponses) {
        this.responseId = responseId;
        this.adapterResponses = adapterResponses;
    }

    public String getResponseId() { return responseId; }

    /** The adapter that served the ad: the last one asked. */
    public String getMediationAdapterClassName() {
        return adapterResponses.get(adapterResponses.size() - 1).getAdapterClassName();
    }

    public List<AdapterResponseInfo> getAdapterResponses() { return adapterResponses; }
}
