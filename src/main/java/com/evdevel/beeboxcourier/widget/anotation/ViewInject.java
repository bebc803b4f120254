/*
 * Runtime-retained field annotation carrying a view id, readable by reflection.
 */
package com.evdevel.beeboxcourier.widget.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewInject {
	int id();
}
