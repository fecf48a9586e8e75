/*
 * A finished request, as an ActionCallback is handed it.
 */
package com.obbedex.services.external.hex;

public class ResultRequest {
}
