package shark;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A student and the option API of the logged-in one (sharkStartFrame.studentList[currStudent]).
 * Options are flags, numbers or strings kept in a map; an unset number reads negative and an
 * unset string null. The student is saved (type 0 in the db "students") on every change, so the
 * options last from one run to the next. The student's name is also the name of their own db.
 */
public class student implements Serializable {
  static final long serialVersionUID = 1L;
  static final String DB = "students";
  public String name, spritename = "shark";
  public boolean wantpics = true, hastopics;
  public int totscore;
  HashMap<String, Object> options = new HashMap<String, Object>();

  public student(String name) {
    this.name = name;
  }

  /** The saved student of that name, or a new one. Called by sharkStartFrame.main. */
  public static student load(String name) {
    Object o = db.find(DB, name, (byte) 0);
    return o instanceof student ? (student) o : new student(name);
  }

  void save() {
    db.update(DB, name, this, (byte) 0);
  }

  static student curr() {
    return sharkStartFrame.studentList[sharkStartFrame.currStudent];
  }

  static void set(String opt, Object value) {
    student s = curr();
    if (value == null) s.options.remove(opt);
    else s.options.put(opt, value);
    s.save();
  }

  public static void setOption(String opt) {
    set(opt, Boolean.TRUE);
  }

  public static void setOption(String opt, boolean on) {
    set(opt, on ? Boolean.TRUE : null);
  }

  public static void setOption(String opt, int value) {
    set(opt, Integer.valueOf(value));
  }

  public static void setOption(String opt, String value) {
    set(opt, value);
  }

  public static void clearOption(String opt) {
    set(opt, null);
  }

  public static void removeOption(String opt) {
    set(opt, null);
  }

  public static boolean option(String opt) {
    return curr().options.containsKey(opt);
  }

  public static String optionstring(String opt) {
    return curr().optionstring2(opt);
  }

  public String optionstring2(String opt) {
    Object o = options.get(opt);
    return o instanceof String || o instanceof Integer ? o.toString() : null;
  }

  public static int optionint(String opt) {
    Object o = curr().options.get(opt);
    if (o instanceof Integer) return (Integer) o;
    if (o instanceof String) {
      try {
        return Integer.parseInt((String) o);
      } catch (NumberFormatException e) {
      }
    }
    return -1;
  }

  public static short optionval(String opt) {
    return (short) optionint(opt);
  }

  /**
   * Applies a change to the named students: {command, value} sets it, {command} removes it. A
   * command names a student setting without its "s_" prefix ("currency" is "s_currency").
   */
  public static void queueupdate(String[] users, String[] update) {
    for (int i = 0; i < users.length; i++) {
      student s = findStudent(users[i]);
      if (update.length > 1) s.options.put("s_" + update[0], update[1]);
      else s.options.remove("s_" + update[0]);
      s.save();
    }
  }

  /** The logged-in student of that name, else the saved one, else a new one. */
  public static student findStudent(String name) {
    for (int i = 0; i < sharkStartFrame.studentList.length; i++)
      if (sharkStartFrame.studentList[i].name.equals(name)) return sharkStartFrame.studentList[i];
    return load(name);
  }
}
