// Stand-in for Cloud Firestore's CollectionReference (not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(Map<String, Map<String, Object>> documentos) {
        super(documentos, new HashMap<>());
    }

    /** Stores a copy of the data under a new generated id. */
    public Task<DocumentReference> add(Map<String, Object> datos) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        documentos.put(id, new HashMap<>(datos));
        return new Task<>(document(id), null);
    }

    /** A document path must be given: a null one throws, as in Firestore. */
    public DocumentReference document(String id) {
        if (id == null) {
            throw new NullPointerException("document path must not be null");
        }
        return new DocumentReference(documentos, id);
    }
}
