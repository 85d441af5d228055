/*
 * Each public call reads the whole file into a TreeMap through read and looks up or changes one
 * entry. For a change it writes the whole map back through write. Records are serialised twice,
 * first the value into bytes under its key and then the map itself. A key is the type byte in
 * decimal, a colon and the key, so list and query work by prefix.
 */
package shark;

import java.io.*;
import java.util.TreeMap;

/**
 * The keyed object store. Each database is one file (its name plus ".shd") in the data folder
 * sharkStartFrame.publicPathplus, or at the given path when the name is already an absolute path.
 * A file holds a map from "type:key" to the Java-serialised record, so a record that no longer
 * reads back (class changed) is skipped without spoiling the others. Every call reads the file
 * afresh, so what one run saves the next run finds.
 */
public class db {

  static File file(String dbname) {
    File f = new File(dbname);
    // publicPathplus is joined to the name by plain string concatenation, with no separator added.
    return new File((f.isAbsolute() ? dbname : sharkStartFrame.publicPathplus + dbname) + ".shd");
  }

  @SuppressWarnings("unchecked")
  static TreeMap<String, byte[]> read(String dbname) {
    File f = file(dbname);
    if (f.exists()) {
      try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)))) {
        return (TreeMap<String, byte[]>) in.readObject();
      } catch (Exception e) {
        System.err.println("db " + f + ": " + e);
        // kept aside, so that the next write does not replace the records it may still hold
        f.renameTo(new File(f.getPath() + ".bad"));
      }
    }
    // A missing or unreadable file gives an empty map, so the first update creates the file.
    return new TreeMap<String, byte[]>();
  }

  static void write(String dbname, TreeMap<String, byte[]> map) {
    // The map goes to a .tmp file first, so a failed write leaves the old file as it was.
    File f = file(dbname), tmp = new File(f.getPath() + ".tmp");
    if (f.getParentFile() != null) f.getParentFile().mkdirs();
    try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
      out.writeObject(map);
    } catch (IOException e) {
      System.err.println("db " + f + ": " + e);
      return;
    }
    // The old file is deleted before the rename because File.renameTo may fail when the target
    // exists on some platforms.
    f.delete();
    tmp.renameTo(f);
  }

  /** The record, or null when absent or unreadable. Each call gives a fresh copy. */
  public static Object find(String dbname, String key, byte type) {
    // With type 3 and key "fred", the map key is "3:fred"; a negative type such as -1 gives
    // "-1:fred".
    byte[] b = read(dbname).get(type + ":" + key);
    if (b == null) return null;
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b))) {
      return in.readObject();
    } catch (Exception e) {
      // Any read failure, such as a changed class, is treated like an absent record.
      return null;
    }
  }

  /** Inserts or replaces a record. */
  public static void update(String dbname, String key, Object value, byte type) {
    // The value is serialised before the file is read, so a value that cannot be serialised leaves
    // the file untouched.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
      out.writeObject(value);
    } catch (IOException e) {
      System.err.println("db " + dbname + " " + key + ": " + e);
      return;
    }
    TreeMap<String, byte[]> map = read(dbname);
    map.put(type + ":" + key, bos.toByteArray());
    write(dbname, map);
  }

  public static void delete(String dbname, String key, byte type) {
    TreeMap<String, byte[]> map = read(dbname);
    // The file is rewritten only when something was actually removed.
    if (map.remove(type + ":" + key) != null) write(dbname, map);
  }

  /** The keys of all records of this type, sorted. */
  public static String[] list(String dbname, byte type) {
    String p = type + ":";
    java.util.ArrayList<String> l = new java.util.ArrayList<String>();
    // The order comes from the TreeMap's string order. The colon keeps types apart: prefix "1:"
    // does not match "12:x".
    for (String k : read(dbname).keySet()) if (k.startsWith(p)) l.add(k.substring(p.length()));
    return l.toArray(new String[l.size()]);
  }

  /** The position of the key in list(dbname,type), or -1 when absent. */
  public static int query(String dbname, String key, byte type) {
    // This reads the file again; the position is in sorted key order, not insertion order.
    String[] l = list(dbname, type);
    for (int i = 0; i < l.length; i++) if (l[i].equals(key)) return i;
    return -1;
  }
}
