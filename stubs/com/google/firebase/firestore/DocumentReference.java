// Stand-in for Cloud Firestore's DocumentReference (not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {

    private final Map<String, Map<String, Object>> documentos;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documentos, String id) {
        this.documentos = documentos;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Sets the field and each further field and value pair; fails when the document does not exist. */
    public Task<Void> update(String campo, Object valor, Object... masCamposYValores) {
        Map<String, Object> datos = documentos.get(id);
        if (datos == null) {
            return new Task<>(null, new IllegalStateException("NOT_FOUND: no document to update: " + id));
        }
        datos.put(campo, valor);
        // Dotted names stay literal; Firestore treats them as nested paths.
        for (int i = 0; i + 1 < masCamposYValores.length; i += 2) {
            datos.put((String) masCamposYValores[i], masCamposYValores[i + 1]);
        }
        return new Task<>(null, null);
    }
}
