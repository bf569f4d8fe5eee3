// Stand-in for Firebase Realtime Database (the service can't be reached here): see FirebaseDatabase.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A copy of one node of the tree (null when nothing is there) under its key. */
public class DataSnapshot {

  private final String key;
  private final JsonElement node;

  DataSnapshot(String key, JsonElement node) {
    this.key = key;
    this.node = node;
  }

  public String getKey() {
    return key;
  }

  public boolean exists() {
    return node != null;
  }

  /** The node mapped onto type by Gson; a stored number read into a String field gives its text. */
  public <T> T getValue(Class<T> type) {
    // Firebase's own mapper throws when a stored number meets a String field, and it goes through
    // setters and public fields, where Gson here sets fields directly.
    return node == null ? null : FirebaseDatabase.gson.fromJson(node, type);
  }

  /** String, Long, Double, Boolean, Map<String, Object> (in key order) or null. */
  public Object getValue() {
    return node == null ? null : plain(node);
  }

  /** path may hold several '/'-separated keys. */
  public DataSnapshot child(String path) {
    JsonElement at = node;
    String last = key;
    for (String k : FirebaseDatabase.split(new ArrayList<>(), path)) {
      at = childOf(at, k);
      last = k;
    }
    return new DataSnapshot(last, at);
  }

  /** In Firebase key order: 32-bit integer keys by value first, then the others as text. */
  public Iterable<DataSnapshot> getChildren() {
    List<DataSnapshot> children = new ArrayList<>();
    for (String k : keys(node)) children.add(new DataSnapshot(k, childOf(node, k)));
    return children;
  }

  public long getChildrenCount() {
    return keys(node).size();
  }

  static JsonElement childOf(JsonElement node, String key) {
    return node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
  }

  private static List<String> keys(JsonElement node) {
    List<String> keys = new ArrayList<>();
    if (node == null || !node.isJsonObject()) return keys;
    keys.addAll(node.getAsJsonObject().keySet());
    keys.sort((a, b) -> {
      Integer x = asInt(a);
      Integer y = asInt(b);
      if (x != null && y != null) return Integer.compare(x, y);
      if (x != null || y != null) return x != null ? -1 : 1;
      return a.compareTo(b);
    });
    return keys;
  }

  private static Integer asInt(String key) {
    if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
    long n = Long.parseLong(key);
    return n == (int) n ? (int) n : null;
  }

  private static Object plain(JsonElement node) {
    if (node.isJsonObject()) {
      // Always a Map in this stub; Firebase's getValue() returns a List when the keys are
      // array-like, such as 0, 1, 2.
      Map<String, Object> map = new LinkedHashMap<>();
      for (String k : keys(node)) map.put(k, plain(childOf(node, k)));
      return map;
    }
    JsonPrimitive p = node.getAsJsonPrimitive();
    if (p.isBoolean()) return p.getAsBoolean();
    if (p.isString()) return p.getAsString();
    return p.getAsNumber(); // stored as Long or Double
  }
}
