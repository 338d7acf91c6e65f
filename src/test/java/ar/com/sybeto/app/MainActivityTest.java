/*
 * Robolectric tests of the main screen's web page. Each test builds MainActivity through setup(),
 * taps buttons with tocar, and then inspects what the WebView of the current fragment was asked to
 * load and how its settings were left. Expected addresses embed the device token, so they are
 * built from SplashActivityTest.token() rather than written out in full.
 */
package ar.com.sybeto.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is compared character for character with the latest toast, so any change to the app's
     * message must be copied here.
     */
    static final String SIN_CONEXION = "Mientras se encuentre sin conexión, se cargará la versión del cache de su ultima visita.";

    static Activity principal() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling runs the pending fragment commit. Without it, pagina would still find the previous
     * fragment's WebView.
     */
    static void tocar(Activity activity, int boton) {
        activity.findViewById(boton).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * This searches the whole activity, so it finds the WebView of whichever fragment is in
     * contenedor now. Union and MasCategorias both use ciframe.
     */
    static WebView pagina(Activity activity) {
        return activity.findViewById(R.id.ciframe);
    }

    @Test
    public void inicioCargaLaPaginaDeUnionConElToken() {
        Activity activity = principal();
        // Categories is shown first so that inicio must actually replace a different fragment,
        // rather than leave the one onCreate put there.
        tocar(activity, R.id.categorias);
        tocar(activity, R.id.inicio);

        WebView web = pagina(activity);
        assertEquals("https://noticias.example/category/futbol/union/?TK=" + SplashActivityTest.token(),
                shadowOf(web).getLastLoadedUrl());
        RoboWebSettings ajustes = (RoboWebSettings) web.getSettings();
        assertTrue(ajustes.getJavaScriptEnabled());
        // When online, Union keeps the default cache mode and stores its app cache in the
        // activity's cache directory.
        assertEquals(activity.getCacheDir().getAbsolutePath(), ajustes.getAppCachePath());
        assertEquals(WebSettings.LOAD_DEFAULT, ajustes.getCacheMode());
    }

    @Test
    public void masCategoriasCargaUnaCategoriaOUnaDireccion() {
        Activity activity = principal();
        tocar(activity, R.id.categorias);
        // For "category/futbol", the address is the portal host, then the path, a slash and ?TK=
        // followed by the token.
        assertEquals("https://portal-noticias.example/category/futbol/?TK=" + SplashActivityTest.token(),
                shadowOf(pagina(activity)).getLastLoadedUrl());
        // Unlike Union, MasCategorias bypasses the cache while online.
        assertEquals(WebSettings.LOAD_NO_CACHE, pagina(activity).getSettings().getCacheMode());

        Bundle bundle = new Bundle();
        // A full address is loaded unchanged, with no token appended.
        bundle.putString("toCategoria", "https://noticias.example/tabla/");
        MasCategorias categorias = MasCategorias.newInstance();
        categorias.setArguments(bundle);
        // commitNow applies the replacement synchronously, so no looper idle is needed before the
        // URL is read.
        activity.getFragmentManager().beginTransaction().replace(R.id.contenedor, categorias).commitNow();
        assertEquals("https://noticias.example/tabla/", shadowOf(pagina(activity)).getLastLoadedUrl());
    }

    @Test
    public void sinConexionUsaLaCopiaDelCache() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AppUtils.isNetworkAvailable reports offline for both buttons
        // below.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity activity = principal();
        for (int boton : new int[]{R.id.inicio, R.id.categorias}) {
            // This is cleared on each round so that the assertion sees this tap's toast, not the
            // one from the previous round.
            ShadowToast.reset();
            tocar(activity, boton);
            assertEquals(SIN_CONEXION, ShadowToast.getTextOfLatestToast());
            assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, pagina(activity).getSettings().getCacheMode());
        }
    }

    @Test
    public void lasBarrasSiguenLaCarga() {
        WebView web = pagina(principal());
        View pb = ((View) web.getParent()).findViewById(R.id.pb);
        View fondo = ((View) web.getParent()).findViewById(R.id.backprogress);
        // The backdrop is still visible at 50 and hidden at 51, so the threshold lies between
        // them. The bar disappears at 100 and comes back when the next page starts.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, fondo.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 51);
        assertEquals(View.INVISIBLE, fondo.getVisibility());
        assertEquals(View.VISIBLE, pb.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, pb.getVisibility());
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://noticias.example/", null);
        assertEquals(View.VISIBLE, pb.getVisibility());
    }
}
