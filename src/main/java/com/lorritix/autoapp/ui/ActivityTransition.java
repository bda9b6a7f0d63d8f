/*
 * Runtime-retained type annotation carrying a single int, which can be read by reflection from
 * annotated classes.
 */
package com.lorritix.autoapp.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityTransition {
    int value();
}
