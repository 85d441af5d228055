/*
 * Keeps the fractional position in val and exposes its integer part as currval. next advances by
 * the time elapsed since its previous call, so it must be called repeatedly with a rising clock.
 */
package shark;

// A value that wanders at random between lo and hi: next(time) moves currval towards a random
// target at rate units a second, choosing a new target on arrival. currval may be set from outside
// (games bounce it or pin it); the walk goes on from there.
public class randrange_base {
  public int currval;
  int lo, hi, rate, target;
  double val;
  long last;

  public randrange_base(int lo, int hi, int rate) {
    this.lo = lo; this.hi = hi; this.rate = rate;
    val = currval = pick();
    target = pick();
  }

  int pick() {
    return lo + (int) (Math.random() * (hi - lo + 1));
  }

  public void setcurr(int v) {
    val = currval = v;
  }

  public int next(long time) {
    // Notices an outside write to currval and restarts the walk from it, dropping the fraction.
    if ((int) val != currval) val = currval;
    // The first call only records the time, since last is still 0.
    if (last != 0 && time > last) {
      double step = rate * (time - last) / 1000.0;
      // For example, rate 100 and 50 ms give a step of 5. If the target is within one step, val
      // lands on it and a new target is picked.
      if (Math.abs(target - val) <= step) { val = target; target = pick(); }
      else val += Math.signum(target - val) * step;
      currval = (int) val;
    }
    last = time;
    return currval;
  }
}
