/*
 * Startup screen with no layout: it applies any language saved under the preference
 * "changeLanguage" to the resources' configuration, then opens SettingsActivity and finishes
 * itself, so it stays off the back stack.
 */
package com.solteno.assistivetouch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String language;
        try {
            language = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE).getString("changeLanguage", "");
        } catch (Throwable e) {
            // A missing or unreadable value becomes the empty string, which skips the locale
            // change below.
            language = "";
        }
        try {
            if(language != null && !language.isEmpty()){
                // 변경하고자 하는 언어로 Locale 객체 생성
                Locale locale = new Locale(language);
                // config 객체 가져오기
                Resources resources = getResources();
                Configuration config = resources.getConfiguration();
                // 바꾸고자 하는 언어로 설정
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // API 24 and later take a locale list, while older versions set the single
                    // locale field.
                    config.setLocales(new LocaleList(locale));
                } else {
                    config.locale = locale;
                }

                // 설정 적용
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // On API 25 and later, the configuration read from this activity's resources
                    // is applied to the application context's resources; earlier versions update
                    // this activity's own resources.
                    getApplicationContext().getResources().updateConfiguration(config, resources.getDisplayMetrics());
                } else {
                    resources.updateConfiguration(config, getResources().getDisplayMetrics());
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        // Runs whether or not the locale step succeeded; finish removes the splash, so going back
        // from settings does not return here.
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }
}
