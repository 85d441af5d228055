package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.Arrays;

public class rod extends mover {
    public rodspec spec;
    public int val;    
    public int actual;
    public int target=-1;
    public int type;
    public int unitw;

    public rod[] splitup;
    public Color color1,color2;

    public int x1,x2,x3,x4;
    public int y1,y2,y4;
    public boolean neg;

    public boolean notbg;

    public static class rodspec {
	public boolean numinside,vert,showindividual,show3d,selectgroup,selectpart,canadd,mousecontrol,linerods,surround;
	public byte allow,numpos;
	public Font font,bigfont;
	public FontMetrics m, mb;
	public n.nspec nspec,bignspec;
	public int unit,dim,inc3d,numberh,numberw;	
	int incx,incx2,incy,maxht;
	public byte blockwhere;	// 1: middle, 3: right, 6: evenly spaced
	public int lborder=4,rborder=4,tborder=4,bborder=4;
	public Color invisiblecolor;
    }
    

    public static void redisplay(rod[] r) {
	int x=0,y=0,w0=0,w=0;
	runMovers manager=null;
	int inc=0;
	// The layout origin and manager come from the first rod that already has a manager, so at
	// least one rod must have one.
	for (int i=0; i<r.length; i++)
	    if (r[i].manager!=null) {
		x=r[i].x;
		y=r[i].y;
		manager=r[i].manager;
		break;
	    }	
	rodspec spec=r[0].spec;
	// Pixel sizes become the 0..16384 logical coordinate space: unitw 2, unit 20, screenwidth 800
	// gives 2*20*16384/800 = 819.
	int h=spec.maxht*spec.unit*16384/manager.screenheight;
	for (int i=0; i<r.length; i++) {
	    // w0 keeps the old total width so the resized block is realigned inside the span it used
	    // to fill.
	    w0=w0+r[i].w;
	    r[i].w=r[i].unitw*spec.unit*16384/manager.screenwidth;
	    w=w+r[i].w;
	    r[i].h=h;
	}
	switch (spec.blockwhere) {
	    case 1:	// middle
		x=x+w0/2-w/2;
		break;
	    case 3:	// right
		x=x+w0-w;
		break;
	    case 6:
		// Evenly spaced: the width left over is shared as a gap after each rod, with half a gap
		// before the first.
		inc=(w0-w)/r.length;
		x=x+inc/2;
		break;	    
	}
	for (int i=0; i<r.length; i++) {
	    if (!manager.isMover(r[i]))
		manager.addMover(r[i],x,y);
	    else {
		r[i].x=r[i].tox=x;
		r[i].y=r[i].toy=y;
	    }
	    x=x+r[i].w+inc;
	}
	manager.copyall=true;
    }

    public static void display(runMovers manager,rod[] r,int x,int y,int w0,int height) {
	int w=0,inc=0;
	rodspec spec=r[0].spec;
	int h=spec.maxht*spec.unit*16384/manager.screenheight;
	y=y+(height-h)/2;
	for (int i=0; i<r.length; i++)  {
	    r[i].w=r[i].unitw*spec.unit*16384/manager.screenwidth;
	    w=w+r[i].w;
	    r[i].h=h;
	}
	switch (spec.blockwhere) {
	    case 1:	// middle
		x=x+(w0-w)/2;
		break;
	    case 3:	// right
		x=x+w0-w;
		break;
	    case 6:
		inc=(w0-w)/r.length;
		break;
	}
	for (int i=0; i<r.length; i++) {
	    // Here the spare width is added to each rod's own width rather than left as gaps.
	    r[i].w=r[i].w+inc;
	    manager.addMover(r[i],x,y);
	    x=x+r[i].w;
	}
    }

    public static void move(rod[] r,Rectangle rect,int time) {
	int w=0;
	rodspec spec=r[0].spec;
	// y holds the target width, not a coordinate; rods keep their own y and only slide sideways.
	int x=rect.x,y=rect.width;
	int h=spec.maxht*spec.unit*16384/r[0].manager.screenheight;
	for (int i=0; i<r.length; i++) 
	    w=w+r[i].w;
	switch (spec.blockwhere) {
	    case 1:	// middle
		x=x+(y-w)/2;
		break;
	    case 3:	// right
		x=x+y-w;
		break;
	}
	for (int i=0; i<r.length; i++) {
	    r[i].moveto(x,r[i].y,time);
	    x=x+r[i].w;
	}
    }

