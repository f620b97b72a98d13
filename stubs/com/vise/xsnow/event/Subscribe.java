// Stand-in for com.vise.xsnow.event.Subscribe (XSnow event bus): marks a public one-argument
// method that BusManager's bus calls, on the main thread, with each posted event of its type.
package com.vise.xsnow.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
