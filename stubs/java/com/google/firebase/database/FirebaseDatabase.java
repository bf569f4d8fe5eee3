// Stand-in for Firebase Realtime Database (the service can't be reached here).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One in-memory JSON tree shared by the whole process. A value is stored in its JSON form (Gson):
 * objects become nodes, whole numbers Long, other numbers Double; null or an empty object removes
 * the node and the parents it leaves empty. Listener callbacks and Task results are posted to the
 * main looper, never run inside the caller's call. reset() and deny(path) are for tests.
 */
public class FirebaseDatabase {

  static final Gson gson = new Gson();

  private static final FirebaseDatabase instance = new FirebaseDatabase();
  private static final Object lock = new Object();
  private static JsonElement root; // null when the tree is empty
  private static final List<Listening> listenings = new ArrayList<>();
  private static final List<List<String>> denied = new ArrayList<>();

  public static FirebaseDatabase getInstance() {
    // One fixed instance in this stub; Firebase's getInstance() throws when no default FirebaseApp
    // is initialized.
    return instance;
  }

  public DatabaseReference getReference() {
    return new DatabaseReference(new ArrayList<>());
  }

  public DatabaseReference getReference(String path) {
    return getReference().child(path);
  }

  /** For tests: empties the tree and drops every listener and deny rule. */
  public static void reset() {
    synchronized (lock) {
      root = null;
      for (Listening l : listenings) l.active = false;
      listenings.clear();
      denied.clear();
    }
  }

  /** For tests: every read and write at or under path fails with "Permission denied". */
  public static void deny(String path) {
    synchronized (lock) {
      denied.add(split(new ArrayList<>(), path));
    }
  }

  /** start followed by the non-empty '/'-separated segments of path. */
  static List<String> split(List<String> start, String path) {
    List<String> out = new ArrayList<>(start);
    for (String key : path.split("/")) if (!key.isEmpty()) out.add(key);
    return out;
  }

  /** Sends the value at path to listener now and, when keep is set, after every change. */
  static void read(List<String> path, ValueEventListener listener, boolean keep) {
    synchronized (lock) {
      Listening l = new Listening(path, listener);
      if (keep) listenings.add(l);
      deliver(l);
    }
  }

  static void stop(List<String> path, ValueEventListener listener) {
    synchronized (lock) {
      for (Listening l : new ArrayList<>(listenings)) {
        if (l.listener == listener && l.path.equals(path)) {
          l.active = false;
          listenings.remove(l);
        }
      }
    }
  }

  static Task<Void> write(List<String> path, Object value) {
    TaskCompletionSource<Void> result = new TaskCompletionSource<>();
    synchronized (lock) {
      if (isDenied(path)) {
        post(() -> result.setException(DatabaseError.permissionDenied().toException()));
        return result.getTask();
      }
      // Gson serializes an object's fields here, private ones included; Firebase's mapper reads
      // public getters and fields, so a class can be stored under other keys than in Firebase.
      JsonElement node = clean(gson.toJsonTree(value));
      // As in Firebase, a write that changes nothing wakes no listener.
      if (!Objects.equals(node, find(path))) {
        root = put(root, path, 0, node);
        for (Listening l : new ArrayList<>(listenings)) {
          if (startsWith(path, l.path) || startsWith(l.path, path)) deliver(l);
        }
      }
    }
    post(() -> result.setResult(null));
    return result.getTask();
  }

  private static void deliver(Listening l) {
    if (isDenied(l.path)) {
      // A refused listener is cancelled once and dropped, as Firebase does.
      l.active = false;
      listenings.remove(l);
      post(() -> l.listener.onCancelled(DatabaseError.permissionDenied()));
      return;
    }
    JsonElement node = find(l.path);
    String key = l.path.isEmpty() ? null : l.path.get(l.path.size() - 1);
    DataSnapshot snapshot = new DataSnapshot(key, node == null ? null : node.deepCopy());
    post(() -> {
      if (l.active) l.listener.onDataChange(snapshot);
    });
  }

  private static JsonElement find(List<String> path) {
    JsonElement node = root;
    for (String key : path) node = DataSnapshot.childOf(node, key);
    return node;
  }

  /** Returns node with value set at path below it; null when nothing is left. */
  private static JsonElement put(JsonElement node, List<String> path, int i, JsonElement value) {
    if (i == path.size()) return value;
    JsonObject object = node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
    JsonElement child = put(object.get(path.get(i)), path, i + 1, value);
    if (child == null) object.remove(path.get(i));
    else object.add(path.get(i), child);
    return object.size() == 0 ? null : object;
  }

  /** The stored form of a JSON value: no nulls, no empty objects, arrays as index-keyed nodes. */
  private static JsonElement clean(JsonElement value) {
    if (value.isJsonNull()) return null;
    if (value.isJsonArray()) {
      JsonObject object = new JsonObject();
      for (int i = 0; i < value.getAsJsonArray().size(); i++) object.add("" + i, value.getAsJsonArray().get(i));
      value = object;
    }
    if (value.isJsonObject()) {
      JsonObject object = new JsonObject();
      for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
        JsonElement child = clean(e.getValue());
        if (child != null) object.add(e.getKey(), child);
      }
      return object.size() == 0 ? null : object;
    }
    JsonPrimitive primitive = value.getAsJsonPrimitive();
    if (!primitive.isNumber()) return primitive;
    Number n = primitive.getAsNumber();
    if (n instanceof Integer || n instanceof Long) {
      return new JsonPrimitive(n.longValue());
    }
    double d = n.doubleValue();
    // Whole numbers are kept as Long so they read back as "100", not "100.0".
    if (d == Math.rint(d) && Math.abs(d) < 9e18) return new JsonPrimitive((long) d);
    return new JsonPrimitive(d);
  }

  private static boolean isDenied(List<String> path) {
    for (List<String> d : denied) if (startsWith(path, d)) return true;
    return false;
  }

  private static boolean startsWith(List<String> path, List<String> prefix) {
    return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  private static class Listening {
    final List<String> path;
    final ValueEventListener listener;
    volatile boolean active = true;

    Listening(List<String> path, ValueEventListener listener) {
      this.path = path;
      this.listener = listener;
    }
  }
}
