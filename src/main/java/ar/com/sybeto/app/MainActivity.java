/*
 * Keeps one fragment at a time in the container, and every path goes through mostrar. onCreate
 * shows the home fragment first, and each button then puts a newly built fragment in place of the
 * current one. The categories button is the only one that passes arguments, and it must set them
 * before the fragment is committed.
 */
package ar.com.sybeto.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Main screen: shows the home page, more categories or the notification preferences in
 * "contenedor", one at a time, chosen with the buttons below it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs on every creation. When savedInstanceState brings back an earlier fragment,
        // the home page replaces it.
        mostrar(Union.newInstance());

        findViewById(R.id.inicio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrar(Union.newInstance());
            }
        });
        findViewById(R.id.categorias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // This is a path, not a full address. MainActivityTest shows that MasCategorias
                // also accepts a full address under the same key.
                bundle.putString("toCategoria", "category/futbol");
                MasCategorias categorias = MasCategorias.newInstance();
                categorias.setArguments(bundle);
                mostrar(categorias);
            }
        });
        findViewById(R.id.notificaciones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrar(Notificaciones.newInstance());
            }
        });
    }

    private void mostrar(Fragment fragment) {
        // replace removes whatever sits in contenedor, and no back stack entry is added. commit is
        // asynchronous, so the new view exists only after the main looper runs, which is why the
        // tests idle after each tap.
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).commit();
    }
}
