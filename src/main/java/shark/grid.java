/*
 * Draws and animates a counting grid of up to 10x10 cells whose occupancy lives in taken[],
 * indexed column + row*10 whatever the grid's width, with optional per-cell colours that override
 * a quadrant shading. paint renders the cells and, while wantmark is set and nothing is selected,
 * turns the mouse position into the marked count. movelump cuts a block of taken cells into a new
 * moving grid that flies, possibly turning, to free space in another grid, where endmove1 writes
 * the cells in and retires the mover. The inner actiongrid is a timed step machine that animates
 * addition, subtraction, multiplication or division on these cells.
 */
package shark;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

public class grid extends mover {
	/**
	 * Index is (taken ? 2 : 0) plus 1 in the two off-diagonal 5x5 quadrants, so free cells
	 * alternate white/light grey by quadrant and taken cells alternate the rod colour and its
	 * darker shade.
	 */
	public Color color[]={Color.white,Color.lightGray,rod.rodcolor[1],rod.rodcolor[1].darker()};
	public Color textcolor=Color.white;
	Color addcolor[]={Color.blue.brighter(),Color.blue};
	public Color border;
	public static int MOVETIME=1000;
	public int across=10;
	public int down=10;
	public int marked;
	public boolean wantmark;
	public rod.rodspec spec;
	public boolean movetosquare;
	public long movedone;
	int from[],to[];
	/**
	 * Fixed 10x10 store indexed x + y*10, so across and down must not exceed 10.
	 */
	public boolean taken[]=new boolean[100];
	public boolean rotate;
	public boolean moving;
	public boolean nototal;
	public boolean selected;
	/**
	 * Lumps sent out by this grid that have not landed: movelump adds one, the lump's endmove1
	 * takes one away.
	 */
	public int spawned;
	public boolean squaremult,hdivide,exactpos,dividing,spots;
	public int hdivide2;
	public int showmult,showmultupto;
	public int path[];
	public int pathpos;

	/**
	 * Per-cell overrides on the same x + y*10 indexing; a null array or entry falls back to the
	 * quadrant colours in paint.
	 */
	public Color cellcolor[];
	/**
	 * Snapshot of the first currval overrides taken before an add or subtract path, restored by
	 * addarrow below its lower bound.
	 */
	public Color savecolors[];
	public byte arrow[]=new byte[100];
	static final byte UP=1,DOWN=2,LEFT=3,RIGHT=4;
	/**
	 * movein[k] flags a dot flying into cell k from screen pixel point movefrom[k], starting at
	 * game time startmove[k].
	 */
	boolean movein[];
	Point movefrom[];
	public static final int GRIDMOVETIME=800;
	long startmove[];
	/**
	 * Set only on a spawned lump: where it lands and which grid sent it.
	 */
	grid targetg;
	grid sourceg;
	Rectangle targetr;
	grid othergrid;
	/**
	 * Pairs each of the first marked cells with itself, rebuilds taken with only those cells set,
	 * and stops the count from following the mouse.
	 */
	public void movetosquare() { 
		from=new int[marked];
		to=new int[marked];
		taken=new boolean[100];
		for (int i=0;i<marked;i++) {
			from[i]=to[i]=i;
			taken[i]=true;
		}
		wantmark=false;
		movetosquare=true;
		movedone=0L;
	}
	/**
	 * Lays out max(marked, showmultupto) cells row by row at the grid's own width but stores them
	 * at x + y*10; e.g. across 5, marked 7 sets cells 0-4, 10 and 11. An unchanged n returns
	 * before taken is refreshed.
	 */
	public void setmarked(int n) {
		if (marked==n)
			return;
		marked=n;
		int max=Math.max(marked, showmultupto);
		for (int x=0;x<across;x++)
			for (int y=0;y<down;y++)
				taken[x+y*10]=x+y*across<max;
	}
	public void clear() {
		marked=0;
		for (int i=0;i<taken.length;i++)
			taken[i]=false;
		cellcolor=null;
	}

	public grid(rod.rodspec spec,int dx,int dy) {
		super(false);
		this.spec=spec;
		mouseSensitive=true;
		keepMoving=true;
		noSpriteIfOver=true;
		across=dx;
		down=dy;
	}

	/**
	 * The first click on a grid with a nonzero count freezes it, since paint stops tracking the
	 * mouse while selected is true.
	 */
	public void mouseClicked1() {
		if (marked>0&&!selected) {
			selected=true;
			return;
		}
	}

