/*
 * Response model; each field is filled from the JSON key named in its annotation.
 */
package com.obbedex.services.external.hex;

public class AgreementInfo extends BaseResponse {

    @FieldAnnotation
    @SerializedNameAnnotation("user_agreement_url")
    public String privacyUrl;

    @FieldAnnotation
    @SerializedNameAnnotation("update_time")
    public long lastShowTime;

    @FieldAnnotation
    @SerializedNameAnnotation("content")
    public String content;

}
