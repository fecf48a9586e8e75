/*
 * Receives a list of ReportItem objects once a lookup completes.
 */
package com.obbedex.services.external.hex;

import java.util.List;

public interface ListCallback {

    void onResult(List<ReportItem> reportItems);
}
