package ar.com.sybeto.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

    private Activity activity;

    /** A user whose Categoria1 and Categoria5 are on, with the preferences opened from the main screen. */
    @Before
    public void abrirPreferencias() {
        // This is called directly because SplashActivityTest's @Before does not run for this
        // class. It moves the token off earlier documents, so that the one added below is the only
        // match.
        new SplashActivityTest().dispositivoNuevo();
        Map<String, Object> usuario = new HashMap<>();
        usuario.put("token", SplashActivityTest.token());
        for (int n = 1; n <= 12; n++) {
            // Only n 1 and n 5 give "true". For example, Categoria5 is "true" and Categoria6 is
            // "false".
            usuario.put("Categoria" + n, String.valueOf(n == 1 || n == 5));
        }
        SplashActivityTest.usuarios().add(usuario);
        activity = MainActivityTest.principal();
        MainActivityTest.tocar(activity, R.id.notificaciones);
    }

    private CheckBox casilla(int id) {
        return activity.findViewById(id);
    }

    private Button guardar() {
        Button boton = activity.findViewById(R.id.savechanges);
        boton.performClick();
        // The busy state is asserted before idling, because running the looper delivers the
        // store's result and changes both the label and the enabled state.
        assertEquals("Guardando...", boton.getText().toString());
        assertFalse(boton.isEnabled());
        shadowOf(getMainLooper()).idle();
        return boton;
    }

    private Map<String, Object> datos() {
        // This expects the only match to be the document added in abrirPreferencias.
        return SplashActivityTest.delDispositivo().iterator().next().getData();
    }

    @Test
    public void restauraYGuardaLasPreferencias() {
        assertTrue(casilla(R.id.checkBox).isChecked());
        assertTrue(casilla(R.id.checkBox5).isChecked());
        assertFalse(casilla(R.id.checkBox2).isChecked());

        casilla(R.id.checkBox).setChecked(false);
        casilla(R.id.checkBox12).setChecked(true);
        Button boton = guardar();

        assertEquals("Preferencias actualizadas.", boton.getText().toString());
        for (int n = 1; n <= 12; n++) {
            // After 1 is unchecked and 12 is checked, only 5 and 12 should be "true".
            assertEquals(String.valueOf(n == 5 || n == 12), datos().get("Categoria" + n));
        }
        assertTrue(SplashActivityTest.registrado("Subscripto a: twitter"));
        // Three seconds of idling lets the posted reset of the label and the enabled state run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Guardar Cambios", boton.getText().toString());
        assertTrue(boton.isEnabled());
    }

    @Test
    public void desmarcarTrasGuardarEscribeFalse() {
        casilla(R.id.checkBox12).setChecked(true);
        guardar();
        casilla(R.id.checkBox5).setChecked(false);
        casilla(R.id.checkBox12).setChecked(false);
        guardar();

        // The second save must write "false" for boxes that were true after the first save, not
        // just leave them alone.
        assertEquals("false", datos().get("Categoria5"));
        assertEquals("false", datos().get("Categoria12"));
        assertTrue(SplashActivityTest.registrado("Desubscript a: twitter"));
    }

    @Test
    public void siElDocumentoNoExisteAvisaYVuelve() {
        Notificaciones fragmento = (Notificaciones) activity.getFragmentManager().findFragmentById(R.id.contenedor);
        fragmento.IDocumento = "borrado";
        Button boton = guardar();

        assertEquals("Oops.. Intente de nuevo.", boton.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Guardar Cambios", boton.getText().toString());
        assertTrue(boton.isEnabled());

        // With IDocumento null, updatenotificacion shows the error without any idling. Categoria7
        // keeps its stored "false".
        fragmento.IDocumento = null;
        boton.performClick();
        fragmento.updatenotificacion(true, "7", "7");
        assertEquals("Oops.. Intente de nuevo.", boton.getText().toString());
        assertTrue(boton.isEnabled());
        assertEquals("false", datos().get("Categoria7"));
    }

    @Test
    public void actualizaUnaCategoria() {
        Notificaciones fragmento = (Notificaciones) activity.getFragmentManager().findFragmentById(R.id.contenedor);
        // Here Categoria7 is written as "true", and a toast confirms it once the looper runs.
        fragmento.updatenotificacion(true, "7", "7");
        shadowOf(getMainLooper()).idle();

        assertEquals("true", datos().get("Categoria7"));
        assertEquals("Configuración actualizada.", ShadowToast.getTextOfLatestToast());
    }
}
