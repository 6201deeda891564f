// Stand-in for com.google.firebase.database.IgnoreExtraProperties (firebase-database is not
// served). The annotation marks a class whose unknown properties are ignored when read back.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Properties found in stored data but not in the annotated class are ignored, not an error.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
