package ar.com.sybeto.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static CollectionReference usuarios() {
        return FirebaseFirestore.getInstance().collection("usuarios");
    }

    static String token() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /** The documents that hold this device's token, as the app finds them. */
    static Iterable<QueryDocumentSnapshot> delDispositivo() {
        return usuarios().whereEqualTo("token", token()).get().getResult();
    }

    /** Makes this device a new one again: no user document holds its token. */
    @Before
    public void dispositivoNuevo() {
        for (QueryDocumentSnapshot documento : delDispositivo()) {
            // The token is overwritten instead of the document being removed, so the old document
            // simply stops matching delDispositivo().
            usuarios().document(documento.getId()).update("token", "otro dispositivo");
        }
    }

    static boolean registrado(String mensaje) {
        // This is true if any "toTopic" line equals the message exactly. ShadowLog keeps every
        // line from the test, so a match may come from an earlier step.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("toTopic")) {
            if (item.msg.equals(mensaje)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unDispositivoNuevoEligeEquipo() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.textView3).getVisibility());
        for (int id : new int[]{R.id.team1, R.id.team2, R.id.team3}) {
            assertEquals(View.VISIBLE, splash.findViewById(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.progressBar1).getVisibility());
        // The "twitter" subscription is logged before any team is chosen.
        assertTrue(registrado("Subscripto a: twitter"));
    }

    @Test
    public void registraAlUsuarioYAbreLaPantallaPrincipal() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent principal = Arranque.elegirEquipo(splash, 2, "ana@example.org");

        QueryDocumentSnapshot documento = delDispositivo().iterator().next();
        Map<String, Object> datos = documento.getData();
        assertEquals("2", datos.get("equipo"));
        assertEquals("ana@example.org", datos.get("mail"));
        for (int n = 1; n <= 12; n++) {
            // Team 2 turns on only Categoria3. Every other category is stored as "false".
            assertEquals(n == 3 ? "true" : "false", datos.get("Categoria" + n));
        }
        assertTrue(registrado("Subscripto a: colon"));
        assertEquals(MainActivity.class.getName(), principal.getComponent().getClassName());
        assertEquals("2", principal.getStringExtra("equipo"));
        assertEquals(token(), principal.getStringExtra("token"));
        assertEquals(documento.getId(), principal.getStringExtra("user"));
        // The splash must already be finishing once MainActivity has been started.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cadaEquipoMarcaSuCategoriaYSuTema() {
        // Index equipo − 1 pairs each team with its topic and category: team 1 with union and
        // Categoria1, team 2 with colon and Categoria3, team 3 with otro and Categoria4.
        String[] temas = {"union", "colon", "otro"};
        int[] categorias = {1, 3, 4};
        for (int equipo = 1; equipo <= 3; equipo++) {
            // This is called on each round, because @Before runs only once per test and every
            // round needs a new device.
            dispositivoNuevo();
            Arranque.elegirEquipo(Robolectric.buildActivity(SplashActivity.class).setup().get(), equipo, "ana@example.org");

            Map<String, Object> datos = delDispositivo().iterator().next().getData();
            for (int i = 0; i < 3; i++) {
                // For team 3, Categoria1 and Categoria3 should be "false" and Categoria4 "true".
                assertEquals(String.valueOf(i == equipo - 1), datos.get("Categoria" + categorias[i]));
            }
            assertTrue(registrado("Subscripto a: " + temas[equipo - 1]));
        }
    }

    @Test
    public void unDispositivoConocidoEntraSinElegirEquipo() {
        Map<String, Object> usuario = new HashMap<>();
        usuario.put("token", token());
        usuario.put("equipo", "3");
        String id = usuarios().add(usuario).getResult().getId();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This idles 500 ms of main-looper time, so the posted task listeners and any delayed work
        // in that span run before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        // A known device skips the team choice. MainActivity receives the stored team and the
        // document id.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.team1).getVisibility());
        Intent principal = shadowOf(splash).getNextStartedActivity();
        assertEquals("3", principal.getStringExtra("equipo"));
        assertEquals(id, principal.getStringExtra("user"));
    }

    @Test
    public void sinCuentaElSelectorVuelveAAbrirse() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.team1).performClick();
        ShadowActivity sombra = shadowOf(splash);
        // Cancelling with no data must reopen the picker with an explanatory text, and no user
        // document may be created.
        sombra.receiveResult(sombra.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        Intent selector = sombra.getNextStartedActivityForResult().intent;
        assertEquals("Es necesario que seleccione una cuenta para ingresar.",
                selector.getStringExtra("descriptionTextOverride"));
        assertFalse(delDispositivo().iterator().hasNext());
    }
}
