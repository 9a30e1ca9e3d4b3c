/*
 * Static wrappers over platform APIs for accessibility collection info, transition listeners,
 * WebView script evaluation and codec feature checks.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.transition.Transition;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;

public final class PlatformCompat {
    public static AccessibilityNodeInfo.CollectionInfo createCollectionInfo(int rowCount, int columnCount) {
        // The false argument marks the collection as not hierarchical.
        return AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false);
    }

    public static void addTransitionCallback(Transition transition, Transition.TransitionListener transitionCallback) {
        transition.addListener(transitionCallback);
    }

    public static void addTransitionListener(Transition transition, Transition.TransitionListener transitionListener) {
        // Makes the same single addListener call as addTransitionCallback.
        transition.addListener(transitionListener);
    }

    public static void runEmptyScript(WebView webView) {
        // Evaluates an empty self-invoking function; with a null callback, the result is
        // discarded.
        webView.evaluateJavascript("(function(){})()", null);
    }

    public static boolean isTunnelingSupported(MediaCodecInfo.CodecCapabilities codecCapabilities) {
        return codecCapabilities.isFeatureSupported("tunneled-playback");
    }
}
