// Stand-in for Firebase Realtime Database: not the real library; a database kept in this process's
// memory only (values by path), lost when the process ends. Needs the default FirebaseApp, like the
// real one.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Values by path ("a/b/c"); a child path is stored apart from its parents. */
    final Map<String, Object> values = new ConcurrentHashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
