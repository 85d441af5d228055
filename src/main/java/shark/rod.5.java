package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

public class rod extends mover {
  public rodspec spec;
  rod group[];
  public int fitadd;
  public int val;
  public int target = -1;
  public int type;
  public int unith;
  public int unitw;
  public rod splitup[];
  public int x1;
  public int x2;
  public int x3;
  public int x4;
  public int y2;
  public int y3;
  public int y4;
  public boolean neg;
  public boolean nonum;
  boolean isfraction;
  public static int depthboost = 1;
  public n fr;

  public static class rodspec {
    public boolean numinside;
    public boolean vert;  
    public boolean showindividual;
    public boolean show3d;
    public boolean selectgroup = false;
    public boolean selectpart;
    public boolean canadd;
    public boolean mousecontrol = false;
    public boolean linerods = false;
    public boolean surround;
    public byte allow = 0;
    public byte numpos;
    public Font font;
    public Font bigfont;
    public FontMetrics m;
    public FontMetrics mb;
    public n.nspec nspec;
    public n.nspec bignspec;
    public int unit;
    public int dim;
    public int inc3d;
    public int numberh;
    public int numberw;
    int incx;
    int incx2;
    int incy;
    int maxht;
    public byte blockwhere;
    public int lborder = 4;
    public int rborder = 4;
    public int tborder = 4;
    public int bborder = 4;
    public Color invisiblecolor;
  }
 
  /**
   * Builds one rod for the whole of val and attaches it to the mouse; the spec is copied first so
   * clearing its borders and surround leaves the caller's spec unchanged.
   */
  public static void attachrod(runMovers movers, rodspec spec, int val) {
  	spec = copyspec(spec);
  	spec.surround = false;
  	spec.bborder = spec.lborder = spec.tborder = spec.rborder = 0;
  	resize(spec);
    // The place value passed is that of val's leading digit, e.g. 305 gives 100.
    rod R = new rod(val, u.tenpower[u.numberlen(val)-1], spec);
	    // Sizes are kept in units of 1/16384 of the screen: 51 pixels on an 800-pixel-wide screen
	    // gives 51*16384/800 = 1044.
	    R.w = ((R.unitw) * spec.unit + 1)
	        * 16384 / movers.screenwidth;
	    R.h = ((R.unith) * spec.unit + 1)
	        * 16384 / movers.screenheight;
    movers.moveWithMouse(R);
  }
  
  /**
   * One rod per decimal digit, most significant first, each holding digit times place value: 305
   * gives 300, 0, 5. Zero digits still get a rod, and every rod shares the same group array.
   */
  public static rod[] setuprods(rodspec spec, int val) {
    int l = u.numberlen(val);
    int j = u.tenpower[l-1];
    rod r[] = new rod[l];
    for (int i = 0; i < l; i++) {
      r[i] = new rod(val / j % 10 * j, j, spec);
      r[i].group = r;
      j /= 10;
    }
    return r;
  }

  /**
   * The array length follows endval's digit count, so a shorter val gets leading zero rods: val 5
   * with endval 300 gives 0, 0, 5.
   */
  public static rod[] setuprods(rodspec spec, int val, int endval) {
    int l = u.numberlen(endval);
    int j = u.tenpower[l-1];
    rod r[] = new rod[l];
    for (int i = 0; i < l; i++) {
      r[i] = new rod(val / j % 10 * j, j, spec);
      r[i].group = r;
      j /= 10;
    }
    return r;
  }

  /**
   * Splits val into rods of ten plus a remainder, e.g. 23 gives 10, 10, 3. A val of zero or less
   * gives an empty array.
   */
  public static rod[] linerods(runMovers movers, rodspec spec, int val, int x, int y,
  	int w, int h) {
  	spec = copyspec(spec);
  	spec.linerods = true;
  	spec.vert = false;
  	spec.surround = false;
  	spec.show3d = false;
  	spec.bborder = spec.lborder = spec.tborder = spec.rborder = 0;
    // Rounds up, so 23 needs 3 rods.
    int l = val/10;
    if (val%10!=0) l++;
    rod r[] = new rod[l];
    int i=0;
    while(val>0) {
    	if (val>10) r[i]=new rod(10,10,spec);
    	else r[i]=new rod(val,1,spec);
    	r[i].group = r;
    	val-=10; i++;
    }
	size(r,w*movers.screenwidth/16384,h*movers.screenheight/16384);
	display(movers,r,x,y,w,h);
	spec.show3d = true;
    return r;
  }
    
