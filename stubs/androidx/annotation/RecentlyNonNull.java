/*
 * Stand-in for the RecentlyNonNull annotation that the ad SDK's generated API carries (no served
 * androidx.annotation jar holds it): marks a value that is never null.
 */
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