    public static Rectangle bounds(rod[] r) {
	// x2 and y1 track the smallest corner and x1 and y2 the largest; 16384 is the top of the
	// coordinate range.
	int x1=0,y2=0,x2=16384,y1=16384;
	for (int i=0; i<r.length; i++) {
	    x2=Math.min(x2,r[i].x);
	    y1=Math.min(y1,r[i].y);
	    x1=Math.max(x1,r[i].x+r[i].w);
	    y2=Math.max(y2,r[i].y+r[i].h);
	}
	return new Rectangle(x2,y1,x1-x2,y2-y1);
    }

    public static int width(rod[] r) {
	int w=0;
	for (int i=0; i<r.length; i++) 
	    w=w+r[i].w;
	return w;
    }
    
    public static rod[] carry(rod[] r,int place) {
	// move 10's from place/10 position to place position
	if (r==null)  return null;
	for (int i=0; i<r.length; i++) {
	    if (r[i].type!=place/10)
		continue;
	    if (r[i].val<r[i].type*10)
		continue;
	    // A rod holding exactly ten of its units is emptied; a larger one keeps its value with a
	    // negative ten-unit part split off. With place 100, a tens rod of 130 splits into
	    // {130,-100}.
	    if (r[i].val==r[i].type*10) {
		r[i].splitup=null;
		r[i].actual=0;
		r[i].setval(0);
	    }
	    else if (r[i].splitup!=null)
		r[i].splitup(u.addint(r[i].getsplits(),-r[i].type*10));
	    else 
		r[i].splitup(new int[] {r[i].val,-r[i].type*10});
	    // Only the first matching rod is carried; null means nothing could be carried.
	    return addrods(r,place);
	}
	return null;
    }

    // replaces rod of value place with rods of value place/10
    public static rod[] decompose(rod[] r,int place) {
	if (r==null)  return null;
	// The place value is taken away first, then given to the rod after the one of type place as an
	// extra part.
	r=addrods(r,-place);
	for (int i=0; i<r.length-1; i++) {
	    if (r[i].type!=place)
		continue;
	    if (r[i+1].splitup!=null)
		r[i+1].splitup(u.addint(r[i+1].getsplits(),place));
	    else if (r[i+1].val!=0)
		r[i+1].splitup(new int[] {r[i+1].neg ? -r[i+1].val : r[i+1].val,place});
	    else
		r[i+1].setval(place);
	    return r;
	}
	return null;
    }

    public static int findsplit(rod[] r) {
	if (r!=null)
	    for (int i=0; i<r.length; i++)
		if (r[i].splitup!=null) 
		    return r[i].val;	
	return -1;
    }

    int[] getsplits() {
	if (splitup==null)  return null;
	int[] split=new int[splitup.length];
	for (int j=0; j<splitup.length; j++)
	    split[j]=splitup[j].neg ? -splitup[j].val : splitup[j].val;
	return split;
    }

    public static boolean replacesplit(rod[] r,int place) {	// merge split parts into one of value place
	if (r==null)
	    return false;
	for (int i=0; i<r.length; i++) {
	    if (r[i].splitup!=null) {
		if (r[i].val==place) {
		    r[i].splitup=null;
		    r[i].actual=place;
		    redisplay(r);
		    return true;
		}		
		int[] split=r[i].getsplits();
		// With parts {3,4,5} and place 7, the 3 and 4 merge into one part at the lowest position,
		// giving {7,5}.
		int[] combos=rod.iscombo(split,place);		// positions of parts adding up to place
		if (combos!=null) {
		    int[] split2=new int[split.length-combos.length+1];
		    Arrays.sort(combos);		// positions come back in reverse order
		    System.arraycopy(split,0,split2,0,combos[0]);
		    split2[combos[0]]=place;
		    int x=combos[0]+1,y=x,j=1;
		    for (; x<split.length; x++) {
			if (j<combos.length && x==combos[j])
			    j++;
			else split2[y++]=split[x];
		    }
		    r[i].splitup(split2);
		    return true;
		}		
	    }
	}
	return false;
    }

