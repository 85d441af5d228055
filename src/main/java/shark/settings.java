/*
 * Offers set(), a hook for user setting changes; here it does nothing.
 */
package shark;

/** The settings of the users being set up; set() is called when one of them changes. */
public class settings {
  public void set() {
  }
}
