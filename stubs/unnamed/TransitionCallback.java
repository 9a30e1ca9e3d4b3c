/*
 * Stand-in for the library's transition callback type (added by PlatformCompat, which nothing in
 * the app calls): a platform transition listener.
 */
package unnamed;

import android.transition.Transition;

public interface TransitionCallback extends Transition.TransitionListener {
}