    public static int[] iscombo(int[] positions,int goal) {
	for (int i=0; i<positions.length; i++) {
	    if (positions[i]==0)
		continue;
	    if (positions[i]==goal)
		return new int[] {i};
	    if (positions[i]<goal) {
		int newgoal=goal-positions[i];
		int savei=positions[i];
		// The part is zeroed while the rest is searched so it cannot be used twice, and restored
		// before returning. Zero parts are never chosen.
		positions[i]=0;
		int[] combo=iscombo(positions,newgoal);
		positions[i]=savei;
		if (combo!=null)
		    return u.addint(combo,i);
	    }
	}
	return null;
    }

    public static int[] extrabuttons(rod[] r,boolean allowcarry) {
	int[] button=null;
	for (int i=0; i<r.length; i++) {
	    if (r[i].splitup!=null) {
		int[] split=r[i].getsplits();
		button=u.addint(button,allcombo(split));
	    }
	    if (allowcarry && r[i].val>=r[i].type*10) 
		button=u.addint(button,100000+r[i].type*10);
	}
	return button;
    }

    // returns array of possible positive sums of consecutive-order subsets of split
    static int[] allcombo(int[] split) {
	return allcombo(split,0,0);
    }

    /**
     * start is the running sum so far; each later part is tried after j, so sums follow the parts'
     * order. Only positive sums are kept, and repeats are possible.
     */
    static int[] allcombo(int[] split,int start,int begin) {
	int[] value=null;
	for (int j=begin; j<split.length; j++) {
	    int new1=start+split[j];
	    if (new1>0)
		value=u.addint(value,new1);
	    if (j<split.length-1) {
		int[] x=allcombo(split,new1,j+1);
		if (x!=null)
		    value=u.addint(value,x);
	    }
	}
	return value;
    }
	
    public static int totval(rod[] r) {
	int t=0;
	for (int i=0; i<r.length; i++)
	    t=t+r[i].val;
	return t;
    }

    public static rod getrod(rod[] r,int type) {
	int w=0;
	// assume no duplicates here
	for (int i=0; i<r.length; i++) 
	    if (r[i].type==type)
		return r[i];
	
	return null;
    }

    static rod[] dummyontop(rod[] moved) { 
	rod[] dummyrods=new rod[moved.length];
	for (int j=0; j<moved.length; j++) {
	    dummyrods[j]=new rod(moved[j]);
	    // Copies sit at the moved rods' positions and are marked notbg so they are drawn as
	    // foreground.
	    dummyrods[j].notbg=true;
	    moved[j].manager.addMover(dummyrods[j],moved[j].x,moved[j].y);
	}
	return dummyrods;
    }
    
    public static boolean canaction(onesum o) {
	if (o.fromsum!=null && o.fromsum.negatives)  return false;
	if (u.min(o.numbers)<0)  return false;
	if (o.gotmult || o.gotdiv) 
	    return (u.max(o.numbers)<=100 && u.min(o.numbers)>0) && u.over(o.numbers,10)<=1 && o.sa.length==5 && o.equalpos==3;
	return u.max(o.numbers)<=100 && u.min(o.numbers)>0;
    }

    public static void movetoadd(rod[] y,rod moving,int time) {
	// which part of rod y does moving go to
	rod yroad=getrod(y,moving.type);
	runMovers manager=y[0].manager;
	if (yroad==null) {
	    // no rod of this type: land beside the nearest larger or smaller one
	    if (totval(y)>=moving.type*10) {
		int p=moving.type*10;
		rod yroad2=null;
		while ((yroad2=getrod(y,p))==null)
		    p=p*10;
		moving.moveto(moving.x+(yroad2.x4-moving.x1)*16384/manager.screenwidth,
			      moving.y+(yroad2.y2-moving.y2)*16384/manager.screenheight,time);
	    }
	    else {
		int p=moving.type/10;
		rod yroad2=null;
		while ((yroad2=getrod(y,p))==null)
		    p=p/10;
		moving.moveto(moving.x+(yroad2.x1-moving.x4)*16384/manager.screenwidth,
			      moving.y+(yroad2.y2-moving.y2)*16384/manager.screenheight,time);
	    }
	}
	else if (yroad.type==1&&yroad.spec.vert||yroad.type==10&&!yroad.spec.vert||yroad.type==1000)
	    moving.moveto(moving.x+(yroad.x1-moving.x1)*16384/manager.screenwidth,
			  moving.y+(yroad.y2-moving.y4)*16384/manager.screenheight,time);
	else if (yroad.type==1&&!yroad.spec.vert||yroad.type==10&&yroad.spec.vert)
	    moving.moveto(moving.x+(yroad.x3-moving.x1)*16384/manager.screenwidth,
			  moving.y+(yroad.y2-moving.y2)*16384/manager.screenheight,time);
	else if (yroad.type==100)
	    moving.moveto(moving.x+(yroad.x2-moving.x1)*16384/manager.screenwidth,
			  moving.y+(yroad.y2-moving.y1)*16384/manager.screenheight,time);
	moving.manager.bringtotop(moving);
    }

