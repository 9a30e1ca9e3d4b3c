/*
 * Static forwards to platform calls: one requests drag-and-drop permissions for a drag event and
 * does not keep the result, the other compares a LocaleList with any object through equals.
 */
package unnamed;

import android.app.Activity;
import android.os.LocaleList;
import android.view.DragEvent;

public final class ActivityDragHelper {
    public static void requestDragPermission(Activity activity, DragEvent dragEvent) {
        activity.requestDragAndDropPermissions(dragEvent);
    }

    public static boolean matchesLocaleList(Object obj, LocaleList localeList) {
        return localeList.equals(obj);
    }
}
