// Stand-in for Firebase Cloud Messaging (not served here): keeps the set of subscribed topics; no
// message is ever delivered.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instancia = new FirebaseMessaging();
    private final Set<String> temas = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instancia;
    }

    /**
     * Always succeeds here; Firebase's task can fail.
     */
    public Task<Void> subscribeToTopic(String tema) {
        temas.add(tema);
        return new Task<>(null, null);
    }

    public Task<Void> unsubscribeFromTopic(String tema) {
        temas.remove(tema);
        return new Task<>(null, null);
    }
}
