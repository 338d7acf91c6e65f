package ar.com.sybeto.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The app's start on this machine, doing the device's part under Robolectric: launches the
 * manifest's launcher activity and prints what its screen shows. Given -Dequipo=N -Dcuenta=MAIL,
 * taps team N, answers the account picker with MAIL, then opens the activity the app starts and
 * prints that screen too.
 *
 *   mvn -q test -Dtest=Arranque [-Dequipo=2 -Dcuenta=ana@example.org]
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // The launcher activity declared in the manifest; with none, the intent is null and abrir
        // throws.
        Activity pantalla = abrir(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ar.com.sybeto.app"));
        imprimir(pantalla);
        String equipo = System.getProperty("equipo");
        if (equipo != null) {
            // equipo must be a number, else parseInt throws; without -Dcuenta the account extra is
            // null.
            imprimir(abrir(elegirEquipo(pantalla, Integer.parseInt(equipo), System.getProperty("cuenta"))));
        }
    }

    /** Taps the team, answers the account picker with the account, and returns the Intent the app starts. */
    static Intent elegirEquipo(Activity splash, int equipo, String cuenta) {
        // Team N is button teamN; only 1 to 3 are valid, others throw
        // ArrayIndexOutOfBoundsException.
        splash.findViewById(new int[]{R.id.team1, R.id.team2, R.id.team3}[equipo - 1]).performClick();
        ShadowActivity sombra = shadowOf(splash);
        Intent selector = sombra.getNextStartedActivityForResult().intent;
        // "authAccount" is AccountManager.KEY_ACCOUNT_NAME, the extra that carries the chosen
        // account's name.
        sombra.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("authAccount", cuenta));
        // The next activity is started from work posted to the main looper, so that work must run
        // before it can be found.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return sombra.getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static Activity abrir(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    static void imprimir(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        recorrer(activity.getWindow().getDecorView());
    }

    private static void recorrer(View vista) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!vista.isShown()) {
            return;
        }
        // WebView is a ViewGroup, so it must be tested first; TextView also matches buttons and
        // check boxes.
        if (vista instanceof WebView) {
            System.out.println("web: " + shadowOf((WebView) vista).getLastLoadedUrl());
        } else if (vista instanceof TextView) {
            System.out.println(((TextView) vista).getText());
        } else if (vista instanceof ImageView) {
            System.out.println("[" + vista.getContentDescription() + "]");
        } else if (vista instanceof ProgressBar) {
            System.out.println("[cargando]");
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                recorrer(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
