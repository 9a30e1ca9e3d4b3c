/*
 * Runs as an accessibility service that keeps a floating button on screen and, when asked, shows a
 * popup menu of system actions lined up with that button. onCreate reads sizes, the window type
 * and the saved position from the preference store. It then builds the window params and both
 * views, shows the ongoing notification and registers a screen receiver. onStartCommand reacts to
 * extras and actions sent by the notification, the restart alarm and other components. Actions end
 * in performAction, which prefers accessibility global actions and falls back to the popup's
 * controller or the permission screen. Window events track the last two foreground activities,
 * preference changes apply at once, and destruction while switchEnable is set, memory pressure or
 * task removal schedules a restart one second later.
 */
package com.solteno.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.solteno.activity.AccessibilityPermissionActivity;
import com.solteno.activity.RatingActivity;
import com.solteno.assistivetouch.R;
import com.solteno.assistivetouch.SplashActivity;

import java.lang.reflect.Field;

import unnamed.AccessibilityUtils;
import unnamed.BlurUtils;
import unnamed.FloatingView;
import unnamed.PopupController;
import unnamed.PopupMenuView;
import unnamed.PreferenceProvider;
import unnamed.RatingDialog;
import unnamed.SettingsStore;

/**
 * onCreate and setupPopup register this instance as the listener of the floating view, the popup
 * view and the settings store, so their callbacks all run on this one service object and share its
 * fields.
 */