	static final int TIMEPERMOVE=200;
	/**
	 * Runs from paint when the lump arrives: each lump cell's colour is copied into the target
	 * grid and marked taken, then this mover is flagged for removal. With rotate, lump cell (i, j)
	 * lands at column targetr.x + down-1-j, row targetr.y + i, a clockwise quarter turn on screen.
	 */
	void endmove1(){
		if (targetg!=null) {
			if (targetg.cellcolor==null)
				targetg.cellcolor=new Color[100];
			sourceg.spawned--;
			for (int i=0;i<across;i++)
				for (int j=0;j<down;j++) {
					int n=rotate?targetr.x+down-1-j+(targetr.y+i)*10:targetr.x+i+(targetr.y+j)*10;
					targetg.taken[n]=true;
					targetg.cellcolor[n]=cellcolor[i+j*10];
				}
		}
		kill=true;
	}
	public void setmarked2() { }
	/**
	 * Length of the unbroken taken run from index 0 in the 10-wide store; the first free cell ends
	 * the count.
	 */
	int tottaken() {
		int i;
		for (i=0;i<100&&taken[i];i++)
			;
		return i;
	}
	/**
	 * Needs cellcolor allocated; with spots, every taken cell gets color[2] regardless of
	 * quadrant.
	 */
	void setcolors() {
		for (int i=0;i<across;i++) for (int j=0;j<down;j++) {
			if (spots&&taken[i+j*10])  
				cellcolor[i+j*10]=color[(taken[i+j*10]?2:0)];
			else
				cellcolor[i+j*10]=color[(taken[i+j*10]?2:0)+(((i>=5)^(j>=5))?1:0)];
		}
	}
	boolean noblue;
	@Override
	public void paint(Graphics g,int x0,int y0,int bw,int bh) {
		int i=0,j=0;
		sharkpoly p=null;
		int dim=spec.dim;
		int gw=across*dim;
		int gh=down*dim;
		if (wantmark&&manager!=null&&!selected) {
			if (marked==0) 
				fixedy=0;
			// Column count includes the cell under the pointer, clamped to 0..across; the row is
			// clamped to 0..down.
			i=Math.min(across, Math.max(0, (manager.mousexs-x0)/dim+1));
			j=Math.min(down, Math.max(0, (manager.mouseys-y0)/dim));
			// Beside the grid the column count drops to 0 and the row is remembered in fixedy; on
			// the right the pointed row counts as full, so across 10 at row 2 gives 30 there but
			// 20 on the left.
			if (manager.mousexs<x0||manager.mousexs>x0+gw) { //outside region
				i=0;
				fixedy=j;
				if (manager.mousexs>x0+gw) {
					if (j<down) {
						i=0;
						j++;
					}
				}
			}
			// Without exactpos, moving inside the grid only changes the columns of the remembered
			// row.
			if (exactpos)
				setmarked(i+j*across);
			else {
				if (manager.mousexs>=x0&&manager.mousexs<=x0+gw)
					setmarked(i+fixedy*across);
				else
					setmarked(0+j*across);
			}
			// During division the group size follows the count, held between 2 and half of
			// showmultupto.
			if (dividing)
				showmult=Math.max(2,Math.min(showmultupto/2,marked));
			setmarked2();
		}
		int arr[]=null;
		// Path start, selected position and count are sorted so dots can be shaded by which bound
		// they lie below; path must be non-null here.
		if (selectedpos>0) {
			arr=new int[] {path[0],selectedpos,marked};
			Arrays.sort(arr);
		}
		for (i=0;i<across;i++) for (j=0;j<down;j++) {
			int n=i+j*10;
			// Precedence: an override in cellcolor, else black for a taken dot cell, else the
			// quadrant colour.
			Color c=cellcolor!=null&&cellcolor[n]!=null?cellcolor[n]:spots&&taken[i+j*10]?Color.black:color[(taken[i+j*10]?2:0)+(((i>=5)^(j>=5))?1:0)];
			if (!rotate) {
				int x=x0+i*dim;
				int y=y0+j*dim;
				Color mb=c;
				// In dot mode the square keeps its free quadrant shade and c colours only the dot
				// on top.
				if (spots) {
					mb=color[((i>=5)^(j>=5))?1:0];
					g.setColor(mb);
				}
				else
					g.setColor(c);
				g.fillRect(x,y,dim,dim);
				g.setColor(mb.darker());
				g.drawRect(x,y,dim,dim);
				if (spots&&(taken[n]||selectedpos>0&&(
						selectedpos>n||path!=null&&(path[0]>n)))) {
					if (selectedpos>0&&arr!=null) {
						if (n<arr[0])
							g.setColor(Color.black);
						else
							g.setColor(addcolor[0]);
						// Cells below the middle bound are filled unless they sit at or above the
						// lowest bound while the top two bounds coincide and the count is below
						// the path start; the rest get outlines.
						if (n<arr[1]&&(n<arr[0]||arr[1]!=arr[2]||marked>=path[0]))
							g.fillOval(x+dim/6, y+dim/6, dim*2/3, dim*2/3);
						else
							g.drawOval(x+dim/6, y+dim/6, dim*2/3, dim*2/3);
					}
					else {
					// Every other block of showmult cells is tinted, e.g. showmult 3 tints 3-5,
					// 9-11 and so on.
					if (showmult>0&&(n/showmult&1)!=0&&!noblue)
						g.setColor(addcolor[0]);
					else
						g.setColor(c);
					g.fillOval(x+dim/6, y+dim/6, dim*2/3, dim*2/3);
					}
					if (squaremult&&hdivide) {
						int d=dim/8;
						g.setColor(Color.red);
						g.fillRect(x, y+dim-d, dim, d*2);
					}
				}
			}
			else {
				g.setColor(c);
				// Rotated lumps turn about their own centre, converted from units where 16384
				// spans the screen, through an angle rising to a right angle as ti elapses since
				// starttime, then held.
				p=sharkpoly.rect(x0+i*dim, y0+j*dim, dim,dim,
						(x+w/2)*manager.screenwidth/16384,(y+h/2)*manager.screenheight/16384,Math.PI/2*Math.min(ti,sharkGame.gtime()-starttime)/ti);
				g.fillPolygon(p);
				g.setColor(c.darker());
				g.drawPolygon(p);
			}
		}
//		draw multiples
		if (showmult!=0) {
			// A bar follows every showmult-th cell up to showmultupto, or up to the taken run when
			// that is zero; e.g. showmult 4, n 12 puts bars after cells 3, 7 and 11.
			int n=showmultupto!=0?showmultupto:tottaken();
			g.setColor(Color.red);
				int d=dim/8;
				int dx2=0;
				int dy2=0;
			for (i=showmult-1;i<n;i+=showmult) {
			// The bar straddles the cell's right edge, d into the cell and d beyond it.
			int ox2=x0+(i%10)*dim+dim-d;
			int oy2=y0+(i/10)*dim;
				g.fillRect(ox2,oy2,d*2,dim);
				dx2=ox2;
				dy2=oy2;
			}
		}
		if (hdivide2!=0) {
			g.setColor(Color.red);
			for (i=1;i<=hdivide2;i++)
				g.fillRect(x0,y0+i*dim-dim/8,dim*10,dim/4);
		}
		if (border!=null) {
			g.setColor(border);
			g.drawRect(x0,y0,dim*across,dim*down);
			g.drawRect(x0-1,y0-1,dim*across+2,dim*down+2);
		}
		g.setFont(spec.bigfont);
		String s=""+marked;
		int sw=spec.mb.stringWidth(s);
		int ha=spec.mb.getAscent();
		int ox=x0+gw/2-sw/2;
		// The total sits midway down the filled rows, capped so the text fits; e.g. dim 20, across
		// 10, marked 35, ascent 15 gives y0+30, above the last row's top at 60-15.
		int oy=y0+Math.min(gh-ha,(marked-1)/across*dim)/2;
		if (marked>0&&!nototal) {
			g.setColor(Color.black);
			int y2=marked<=across?y0:Math.min(oy,y0+(marked-1)/across*dim-ha);
			g.drawString(s, ox, Math.max(y2,y0)+spec.mb.getAscent());
		}
		if (movein!=null)
			for (int mi=0;mi<100;mi++) {
			if (movein[mi]) {
				long t=sharkGame.gtime();
				// After MOVETIME the dot becomes a taken cell; before that it moves linearly from
				// movefrom to its cell, weighted by elapsed and remaining time.
				if (t>startmove[mi]+MOVETIME) {
					taken[mi]=true;
					movein[mi]=false;
				}
				else {
					g.setColor(cellcolor[mi]);
					int xm=x0+(mi%10)*dim;
					int ym=y0+(mi/10)*dim;
					g.fillOval((int)((xm*(t-startmove[mi])+movefrom[mi].x*(startmove[mi]+MOVETIME-t))/MOVETIME)+dim/6, (int)((ym*(t-startmove[mi])+movefrom[mi].y*(startmove[mi]+MOVETIME-t))/MOVETIME)+dim/6, dim*2/3, dim*2/3);
				}
			}
		}
		// A lump lands once its x equals its target x.
		if (moving) {
			if (tox==x) 
				endmove1();
		}
	}
	/**
	 * Trims s and r in place to a shared size, matching equal sides (crosswise when the block must
	 * turn), else using the smaller width and height. Those source cells are freed here, copied
	 * with getcolor shading into a new moving grid, and sent to g over GRIDMOVETIME.
	 */
	public void movelump(Rectangle s,Rectangle r,grid g) {
		int dim=spec.dim;
		if (s.width==r.width)
			s.height=r.height=Math.min(s.height, r.height);
		else if (s.height==r.height)
			s.width=r.width=Math.min(s.width, r.width);
		else if (s.width==r.height) {
			s.height=r.width=Math.min(s.height, r.width);
		}
		else if (s.height==r.width)
			s.width=r.height=Math.min(s.width, r.height);
		else {
			s.width=r.width=Math.min(s.width, r.width);
			s.height=r.height=Math.min(s.height, r.height);
		}
		grid m=new grid(spec,s.width,s.height);
		m.cellcolor=new Color[100];
		m.moving=true;
		for (int i=0;i<s.width;i++)
			for (int j=0;j<s.height;j++) {
				m.cellcolor[i+j*10]=getcolor(s.x+i,s.y+j);
				taken[s.x+i+(s.y+j)*10]=false;
				m.taken[i+j*10]=true;
			}
		// Pixel offsets are converted to the scale where 16384 spans the screen.
		m.x=x+s.x*dim*16384/manager.screenwidth;
		m.y=y+s.y*dim*16384/manager.screenheight;
		m.w=s.width*dim*16384/manager.screenwidth;
		m.h=s.height*dim*16384/manager.screenheight;
		m.targetg=g;
		m.sourceg=this;
		m.targetr=r;
		manager.addMover(m, m.x,m.y);
		spawned++;
		// A turning lump is aimed so its centre meets the centre of r, since it pivots on its
		// centre; e.g. s 2x5 into r 5x2 at (0,0) is offset 1.5 cells right and 1.5 up.
		if (s.width!=r.width) {
			m.rotate=true;
			m.moveto(g.x+(r.x*2+r.width-s.width)*dim*16384/2/manager.screenwidth, g.y+(r.y*2+r.height-s.height)*dim*16384/2/manager.screenheight,
					GRIDMOVETIME);
		}
		else
			m.moveto(g.x+r.x*dim*16384/manager.screenwidth, g.y+r.y*dim*16384/manager.screenheight, GRIDMOVETIME);
	}
	/**
	 * Tries, in order, to match taken cells here with free cells in g: a same-width copy of whole
	 * rows plus the partial row, rows or columns of ten, the top-left 5x5 block, half-row and
	 * half-column runs in every pairing, then the biggest free block in g. Returns whether a lump
	 * was sent.
	 */
	public boolean movelump(grid g) {
		Rectangle s,r;
		boolean moved=false;
		if (across==g.across&&marked<=g.across*g.down&&taken[0]) {
			// e.g. across 10, marked 23: rows 0-1 move as one 10x2 lump and cells 20-22 as a 3x1
			// lump, each to the same place in g.
			if (marked/across>0)
				movelump(new Rectangle(0,0,across,marked/across),
					new Rectangle(0,0,across,marked/across),g);
			if (marked%across>0)
				movelump(new Rectangle(0,marked/across,marked%across,1),
					new Rectangle(0,marked/across,marked%across,1),g);
			return true;
		}
		if ((s=g.rowsof10(true))!=null&&(r=rowsof10(false))!=null) {
			movelump(r,s,g);
			return true;
		}
		if ((s=g.block5x5(true))!=null&&(r=block5x5(false))!=null) {
			movelump(r,s,g);
			return true;
		}
		if ((s=g.hrowsof5(true))!=null&&(r=hrowsof5(false))!=null) {
			movelump(r,s,g);
			moved=true;
		}
		else if ((s=g.vrowsof5(true))!=null&&(r=vrowsof5(false))!=null) {
			movelump(r,s,g);
			moved=true;
		}
		else if ((s=g.hrowsof5(true))!=null&&(r=vrowsof5(false))!=null) {
			movelump(r,s,g);
			moved=true;
		}
		else if ((s=g.vrowsof5(true))!=null&&(r=hrowsof5(false))!=null) {
			movelump(r,s,g);
			moved=true;
		}
		else if ((s=g.maxblock(true))!=null&&(r=findblock(false,s))!=null) {
			movelump(r,s,g);
			moved=true;
		}
		return moved;		
	}
	//draw: look for free cells instead of taken ones
	Rectangle rowsof10(boolean draw) {
		// Returns the leading run of full rows (width 10) or columns (height 10) from index 0
		// whose cells all match; null if the first fails or neither side is 10.
		if (across==10) {
			int i=0,j=0;
			for (;i<down;i++) {
				// !(draw ^ !taken[k]) holds when the cell matches: taken if draw is false, free if
				// draw is true.
				for (j=0;j<10&&!(draw^!taken[j+10*i]);j++)
					;
				if (j<10) {
					if (i>0)
						return new Rectangle(0,0,10,i);
					break;
				}
			}
			if (i<down) return null;
			return new Rectangle(0,0,10,down);
		}
		else if (down==10) {
			int i=0,j=0;
			for (;i<across;i++) {
				for (j=0;j<10&&!(draw^!taken[i+10*j]);j++)
					;
				if (j<10) {
					if (i>0)
						return new Rectangle(0,0,i,10);
					break;
				}
			}
			if (i<across) return null;
			return new Rectangle(0,0,across,10);
		}
		return null;
	}
	/**
	 * Longest run of consecutive rows whose left five cells match, then on a 10-wide grid the
	 * right five, which win only when strictly longer; a width-5 rectangle or null.
	 */
	Rectangle hrowsof5(boolean draw) {
		int y=0;
		Rectangle ro=new Rectangle();
		ro.width=5;
		if (across>=5) {
			int i,j=0,last=0;
			for (i=0;i<down;i++) {
				for (j=0;j<5&&!(draw^!taken[j+10*i]);j++)
					;
				if (j<5) {
					// A failing row closes the run begun at last; the run ending at the last row
					// is checked after the loop.
					if (i-last>ro.height) {
						ro.height=i-last;
						ro.y=last;
					}
					last=i+1;
				}
			}
			if (i-last>ro.height) {
				ro.height=i-last;
				ro.y=last;
			}
		}
		if (across==10) {
			int i,j=0,last=0;
			for (i=0;i<down;i++) {
				for (j=5;j<10&&!(draw^!taken[j+10*i]);j++)
					;
				if (j<10) {
					if (i-last>ro.height) {
						ro.height=i-last;
						ro.y=last;
						ro.x=5;
					}
					last=i+1;
				}
			}
			if (i-last>ro.height) {
				ro.height=i-last;
				ro.y=last;
				ro.x=5;
			}
		}
		return ro.height>0?ro:null;
	}
	/**
	 * Runs of columns whose top five cells match, then on a 10-tall grid the bottom five; a
	 * height-5 rectangle or null.
	 */
	Rectangle vrowsof5(boolean draw) {
		int y=0;
		Rectangle ro=new Rectangle();
		ro.height=5;
		if (down>=5) {
			int i,j=0,last=0;
			for (i=0;i<across;i++) {
				for (j=0;j<5&&!(draw^!taken[j*10+i]);j++)
					;
				if (j<5) {
					if (i-last>ro.width) {
						ro.width=i-last;
						ro.x=last;
					}
					last=i+1;
				}
			}
			if (i-last>ro.width) {
				ro.width=i-last;
				ro.x=last;
			}
		}
		if (down==10) {
			int i,j=0,last=0;
			for (i=0;i<across;i++) {
				for (j=5;j<10;j++) {
					if((draw^!taken[j*10+i])) {
						if (i-last>ro.width) {
							ro.width=i-last;
							ro.x=last;
							ro.y=5;
						}
						last=i+1;
					}
				}
			}
			if (i-last>ro.width) {
				ro.width=i-last;
				ro.x=last;
				ro.y=5;
			}
		}
		return ro.width>0?ro:null;
	}
	/**
	 * Largest block of matching cells with top-left corner (x0, y0): each row narrows the width to
	 * its first mismatch and the best area is kept, e.g. row widths 4, 3, 3, 1 give areas 4, 6, 9,
	 * 4, so 3x3. Zero size when (x0, y0) fails.
	 */
	Rectangle maxblock(boolean draw,int x0,int y0) {
		int j=0,max=across-x0,h=down-y0;
		Rectangle ro=new Rectangle(x0,y0,0,0);
		for (int y=y0;y<down;y++) {
			for (int x=x0;x<=across;x++) {
				// x == across is tested first, so the edge counts as a mismatch without reading
				// past the row.
				if (x==across||(draw^!taken[y*10+x])) {
					max=Math.min(max,x-x0);
					if (max==0) 
						return ro;
					h=y-y0+1;
					if (max*h>ro.width*ro.height) {
						ro.width=max;
						ro.height=h;
					}
					break;
				}
			}
		}
		return ro;
	}
	/**
	 * Tries every matching cell as a corner; ties keep the first in row order; null when nothing
	 * matches.
	 */
	Rectangle maxblock(boolean draw) {
		int j=0,w,h;
		Rectangle ro=new Rectangle();
		for (int y=0;y<down;y++) {
			int x=0;
			for (x=0;x<across;x++) {
				if (!(draw^!taken[y*10+x])) {
					Rectangle ro1=maxblock(draw,x,y);
					if (ro1.width*ro1.height>ro.width*ro.height)
						ro=ro1;
				}
			}
		}
		return ro.width>0?ro:null;
	}	
	Rectangle findblock(boolean draw,Rectangle s) {
		Rectangle ro=new Rectangle();
		for (int y=down-1;y>=0;y--) {
			for (int x=across-1;x>=0;x--) {
				if (!(draw^!taken[y*10+x])) {
					Rectangle ro1=maxblock(draw,x,y);
					if (ro1.width>=s.width&&ro1.height>=s.height&&ro1.width*ro1.height<=ro.width*ro.height||
							ro1.width>=s.height&&ro1.height>=s.width&&(ro1.width*ro1.height<ro.width*ro.height))
						ro=ro1;
				}
			}
		}
		// A kept block is cut to s, or to s turned when only that way fits.
		if (ro.width>0) {
			if (ro.width>=s.width&&ro.height>=s.height) {
				ro.width=s.width;
				ro.height=s.height;
			}
			else {
				ro.width=s.height;
				ro.height=s.width;
			}
			return ro;
		}
		// Otherwise the biggest matching block has its longer side cut to a side of s it can take,
		// e.g. 6x2 for s 3x4 becomes 4x2; movelump trims the rest.
		ro=maxblock(draw);
		if (ro==null)
			return null;
		if (ro.width>=ro.height) {
			if (!(s.width>=s.height&&ro.width>=s.width)) {
				if (s.width<s.height&&ro.width>=s.height)
					ro.width=s.height;
			}
			else
				ro.width=s.width;
		}
		else {
			if (!(s.height>=s.width&&ro.height>=s.height)) {
				if (s.height<s.width&&ro.height>=s.width)
					ro.height=s.width;
			}
			else
				ro.height=s.height;
		}
		return ro;
	}
	/**
	 * Top-left 5x5 rectangle only when all 25 cells match.
	 */
	Rectangle block5x5(boolean draw) {
		if (across>=5&&down>=5) {
			for (int j=0;j<5;j++) for (int i=0;i<5;i++) 
				if (draw^!taken[i+j*10])
					return null;
			return new Rectangle(0,0,5,5);
		}
		return null;
	}
	/**
	 * Shading from taken state and quadrant only, ignoring cellcolor.
	 */
	Color getcolor(int i,int j) {
		return color[(taken[i+j*10]?2:0)+(((i>=5)^(j>=5))?1:0)];
	}
	
