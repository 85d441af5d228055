package shark;

public class sum {

  String formula[];

  int rangefrom, rangeto = 10,
      numberfrom,
      numberto = 10,
      numberinc = 1,
      numberlist[] = {1, 2, 3};
  byte ntype;
  public boolean isfraction,
      contiguous = true;

  public boolean askfor[];

  varc v[];
  int varval[];
  calc numbercalc,
      numberinccalc,
      numbertotcalc;
  boolean vused[];
  byte vuse[];

  public boolean gotmult,
      gotdiv;

  int specialrange[];
  boolean specialrange2[];
  int rangeinc[];

  static boolean reject;

  sum sumlist[];

  public boolean empty;

  onesum tester[];

  public boolean negatives;


  boolean fits(int var, int val) {
    if (vused[var]) {
      if (v[var] == null) { return rangefrom <= val && rangeto >= val; }
      switch (v[var].vtype) {
        case 0:
          if (specialrange[vuse[var]] == var) {
            if (!specialrange2[vuse[var]]) {
              return rangefrom*rangeinc[vuse[var]] <= val && rangeto*rangeinc[vuse[var]] >= val;
            }
            // The second flag widens the upper bound to rangeto squared instead of scaling both
            // ends by rangeinc.
            return rangefrom <= val && rangeto*rangeto >= val;
          }
          return rangefrom <= val && rangeto >= val;
        case 1:
          return v[var].vfrom <= val && v[var].vto >= val;
        case 2: {
          // Values with more digits than the dfrom pattern are refused first, so the padded string
          // never grows longer than the pattern.
          if (val >= u.tenpower[v[var].dfrom.length()]) { return false; }
          //pad with leading zeros and compare digit by digit
          String s = String.valueOf(val);
          while (s.length() < v[var].dfrom.length()) { s = "0"+s; }
          // Each digit must lie between the matching digits of dfrom and dto. For example, with
          // dfrom "10" and dto "39", 7 is padded to "07" and fails on its first digit.
          for (int i = v[var].dfrom.length()-1; i >= 0; i--) {
            if (v[var].dfrom.charAt(i) > s.charAt(i) || v[var].dto.charAt(i) < s.charAt(i)) { return false; }
          }
          return true;
        }
        case 3:
          for (int i = 0; i < v[var].values.length; i++) {
            if (v[var].values[i] == val) { return true; }
          }
          return false;
      }
    }
    return false;
  }

  public int[] sortednum(int num) {
    if (contiguous) { return sortednumcontig(num); }
    else { return sortednum_noncontig(num); }
  }

  public int[] sortednum_noncontig(int num) {
    if (empty) { return new int[0]; }

    //special beheaviour if variables are used for upper and lower limits:
    if (ntype == 3) {
      int sel[] = new int[v.length];
      for (int i = 0; i < v.length; i++) {
        if (v[i] != null) { sel[i] = getsel(i, u.rand(getselnum(i))); }
      }
      int base = numbercalc.getval(0, sel),
          inc = numberinccalc.getval(0, sel),
          n = numbertotcalc.getval(0, sel);
      if (num < 0) {
        // A negative num means the default count: all values when there are 13 or fewer, otherwise
        // 10. For example, n=8 gives 8 and n=20 gives 10.
        if (n > 13) {num = 10;}
        else {num = n;}
      }
       
      int ar[] = u.select(n, num);
      for (int i = 0; i < ar.length; i++) {
        ar[i] = base + inc*ar[i];
      }
      return checkmin(ar);
    }

    int n = maxnumbers();
    if (num < 0) {
      if (n > 13) {num = 10;}
      else {num = n;}
    }

    int ar[] = u.select(n, num);

    switch (ntype) {
      case 0:
        for (int i = 0; i < ar.length; i++) {
          ar[i] = rangefrom+ar[i]*rangeinc[0];
        }
        break;
      case 1:
        for (int i = 0; i < ar.length; i++) {
          if (numberinc>=0) {
            ar[i] = Math.min(numberfrom,  numberto)+ar[i]*numberinc;
          } else {
            // A negative step counts down from the larger bound. From 2 to 10 with step -2 gives
            // 10, 8, 6, 4, 2.
            ar[i] = Math.max(numberfrom,  numberto)+ar[i]*numberinc;
          }
        }
        break;
      case 2:
        for (int i = 0; i < ar.length; i++) {
          ar[i] = numberlist[ar[i]];
        }
        break;

    }
    return checkmin(ar);
  }

