/*
 * Lets the user choose the size and colour of the floating overlay icon and previews both on an
 * icon drawn over a blurred copy of the wallpaper. onCreate binds the views. onPostCreate wires
 * the size bar, colour picker and save button and starts the wallpaper blur, and onResume then
 * loads the stored values into the controls. Because onPostCreate runs before onResume, the stored
 * size reaches the preview through the same listener a drag uses. saveSettings writes the choices
 * to the default shared preferences on pause or on a save tap, then starts OverlayService with an
 * extra.
 */
package com.solteno.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.solteno.assistivetouch.R;
import com.solteno.customui.ColorSeekBar;
import com.solteno.services.OverlayService;

import unnamed.AccessibilityUtils;
import unnamed.BitmapBlurUtil;
import unnamed.ClickLogger;
import unnamed.NavigationUtil;

public class FloatingViewActivity extends AppCompatActivity {

    public final String tag = FloatingViewActivity.class.getSimpleName();
    public ImageView floatingBackground;
    public ImageView floatingIcon;
    public AppCompatSeekBar sizeSeekBar;
    public ColorSeekBar colorPicker;
    public SharedPreferences preferences;
    public AppCompatImageView saveButton;
    // The colour the icon shows: the stored one until a bar moves.
    public int floatingColor;

    public Context appContext;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        appContext = getApplicationContext();

