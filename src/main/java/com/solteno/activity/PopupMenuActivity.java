/*
 * Lets the user set up a menu of action slots: how many slots it has (one to nine), which action
 * each slot runs, and the tint of its background, all kept in the default shared preferences.
 * onCreate restores the slot count and the action ids into actionIds, shows the matching one of
 * nine prebuilt layouts and builds the list of choosable actions. The add and minus buttons swap
 * layouts through switchMenuLayout, and tapping a slot opens an action dialog that is built once
 * and reused. onPostCreate finds the views that onResume then colours, and blurs the wallpaper on
 * a background task for the backdrop. onPause and the save button both persist the layout, the
 * joined action ids and the colour settings.
 */
package com.solteno.activity;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteno.assistivetouch.R;
import com.solteno.customui.ColorSeekBar;
import com.solteno.customui.ImageViewState;
import com.solteno.customui.RelativeLayoutAnim;
import com.solteno.receiver.TurnOffReceiver;
import com.solteno.services.OverlayService;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BitmapBlurUtil;
import unnamed.PopupMenuItemHolder;
import unnamed.ActionItem;
import unnamed.NavigationUtil;
import unnamed.ActionListAdapter;
import unnamed.RecyclerViewHelper;
import unnamed.ListUtil;
import unnamed.AccessibilityUtils;