  /**
   * Like setuprods but zero digits are skipped and the array trimmed: 305 gives 300, 5.
   */
  public static rod[] setuprods2(rodspec spec, int val) {
    int used = 0;
    int l = u.numberlen(val);
    int j = u.tenpower[l-1];
    rod r[] = new rod[l];
    for (int i = 0; i < l; i++) {
    	if((val / j % 10 * j)!=0) {
    		r[used] = new rod(val / j % 10 * j, j, spec);
	      r[used].group = r;
    	  used++;
    	}
      j /= 10;
    }
    if (used < l) {
    	rod a[] = new rod[used];
    	System.arraycopy(r,0,a,0,used);
    	r=a;
    }
    return r;
  }
    
  /**
   * Adds val digit by digit onto an existing group. If val has more digits, the old rods are moved
   * to the right end so units stay last, and the new leading slots are filled below.
   */
  public static rod[] addrods(rod r[], int val) {
    int posval = Math.abs(val);
    int l = u.numberlen(posval);
    rodspec spec= r[0].spec; 
    rod r2[] = r;
    if (l > r.length) {
    	r = new rod[l];
    	System.arraycopy(r2, 0, r, l - r2.length, r2.length);
    }
    int j = u.tenpower[r.length-1];
    for (int i = 0; i < r.length; i++) {
      int i2 = posval / j % 10 * j;
      if (val < 0) i2 = -i2;  
      if (r[i]==null) r[i] = new rod(i2,j,spec);
      else if (r[i].val+i2==0) {
      	r[i].splitup = null;
      	r[i].setval(0);
      }
      else if (r[i].splitup==null || i2==0) {
      	int oldval = r[i].val;
      	if (r[i].neg) oldval = -oldval;
      	// When either side is zero the sum is shown as one value; otherwise both parts are kept as
      	// a split.
      	if ( i2==0 || r[i].val==0) r[i].setval(oldval + i2);
      	else r[i].splitup(new int[] {oldval,i2});
      }
      else r[i].splitup(u.addint(r[i].getsplits(),i2));
      r[i].group = r;
      j /= 10;
    }
    redisplay(r);
    return r;
  }
    
  /**
   * Works right to left through r1, moving each rod so its right end sits at mypointer. When the
   * current r2 rod's remaining value is smaller than the next r1 rod, that remainder is broken
   * into new rods. Running i2 down to -1 lets any r2 rods left over once r1 is used up be broken
   * up too. Returns null if no rods were made.
   */
  static rod[] fitinside(rod r1[], rod r2[], int movertick) {
    int mypointer = r2[r2.length-1].x3;
    int ival=0, i2=r1.length-1;
    int j=r2.length-1;
    rod newrods[] = null;
    while(i2>=-1) {
      while((i2<0 && j>=0 ) || (i2>=0 && r2[j].val-ival<r1[i2].val)) {
        rod r[] = setuprods(r2[j].spec, r2[j].val-ival);
        int x = r2[j].x;
        int y = r2[j].y;          
        runMovers m = r2[j].manager;
        for (int i = 0; i < r.length; i++) {
        	r[i].manager = r1[0].manager;
          r[i].nonum = true;
          r[i].w = r[i].width();
          r[i].h = r[i].depth();
          if (r[i].type==10) {
            r[i].x = (r2[j].x2+ r[i].val/r[i].type*3*r[i].spec.unit) * 16384 / m.screenwidth - r[i].w;
            r[i].y = (r2[j].y4) * 16384 / m.screenheight - r[i].h;
          } else {
            r[i].x = (r2[j].x4) * 16384 / m.screenwidth - r[i].w;
            r[i].y = (r2[j].y2+ r[i].val/r[i].type*3*r[i].spec.unit) * 16384 / m.screenheight - r[i].h;
          }
          x += r[i].w;
          y += r[i].h;
        }
        if (newrods==null) newrods = r;
        else {
          rod r3[] = new rod[newrods.length + r.length];
          System.arraycopy(newrods, 0, r3, 0, newrods.length);
          System.arraycopy(r, 0, r3, newrods.length, r.length);          
          newrods = r3;
        }          
        j--;
        ival=0;
        if (j>=0) mypointer = r2[j].x3;
      }
      if(i2<0) break;
      r1[i2].moveto(r1[i2].x+ (mypointer - r1[i2].x3) * 16384 / r1[i2].manager.screenwidth,
                   r1[i2].y+ (r2[j].y3 - r1[i2].y3) * 16384 / r1[i2].manager.screenheight, movertick);
      // Moves mypointer left by the width of the rod just placed.
      mypointer -= r1[i2].x3-r1[i2].x1;
      ival += r1[i2].val;
      i2--;
    }
    return newrods;
  }
  