public class OverlayService extends AccessibilityService
        implements FloatingView.OnSingleClickListener,
        PopupMenuView.OutsideTouchListener,PopupMenuView.BackKeyListener,
        FloatingView.OnDoubleClickListener, FloatingView.OnLongPressListener,
        PopupMenuView.GlobalActionListener, SettingsStore.OnPrefChangedListener {

    /**
     * These are the what codes for handler. Only MSG_TAKE_SCREENSHOT is tested there, so
     * MSG_OPEN_RECENTS, like any other value, opens recents.
     */
    private static final int MSG_TAKE_SCREENSHOT = 0;
    private static final int MSG_OPEN_RECENTS = 1;
    
    public Context appContext;
    public PackageManager packageManager;

    public FloatingView floatingView;
    public PopupMenuView popupView;
    public PopupController popupController;

    public WindowManager windowManager;
    public WindowManager.LayoutParams floatingParams;
    public WindowManager.LayoutParams popupParams;

    /**
     * floatingSize is in pixels, derived in onCreate from the size preference. popupSize is the
     * popup's pixel size from resources. Both feed the popup placement in performAction.
     */
    public int floatingSize, popupSize;
    public SettingsStore prefs;
    /**
     * popupShown is set only after addView succeeds and cleared only after a removal succeeds, so
     * a failed call leaves it unchanged. fixedPosition mirrors popup_fixed_position and makes the
     * popup open centered.
     */
    public boolean popupShown = false, fixedPosition = false;
    /**
     * Starts as TYPE_TOAST. onCreate and setupFloatingParams replace it with an overlay type when
     * the API level, show_on_everything or the manufacturer check call for it. Both param sets are
     * built with this value.
     */
    public int windowType = WindowManager.LayoutParams.TYPE_TOAST;

    public boolean pendingDismiss = true;
    public ScreenReceiver screenReceiver;
    /**
     * Filled by onAccessibilityEvent and read by the previous-app action in performAction. Both
     * stay null until the first qualifying event arrives.
     */
    public ComponentName lastComponent, previousComponent;

    public NotificationManager notificationManager;
    /**
     * exitCount counts popup hides in hidePopup and is compared with rateDialogThreshold, which
     * comes from number_show_rate_dialog and falls back to 3.
     */
    public int exitCount = 0;
    public int rateDialogThreshold = 3;

    /**
     * Messages whose what equals MSG_TAKE_SCREENSHOT request a screenshot, and only on Android P
     * or later; a null message or any other what value opens recents through popupController, or
     * through the global action where that cannot. Returning false leaves the message unhandled
     * as far as the Handler is concerned.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if ( (msg !=null && msg.what == MSG_TAKE_SCREENSHOT) ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                }
            } else if (!popupController.toggleRecents()) {
                performGlobalAction(GLOBAL_ACTION_RECENTS);
            }
            return false;
        }
    });

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = OverlayService.this.getApplicationContext();
        packageManager = getPackageManager();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = PreferenceProvider.get(this);
        prefs.addListener(this);

        try {
            // Any failure while reading the value keeps the fallback of 3.
            rateDialogThreshold = prefs.getInt("number_show_rate_dialog", 3);
        } catch (Throwable e) {
            rateDialogThreshold = 3;
        }

        // floating view's size in DP
        try {
            int floatingSize = prefs.getInt("floating_size_choice", 60);
            // Scales the choice by xdpi over the default density of 160. On a screen with xdpi 320
            // and the default choice of 60, this gives 320 / 160 * 60 = 120 pixels after rounding.
            // The catch applies the same formula to 60.
            floatingSize = Math.round(getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * floatingSize);
            this.floatingSize = floatingSize;
        } catch (Throwable e) {
            this.floatingSize = Math.round(getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 60);
        }
        popupSize = getResources().getDimensionPixelSize(R.dimen.popup_menu_size);

        // overlay window type on newer versions, when showing on everything, or on oppo devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && !getBooleanPref("show_on_everything")) {
            // Reached below N_MR1 with show_on_everything off. Here TYPE_TOAST is kept unless the
            // manufacturer name matches; then TYPE_SYSTEM_ERROR is used, since the O test is
            // always false below N_MR1.
            boolean isOppo = false;
            try {
                // Lower-casing makes the match case-insensitive. A failure here leaves the flag
                // false.
                isOppo = Build.MANUFACTURER.toLowerCase().contains("oppo");
            } catch (Throwable e) {
            }
            if (isOppo) {
                windowType = Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
        } else {
            // From N_MR1 on, or with show_on_everything on, the type is TYPE_APPLICATION_OVERLAY
            // on O and later and TYPE_SYSTEM_ERROR before O.
            windowType = Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        if (floatingParams == null) {
            // The button window is a floatingSize square. It never takes focus, lets touches
            // outside it reach the windows below, and is still told about those outside touches.
            floatingParams = new WindowManager.LayoutParams(
                    this.floatingSize,
                    this.floatingSize,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            floatingParams.windowAnimations = R.style.FloatingAnimation;
            // With TOP|START gravity, x and y are offsets from the top-left corner. The saved
            // xFloatingPos and yFloatingPos and the popup placement in performAction both assume
            // this.
            floatingParams.gravity = Gravity.TOP | Gravity.START;
            try {
                floatingParams.x = prefs.getInt("xFloatingPos", 0);
                floatingParams.y = prefs.getInt("yFloatingPos", 0);
            } catch (Throwable e) {
                e.getMessage();
            }
        }

        // Under any other package name floatingParams becomes null. The button is then attached
        // with null params, and performAction opens the popup centered, as when fixedPosition is
        // set.
        if (!appContext.getPackageName().equals("com.solteno.assistivetouch")) {
            floatingParams = null;
        }

        // Recomputes windowType, builds popupParams if they are missing and applies blur to them.
        setupFloatingParams();

        // setup floating view
        floatingView = new FloatingView(OverlayService.this);
        floatingView.setOnFloatingSingleClickListener(OverlayService.this);
        floatingView.setOnFloatingDoubleClickListener(OverlayService.this);
        floatingView.setOnFloatingLongPressListener(OverlayService.this);

        // setup popup view
        setupPopup();

        // A RatingDialog with an empty listener is shown each time the service is created.
        RatingDialog dialog = new RatingDialog(this);
        dialog.setOnRatingActionListener(new RatingDialog.OnRatingActionListener() {});
        dialog.show();

        // show notification
        boolean showNotification = true;
        try {
            // show_notification defaults to true, so the foreground notification appears unless it
            // has been turned off. A failed read also keeps it on.
            showNotification = prefs.getBoolean("show_notification", true);
        } catch (Throwable e) {
        }
        setNotificationVisible(showNotification);

        // Attaches the button now. onServiceConnected calls resetFloating again, and that call
        // attaches only when the button is not already attached.
        resetFloating();
        screenReceiver = new ScreenReceiver();
        // Both screen events are registered, but ScreenReceiver acts only on screen-off.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public final void onServiceConnected() {
        // Reattaches the button, then subscribes only to window state changes with a 100 ms
        // notification timeout. That is all onAccessibilityEvent needs to track foreground
        // activities.
        resetFloating();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags = AccessibilityServiceInfo.DEFAULT;
        info.notificationTimeout = 100;
        setServiceInfo(info);
    }

    /**
     * Chooses windowType by the same rules as onCreate, creates popupParams on the first call,
     * then applies blur to them.
     */
    public final void setupFloatingParams() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && !getBooleanPref("show_on_everything")) {
            boolean isOppo = false;
            try {
                isOppo = Build.MANUFACTURER.toLowerCase().contains("oppo");
            } catch (Throwable e) {
            }
            if (isOppo) {
                windowType = Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
        } else {
            windowType = Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // popupParams is created only once. Later calls reuse the existing object, so its type is
        // set from windowType only at creation.
        if (popupParams == null) {
            // setup popup params
            popupParams = new WindowManager.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.popup_menu_size),
                    getResources().getDimensionPixelSize(R.dimen.popup_menu_size),
                    windowType,
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            popupParams.windowAnimations = R.style.PopupAnimation;
            popupParams.gravity = Gravity.CENTER;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                windowManager.isCrossWindowBlurEnabled();
            }
        }

        // On S and later with cross-window blur enabled, BlurUtils applies the blur and the dim is
        // fixed at 0.16. Otherwise setBlurBehind runs only when the helper reports support and
        // blur_screen_behind is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && windowManager.isCrossWindowBlurEnabled()) {
            BlurUtils.applyCrossWindowBlur(popupParams);
            popupParams.dimAmount = 0.16f;
        } else if (AccessibilityUtils.isBlurSupported()) {
            if (getBooleanPref("blur_screen_behind")) {
                setBlurBehind(0.16f);
            }
        }
    }

    /**
     * Opens RatingActivity in a new task, as starting an activity from a non-activity context
     * requires. Failures are swallowed.
     */
    public static void openRatingActivity(OverlayService service) {
        try {
            Intent ratingIntent = new Intent(service.appContext, RatingActivity.class);
            ratingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(ratingIntent);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.toString();
            // The extra's value chooses the path. True, which scheduleRestart sends, reattaches
            // the button and restores the notification per preference. False removes everything
            // and stops. A value that is present but not a boolean reads as the default, true.
            if (intent.hasExtra("extraStopEverything")) {
                if (intent.getBooleanExtra("extraStopEverything", true)) {
                    resetFloating();
                    setNotificationVisible(prefs.getBoolean("show_notification", true));
                } else {
                    removeOverlays();
                    OverlayService.this.stopSelf();
                }
            }
            // Recomputes the size with the same xdpi formula as onCreate and reads the color,
            // falling back to 60 and the default color. Both go to the view.
            if (intent.hasExtra("extraChangeFloatingSizeColor")) {
                try {
                    if (floatingView != null) {
                        int floatingSize;
                        try {
                            floatingSize = prefs.getInt("floating_size_choice", 60);
                            floatingSize = Math.round(getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * floatingSize);
                        } catch (Throwable e) {
                            floatingSize = Math.round(getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 60);
                        }
                        int floatingColor;
                        try {
                            floatingColor = prefs.getInt("floating_color_choice", 0xE6020100);
                        } catch (Throwable e) {
                            floatingColor = 0xE6020100;
                        }
                        floatingView.resize(floatingSize, floatingColor);
                    }
                } catch (Throwable e) {
                    e.getMessage();
                }
            }
            // Only the button is removed here; the popup and the notification stay.
            if (intent.hasExtra("extraDestroyAllOverlayView")) {
                try {
                    floatingView.removeFromWindow();
                } catch (Throwable e) {
                    e.getMessage();
                }
            }
            if (intent.getAction() != null) {
                // The notification's stop action sends this. switchEnable is cleared before
                // stopSelf so that onDestroy sees it off and schedules no restart.
                if (intent.getAction().equals("ACTION_STOP_SERVICE")) {
                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("switchEnable", false);
                        editor.apply();
                    } catch (Throwable ex) {
                    }

                    removeOverlays();
                    OverlayService.this.stopSelf();
                }
            }
        } else {
            // When the system recreates a sticky service it passes a null intent, and then only
            // the button is reattached.
            resetFloating();
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        // While "switchEnable" is true, a restart is scheduled one second ahead. The receiver and
        // the views go with this instance either way.
        if (getBooleanPref("switchEnable")) {
            // still enabled: schedule a restart
            scheduleRestart();
        }
        // Unregisters the receiver registered at the end of onCreate.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        removeOverlays();
        super.onDestroy();
    }

    /**
     * Removes the popup, the floating view and the notification. Stopping needs this first:
     * stopSelf does not end the service while it is bound as the accessibility service.
     */
    public final void removeOverlays() {
        // popupShown is cleared only when the removal succeeds. Removing a view that is not
        // attached throws, and that is ignored here.
        try {
            windowManager.removeViewImmediate(popupView);
            popupShown = false;
        } catch (Throwable e) {
            e.getMessage();
        }
        try {
            floatingView.detach();
        } catch (Throwable e) {
            e.getMessage();
        }
        // False leaves foreground state and cancels the service notification.
        setNotificationVisible(false);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (floatingView != null) {
            // Lets the button re-read the screen size after rotation or another configuration
            // change.
            floatingView.getAndSetScreenSize();
        }
    }

    /**
     * Attaches the button with floatingParams unless it is already attached. Any failure,
     * including a null view, is swallowed.
     */
    public final void resetFloating() {
        try {
            floatingView.isAttached();
            if (floatingView != null) {
                if (!floatingView.isAttached()) {
                    floatingView.attachToWindow(floatingParams);
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Removes the popup, reattaches the button, then advances the exit counter. With a threshold
     * of 3 and the opt-out off, the first three hides raise exitCount to 3. The fourth hide opens
     * RatingActivity two seconds later and resets the count to 0, so every fourth hide prompts.
     * With the opt-out on, the count passes the threshold and keeps rising.
     */
    public final void hidePopup() {
        try {
            windowManager.removeViewImmediate(popupView);
            popupShown = false;
        } catch (Throwable e) {
            e.getMessage();
        }
        resetFloating();

        if (exitCount == rateDialogThreshold) {
            // The variable starts true, but the read defaults to false. A missing key therefore
            // allows the prompt, and only a failed read keeps it suppressed.
            boolean notShowExitDialog = true;
            try {
                notShowExitDialog = prefs.getBoolean("not_show_exit_dialog", false);
            } catch (Throwable e) {
            }
            if (!notShowExitDialog) {
                if(handler != null)
                    handler.postDelayed(() -> openRatingActivity(OverlayService.this),2000);
                exitCount = 0;
            } else {
                exitCount++;
            }
        } else {
            exitCount++;
        }
    }

    public final void OnPopupDismissed() {}

    /**
     * Maps action codes to behaviour. Most cases return directly. Back without accessibility,
     * notifications with no working route and one lock path break out of the switch and open the
     * accessibility permission screen. Unknown codes do nothing.
     */
    public final void performAction(int action) {
        switch (action) {
            case 1:
                // back
                if (AccessibilityUtils.isAccessibilityEnabled(appContext)) {
                    hidePopup();
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    return;
                }
                break;
            case 2:
                goHome();
                return;
            case 3:
                goRecents();
                return;
            case 4:
                // show the popup menu
                try {
                    // Builds the popup if it was never created. A popup that is already shown is
                    // left alone.
                    if (popupView == null) setupPopup();
                    if (!popupShown) {
                        try {
                            // The button is taken off screen while the popup shows; hidePopup
                            // attaches it again.
                            floatingView.removeFromWindow();
                        } catch (Throwable e) {
                            e.getMessage();
                        }
                        if (popupParams == null) {
                            setupFloatingParams();
                        }
                        // A fixed position, or missing floating params, centers the popup.
                        // Otherwise it lines up with the button's center on one axis and is
                        // centered on the other. In portrait, with the button at y 500, popupSize
                        // 600 and floatingSize 120, y is 500 - 300 + 60 = 260, so the popup's
                        // center at 560 matches the button's center. Landscape does the same with
                        // x.
                        if (fixedPosition || floatingParams == null) {
                            popupParams.gravity = Gravity.CENTER;
                            popupParams.x = 0;
                            popupParams.y = 0;
                        } else {
                            int or = this.getResources().getConfiguration().orientation;
                            if (or == Configuration.ORIENTATION_PORTRAIT) {
                                popupParams.x = 0;
                                popupParams.y = floatingParams.y - popupSize/2 + floatingSize/2;
                                popupParams.gravity = Gravity.CENTER|Gravity.TOP;
                            } else {
                                popupParams.x = floatingParams.x - popupSize/2 + floatingSize/2;
                                popupParams.y = 0;
                                popupParams.gravity = Gravity.CENTER|Gravity.START;
                            }
                        }
                        // popupShown is set only after addView succeeds. A failure leaves the
                        // popup hidden and is swallowed.
                        windowManager.addView(popupView, popupParams);
                        popupShown = true;
                    }
                    return;
                } catch (Throwable e) {
                    e.getMessage();
                    return;
                }
            case 5:
                // Below LOLLIPOP this action does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                }
                return;
            case 6:
                // notifications
                if (AccessibilityUtils.isAccessibilityEnabled(appContext)) {
                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                    return;
                }
                if (popupController != null && popupController.expandNotificationPanel()) {
                    return;
                }
                break;
            case 7:
                // lock screen
                if (AccessibilityUtils.canLockWithAccessibility && AccessibilityUtils.isAccessibilityEnabled(appContext)) {
                    // Before P, this branch returns without doing anything.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
                    }
                    return;
                }
                // A controller with active device administration locks the screen directly.
                if (popupController != null && popupController.isDeviceAdminActive()) {
                    popupController.lockScreen();
                } else {
                    // Reached when the controller cannot lock. Where the accessibility service
                    // can lock, this falls through to the permission screen. Elsewhere lockScreen
                    // asks for device administration.
                    if (AccessibilityUtils.canLockWithAccessibility) {
                        break;
                    }
                    if (popupController == null) {
                        return;
                    }
                    popupController.lockScreen();
                }
                return;
            case 8:
                // control center
                boolean controlCenterInstalled = false;
                // getPackageInfo throws when the package is absent, which leaves the flag false.
                try {
                    controlCenterInstalled =
                            packageManager.getPackageInfo("com.solteno.controlcenter", 0)
                                    .packageName.equals("com.solteno.controlcenter");
                } catch (Throwable e) {
                }
                try {
                    if (controlCenterInstalled) {
                        boolean updatedControlCenter = false;
                        try {
                            // Version 23 or later counts as updated, and a failure to read the
                            // version is treated as updated too.
                            int versionCode = packageManager.getPackageInfo("com.solteno.controlcenter", 0).versionCode;
                            if (versionCode >= 23) {
                                updatedControlCenter = true;
                            }
                        } catch (Throwable e) {
                            updatedControlCenter = true;
                        }

                        if (updatedControlCenter) {
                            Intent intent = new Intent();
                            // Asks the control center service, through an explicit component and
                            // action, to show its panel.
                            intent.setComponent(new ComponentName("com.solteno.controlcenter",
                                    "com.solteno.service.ControlCenterService"));
                            intent.setAction("ACTION_FORCE_SHOW_CONTROL");

                            appContext.startService(intent);
                        } else {
                            Toast.makeText(appContext, R.string.update_control_center, Toast.LENGTH_LONG).show();
                            openControlCenterStore();
                        }
                    } else {
                        Toast.makeText(appContext, R.string.download_control_center, Toast.LENGTH_LONG).show();
                        openControlCenterStore();
                    }
                } catch (Throwable e) {
                    try{
                        Toast.makeText(appContext, R.string.update_control_center, Toast.LENGTH_LONG).show();
                        openControlCenterStore();
                    } catch (Throwable ex) {
                        ex.getMessage();
                    }
                }
                return;
            case 9:
                // previous app
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On N and later, recents opened twice, 250 ms apart, switches to the
                        // previous app. The component based launch is used only below N.
                        handler.sendEmptyMessage(MSG_OPEN_RECENTS);
                        handler.sendEmptyMessageDelayed(MSG_OPEN_RECENTS, 250);
                    } else {
                        // Needs both components recorded by onAccessibilityEvent; if either is
                        // null, nothing is launched.
                        if (lastComponent != null && previousComponent != null) {
                            Intent launchLast = new Intent();
                            launchLast.setComponent(previousComponent);
                            launchLast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(launchLast);
                        }
                    }
                    return;
                } catch (Throwable e) {
                    // The fallback launches the previous package's launch intent. A null
                    // previousComponent or a missing launch intent throws, and that is swallowed.
                    try {
                        if (packageManager != null) {
                            Intent launchLast = packageManager.getLaunchIntentForPackage(previousComponent.getPackageName());
                            launchLast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(launchLast);
                        }
                    } catch (Throwable ex) {
                        ex.getMessage();
                    }
                    return;
                }
            default:
                return;
        }
        // Reached only through a break in case 1, 6 or 7.
        openAccessibilityPermission();
    }

    /**
     * Hides the popup, then opens recents by global action when accessibility is enabled, or else
     * through the controller. If the controller also fails, the permission screen opens.
     */
    public final void goRecents() {
        hidePopup();
        pendingDismiss = true;
        if (AccessibilityUtils.isAccessibilityEnabled(appContext)) {
            performGlobalAction(GLOBAL_ACTION_RECENTS);
        } else {
            if (!popupController.toggleRecents()) {
                openAccessibilityPermission();
            }
        }
    }

    /**
     * Tries the market URI first and, when no activity handles it, the web page; if that also
     * fails, a short toast is shown. Only an ActivityNotFoundException from the first attempt
     * leads to the fallback; any other exception reaches the caller.
     */
    public final void openControlCenterStore() {
        try {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.solteno.controlcenter"));
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(storeIntent);
        } catch (ActivityNotFoundException anfe) {
            try{
                Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.solteno.controlcenter"));
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(storeIntent);
            } catch (Throwable ex) {
                Toast.makeText(appContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same order as goRecents: hide the popup, use the global action when accessibility is
     * enabled, else the controller, else the permission screen.
     */
    public final void goHome() {
        hidePopup();
        pendingDismiss = true;
        if (AccessibilityUtils.isAccessibilityEnabled(appContext)) {
            performGlobalAction(GLOBAL_ACTION_HOME);
        } else {
            if (!popupController.goHome()) {
                openAccessibilityPermission();
            }
        }
    }

    /**
     * Any failure, including a null store, reads as false.
     */
    public final boolean getBooleanPref(String key) {
        try {
            return prefs.getBoolean(key, false);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Reads an integer stored as a string. "3" gives 3, a missing key gives the default "1", and
     * an unparsable value or any failure gives 1.
     */
    public final int getIntPref(String key) {
        int data;
        try {
            data = Integer.parseInt(prefs.getString(key, "1"));
        } catch (Throwable e) {
            e.getMessage();
            data = 1;
        }
        return data;
    }

    /**
     * Each call creates a new popup view and takes the controller from it, so popupController is
     * always replaced together with popupView. fixedPosition is refreshed too.
     */
    public final void setupPopup() {
        popupView = new PopupMenuView(this);
        popupView.setOnOutSideTouchListener(this);
        popupView.setOnGlobalActionPressListener(this);
        popupView.setOnBackKeyPressListener(this);
        popupController = popupView.getController();

        fixedPosition = getBooleanPref("popup_fixed_position");
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        // Only classes that resolve as activities of a package with a launch intent are counted. A
        // null package or class name throws, and the event is then ignored.
        if (event == null) return;
        try {
            String pn = event.getPackageName().toString();
            String cn = event.getClassName().toString();
            ComponentName compName = new ComponentName(pn, cn);

            boolean isActivity = false;
            try {
                ActivityInfo activityInfo = getPackageManager().getActivityInfo(compName, 0);
                if(activityInfo != null) {
                    isActivity = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                isActivity = false;
            }

            boolean hasIntent = false;
            if (isActivity && packageManager != null) {
                hasIntent = packageManager.getLaunchIntentForPackage(pn) != null;
            }

            if(isActivity && hasIntent) {
                // The first qualifying event sets both fields to the same component.
                if (lastComponent == null) {
                    lastComponent = compName;
                    previousComponent = compName;
                } else {
                    // System UI events never change the record. A new class in the same package
                    // moves only lastComponent. A new package with a new class moves the old last
                    // into previous. With last at A/Main, an event for B/Home makes previous
                    // A/Main and last B/Home, and a later B/Detail moves only last.
                    if (!pn.equals("com.android.systemui")) {
                        if (pn.equals(lastComponent.getPackageName()) && !cn.equals(lastComponent.getClassName())) {
                            lastComponent = compName;
                        } else if (!pn.equals(lastComponent.getPackageName()) && !cn.equals(lastComponent.getClassName())) {
                            previousComponent = lastComponent;
                            lastComponent = compName;
                        }

                        lastComponent.flattenToShortString();
                        previousComponent.flattenToShortString();
                    }
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Turns blur behind the popup on or off by reflection on a field looked up by name; where that
     * field is missing, nothing changes. Zero clears its bit along with the dim flag and the dim
     * amount. Any other value sets the bit, dims by that amount and sets a bit in the private
     * flags field. Only popupParams change, and they apply when the window is next added or
     * updated.
     */
    public final void setBlurBehind(float darkAmount) {
        if (popupParams == null) return;
        try {
            if (darkAmount == 0f) {
                // remove blur behind
                boolean auto_blur = false;
                try {
                    Field blurBehindField = WindowManager.LayoutParams.class.getDeclaredField("samsungFlags");
                    blurBehindField.setInt(popupParams, blurBehindField.getInt(popupParams) & ~(0x00000040));
                    auto_blur = true;
                } catch (Throwable e) {
                    e.getMessage();
                }
                if (auto_blur) {
                    // clear background dim
                    popupParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    try {
                        Field blurBehindField = WindowManager.LayoutParams.class.getDeclaredField("samsungFlags");
                        blurBehindField.setInt(popupParams, blurBehindField.getInt(popupParams) & ~(0x00000040));
                    } catch (Throwable e) {
                        e.getMessage();
                    }
                    popupParams.dimAmount = 0f;
                }
            } else {
                boolean auto_blur = false;
                try {
                    Field blurBehindField = WindowManager.LayoutParams.class.getDeclaredField("samsungFlags");
                    blurBehindField.setInt(popupParams, blurBehindField.getInt(popupParams) | 0x00000040);
                    auto_blur = true;
                } catch (Throwable e) {
                    e.getMessage();
                }
                // Without the field the method returns before it touches the dim settings.
                if (!auto_blur) {
                    return;
                }

                // set background dim
                popupParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                popupParams.dimAmount = darkAmount;

                try {
                    // A failure on the private flags field is ignored; the dim already set stays.
                    Field WINDOW_FLAG_BLUR_BEHIND = WindowManager.LayoutParams.class.getDeclaredField("privateFlags");
                    WINDOW_FLAG_BLUR_BEHIND.setInt(popupParams, WINDOW_FLAG_BLUR_BEHIND.getInt(popupParams) | 0x00020000);
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public final void onInterrupt() {}

    /**
     * Low memory schedules a restart whatever the state of switchEnable.
     */
    @Override
    public final void onLowMemory() {
        scheduleRestart();
    }

    /**
     * Every trim level, not only severe ones, schedules a restart.
     */
    @Override
    public final void onTrimMemory(int level) {
        scheduleRestart();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        scheduleRestart();
    }

    /**
     * Sets a one-shot alarm 1000 ms ahead that starts this service again with extraStopEverything
     * true, which onStartCommand handles by reattaching the button and restoring the notification.
     * The fixed request code and identical intent give an equal PendingIntent, and setting an
     * alarm with an equal PendingIntent replaces the earlier one.
     */
    public final void scheduleRestart() {
        try {
            Intent intent = new Intent(appContext, getClass());
            intent.putExtra("extraStopEverything", true);
            intent.setPackage(getPackageName());
            PendingIntent restartService = PendingIntent.getService(appContext,
                    1, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE :
                            PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if(alarmService != null) {
                // ELAPSED_REALTIME does not wake the device; the alarm fires once the device is
                // awake.
                alarmService.set(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 1000, restartService);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * True builds the ongoing notification and makes the service foreground with id 68686868.
     * False leaves foreground and cancels that same id, so both paths need to keep the ids equal.
     */
    public final void setNotificationVisible(boolean visible) {
        try {
            if (visible) {
                String CHANNEL_ID = "AssistiveTouchService";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The user-visible description of the channel.
                    String descriptionText = getString(R.string.app_name);
                    // Minimum importance, no badge and a secret lock screen visibility keep the
                    // channel quiet. Creating a channel that already exists is allowed.
                    int importance = NotificationManager.IMPORTANCE_MIN;
                    NotificationChannel channel =
                            new NotificationChannel(CHANNEL_ID, "Service Notification",
                                    importance);
                    channel.setDescription(descriptionText);
                    channel.setShowBadge(false);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                    // Register the channel with the system.
                    notificationManager.createNotificationChannel(channel);
                }

                String notificationTitle = getString(R.string.app_name);
                String notificationText = getString(R.string.notification_stop_application_content);

                // Tapping the notification opens the splash screen in a fresh task.
                Intent notificationIntent = new Intent(this, SplashActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent intent = PendingIntent.getActivity(this, 66666666, notificationIntent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?
                                PendingIntent.FLAG_IMMUTABLE:
                                0);

                // The Stop action sends ACTION_STOP_SERVICE back to onStartCommand.
                Intent stopIntent = new Intent(OverlayService.this, OverlayService.class);
                stopIntent.setAction("ACTION_STOP_SERVICE");
                stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent stopPendingIntent = PendingIntent.getService(this, 68686868, stopIntent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                                PendingIntent.FLAG_UPDATE_CURRENT);

                final int NOTIFICATION_ID = 68686868;

                Notification notification;
                // The two builds differ only in setColorized, which is used from LOLLIPOP on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setWhen(System.currentTimeMillis())
                            .setOngoing(true)
                            .setOnlyAlertOnce(true)
                            .setShowWhen(true)
                            .setColorized(true)
                            .setContentTitle(notificationTitle)
                            .setContentText(notificationText)
                            .setAutoCancel(true)
                            .setContentIntent(intent)
                            .addAction(android.R.drawable.ic_lock_power_off, getString(R.string.stop), stopPendingIntent)
                            .build();
                } else {
                    notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setWhen(System.currentTimeMillis())
                            .setOngoing(true)
                            .setOnlyAlertOnce(true)
                            .setShowWhen(true)
                            .setContentTitle(notificationTitle)
                            .setContentText(notificationText)
                            .setAutoCancel(true)
                            .setContentIntent(intent)
                            .addAction(android.R.drawable.ic_lock_power_off, getString(R.string.stop), stopPendingIntent)
                            .build();
                }

                if (notification != null) {
                    OverlayService.this.startForeground(NOTIFICATION_ID, notification);
                }
            } else {
                stopForeground(true);
                if(notificationManager != null)
                    notificationManager.cancel(68686868);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public final void onPreferenceChanged(String preference) {
        // Applies a changed key at once. Null and keys not listed are ignored.
        if (preference == null) return;
        switch (preference) {
            case "show_on_everything":
                // The variable starts true, but the read defaults to false; only a failed read
                // leaves it true.
                boolean showOverEveryThing = true;
                try {
                    showOverEveryThing = prefs.getBoolean(preference, false);
                } catch (Throwable e) {
                }
                // The types onCreate picks: from O only TYPE_APPLICATION_OVERLAY is allowed, and
                // from N_MR1 a TYPE_TOAST window needs a token.
                int overEverythingType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                // Below N_MR1 the plain type is TYPE_TOAST. From N_MR1 on, both choices are the
                // same overlay type.
                int plainType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ?
                        overEverythingType : WindowManager.LayoutParams.TYPE_TOAST;
                try {
                    if (showOverEveryThing) {
                        if (floatingParams != null) {
                            // The button's window is removed and then added again with the new
                            // type, while the popup only receives a layout update.
                            floatingParams.type = overEverythingType;
                            if (windowManager != null) {
                                windowManager.removeView(floatingView.floatingIcon);
                                windowManager.addView(floatingView.floatingIcon, floatingParams);
                                windowManager.updateViewLayout(floatingView.floatingIcon, floatingParams);
                            }
                        }
                    } else {
                        if (floatingParams != null) {
                            floatingParams.type = plainType;
                            if (windowManager != null)
                                windowManager.updateViewLayout(floatingView.floatingIcon, floatingParams);
                        }
                    }
                } catch (Throwable e) {
                    e.getMessage();
                }
                try {
                    if (showOverEveryThing) {
                        if (popupParams != null) {
                            popupParams.type = overEverythingType;
                            if (windowManager != null)
                                windowManager.updateViewLayout(popupView, popupParams);
                        }
                    } else {
                        if (popupParams != null) {
                            popupParams.type = plainType;
                            if (windowManager != null)
                                windowManager.updateViewLayout(popupView, popupParams);
                        }
                    }
                } catch (Throwable e) {
                    e.getMessage();
                }
                break;
            case "blur_screen_behind":
                boolean shouldBlur = true;
                try {
                    shouldBlur = prefs.getBoolean(preference, false);
                } catch (Throwable e) {
                }
                // On turns blur on with a dim of 0.16, and off passes 0 to clear it. Either way
                // only popupParams change.
                setBlurBehind((shouldBlur)?0.16f:0f);
                break;
            case "show_notification":
                boolean showNotification = true;
                try {
                    showNotification = prefs.getBoolean(preference, true);
                } catch (Throwable e) {
                }
                // Turning the preference off also takes the service out of the foreground.
                setNotificationVisible(showNotification);
                break;
            case "popup_fixed_position":
                // Read the next time performAction opens the popup.
                fixedPosition = getBooleanPref("popup_fixed_position");
                break;
            case "number_show_rate_dialog":
                try {
                    // Takes effect at the next comparison in hidePopup; exitCount is left as it
                    // is.
                    rateDialogThreshold = prefs.getInt(preference, 3);
                } catch (Throwable e) {
                    rateDialogThreshold = 3;
                }
                break;
        }
    }

    /**
     * Hides the popup when the screen turns off. Since this goes through hidePopup, it also counts
     * toward the rating prompt.
     */
    public final class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                if (intent.getAction() != null
                        && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    hidePopup();
                }
            }
        }
    }

    /**
     * Starting an activity from a service context requires NEW_TASK. Failures are swallowed.
     */
    public final void openAccessibilityPermission() {
        try {
            Intent accessabilityIntent = new Intent(appContext, AccessibilityPermissionActivity.class);
            accessabilityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(accessabilityIntent);
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
