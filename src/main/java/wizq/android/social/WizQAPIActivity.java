/*
 * A base activity that passes each lifecycle callback (create, start, restart, resume, pause,
 * stop, destroy) to the matching static WizQAPI method, always after the framework's own super
 * call. It lets WizQAPI claim activity results first. It also owns a Handler that subclasses use
 * to schedule delayed work on the thread that created the activity.
 */
package wizq.android.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class WizQAPIActivity extends Activity {
    
    /**
     * Stays null until onCreate, so postDelayed must not be called before the activity is created.
     */
    private Handler m_Handler = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        m_Handler = new Handler();
        
        WizQAPI.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WizQAPI.onDestroy(this);
    }

    protected void postDelayed(Runnable r, long delay) {
        m_Handler.postDelayed(r, delay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WizQAPI.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WizQAPI.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WizQAPI.onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WizQAPI.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WizQAPI.onRestart(this);
    }

    // Results not consumed by WizQAPI are passed on to the default handling.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is logged, whether or not WizQAPI consumes the result.
        Log.d("WizQAPIActivity", "request code: " + String.valueOf(requestCode));
        if (!WizQAPI.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("WizQAPIActivity", "onActivityResult handled by IABUtil.");
        }
    }

}
