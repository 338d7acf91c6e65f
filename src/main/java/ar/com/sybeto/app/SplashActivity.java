/*
 * Decides at launch whether this device is already registered and then opens MainActivity. On
 * create it fetches the Firebase instance-ID token and queries the usuarios Firestore collection
 * for a document with that token. A match goes straight to Iniciar; no match reveals three team
 * images. Tapping a team stores its number in equipo and opens the Google account picker, whose
 * result leads to initFunctionality. That method repeats the token lookup and, for an unknown
 * token, posts a registration form, subscribes to topics and writes a new user document before
 * calling Iniciar. The fields newToken, IDuser, equipo and mail carry state between these
 * asynchronous callbacks.
 */
package ar.com.sybeto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ar.com.sybeto.app.Utilidades.AppUtils;

import com.google.android.gms.common.AccountPicker;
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
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    private static final int SPLASH_DURATION = 1500;
    private Activity mActivity;
    private Context mContext;
    private RelativeLayout rootLayout;
    /**
     * Request code that onActivityResult matches to recognise the account picker's result; the
     * three team handlers and the retry all use it.
     */
    int REQUEST_CODE2 = 2332;
    /**
     * Name of the chosen account, set in onActivityResult before initFunctionality runs, which
     * puts it in both the registration form and the new Firestore document.
     */
    String mail;
    private ProgressBar spinner;
    ImageView selectTeam1,selectTeam2,selectTeam3;
    TextView TexView3;
    /**
     * State shared across asynchronous callbacks: newToken is reassigned by each token fetch,
     * equipo holds the tapped team ("1" to "3"), IDuser and equipoi hold the ID and team of the
     * last matching Firestore document, and elTopic holds the topic chosen from equipo.
     */
    String newToken,elTopic,equipo,equipoi,IDuser,tokeni;
    String TAG = "FireFoso";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        rootLayout = (RelativeLayout) findViewById(R.id.splashBody);
        mActivity = this;
        mContext = getApplicationContext();
        spinner=(ProgressBar) findViewById(R.id.progressBar1);
        spinner.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        TexView3=(TextView) findViewById(R.id.textView3);
        selectTeam1=(ImageView) findViewById(R.id.team1);
        selectTeam2=(ImageView) findViewById(R.id.team2);
        selectTeam3=(ImageView) findViewById(R.id.team3);
        selectTeam1.setClickable(true);
        selectTeam2.setClickable(true);
        selectTeam3.setClickable(true);



        final FirebaseFirestore dbi = FirebaseFirestore.getInstance();
        Log.e("FirebaseFirestore","getInstance (" +dbi+")");
        // The listener is registered with this activity, so Play services drops it if the activity
        // stops before the token arrives.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(SplashActivity.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                newToken = instanceIdResult.getToken();
                Log.e("FirebaseFirestore",newToken);

                // A device counts as registered only if some document's token field equals this
                // device's token.
                dbi.collection("usuarios").whereEqualTo("token", newToken).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        Log.e("FireDB","Consultando DB..");
                        // A failed query has no else branch, so the spinner keeps showing and no
                        // team images appear.
                        if (task.isSuccessful()) {
                            // If several documents match, the loop keeps the ID and team of the
                            // last one. With no match IDuser stays null, which selects the branch
                            // below.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                IDuser=document.getId();
                                Map<String, Object> data = document.getData();
                                equipoi=String.valueOf(data.get("equipo"));
                            }
                            if (IDuser!=null){
                                Log.e("FireDB","Registrado (" +IDuser+")");
                                Iniciar(equipoi,newToken,IDuser);
                            } else{
                                Log.e("FireDB","No existe..");
                                // New device: the spinner is hidden and the prompt and the three
                                // team images are shown so the user can pick one.
                                spinner.setVisibility(View.INVISIBLE);
                                TexView3.setVisibility(View.VISIBLE);
                                selectTeam1.setVisibility(View.VISIBLE);
                                selectTeam2.setVisibility(View.VISIBLE);
                                selectTeam3.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });

            }
        });
        // This runs on every launch, whether the user is registered or not.
        FirebaseMessaging.getInstance().subscribeToTopic("twitter").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                Log.e("toTopic","Subscripto a: twitter");
            }
        });

        // The three team handlers differ only in the value they store in equipo. Each hides the
        // choices, shows the spinner and opens the picker restricted to Google accounts.
        selectTeam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                equipo = "1";
                spinner.setVisibility(View.VISIBLE);
                TexView3.setVisibility(View.INVISIBLE);
                selectTeam1.setVisibility(View.INVISIBLE);
                selectTeam2.setVisibility(View.INVISIBLE);
                selectTeam3.setVisibility(View.INVISIBLE);
                // The true argument makes the picker always prompt, even when the device has only
                // one Google account.
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, "Por favor seleccione una cuenta para iniciar sesión.", null, null, null);
                startActivityForResult(intent,REQUEST_CODE2);            }
        });
        selectTeam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                equipo = "2";
                spinner.setVisibility(View.VISIBLE);
                TexView3.setVisibility(View.INVISIBLE);
                selectTeam1.setVisibility(View.INVISIBLE);
                selectTeam2.setVisibility(View.INVISIBLE);
                selectTeam3.setVisibility(View.INVISIBLE);
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, "Por favor seleccione una cuenta para iniciar sesión.", null, null, null);
                startActivityForResult(intent,REQUEST_CODE2);
            }
        });
        selectTeam3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                equipo = "3";
                spinner.setVisibility(View.VISIBLE);
                TexView3.setVisibility(View.INVISIBLE);
                selectTeam1.setVisibility(View.INVISIBLE);
                selectTeam2.setVisibility(View.INVISIBLE);
                selectTeam3.setVisibility(View.INVISIBLE);
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, "Por favor seleccione una cuenta para iniciar sesión.", null, null, null);
                startActivityForResult(intent,REQUEST_CODE2);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, such as a cancel, reopens the picker with a firmer
        // message, so the flow cannot continue until an account is chosen.
        if(requestCode == REQUEST_CODE2){
            if(resultCode == RESULT_OK){

                // authAccount is the account-manager key for the chosen account's name; userdata
                // and lastAuthenticatedTime are only logged.
                mail = data.getStringExtra("authAccount");
                String userData = data.getStringExtra("userdata");
                String lastAuthenticatedTime = data.getStringExtra("lastAuthenticatedTime");
                Log.e("USUARIO!",mail +" | "+ userData +" | "+ lastAuthenticatedTime);
                initFunctionality();
            }else{
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, "Es necesario que seleccione una cuenta para ingresar.", null, null, null);
                startActivityForResult(intent,REQUEST_CODE2);
            }
        }

    }
    /**
     * Runs after an account is chosen. It fetches the token again and repeats the usuarios lookup.
     * A token that already has a document goes to Iniciar with that document's ID and team, and no
     * second document is created.
     */
    private void initFunctionality(){
        //***FUNCIONALIDAD****//
        final FirebaseFirestore dbi = FirebaseFirestore.getInstance();

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(SplashActivity.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                newToken = instanceIdResult.getToken();
                Log.e("newToken",newToken);
                //***AGREGAR VALORES NECESARIOS A FIREBASE (BASE DE DATOS)***//
                dbi.collection("usuarios").whereEqualTo("token", newToken).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                IDuser=document.getId();
                                Map<String, Object> data = document.getData();
                                tokeni=String.valueOf(data.get("token"));
                                equipoi=String.valueOf(data.get("equipo"));
                                Log.e(TAG, "ID: " + document.getId() + " => " + document.getData());
                            }
                            Log.e("ID USER ES..",IDuser +" | "+equipoi);
                            // Only an unmatched token leads to registration: an HTTP form post,
                            // topic subscriptions and a new Firestore document, in that order of
                            // issue.
                            if (IDuser==null){


                                // This relaxed thread policy lets the main thread use the
                                // network. The HTTP call below does not need it: it is queued
                                // and runs on OkHttp's own thread.
                                if (Build.VERSION.SDK_INT > 9)
                                {
                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                }
                                OkHttpClient client = new OkHttpClient();

                                MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
                                // The body is a hand-built multipart form. Every part delimiter
                                // must be the declared boundary prefixed by "--", and the last one
                                // must end with "--". The last part is "email", carrying the
                                // chosen account.
                                RequestBody body = RequestBody.create(mediaType, "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n"+newToken+"\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"os\"\r\n\r\nAndroid\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"exclude\"\r\n\r\ntrue\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"email\"\r\n\r\n" +
                                        mail +
                                        "\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW--");
                                // Posts the token, the platform, the exclude flag and the account
                                // name to the news site's registration endpoint. The content-type
                                // header repeats the boundary used in the body, so the two must
                                // change together.
                                Request request = new Request.Builder()
                                        .url("https://noticias.example/pnfw/register/")
                                        .post(body)
                                        .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                                        .addHeader("cache-control", "no-cache")
                                        .addHeader("postman-token", "e1c07024-e72d-4444-239f-a03e34c6a5e8")
                                        .build();


                                // The response is not read and errors are only printed. The
                                // Firestore write below does not wait for this registration
                                // call, and goes ahead even if it fails.
                                client.newCall(request).enqueue(AppUtils.CERRAR_RESPUESTA);
                                // The new user document stores team, account and token. The
                                // category flags are the strings "true" and "false", not booleans.
                                Map<String, Object> user = new HashMap<>();
                                user.put("equipo", equipo);
                                user.put("mail", mail);
                                user.put("token" ,newToken);
                                // Any value of equipo other than "1", "2" or "3" leaves elTopic
                                // unset and writes no Categoria1, 3 or 4 fields.
                                if (equipo.equals("1")){
                                    elTopic="union";
                                    user.put("Categoria1" ,"true");
                                    user.put("Categoria3" ,"false");
                                    user.put("Categoria4" ,"false");}

                                // Example: equipo "2" picks the colon topic and writes Categoria3
                                // "true" with Categoria1 and Categoria4 "false".
                                if (equipo.equals("2")){
                                    elTopic="colon";
                                    user.put("Categoria1" ,"false");
                                    user.put("Categoria3" ,"true");
                                    user.put("Categoria4" ,"false");}

                                if (equipo.equals("3")){
                                    elTopic="otro";
                                    user.put("Categoria1" ,"false");
                                    user.put("Categoria3" ,"false");
                                    user.put("Categoria4" ,"true");}

                                // Subscribes to the team's topic. No failure listener is attached,
                                // so a failed subscription is not logged.
                                FirebaseMessaging.getInstance().subscribeToTopic(elTopic).addOnSuccessListener(new OnSuccessListener<Void>() {

                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        Log.e("toTopic","Subscripto a: " + elTopic);
                                    }
                                });

                                // Subscribes again to the twitter topic that onCreate already
                                // subscribes to.
                                FirebaseMessaging.getInstance().subscribeToTopic("twitter").addOnSuccessListener(new OnSuccessListener<Void>() {

                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.e("toTopic","Subscripto a: twitter");
                                    }
                                });


                                // Categories 2 and 5 to 12 are "false" for every new user, so with
                                // a team of "1" to "3" each new document carries all twelve
                                // Categoria fields, exactly one of them "true".
                                user.put("Categoria2" ,"false");
                                user.put("Categoria5" ,"false");
                                user.put("Categoria6" ,"false");
                                user.put("Categoria7" ,"false");
                                user.put("Categoria8" ,"false");
                                user.put("Categoria9" ,"false");
                                user.put("Categoria10" ,"false");
                                user.put("Categoria11" ,"false");
                                user.put("Categoria12" ,"false");


                                // Add a new document with a generated ID
                                dbi.collection("usuarios")
                                        .add(user)
                                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                            @Override
                                            public void onSuccess(DocumentReference documentReference) {
                                                Log.e(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                                                // A new user is passed to MainActivity with the
                                                // generated document ID. If the write fails,
                                                // nothing navigates and the spinner keeps showing.
                                                Iniciar(equipo,newToken,documentReference.getId());
                                            }

                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Log.w(TAG, "Error adding document", e);

                                            }
                                        });
                            }else{
                                Log.e("CheckUser","El usuario ya existe");
                                // Existing user: MainActivity receives the stored team equipoi,
                                // not the team just tapped.
                                Iniciar(equipoi,newToken,IDuser);
                            }
                        } else {
                            // A failed query is only logged; the spinner stays and nothing
                            // navigates.
                            Log.e(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });

            }
        });
    }
    /**
     * Common exit for both found and newly created users. Being offline only triggers a warning
     * toast and does not stop the launch. After 500 ms it opens MainActivity with the team, token
     * and user document ID under the keys equipo, token and user.
     */
    public void Iniciar(final String Equipo, final String Token,final String ID){



        if (!AppUtils.isNetworkAvailable(mContext)) {
            AppUtils.showToast(getApplicationContext(),"Mientras se encuentre sin conexión, se cargará la versión del cache de su ultima visita.");
        }
        // postDelayed on the root view runs the launch on the main thread after the delay.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                    Intent sbIntent = new Intent(SplashActivity.this, MainActivity.class);
                    Bundle sbBundle = new Bundle();
                    sbBundle.putString("equipo", Equipo);
                    sbBundle.putString("token", Token);
                    sbBundle.putString("user", ID);
                    sbIntent.putExtras(sbBundle);
                    startActivity(sbIntent);
                    // finish removes the splash screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();

            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