  /**
   * Only rods whose place value equals type get fitadd; missing leading rods are created as zero.
   */
  public static rod[] fitadd(rod r[], int type, int val) {
    int l = u.numberlen(val);
    rodspec spec= r[0].spec; 
    rod r2[] = r;
    if (l > r.length) {
    	r = new rod[l];
    	System.arraycopy(r2, 0, r, l - r2.length, r2.length);
    }
    int j = u.tenpower[r.length-1];
    for (int i = 0; i < r.length; i++) {
      if (r[i]==null) r[i] = new rod(0,j,spec);
      if (r[i].type==type) r[i].fitadd = val;
      r[i].group = r;
      j /= 10;
    }
    redisplay(r);
    return r;
  }
  
  public static rod[] setuptargetrods(rodspec spec, int val) {
    int l = u.numberlen(val);
    int j = u.tenpower[l-1];
    rod r[] = new rod[l];
    for (int i = 0; i < l; i++) {
      r[i] = new rod(0, j, spec);
      r[i].group = r;
      // Rods start at zero, and target holds the digit they should reach.
      r[i].target = val / j % 10;
      j /= 10;
    }
    return r;
  }
  
  public static rod[] setupemptyrods(rodspec spec, int val) {
    int l = u.numberlen(val);
    int j = u.tenpower[l-1];
    rod r[] = new rod[l];
    for (int i = 0; i < l; i++) {
      r[i] = new rod(0, j, spec);
      r[i].group = r;
      j /= 10;
    }
    return r;
  }
  
  public static void size(rod r[], int w, int h) {
  	if (r.length==0) return;
    rodspec spec = r[0].spec;
    int unitw = -4;
    for (int i = 0; i < r.length; i++) {
      unitw += r[i].unitw;
      if (r[i].type==10 && r[i].spec.vert) unitw += (19 - r[i].val/r[i].type)*3; 
    }
   	int maxht = maxht(r);
    // The unit is never below 1. The spec is only updated when its unit is unset or larger, so
    // rods sharing a spec keep the smallest unit that fits.
    int unit = Math.max(1, Math.min(w / Math.max(unitw, 4), h / maxht));
    if (spec.unit == 0 || unit < spec.unit) {
     	spec.unit = unit;
      spec.dim = unit * 3;
      spec.inc3d = unit;
      spec.maxht = maxht;
      spec.font = u.numfont(spec.dim*depthboost, spec.dim*depthboost-2, 12);
      if (r[0].isfraction) {
        n ns[] = new n[r.length];
        for (int i = 0; i < r.length; i++) ns[i] = r[i].fr;
        n.sizefont(ns, spec.nspec = new n.nspec(), spec.dim-2, spec.dim-6);
      }
      spec.m = sharkStartFrame.mainFrame.getFontMetrics(spec.font);
      spec.bigfont = spec.font.deriveFont(3f*spec.font.getSize()/2f);
      spec.mb = sharkStartFrame.mainFrame.getFontMetrics(spec.bigfont);
      spec.numberh = spec.m.getAscent();
      spec.numberw = spec.m.charWidth('0');        
       // When numpos is 2 and the number is not inside, 4*dim/3 extra is reserved: dim 12 adds 16.
       spec.incx = spec.lborder + ((spec.numinside||spec.numpos!=2)?0:4) *spec.dim/3;
      spec.incx2 = spec.rborder + ((spec.numinside||spec.numpos!=3)?0:4) *spec.dim/3; 
      spec.incy = spec.bborder + ((spec.numinside||spec.numpos!=5)?0:4) *spec.dim/3;
    }
  }

