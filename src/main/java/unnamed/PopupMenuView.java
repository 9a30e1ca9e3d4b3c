/*
 * Builds the floating popup menu of an overlay service: a grid of slots that each show and run one
 * action id taken from settings. The actions list holds nine slot ids, and reloadLayout picks one
 * of nine inflated grid layouts, reads which action each slot holds and wires every slot to
 * onClick and onLongClick. A tap goes through performAction, which either acts through
 * PopupController or the listener casts to OverlayService, or hides the grid and adds a sub-panel
 * such as favorites, brightness, time-out, sound mode or a permission request in its place.
 * Sub-panels return through onPreviousPressed, which shows the grid again and removes the panel.
 * Preference changes arrive through onPreferenceChanged and either re-tint the background or
 * debounce a full reload.
 */
package unnamed;

import android.accessibilityservice.AccessibilityService;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solteno.activity.CaptureScreenActivity;
import com.solteno.assistivetouch.R;
import com.solteno.customui.ImageViewState;
import com.solteno.customui.RelativeLayoutAnim;
import com.solteno.services.OverlayService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each sub-panel reports back through one of the implemented listener interfaces, and the child at
 * index 0 of this view is the inflated grid, which panels cover by hiding it and being added after
 * it.
 */
public final class PopupMenuView extends RelativeLayout implements View.OnClickListener, FavoriteView.PreviousPressListener,
        BrightnessView.PreviousPressListener, PermissionRequestView.RequestPermissionPressListener, View.OnLongClickListener,
        FavoriteView.ApplicationStartedListener, TimeOutView.PreviousPressListener,
        SettingsStore.OnPrefChangedListener, SoundModeView.ActionClickListener,
        SoundModeView.PreviousPressListener, FavoriteView.ActionClickListener {

    /**
     * Read before each tap or long press to decide whether a vibration thread is started;
     * refreshed on every reload and on a "feedback" preference change.
     */
    public boolean feedbackEnabled = false;

    public Context context;
    public PackageManager packageManager;
    public WindowManager windowManager;

    public SettingsStore settings;
    /**
     * Holds the stored layout number after a reload; a stored 0 is turned into 6, and a value with
     * no matching case leaves the popup empty.
     */
    public int layoutType = 6;
    /**
     * Action id per slot, indexed by the numeric tag of each slot view; id 0 hides that slot's
     * icon. These defaults stay in place for any slot that settings do not overwrite.
     */
    public final ArrayList<Integer> actions = new ArrayList<>(Arrays.asList(8, 2, 17, 19, 7, 1, 0, 0, 0));

    /**
     * Set just before a global action is sent so that the next key event reaches the normal
     * dispatch once instead of being taken as a back press that hides the popup.
     */
    public boolean ignoreKeyEvent = false;

    /**
     * Packed ARGB color used to tint the background; kept here so onAttachedToWindow can re-apply
     * it after the background was cleared on detach.
     */
    public int popupColor;
    public Vibrator vibrator;

    /**
     * The three listeners are cast to OverlayService wherever they are used, so anything
     * registered here must be an OverlayService instance.
     */
    public BackKeyListener backKeyListener;
    public GlobalActionListener globalActionListener;
    public OutsideTouchListener outsideTouchListener;

    /**
     * Gives access to toggles and system state (sound mode, rotation, torch, Wi-Fi, Bluetooth,
     * volume, permissions) that the actions and icons read and change.
     */
    public PopupController controller;

    public LayoutInflater layoutInflater;
    /**
     * A Handler built with no Looper argument binds to the constructing thread's looper, so
     * refreshRunnable runs on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Posted with a delay by scheduleLayoutReload; removing it before each post lets several
     * preference changes collapse into a single reload.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            reloadLayout();
        }
    };

    /**
     * The panels are created by initMenuItems only for action ids present in the slots, so each
     * can stay null when its action is not placed; every reload replaces them with new instances.
     */
    public SoundModeView soundModeView;
    public FavoriteView favoriteView;
    public BrightnessView brightnessView;
    public TimeOutView timeOutView;
    /**
     * Created once in the constructor and reused for every permission prompt; setRequestCode picks
     * which permission it asks for before it is added.
     */
    public PermissionRequestView permissionRequestView;

    /**
     * Order matters: settings must be set before getColorOfPopup and reloadLayout read it, and the
     * permission panel and controller must exist before reloadLayout, because initMenuItems and
     * the permission prompts use them.
     */
    public PopupMenuView(Context context) {
        super(context);
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.settings = PreferenceProvider.get(context);
        // Registers this view for preference changes so layout, color and feedback updates reach
        // onPreferenceChanged.
        this.settings.addListener(this);
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.permissionRequestView = new PermissionRequestView(this.context);
        this.permissionRequestView.setOnRequestPermissionPressListener(this);
        this.controller = new PopupController(context);
        // The color is read once here and cached; later changes arrive only through the
        // "popup_color" preference callback.
        this.popupColor = this.getColorOfPopup();
        this.setBackgroundResource(R.drawable.popup_view_background);
        // Tinting runs after setBackgroundResource because the tint acts on whatever drawable the
        // view currently holds.
        this.tintBackground(this.getBackground(),  this.popupColor);
        // Inflates the initial grid and fills its slots, so the view is usable right after
        // construction.
        this.reloadLayout();
    }

    public PopupController getController() {
        return this.controller;
    }

    /**
     * Colors the background drawable in place for the three drawable kinds it knows; any other
     * drawable type is left untouched.
     */
    public final void tintBackground(final Drawable drawable, final int color) {
        // mutate() gives this drawable its own state, so recoloring it does not change other
        // drawables loaded from the same resource.
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable.mutate()).getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable.mutate()).setColor(color);
        }
    }

    /**
     * Returns the "popup_color" setting, or the built-in default when settings are null or reading
     * them throws.
     */
    private int getColorOfPopup() {
        int color = 0xE6020100;
        try {
            if (this.settings != null) {
                color = this.settings.getInt("popup_color", color);
            }
        } catch (Throwable error) {
            error.getMessage();
        }
        return color;
    }

    /**
     * Rebuilds the whole grid from settings: reads the layout number, loads slot actions, removes
     * every child (the old grid and any open panel), inflates the matching layout and wires its
     * slots. Any exception is swallowed, which can leave the popup partly built.
     */
    public final void reloadLayout() {
        try {
            if (this.settings != null) {
                // A missing "layout_type" reads as 0, which is then mapped to 6 below.
                this.layoutType = this.settings.getInt("layout_type", 0);
                // Called with the raw stored value, before the 0-to-6 mapping, so a stored 0 reads
                // no slots and the current actions stay as they are.
                this.loadActionsFromString(this.layoutType);
            }
            if (this.layoutType == 0) {
                this.layoutType = 6;
            }
            final View view;
            // Clears the previous grid and any attached panel before inflating, so repeated
            // reloads never stack two grids.
            this.removeAllViews();
            switch (this.layoutType) {
                case 1: {
                    this.layoutInflater.inflate(R.layout.popup_menu_1, this);
                    view = this.findViewById(R.id.menu1);
                    break;
                }
                case 2: {
                    this.layoutInflater.inflate(R.layout.popup_menu_2, this);
                    view = this.findViewById(R.id.menu2);
                    break;
                }
                case 3: {
                    this.layoutInflater.inflate(R.layout.popup_menu_3, this);
                    view = this.findViewById(R.id.menu3);
                    break;
                }
                case 4: {
                    this.layoutInflater.inflate(R.layout.popup_menu_4, this);
                    view = this.findViewById(R.id.menu4);
                    break;
                }
                case 5: {
                    this.layoutInflater.inflate(R.layout.popup_menu_5, this);
                    view = this.findViewById(R.id.menu5);
                    break;
                }
                case 6: {
                    this.layoutInflater.inflate(R.layout.popup_menu_6, this);
                    view = this.findViewById(R.id.menu6);
                    break;
                }
                case 7: {
                    this.layoutInflater.inflate(R.layout.popup_menu_7, this);
                    view = this.findViewById(R.id.menu7);
                    break;
                }
                case 8: {
                    this.layoutInflater.inflate(R.layout.popup_menu_8, this);
                    view = this.findViewById(R.id.menu8);
                    break;
                }
                case 9: {
                    this.layoutInflater.inflate(R.layout.popup_menu_9, this);
                    view = this.findViewById(R.id.menu9);
                    break;
                }
                // A layout number outside 1 to 9 leaves view null; initMenuItems then returns
                // early and the popup shows no slots.
                default: {
                    view = null;
                    break;
                }
            }
            // The cast assumes each inflated menu root is a RelativeLayoutAnim; a different class
            // throws here and is swallowed by the catch below.
            this.initMenuItems((RelativeLayoutAnim) view);
            // Refreshes the feedback flag together with the layout so both follow the same
            // settings snapshot.
            this.feedbackEnabled = getBooleanSetting("feedback");
        } catch (Throwable error) {
            error.getMessage();
        }
    }

    /**
     * Debounces reloads: each call cancels a pending reload and posts a new one 1000 ms later, so
     * three preference writes within one second cause one reload. It falls back to an immediate
     * reload if the handler or runnable is missing or posting throws.
     */
    public final void scheduleLayoutReload() {
        try {
            if (this.handler != null && this.refreshRunnable != null) {
                this.handler.removeCallbacks(this.refreshRunnable);
                this.handler.postDelayed(this.refreshRunnable, 1000);
            } else {
                this.reloadLayout();
            }
        } catch (Throwable error) {
            error.getMessage();
            this.reloadLayout();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The background is set again because onDetachedFromWindow clears it; without this step a
        // re-shown popup would have no background.
        this.setBackgroundResource(R.drawable.popup_view_background);
        this.tintBackground(this.getBackground(),  this.popupColor);
        // Icons for sound mode and rotation are re-synced on each attach, because these states can
        // change while the popup is hidden.
        this.updateSoundModeIcon();
        this.updateRotationIcon();
    }

    /**
     * On detach, the grid is made visible again and every panel is removed, so the next time the
     * popup is attached it opens on the grid rather than on a leftover panel.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Clearing the background here is undone by onAttachedToWindow, which sets and tints
            // it again.
            this.setBackground(null);
            final View view;
            // Panels are removed only when the first child is the grid; if the grid is missing
            // there is no panel layout to unwind.
            if ((view = this.getChildAt(0)) instanceof RelativeLayoutAnim) {
                // Each removal below has its own try block so a failure on one panel does not stop
                // the rest from being removed.
                view.setVisibility(VISIBLE);
                try {
                    this.removeView(this.soundModeView);
                } catch (Throwable error) {
                    error.getMessage();
                }
                try {
                    this.removeView(this.brightnessView);
                } catch (Throwable error) {
                    error.getMessage();
                }
                try {
                    this.removeView(this.favoriteView);
                } catch (Throwable error) {
                    error.getMessage();
                }
                try {
                    this.removeView(this.timeOutView);
                } catch (Throwable error) {
                    error.getMessage();
                }
                try {
                    this.removeView(this.permissionRequestView);
                } catch (Throwable error) {
                    error.getMessage();
                }
            }
        } catch (Throwable error) {
            error.getMessage();
        }
    }

    @Override
    public final void onApplicationStartedListener() {
        // An app or a system screen was started from a panel: the popup makes way for it.
        if (this.backKeyListener != null) {
            ((OverlayService) this.backKeyListener).hidePopup();
        }
    }

    /**
     * Fills the first layoutType slots from the "action_choose" string, whose fields are split on
     * a fixed separator and parsed as integers. For example, fields "8", "2" and "17" with
     * layoutType 3 give slots 0 to 2 the ids 8, 2 and 17. An empty result, or any exception in
     * reading, splitting or parsing, falls back to the per-slot keys.
     */
    public final void loadActionsFromString(final int layoutType) {
        try {
            final String[] split = TextUtils.split(this.settings.getString("action_choose", null), "‚‗‚");
            // An empty field list means nothing was saved in the joined form, so the per-slot keys
            // are used instead.
            if (split != null && split.length != 0) {
                // When there are fewer fields than layoutType, the index runs past the array and
                // throws; slots written before that are then overwritten by the fallback in the
                // catch.
                for (int i = 0; i < layoutType; ++i) {
                    this.actions.set(i, Integer.parseInt(split[i]));
                }
            } else {
                this.loadActionsIndividually(layoutType);
            }
        } catch (Throwable error) {
            error.getMessage();
            // The fallback reads every slot again from its own key, replacing any partially parsed
            // values.
            this.loadActionsIndividually(layoutType);
        }
    }

    /**
     * Returns the boolean setting for key s; a null settings store or an exception while reading
     * gives false.
     */
    public final boolean getBooleanSetting(final String s) {
        try {
            if (this.settings != null) {
                return this.settings.getBoolean(s, false);
            }
        } catch (Throwable error) {
            error.getMessage();
        }
        return false;
    }

    /**
     * Reads slot i from key "action_" + i for i from 0 to n - 1, with a missing key giving 0,
     * which hides that slot's icon.
     */
    public final void loadActionsIndividually(final int n) {
        int i;
        int actionId;
        for (i = 0; i < n; ++i) {
            try {
                actionId = this.settings.getInt("action_" + i, 0);
            } catch (Throwable error) {
                error.getMessage();
                // On a read failure the loop stops, so that slot and all later ones keep their
                // earlier values.
                return;
            }
            this.actions.set(i, actionId);
        }
    }

    /**
     * The listener must be an OverlayService, since every use casts it to that class.
     */
    public void setOnBackKeyPressListener(final BackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    /**
     * Global actions such as home, recents, back and notifications are sent through this listener
     * after a cast to OverlayService.
     */
    public void setOnGlobalActionPressListener(final GlobalActionListener globalActionListener) {
        this.globalActionListener = globalActionListener;
    }

    /**
     * Only touches reported as outside the popup window reach this listener, through onTouchEvent.
     */
    public void setOnOutSideTouchListener(final OutsideTouchListener outsideTouchListener) {
        this.outsideTouchListener = outsideTouchListener;
    }

    /**
     * Called by a panel's back control with the id of the panel's root layout; it shows the grid
     * again and removes only the panel with that id. An unknown id just makes the grid visible.
     */
    public final void onPreviousPressed(final int layoutId) {
        final View child;
        // When the first child is not the grid, nothing is changed, because there is no hidden
        // grid to restore.
        if ((child = this.getChildAt(0)) instanceof RelativeLayoutAnim) {
            child.setVisibility(VISIBLE);
            try {
                switch (layoutId) {
                    case R.id.brightness_layout: {
                        this.removeView(this.brightnessView);
                        break;
                    }
                    // The sound mode panel can change ring mode and rotation, so the grid icons
                    // for those actions are refreshed after it closes.
                    case R.id.devices_layout: {
                        this.removeView(this.soundModeView);
                        this.updateSoundModeIcon();
                        this.updateRotationIcon();
                        break;
                    }
                    case R.id.favorite_layout: {
                        this.removeView(this.favoriteView);
                        break;
                    }
                    case R.id.request_permission_layout: {
                        this.removeView(this.permissionRequestView);
                        break;
                    }
                    case R.id.time_out_layout: {
                        this.removeView(this.timeOutView);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Throwable error) {
                error.getMessage();
            }
        }
    }

    /**
     * A back key hides the popup through the back listener and is consumed; all other keys go to
     * the normal dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        // The flag lets exactly one event through after a global action; the event is then
        // dispatched normally even if it is a back key.
        if (this.ignoreKeyEvent) {
            this.ignoreKeyEvent = false;
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.backKeyListener != null) {
                ((OverlayService) this.backKeyListener).hidePopup();
            }
            // Returning true keeps the back key from reaching other handlers even when no back
            // listener is set.
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        // ACTION_OUTSIDE marks a touch that landed outside this view's window, which is how a tap
        // beside the popup dismisses it.
        if (motionEvent != null && motionEvent.getActionMasked() == MotionEvent.ACTION_OUTSIDE && this.outsideTouchListener != null) {
            ((OverlayService) this.outsideTouchListener).hidePopup();
        }
        // The event still goes to the default handling after the outside check, so the popup hides
        // without consuming it.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Reacts to a changed setting key; a null key or a key not listed below is ignored.
     */
    @Override
    public final void onPreferenceChanged(final String s) {
        if (s == null) {
            return;
        }
        switch (s) {
            case "layout_type":
            case "action_choose": {
                // Layout and slot choices share one debounced reload, so changing both in a row
                // rebuilds the grid once.
                this.scheduleLayoutReload();
                return;
            }
            case "feedback": {
                this.feedbackEnabled = this.getBooleanSetting("feedback");
                return;
            }
            case "popup_color": {
                // The new color is read and applied to the current background at once, without a
                // reload.
                this.popupColor = this.getColorOfPopup();
                this.tintBackground(this.getBackground(), this.popupColor);
                return;
            }
            case "blur_screen_behind": {
                // Only switching the option on does anything; switching it off leaves the color
                // and stored alpha unchanged.
                if (getBooleanSetting(s)) {
                    try {
                        final android.content.SharedPreferences.Editor editor = this.settings.edit();
                        // The value 123 is written to the store as "popup_alpha_position" and
                        // applied below as the alpha of the cached color, so both hold the same
                        // number out of 255.
                        editor.putInt("popup_alpha_position", 123);
                        editor.apply();
                    } catch (Throwable throwable) {
                    }
                    // setAlphaComponent keeps the RGB part of popupColor and replaces only its
                    // alpha with 123.
                    this.popupColor = androidx.core.graphics.ColorUtils.setAlphaComponent(this.popupColor, 123);
                }
                return;
            }
        }
    }

    /**
     * Wires every LinearLayout child of the grid as a slot: sets click and long-click listeners,
     * reads the slot index from its tag, creates the panel that its action needs, and sets its
     * icon and label. Example with the default actions: a slot tagged "2" gets id 17, which
     * creates the favorites panel and shows icon iconIds.get(17).
     */
    public final void initMenuItems(final RelativeLayoutAnim relativeLayoutAnim) {
        // A null grid, from an unknown layout number, leaves the popup with no slots and no
        // panels.
        if (relativeLayoutAnim == null) {
            return;
        }
        try {
            // Animation is switched on before the slots are filled so the grid animates when it
            // appears.
            relativeLayoutAnim.setEnableAnimation(true);
            // Any exception below, such as a tag that is not a number or an index beyond the
            // actions list, ends the loop, so later slots stay unwired.
            for (int i = 0, childCount = relativeLayoutAnim.getChildCount(); i < childCount; ++i) {
                final View child;
                if ((child = relativeLayoutAnim.getChildAt(i)) instanceof LinearLayout) {
                    // Only the slot container receives click listeners; onClick and onLongClick
                    // read the tag from this same view.
                    child.setOnClickListener(this);
                    child.setOnLongClickListener(this);
                    final int slotChildCount = ((LinearLayout) child).getChildCount();
                    // The tag is the slot index into actions, and a slot with no tag is treated as
                    // slot 0.
                    final int n = child.getTag() != null ? Integer.parseInt(child.getTag().toString()) : 0;
                    final int actionId = (this.actions != null) ? this.actions.get(n) : 0;
                    // Panels are created only for action ids that appear in some slot, so for
                    // example brightnessView stays null unless id 6 is placed.
                    if (actionId == 17) {
                        (this.favoriteView = new FavoriteView(this.context)).setOnPreviousPressListener(this);
                        this.favoriteView.setApplicationStartedListener(this);
                        this.favoriteView.setOnActionClickListener(this);
                    }
                    if (actionId == 18) {
                        (this.timeOutView = new TimeOutView(this.context)).setOnPreviousPressListener(this);
                    }
                    if (actionId == 6) {
                        (this.brightnessView = new BrightnessView(this.context)).setOnPreviousPressListener(this);
                    }
                    // The sound mode panel is seeded with the current sound mode and rotation
                    // state so it opens matching the device.
                    if (actionId == 21 && this.controller != null) {
                        (this.soundModeView = new SoundModeView(this.context)).setSoundModeValue(this.controller.getSoundMode());
                        this.soundModeView.setRotateValue(this.controller.isRotationEnabled());
                        this.soundModeView.setOnActionClickListener(this);
                        this.soundModeView.setOnPreviousPressListener(this);
                    }
                    // Children of a slot are checked by type: an ImageViewState gets the action's
                    // icon and a TextView the action's label.
                    for (int j = 0; j < slotChildCount; ++j) {
                        final View iconView;
                        if ((iconView = ((LinearLayout) child).getChildAt(j)) instanceof ImageViewState) {
                            // Id 0 marks an empty slot: its icon is hidden and no label is set.
                            if (actionId != 0) {
                                ((ImageViewState) iconView).setImageResource(AccessibilityUtils.iconIds.get(actionId));
                                this.updateStateIcon((ImageViewState) iconView, actionId);
                            } else {
                                // Only the icon is hidden here; a label in an empty slot keeps
                                // whatever visibility the layout gave it.
                                iconView.setVisibility(GONE);
                            }
                        }
                        final View labelView;
                        // Labels are made visible only for filled slots, which lets a layout hide
                        // them by default.
                        if ((labelView = ((LinearLayout) child).getChildAt(j)) instanceof TextView && actionId != 0) {
                            ((TextView) labelView).setText(AccessibilityUtils.labelIds.get(actionId));
                            labelView.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        } catch (Throwable error) {
            error.getMessage();
        }
    }

    /**
     * Sets the on/off look of a slot icon from the live state of its action: ids 5, 9, 11 and 15
     * read Bluetooth, torch, rotation and Wi-Fi and fall through to the final setImageViewState
     * call, while ids 12 and 20 update the icon themselves and return early.
     */
    public final void updateStateIcon(final ImageViewState imageViewState, final int n) {
        boolean enabled = false;
        switch (n) {
            // A missing or failing Bluetooth adapter leaves enabled false, so the icon shows off.
            case 5: {
                final BluetoothHolder bluetoothHolder = this.controller.bluetoothHolder;
                try {
                    enabled = bluetoothHolder.adapter.isEnabled();
                } catch (Throwable error) {
                }
                break;
            }
            // From API 23 the torch state is read from torchManager, below it from
            // legacyTorchManager, matching the path performAction uses for id 9.
            case 9: {
                final PopupController controller = this.controller;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    enabled = controller.torchManager.enabled;
                } else {
                    enabled = controller.legacyTorchManager.enabled;
                }
                break;
            }
            case 11: {
                enabled = this.controller.isRotationEnabled();
                break;
            }
            case 15: {
                enabled = this.controller.wifiHolder.wifiManager.isWifiEnabled();
                break;
            }
            // Id 12 swaps the drawable rather than the state: mode 0 shows the do-not-disturb
            // icon, 1 the vibration icon and 2 the sound icon.
            case 12: {
                if (this.controller != null) {
                    final int imageResource;
                    switch (this.controller.getSoundMode()) {
                        case 0: {
                            imageResource = R.drawable.ic_do_not_disturb;
                            break;
                        }
                        case 1: {
                            imageResource = R.drawable.ic_vibration;
                            break;
                        }
                        case 2: {
                            imageResource = R.drawable.ic_sound_mode;
                            break;
                        }
                        // A sound mode other than 0, 1 or 2 leaves the icon as it was.
                        default: {
                            return;
                        }
                    }
                    imageViewState.setImageResource(imageResource);
                }
                return;
            }
            // Id 20 shows as active whenever the sound mode is not 2, for example 0 or 1.
            case 20: {
                if (this.controller != null) {
                    imageViewState.setImageViewState(this.controller.getSoundMode() != 2);
                }
                return;
            }
            // Other action ids have no state to reflect, so their icons keep the default look.
            default: {
                return;
            }
        }
        imageViewState.setImageViewState(enabled);
    }

    /**
     * Runs the action with id actionId for the tapped slot view. fromTap is true when the call
     * comes from a tap. Toggle actions read the slot's first child as their icon, so the view
     * must be a LinearLayout whose child 0 is the ImageViewState.
     */
    public final void performAction(final View view, final int actionId, final boolean fromTap) {
        // The first child is the grid; panel actions hide it and add their panel after it, so the
        // grid stays at index 0.
        final View child = this.getChildAt(0);
        // Ids with no case below, and a null controller in the controller-based cases, do nothing.
        switch (actionId) {
            // Without the global action listener, recents cannot be opened, so the popup is just
            // hidden.
            case 1: {
                if (this.globalActionListener != null) {
                    ((OverlayService) this.globalActionListener).goRecents();
                } else if (this.backKeyListener != null) {
                    ((OverlayService) this.backKeyListener).hidePopup();
                }
                return;
            }
            case 2: {
                if (this.globalActionListener != null) {
                    ((OverlayService) this.globalActionListener).goHome();
                    return;
                }
                if (this.backKeyListener != null) {
                    ((OverlayService) this.backKeyListener).hidePopup();
                }
                return;
            }
            // Back needs both an enabled accessibility service and the listener; if either is
            // missing, the accessibility request panel is shown instead.
            case 3: {
                if (!AccessibilityUtils.isAccessibilityEnabled(this.context) || this.globalActionListener == null) {
                    this.showAccessibilityRequest();
                    return;
                }
                // The flag lets the key event caused by the global back pass through
                // dispatchKeyEvent once instead of being taken as a back press on the popup.
                this.ignoreKeyEvent = true;
                final OverlayService service = (OverlayService) this.globalActionListener;
                // The popup is hidden before the global back is sent, so that it is not the target
                // of the back action.
                service.hidePopup();
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                return;
            }
            case 4: {
                if (this.controller != null) {
                    // The settings screen is started from the screen helper's context, which also
                    // shows the toast when no activity handles the intent.
                    final Context starterContext = this.controller.screenHelper.context;
                    try {
                        final Intent intent;
                        (intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        starterContext.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(starterContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                    }
                    if (this.backKeyListener != null) {
                        ((OverlayService) this.backKeyListener).hidePopup();
                    }
                }
                return;
            }
            // Toggles Bluetooth from its current state; the icon is set to the opposite of the
            // state read before the toggle, without waiting for the adapter to finish switching.
            case 5: {
                if (this.controller != null) {
                    BluetoothHolder bluetoothHolder = this.controller.bluetoothHolder;
                    boolean enabled = false;
                    try {
                        enabled = bluetoothHolder.adapter.isEnabled();
                    } catch (Throwable e) {
                    }
                    // The state read right before the switch decides the direction: on becomes off
                    // and off becomes on.
                    bluetoothHolder = this.controller.bluetoothHolder;
                    boolean enabledNow = false;
                    try {
                        enabledNow = bluetoothHolder.adapter.isEnabled();
                    } catch (Throwable e) {
                    }
                    final boolean turnOn = !enabledNow;
                    try {
                        // A null adapter is fetched from BluetoothAdapter.getDefaultAdapter before
                        // switching; any failure is printed and the icon is still flipped below.
                        if (bluetoothHolder.adapter == null) {
                            bluetoothHolder.adapter = BluetoothAdapter.getDefaultAdapter();
                        }
                        if (turnOn) {
                            bluetoothHolder.adapter.enable();
                        } else {
                            bluetoothHolder.adapter.disable();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The cast needs the tapped view to be a LinearLayout; its first child is
                    // taken as the icon.
                    final View icon = ((LinearLayout)view).getChildAt(0);
                    if (icon instanceof ImageViewState) {
                        ((ImageViewState)icon).setImageViewState(!enabled);
                    }
                }
                return;
            }
            // Brightness needs permission to write system settings; without it the settings
            // permission panel is shown in place of the brightness panel.
            case 6: {
                if (this.controller != null) {
                    // The brightness panel is added only while the grid is the first child, so a
                    // second tap with a panel already open does not add it twice.
                    if (this.controller.canWriteSettings()) {
                        if (child instanceof RelativeLayoutAnim) {
                            child.setVisibility(GONE);
                            try {
                                this.addView(this.brightnessView);
                            } catch (Throwable error) {
                                error.getMessage();
                            }
                        }
                    }
                    else {
                        this.showSettingsPermissionRequest();
                    }
                }
                return;
            }
            // Opens this app's own launch activity; a missing launch intent or a failed start
            // shows the not-found toast, and the popup is hidden afterwards in both cases.
            case 7: {
                final String packageName = this.context.getPackageName();
                try {
                    final Intent launchIntentForPackage = this.packageManager.getLaunchIntentForPackage(packageName);
                    launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(launchIntentForPackage);
                } catch (Throwable t) {
                    Toast.makeText(this.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                }
                if (this.backKeyListener != null) {
                    ((OverlayService) this.backKeyListener).hidePopup();
                    return;
                }
                // Reached only without a back listener; break ends the switch and the popup stays
                // open.
                break;
            }
            // Opens the notification shade, preferring the accessibility global action and falling
            // back to the controller when accessibility or the listener is missing.
            case 8: {
                if (AccessibilityUtils.isAccessibilityEnabled(this.context) && this.globalActionListener != null) {
                    // The flag lets the next key event pass once, because the global action can
                    // produce a key event while the popup is still attached.
                    this.ignoreKeyEvent = true;
                    ((OverlayService) this.globalActionListener).performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                    if (this.backKeyListener != null) {
                        ((OverlayService) this.backKeyListener).hidePopup();
                        return;
                    }
                    break;
                }
                else {
                    // If the controller cannot expand the panel itself, the user is asked to
                    // enable accessibility; with a null controller the popup is hidden instead.
                    if (this.controller != null && !this.controller.expandNotificationPanel()) {
                        this.showAccessibilityRequest();
                        return;
                    }
                    if (this.backKeyListener != null) {
                        ((OverlayService) this.backKeyListener).hidePopup();
                        return;
                    }
                    break;
                }
            }
            case 9: {
                if (this.controller != null) {
                    // From API 23 the camera service's torch is used, below it the camera's flash.
                    // On the older path the enabled flag is flipped before the task runs,
                    // so its old state is the opposite; on the newer path it is left to the task
                    // itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The task instances run asynchronously, so the icon below is set before
                        // the torch has actually switched.
                        final TorchManager torchManager = this.controller.torchManager;
                        if (!torchManager.enabled) {
                            torchManager.new EnableTask().execute(new Void[0]);
                        } else {
                            torchManager.new DisableTask().execute(new Void[0]);
                        }
                    } else {
                        final LegacyTorchManager legacyTorchManager = this.controller.legacyTorchManager;
                        if (!legacyTorchManager.enabled) {
                            legacyTorchManager.enabled = true;
                            legacyTorchManager.new EnableTask().execute(new Void[0]);
                        } else {
                            legacyTorchManager.enabled = false;
                            legacyTorchManager.new DisableTask().execute(new Void[0]);
                        }
                    }
                    final View icon;
                    if ((icon = ((LinearLayout)view).getChildAt(0)) instanceof ImageViewState) {
                        final boolean enabled;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            enabled = this.controller.torchManager.enabled;
                        } else {
                            // On the legacy path the flag was already flipped above, so it is
                            // negated here to get the old state; the icon then shows the opposite
                            // of that old state, i.e. the new one.
                            enabled = !this.controller.legacyTorchManager.enabled;
                        }
                        ((ImageViewState)icon).setImageViewState(!enabled);
                        return;
                    }
                    break;
                }
                break;
            }
            // Locks the screen through the accessibility global action when supported and enabled,
            // otherwise through device admin; without admin rights the permission panel is shown
            // with request code 1.
            case 10: {
                // This flag decides between the accessibility path and the device-admin path.
                if (AccessibilityUtils.hasGlobalActionSupport) {
                    if (AccessibilityUtils.isAccessibilityEnabled(this.context)) {
                        if (this.globalActionListener != null) {
                            this.ignoreKeyEvent = true;
                            final AccessibilityService service = (OverlayService) this.globalActionListener;
                            // Below API 28 the lock action is not sent, and the popup is only
                            // hidden.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                            }
                            if (this.backKeyListener != null) {
                                ((OverlayService) this.backKeyListener).hidePopup();
                            }
                        }
                        return;
                    }
                    else {
                        this.showAccessibilityRequest();
                        return;
                    }
                }
                else {
                    // A null controller reaches the break below and nothing happens.
                    if (this.controller != null) {
                        if (this.controller.isDeviceAdminActive()) {
                            this.controller.lockScreen();
                            if (this.backKeyListener != null) {
                                ((OverlayService) this.backKeyListener).hidePopup();
                                return;
                            }
                            break;
                        }
                        else {
                            // If the tap came from inside the sound mode panel, that panel is
                            // removed first so the permission panel can take its place.
                            this.removeSoundModeIfAttached(view);
                            final View current = this.getChildAt(0);
                            if (current instanceof RelativeLayoutAnim) {
                                current.setVisibility(GONE);
                                try {
                                    // Request code 1 is the one used for the device admin prompt
                                    // here; codes 0, 2 and 3 belong to the other show methods.
                                    this.permissionRequestView.setRequestCode(1);
                                    this.addView(this.permissionRequestView);
                                } catch (Throwable error2) {
                                    error2.getMessage();
                                }
                            }
                            return;
                        }
                    }
                    break;
                }
            }
            // Toggles automatic rotation by writing the accelerometer rotation setting, which
            // needs permission to write system settings; without it the settings permission panel
            // is shown.
            case 11: {
                if (this.controller != null) {
                    if (this.controller.canWriteSettings()) {
                        // Toggle automatic screen rotation
                        final Context rotationContext = this.controller.rotationHelper.context;
                        // A current value of 1 becomes 0 and any other value, including a missing
                        // one read as 0, becomes 1.
                        final int rotation = Settings.System.getInt(rotationContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1 ? 0 : 1;
                        Settings.System.putInt(rotationContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, rotation);
                        final View icon = ((LinearLayout)view).getChildAt(0);
                        // The icon state is read back from the controller after the write rather
                        // than taken from the value just written.
                        final boolean rotationEnabled = this.controller.isRotationEnabled();
                        if (icon instanceof ImageViewState) {
                            ((ImageViewState)icon).setImageViewState(rotationEnabled);
                        }
                        // fromTap is true for taps on the grid, where the sound panel is updated
                        // only if action 21 is placed; otherwise the call came from the sound
                        // panel itself, which is updated whenever it exists.
                        if (fromTap) {
                            if (this.soundModeView != null && this.actions.indexOf(21) > 0) {
                                this.soundModeView.setRotateValue(this.controller.isRotationEnabled());
                            }
                            return;
                        }
                        if (this.soundModeView != null) {
                            this.soundModeView.setRotateValue(rotationEnabled);
                            return;
                        }
                    }
                    else {
                        // Without write permission, the sound panel is removed when the tap came
                        // from inside it, then the permission request is shown.
                        this.removeSoundModeIfAttached(view);
                        this.showSettingsPermissionRequest();
                    }
                }
                break;
            }
            // Cycles the ringer through sound modes: 0 to 1, 1 to 2, 2 to 0, changing the slot
            // icon to match. Moving out of mode 0 or into it needs notification policy access, so
            // those steps show the notification policy request when access is missing.
            case 12: {
                if (this.controller != null) {
                    final int soundMode = this.controller.getSoundMode();
                    final View icon;
                    if ((icon = ((LinearLayout)view).getChildAt(0)) instanceof ImageViewState) {
                        int imageResource;
                        // A mode other than 0, 1 or 2 leaves everything unchanged.
                        switch (soundMode) {
                            default: {
                                return;
                            }
                            case 0: {
                                // From mode 0 the next step is 1, shown with the vibration icon;
                                // it is blocked without notification policy access.
                                if (!this.controller.hasNotificationPolicy()) {
                                    this.showNotificationPolicyRequest();
                                    return;
                                }
                                this.controller.setSoundMode(1);
                                imageResource = R.drawable.ic_vibration;
                                break;
                            }
                            case 1: {
                                // From mode 1 to 2 no permission check is made, and the sound icon
                                // is shown.
                                this.controller.setSoundMode(2);
                                imageResource = R.drawable.ic_sound_mode;
                                break;
                            }
                            case 2: {
                                if (!this.controller.hasNotificationPolicy()) {
                                    this.showNotificationPolicyRequest();
                                    return;
                                }
                                this.controller.setSoundMode(0);
                                imageResource = R.drawable.ic_do_not_disturb;
                                break;
                            }
                        }
                        ((ImageViewState)icon).setImageResource(imageResource);
                        return;
                    }
                    return;
                }
                break;
            }
            // Raises the volume by one step; if the call throws, the sound panel is removed when
            // the tap came from it and the notification policy request is shown.
            case 13: {
                if (this.controller != null) {
                    final AudioManager audioManager = this.controller.volumeController.audioManager;
                    boolean changed = false;
                    try {
                        // Raise the music stream while music plays, otherwise the ring stream
                        if (audioManager != null && audioManager.isMusicActive()) {
                            audioManager.adjustStreamVolume(3, 1, 7);
                        } else {
                            audioManager.adjustStreamVolume(2, 1, 7);
                        }
                        changed = true;
                    } catch (Throwable error) {
                        error.getMessage();
                    }
                    // changed stays false only when adjustStreamVolume threw, including a null
                    // audioManager on the ring-stream branch.
                    if (!changed) {
                        this.removeSoundModeIfAttached(view);
                        this.showNotificationPolicyRequest();
                        return;
                    }
                }
                break;
            }
            // Lowers the volume by one step, with the same failure handling as the raise action:
            // any exception leads to the notification policy request.
            case 14: {
                if (this.controller != null) {
                    final AudioManager audioManager = this.controller.volumeController.audioManager;
                    boolean changed = false;
                    try {
                        // Lower the music stream while music plays, otherwise the ring stream
                        if (audioManager != null && audioManager.isMusicActive()) {
                            audioManager.adjustStreamVolume(3, -1, 23);
                        } else {
                            audioManager.adjustStreamVolume(2, -1, 23);
                        }
                        changed = true;
                    } catch (Throwable error) {
                        error.getMessage();
                    }
                    // A failed lower is treated like a missing notification policy permission, so
                    // the request panel replaces the grid.
                    if (!changed) {
                        this.removeSoundModeIfAttached(view);
                        this.showNotificationPolicyRequest();
                        return;
                    }
                }
                break;
            }
            // Toggles Wi-Fi and sets the icon to the opposite of the state read before the toggle,
            // without waiting for the change to take effect.
            case 15: {
                if (this.controller != null) {
                    // The state is read before setWifiEnabled so the icon reflects the requested
                    // direction rather than a value read while switching.
                    final boolean wifiEnabled = this.controller.wifiHolder.wifiManager.isWifiEnabled();
                    final WifiManager wifiManager = this.controller.wifiHolder.wifiManager;
                    wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
                    final View icon;
                    if ((icon = ((LinearLayout)view).getChildAt(0)) instanceof ImageViewState) {
                        ((ImageViewState)icon).setImageViewState(!wifiEnabled);
                        return;
                    }
                }
                break;
            }
            // Opens the system data usage screen by explicit component; if it cannot be started, a
            // not-found toast is shown. The popup is hidden even when the controller is null.
            case 16: {
                if (this.controller != null) {
                    final Context controllerContext = this.controller.context;
                    try {
                        final Intent intent = new Intent();
                        // The component is named directly, so the intent only resolves where the
                        // system settings app has this activity class.
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        controllerContext.startActivity(intent);
                    } catch (Throwable t) {
                        Toast.makeText(controllerContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                    }
                }
                if (this.backKeyListener != null) {
                    ((OverlayService) this.backKeyListener).hidePopup();
                    return;
                }
                break;
            }
            // Shows the favorites panel in place of the grid; it works only if initMenuItems
            // created favoriteView, i.e. id 17 sits in a slot.
            case 17: {
                if (child instanceof RelativeLayoutAnim) {
                    child.setVisibility(GONE);
                    try {
                        this.addView(this.favoriteView);
                    } catch (Throwable error3) {
                        error3.getMessage();
                    }
                }
                return;
            }
            // The time-out panel is added in place of the grid only with permission to write
            // system settings; otherwise the settings permission panel is shown.
            case 18: {
                if (this.controller != null) {
                    if (this.controller.canWriteSettings()) {
                        if (child instanceof RelativeLayoutAnim) {
                            child.setVisibility(GONE);
                            try {
                                this.addView(this.timeOutView);
                            } catch (Throwable error4) {
                                error4.getMessage();
                            }
                        }
                    }
                    else {
                        this.showSettingsPermissionRequest();
                    }
                }
                return;
            }
            // Starts the companion control center app through its service when it is installed at
            // a high enough version; otherwise a toast is shown and its store page is opened. The
            // popup is hidden afterwards.
            case 19: {
                boolean installed = false;
                try {
                    // A missing package throws and leaves installed false; otherwise the returned
                    // package name is compared with the requested one.
                    installed = this.packageManager.getPackageInfo("com.solteno.controlcenter", 0).packageName.equals("com.solteno.controlcenter");
                } catch (Throwable t2) {}
                try {
                    if (installed) {
                        // Versions from 23 on, or an unreadable version, accept the show action
                        boolean acceptsForceShow = true;
                        try {
                            // versionCode below 23 gives false here, which leads to the update
                            // toast and the store page.
                            acceptsForceShow = (this.packageManager.getPackageInfo("com.solteno.controlcenter", 0).versionCode >= 23);
                        } catch (Throwable t3) {
                        }
                        if (acceptsForceShow) {
                            final Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.solteno.controlcenter", "com.solteno.service.ControlCenterService"));
                            intent.setAction("ACTION_FORCE_SHOW_CONTROL");
                            // The service is started by explicit component and action name, so
                            // only that component receives the request.
                            this.context.startService(intent);
                        } else {
                            Toast.makeText(this.context, R.string.update_control_center, Toast.LENGTH_LONG).show();
                            this.openControlCenterInStore();
                        }
                    }
                    else {
                        Toast.makeText(this.context, R.string.download_control_center, Toast.LENGTH_LONG).show();
                        this.openControlCenterInStore();
                    }
                } catch (Throwable error5) {
                    try {
                        Toast.makeText(this.context, R.string.update_control_center, Toast.LENGTH_LONG).show();
                        this.openControlCenterInStore();
                    } catch (Throwable t4) {
                        t4.getMessage();
                    }
                }
                if (this.backKeyListener != null) {
                    ((OverlayService) this.backKeyListener).hidePopup();
                    return;
                }
                break;
            }
            // Shows the sound mode panel in place of the grid; soundModeView exists only when id
            // 21 is placed and a controller was present at reload.
            case 21: {
                if (child instanceof RelativeLayoutAnim) {
                    child.setVisibility(GONE);
                    try {
                        this.addView(this.soundModeView);
                    } catch (Throwable error6) {
                        error6.getMessage();
                    }
                }
                return;
            }
            // Switches between mode 2 and mode 0: 0 goes to 2, 1 and 2 go to 0, and the icon is
            // active exactly when the new mode is 0. Entering or leaving mode 0 from 2 or to 2
            // needs notification policy access, otherwise the request is shown.
            case 20: {
                if (this.controller != null) {
                    final int soundMode = this.controller.getSoundMode();
                    final View icon;
                    if ((icon = ((LinearLayout)view).getChildAt(0)) instanceof ImageViewState) {
                        // A sound mode other than 0, 1 or 2 changes nothing, but the panel sync
                        // below still runs.
                        switch (soundMode) {
                            // From mode 0, going to 2 needs notification policy access; without it
                            // the request replaces the grid or the sound panel.
                            case 0: {
                                if (this.controller.hasNotificationPolicy()) {
                                    this.controller.setSoundMode(2);
                                    ((ImageViewState)icon).setImageViewState(false);
                                } else {
                                    this.removeSoundModeIfAttached(view);
                                    this.showNotificationPolicyRequest();
                                }
                                break;
                            }
                            // From mode 1 the switch to 0 is made without a permission check.
                            case 1: {
                                this.controller.setSoundMode(0);
                                ((ImageViewState)icon).setImageViewState(true);
                                break;
                            }
                            case 2: {
                                if (!this.controller.hasNotificationPolicy()) {
                                    this.removeSoundModeIfAttached(view);
                                    this.showNotificationPolicyRequest();
                                } else {
                                    this.controller.setSoundMode(0);
                                    ((ImageViewState)icon).setImageViewState(true);
                                }
                                break;
                            }
                        }
                        // As for rotation, a grid tap syncs the sound panel only when action 21 is
                        // placed, while a call from the panel syncs it whenever it exists.
                        if (fromTap) {
                            if (this.soundModeView != null && this.actions.indexOf(21) > 0) {
                                this.soundModeView.setSoundModeValue(this.controller.getSoundMode());
                            }
                            return;
                        }
                        // The panel reads the mode back from the controller so it shows the value
                        // actually in force after the change.
                        if (this.soundModeView != null) {
                            this.soundModeView.setSoundModeValue(this.controller.getSoundMode());
                            return;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                break;
            }
            // Takes a screenshot, through the OverlayService's handler when global actions are
            // supported and accessibility is on, otherwise through CaptureScreenActivity.
            case 22: {
                if (AccessibilityUtils.hasGlobalActionSupport) {
                    if (AccessibilityUtils.isAccessibilityEnabled(this.context)) {
                        if (this.globalActionListener != null) {
                            this.ignoreKeyEvent = true;
                            // The popup is hidden first and the handler message is delayed by 368
                            // ms, so the hide is requested before the message runs.
                            if (this.backKeyListener != null) {
                                ((OverlayService) this.backKeyListener).hidePopup();
                            }
                            ((OverlayService) this.globalActionListener).handler.sendEmptyMessageDelayed(0, 368L);
                            return;
                        }
                        return;
                    }
                    else {
                        this.showAccessibilityRequest();
                        return;
                    }
                }
                else {
                    if (this.controller != null) {
                        // CaptureScreenActivity is started only from API 21; below that, the popup
                        // is just hidden and the service intent is still sent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            final Context screenshotContext = this.controller.screenshotHelper.context;
                            try {
                                final Intent captureIntent = new Intent(screenshotContext, CaptureScreenActivity.class);
                                captureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                screenshotContext.startActivity(captureIntent);
                            } catch (Throwable t) {
                                Toast.makeText(screenshotContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (this.backKeyListener != null) {
                            ((OverlayService) this.backKeyListener).hidePopup();
                        }
                        // The service is started with the "extraDestroyAllOverlayView" extra set
                        // to true, asking OverlayService to tear down its overlay views after the
                        // capture has been started.
                        final Intent intent;
                        (intent = new Intent(this.context, OverlayService.class)).putExtra("extraDestroyAllOverlayView", true);
                        this.context.startService(intent);
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Long press on the volume actions: id 13 sets both the music and the ring stream to their
     * maximum, id 14 sets both to 0. Other ids, a null controller and any exception do nothing.
     */
    public final void performLongAction(final int n) {
        try {
            if (n == 13) {
                if (this.controller != null) {
                    final AudioManager audioManager = this.controller.volumeController.audioManager;
                    // Each stream's own getStreamMaxVolume is used, because the maximum differs
                    // between streams.
                    audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3), 0);
                    audioManager.setStreamVolume(2, audioManager.getStreamMaxVolume(2), 1);
                }
            }
            else if (n == 14 && this.controller != null) {
                final AudioManager audioManager = this.controller.volumeController.audioManager;
                audioManager.setStreamVolume(3, 0, 0);
                audioManager.setStreamVolume(2, 0, 17);
            }
        } catch (Throwable error) {
            error.getMessage();
        }
    }

    /**
     * Starts a new thread running FeedbackVibrationRunnable for each tap or long press when
     * feedback is on; nothing is started when it is off.
     */
    public final void startFeedbackThread() {
        try {
            if (!this.feedbackEnabled) {
                return;
            }
            if (this.feedbackEnabled) {
                try {
                    // Every call creates its own thread, so quick repeated taps start several
                    // feedback threads.
                    new Thread(new FeedbackVibrationRunnable(this)).start();
                } catch (Throwable error) {
                    error.getMessage();
                }
            }
        } catch (Throwable error2) {
            error2.getMessage();
        }
    }

    /**
     * Routes a slot tap to performAction with fromTap set to true, then starts the feedback
     * vibration.
     */
    @Override
    public final void onClick(View view) {
        ClickLogger.log(view);
        // Only slot containers carry actions; any other clicked view just triggers feedback.
        if (view instanceof LinearLayout) {
            // The tag is the slot index, as set up by initMenuItems; an untagged slot uses slot 0.
            final int index = (view.getTag() != null) ? Integer.parseInt(view.getTag().toString()) : 0;
            this.performAction(view, this.actions != null ? this.actions.get(index) : 0, true);
        }
        this.startFeedbackThread();
    }

    /**
     * Long press runs performLongAction for the slot's action id and starts feedback; any
     * exception, such as a non-numeric tag, is swallowed.
     */
    @Override
    public final boolean onLongClick(final View view) {
        try {
            if (view instanceof LinearLayout) {
                final int index = (view.getTag() != null) ? Integer.parseInt(view.getTag().toString()) : 0;
                this.performLongAction(this.actions != null ? this.actions.get(index) : 0);
            }
            this.startFeedbackThread();
        } catch (Throwable error) {
            error.getMessage();
        }
        // Returning false reports the long press as not consumed to the view system.
        return false;
    }

    /**
     * Opens the companion app's store page through the market scheme and, when no app handles
     * that, through the web store address; if both fail a not-found toast is shown.
     */
    public final void openControlCenterInStore() {
        try {
            final Intent intent;
            (intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solteno.controlcenter"))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                final Intent intent;
                (intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.solteno.controlcenter"))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            } catch (Throwable t) {
                Toast.makeText(this.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the grid with the permission panel set to request code 0, used for the
     * accessibility prompt; it does nothing unless the grid is the first child.
     */
    public final void showAccessibilityRequest() {
        final View child;
        if ((child = this.getChildAt(0)) instanceof RelativeLayoutAnim) {
            child.setVisibility(GONE);
            try {
                this.permissionRequestView.setRequestCode(0);
                this.addView(this.permissionRequestView);
            } catch (Throwable error) {
                error.getMessage();
            }
        }
    }

    /**
     * Same as the accessibility prompt but with request code 2, used when an action needs
     * permission to write system settings.
     */
    public final void showSettingsPermissionRequest() {
        final View child;
        if ((child = this.getChildAt(0)) instanceof RelativeLayoutAnim) {
            child.setVisibility(GONE);
            try {
                this.permissionRequestView.setRequestCode(2);
                this.addView(this.permissionRequestView);
            } catch (Throwable error) {
                error.getMessage();
            }
        }
    }

    /**
     * Same as the other prompts but with request code 3, used when an action needs notification
     * policy access.
     */
    public final void showNotificationPolicyRequest() {
        final View child;
        if ((child = this.getChildAt(0)) instanceof RelativeLayoutAnim) {
            child.setVisibility(GONE);
            try {
                this.permissionRequestView.setRequestCode(3);
                this.addView(this.permissionRequestView);
            } catch (Throwable error) {
                error.getMessage();
            }
        }
    }

    /**
     * Removes the sound mode panel when the tapped view sits directly inside the layout with id
     * devices_layout, so that a following permission prompt replaces it; for taps on the grid
     * nothing is removed.
     */
    public final void removeSoundModeIfAttached(final View view) {
        if (view != null) {
            final ViewParent parent;
            // Only the direct parent is checked, so a view nested deeper inside the panel does not
            // match.
            if ((parent = view.getParent()) instanceof RelativeLayout && ((RelativeLayout)parent).getId() == R.id.devices_layout) {
                this.removeView(this.soundModeView);
            }
        }
    }

    /**
     * Finds the grid slot that holds action 20 by its tag and sets its icon active when the sound
     * mode is not 2.
     */
    public final void updateSoundModeIcon() {
        View child;
        if (this.controller != null && this.actions != null) {
            // indexOf gives the first slot with id 20, or -1 when it is not placed; with the
            // default actions it is -1 and nothing is changed.
            final int index = this.actions.indexOf(20);
            // The tag lookup builds the string form of the index, e.g. index 4 finds the view
            // tagged "4", and the slot's first child must be the ImageViewState.
            if (index > 0 && (child = this.findViewWithTag((Object) ("" + index))) instanceof LinearLayout && (child = ((ViewGroup)child).getChildAt(0)) instanceof ImageViewState) {
                ((ImageViewState) child).setImageViewState(this.controller.getSoundMode() != 2);
            }
        }
    }

    /**
     * Finds the grid slot that holds action 11 by its tag and sets its icon from the controller's
     * rotation state.
     */
    public final void updateRotationIcon() {
        View child;
        if (this.controller != null && this.actions != null) {
            // With the default actions, id 11 is not present, indexOf returns -1 and no icon is
            // touched.
            final int index = this.actions.indexOf(11);
            if (index > 0) {
                child = this.findViewWithTag((Object) ("" + index));
                if (child instanceof LinearLayout) {
                    child = ((ViewGroup)child).getChildAt(0);
                    if (child instanceof ImageViewState) {
                        ((ImageViewState) child).setImageViewState(this.controller.isRotationEnabled());
                    }
                }
            }
        }
    }

    /**
     * Has no methods; this view casts the registered object to OverlayService to call goHome,
     * goRecents, performGlobalAction and its handler.
     */
    public interface GlobalActionListener {}

    /**
     * Has no methods; the registered object is cast to OverlayService and its hidePopup is called.
     */
    public interface BackKeyListener {}

    /**
     * Has no methods; on an outside touch the registered object is cast to OverlayService and
     * hidePopup is called.
     */
    public interface OutsideTouchListener {}
}
