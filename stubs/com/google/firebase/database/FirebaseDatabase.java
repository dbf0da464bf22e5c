// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database):
// one in-memory tree per process, seeded on first use from the JSON file named by the system
// property "firebase.database.seed".
package com.google.firebase.database;

import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    public static final String SEED_PROPERTY = "firebase.database.seed";

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = Mapper.newNode();
    /** Set by the first getReference; persistence can only be set before it, as in Firebase. */
    private boolean used;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.seed();
        }
        return instance;
    }

    /** The tree already lives as long as the process; only the timing rule is kept. */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        if (used) {
            throw new DatabaseException("setPersistenceEnabled() must be called before the database is used");
        }
    }

    public synchronized DatabaseReference getReference() {
        used = true;
        return new DatabaseReference(this, new ArrayList<String>());
    }

    @SuppressWarnings("unchecked")
    private void seed() {
        String file = System.getProperty(SEED_PROPERTY);
        if (file == null || file.isEmpty()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            Object node = Mapper.fromJson(JsonParser.parseReader(reader));
            if (node instanceof Map) root.putAll((Map<String, Object>) node);
        } catch (IOException e) {
            throw new DatabaseException("Cannot read " + SEED_PROPERTY + " file " + file + ": " + e);
        }
    }

    /** A copy of the node at path, or null when nothing is there. */
    @SuppressWarnings("unchecked")
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return Mapper.copy(node);
    }

    /** Puts a converted node at path; null removes it and any parents left empty. */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object node) {
        if (path.isEmpty()) {
            root.clear();
            if (node instanceof Map) root.putAll((Map<String, Object>) node);
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
        Map<String, Object> parent = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(parent);
            Object child = parent.get(path.get(i));
            if (!(child instanceof Map)) {
                if (node == null) return;
                child = Mapper.newNode();
                parent.put(path.get(i), child);
            }
            parent = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (node != null) {
            parent.put(last, node);
            return;
        }
        parent.remove(last);
        for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            parent = parents.get(i);
        }
    }
}