  int[] checkmin(int ar[]) {
    if (negatives) { return ar; }
    if (runningGame.currGameRunner == null) { return ar; }
    //find lowest allowed number:
    int min = 0;
    if (runningGame.nozeros) { min = 1; }
    // noones overrides nozeros, because ruling out ones also rules out zeros.
    if (runningGame.noones) { min = 2; }

    if (min > 0) {
      for (int i = 0; i < ar.length; i++) {
        if (ar[i] < min) {
          ar = u.removeint(ar, i);
          // Step back so the element shifted into slot i is checked too. The result may be shorter
          // than the number requested.
          i--;
        }
      }
    }
    return ar;
  }

  public int[] sortednumcontig(int num) {
    if (empty) { return new int[0]; }
    if (ntype == 3) {
      int sel[] = new int[v.length];
      for (int i = 0; i < v.length; i++) {
        if (v[i] != null) { sel[i] = getsel(i, u.rand(getselnum(i))); }
      }
      int base = numbercalc.getval(0, sel),
          inc = numberinccalc.getval(0, sel),
          n = numbertotcalc.getval(0, sel);
      if (num < 0) {
        if (n > 13) {num = 10;}
        else {num = n;}
      }
      if (num < n) {
        base += inc*u.rand(n-num);
      }
      int ar[] = new int[Math.min(num, n)];
      for (int i = 0; i < ar.length; i++) {
        ar[i] = base + inc*i;
      }
      return checkmin(ar);
    }
    int n = maxnumbers();
    if (num < 0) {
      if (n > 13) {num = 10;}
      else {num = n;}
    }
    int from = 0;
    if (num < n) {
      // This picks the start of a contiguous window so that from+num does not pass n. Asking for
      // more than n values returns all n.
      from = u.rand(n-num+1);
    }
    int ar[] = new int[Math.min(num, n)];

    switch (ntype) {
      case 0:
        for (int i = 0; i < ar.length; i++) {
          ar[i] = rangefrom+(from + i)*rangeinc[0];
        }
        break;
      case 1:
        for (int i = 0; i < ar.length; i++) {
          if (numberinc>=0) {
            ar[i] = Math.min(numberfrom,  numberto)+(from+i)*numberinc;
          } else {
            ar[i] = Math.max(numberfrom,  numberto)+(from+i)*numberinc;
          }
        }
        break;
      case 2:
        for (int i = 0; i < ar.length; i++) {
          ar[i] = numberlist[from+i];
        }
        break;

    }
    return checkmin(ar);
  }

  public boolean aresums() {
    if (empty) { return false; }
    if (sumlist != null) {
      for (int i = 0; i < sumlist.length; i++) {
        // Any nested sum that has sums makes this one count as well.
        if (sumlist[i].aresums()) { return true; }
      }
    }
    if (isfraction) { return fractionspec.curr.activity > 0 || fractionspec.aresums; }
    return formula != null && formula.length > 0;
  }


  public boolean over(int n) {
    int nmult = 0;
    if (gotmult || gotdiv) { nmult = 1; }


    // The tester sums are built once and then reused, so later changes to the settings do not
    // refresh them.
    if (tester == null) { tester = sorted(30); }
    //cerco: sono tutti maggiori di n? cosi' nessuna x puo' essere 0

    for (int i = 0; i < tester.length; i++) {
      int j2 = 0;
      for (int j = 0; j < tester[i].numbers.length; j++) {
        if (tester[i].numbers[j] > n) {
          j2++;
          // With multiplication or division, one number may exceed n. For example, with n=10, one
          // 15 is allowed, but a second number above 10, or any number above 100, makes the result
          // true.
          if (j2 > nmult || tester[i].numbers[j] > n*n) { return true; }
        }
      }
    }
    return false;
  }


  //number of values available for the current number type:
  public int maxnumbers() {
    switch (ntype) {
      // rangeinc is not used here, so 0..10 always counts as 11 values.
      case 0: return rangeto - rangefrom+1;
      // For example, from 2 to 10 with step 2 gives 8/2+1 = 5 values.
      case 1: return Math.abs(numberto - numberfrom) / Math.abs(numberinc)+1;
      case 2: return numberlist.length;
      case 3:
        return 100;
    }
    return 0;
  }

  public int[] shufflednum(int num) {
    if (contiguous) { return shufflednumcontig(num); }
    else { return u.shuffle(sortednum(num)); }
  }

