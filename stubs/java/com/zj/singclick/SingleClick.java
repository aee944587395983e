/** Stand-in for com.zj.singclick: the marker for click handlers meant to ignore repeated taps (the original debounces by bytecode weaving; this is the annotation only). */
package com.zj.singclick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SingleClick {
}
