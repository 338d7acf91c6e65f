// Stand-in for Cloud Firestore (not served here): an in-memory document store for the app's run.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore instancia = new FirebaseFirestore();
    private final Map<String, Map<String, Map<String, Object>>> colecciones = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instancia;
    }

    public CollectionReference collection(String nombre) {
        return new CollectionReference(colecciones.computeIfAbsent(nombre, k -> new LinkedHashMap<>()));
    }
}
