/*
 * Plain mutable holder of three int coordinates; runMovers.depth orders movers by z.
 */
package shark;

// a point in 3-D (the sharks game's fish centres)
public class point3d_base {
  public int x, y, z;

  public point3d_base(int x, int y, int z) {
    this.x = x; this.y = y; this.z = z;
  }
}
