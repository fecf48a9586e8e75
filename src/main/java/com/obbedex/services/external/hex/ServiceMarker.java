/*
 * Empty marker interface with no methods; it only tags the types that implement it.
 */
package com.obbedex.services.external.hex;

public interface ServiceMarker {
}