  public int[] shufflednum_noncontig(int num) {
    if (empty) { return new int[0]; }
    return u.shuffle(sortednum_noncontig(num));
  }
  public int[] shufflednumcontig(int num) {
    if (empty) { return new int[0]; }
    return u.shuffle(sortednumcontig(num));
  }


  public String[] display(onesum item[]) {
    String ar[] = new String[item.length];
    for (int i = 0; i < item.length; i++) {
      ar[i] = item[i].display();
    }
    align(ar);
    return ar;
  }


  public static void align(String ar[]) {
    //align exprs...
    int n = ar.length;
    if (n==0) {return;}
    String armat[][] = new String[ar.length][];
    int maxlength=0;
    for (int i = 0; i < n; i++) {
      armat[i] = u.splitString(ar[i], ' ');
      maxlength = Math.max(maxlength,  armat[i].length);
    }
    for (int i = 0; i < maxlength; i++) {
      int maxl = 0;
      for (int j = 0; j < n; j++) {
        if (armat[j].length > i) { maxl = Math.max(maxl,  armat[j][i].length()); }
      }
      for (int j = 0; j < n; j++) {
        if (armat[j].length > i) {
          while (armat[j][i].length() < maxl) {
            // Left padding right-aligns each space-separated column to its widest entry. For
            // example, "3 + 4" and "12 + 5" become " 3 + 4" and "12 + 5".
            armat[j][i] = " "+armat[j][i];
          }
        }
      }
    }
    for (int i = 0; i < n; i++) {
      ar[i] = u.combineString(armat[i], " ");
    }
  }


public static void align2(String ar[]) {
    //align exprs...
    int n = ar.length;
    if (n==0) {return;}
    String armat[][] = new String[ar.length][];
    int maxlength=0;
    for (int i = 0; i < n; i++) {
      armat[i] = u.splitString2(ar[i], ' ');
      maxlength = Math.max(maxlength,  armat[i].length);
    }
    for (int i = 0; i < maxlength; i++) {
      int maxl = 0;
      for (int j = 0; j < n; j++) {
        if (armat[j].length > i) { maxl = Math.max(maxl,  armat[j][i].length()); }
      }
      for (int j = 0; j < n; j++) {
        if (armat[j].length > i) {
          while (armat[j][i].length() < maxl) {
            armat[j][i] = " "+armat[j][i];
          }
        }
      }
    }
    for (int i = 0; i < n; i++) {
      ar[i] = u.combineString(armat[i], " ");
    }
  }


 public static void addremainders(onesum sums[], boolean forceexact, boolean includefixednum) {

    int except[];
    if (forceexact) { except = new int[0]; }
    else {
      //except only for a randomly chosen 2 sums:
      except = u.select(sums.length,  2);
    }
    for (int j = 0; j < sums.length; j++) {
      if (!u.inlist(except, j)) {
        sums[j].addremainder(includefixednum);
      } else { sums[j].rem = 0; }
    }
  }



  public static void randomcommute(onesum sum[], boolean allsame) {
    for (int i = 0; i < sum.length; i++) {
      // Sharing a pattern only works when sums of the same group are adjacent in the array.
      if (allsame && i > 0 && sum[i].group==sum[i-1].group) {
        //equal group: take commute pattern from the previous.
        sum[i].commutepattern = sum[i-1].commutepattern;
      }else {
        sum[i].randomcommutepattern();
      }
      sum[i].randomcommute(sum);
    }
  }

  public static String[] oplist(onesum sums[]) {
    String ops[] = new String[0];
    for (int i = 0; i < sums.length; i++) {
      if (u.findString(ops, sums[i].ops) < 0) { ops = u.addString(ops, sums[i].ops); }
    }
    return ops;
  }

  //1: first number equal in all sums, 2: second (or third fraction) equal, 0: none
  public static int allsame(onesum sums[]) {
    // The array must hold at least one sum. For fractions, only the third number is compared.
    if (sums[0].isfraction) {
      if (sums[0].n_numbers.length < 3) { return 0; }
      for (int i = 0; i < sums.length; i++) {
        if (!n.e(sums[i].n_numbers[2], sums[0].n_numbers[2])) { return 0; }
      }
      return 2;
    }
    boolean diff1 = false, diff2 = false;
    String first1 = sums[0].c1.display(null);
    String first2 = sums[0].c2.display(null);
    for (int i = 0; i < sums.length && (!diff1 || !diff2); i++) {
      if (!sums[i].c1.display(null).equals(first1)) { diff1 = true; }
      if (!sums[i].c2.display(null).equals(first2)) { diff2 = true; }
    }
    // When both the first and second numbers are equal in every sum, 1 wins.
    if (!diff1) { return 1; }
    if (!diff2) { return 2; }
    return 0;
  }

