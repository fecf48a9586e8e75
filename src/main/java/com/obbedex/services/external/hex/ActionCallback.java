/*
 * Called once a request finishes, with the request and its result data.
 */
package com.obbedex.services.external.hex;

public interface ActionCallback {

    void onComplete(ResultRequest request, ResultData resultData);
}