public class PopupMenuActivity extends AppCompatActivity  implements View.OnClickListener{
    /**
     * Choices offered in the action dialog, filled at the end of onCreate; each item's id is its
     * index into the AccessibilityUtils icon and label lists.
     */
    public final ArrayList<ActionItem> actionItems = new ArrayList<>();
    public static final int NO_ACTION_ID = 0;
    /**
     * Nine entries, one per slot of the nine-slot layout, each an index into
     * AccessibilityUtils.iconIds and labelIds; NO_ACTION_ID leaves a slot blank, and the first six
     * values are what shows when nothing has been stored.
     */
    public final ArrayList<Integer> actionIds = new ArrayList<>(Arrays.asList(8, 2,
            17, 19, 7, 1, NO_ACTION_ID, NO_ACTION_ID,
            NO_ACTION_ID));
    /**
     * Slot count of the visible layout, kept between 1 and 9 by the add and minus buttons and
     * saved as layout_type; onCreate replaces this starting value with the stored one.
     */
    public int layoutType = 6;
    /**
     * Nine prebuilt layouts, menuLayoutN holding N slots; setMenuVisibility makes only the one
     * matching layoutType visible.
     */
    public RelativeLayoutAnim menuLayout1;
    public RelativeLayoutAnim menuLayout2;
    public RelativeLayoutAnim menuLayout3;
    public RelativeLayoutAnim menuLayout4;
    public RelativeLayoutAnim menuLayout5;
    public RelativeLayoutAnim menuLayout6;
    public RelativeLayoutAnim menuLayout7;
    public RelativeLayoutAnim menuLayout8;
    public RelativeLayoutAnim menuLayout9;
    /**
     * Slot tapped most recently, recorded in onClick before the action dialog opens.
     */
    public LinearLayout selectedSlot;
    /**
     * Built on the first slot tap and reused on later ones.
     */
    public AlertDialog listDialog;
    public AlertDialog deviceAdminDialog;
    public AlertDialog accessibilityDialog;
    public AlertDialog controlCenterDialog;
    public AlertDialog controlCenterDownloadDialog;
    public ColorSeekBar colorPicker;
    // Whether the overlay was on before the camera request stopped it.
    public boolean overlayWasOn;
    // The colour the menu shows: the stored one until a bar moves.
    public int popupColor;
    public ImageView backgroundView;
    public RelativeLayout cornerLayout;
    public DevicePolicyManager devicePolicyManager;
    public ComponentName adminComponent;
    public SharedPreferences prefs;
    /**
     * Application context rather than the activity; starting an activity through it needs
     * FLAG_ACTIVITY_NEW_TASK, which openControlCenterInStore sets.
     */
    public Context context;
    public PackageManager packageManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_menu);

        // Shows the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = getApplicationContext();
        packageManager = getPackageManager();
        // Opens the app's default preferences file by asking PreferenceManager for its name, so
        // every key this activity reads or writes sits in that one file.
        prefs = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        adminComponent = new ComponentName(this, TurnOffReceiver.class);
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);

        // Each menuN view is cast to RelativeLayoutAnim because setMenuVisibility calls
        // setEnableAnimation on all nine, so the layout file must declare that type for each.
        menuLayout1 = (RelativeLayoutAnim) findViewById(R.id.menu1);
        menuLayout2 = (RelativeLayoutAnim) findViewById(R.id.menu2);
        menuLayout3 = (RelativeLayoutAnim) findViewById(R.id.menu3);
        menuLayout4 = (RelativeLayoutAnim) findViewById(R.id.menu4);
        menuLayout5 = (RelativeLayoutAnim) findViewById(R.id.menu5);
        menuLayout6 = (RelativeLayoutAnim) findViewById(R.id.menu6);
        menuLayout7 = (RelativeLayoutAnim) findViewById(R.id.menu7);
        menuLayout8 = (RelativeLayoutAnim) findViewById(R.id.menu8);
        menuLayout9 = (RelativeLayoutAnim) findViewById(R.id.menu9);

        ImageView addButton = (AppCompatImageView) findViewById(R.id.add_button);
        ImageView minusButton = (AppCompatImageView) findViewById(R.id.minus_button);
        ImageView saveButton = (AppCompatImageView) findViewById(R.id.popup_save_button);

        // 1
        LinearLayout layout1Icon1 = (LinearLayout) findViewById(R.id.menu1_icon1);
        // Every slot container in all nine layouts uses this activity as its listener; onClick
        // tells slots from buttons by checking for LinearLayout.
        layout1Icon1.setOnClickListener(this);

        // 2
        LinearLayout layout2Icon1 = (LinearLayout) findViewById(R.id.menu2_icon1);
        LinearLayout layout2Icon2 = (LinearLayout) findViewById(R.id.menu2_icon2);
        layout2Icon1.setOnClickListener(this);
        layout2Icon2.setOnClickListener(this);

        // 3
        LinearLayout layout3Icon1 = (LinearLayout) findViewById(R.id.menu3_icon1);
        LinearLayout layout3Icon2 = (LinearLayout) findViewById(R.id.menu3_icon2);
        LinearLayout layout3Icon3 = (LinearLayout) findViewById(R.id.menu3_icon3);
        layout3Icon1.setOnClickListener(this);
        layout3Icon2.setOnClickListener(this);
        layout3Icon3.setOnClickListener(this);

        // 4
        LinearLayout layout4Icon1 = (LinearLayout) findViewById(R.id.menu4_icon1);
        LinearLayout layout4Icon2 = (LinearLayout) findViewById(R.id.menu4_icon2);
        LinearLayout layout4Icon3 = (LinearLayout) findViewById(R.id.menu4_icon3);
        LinearLayout layout4Icon4 = (LinearLayout) findViewById(R.id.menu4_icon4);
        layout4Icon1.setOnClickListener(this);
        layout4Icon2.setOnClickListener(this);
        layout4Icon3.setOnClickListener(this);
        layout4Icon4.setOnClickListener(this);

        // 5
        LinearLayout layout5Icon1 = (LinearLayout) findViewById(R.id.menu5_icon1);
        LinearLayout layout5Icon2 = (LinearLayout) findViewById(R.id.menu5_icon2);
        LinearLayout layout5Icon3 = (LinearLayout) findViewById(R.id.menu5_icon3);
        LinearLayout layout5Icon4 = (LinearLayout) findViewById(R.id.menu5_icon4);
        LinearLayout layout5Icon5 = (LinearLayout) findViewById(R.id.menu5_icon5);
        layout5Icon1.setOnClickListener(this);
        layout5Icon2.setOnClickListener(this);
        layout5Icon3.setOnClickListener(this);
        layout5Icon4.setOnClickListener(this);
        layout5Icon5.setOnClickListener(this);

        // 6
        LinearLayout layout6Icon1 = (LinearLayout) findViewById(R.id.menu6_icon1);
        LinearLayout layout6Icon2 = (LinearLayout) findViewById(R.id.menu6_icon2);
        LinearLayout layout6Icon3 = (LinearLayout) findViewById(R.id.menu6_icon3);
        LinearLayout layout6Icon4 = (LinearLayout) findViewById(R.id.menu6_icon4);
        LinearLayout layout6Icon5 = (LinearLayout) findViewById(R.id.menu6_icon5);
        LinearLayout layout6Icon6 = (LinearLayout) findViewById(R.id.menu6_icon6);
        layout6Icon1.setOnClickListener(this);
        layout6Icon2.setOnClickListener(this);
        layout6Icon3.setOnClickListener(this);
        layout6Icon4.setOnClickListener(this);
        layout6Icon5.setOnClickListener(this);
        layout6Icon6.setOnClickListener(this);

        // 7
        LinearLayout layout7Icon1 = (LinearLayout) findViewById(R.id.menu7_icon1);
        LinearLayout layout7Icon2 = (LinearLayout) findViewById(R.id.menu7_icon2);
        LinearLayout layout7Icon3 = (LinearLayout) findViewById(R.id.menu7_icon3);
        LinearLayout layout7Icon4 = (LinearLayout) findViewById(R.id.menu7_icon4);
        LinearLayout layout7Icon5 = (LinearLayout) findViewById(R.id.menu7_icon5);
        LinearLayout layout7Icon6 = (LinearLayout) findViewById(R.id.menu7_icon6);
        LinearLayout layout7Icon7 = (LinearLayout) findViewById(R.id.menu7_icon7);
        layout7Icon1.setOnClickListener(this);
        layout7Icon2.setOnClickListener(this);
        layout7Icon3.setOnClickListener(this);
        layout7Icon4.setOnClickListener(this);
        layout7Icon5.setOnClickListener(this);
        layout7Icon6.setOnClickListener(this);
        layout7Icon7.setOnClickListener(this);

        // 8
        LinearLayout layout8Icon1 = (LinearLayout) findViewById(R.id.menu8_icon1);
        LinearLayout layout8Icon2 = (LinearLayout) findViewById(R.id.menu8_icon2);
        LinearLayout layout8Icon3 = (LinearLayout) findViewById(R.id.menu8_icon3);
        LinearLayout layout8Icon4 = (LinearLayout) findViewById(R.id.menu8_icon4);
        LinearLayout layout8Icon5 = (LinearLayout) findViewById(R.id.menu8_icon5);
        LinearLayout layout8Icon6 = (LinearLayout) findViewById(R.id.menu8_icon6);
        LinearLayout layout8Icon7 = (LinearLayout) findViewById(R.id.menu8_icon7);
        LinearLayout layout8Icon8 = (LinearLayout) findViewById(R.id.menu8_icon8);
        layout8Icon1.setOnClickListener(this);
        layout8Icon2.setOnClickListener(this);
        layout8Icon3.setOnClickListener(this);
        layout8Icon4.setOnClickListener(this);
        layout8Icon5.setOnClickListener(this);
        layout8Icon6.setOnClickListener(this);
        layout8Icon7.setOnClickListener(this);
        layout8Icon8.setOnClickListener(this);

        // 9
        LinearLayout layout9Icon1 = (LinearLayout) findViewById(R.id.menu9_icon1);
        LinearLayout layout9Icon2 = (LinearLayout) findViewById(R.id.menu9_icon2);
        LinearLayout layout9Icon3 = (LinearLayout) findViewById(R.id.menu9_icon3);
        LinearLayout layout9Icon4 = (LinearLayout) findViewById(R.id.menu9_icon4);
        LinearLayout layout9Icon5 = (LinearLayout) findViewById(R.id.menu9_icon5);
        LinearLayout layout9Icon6 = (LinearLayout) findViewById(R.id.menu9_icon6);
        LinearLayout layout9Icon7 = (LinearLayout) findViewById(R.id.menu9_icon7);
        LinearLayout layout9Icon8 = (LinearLayout) findViewById(R.id.menu9_icon8);
        LinearLayout layout9Icon9 = (LinearLayout) findViewById(R.id.menu9_icon9);
        layout9Icon1.setOnClickListener(this);
        layout9Icon2.setOnClickListener(this);
        layout9Icon3.setOnClickListener(this);
        layout9Icon4.setOnClickListener(this);
        layout9Icon5.setOnClickListener(this);
        layout9Icon6.setOnClickListener(this);
        layout9Icon7.setOnClickListener(this);
        layout9Icon8.setOnClickListener(this);
        layout9Icon9.setOnClickListener(this);

        // The three buttons are image views, not LinearLayouts, which is what sends their clicks
        // down the button branch of onClick.
        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Any failure while restoring is swallowed, so the screen still opens and the action list
        // below is still built.
        try {
            // A missing key gives 0, meaning no layout has been saved yet.
            layoutType = prefs.getInt("layout_type", 0);
            // Runs before the 0-to-6 default below, so on a first run it is asked for zero choices
            // and the built-in ids stay; layout 6 then shows actions 8, 2, 17, 19, 7 and 1. With a
            // saved layout of 4, only entries 0 to 3 are replaced and entries 4 to 8 keep their
            // defaults.
            loadActionChoices(layoutType);
            // No saved layout: use the six-item layout
            if (layoutType == 0) {
                layoutType = 6;
            }
            ListUtil.removeNullItems(actionIds);
            // Animation is off so the restored layout appears without its transition.
            setMenuVisibility(layoutType, false);
            // Fills the visible layout's slots from actionIds; a stored value outside 1 to 9
            // matches no case and leaves every layout as inflated.
            switch (layoutType) {
                case 1:
                    updateMenuIcons(menuLayout1);
                    break;
                case 2:
                    updateMenuIcons(menuLayout2);
                    break;
                case 3:
                    updateMenuIcons(menuLayout3);
                    break;
                case 4:
                    updateMenuIcons(menuLayout4);
                    break;
                case 5:
                    updateMenuIcons(menuLayout5);
                    break;
                case 6:
                    updateMenuIcons(menuLayout6);
                    break;
                case 7:
                    updateMenuIcons(menuLayout7);
                    break;
                case 8:
                    updateMenuIcons(menuLayout8);
                    break;
                case 9:
                    updateMenuIcons(menuLayout9);
                    break;
            }
        } catch (Throwable e) {
        }

        // One ActionItem per label, with the list index as the action id, so a pick lines up with
        // the iconIds and labelIds lookups in updateMenuIcons.
        for (int index = 0; index < AccessibilityUtils.labelIds.size(); ++index) {
            // Below API 21 entry 22 is left out of the choices; later items keep their own index,
            // since ids stay tied to list positions rather than to positions in actionItems.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && index == 22) continue;
            actionItems.add(new ActionItem(index,
                    AccessibilityUtils.iconIds.get(index),
                    getString(AccessibilityUtils.labelIds.get(index))));
        }
    }

    /**
     * Splits the stored string on the same separator saveConfig joins with and overwrites the
     * first numberOfChoices entries of actionIds. If the split yields nothing, or any step throws
     * (too few stored entries, a non-numeric entry, an index past the list), control falls through
     * to loadActions, which rewrites those same entries from per-slot keys. Example: a stored
     * string of 5, 9 and 3 read with numberOfChoices 2 sets entries 0 and 1 to 5 and 9 and leaves
     * the rest as they were.
     */
    public final void loadActionChoices(int numberOfChoices) {
        try {
            String str = prefs.getString("action_choose", null);
            String[] actionChoices = TextUtils.split(str, "\u201a\u2017\u201a");
            if (actionChoices != null && actionChoices.length > 0) {
                for (int index = 0; index < numberOfChoices; ++index) {
                    actionIds.set(index, Integer.parseInt(actionChoices[index]));
                }
                ListUtil.removeNullItems(actionIds);
                return;
            }
        } catch (Throwable e) {
        }
        // Fall back to the per-action keys
        loadActions(numberOfChoices);
    }

    /**
     * From API 23, writing system settings needs a grant the user gives in Settings, so the answer
     * comes from Settings.System.canWrite; older releases have no such runtime check, so true is
     * returned.
     */
    public final boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(context);
        return true;
    }

    /**
     * Opens the store listing for the package named in the URI: first through the market scheme,
     * which resolves only when a store app handles it, then through the web address, which a
     * browser can open. If neither starts, a short toast reports that no application was found.
     */
    public static void openControlCenterInStore(PopupMenuActivity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.solteno.controlcenter"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.solteno.controlcenter"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.context.startActivity(intent);
            } catch (Throwable err) {
                Toast.makeText(activity.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fallback reader: for each index below numberOfActions, the slot takes the int stored under
     * action_ plus that index, or NO_ACTION_ID when the key is absent. An index past the end of
     * actionIds throws inside the loop and the catch ends it, keeping the entries already written.
     */
    public final void loadActions(int numberOfActions) {
        try {
            for (int index = 0; index < numberOfActions; ++index) {
                actionIds.set(index, prefs.getInt("action_" + index, NO_ACTION_ID));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Walks the layout's LinearLayout rows; for each child it reads the action id at the row's tag
     * position, sets the icon on an ImageViewState and the text on a TextView. The tag must parse
     * as an int index into actionIds, and an untagged row reads entry 0. Children that are not
     * LinearLayouts are skipped.
     */
    public final void updateMenuIcons(RelativeLayoutAnim menuLayout) {
        if (menuLayout == null) {
            return;
        }

        for (int i = 0; i < menuLayout.getChildCount(); ++i) {
            View rowView = menuLayout.getChildAt(i);
            if (rowView != null && rowView instanceof LinearLayout) {
                LinearLayout rowLayout = (LinearLayout) rowView;
                int itemCount = rowLayout.getChildCount();
                int actionIdPos = rowView.getTag() != null
                        ? Integer.parseInt(rowView.getTag().toString())
                        : 0;

                for(int j = 0; j < itemCount; ++j) {
                    int actionId = actionIds != null ? actionIds.get(actionIdPos) : 0;

                    View iconView = rowLayout.getChildAt(j);
                    // An id of NO_ACTION_ID leaves the current image unchanged, whereas a label is
                    // hidden below.
                    if (iconView != null && iconView instanceof ImageViewState) {
                        if (actionId != 0) {
                            ((ImageViewState) iconView).setImageResource(AccessibilityUtils.iconIds.get(actionId));
                        }
                    }

                    View labelView = rowLayout.getChildAt(j);
                    if (labelView != null && labelView instanceof TextView) {
                        if (actionId != 0) {
                            labelView.setVisibility(View.VISIBLE);
                            ((TextView) labelView).setText(AccessibilityUtils.labelIds.get(actionId));
                        } else {
                            // INVISIBLE rather than GONE keeps the label's space, so the row does
                            // not reflow when a slot is empty.
                            labelView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }

    }

    /**
     * Writes layout_type and every entry of actionIds, whatever the current layout, joined into
     * one string with the separator loadActionChoices splits on. The defaults, for instance, are
     * stored as 8, 2, 17, 19, 7, 1, 0, 0 and 0 joined by it. tempActionIds is the same list object
     * as actionIds, not a copy.
     */
    public final void saveConfig() {
        try {
            ArrayList<Integer> tempActionIds = actionIds;
            ListUtil.removeNullItems(tempActionIds);

            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("layout_type", layoutType);
            // layout_type goes out in its own apply, apart from the action string, so a failure
            // building that string still leaves the slot count saved.
            edit.apply();

            if (tempActionIds != null) {
                try {
                    Integer[] actionIdsArray = tempActionIds
                            .toArray(new Integer[tempActionIds.size()]);
                    prefs.edit().putString("action_choose", TextUtils.join("\u201a\u2017\u201a", actionIdsArray)).apply();
                } catch (Throwable err) {
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (overlayWasOn) {
                    prefs.edit().putBoolean("switchEnable", true).apply();
                }
                boolean isEnabled = false;
                try {
                    isEnabled = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                            .getBoolean("switchEnable", true);
                } catch (Throwable e) {
                }
                if (isEnabled) {
                    final Intent serviceIntent = new Intent(context, OverlayService.class);
                    serviceIntent.putExtra("extraStopEverything", true);
                    startService(serviceIntent);
                }
                break;
            default:
                break;
        }
        // The superclass call runs for every request code, after the handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The animation flag goes onto all nine layouts first, so it is already in place when the
     * visibility changes below happen. Exactly one layout becomes VISIBLE and the rest GONE, so
     * hidden layouts take no space; a value outside 1 to 9 changes no visibility.
     */
    public final void setMenuVisibility(int layoutType, boolean enableAnimation) {
        menuLayout1.setEnableAnimation(enableAnimation);
        menuLayout2.setEnableAnimation(enableAnimation);
        menuLayout3.setEnableAnimation(enableAnimation);
        menuLayout4.setEnableAnimation(enableAnimation);
        menuLayout5.setEnableAnimation(enableAnimation);
        menuLayout6.setEnableAnimation(enableAnimation);
        menuLayout7.setEnableAnimation(enableAnimation);
        menuLayout8.setEnableAnimation(enableAnimation);
        menuLayout9.setEnableAnimation(enableAnimation);

        switch (layoutType) {
            case 1:
                menuLayout1.setVisibility(View.VISIBLE);
                menuLayout2.setVisibility(View.GONE);
                menuLayout3.setVisibility(View.GONE);
                menuLayout4.setVisibility(View.GONE);
                menuLayout5.setVisibility(View.GONE);
                menuLayout6.setVisibility(View.GONE);
                menuLayout7.setVisibility(View.GONE);
                menuLayout8.setVisibility(View.GONE);
                menuLayout9.setVisibility(View.GONE);
                break;
            case 2:
                menuLayout1.setVisibility(View.GONE);
                menuLayout2.setVisibility(View.VISIBLE);
                menuLayout3.setVisibility(View.GONE);
                menuLayout4.setVisibility(View.GONE);
                menuLayout5.setVisibility(View.GONE);
                menuLayout6.setVisibility(View.GONE);
                menuLayout7.setVisibility(View.GONE);
                menuLayout8.setVisibility(View.GONE);
                menuLayout9.setVisibility(View.GONE);
                break;
            case 3:
                menuLayout1.setVisibility(View.GONE);
                menuLayout2.setVisibility(View.GONE);
                menuLayout3.setVisibility(View.VISIBLE);
                menuLayout4.setVisibility(View.GONE);
                menuLayout5.setVisibility(View.GONE);
                menuLayout6.setVisibility(View.GONE);
                menuLayout7.setVisibility(View.GONE);
                menuLayout8.setVisibility(View.GONE);
                menuLayout9.setVisibility(View.GONE);
                break;
            case 4:
                menuLayout1.setVisibility(View.GONE);
                menuLayout2.setVisibility(View.GONE);
                menuLayout3.setVisibility(View.GONE);
                menuLayout4.setVisibility(View.VISIBLE);
                menuLayout5.setVisibility(View.GONE);
                menuLayout6.setVisibility(View.GONE);
                menuLayout7.setVisibility(View.GONE);
                menuLayout8.setVisibility(View.GONE);
                menuLayout9.setVisibility(View.GONE);
                break;
            case 5:
                menuLayout1.setVisibility(View.GONE);
                menuLayout2.setVisibility(View.GONE);
                menuLayout3.setVisibility(View.GONE);
                menuLayout4.setVisibility(View.GONE);
                menuLayout5.setVisibility(View.VISIBLE);
                menuLayout6.setVisibility(View.GONE);
                menuLayout7.setVisibility(View.GONE);
                menuLayout8.setVisibility(View.GONE);
                menuLayout9.setVisibility(View.GONE);
                break;
            case 6:
                menuLayout1.setVisibility(View.GONE);
                menuLayout2.setVisibility(View.GONE);
                menuLayout3.setVisibility(View.GONE);
                menuLayout4.setVisibility(View.GONE);
                menuLayout5.setVisibility(View.GONE);
                menuLayout6.setVisibility(View.VISIBLE);
                menuLayout7.setVisibility(View.GONE);
                menuLayout8.setVisibility(View.GONE);
                menuLayout9.setVisibility(View.GONE);
                break;
            case 7:
                menuLayout1.setVisibility(View.GONE);
                menuLayout2.setVisibility(View.GONE);
                menuLayout3.setVisibility(View.GONE);
                menuLayout4.setVisibility(View.GONE);
                menuLayout5.setVisibility(View.GONE);
                menuLayout6.setVisibility(View.GONE);
                menuLayout7.setVisibility(View.VISIBLE);
                menuLayout8.setVisibility(View.GONE);
                menuLayout9.setVisibility(View.GONE);
                break;
            case 8:
                menuLayout1.setVisibility(View.GONE);
                menuLayout2.setVisibility(View.GONE);
                menuLayout3.setVisibility(View.GONE);
                menuLayout4.setVisibility(View.GONE);
                menuLayout5.setVisibility(View.GONE);
                menuLayout6.setVisibility(View.GONE);
                menuLayout7.setVisibility(View.GONE);
                menuLayout8.setVisibility(View.VISIBLE);
                menuLayout9.setVisibility(View.GONE);
                break;
            case 9:
                menuLayout1.setVisibility(View.GONE);
                menuLayout2.setVisibility(View.GONE);
                menuLayout3.setVisibility(View.GONE);
                menuLayout4.setVisibility(View.GONE);
                menuLayout5.setVisibility(View.GONE);
                menuLayout6.setVisibility(View.GONE);
                menuLayout7.setVisibility(View.GONE);
                menuLayout8.setVisibility(View.GONE);
                menuLayout9.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        saveConfig();
        savePopupColor();
    }

    /**
     * Skipped until onPostCreate has found the colour picker. Stores the colour itself along with
     * both bar positions, which onResume feeds back into the picker.
     */
    public final void savePopupColor() {
        try {
            if (colorPicker != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("popup_color", popupColor);
                editor.putInt("popup_color_position", colorPicker.getColorBarPosition());
                editor.putInt("popup_alpha_position", colorPicker.getAlphaBarPosition());
                editor.apply();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Blurs the wallpaper off the main thread and sets the result as the screen background; being
     * an inner class, it reaches the activity's resources and backgroundView.
     */
    public final class WallpaperBlurTask extends AsyncTask<Drawable, Void, Drawable> {
        public final int blurRadius;
        public final float blurScale;
        public final Resources resources;

        /**
         * Fixed settings handed to BitmapBlurUtil.blur as its scale and radius.
         */
        public WallpaperBlurTask() {
            blurRadius = 2;
            blurScale = 0.01f;
            resources = getResources();
        }

        @Override
        public final Drawable doInBackground(Drawable... params) {
            Drawable wallpaperDrawable = params[0];
            try {
                if (wallpaperDrawable != null) {
                    Bitmap bitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                    if (bitmap != null) {
                        bitmap = BitmapBlurUtil.blur(bitmap, blurScale, blurRadius);
                        if (bitmap != null) {
                            wallpaperDrawable = new BitmapDrawable(resources, bitmap);
                        }
                    }
                }
            } catch (Throwable e) {
            }
            return wallpaperDrawable;
        }

        @Override
        public final void onPostExecute(final Drawable drawable) {
            try {
                backgroundView.setImageDrawable(drawable);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        backgroundView = (ImageView) findViewById(R.id.popup_menu_activity_background);
        if (backgroundView != null) {
            try {
                // A failure reading the wallpaper is caught, leaving the background as the layout
                // defines it.
                Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
                new WallpaperBlurTask().execute(wallpaper);
            } catch (Throwable e) {
            }
        }

        cornerLayout = (RelativeLayout) findViewById(R.id.popup_menu_corner_layout);
        colorPicker = (ColorSeekBar) findViewById(R.id.popup_menu_color_picker);
        // Each bar move recolours the corner background at once and updates popupColor, the value
        // savePopupColor later stores.
        colorPicker.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                popupColor = color;
                Drawable drawable = cornerLayout.getBackground();
                applyColorToDrawable(drawable, color);
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            if (colorPicker != null && cornerLayout != null) {
                popupColor = prefs.getInt("popup_color", -436076288);
                Drawable drawable = cornerLayout.getBackground();
                applyColorToDrawable(drawable, popupColor);

                colorPicker.setColorBarPosition(
                        prefs.getInt("popup_color_position", 230));
                colorPicker.setAlphaBarPosition(
                        prefs.getInt("popup_alpha_position", 50));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * mutate() gives the drawable its own state, so recolouring it does not reach other drawables
     * loaded from the same resource. Only shape, gradient and plain colour drawables are handled;
     * any other background, or null, is left as it is.
     */
    public final void applyColorToDrawable(Drawable drawable, int color) {
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable.mutate()).getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable.mutate()).setColor(color);
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            if (!(view instanceof LinearLayout)) {
                int viewId = view.getId();
                switch (viewId) {
                    case R.id.add_button:
                        // The pre-increment changes the field before the call, so from 6 the add
                        // button shows layout 7; at 9 nothing happens, and minus stops likewise at
                        // 1.
                        if (layoutType < 9) {
                            switchMenuLayout(++layoutType);
                        }
                        break;
                    case R.id.minus_button:
                        if (layoutType > 1) {
                            switchMenuLayout(--layoutType);
                        }
                        break;
                    case R.id.popup_save_button:
                        // The save button does the same saving as onPause, preceded by the
                        // accessibility check.
                        AccessibilityUtils.checkAccessibility(PopupMenuActivity.this);
                        saveConfig();
                        savePopupColor();
                        break;
                }
            } else {
                // Recorded before the dialog opens, so the slot being edited is on hand when an
                // action is picked.
                selectedSlot = (LinearLayout) view;
                // The dialog and its adapter are built once and reshown on later taps. If
                // inflation yields null, nothing is shown and listDialog stays null, so the next
                // tap tries again.
                if (listDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogAnimation);
                    View listView = LayoutInflater.from(this).inflate(R.layout.application_list,
                            null);
                    if (listView != null) {
                        ActionListAdapter actionAdapter = new ActionListAdapter(context, actionItems);
                        actionAdapter.listener = new PopupMenuItemHolder(this);
                        final RecyclerView recyclerView = (RecyclerView)
                                listView.findViewById(R.id.list_action);
                        RecyclerViewHelper.applyDefaults(recyclerView);
                        if (recyclerView != null) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                            recyclerView.setAdapter(actionAdapter);
                        }
                        builder.setView(listView);
                        builder.setTitle(R.string.choose_action);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        listDialog = dialog;
                    }
                } else {
                    listDialog.show();
                }
            }
        }
    }

    /**
     * Button path for changing layouts, doing the same steps as the restore in onCreate but with
     * animation on. The caller updates layoutType itself; this method only changes what is shown.
     */
    public final void switchMenuLayout(int layoutType) {
        setMenuVisibility(layoutType, true);
        switch (layoutType) {
            case 1:
                updateMenuIcons(menuLayout1);
                break;
            case 2:
                updateMenuIcons(menuLayout2);
                break;
            case 3:
                updateMenuIcons(menuLayout3);
                break;
            case 4:
                updateMenuIcons(menuLayout4);
                break;
            case 5:
                updateMenuIcons(menuLayout5);
                break;
            case 6:
                updateMenuIcons(menuLayout6);
                break;
            case 7:
                updateMenuIcons(menuLayout7);
                break;
            case 8:
                updateMenuIcons(menuLayout8);
                break;
            case 9:
                updateMenuIcons(menuLayout9);
                break;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Navigates up, then replaces the default transition with the same slide-out pair the
            // back key uses.
            case android.R.id.home:
                NavigationUtil.navigateUp(this);
                overridePendingTransition(R.anim.empty_anim, R.anim.left_to_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onBackPressed() {
        // The transition override follows the superclass call, which finishes the activity, so the
        // exit uses the slide-out pair.
        super.onBackPressed();
        overridePendingTransition(R.anim.empty_anim, R.anim.left_to_right);
    }
}
