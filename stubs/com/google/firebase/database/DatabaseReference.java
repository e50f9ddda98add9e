// Stand-in for Firebase Realtime Database: not the real library; a path in the in-memory stand-in
// database. setValue replaces the value at the path and below it; removeValue deletes both.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Iterator;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        removeValue();
        if (value != null) {
            database.values.put(path, value);
        }
        return new Task<>(null, null);
    }

    public Task<Void> removeValue() {
        for (Iterator<String> keys = database.values.keySet().iterator(); keys.hasNext(); ) {
            String key = keys.next();
            if (path.isEmpty() || key.equals(path) || key.startsWith(path + "/")) {
                keys.remove();
            }
        }
        return new Task<>(null, null);
    }
}
