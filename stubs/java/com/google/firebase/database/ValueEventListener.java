// Stand-in for Firebase Realtime Database (the service can't be reached here): see FirebaseDatabase.
package com.google.firebase.database;

/** Gets a node's value (onDataChange) or the reason it can't be read (onCancelled). */
public interface ValueEventListener {

  void onDataChange(DataSnapshot snapshot);

  void onCancelled(DatabaseError error);
}
