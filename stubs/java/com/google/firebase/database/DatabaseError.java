// Stand-in for Firebase Realtime Database (the service can't be reached here): see FirebaseDatabase.
package com.google.firebase.database;

/** Why a read or write failed. */
public class DatabaseError {

  public static final int PERMISSION_DENIED = -3;

  private final int code;
  private final String message;

  DatabaseError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  static DatabaseError permissionDenied() {
    return new DatabaseError(PERMISSION_DENIED, "Permission denied");
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Exception toException() {
    // A plain Exception in this stub; Firebase returns a DatabaseException.
    return new Exception(message);
  }
}
