package com.obbedex.services.external.hex;

/** The pages' name for BackPressListener. */
public interface BackPressHandler extends BackPressListener {
}