    static rod[] splitfordivide(rod[] r,int sub) {
	int t=totval(r);
	runMovers manager=r[0].manager;
	rodspec spec=copyspec(r[0].spec);
	spec.numpos=0;
	// Room for at most 100 pieces.
	rod[] rl=new rod[100];
	int j=0,done=0,rnext=0,num=0,x=r[0].x,y=r[0].y+r[0].h,y1=y,side=0;
	while (done<t) {
	    int num2=Math.min(sub,t-done);
	    // A group of sub units that crosses a multiple of ten is drawn as two pieces: the first
	    // fills the current column, the second starts the next. With done 8 and sub 4, that gives
	    // 2 and 2.
	    if (done/10!=(done+num2-1)/10) {	// splits into 2
		rl[j]=new rod(10-(done%10),1,spec);
		rl[j].manager=manager;
		rl[j].h=rl[j].depth();
		rl[j].w=rl[j].width();
		if (side==0) {
		    rl[j].color1=rodcolor[sub];
		    rl[j].color2=rodcolor2[sub];
		}
		else {	// alternate colors
		    rl[j].color2=rodcolor[sub];
		    rl[j].color1=rodcolor2[sub];
		}
		manager.addMover(rl[j],x,y-rl[j].h);
		done=done+num2;
		num=num+num2;
		int oldy=y1;
		if (num>r[rnext].val) {		
		    // move to next rod
		    x=r[++rnext].x;
		    num=0;
		}
		else x=x+spec.dim*16384/manager.screenwidth;
		j++;
		rl[j]=new rod(done%10,1,spec);
		rl[j].manager=manager;
		rl[j].h=rl[j].depth();
		rl[j].w=rl[j].width();
		rl[j].color1=rodcolor[sub];
		rl[j].color2=rodcolor2[sub];		
		manager.addMover(rl[j],x,oldy-rl[j].h);
		y=y1-rl[j].val*spec.dim*16384/manager.screenheight;
		side=1;
	    }
	    else {
		rl[j]=new rod(num2,1,spec);
		rl[j].manager=manager;
		rl[j].h=rl[j].depth();
		rl[j].w=rl[j].width();
		if (side==0) {
		    rl[j].color1=rodcolor[sub];
		    rl[j].color2=rodcolor2[sub];
		}
		else {	// alternate colors
		    rl[j].color2=rodcolor[sub];
		    rl[j].color1=rodcolor2[sub];
		}
		manager.addMover(rl[j],x,y-rl[j].h);
		done=done+num2;		
		num=num+num2;
		// A full column restarts at the base and colour order; otherwise the next group stacks
		// above it in the other colour.
		if (done%10==0) {
		    y=y1;
		    side=0;
		    if (num>=r[rnext].val) {		
			// move to next rod
			x=r[++rnext].x;
			num=0;
		    }
		    else x=x+spec.dim*16384/manager.screenwidth;
		}
		else {
		    y=y-rl[j].val*spec.dim*16384/manager.screenheight;
		    side=side^1;
		}
	    }
	    j++;
	}
	rod[] rl2=new rod[j];
	System.arraycopy(rl,0,rl2,0,j);
	return rl2;
    }

    public static class actionrods extends runMovers.afterDraw {
	int curr1=-1,curr2=-1;
	int accumno,currtype,currpos,carrytype;
	sum.calc[] calc1,calc2,c;
	sum.calc cc;
	int maxlen;
	long nexttime;
	rod single,single2;
	rod[] accumulator,diffrods,target;
	public boolean crossedeq,lastaction,doneadds,fix1;
	Rectangle diffrect;
	runMovers manager;
	grid grid,grid2;	
	int sofar,currdiff,vpos;
	sum fromsum;
	byte lastact;
	final static byte MOVE=1;
    }

}
