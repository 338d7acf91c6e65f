// Stand-in for AppCompat's AppCompatActivity (not served here): a plain framework Activity whose
// support fragment manager is the framework's, since the support Fragment stand-in is a framework one.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {

    /**
     * Framework manager, unlike AppCompat's support one.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
