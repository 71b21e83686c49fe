package com.garvotia.android.deliveryhub.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention is required so that isAnnotationPresent can see the annotation during
 * autowire.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface GhInject {
    // View ID for view fields; does not make sense for autowiring from application
    int value() default -1;
}
