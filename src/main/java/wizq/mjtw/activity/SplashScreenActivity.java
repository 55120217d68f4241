/*
 * Shows a splash screen that initializes WizQAPI and applies the saved language. After three
 * seconds it opens InitializationActivity and finishes itself.
 */
package wizq.mjtw.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import java.util.Locale;

import wizq.android.social.WizQAPI;
import wizq.mjtw.R;
import wizq.utils.tools.HelperFunctions;

public class SplashScreenActivity extends UIBasedActivity {

    private final Handler m_Handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the WizQAPIActivity chain calls
        // WizQAPI.onCreate(this) there.
        WizQAPI.initialize(this, R.xml.wizqapi_configuration);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        HelperFunctions.debugWriteDisplayInfo(this);

        start();
    }

    public void start() {

        this.loadPreferences();

        Runnable splashScreenCompletedRunnable = new Runnable() {

            @Override
            public void run() {
                // Clearing the active flag makes the pause that follows skip cleanUp's connection
                // stop, so the connection survives into the next screen.
                setActivity(false);
                Intent intent = new Intent(SplashScreenActivity.this, InitializationActivity.class);
                startActivity(intent);
                finish();
            }
        };

        // The delay is 3000 ms; onDestroy removes this runnable if the splash dies sooner.
        m_Handler.postDelayed(splashScreenCompletedRunnable, 3000);
    }

    @Override
    protected void onDestroy() {
        // A splash left early (back, home) no longer opens the next screen after the user left.
        m_Handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadPreferences() {
        SharedPreferences prefs = this.getSharedPreferences("PREFERENCES", MODE_PRIVATE);
        // An empty default matches none of the three locales below, so a first launch falls
        // through to Traditional Chinese.
        String languageSetting = prefs.getString("LOCALE", "");

        Locale targetLocale = null;
        // Stored values are compared against Locale.toString, for example "zh_CN", "en" or
        // "zh_TW".
        if (languageSetting.compareTo(Locale.SIMPLIFIED_CHINESE.toString()) == 0) {
            targetLocale = Locale.SIMPLIFIED_CHINESE;
        } else if (languageSetting.compareTo(Locale.ENGLISH.toString()) == 0) {
            targetLocale = Locale.ENGLISH;
        } else if (languageSetting.compareTo(Locale.TRADITIONAL_CHINESE.toString()) == 0) {
            targetLocale = Locale.TRADITIONAL_CHINESE;
        }

        if (targetLocale == null) {
            targetLocale = Locale.TRADITIONAL_CHINESE;
        }

        // Changes the JVM-wide default locale as well as this context's resources. The splash
        // layout was inflated earlier, so only resources read after this call use the new
        // language.
        Locale.setDefault(targetLocale);
        Configuration configuration = new Configuration();
        configuration.locale = targetLocale;

        this.getBaseContext().getResources()
                .updateConfiguration(configuration, this.getBaseContext().getResources().getDisplayMetrics());
    }
}
