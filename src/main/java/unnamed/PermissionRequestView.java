/*
 * Builds a full-size panel from a layout, shows the message for the current request code and wires
 * its two buttons. setRequestCode must run before the panel is shown, so that the text and
 * requestCode agree, and openRequest then picks the intent from requestCode. Both buttons end by
 * handing R.id.request_permission_layout to onPreviousPressed, so the host knows which panel to
 * leave. The request button also reports that an outside screen was started.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solteno.assistivetouch.R;

/**
 * The panel the popup shows for an action lacking a permission: what is missing and a button to
 * the screen that grants it. Request codes: 0 accessibility, 1 device admin, 2 write settings,
 * 3 notification policy.
 */
public final class PermissionRequestView extends FrameLayout {

    /**
     * Implemented by the popup that hosts the panel; every call is skipped while no listener is
     * set.
     */
    public interface RequestPermissionPressListener {
        void onPreviousPressed(int layoutId);

        void onApplicationStartedListener();
    }

    /**
     * Indexed by request code, so its order must match the cases in openRequest.
     */
    public static final int[] MESSAGES = {R.string.permission_accessibility, R.string.permission_device_admin,
            R.string.permission_write_settings, R.string.permission_notification_policy};

    /**
     * Starts at 0, so a panel whose code was never set asks for accessibility.
     */
    public int requestCode = 0;
    public RequestPermissionPressListener listener;

    public PermissionRequestView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.permission_request_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.previous_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPreviousPressed(R.id.request_permission_layout);
                }
            }
        });
        findViewById(R.id.permission_request_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openRequest();
            }
        });
    }

    /**
     * The field is set before the lookup, so a value outside 0 to 3 is stored and then the array
     * access throws.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        ((TextView) findViewById(R.id.permission_request_text)).setText(MESSAGES[requestCode]);
    }

    /**
     * Opens the screen for the request code, then the popup goes back to its menu and makes way.
     */
    public final void openRequest() {
        Context context = getContext();
        Intent intent;
        // Code 3 and any other value fall to the default, the notification policy page.
        switch (requestCode) {
            case 0:
                intent = new Intent().setClassName(context, "com.solteno.activity.AccessibilityPermissionActivity");
                break;
            case 1:
                intent = new Intent().setClassName(context, "com.solteno.activity.DeviceAdminActivity");
                break;
            case 2:
                // The package URI opens the page for this app rather than the list of all apps.
                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                break;
            default:
                intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                break;
        }
        try {
            // The view's context need not be an activity, and starting an activity from any other
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not the start succeeded, so the popup leaves the panel either way.
        if (listener != null) {
            listener.onPreviousPressed(R.id.request_permission_layout);
            listener.onApplicationStartedListener();
        }
    }

    public void setOnRequestPermissionPressListener(RequestPermissionPressListener listener) {
        this.listener = listener;
    }
}
