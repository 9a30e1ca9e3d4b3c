/*
 * Runs the main settings screen, which turns a floating overlay service on or off and keeps that
 * choice in the shared preference "switchEnable". The switch, the overlay-permission result and
 * onResume all go through setOverlayEnabled, which sets the switch and writes the preference.
 * onCreate, onStart, onResume and onDestroy each call startOverlayService when that preference is
 * on and isOverlayServiceRunning finds no service. showAdThenLaunch holds an intent in
 * pendingIntent until AdCallback reports that the interstitial has closed. One-time dialogs are
 * chosen by AccessibilityUtils.canLockWithAccessibility and are recorded by preference flags.
 */
package com.solteno.assistivetouch;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.internal.view.SupportMenuItem;
import androidx.drawerlayout.widget.DrawerLayout;
import android.preference.PreferenceManager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.solteno.activity.AccessibilityPermissionActivity;
import com.solteno.activity.RatingActivity;
import com.solteno.receiver.TurnOffReceiver;
import com.solteno.services.OverlayService;

import unnamed.AccessibilityUtils;
import unnamed.AdLoadCallback;
import unnamed.AdLoadError;
import unnamed.AdRequest;
import unnamed.AdUtils;
import unnamed.ClickLogger;
import unnamed.InterstitialAd;
import unnamed.UninstallConfirmListener;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    public static final int NO_FLAGS = 0;

    /**
     * Null until a load succeeds, and null again after a failed load; showAdThenLaunch treats null
     * as "launch without an ad".
     */
    public InterstitialAd interstitialAd;
    /**
     * Application context, set first in onCreate. When it is null, onCreate binds no views or
     * preferences, so the fields below stay null, and later methods rely on their null checks and
     * catches.
     */
    public Context appContext;

    /**
     * Bound in onCreate, but its listener is only attached in onPostCreate, so the initial
     * setChecked in onCreate neither writes the preference nor sends a service intent.
     */
    public SwitchCompat enableSwitch;
    public FloatingActionButton uninstallButton;

    /**
     * Used with adminComponent by onStart, to drop the device-admin grant for TurnOffReceiver when
     * the new-feature dialog is shown.
     */
    public DevicePolicyManager devicePolicyManager;
    public ComponentName adminComponent;
    /**
     * Default shared preferences, holding switchEnable, showedUninstallGuide, hideLayoutIntro and
     * showedNewFeature. Every read and write of it here is wrapped in a try, so a null prefs
     * yields the default value or skips the write.
     */
    public SharedPreferences prefs;

    /**
     * Opened by the toolbar's home button in onOptionsItemSelected.
     */
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    // Started once the interstitial ad has been dismissed
    public Intent pendingIntent = null;

    // Set once the overlay permission page has been opened from this screen
    public boolean overlayPermissionRequested = false;

    /**
     * With an ad loaded, the intent is stored and AdCallback starts it once the ad is dismissed;
     * with none, it is started at once.
     */
    public final void showAdThenLaunch(Intent intent) {
        AdUtils.check(interstitialAd);

        try {
            // Assigned before show, so that AdCallback.onAdDismissed can read it once the ad
            // closes.
            this.pendingIntent = intent;
            if (interstitialAd != null) {
                // The reference stays set after showing; AdCallback replaces it through
                // loadInterstitialAd after a dismissal or a failed show.
                interstitialAd.show(this);
            } else if (intent != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * UtilitySettingsFragment calls this when the language list is clicked. The list opens on its
     * own; the click only gets an ad shown, with nothing to launch after it.
     */
    public final void onLanguagePreferenceClick(View view) {
        showAdThenLaunch(null);
    }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started; requestOverlayPermission is the one caller of launch.
     */
    public final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(final ActivityResult result) {
                            // Check overlay permission
                            try {
                                // The result code is ignored and only canDrawOverlays decides.
                                // Below API 25 the check is skipped and the overlay counts as
                                // allowed. Example: on API 26 the user returns without granting,
                                // so the switch is unchecked and switchEnable is written false. If
                                // the switch was on, setChecked(false) also fires its listener,
                                // which sends OverlayService an intent with extraStopEverything
                                // false.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !Settings.canDrawOverlays(SettingsActivity.this)) {
                                    enableSwitch.setChecked(false);
                                    setOverlayEnabled(false);
                                } else {
                                    setOverlayEnabled(true);
                                    startOverlayService();
                                }
                            } catch (Throwable e) {
                                e.getMessage();
                            }
                        }
                    }
    );

    /**
     * Opens the page once per screen: onCreate and onResume both ask, and a refusal returns to
     * onResume, which must not open it again.
     */
    public final void requestOverlayPermission() {
        // Runs only on API 23 and later. The flag is never reset on this instance, but it is a
        // plain field, so a recreated activity starts with it false and may open the page again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !overlayPermissionRequested) {
            overlayPermissionRequested = true;
            try {
                // The package URI opens the overlay settings page for this app alone. It opens in
                // this task: a new task would send back a cancelled result at once.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                activityLauncher.launch(intent);
            } catch (Throwable e) {
                // The same toast appears for any failure to build or launch the intent, not only
                // for a missing settings screen.
                Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A throw anywhere in this block skips every later step, leaving the remaining fields
        // null; later methods guard those with null checks or catches.
        try {

            appContext = getApplicationContext();

            // The ad request goes out first; its result only arrives through the callbacks in
            // loadInterstitialAd.
            loadInterstitialAd();

            setContentView(R.layout.activity_main);

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.ic_menu);
                // As the support action bar, the toolbar's navigation icon delivers
                // android.R.id.home to onOptionsItemSelected, which opens the drawer.
                getDelegate().setSupportActionBar(toolbar);
            }

            CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
            collapsingToolbarLayout.setTitle(getString(R.string.app_name));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                collapsingToolbarLayout.setContentScrimResource(R.color.colorPrimary);
            }

            if (appContext != null) {

                drawerLayout = findViewById(R.id.drawer_layout);
                navigationView = findViewById(R.id.nav_view);
                enableSwitch = findViewById(R.id.switchEnable);
                uninstallButton = findViewById(R.id.floatingUninstallAction);

                // Get shared preference
                prefs = appContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(appContext), Context.MODE_PRIVATE);
                // Names TurnOffReceiver as the device-admin component that onStart checks and
                // removes.
                adminComponent = new ComponentName(this, TurnOffReceiver.class);
                devicePolicyManager = (DevicePolicyManager) appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);

                // Check overlay permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !Settings.canDrawOverlays(SettingsActivity.this)) {
                    requestOverlayPermission();
                }

                // Set switch state
                boolean switchEnable;
                try {
                    // A missing key counts as on, so a fresh install shows the switch checked and,
                    // with no service found, calls startOverlayService.
                    switchEnable = prefs.getBoolean("switchEnable", true);
                } catch (Throwable e) {
                    switchEnable = true;
                }
                // No listener is attached yet, so this only sets the visual state; the preference
                // is left as read.
                enableSwitch.setChecked(switchEnable);
                if (switchEnable && !isOverlayServiceRunning()) {
                    startOverlayService();
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        AppCompatImageView imageView = findViewById(R.id.profile_id);

        if (navigationView != null) {
            // onNavigationItemSelected returns false, so tapped drawer items are not shown as
            // selected.
            navigationView.setNavigationItemSelectedListener(this);
        }
        if (enableSwitch != null) {
            // Attached after onCreate set the initial state, so only later changes reach it: user
            // taps, setOverlayEnabled and the permission result. CompoundButton calls it only when
            // the checked state actually changes.
            enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        setOverlayEnabled(true);
                        startOverlayService();
                    } else {
                        setOverlayEnabled(false);
                        Intent serviceIntent = new Intent(appContext, OverlayService.class);
                        // The off path still starts the service, with the extra false;
                        // startOverlayService sends true. Unlike startOverlayService, there is no
                        // startForegroundService retry here.
                        serviceIntent.putExtra("extraStopEverything", false);
                        startService(serviceIntent);
                    }
                }
            });
        }
        if (uninstallButton != null) {
            uninstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsActivity.this);
                    dialog.setTitle(getString(R.string.action_uninstall));
                    dialog.setMessage(getString(R.string.dialog_uninstall_message));
                    dialog.setIcon(android.R.drawable.ic_menu_delete);
                    // Yes hands control to UninstallConfirmListener with this activity; No has no
                    // listener, so that button just closes the dialog.
                    dialog.setPositiveButton(android.R.string.yes, new UninstallConfirmListener(SettingsActivity.this));
                    dialog.setNegativeButton(android.R.string.no, null);
                    dialog.create().show();
                }
            });
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        try {
            getMenuInflater().inflate(R.menu.menu, menu);
            // The shared text is the app name followed by the store page link built from this
            // package name.
            final String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
            final MenuItem item = menu.findItem(R.id.action_share);
            // When the item is not a SupportMenuItem, the provider is null and setShareIntent
            // throws, which moves control to the catch.
            final ShareActionProvider shareActionProvider = (ShareActionProvider) (item instanceof SupportMenuItem ? ((SupportMenuItem) item).getSupportActionProvider() : null);
            String shareText = getString(R.string.app_name) + ": " + shareBody;
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareActionProvider.setShareIntent(shareIntent);
        } catch (Throwable e) {
            e.getMessage();
            // Fallback: opens a share chooser at once, with a subject and the bare link; if that
            // also fails, a toast is shown instead.
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.download_app, getString(R.string.app_name)));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
            } catch (Throwable e2) {
                e2.getMessage();
                Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
        // Returns true in every case, so the inflated menu is displayed.
        return true;
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        boolean switchEnable;
        try {
            switchEnable = prefs.getBoolean("switchEnable", true);
        } catch (Throwable e) {
            switchEnable = true;
        }
        // Runs after super: if the preference is on and no service is found, the service is
        // started again, so closing this screen leaves the overlay running.
        if (switchEnable && !isOverlayServiceRunning()) {
            startOverlayService();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_vote:
                // Opens the rating screen without an ad.
                Intent rating = new Intent(appContext, RatingActivity.class);
                startActivity(rating);
                break;
            case R.id.action_email:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.setData(Uri.parse("mailto:feedback@app.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // Only ActivityNotFoundException is caught here, and the method still returns
                // true; other exceptions propagate.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(SettingsActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case android.R.id.home:
                if (drawerLayout != null) {
                    // Only opens when onCreate bound a drawer.
                    drawerLayout.openDrawer(8388611);
                }
                break;
            default:
                // Unhandled items return false, so the framework can pass them on.
                return false;
        }

        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Get Accessibility permission notice
        if (!AccessibilityUtils.canLockWithAccessibility) {
            boolean showedGuide;
            try {
                // A missing or unreadable flag counts as not shown.
                showedGuide = prefs.getBoolean("showedUninstallGuide", false);
            } catch (Throwable e) {
                showedGuide = false;
            }
            if (!showedGuide) {
                try {
                    // Set that we showed dialog
                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("showedUninstallGuide", true);
                        editor.apply();
                    } catch (Throwable e) {
                        e.getMessage();
                    }
                    // The flag was written first, so the guide is not shown again even if building
                    // or showing this dialog throws.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    // Not cancelable, so only the OK button, through DismissListener, closes it.
                    dialog.setCancelable(false);
                    dialog.setTitle(R.string.uninstall_guide_title);
                    dialog.setView(getLayoutInflater().inflate(R.layout.popup_layout_help, null));
                    dialog.setPositiveButton(android.R.string.ok, new DismissListener());
                    dialog.create().show();
                } catch (Throwable e) {
                    e.getMessage();
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !Settings.canDrawOverlays(SettingsActivity.this)) {
            requestOverlayPermission();
        }
        // Copies the switch state into the preference. apply updates the in-memory values at once,
        // so the read below returns that value. With no switch, setOverlayEnabled throws inside
        // its own catch and writes nothing.
        setOverlayEnabled(enableSwitch != null ? enableSwitch.isChecked() : false);
        boolean switchEnable;
        try {
            switchEnable = prefs.getBoolean("switchEnable", true);
        } catch (Throwable e) {
            switchEnable = true;
        }
        if (switchEnable && !isOverlayServiceRunning()) {
            startOverlayService();
        }
    }

    /**
     * Requests an interstitial for the unit id in resources; interstitialAd changes only inside
     * the callbacks below. onCreate calls it, and AdCallback calls it after each dismissal or
     * failed show, so a new ad is requested after every use.
     */
    public final void loadInterstitialAd() {
        try {
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = new AdRequest(builder);
            InterstitialAd.load(SettingsActivity.this, getString(R.string.ad_unit_id), adRequest,
                    new AdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(AdLoadError error) {
                            ClickLogger.log(error);
                            // A failed load leaves no ad, so showAdThenLaunch starts its intent
                            // at once.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            // Each loaded ad gets a new AdCallback bound to this activity, which
                            // is how dismissals reach pendingIntent and trigger the next load.
                            interstitialAd.setFullScreenContentCallback(new AdCallback(SettingsActivity.this));
                        }
                    }
            );
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        boolean switchEnable;
        try {
            // As elsewhere, an unreadable preference counts as on. onStart runs between onCreate
            // and onResume, so at launch three such checks run back to back.
            switchEnable = prefs.getBoolean("switchEnable", true);
        } catch (Throwable e) {
            switchEnable = true;
        }
        try {
            if (switchEnable && !isOverlayServiceRunning()) {
                startOverlayService();
            }
            // The new-feature dialog needs all of these: canLockWithAccessibility true,
            // hideLayoutIntro already true, showedNewFeature still false, and the accessibility
            // service not enabled.
            if (AccessibilityUtils.canLockWithAccessibility) {
                // Show dialog notice
                boolean showedDialog;
                try {
                    showedDialog = prefs.getBoolean("hideLayoutIntro", false);
                } catch (Throwable e) {
                    showedDialog = false;
                }
                if (showedDialog) {
                    boolean showedNewFeature;
                    try {
                        showedNewFeature = prefs.getBoolean("showedNewFeature", false);
                    } catch (Throwable e) {
                        showedNewFeature = false;
                    }
                    if (!showedNewFeature && !AccessibilityUtils.isAccessibilityEnabled(appContext)) {
                        showNewFeatureDialog();
                        if (devicePolicyManager.isAdminActive(adminComponent)) {
                            // Whenever the dialog is shown, any active device-admin grant for
                            // TurnOffReceiver is removed as well.
                            devicePolicyManager.removeActiveAdmin(adminComponent);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public final void showNewFeatureDialog() {
        try {
            // Set that we showed dialog
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("showedNewFeature", true);
                editor.apply();
            } catch (Throwable e) {
                e.getMessage();
            }

            // Alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable: OK opens AccessibilityPermissionActivity in a new task kept out of
            // recents, and Cancel only dismisses. The flag above is already written, so the dialog
            // appears at most once even if showing it fails.
            builder.setCancelable(false);
            builder.setTitle(R.string.new_feature);
            builder.setMessage(R.string.susgesstion_new_turn_off);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(SettingsActivity.this, AccessibilityPermissionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    } catch (Throwable e) {
                        e.getMessage();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new com.solteno.assistivetouch.DismissListener());
            builder.create().show();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onSupportContentChanged() {
        super.onSupportContentChanged();
    }

    public final void startOverlayService() {
        // Needs appContext set; the intent carries extraStopEverything true, while the switch's
        // off path sends false.
        Intent serviceIntent = new Intent(appContext, OverlayService.class);
        serviceIntent.putExtra("extraStopEverything", true);
        try {
            // A plain startService is tried first. If it throws, which on API 26 and later can
            // happen while the app is in the background, those versions retry with
            // startForegroundService, and older versions do nothing more.
            startService(serviceIntent);
        } catch (Throwable e) {
            e.getMessage();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onBackPressed() {
        try {
            // The exit animation is applied after super. If either step throws,
            // super.onBackPressed runs once more without the animation.
            super.onBackPressed();
            overridePendingTransition(R.anim.empty_anim, R.anim.left_to_right);
        } catch (Throwable e) {
            e.getMessage();
            super.onBackPressed();
        }
    }

    /**
     * Scans running services for one in this package whose class name contains "OverlayService";
     * the substring test accepts any class of this package containing that text. Returns false
     * when appContext is null, when the manager is missing, or when anything throws.
     */
    public final boolean isOverlayServiceRunning() {
        try {
            if (appContext != null) {
                final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (manager != null) {
                    // Integer.MAX_VALUE asks for the whole list rather than a capped number.
                    final int MAX = Integer.MAX_VALUE;
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(MAX)) {
                        if (service != null && service.service.getClassName().contains("OverlayService") &&
                                service.service.getPackageName().equals(getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Keeps switch and preference in step. setChecked fires the switch listener only if the state
     * changes, and that listener calls back here with the same value, which ends the recursion. If
     * enableSwitch is null, the throw also skips the preference write.
     */
    public final void setOverlayEnabled(boolean enable) {
        try {
            enableSwitch.setChecked(enable);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("switchEnable", enable);
            editor.apply();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // No drawer item starts anything; false leaves the tapped item unselected.
        return false;
    }

    // Not use onClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


}
