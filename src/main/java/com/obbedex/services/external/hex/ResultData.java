/*
 * The data a finished request gave, as an ActionCallback is handed it.
 */
package com.obbedex.services.external.hex;

public class ResultData {
}
