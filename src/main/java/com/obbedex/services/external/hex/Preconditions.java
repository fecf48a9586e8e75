/*
 * Static argument checks that throw instead of returning a status. They reject null objects and
 * API classes that are not plain interfaces.
 */
package com.obbedex.services.external.hex;

public class Preconditions {

    static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * An interface that extends any other interface also fails.
     */
    static <T> void validateServiceInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }

}
