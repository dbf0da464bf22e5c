// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database):
// a path into the in-memory tree of FirebaseDatabase. Writes apply at once; listeners are
// answered later on the main thread, as Firebase does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** pathString may hold several keys separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        childPath.addAll(Mapper.splitPath(pathString));
        return new DatabaseReference(database, childPath);
    }

    public Task<Void> setValue(Object value) {
        final TaskCompletionSource<Void> done = new TaskCompletionSource<Void>();
        setValue(value, new CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                done.setResult(null);
            }
        });
        return done.getTask();
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.write(path, Mapper.toNode(value));
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // This always reports success with a null error. Firebase passes a
                    // DatabaseError when the write is rejected, for example by security rules.
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    /** The value is read when the answer is delivered, so earlier writes are seen. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub never calls onCancelled. Firebase calls it when the read is denied.
                listener.onDataChange(new DataSnapshot(DatabaseReference.this, database.read(path)));
            }
        });
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }
}
