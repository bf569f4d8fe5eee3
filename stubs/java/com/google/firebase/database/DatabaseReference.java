// Stand-in for Firebase Realtime Database (the service can't be reached here): see FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.List;

/** A path in the tree; reads and writes go through FirebaseDatabase. */
public class DatabaseReference {

  private final List<String> path;

  DatabaseReference(List<String> path) {
    this.path = path;
  }

  /** path may hold several '/'-separated keys. */
  public DatabaseReference child(String path) {
    // No key check in this stub; Firebase throws on '.', '#', '$', '[' or ']' in a path.
    return new DatabaseReference(FirebaseDatabase.split(this.path, path));
  }

  /** The last key, null for the root. */
  public String getKey() {
    return path.isEmpty() ? null : path.get(path.size() - 1);
  }

  public Task<Void> setValue(Object value) {
    return FirebaseDatabase.write(path, value);
  }

  public Task<Void> removeValue() {
    return FirebaseDatabase.write(path, null);
  }

  /** Gets the value now and after every change at, above or below this path until removed. */
  public ValueEventListener addValueEventListener(ValueEventListener listener) {
    FirebaseDatabase.read(path, listener, true);
    return listener;
  }

  public void addListenerForSingleValueEvent(ValueEventListener listener) {
    FirebaseDatabase.read(path, listener, false);
  }

  public void removeEventListener(ValueEventListener listener) {
    FirebaseDatabase.stop(path, listener);
  }
}