  public static int fixedvalnum(onesum sums[]) {
    int pos = fixedval(sums);
    if (pos >= 0 && sums.length > 0) { return sums[0].numbers[pos/2]; }
    return -1;
  }

  //position (in sa terms) of the number that is the same in all sums, or -1:
  public static int fixedval(onesum sums[]) {
    int first;
    for (first = 0; first < sums.length && sums[first] == null; first++) {}
    if (first >= sums.length) { return -1; }
    if (sums[first].isfraction) { return fixedvalfrac(sums); }
    nextpos:
    for (int i = 0; i < sums[first].numbers.length; i++) {
      for (int j = first+1; j < sums.length; j++) {
        if (sums[j] != null
            && (i >= sums[j].numbers.length || sums[j].numbers[i] != sums[first].numbers[i])) {
          continue nextpos;
        }
      }
      // Numbers sit at even positions in sa with operators between them, hence the doubling.
      // fixedvalnum halves it again.
      return i*2;
    }
    return -1;
  }

  public static int fixedvalfrac(onesum sums[]) {
    int first;
    for (first = 0; first < sums.length && sums[first] == null; first++) {}
    if (first >= sums.length) { return -1; }
    nextpos:
    for (int i = 0; i < sums[first].n_numbers.length; i++) {
      for (int j = first+1; j < sums.length; j++) {
        if (sums[j] != null && (i >= sums[j].n_numbers.length
            || !n.e(sums[j].n_numbers[i], sums[first].n_numbers[i]))) {
          continue nextpos;
        }
      }
      return i*2;
    }
    return -1;
  }

  public static String makestring(String ops, String parts[]) {
    String res = parts[0];
    for (int i = 1; i < parts.length; i++) {
      // ops needs at least parts.length-1 characters. For example, "+=" with 3, 4, 7 gives
      // "3+4=7".
      res = res + ops.charAt(i-1) + parts[i];
    }
    return res;
  }

  public static String makestring(String ops) {
    String res = "?";
    for (int i = 0; i < ops.length(); i++) {
      // For example, "+=" gives "?+?=?".
      res = res + ops.charAt(i) + "?";
    }
    return res;
  }

  //index of the format that the given values satisfy, or -1:
  public static int okfit(String formats[], String vals[], boolean frac) {
    if (fractionspec.hasratio()) {
      int num[] = new int[vals.length];
      for (int i = 0; i < vals.length; i++) { num[i] = Integer.parseInt(vals[i]); }
      // In ratio mode, four values a b c d fit when a*d == b*c. For example, 2 3 4 6 gives 12 ==
      // 12.
      if (num[0]*num[3] == num[1]*num[2]) { return 0; }
      return -1;
    }
    if (!frac) {
      int num[] = new int[vals.length];
      for (int i = 0; i < vals.length; i++) { num[i] = Integer.parseInt(vals[i]); }
      return okfit(formats, num);
    }
    for (int i = 0; i < formats.length; i++) {
      char ops[] = formats[i].toCharArray();
      n cur = new n(vals[0]);
      n left = n.n0;
      boolean divzero = false;
      // Evaluation runs strictly left to right with no precedence. At '=', the running value
      // becomes the left side.
      for (int j = 0; j < ops.length; j++) {
        if (ops[j] == '=') {
          left = cur;
          cur = new n(vals[j+1]);
        } else {
          // A division whose next value has d of 0 fails this format instead of being evaluated.
          if (ops[j] == u.div && new n(vals[j+1]).d == 0) { divzero = true; break; }
          cur = n.perform(cur, ops[j], new n(vals[j+1]));
        }
      }
      if (!divzero && n.e(cur, left)) { return i; }
    }
    return -1;
  }

