package shark;

import java.util.Arrays;

public class sum
{ String[] formula;
/*
 the formulas the sums are made from; calc1 and calc2 hold the two sides
 of each one.
 */
byte[] counts;
/*
 *  How many sums to make from each formula. If a different number of sums
 *  is wanted than these add up to, they are scaled to match.
 */
int rangefrom;
int rangeto=10;
public boolean flag1, flag2, flag3;
/*
 * flag1 commutes the sums at random. flag2 and flag3 are passed on to
 * addremainders; flag3 also rules out division sums whose first number
 * ends in 9.
 */
public boolean commute;
public boolean facts2;
public boolean facts4;
/*
 * if commute is true, generate the original and commuted orders.
 * if facts2 is on, generate the original and second fact. facts4 makes
 * four facts from each sum.
 */
String crossboundary="";
/*
 * passed to onesum.crossboundaries(). A value starting with "N" also acts
 * like flag3.
 */
public boolean remainder;
/*
 * if true, remainders are added to the division sums.
 */
varc[] v;
/*
 * the variables used in the sums. It is parallel to varval, vused, canmissv
 * and vuse.
 */
int[] varval;
/*
 * the value currently chosen for each variable, used by getval(0, varval).
 */
int[] canmiss;
/*
 * negative if both sides of a formula must give the same value; otherwise
 * it is passed to fits().
 */
calc[] calc1, calc2;
/*
 * the two sides of each formula.
 */
boolean[] vused;
boolean[] canmissv;
/*
 * variables with this set get no values picked for them.
 */
byte[] vuse;
/*
 * index of the formula each variable belongs to.
 */
boolean grouped;
public boolean gotmult, gotdiv;
int[] specialrange;
/*
 *  for each formula, the variable that uses the special range.
 */
boolean[] specialrange2;
/*
 * This is parallel to specialrange. If true, that variable ranges up to
 * rangeto*rangeto; if false, its values are multiplied by rangeinc.
 */
int[] rangeinc;
/*
 * This is also parallel to specialrange.
 */
static boolean reject;
/*
 * cleared before a formula is evaluated; if it is set afterwards, the
 * values are not used.
 */
sum[] sumlist;
/*
 * the sum objects for each part. If set, sorted() joins up their results.
 */
int[] wantlist;
/*
 * Parallel to sumlist. The bottom eight bits are how many sums to ask that
 * part for (0 asks with -1). Bit 8+n marks the part as taking part in
 * extrasel[n].
 */
int[] extrasel;
/*
 * how many sums to select from the parts marked for each entry.
 */
onesum[] currsums;
/*
 * if empty is true, there are no sums.
 */
public boolean empty;
public boolean negatives;

public onesum[] sorted(int want)
{ onesum[] n;
  int[] mused, pos = new int[formula.length];
  onesum nn;
  int ii, jj, j, k, l;
  byte[] cnts = counts;
  int age, grp;
  boolean[] accepted;
  boolean[] uses;
  // The search gives up after three seconds, returning whatever it has found so far.
  long end = System.currentTimeMillis()+3000;
  if (empty)
   return (new onesum[0]);
  nn = null;
  if (sumlist != null)
  { onesum[][] s = new onesum[sumlist.length][];
    boolean[][] dropped = new boolean[sumlist.length][];
    boolean thispar = sumlist[0].grouped();
    for (l = 0; l < sumlist.length; l++)
    { if ((wantlist[l] & 255) != 0)
	s[l] = sumlist[l].sorted(wantlist[l] & 255);
      else
       s[l] = sumlist[l].sorted(-1);
      dropped[l] = new boolean[s[l].length];
    }	
    if (extrasel != null)
    { for (int i = 0 ; i < extrasel.length; i++)
      { if (thispar)
	{ int lab = 0,laa = 0;
	  for (int m = 0; m < s.length; m++)
	  { if ((wantlist[m] & (256 << i))!=0)
	    { int lastid = -1;
	      for (k = 0; k < s[m].length; k++)
	        if (k < (extrasel[i] / s.length) && laa < extrasel[i] || s[m][k].group == lastid)
		{ laa++; if (s[m][k].group != lastid) { lab++; lastid = s[m][k].group; }
		  s[m][k].group = lab;
		}
		else
		   dropped[m][k] = true;
  	    }
          }
        }
        else
        { int tot = 0, lc;
	  for (int m = 0; m < s.length; m++)
	  { if ((wantlist[m] & (256 << i)) != 0)
	      for (k = 0; k < s[m].length; k++)
		if (!dropped[m][k])
		  tot++;
          }
	  int[] sel = u.select(tot, extrasel[i]);
	  lc = 0; k = 0;
	  for (int m = 0; m < s.length; m++)
	  { if ((wantlist[m] & (256 << i)) != 0)
              for (l = 0; l < s[m].length; l++)
              { if (lc < sel.length && sel[lc] <= k) lc++;
		else
                  dropped[m][l] = true;
		k++;
              }
	  }
        }
      }
    }
    for (l = k = 0; l < s.length; l++)
      for (int m = 0; m < s[l].length; m++)
	if (!dropped[l][m])
	  k++;
    n = new onesum[k];
    k = 0;
    for (int m = 0; m < s.length; m++)
      next:
      for (j=0;j<s[m].length;j++)
	if (!dropped[m][j])
	{ if (!thispar && dupsum(s[m][j], n, k))
	  { // put back a dropped sum of this part instead, or failing that one of another part
	    int len = s[m].length;
	    int[] shuf = u.shuffle(u.select(len, len));
	    for (int x = 0; x < shuf.length; x++)
	      if (dropped[m][shuf[x]])
	      { dropped[m][shuf[x]] = false;
	        if (shuf[x] < j)
 	          n[k++] = s[m][shuf[x]];
	        continue next;
	      }
	    shuf = u.shuffle(u.select(s.length, s.length));
	    other:
	    for (l = 0; l < s.length; l++)
	    { int mm = shuf[l];
	      if (mm == m) continue;
	      len = s[mm].length;
	      int[] shuf1 = u.shuffle(u.select(len, len));
	      for (int y = 0; y < shuf1.length; y++)
		if (dropped[mm][shuf1[y]])
		{ dropped[mm][shuf1[y]] = false;
		  if (mm < m)
 	            n[k++] = s[mm][shuf1[y]];
		  break other;
		}
	    }
	  }
	  else
	  n[k++] = s[m][j];
        }
      if (k < n.length)
      { onesum[] tt = new onesum[k];
        System.arraycopy(n, 0, tt, 0, k);
        n = tt;
      }
      if (want > n.length && want != 30)
        n = getmore(n, want);
      Arrays.sort(n, compare1);
      for (k = 0; k < n.length; k++)
        n[k].missing = choosemissing(n[k]);
      currsums = n;
    return (n);
  }
  if (want < 0)
  { for (int i = want=0; i < counts.length; i++)
      want += counts[i];
    // Commuted, facts2 and grouped sets come in pairs, so an odd total is rounded up to the next
    // even number.
    if (!grouped && !commute && !facts2 || want % 2 != 1)
    { if (facts4 && want % 4 != 0)
        want = 10;
    }
    else
      want++;
  }
  else
  { if (counts.length > 1)
    { int tot = 0, got = 0;
      cnts = new byte[counts.length];
      for (int i = 0; i < counts.length; i++)
	{ cnts[i] = counts[i];
	  tot += counts[i];
	}
      if (tot != want)
      { for (int i = 0; i < counts.length; i++)
	{ cnts[i] = (byte) (counts[i] * want / tot);
	  got += cnts[i];
	}
	if (got < want)
	{ int[] ff = u.shuffle(u.select(counts.length, counts.length));
	  for (int i = 0; got < want; got++)
	    cnts[ff[i++ % ff.length]]++;
        }
      }
    }
  }
  jj = 0; age = 0; grp = 0;
  int[][] nums = new int[v.length][];
  int pool=1000;
  int nvars = 0;
  for (int i=0; i < v.length; i++)
    if (v[i] != null && !canmissv[i])
    { nums[i] = u.select(getselnum(i),
	pool);
      if (nums[i] == null || nums[i].length == 0)
	return (new onesum[0]);
      // Entries past the first third and then past the first half are appended again, so those
      // values come up more often.
      if (nums[i][nums[i].length - 1] < 10)
      { for (l = nums[i].length - 1; l > nums[i].length / 3; l--)
	  nums[i] = u.addint(nums[i], nums[i][l]);
        for (l = nums[i].length - 1; l >= nums[i].length / 2; l--)
	  nums[i] = u.addint(nums[i], nums[i][l]);
      }
      nums[i] = u.shuffle(nums[i]);
      nvars++;
    }
  // With only one variable, there cannot be more distinct sums than it has values.
  if (nvars == 1)
  { for (int i = 0; i < v.length; i++)
      if (v[i] != null && !canmissv[i])
        want = Math.min(want, nums[i].length);
  }
  int[] nextpos = new int[v.length];
  int[] lastcase = new int[v.length];
  int[] sel = nextpos;
  int ac;
  // Each accepted sum later becomes two sums (commute, facts2) or four (facts4). For example, want
  // 10 with facts4 gives ac 3, and so 12 sums.
  if (!commute && !facts2)
  { if (facts4)
     ac = (want + 3) / 4;
    else
     ac = want;
  }
  else
    ac = (want + 1) / 2;
  onesum[] n1 = new onesum[ac];
  mused = new int[formula.length];
  long[] mul = new long[formula.length];
  for (int i = 0; i < mul.length; i++)
    mul[i] = 1;
  // mul holds how many value combinations each formula has. Its largest value caps how many rounds
  // in a row may pass with nothing accepted.
  for (int i = 0; i < v.length; i++)
    if (nums[i] != null)
      if (grouped)
        mul[0] *= nums[i].length;
      else
       mul[vuse[i]] *= nums[i].length;
  for (int i = 1; i < mul.length; i++)
   mul[0] = Math.max(mul[0], mul[i]);
  accepted = new boolean[formula.length];
  uses = new boolean[formula.length];
  int numzero = 0;
  while (jj < ac && age < mul[0] && System.currentTimeMillis() < end)
  { j=jj;
    for (int i = 0; i < nextpos.length; i++)
      lastcase[i] = nextpos[i];
    for (int i = 0; i < v.length; i++)
    { if (nums[i] != null)
      { varval[i] = getsel(i, nums[i][sel[i]]);
      }
    }
    for (l = 0; l < formula.length && jj < ac; l++)
    { if (grouped || formula.length <= 1 || mused[l] < cnts[l])
      { accepted[l] = false;
	uses[l] = false;
        if (canmiss[l] < 0)
        { reject = false;
          if (calc1[l].getval(0, varval) == calc2[l].getval(0, varval) && !reject)
	  { nn = createsum(l, grp);
	    if (!dupsum(nn, n1, jj) && !nn.c1.equals(nn.c2)
	      && nn.crossboundaries(crossboundary))
              accepted[l] = true;
          }
        }
	else
	  if (fits(canmiss[l], calc1[l], calc2[l]))
	  { nn = createsum(l, grp);
	    if (!dupsum(nn, n1, jj) && !nn.c1.equals(nn.c2)
	      && nn.crossboundaries(crossboundary))
              accepted[l] = true;
	  }
        if (nn != null)
	{ if (nn.c1.equals(nn.c2))
	      accepted[l] = false;
	  // With negatives set, at least one number must be below zero.
	  if (negatives && u.min(nn.numbers) >= 0) accepted[l] = false;
	  // Fact sets need every number at least 2 and the first two numbers different, so the related
	  // facts differ from the original.
	  if (facts2 || facts4 || commute)
	  { for (k=0;k<nn.numbers.length;k++)
	      if (nn.numbers[k]<2) accepted[l] = false;
	    if (nn.numbers[0]==nn.numbers[1]) accepted[l]=false;
	  }
	  if (!gotmult && !gotdiv
	      && (nn.c1.outrange(rangefrom, rangeto) || nn.c2.outrange(rangefrom, rangeto)))
	      accepted[l] = false;
	  else if (commute && (new onesum(new calc(nn.c1), new calc(nn.c2), 0, this).commute().s.equals(nn.s)))
            accepted[l] = false;
	}
	if (accepted[l] && runningGame.currGameRunner != null)
	{ if (runningGame.nozeros)
	  { for (k=0;k<nn.numbers.length;k++)
	      if (nn.numbers[k]==0) accepted[l]=false;
          }
	    
	  if (runningGame.noones)
	  { if (nn.gotmult||nn.gotdiv)
	    { for (k=0;k<nn.numbers.length;k++)
	        if (nn.numbers[k]==1) accepted[l]=false;
            }
   	  }
	  if (runningGame.nomultzeros)
	  { if (nn.gotmult||nn.gotdiv)
	    { for (k=0;k<nn.numbers.length;k++)
	        if (nn.numbers[k]==0) accepted[l]=false;
            }
          }
        }
	if (accepted[l] && nn.gotdiv && remainder)
	{ if ((flag3||crossboundary.startsWith("N"))&&nn.numbers[0]%10==9) accepted[l] = false;
	  // A divisor of 1 can never leave a remainder.
	  if (nn.numbers[1]==1) accepted[l] = false;
	}
	// Across the whole run at most two zero numbers are let through; after that, any sum with a
	// zero is turned away.
	if (accepted[l] && nn.numbers != null)
	  for (k=0;k<nn.numbers.length;k++)
	    if (nn.numbers[k]==0)
	      if (numzero >= 2) accepted[l] = false;
	      else numzero++;
	if (accepted[l])
	{ n1[jj++]=nn;
	  mused[l]++;
	  age = 0;
	}
	else if (grouped)
	{ jj = j;
	  accepted[0] = false;
	  break;
	}
      }
    }
    if (grouped) grp++;
    age++;
    // A variable moves on when its formula's sum was accepted. Otherwise the formula's variables
    // step like an odometer: once one of them moves without wrapping, uses stops the rest, and a
    // wrap carries on to the next.
    for (int i = 0; i < v.length; i++)
    { if (nums[i] != null)
      { if ((grouped && accepted[0]) || accepted[vuse[i]] || !uses[vuse[i]])
        { sel[i]++;
          if (sel[i] >= nums[i].length)
          { if (nums[i].length == pool)
              nums[i] = u.shuffle(u.select(getselnum(i),
						pool));
            sel[i] = 0;
          }
	  else
	    uses[vuse[i]] = true;
	}
      }
    }
  }
  if (ac > jj)
  { onesum[] f = new onesum[jj];
    System.arraycopy(n1, 0, f, 0, jj);
    n1 = f;
  }
  if (flag1)
    randomcommute(n1, grouped);
  if (remainder)
    addremainders(n1, flag2, flag3 || crossboundary.startsWith("N"));
  if (!grouped)
    Arrays.sort(n1, compare1);
  if (commute)
  { onesum[] n2 = new onesum[jj * 2];
    ii = 0;
    for (int i = 0; i < jj; i++)
    { n1[i].group = i;
      n2[ii++] = n1[i];
      n2[ii++] = (new onesum(new calc(n1[i].c1), new calc(n1[i].c2), i, this)).commute();
    }
    n1 = n2;
  }
  if (facts2)
  { onesum[] n2 = new onesum[jj * 2];
    ii = 0;
    for (int i = 0; i < jj; i++)
    { n1[i].group = i;
      n2[ii++] = n1[i];
      n2[ii++] = (new onesum(new calc(n1[i].c1), new calc(n1[i].c2), i, this)).fact2();
    }
    n1 = n2;
  }
  if (facts4)
  { onesum[] n2 = new onesum[jj * 4];
    ii = 0;
    for (int i = 0; i < jj; i++)
    { n1[i].group = i;
      onesum tt;
      tt = n2[ii++] = (new onesum(new calc(n1[i].c1), new calc(n1[i].c2), i, this)).fact1of4();
      n2[ii++] = (new onesum(new calc(tt.c1), new calc(tt.c2), i, this)).commute();
      tt = n2[ii++] = (new onesum(new calc(tt.c1), new calc(tt.c2), i, this)).fact2();
      n2[ii++] = (new onesum(new calc(tt.c1), new calc(tt.c2), i, this)).commute();
    }
    n1 = n2;
  }
  for (int i = 0; i < n1.length; i++)
  { if (grouped && i > 0 && n1[i].group != n1[i-1].group)
      n1[i].missing = n1[i-1].missing;
    else
      n1[i].missing = choosemissing(n1[i]);
  }
  currsums = n1;
  return (n1);
}

boolean grouped()
{ return (grouped || commute || facts2 || facts4);
}

onesum[] getmore(onesum[] n,int want)
{ int num,state;
  long end = System.currentTimeMillis()+3000;
  onesum[] n1 = new onesum[want];
  onesum[] nt,nn;
  for (num = 0; num < n.length ; num++)
    n1[num] = n[num];
  // Each round asks for a fresh set and keeps only the new sums. It stops when the array is full,
  // when a round adds nothing or after three seconds, so the result can be shorter than want.
  for (state = 0; num < n1.length && state == 0 && System.currentTimeMillis()<end; )
  { nn = sorted(-1);
    state = 1;
    for (int i = 0; i < nn.length && num < n1.length; i++)
      if (!dupsum(nn[i], n1, num))
      { n1[num++] = nn[i];
	state=0;
      }
  }
  if (num < n1.length)
  { nt = new onesum[num];
    System.arraycopy(n1, 0, nt, 0, num);
    n1 = nt;
  }
   return (n1);
}

boolean dupsum(onesum nn, onesum[] nt, int num)
{ for (int i=0;i<num;i++)
  { if (nn.c1.equals(nt[i].c1) && nn.c2.equals(nt[i].c2)) return true;
  }
  return false;
}

int getselnum(int n)
{ if (!vused[n]) return (0);
  if (v[n] == null)
    return (Math.max(0,rangeto-rangefrom+1));
  else
    switch(v[n].vtype)
    { case 0: return ((specialrange[vuse[n]] == n && specialrange2[vuse[n]])?
		      Math.max(0,rangeto*rangeto-rangefrom+1):
		      Math.max(0,rangeto-rangefrom+1));
      case 1: return (Math.max(0,v[n].vto-v[n].vfrom+1));
      // The count is the product of the digit ranges, so dfrom "12" and dto "35" give 3*4=12
      // values, matching the hm values getsel can decode.
      case 2: int tot=1;
	      int[] varset,varsettop;
	      varset = new int[v[n].dfrom.length()];
	      varsettop = new int[v[n].dfrom.length()];
	      for (int i=0;i<v[n].dfrom.length();i++)
	      { varset[i] = v[n].dfrom.charAt(i)&0xf;
		varsettop[i] = Math.max(0,(v[n].dto.charAt(i)&0xf)-
					varset[i]+1);
		tot *= varsettop[i];
	      }
	      return (tot);
      case 3: return (v[n].values.length);
    }
  return (0);
}

int getsel(int n,int hm)
{ int ii;
  if (!vused[n]) return(0);
  if (v[n] == null)
    return (rangefrom+hm);
  else
    switch(v[n].vtype)
    { case 0: return ((specialrange[vuse[n]] == n && !specialrange2[vuse[n]])?
	      (rangefrom+hm)*rangeinc[vuse[n]]:(rangefrom+hm));
      case 1: return (v[n].vfrom+hm);
      case 2: for (int i=ii=0;i<v[n].dfrom.length();i++)
	      { int f,t;
		f = v[n].dfrom.charAt(i)&0xf;
		t = v[n].dto.charAt(i)&0xf;
		// Each character of dfrom and dto gives one digit's low and high bound, and hm is split
		// across the digits with the first character taking the lowest part. Example: dfrom "12",
		// dto "35" gives ranges of 3 and 4; hm 5 gives 1+5%3=3, then hm 1 gives 2+1%4=3, so 33.
		ii = ii*10 + f+hm%(t-f+1);
		hm /= (t-f+1);
	      }
              return (ii);
      case 3: return (v[n].values[hm]);
    }
  return (0);
}

}