	/**
	 * Between counts j and n in either order: saved colours come back below the smaller, cells up
	 * to the larger are taken and painted c, and everything from the larger on is freed and
	 * cleared; e.g. 23 to 27 paints 23-26. savecolors must cover the smaller count.
	 */
	public void addarrow(int j,int n,Color c) {
		boolean desc=false;
		if (n<j) desc=true;
		int k=Math.min(j,n);
		int k2=Math.max(j,n);
		if (savecolors!=null)
			System.arraycopy(savecolors, 0, cellcolor, 0, k);
		for (int i=k;i<k2;i++) {
				taken[i]=true;
				cellcolor[i]=c;
		}
		for (int i=k2;i<100;i++) {
			taken[i]=false;
			cellcolor[i]=null;
		}
	}
	/**
	 * execute calls next once game time passes nexttime; each step sets lastact and a new
	 * deadline. Groups come from calc1, then calc2.
	 */
	public class actiongrid extends runMovers.afterDraw {
		sum.calc cc;
		/**
		 * accumno is the term the count starts from; currtype the place value in work; currval and
		 * nextval the count before and after a step; incval the amount per step.
		 */
		int accumno,
		  currtype,currpos,carrytype,currdiff,currval,nextval,incval;
		int curr1=-1;
		int curr2=-1;
		sum.calc[] calc1,calc2;
		sum.calc[] c;
		int maxlen; //# of digits in biggest arg
		long nexttime;
		boolean crossedeq,lastaction,doneadds,donesubs,doingmissing,fix1;
		runMovers manager;
		sum fromsum;
		int sofar,vpos;
		int movemark,currmark,nextmark;
		int specialinc[];
		/**
		 * Switches the grid to dots without a total and waits one MOVETIME before the first group.
		 */
		public actiongrid(sum.calc[] calc1,sum.calc[] calc2,runMovers manager,sum fromsum) {
			this.calc1=calc1;
			this.calc2=calc2;
			this.fromsum=fromsum;
			this.manager=manager;
			nexttime=sharkGame.gtime()+MOVETIME;
			lastact=PAUSEATSTART;
			spots=true;
			nototal=true;
			cellcolor=new Color[100];
		}
		/**
		 * Starts the next group from calc1, then calc2, skipping hasmissing groups and only
		 * starting ones with several terms. When both run out, the other side's current group
		 * starts once (crossedeq) if the side left has no hasmissing term; otherwise the demo
		 * ends.
		 */
		void nextactiongroup() {
			if (curr1+1<calc1.length&&!calc1[curr1+1].hasmissing()) {
				curr1++;
				if (calc1[curr1].c!=null&&calc1[curr1].c.length>1) {
					start(calc1[curr1]);
					lastaction=curr1==calc1.length-1&&calc2.length==1&&calc2[0].missing;
					return;
				}
			}
			if (curr2+1<calc2.length&&!calc2[curr2+1].hasmissing()) {
				curr2++;
				if (calc2[curr2].c!=null&&calc2[curr2].c.length>1) {
					start(calc2[curr2]);
					lastaction=curr2==calc2.length-1&&calc1.length==1&&calc1[0].missing;
					return;
				}
			}
			curr1=Math.max(0,curr1);
			curr2=Math.max(0,curr2);
			if (!calc1[curr1].hasmissing()&&!crossedeq) {
				crossedeq=true;
				start(calc2[curr2]);
			}
			else if (!calc2[curr2].hasmissing()&&!crossedeq) {
				crossedeq=true;
				start(calc1[curr1]);
			}
			else {
				ended=true;
				onesum.enddemo=true;
			}
		}
		void start(sum.calc cc) {
			int max=-1;
			this.cc=cc;
			c=this.cc.c;
			if (c==null) {
				ended=true;
				onesum.enddemo=true;
				lastact=ENDRUN;
				return;
			}
			int[] c2=new int[c.length];
			for (int i=0;i<c.length;i++)
				c2[i]=c[i].getval();
			// With a known first term, the count starts at term 0 if any term is not an addition,
			// else at term 0 or the largest term as wordlist.addfirst() is 1 or 0; otherwise it
			// starts at the first non-hasmissing side's value.
			if (!c[0].hasmissing()) {
				for (int i=0;i<c.length;i++) {
					if (c[i].op!=0) {
						accumno=0;
						currval=nextval=currmark=c[accumno].getval();
						break;
					}
					if (!c[i].hasmissing()&&(i==0&&wordlist.addfirst()==1||wordlist.addfirst()==0&&c2[i]>max)) {
						currval=nextval=currmark=c[accumno=i].getval();
						max=c2[i];
					}
				}
			} else if (calc1[0].hasmissing()) currval=nextval=currmark=calc2[0].getval();
			else currval=nextval=currmark=calc1[0].getval();
			// Multiplication and division set their own count later.
			if (c[1].op!=2&&c[1].op!=3)
				setmarked(currmark);
			maxlen=0;
			for (int j=0;j<c.length;j++)
				maxlen=Math.max(maxlen, u.numberlen(c[j].getval()));
			currtype=wordlist.unitstart?1:10;
			currpos=-1;
			lastact=0;
			donesubs=false;
			doneadds=false;
			doingmissing=false;
			nextaction();
		}
		/**
		 * Phases run in order under doneadds and donesubs: an add/sub path, then digit-by-digit
		 * subtraction moves, then a multiplication or division. A found step sets its timer and
		 * returns; a group with none goes to nextactiongroup. Each phase repeats over hasmissing
		 * terms when the group has any.
		 */
		void nextaction() {
			if (lastaction&&crossedeq) {
				ended=true;
				onesum.enddemo=true;
				return;
			}
			int temp,digit;
			if (!doneadds) {
				for(currpos++;currpos<c.length;currpos++) {
					if ((!doingmissing&&
							!c[currpos].hasmissing()&&currpos!=accumno||doingmissing&&currpos>0&&c[currpos].hasmissing())&&
							(temp=c[currpos].getval())!=0) {
						if (c[currpos].op==0) { //add
							lastact=ADDSUBPATH;
							// With a hasmissing first term the sum runs backwards, so adding
							// subtracts.
							if (c[0].hasmissing())
								nextval=currval-temp;
							else nextval=currval+temp;
							// Colours are saved for addarrow; the path from sum holds the counts
							// stepped through in next.
							savecolors=new Color[currval];
							System.arraycopy(cellcolor, 0, savecolors, 0, currval);
							path=c[0].hasmissing()?sum.subpath(currval,nextval,wordlist.unitstart)
								:sum.addpath(currval,nextval,wordlist.unitstart);
							pathpos=0;
							nextval=path[0];
							nexttime=sharkGame.gtime()+MOVETIME*2;
							doneadds=true;
							return;
						}
						else if (c[currpos].op==1) { //sub
							lastact=ADDSUBPATH;
							if (c[0].hasmissing())
								nextval=currval+temp;
							else nextval=currval-temp;
							savecolors=new Color[currval];
							System.arraycopy(cellcolor, 0, savecolors, 0, currval);
							path=c[0].hasmissing()?sum.addpath(currval,nextval,wordlist.unitstart)
								:sum.subpath(currval,nextval,wordlist.unitstart);
							pathpos=0;
							nextval=path[0];
							nexttime=sharkGame.gtime()+MOVETIME*2;
							donesubs=true;
							return; 
						}
					}
				}
				// Steps place value (up from 1, or down from 10) and rescans until past maxlen
				// digits or reaching 0.
				if (wordlist.unitstart)
					currtype*=10;
				else currtype/=10;
				currpos=-1;
				if (wordlist.unitstart&&currtype<u.tenpower[maxlen]||!wordlist.unitstart&&currtype>0) {
					nextaction();
					return;
				}
				else {
					if (cc.hasmissing()&&!doingmissing) {
						doingmissing=true;
						currtype=(wordlist.unitstart?1:10); 
						currpos=-1;
						nextaction();
						return;
					}
					else 
						doneadds=true;
					currpos=-1; currtype=(wordlist.unitstart?1:10);
					doingmissing=false;
				}
			}
			if (doneadds&&!donesubs) {
				for(currpos++;currpos<c.length;currpos++) {
					if ((!doingmissing&&
							!c[currpos].hasmissing()||doingmissing&&c[currpos].hasmissing())&&
							(digit=c[currpos].getval()/currtype%10)!=0&&c[currpos].op==1) {
						lastact=MOVE;
						if (c[0].hasmissing())
							nextval=currval+digit*currtype;
						else nextval=currval-digit*currtype;
						incval=currtype;
						// e.g. a units digit 6 waits 4 MOVETIMEs, a tens digit 6 waits 7.
						if (currtype<10)
							nexttime=sharkGame.gtime()+MOVETIME*(digit/2+1);
						else nexttime=sharkGame.gtime()+MOVETIME*(digit+1);
						starttime=sharkGame.gtime(); //for rotating
						return;
					}
				}
				if (wordlist.unitstart)
					currtype*=10;
				else currtype/=10;
				currpos=-1;
				if (wordlist.unitstart&&currtype<u.tenpower[maxlen]||!wordlist.unitstart&&currtype>0) {
					nextaction();
					return;
				}
				else {
					if (cc.hasmissing()&&!doingmissing) {
						doingmissing=true;
						currtype=(wordlist.unitstart?1:10); 
						currpos=-1;
						nextaction();
						return;
					}
					else 
						donesubs=true;
					currpos=-1;
				}

			}
			if (doneadds&&donesubs) {
				for(currpos++;currpos<c.length;currpos++) {
					// fix1 picks the group size: with it the count stays currval and grows by
					// currval, without it restarts at this factor and grows by that, e.g. 3 x 4
					// shows 3, 6, 9, 12 or 4, 8, 12.
					if (currpos>0&&c[currpos].op==2) { //mult
						if (wordlist.multoption==1&&c[0].getval()<=10)
							fix1=false; 

						else if (wordlist.multoption==2&&c[currpos].getval()<=10)
							fix1=true;
						else {
							int val=sum.fixedval(fromsum.currsums);
							fix1=val==0||c[currpos].getval()<10&&c[0].getval()>10;
						}
						if (c[0].hasmissing())
							currval=c[0].getval();
						nextval=currval*(temp=c[currpos].getval());
						if (fix1)
							incval=currval;
						else incval=temp;
						if (!fix1)
							currmark=currval=temp;
						setmarked(currmark);
						lastact=MULT;
						for (int m=0;m<100;m++)
							cellcolor[m]=squaremult&&((m/10)&1)!=0?addcolor[0]:Color.black;
						if (!squaremult)
							showmult=currval;
						nexttime=sharkGame.gtime()+MOVETIME*2;
						if (!(c[0].hasmissing()&&!fix1||
								c[currpos].hasmissing()&&fix1)&&
								cc.hasmissing()) { //scale before incrementing
							temp=currval;
							currmark=currval=nextval;
							nextval=temp;
							specialinc=getfactors(currval,temp);
							for (int j=0;j<specialinc.length;j++)
								specialinc[j]=currval/specialinc[j];
							nexttime=sharkGame.gtime()+MOVETIME;
						}
						return;
					}
					else if (currpos>0&&c[currpos].op==3) { //div
						Color color=new Color(0,128,0);
						noblue=true;
						for (int m=0;m<100;m++)
							cellcolor[m]=color;
						if (c[0].hasmissing())
							currval=c[0].getval();
						nextval=currval;
						showmultupto=0;
						currmark=currval=incval=temp=c[currpos].getval();
						// A quotient over 10 becomes the group size instead of the divisor, e.g.
						// 60 / 3 uses groups of 20.
						if (nextval/incval>10)
							currmark=currval=incval=temp=nextval/incval;
						if (!squaremult)
							setmarked(nextval);
						else {
							if (wordlist.divoption==1)
								hdivide2=incval;
							else hdivide=true;
							movein=new boolean[100];
							movefrom=new Point[100];
							startmove=new long[100];
						}

						lastact=DIV;
						if (c[currpos].hasmissing()) { //scale before incrementing
							temp=currval;
							currmark=currval=nextval;
							nextval=temp;
							// A remainder is painted magenta and dropped, e.g. 23 in fives paints
							// 20-22 and leaves 20.
							if (currval%nextval!=0) {
								addarrow(temp=currval-currval%nextval,currval,Color.magenta);
								currmark=currval=temp;
							}
							specialinc=getfactors(currval,temp=nextval);
							for (int j=0;j<specialinc.length;j++)
								specialinc[j]=currval/specialinc[j];
						}
						nexttime=sharkGame.gtime()+MOVETIME;
						return;
					}
				}
			}
			nextactiongroup();
		}
		/**
		 * 1, then each i from 2 to val/base dividing val, e.g. (12, 3) gives 1, 2, 3, 4.
		 */
		int[] getfactors(int val,int base) {
			int ro[]=new int[] {1};
			for (int i=2;i<=val/base;i++)
				if (val%i==0)
					ro=u.addint(ro,i);
			return ro;
		}
		static final byte MOVE=1,ADDSUBPATH=2,MULT=3,DIV=4,FINALMOVE=6,ENDRUN=7,PAUSEATSTART=8;
		byte lastact;
		/**
		 * One step by lastact: the pause opens the first group, ENDRUN stops, MOVE returns to
		 * nextaction, ADDSUBPATH shows the next path entry, MULT marks another group, DIV releases
		 * another until the dividend is used; paths and groups finish with ENDRUN.
		 */
		void next() {
			if (ended) return;
			if (lastact==PAUSEATSTART) {
				nextactiongroup();
				return;
			}
			else if (lastact==ENDRUN)  {
				ended=true;
				onesum.enddemo=true;
				return;
			}
			if (c[currpos].op==0||c[currpos].op==1) {
				if (lastact==MOVE) {
					movemark=0;
					nextaction();
					return;
				}
				else if (lastact==ADDSUBPATH) {
					nexttime=sharkGame.gtime()+MOVETIME;
					if (path==null||pathpos+1>=path.length)
						lastact=ENDRUN;
					else {
						nextval=path[++pathpos];
						addarrow(currval,nextval,Color.red);
					}
				}
			}
			if (lastact==MULT) {
				nexttime=sharkGame.gtime()+MOVETIME;
				if (currval<nextval) {
					if (squaremult) {
						// In square layout group k fills the first incval cells of row k, e.g.
						// incval 4 after 2 groups fills 20-23.
						for (int i=0,j=currval/incval*10;i<incval;i++,j++)
						taken[j]=true;
					}
					else for (int i=currval;i<currval+incval;i++)
						taken[i]=true;
					currval+=incval;
				}
				else
					lastact=ENDRUN;
			}
			else if (lastact==DIV) {
				nexttime=sharkGame.gtime()+MOVETIME;
				if (showmultupto+incval<=nextval) {
					showmultupto+=incval;
					if (!squaremult) {
						showmult=incval;
						if (othergrid!=null) {
							// Each group is greyed and flown into othergrid: divoption 1 sends
							// group k down column k, otherwise to row k, reordered when it
							// straddles rows, e.g. fours ending at 12 send 8-11 to 22, 23, 20, 21.
							boolean leftover=showmultupto%10>0&&showmultupto%10<incval;
							for (int i=showmultupto-incval;i<showmultupto;i++) {
								cellcolor[i]=Color.gray;
								int dest=0;
								if (wordlist.divoption==1)
									othergrid.movein[dest=(i%incval)*10+i/incval]=true;
								else if (leftover) {
									if (i/10!=showmultupto/10)
										othergrid.movein[dest=i/incval*10+i%incval+showmultupto%10]=true;
									else
										othergrid.movein[dest=i/incval*10+i%incval-(incval-showmultupto%10)]=true;
									}
								else othergrid.movein[dest=i/incval*10+i%incval]=true;
								othergrid.movefrom[dest]=new Point((x*manager.screenwidth)/16384+(i%10)*spec.dim,
								  (y*manager.screenheight)/16384+(i/10)*spec.dim);
								othergrid.startmove[dest]=sharkGame.gtime();
							}
						}
					}
				}
				else {
					// Square division under divoption 1 ends by swapping row bars for per-dot
					// bars.
					if (squaremult&&wordlist.divoption==1) {
						hdivide2=0;
						hdivide=true;
					}
					lastact=ENDRUN;
				}
			}
		}
		@Override
		public void execute(long t) {
			if (ended)
				return;
			if (t>nexttime) {
				next();
			}
		}
	}
	/**
	 * actiongrid is an inner class, so it is created against the grid it draws on.
	 */
	public actiongrid newactiongrid(sum.calc[] calc1,sum.calc[] calc2,runMovers manager,sum fromsum) {
		return new actiongrid(calc1,calc2, manager, fromsum);
	}
	/**
	 * Offered only with no negatives, every number at most 100, a simple sum or single number, and
	 * a positive minimum.
	 */
	public static boolean canaction(onesum s) {
		if (!(s.fromsum!=null&&s.fromsum.negatives||u.min(s.numbers)<0)//no negatives
		&&u.max(s.numbers)<=100&&(s.simple()||s.numbers.length==1))
			return u.min(s.numbers)>0;
		return false;
	}
/**
 * A positive value makes paint shade dots between the path start, this position and the count.
 */
public int selectedpos;
int fixedy;
}