  public static int okfit(String formats[], int num[]) {
    int left = 0;
    for (int i = 0; i < formats.length; i++) {
      // A format needs exactly one operator between each pair of numbers.
      if (formats[i].length() == num.length-1) {
        if (formats[i].length() == 3 && num.length == 4 && formats[i].charAt(2) == 'r') {
          //division with remainder
          if (num[1] > 0 && num[0]/num[1] == num[2] && num[0]%num[1] == num[3]) { return i; }
        } else {
          String expr = "";
          int j;
          for (j = 0; j < num.length-1; j++) {
            String part = expr + String.valueOf(num[j]);
            if (formats[i].charAt(j) == '=') {
              // Everything before '=' is evaluated as the left side. For example, "+=" with 3 4 7
              // gives left 7, which is compared with "7".
              left = new calc((byte) 0, part).getval();
              expr = "";
            } else {
              expr = part + formats[i].charAt(j);
            }
          }
          String part = expr + String.valueOf(num[j]);
          if (left == new calc((byte) 0, part).getval()) { return i; }
        }
      }
    }
    return -1;
  }

  //solve left == right (both linear in v[var]) for v[var] and check the result:
  boolean fits(int var, calc left, calc right) {
    // reject is static, so it is shared by every sum and must be cleared before each solve.
    reject = false;
    int l[] = {0, 0, 1, 0};
    left.getval(l, var, varval);
    int r[] = {0, 0, 1, 0};
    right.getval(r, var, varval);
    // Both sides come back from getval as four-slot coefficient arrays, and the value for v[var]
    // is num/den. It is kept only when den is non-zero and divides num exactly, so fractional
    // solutions are refused.
    int num = l[2]*r[0] - l[0]*r[2];
    int den = l[0]*r[3] + l[1]*r[2] - l[2]*r[1] - l[3]*r[0];
    if (den != 0 && num % den == 0) {
      // The assignment to varval[var] happens even when the range check then fails. The answer
      // also counts only if the static reject flag is still false after both evaluations.
      return fits(var, varval[var] = num/den) && !reject;
    }
    return false;
  }

  public int choosemissing(onesum tmp) {

      boolean select_this[];
      int i;
      if (askfor == null  ||  (askfor.length != tmp.sa.length && !tmp.gotdiv) ) {
        select_this = new boolean[tmp.sa.length];
        // Without usable askfor flags, ask for the result next to '=' when '=' is at either end,
        // or otherwise any number slot.
        if (tmp.ops.charAt(0) =='=') { select_this[0] = true; }
        else if (tmp.ops.charAt(tmp.ops.length()-1) == '=') { select_this[select_this.length-1] = true; }
        else {for (i = 0; i < select_this.length; i+=2) {select_this[i] = true;}}
      } else {

        if (tmp.commutepattern != null) {
          select_this = new boolean[askfor.length];
          for (i = 0; i < select_this.length  &&  (i/2) < tmp.commutepattern.length; i++) {
            int cp = (i/2);
            // Even slots hold numbers and are mapped through the commute pattern back to the
            // askfor flag of their original position. Odd slots keep their own flag.
            if ((i&1)==0) { select_this[i] = askfor[tmp.commutepattern[cp]*2]; }
            else { select_this[i] = askfor[i]; }
          }
        } else {
          select_this = askfor;
        }

      }
      int nsel = 0;

      for (i = 0; i < Math.min(select_this.length, tmp.sa.length); i++) {
        if (select_this[i]) { nsel++; }
      }
      if (nsel > 0) {
        int k = u.rand(nsel);
        for (i = 0; i < Math.min(select_this.length, tmp.sa.length); i++) {
          if (select_this[i]) {
            k--;
            if (k<0) {
              //checking if dont ask for anything that includes division by 0
              if ((tmp.gotmult || tmp.gotdiv)) {
                int nskipped =  0;
                for (int j = 0; j < tmp.sa.length; j++) {
                  if (tmp.sa[j].equals("(") || tmp.sa[j].equals(")")) { nskipped++; }
                }
                // nskipped counts every parenthesis in sa. It is subtracted before halving i into
                // an index of numbers.
                if (tmp.numbers[(i-nskipped)/2]!=0) {
                  for (int j = 0; j < tmp.numbers.length; j++) {
                    // If the chosen number is non-zero, switch to a zero number that may also be
                    // asked for. The last such zero wins.
                    if ((tmp.numbers[j]==0) && select_this[j*2]) {
                      i = j*2;
                    }
                  }
                }


              }
              tmp.setmissing(i);
              //just to skip the rest
              return i;
            }
          }
        }
      }
      // If nothing is selectable, the last element of sa becomes the missing one.
      tmp.setmissing(i=tmp.sa.length-1);
      return i;

    }

}
