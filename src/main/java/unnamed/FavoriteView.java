/*
 * Builds six app slots from the saved package list, each showing its app's icon or an add icon.
 * Tapping an empty slot, or long-pressing any slot, hides the slots and shows a label-sorted list
 * of launchable apps, built on first use. Tapping a filled slot launches its package and then
 * notifies the started listener. slotKeys is the shared state: each slot's tag indexes into it,
 * and it is joined back into the setting when the view leaves the window. Back closes the app list
 * if it is showing, otherwise it reports the panel to its listener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteno.assistivetouch.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The favourite apps panel of the popup: six slots; an empty slot (or a long press) opens the list
 * of launchable apps to fill it, a filled slot launches its app. The slots' packages are saved
 * under "favorite_apps" when the panel closes.
 */
public final class FavoriteView extends FrameLayout implements AppListAdapter.SelectionListener,
        View.OnClickListener, View.OnLongClickListener {

    public interface PreviousPressListener {
        void onPreviousPressed(int layoutId);
    }

    public interface ApplicationStartedListener {
        void onApplicationStartedListener();
    }

    public interface ActionClickListener {}

    public static final int SLOT_COUNT = 6;

    public final PackageManager packageManager;
    public final SettingsStore settings;
    /**
     * One package per slot, indexed by the slot's tag; an empty string marks an empty slot. Holds
     * at least SLOT_COUNT entries, more if the setting held more.
     */
    public final ArrayList<String> slotKeys;
    /**
     * Null until the first chooseApp fills it, then kept for the view's life, so apps installed
     * later are not listed.
     */
    public ArrayList<AppEntry> apps;
    /**
     * The slot most recently handed to chooseApp.
     */
    public LinearLayout selectedSlot;
    public final ViewGroup favoritesPanel;
    public final RecyclerView appsPanel;
    public final AppListAdapter adapter;

    public PreviousPressListener previousPressListener;
    public ApplicationStartedListener applicationStartedListener;
    public ActionClickListener actionClickListener;

    public FavoriteView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.favorite_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        packageManager = context.getPackageManager();
        settings = PreferenceProvider.get(context);
        favoritesPanel = findViewById(R.id.favorites_panel);
        appsPanel = findViewById(R.id.apps_panel);
        adapter = new AppListAdapter(context);
        adapter.listener = this;
        appsPanel.setLayoutManager(new LinearLayoutManager(context));
        appsPanel.setAdapter(adapter);

        String saved = settings.getString("favorite_apps", "");
        // TextUtils.split keeps empty fields and gives no entries for an empty saved value, so a
        // saved a,,b becomes a, empty, b, then padded below to six entries.
        slotKeys = new ArrayList<>(Arrays.asList(TextUtils.split(saved == null ? "" : saved, ",")));
        while (slotKeys.size() < SLOT_COUNT) {
            slotKeys.add("");
        }
        // Slots are size pixels square with the icon at half that, centred by the slot's gravity.
        int size = getResources().getDimensionPixelSize(R.dimen.popup_slot_size);
        for (int i = 0; i < SLOT_COUNT; i++) {
            LinearLayout slot = new LinearLayout(context);
            slot.setGravity(Gravity.CENTER);
            // The index as text; onClick parses it back to look up the slot's key.
            slot.setTag("" + i);
            ImageView icon = new ImageView(context);
            slot.addView(icon, new LinearLayout.LayoutParams(size / 2, size / 2));
            slot.setOnClickListener(this);
            slot.setOnLongClickListener(this);
            favoritesPanel.addView(slot, new ViewGroup.LayoutParams(size, size));
            showSlot(slot, slotKeys.get(i));
        }
        findViewById(R.id.previous_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves the app list first, then the panel.
                if (appsPanel.getVisibility() == VISIBLE) {
                    appsPanel.setVisibility(GONE);
                    favoritesPanel.setVisibility(VISIBLE);
                } else if (previousPressListener != null) {
                    previousPressListener.onPreviousPressed(R.id.favorite_layout);
                }
            }
        });
    }

    /**
     * getApplicationIcon throws for a package it cannot find, an empty key included, so an empty
     * or uninstalled slot shows the add icon.
     */
    public final void showSlot(LinearLayout slot, String key) {
        ImageView icon = (ImageView) slot.getChildAt(0);
        try {
            icon.setImageDrawable(packageManager.getApplicationIcon(key));
        } catch (Throwable e) {
            icon.setImageResource(R.drawable.add_action);
        }
    }

    @Override
    public void onClick(View view) {
        String key = slotKeys.get(Integer.parseInt(view.getTag().toString()));
        if (TextUtils.isEmpty(key)) {
            chooseApp((LinearLayout) view);
            return;
        }
        try {
            // A package that is gone or has no launch activity gives null here, so addFlags throws
            // and the not-found toast is shown.
            Intent intent = packageManager.getLaunchIntentForPackage(key);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            // Reached only after startActivity returned without throwing.
            if (applicationStartedListener != null) {
                applicationStartedListener.onApplicationStartedListener();
            }
        } catch (Throwable e) {
            Toast.makeText(getContext(), R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        chooseApp((LinearLayout) view);
        // Returning true consumes the long press, so no click follows and a filled slot can be
        // refilled instead of launched.
        return true;
    }

    /**
     * Shows the launchable apps by label; AppListAdapter puts the one picked into selectedSlot.
     */
    public final void chooseApp(LinearLayout slot) {
        selectedSlot = slot;
        if (apps == null) {
            apps = new ArrayList<>();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ArrayList<ResolveInfo> infos = new ArrayList<>(packageManager.queryIntentActivities(launcher, 0));
            // Sorted by each activity's label, so the list reads alphabetically.
            Collections.sort(infos, new ResolveInfo.DisplayNameComparator(packageManager));
            for (ResolveInfo info : infos) {
                // The key is the package, so two launcher activities of one package make two rows
                // with the same key.
                apps.add(new AppEntry(info.loadLabel(packageManager), info.loadIcon(packageManager), info.activityInfo.packageName));
            }
            adapter.items = apps;
            adapter.notifyDataSetChanged();
        }
        favoritesPanel.setVisibility(GONE);
        appsPanel.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saved on every detach; empty slots stay as empty fields, so six slots give five commas
        // and split back to the same positions.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("favorite_apps", TextUtils.join(",", slotKeys));
        editor.apply();
    }

    public void setOnPreviousPressListener(PreviousPressListener listener) {
        this.previousPressListener = listener;
    }

    public void setApplicationStartedListener(ApplicationStartedListener listener) {
        this.applicationStartedListener = listener;
    }

    public void setOnActionClickListener(ActionClickListener listener) {
        this.actionClickListener = listener;
    }
}
