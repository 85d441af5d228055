/*
 * Holds only the nested serializable extra; its fixed serialVersionUID keeps previously serialized
 * instances readable while the class shape stays compatible.
 */
package shark;

import java.io.Serializable;

/** A teacher's program of work; only its per-step extras are used here. */
public class program {
  /** The demo settings and extra fraction bases chosen for one step. */
  public static class extra implements Serializable {
    static final long serialVersionUID = 1L;
    public demoopt.demosave demosave;
    public boolean[] frextra;
  }
}
