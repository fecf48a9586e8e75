/*
 * One entry of a lookup's result, as a ListCallback is handed them.
 */
package com.obbedex.services.external.hex;

public class ReportItem {
}
