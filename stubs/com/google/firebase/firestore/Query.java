// Stand-in for Cloud Firestore's Query (not served here): the documents whose fields equal every
// value asked for.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final Map<String, Map<String, Object>> documentos;
    private final Map<String, Object> filtros;

    Query(Map<String, Map<String, Object>> documentos, Map<String, Object> filtros) {
        this.documentos = documentos;
        this.filtros = filtros;
    }

    public Query whereEqualTo(String campo, Object valor) {
        Map<String, Object> mas = new HashMap<>(filtros);
        mas.put(campo, valor);
        return new Query(documentos, mas);
    }

    /**
     * This returns an already finished Task, unlike Firestore, where the query completes later and
     * calling getResult() before that throws.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> hallados = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> documento : documentos.entrySet()) {
            if (documento.getValue().entrySet().containsAll(filtros.entrySet())) {
                hallados.add(new QueryDocumentSnapshot(documento.getKey(), new HashMap<>(documento.getValue())));
            }
        }
        return new Task<>(new QuerySnapshot(hallados), null);
    }
}
