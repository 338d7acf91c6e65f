/*
 * Static helpers with no state of their own: a callback for requests whose reply is ignored, a
 * connectivity check and a long toast.
 */
package ar.com.sybeto.app.Utilidades;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class AppUtils {

    /** For a request whose reply is not read: closes the reply and prints any error. */
    public static final Callback CERRAR_RESPUESTA = new Callback() {
        @Override
        public void onResponse(Response response) throws IOException {
            // The body is closed unread so that its connection is released.
            response.body().close();
        }

        @Override
        public void onFailure(Request request, IOException e) {
            e.printStackTrace();
        }
    };

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so null counts as offline.
        // MainActivityTest forces null to reach the cached-page path.
        return red != null && red.isConnected();
    }

    public static void showToast(Context context, String mensaje) {
        Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
    }
}
