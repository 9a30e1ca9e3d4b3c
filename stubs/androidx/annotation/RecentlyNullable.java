/*
 * Stand-in for the RecentlyNullable annotation that the ad SDK's generated API carries (no served
 * androidx.annotation jar holds it): marks a value that is may be null.
 */
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNullable {
}