        // Opens the same file that PreferenceManager.getDefaultSharedPreferences returns, so these
        // keys share storage with RatingActivity's preferences.
        preferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);

        floatingBackground = findViewById(R.id.floating_activity_background);
        floatingIcon = findViewById(R.id.icon_floating_view);
        sizeSeekBar = findViewById(R.id.change_floating_size);
        colorPicker = findViewById(R.id.floating_color_picker);

        saveButton = findViewById(R.id.floating_save_button);
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // If any of the three views is missing, this whole load is skipped and the controls
            // keep their layout defaults.
            if (colorPicker != null && floatingIcon != null && sizeSeekBar != null) {
                /* size choice */
                int defaultValue = 60;
                preferences.getInt("floating_size_choice", defaultValue);
                // The listener from onPostCreate is already attached, so this also resizes the
                // preview icon; with nothing stored the bar starts at 60.
                sizeSeekBar.setProgress(preferences.getInt("floating_size_choice", defaultValue));

                /* color choice */
                defaultValue = 0xE6020100;
                preferences.getInt("popup_color", defaultValue);
                preferences.getInt("popup_color_position", 226);
                preferences.getInt("popup_alpha_position", 0x32);

                // The same ARGB default as popup_color, with alpha 0xE6
                // (230 of 255).
                defaultValue = 0xE6020100;
                floatingColor = preferences.getInt("floating_color_choice", defaultValue);
                // Paints the preview with the stored colour directly, so it shows before the
                // picker reports any change.
                applyBackgroundColor(floatingIcon.getBackground(), floatingColor);
                colorPicker.setColorBarPosition(preferences.getInt("floating_color_position", 226));
                colorPicker.setAlphaBarPosition(preferences.getInt("floating_alpha_position", 50));
            }
        } catch (Throwable throwable) {
            throwable.getMessage();
        }

    }

    /**
     * Blurs a wallpaper drawable off the main thread, then puts the result into floatingBackground
     * back on the main thread.
     */
    public final class WallpaperBlurTask extends AsyncTask {

        public final int blurRadius;
        public final float blurScale;
        public final Resources resources;

        /**
         * Fixed blur settings are passed unchanged to BitmapBlurUtil.blur. Resources is captured
         * here so the background thread can wrap the blurred bitmap.
         */
        public WallpaperBlurTask() {
            blurRadius = 2;
            blurScale = 0.01f;
            resources = getResources();
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            // Expects the one-element Drawable array that onPostCreate passes.
            Drawable drawable = ((Drawable[]) objects)[0];
            if (drawable != null) {
                try {
                    // A wallpaper that is not a BitmapDrawable throws here, and the catch then
                    // returns the original drawable, so the backdrop shows unblurred rather than
                    // empty.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        Bitmap blurBitmap = BitmapBlurUtil.blur(bitmap, blurScale, blurRadius);
                        if (blurBitmap != null) {
                            drawable = new BitmapDrawable(resources, blurBitmap);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.getMessage();
                }
            }
            return drawable;
        }

        @Override
        public final void onPostExecute(Object objectDrawable) {
            // Runs on the main thread, so touching the image view is allowed; a null result leaves
            // the layout's backdrop in place.
            Drawable bitmapDrawable = (Drawable) objectDrawable;
            try {
                if (bitmapDrawable != null) {
                    if (floatingBackground != null) {
                        floatingBackground.setImageDrawable(bitmapDrawable);
                    }
                }
                super.onPostExecute(bitmapDrawable);
            } catch (Throwable exception) {
                exception.getMessage();
            }
        }

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Called after super so this exit animation replaces the default one for the finishing
        // activity.
        overridePendingTransition(R.anim.empty_anim, R.anim.left_to_right);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavigationUtil.navigateUp(this);
                // Uses the same exit animation as the back key, so both ways out look alike.
                overridePendingTransition(R.anim.empty_anim, R.anim.left_to_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saving on every pause keeps the last size and colour however the screen is left, even
        // without a tap on save.
        saveSettings();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        floatingBackground = findViewById(R.id.floating_activity_background);
        if (floatingBackground != null) {
            try {
                // Any failure getting the wallpaper is caught, so the screen still works with the
                // plain layout backdrop.
                Drawable drawable = WallpaperManager.getInstance(appContext).getDrawable();
                WallpaperBlurTask wallpaperBlurTask = new WallpaperBlurTask();
                wallpaperBlurTask.execute(new Drawable[]{drawable});
            } catch (Throwable throwable) {
                throwable.getMessage();
            }
        }
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String tag = FloatingViewActivity.this.tag;
                // Holds the size at a floor of 20. Setting 20 fires this listener again with
                // progress 20, which does the resize, so the early return avoids resizing twice.
                if (seekBar != null && progress < 20) {
                    seekBar.setProgress(20);
                    return;
                }
                if (floatingIcon != null) {
                    ViewGroup.LayoutParams layoutParams = floatingIcon.getLayoutParams();
                    // Scales progress by xdpi over 160 to get pixels. For example, progress 60 on
                    // a screen with xdpi 320 gives 2 × 60 = 120 pixels for both width and height,
                    // which keeps the icon square.
                    layoutParams.width = layoutParams.height = Math.round(getResources().getDisplayMetrics().xdpi / 160 * progress);
                    floatingIcon.setLayoutParams(layoutParams);
                    floatingIcon.invalidate();
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        colorPicker.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public final void onColorChanged(int color) {
                // Remembered so that saveSettings stores the last colour the user picked.
                floatingColor = color;
                Drawable drawable = floatingIcon.getBackground();
                applyBackgroundColor(drawable, color);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AccessibilityUtils.checkAccessibility(FloatingViewActivity.this);
                // Saves at once instead of waiting for onPause.
                saveSettings();
            }
        });
    }

    /**
     * Stores the size bar's raw progress (20 upward), the ARGB colour and both picker bar
     * positions under the keys that onResume reads back.
     */
    public final void saveSettings() {
        try {
            if (colorPicker != null && sizeSeekBar != null) {
                /* size */
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("floating_size_choice", sizeSeekBar.getProgress());
                editor.apply();

                /* color */
                editor.putInt("floating_color_choice", floatingColor);
                editor.apply();

                colorPicker.getColorBarPosition();
                colorPicker.getAlphaBarPosition();
                editor.putInt("floating_color_position", colorPicker.getColorBarPosition());
                editor.apply();
                editor.putInt("floating_alpha_position", colorPicker.getAlphaBarPosition());
                editor.apply();
            }
        } catch (Throwable throwable) {
            throwable.getMessage();
        }
        // tell the overlay service to reload the floating view's size and color
        Intent intent = new Intent(appContext, OverlayService.class);
        // The service is started even when the views are missing or writing failed, since this
        // follows the try block.
        intent.putExtra("extraChangeFloatingSizeColor", true);
        startService(intent);
    }

    /**
     * Recolours a drawable in place for the preview. mutate gives the drawable its own state, so
     * other views sharing the same resource keep their colour. Shape, gradient and colour
     * drawables are coloured whole, and any other type that is not a layer list is left as it is.
     */
    public final void applyBackgroundColor(Drawable drawable, int color) {
        ClickLogger.log(drawable);
        try {
            if (drawable instanceof ShapeDrawable) {
                ((ShapeDrawable) drawable.mutate()).getPaint().setColor(color);
            } else if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable.mutate()).setColor(color);
            } else if ((drawable instanceof ColorDrawable)) {
                ((ColorDrawable) drawable.mutate()).setColor(color);
            } else if (drawable instanceof LayerDrawable) {
                // For a layer list, only the layer with id background_color changes, so the icon's
                // other layers keep their look.
                final GradientDrawable backgroundColor = (GradientDrawable) ((LayerDrawable) drawable).findDrawableByLayerId(R.id.background_color);
                ((GradientDrawable) backgroundColor.mutate()).setColor(color);
            }
        } catch (Throwable throwable) {
            throwable.getMessage();
        }
    }
}
