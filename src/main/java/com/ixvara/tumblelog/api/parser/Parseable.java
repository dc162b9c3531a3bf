/*
 * Runtime-retained marker on a setter, giving the XML key it receives, either "element" or
 * "element.attribute", and the convertor applied to the text first.
 */
package com.ixvara.tumblelog.api.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Parseable {
	String name();
	Class<? extends IValueTextParser> convertor() default EmptyValueTextParser.class;
}
