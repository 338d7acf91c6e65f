/*
 * Lets the user pick which of twelve news categories they get notifications for, and stores those
 * choices. When the view is created it gets the Firebase instance ID token and finds the
 * "usuarios" Firestore documents whose "token" field matches. It records the document ID and ticks
 * each checkbox whose stored value is "true". The save button writes all twelve flags back to that
 * document. Only after Firestore confirms does it post them as a multipart form to a separate
 * backend. Category 12 also controls the "twitter" topic. The save handler and updatenotificacion
 * both depend on IDocumento and newToken from that lookup.
 */
package ar.com.sybeto.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import ar.com.sybeto.app.Utilidades.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Notificaciones extends Fragment {

    public static Notificaciones newInstance() {
        return new Notificaciones();
    }

    /**
     * String form ("true"/"false") of each checkbox at the last save. Field Ci pairs with checkbox
     * i and Firestore field "Categoria" + i.
     */
    String C1 =  "false";
    String C2 =  "false";
    String C3 =  "false";
    String C4 =  "false";
    String C5 =  "false";
    String C6 =  "false";
    String C7 =  "false";
    String C8 =  "false";
    String C9 =  "false";
    String C10 = "false";
    String C11 = "false";
    String C12 = "false";


    /**
     * Checkbox i is bound to view id checkBox, checkBox2 … checkBox12, in the same order as the C
     * and Categoria fields.
     */
    CheckBox Ncheckbox;
    CheckBox Ncheckbox2;
    CheckBox Ncheckbox3;
    CheckBox Ncheckbox4;
    CheckBox Ncheckbox5;
    CheckBox Ncheckbox6;
    CheckBox Ncheckbox7;
    CheckBox Ncheckbox8;
    CheckBox Ncheckbox9;
    CheckBox Ncheckbox10;
    CheckBox Ncheckbox11;
    CheckBox Ncheckbox12;


    /**
     * Set in the instance ID callback. Used both as the Firestore lookup key and as the "token"
     * form field.
     */
    String newToken;
    /**
     * Stays null until the lookup finds a match. If several documents share the token, the last
     * one iterated wins.
     */
    String IDocumento;

    /**
     * Values read back from Firestore. A missing field becomes the string "null", so its checkbox
     * is not ticked.
     */
    String Categoria1;
    String Categoria2;
    String Categoria3;
    String Categoria4;
    String Categoria5;
    String Categoria6;
    String Categoria7;
    String Categoria8;
    String Categoria9;
    String Categoria10;
    String Categoria11;
    String Categoria12;



    /**
     * Updates one flag. exclude is written as "true" or "false" to field "Categoria" + userCat, so
     * userCat "3" targets "Categoria3". categoria is sent as form field "id". The Firestore update
     * and the HTTP post start independently, so the post goes out whatever the update's result.
     * exclude must not be null, since toString is called on it.
     */
    public void updatenotificacion (Boolean exclude, String categoria, String userCat ){
        // Until the user's document is found there is nothing to update
        if (IDocumento == null) {
            return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final DocumentReference usuario = db.collection("usuarios").document(IDocumento);
        Log.e("Categoria ("+userCat+")", exclude.toString()+" | #" + IDocumento);

        // The toast is shown only if the fragment is still attached when the update completes.
        usuario.update("Categoria"+userCat, exclude.toString())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "Configuración actualizada.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });



        // A new client for each call, with 60-second connect and read timeouts.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);

        Log.e("Categoria ("+categoria+")", exclude.toString() );
        MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
        // Multipart body built by hand with fields token, os ("Android"), id and exclude. Parts
        // are separated by the boundary line prefixed with "--", and the final boundary ends with
        // "--".
        RequestBody body = RequestBody.create(mediaType, "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n"+newToken+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"os\"\r\n\r\nAndroid\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n"+categoria+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"exclude\"\r\n\r\n"+exclude.toString()+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW--");
        Request request = new Request.Builder()
                .url("https://portal-noticias.example/pnfw/categories/")
                .post(body)
                .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                .addHeader("cache-control", "no-cache")
                .addHeader("postman-token", "9f13b92a-d023-a829-cdd3-a9569ca2aff0")
                .build();

        // Sent on OkHttp's own thread, off the main thread
        client.newCall(request).enqueue(AppUtils.CERRAR_RESPUESTA);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notificaciones, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

            // The views come from R.layout.fragment_notificaciones, which onCreateView inflates.
            Ncheckbox   = (CheckBox) view.findViewById(R.id.checkBox);
            Ncheckbox2  = (CheckBox) view.findViewById(R.id.checkBox2);
            Ncheckbox3  = (CheckBox) view.findViewById(R.id.checkBox3);
            Ncheckbox4  = (CheckBox) view.findViewById(R.id.checkBox4);
            Ncheckbox5  = (CheckBox) view.findViewById(R.id.checkBox5);
            Ncheckbox6  = (CheckBox) view.findViewById(R.id.checkBox6);
            Ncheckbox7  = (CheckBox) view.findViewById(R.id.checkBox7);
            Ncheckbox8  = (CheckBox) view.findViewById(R.id.checkBox8);
            Ncheckbox9  = (CheckBox) view.findViewById(R.id.checkBox9);
            Ncheckbox10  = (CheckBox) view.findViewById(R.id.checkBox10);
            Ncheckbox11  = (CheckBox) view.findViewById(R.id.checkBox11);
            Ncheckbox12  = (CheckBox) view.findViewById(R.id.checkBox12);



        // Look up the user's document by push token and restore the saved category choices
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                    // Bound to the activity, so the listener is dropped if the activity stops
                    // before the token arrives.
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {

                        newToken = instanceIdResult.getToken();
                        Log.e("Token Notificaciones", newToken);



                        FirebaseFirestore db = FirebaseFirestore.getInstance();
                        // Query by token. Matching documents give IDocumento, which the save and
                        // update paths need.
                        db.collection("usuarios").whereEqualTo("token", newToken)
                                .get()
                                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                        // If the query fails, IDocumento stays null, and pressing
                                        // save only shows the retry text.
                                        if (task.isSuccessful()) {
                                            // With zero results nothing changes. Boxes are only
                                            // ever checked here, never unchecked, so the layout's
                                            // default state stays for the rest.
                                            for (QueryDocumentSnapshot document : task.getResult()) {

                                                Map<String, Object> datos = document.getData();

                                                IDocumento       = document.getId();
                                                // String.valueOf handles both stored strings and
                                                // booleans: Boolean true and the text "true" both
                                                // give "true".
                                                Categoria1       = String.valueOf(datos.get("Categoria1"));
                                                Categoria2       = String.valueOf(datos.get("Categoria2"));
                                                Categoria3       = String.valueOf(datos.get("Categoria3"));
                                                Categoria4       = String.valueOf(datos.get("Categoria4"));
                                                Categoria5       = String.valueOf(datos.get("Categoria5"));
                                                Categoria6       = String.valueOf(datos.get("Categoria6"));
                                                Categoria7       = String.valueOf(datos.get("Categoria7"));
                                                Categoria8       = String.valueOf(datos.get("Categoria8"));
                                                Categoria9       = String.valueOf(datos.get("Categoria9"));
                                                Categoria10       = String.valueOf(datos.get("Categoria10"));
                                                Categoria11       = String.valueOf(datos.get("Categoria11"));
                                                Categoria12       = String.valueOf(datos.get("Categoria12"));

                                                // An exact, case-sensitive match. "True" or "1"
                                                // leave the box as it is.
                                                if(Categoria1.equals("true")){ Ncheckbox.setChecked(true); }
                                                if(Categoria2.equals("true")){ Ncheckbox2.setChecked(true); }
                                                if(Categoria3.equals("true")){ Ncheckbox3.setChecked(true); }
                                                if(Categoria4.equals("true")){ Ncheckbox4.setChecked(true); }
                                                if(Categoria5.equals("true")){ Ncheckbox5.setChecked(true); }
                                                if(Categoria6.equals("true")){ Ncheckbox6.setChecked(true); }
                                                if(Categoria7.equals("true")){ Ncheckbox7.setChecked(true); }
                                                if(Categoria8.equals("true")){ Ncheckbox8.setChecked(true); }
                                                if(Categoria9.equals("true")){ Ncheckbox9.setChecked(true); }
                                                if(Categoria10.equals("true")){ Ncheckbox10.setChecked(true); }
                                                if(Categoria11.equals("true")){ Ncheckbox11.setChecked(true); }
                                                if(Categoria12.equals("true")){ Ncheckbox12.setChecked(true); }

                                                Log.e("DatosUsuarios", "ID: " + document.getId() + " => " + document.getData());
                                            }
                                        }
                                    }
                                });
                    }
                });



        // Final so the click, success and delayed callbacks below can update the same button.
        final Button GuardarCambios = (Button) view.findViewById(R.id.savechanges);
        GuardarCambios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Until the user's document is found there is nothing to save
                if (IDocumento == null) {
                    // The button stays enabled, so the user can press again once the lookup has
                    // finished.
                    GuardarCambios.setText("Oops.. Intente de nuevo.");
                    return;
                }

                GuardarCambios.setText("Guardando...");
                // Disabled until a result arrives. Each result path turns it back on after 3000
                // ms.
                GuardarCambios.setEnabled(false);
                C1 = String.valueOf(Ncheckbox.isChecked());
                C2 = String.valueOf(Ncheckbox2.isChecked());
                C3 = String.valueOf(Ncheckbox3.isChecked());
                C4 = String.valueOf(Ncheckbox4.isChecked());
                C5 = String.valueOf(Ncheckbox5.isChecked());
                C6 = String.valueOf(Ncheckbox6.isChecked());
                C7 = String.valueOf(Ncheckbox7.isChecked());
                C8 = String.valueOf(Ncheckbox8.isChecked());
                C9 = String.valueOf(Ncheckbox9.isChecked());
                C10 = String.valueOf(Ncheckbox10.isChecked());
                C11 = String.valueOf(Ncheckbox11.isChecked());
                // Category 12 also controls the "twitter" push topic subscription
                C12 = String.valueOf(Ncheckbox12.isChecked());
                // The topic change starts before, and separately from, the Firestore write, so it
                // happens even if that write fails.
                if(Ncheckbox12.isChecked())		     {
                    FirebaseMessaging.getInstance().subscribeToTopic("twitter")
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.e("toTopic", "Subscripto a: twitter");
                                }
                            });
                }else{
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("twitter")
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.e("toTopic", "Desubscript a: twitter");
                                }
                            });
                }


                FirebaseFirestore db = FirebaseFirestore.getInstance();
                final DocumentReference usuario = db.collection("usuarios").document(IDocumento);

                // One update call with field/value pairs, so all twelve flags are sent to
                // Firestore together.
                usuario.update("Categoria1", C1, "Categoria2", C2, "Categoria3", C3, "Categoria4", C4, "Categoria5", C5, "Categoria6", C6, "Categoria7", C7, "Categoria8", C8,"Categoria9", C9, "Categoria10", C10, "Categoria11", C11, "Categoria12", C12)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("GuardarCambios", "DocumentSnapshot #"+IDocumento+"successfully updated!");

                                // Runs only after Firestore confirms the write, so the backend
                                // never gets choices that Firestore rejected.
                                OkHttpClient client = new OkHttpClient();
                                client.setConnectTimeout(60, TimeUnit.SECONDS);
                                client.setReadTimeout(60, TimeUnit.SECONDS);


                                MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
                                // Same hand-built multipart format. Fields are token, email with
                                // the literal text EMAIL, and c1 through c11.
                                RequestBody body = RequestBody.create(mediaType, "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n"+newToken+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"email\"\r\n\r\nEMAIL\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c1\"\r\n\r\n"+C1+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c2\"\r\n\r\n"+C2+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c3\"\r\n\r\n"+C3+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c4\"\r\n\r\n"+C4+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c5\"\r\n\r\n"+C5+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c6\"\r\n\r\n"+C6+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c7\"\r\n\r\n"+C7+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c8\"\r\n\r\n"+C8+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c9\"\r\n\r\n"+C9+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c10\"\r\n\r\n"+C10+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"c11\"\r\n\r\n"+C11+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW--");
                                Request request = new Request.Builder()
                                        .url("https://notify-backend.example/upNotifcaciones.php")
                                        .post(body)
                                        .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                                        .addHeader("cache-control", "no-cache")
                                        .addHeader("postman-token", "cb2cee53-30e1-0c0d-d3b9-70ff6ad777f0")
                                        .build();


                                // Sent on OkHttp's own thread, off the main thread
                                client.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onResponse(Response response) throws IOException {
                                        // Runs on the OkHttp thread and only logs. string() reads
                                        // the whole response body.
                                        Log.e("NotifacionesUp", "A"+response.body().string());
                                    }

                                    @Override
                                    public void onFailure(Request request, IOException e) {
                                        e.printStackTrace();
                                        Log.e("NotifacionesUp", e.toString());
                                    }
                                });


                                // Success is shown once Firestore has succeeded, without waiting
                                // for the backend post to finish.
                                GuardarCambios.setText("Preferencias actualizadas.");
                                // Created inside a Firestore callback, which runs on the main
                                // thread, so the delayed reset runs there too.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        GuardarCambios.setText("Guardar Cambios");
                                        GuardarCambios.setEnabled(true);
                                    }
                                }, 3000);

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w("GuardarCambios", "Error updating document", e);
                                // The failure path gets the same 3-second reset, so the button is
                                // never left disabled.
                                GuardarCambios.setText("Oops.. Intente de nuevo.");

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        GuardarCambios.setText("Guardar Cambios");
                                        GuardarCambios.setEnabled(true);
                                    }
                                }, 3000);
                            }
                        });



            }
        });
    }
}
