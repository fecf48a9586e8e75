package com.obbedex.services.external.hex;

/** The WeChat and registration pages' name for BackPressListener. */
public interface BackPressHandler extends BackPressListener {
}