  /* for small rods that don't have to be related to each other */
  public static void size2(rod r[], int w, int space, int width, int height) {  
    rodspec spec = r[0].spec;
    int unitw = 0;
    int maxht = maxht(r);
    for (int i = 0; i < r.length; i++) unitw += r[i].unitw;
    // Unlike size, the unit never goes below 3.
    int unit = Math.max(3, Math.min(width / (unitw*w + 4+4*space*2), height / maxht));
    if (spec.unit == 0 || unit < spec.unit) {
     	spec.unit = unit;
      spec.dim = unit * 3;
      spec.inc3d = unit;
      spec.maxht = maxht;
      spec.font = u.numfont(spec.dim, spec.dim-2, 12);
      spec.m = sharkStartFrame.mainFrame.getFontMetrics(spec.font);
      spec.bigfont = spec.font.deriveFont(3f*spec.font.getSize()/2f);
      spec.mb = sharkStartFrame.mainFrame.getFontMetrics(spec.bigfont);
      spec.numberh = spec.m.getAscent();
      spec.numberw = spec.m.charWidth('0');        
       spec.incx = spec.lborder + ((spec.numinside||spec.numpos!=2)?0:4) *spec.dim/3;
      spec.incx2 = spec.rborder + ((spec.numinside||spec.numpos!=3)?0:4) *spec.dim/3; 
      spec.incy = spec.bborder + ((spec.numinside||spec.numpos!=5)?0:4) *spec.dim/3;
    }
  }

  public static void resize(rodspec spec) {
     spec.incx = spec.lborder + ((spec.numinside||spec.numpos!=2)?0:4) *spec.dim/3;
    spec.incx2 = spec.rborder + ((spec.numinside||spec.numpos!=3)?0:4) *spec.dim/3; 
    spec.incy = spec.bborder + ((spec.numinside||spec.numpos!=5)?0:4) *spec.dim/3;
  }
  
  static int maxht (rod r[]) {
    int maxht=0;
    rodspec spec = r[0].spec;
   for (int i = 0; i < r.length; i++) {
      int unith =0;
        // Extra height is added only when spec.allow exceeds the rod's value times its type.
        if (spec.allow>r[i].val*r[i].type) {
          if (r[i].type==1) { 
            if (!spec.vert) unith=r[i].unith;
            else unith=r[i].unith+(spec.allow-r[i].val)*3;
          }
          else if (r[0].type==10) { 
            if (spec.vert) unith=r[i].unith;
            else unith=r[i].unith+(spec.allow-r[i].val/10)*3;
          }
          else if (r[0].type==100) { 
            unith=r[i].unith+(spec.allow-r[i].val/100);
          }          
          else { // type==1000
            if (!spec.vert) unith=r[i].unith;
            else unith=r[i].unith+(10-r[i].val/1000)*10;
          }
        }
        else unith = r[i].unith;
        if (unith > maxht) maxht = unith;
	  }
   return maxht;	
  }

  static int maxht2 (rod r[]) {
    int maxht=0;
    rodspec spec = r[0].spec;
   for (int i = 0; i < r.length; i++) {
      int unith = r[i].unith;
       if (unith > maxht) maxht = unith;
	  }
   return maxht;	
  }


  public static void removeMovers(rod r[]) {
    for (int i = 0; i < r.length; i++) {
      r[i].manager.removeMover(r[i]);
    }
  }
  
}
