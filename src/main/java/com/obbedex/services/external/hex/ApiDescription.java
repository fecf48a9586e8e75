/*
 * Method annotation kept at run time, so reflection can read a required value and a key from an
 * API method; key is "<undefine>" when left out.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ApiDescription {
    public abstract String key() default "<undefine>";
    public abstract String value();
}
