/*
 * Holds a sentence's text together with the name of the database it came from.
 */
package shark;

/** A sentence of a topic (text and the db it came from). */
public class sentence {
  public String value, database;

  public sentence(String value, String database) {
    this.value = value;
    this.database = database;
  }
}
