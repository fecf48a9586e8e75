/*
 * Response model; each field is filled from the JSON key named in its annotation.
 */
package com.obbedex.services.external.hex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgreementInfo extends BaseResponse {

    @Expose
    @SerializedName("user_agreement_url")
    public String privacyUrl;

    @Expose
    @SerializedName("update_time")
    public long lastShowTime;

    @Expose
    @SerializedName("content")
    public String content;

}
