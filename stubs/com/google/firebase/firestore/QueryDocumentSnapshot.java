// Stand-in for Cloud Firestore's QueryDocumentSnapshot (not served here).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {

    private final String id;
    private final Map<String, Object> datos;

    QueryDocumentSnapshot(String id, Map<String, Object> datos) {
        this.id = id;
        this.datos = datos;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return datos;
    }
}
