/*
 * Single callback for a back press that returns a boolean.
 */
package com.obbedex.services.external.hex;

public interface BackPressListener {

    boolean onBackPressed();
}
