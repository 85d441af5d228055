/*
 * A tiling puzzle game: the player paints coloured cells into the lower rows of a grid, picking
 * colours from the swatch palette or from the colour columns of the tess count panel. After every
 * change, tiles copies the painting into the centre of a grid three times larger and tests whether
 * shifted, turned or mirrored copies of it can cover the plane. The dotess button shows only while
 * such a tiling exists. Clicking it fills the centre block with copies, counts the whole copies,
 * and has the player type either the repeat count or one colour's total over those repeats on a
 * calculatorx pad. The movers coordinate through shared fields: currcolor, the
 * gettingnum/gotnum/showerror phase flags, want/got, wantnum/shownum, pattot and show[][]. After
 * eight answered rounds the game scores and shows the exit button.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

import shark.calculator;
import shark.mover;
import shark.noise;
import shark.sharkGame;
import shark.u;

/**
 * Mover sizes and positions are in units where 16384 spans the screen, which is why tess converts
 * pixels with *16384/screenwidth and swatch sits at 16384-w.
 */
public class tilefloor  extends sharkGame  {
	calculator calc;
	Color currcolor;
	/**
	 * Palette cell under the mouse: swatch.paint writes it and swatch.mouseClicked reads it, with
	 * -1 when the mouse is elsewhere.
	 */
	int selx,sely;
	swatch swatch;
	dotess dotess;
	/**
	 * Label texts are read once when the game is built: pattern and repeattimes label the count
	 * panel rows, repeat fills the repeat column when it is neither asked nor shown, and total
	 * heads the sum column.
	 */
	String pattern=rgame.getParm("pattern");
	String repeattimes=rgame.getParm("repeattimes");
	String repeat=rgame.getParm("repeat");
	String total=rgame.getParm("total");
	static String red=u.gettext("colors","red");
	static String blue=u.gettext("colors","blue");
	static String green=u.gettext("colors","green");
	/**
	 * Indexed by palette row 0 (top) to 8: colscale is a channel's strength near its hue peak and
	 * colscale2 its strength far from it. Row 0 is therefore pale (255 against 204), row 4 is
	 * fully saturated (255 against 0) and the lower rows darken down to 51.
	 */
	static int[] colscale={255,255,255,255,255,204,153,102,51};
	static int[] colscale2={204,153,102,51,0,  0,  0,  0,  0};
	int across,down;
	/**
	 * Number of filled cells in the painted pattern, recounted by tess.adjust.
	 */
	int pattot;
	/**
	 * Answered rounds; the eighth ends the game in dotess.mouseClicked.
	 */
	int done;
	tiles tiles;
	tess tess;
	/**
	 * Marks tt2 cells that belong to whole copies counted by findrepeats; after an answer or on
	 * error, only these cells are drawn.
	 */
	boolean show[][];
	int level;
	int [] dx=new int[40];
	int [] dy=new int[40];
	int [] rotate=new int[40];
	/**
	 * Used both as trace headings in getp and as quarter-turn counts for getx/gety, so LEFT also
	 * means a half turn.
	 */
	static final byte RIGHT=(byte)0;
	static final byte UP=(byte)1;
	static final byte LEFT=(byte)2;
	static final byte DOWN=(byte)3;
	boolean showerror;
	boolean bignum;
	/**
	 * want is the number the player must type; got holds the digits typed so far, which are drawn
	 * with a trailing "?".
	 */
	int want,got;
	/**
	 * Column being asked for and column given as a hint: either a colour index or REPEATS for the
	 * repeat count.
	 */
	int wantnum,shownum;
	int repeats;
	boolean gettingnum,gotnum;
	/**
	 * Negative so they cannot clash with colour indices 0 to 7.
	 */
	static final int REPEATS=-2;
	static final int TOT=-3;
	/**
	 * Repeat counts a question may use; findrepeats also falls back to one of these.
	 */
	static final int [] replist={2,3,4,5,6,7,8,9,10,20,30,40,50,60,70,80,90,100};
	/**
	 * tess is built before dotess because dotess places itself just below it using tess.h.
	 */
	public tilefloor () {
		errors=true;
		gamescore1=true;
		listen=false;
		peep=false;
		wantSprite=false;
		gamePanel.clearWholeScreen=true;
		buildTopPanel();
		// The grid gets a random width of 30 to 49 columns.
		setup(30+u.rand(20));
		tess=new tess();
		dotess=new dotess();
		swatch=new swatch();
		}
	void setup(int across) {
		this.across=across;
		// Rows are chosen so cells come out square: an 800×600 screen with 40 columns gives
		// 20-pixel cells and 600/20 = 30 rows.
		down=screenheight/(screenwidth/this.across);
		// Any earlier tiles mover is replaced, since its arrays are sized from across and down.
		if(tiles!=null) {removeMover(tiles);tiles=null;}
		tiles=new tiles();
		}
	class calculatorx extends calculator {
	   		calculatorx(int want) {
	   			super(want,true,false);
	   			w=2048;
	   			// Height is scaled by the aspect ratio so the pad is as tall on screen as it is
	   			// wide.
	   			h=w*screenwidth/screenheight;
	   			got=0;
   			}	   
	   		public void newval(int got) {
   				// The answer is judged as soon as it has as many digits as want, so for want 36 it
   				// is judged after the second key.
   				if(u.numberlen(got)==u.numberlen(want)) {
   					if(got==want) gamescore(1); else error();
   					kill=true;
   					calc=null;
   					gettingnum=false;
   					// Showing the copies and re-adding dotess with gotnum set leads to the result
   					// view that dotess and tess read.
   					tiles.showtess=true;
   					removeMover(calc);calc=null;
   					if(!gamePanel.isMover(dotess))
   							addMover(dotess,dotess.x,dotess.y);
   					gotnum=true;
   				}
   				// Stored even while incomplete so tess can draw the partial entry.
   				tilefloor.this.got=got;
   			}
 		}
		/**
		 * A single button whose message and click action follow the phase: editing, question,
		 * answered, or error.
		 */
		class dotess extends mover {
 		String message=new String(rgame.getParm("spread"));
 		String message2=new String(rgame.getParm("patt"));
 		String message3=new String(rgame.getParm("full"));
 		String message4=new String(rgame.getParm("tryagain"));
    	Font f;    
    	FontMetrics m;
   		/**
   		 * It is added to the panel only by tessalate and calculatorx.
   		 */
   		public dotess () {
   			super(false);
   			w=2730;h=2048;x=0;y=tess.h;
   		}
   		public void mouseClicked(int x, int y) {
   			if(completed) return;
   			// First click after editing: gettingnum is set before tessalate so that spread really
   			// fills tt2, then whole copies up to a random target are counted.
   			if(!tiles.showtess) {
   				removeMover(swatch);
   				gettingnum=true;
   				tiles.tessalate();
   				removeMover(this);
   				repeats=tiles.findrepeats(replist[u.rand(replist.length)],false);
   				// With one colour, or with every colour at the same count, it asks either for the
   				// repeats (hinting colour 0's total) or for colour 0's total (hinting the
   				// repeats).
   				if(tess.ctot<2||tess.allsame()) if(u.rand(2)==0) {
   					want=repeats;
   					wantnum=REPEATS;
   					shownum=0;
   				} else {
   					want=tess.cc[0].tot*repeats;
   					wantnum=0;
   					shownum=REPEATS;
   				} else {
   					// Otherwise it asks for one colour's total and hints another colour with a
   					// different count; for example, counts 3 and 5 with 4 repeats ask 12 and show
   					// 20. Since allsame is false, such a pair exists.
   					wantnum=u.rand(tess.ctot);
	   				do
   						shownum=u.rand(tess.ctot);
   					while(wantnum==shownum||tess.cc[wantnum].tot==tess.cc[shownum].tot);
   					want=tess.cc[wantnum].tot*repeats;
   				}
   				return;
   			}
   			// After an answer, the count panel is removed and the round counted. The eighth round
   			// scores and shows the exit button, preceded by a message when there were no errors.
   			if(gotnum) {
   				gotnum=false;
   				removeMover(tess);
   				done+=1;
   				if(done<8)
   					return;
   				score(gametot1);
   				if(errortot==0) {
   					String msg=rgame.getParm("noerr");
					showmessage(msg
					,4096
					,2048
					,12288
					,8192);
   					exitbutton(10922);
   				} else 
   					exitbutton(8192);
				removeMover(this);
				return;
   			}
			// In the error phase, the same repeat count is recounted with repeat=true so show[][]
			// is rebuilt and the player tries again.
			if(showerror) {
   				showerror=false;
   				gettingnum=true;
   				tiles.showtess=false;
   				tiles.findrepeats(repeats,true);
    			removeMover(dotess);
   				return;
   			}
			// Otherwise it returns to editing, restoring the palette and count panel.
			gamePanel.addMover(swatch,swatch.x,swatch.y);
			gamePanel.addMover(tess,tess.x,tess.y);
			tiles.showtess=false;
   		}
   		/**
   		 * The font is sized once to fit message in three quarters of the box and is reused for the
   		 * other three messages, each drawn centred.
   		 */
   		public void paint(Graphics g,int x,int y,int w,int h) {
   			if(completed) {
   				kill=true;
   				return;
   			}
   			Rectangle r=new Rectangle(x,y,w,h);
   			if(f==null) {
   				f=sizeFont( null, g, message, w*3/4, h*3/4 );
      		 	m=getFontMetrics(f);
   			}
   			g.setFont(f);
   			g.setColor(Color.orange);
   			g.fillRect(x,y,w,h);
   			g.setColor(Color.black);
   			x+=w/2;
   			// The baseline centres the font height vertically; the offset is clamped at zero for
   			// short boxes.
   			y+=Math.max(0,h/2-m.getHeight()/2+m.getMaxAscent());
   			if(!tiles.showtess)
         		g.drawString( message, x-m.stringWidth(message)/2,y);
         	else if(gotnum)
         		g.drawString( message3, x-m.stringWidth(message3)/2,y);
         	else if(showerror)
         		g.drawString( message4, x-m.stringWidth(message4)/2,y);
         	else 
         		g.drawString( message2, x-m.stringWidth(message2)/2,y);
   			u.buttonBorder(g,r,Color.red,!mouseDown);
   		}
	}
	/**
	 * One colour's tally; tot starts at 1 because the entry is made at the colour's first cell.
	 */
	static class cc {
		Color color,tcolor;
		int tot,actualtot;
		cc(Color color) {
			this.color=color;
			// Text is black when any channel is full and white otherwise, e.g. (255,0,0) gets
			// black and (153,0,0) gets white.
			tcolor=color.getRed()<255&&color.getGreen()<255&&color.getBlue()<255?
				Color.white:Color.black;
			tot=1;
		}
	}
	class tess extends mover {
		/**
		 * Holds at most eight colours; adjust refuses a ninth.
		 */
		cc cc[]=new cc[8];
   		int ctot=0;
    	Font f;    
    	FontMetrics m;
   		/**
   		 * lastw is the width the font was sized for; dy is the baseline offset within a row one
   		 * third of the panel's height.
   		 */
   		int lastw,dy;
		/**
		 * Colour column under the mouse, or -1 for none.
		 */
		int selx=-1;
   		tess() {
   			w=5461;h=2048;
   			addMover(this,0,0);
   		}
    	/**
    	 * True when every colour count equals the first, and also when there are fewer than two
    	 * colours.
    	 */
    	boolean sametot() {
    		for(int i=1;i<ctot;i++) 
    			if(cc[i].tot!=cc[0].tot)
    				return false;
    		return true;
    	}
    	/**
    	 * Rebuilds the counts from scratch. Colours are matched by identity, which works because
    	 * every painted colour is one of swatch's Color objects. On a ninth colour it beeps and
    	 * returns false with partial counts, and tiles.mouseClicked then undoes the cell and
    	 * recounts.
    	 */
    	boolean adjust() {
    		ctot=0;
    		pattot=0;
    		for(int i=0;i<across;i++)
    			for(int j=0;j<down;j++)
    				if(tiles.tt[i][j]!=null) {
    					pattot++;
    					boolean ok=false;
    					for(int k=0;k<ctot;k++)
    						if(tiles.tt[i][j]==cc[k].color) {
    							cc[k].tot++;
    							ok=true;
    							break;
    						}
    					if(!ok) {
    						if(ctot>=cc.length) {
    							noise.beep();
    							return false;
    						}
    						cc[ctot++]=new cc(tiles.tt[i][j]);
    					}
    				}
    		return true;
    	}
    	boolean allsame() {
    		for(int i=1;i<ctot;i++) 
    			if(cc[i].tot!=cc[0].tot)
    				return false;
    		return true;
    	}
    	public void mouseClicked(int x, int y) {
    		if(selx>=0) currcolor=cc[selx].color;
   		}
   		/**
   		 * Draws a black name column, one column per colour, and a black two-cell total column when
   		 * there is more than one colour.
   		 */
   		public void paint(Graphics g,int x,int y,int w,int h) {
   			if(ctot<1) return;
   			int dw=ctot;
   			if(ctot>1) dw+=2;
   			int wname=screenwidth/6;
   			// The space between the name column and the palette's left edge is split into
   			// cc.length+2 cells, so eight colours plus the total column fit.
   			int wcell=(swatch.x*screenwidth/16384-wname)/(cc.length+2);
   			// The panel width is set to match what is drawn, converted back to units.
   			this.w=(wname+wcell*dw)*16384/screenwidth;
   			int hl=h/3;
   			// The calculator is created here once a question starts, placed under the asked
   			// column.
   			if(gettingnum&&calc==null) {
   				int wx;
   				if(wantnum==REPEATS) wx=wname/2;
   				else if(wantnum==TOT) wx=wname+wcell*ctot;
   				else wx=wname+wantnum*wcell;
    			addMover(calc=new calculatorx(u.numberlen(want))
    				,wx*16384/screenwidth,
    				this.y+this.h);
   			}
    		// The font is fitted to the pattern label and the repeat text with a sample digit, and
    		// rebuilt when the width changes.
    		if(f==null||w!=lastw) {
   				f=sizeFont( new String[]{pattern,repeattimes+"9"}
   					, wname,hl*2 );
    			m=getFontMetrics(f);
    			dy=hl/2-m.getHeight()/2+m.getAscent();
    			lastw=w;
   			}
    		// Hovering picks a colour only while editing with the pointer over a colour cell.
    		if(gettingnum||tiles.showtess||!mouseOver||
					gamePanel.mousexs<=x+wname||
					gamePanel.mousexs>=x+wname+wcell*ctot)
    			selx=-1;
    		else
    			selx=(gamePanel.mousexs-x-wname)/wcell;
		   	g.setColor(Color.black);
   			g.fillRect(x,y,wname,h);
  			if(ctot>1)
   				g.fillRect(x+wname+wcell*ctot,y,wcell*2,h);
  			g.setColor(Color.white);
  			g.setFont(f);
  			// The top third holds the total header, the middle third the pattern label and
  			// per-colour counts, and the bottom third the repeat count and counts multiplied by
  			// repeats.
  			g.drawString(pattern
  					,x+wname-m.stringWidth(pattern)
  				,y+hl+dy);
  			// After an answer the bottom row shows every product; while asking it shows "?" or the
  			// partial entry for the asked column and the value for the hint column.
  			if(!gettingnum&&!showerror) {
  				if(gotnum) {
  					String s=u.edit(repeattimes,repeats);
  					g.drawString(s,x+wname/2-m.stringWidth(s)/2,
		  							y+hl*2+dy);
			   	}
  			} else {
  				String s;
  				if(wantnum==REPEATS)
  					if(got!=0)
						s=u.edit(repeattimes,String.valueOf(got+"?"));
  					else s=u.edit(repeattimes,"?");
  				else if(shownum==REPEATS)
  					s=u.edit(repeattimes,repeats);
  				else s=tilefloor.this.repeat;
  				g.drawString(s,x+wname/2-m.stringWidth(s)/2,
  							y+hl*2+dy);
  			}
  			if(ctot>1) {
  				g.drawString(total
  					,x+wname+wcell*ctot+wcell-m.stringWidth(total)/2
  					,y+dy);
  			}
  			int i;
  			for(i=0;i<ctot;i++) {
  				g.setColor(cc[i].color);
  				g.fillRect(x+wname+wcell*i,y,wcell,h);
  				g.setColor(cc[i].tcolor);
  				String s=String.valueOf(cc[i].tot);
  				g.drawString(s
  					,x+wname+wcell*i+wcell/2-m.stringWidth(s)/2
  					,y+hl+dy);
 	 			if(!gettingnum&&!showerror) {
  					if(gotnum) {
  						s=String.valueOf(repeats*cc[i].tot);
					  	g.drawString(s,
					  		x+wname+wcell*i+wcell/2-m.stringWidth(s)/2,
  							y+hl*2+dy);
			   		}
  				} else {
  					if(wantnum==i) {
  						if(got>0) s=String.valueOf(got)+"?";
  						else s="?";
  						g.drawString(s,
  							x+wname+wcell*i+wcell/2-m.stringWidth(s)/2,
  							y+hl*2+dy);
  					} else if(shownum==i) {
  						s=String.valueOf(repeats*cc[i].tot);
  						g.drawString(s,
					  		x+wname+wcell*i+wcell/2-m.stringWidth(s)/2,
  							y+hl*2+dy);
  					}
  				}		
  				// Outlines the hovered colour, whose click makes it the current colour.
  				if(selx==i) {
  					g.setColor(Color.white);
  					g.drawRect(x+wname+wcell*i,y,wcell-1,h);
  				}
  			}
  			// Total column: pattot in the middle row and pattot times repeats below.
  			if(ctot>1) {
  				g.setColor(Color.white);
  				String s=String.valueOf(pattot);
  				g.setFont(f);
  				g.drawString(s
  					,x+wname+wcell*i+wcell-m.stringWidth(s)/2
  					,y+hl+dy);
  			 	if(!gettingnum&&!showerror) {
  					if(gotnum) {
  						s=String.valueOf(repeats*pattot);
					  	g.drawString(s,
					  		x+wname+wcell*ctot+wcell-m.stringWidth(s)/2,
  							y+hl*2+dy);
  						}
  				} else {
  					if(wantnum==TOT) {
  						if(got>0) s=String.valueOf(got)+"?";
  						else s="?";
  						g.drawString(s,
  							x+wname+wcell*ctot+wcell-m.stringWidth(s)/2,
  							y+hl*2+dy);
  					} else if(shownum==TOT) {
  						s=String.valueOf(repeats*pattot);
  						g.drawString(s,
					  		x+wname+wcell*ctot+wcell-m.stringWidth(s)/2,
  							y+hl*2+dy);
  					}
  				}		
  			}
		}
	}
	/**
	 * Holds the painted grid, builds tilings of it in a grid three times larger, counts whole
	 * copies and draws either view.
	 */
	class tiles extends mover {
		/**
		 * Painted cells, null when empty; only rows from down/3 down can be edited.
		 */
		Color[][] tt=new Color[across][down];
		Color[][] pat;
		/**
		 * The centre block (columns across..2*across-1, rows down..2*down-1) holds the painting;
		 * the surrounding space holds copies.
		 */
		Color[][] tt2=new Color[across*3][down*3];
		/**
		 * Number of the copy each tt2 cell belongs to; paint outlines cells whose neighbours carry
		 * a different number.
		 */
		int [][] repno=new int[across*3][down*3];
		/**
		 * Snapshot of tt2/repno taken before a try, used as the copy source and to restore after a
		 * failed try.
		 */
		int [][] patrepno;
		Color[][] best;
		boolean gotrect;
		/**
		 * Editable cells next to the pattern, rebuilt by setcan.
		 */
		boolean[][] canselect=new boolean[across][down];
		int tilesize;
		int xx,yy,selx,sely;
		int tot;
		int i1,i2,j1,j2;
		int bestedge,bestrot,bestbound;
		boolean showtess;
		int startdown;
   		tiles() {
   			w=16384;h=16384;
   			addMover(this,0,0);
   		}
    	/**
    	 * Toggles the hovered cell. A paint that would add a ninth colour is undone, and every
    	 * change re-runs tessalate so dotess stays in step with whether the shape tiles.
    	 */
    	public void mouseClicked(int x, int y) {
   			if(showtess||gettingnum||gotnum) return;
   			if(selx>=0) {
   				if(tt[selx][sely]==null) {
   					tot++;
   					tt[selx][sely]=currcolor;
   					setcan();
	  				if(!tess.adjust()) {
	   					tt[selx][sely]=null;
	   					tess.adjust();
		   				tot--;
		   				setcan();
	   				}
   				} else {
   					tt[selx][sely]=null;
   					tess.adjust();
	   				tot--;
	   				setcan();
	   			}
   				tessalate();
   			}		
   		}
	   	/**
	   	 * A cell is selectable when it or any of its eight neighbours is filled, so new cells grow
	   	 * from the existing pattern.
	   	 */
	   	void setcan() {
    		for(int i=0;i<across;i++)
	   			for(int j=down/3;j<down;j++) {
   				canselect[i][j]=tt[i][j]!=null
   					||i>0&&tt[i-1][j]!=null
	   				||i>0&&tt[i-1][j-1]!=null
   					||i>0&&j<down-1&&tt[i-1][j+1]!=null
   					||i<across-1&&tt[i+1][j]!=null
   					||i<across-1&&tt[i+1][j-1]!=null
   					||i<across-1&&j<down-1&&tt[i+1][j+1]!=null
   					||tt[i][j]!=null||tt[i][j-1]!=null
   					||j<down-1&&tt[i][j+1]!=null;
   			}
    	}
   		/**
   		 * Tests in order: rectangle, horizontal shift, vertical shift, then (when try180) adding a
   		 * half-turned or mirrored copy, then a general translation. It returns false when getp
   		 * finds no single hole-free piece or when no test applies.
   		 */
   		boolean tess(boolean try180) {
    		Polygon p=getp();
    		if(p==null) return false;
    		Rectangle r=p.getBounds();
    		// Four corners means a filled rectangle; a square spreads in steps of its side, each
    		// step turning ro quarter turns (0 to 2).
    		if(p.npoints==4) {
    			if(r.width==r.height) {
    				int ro=u.rand(3);
    				spread(r.width,0,ro,0
	    				,r.height,ro);
    				return true;
    			}
    			// A non-square rectangle is first copied into an s×s square with s the LCM of its
    			// sides. For example, 2×3 gives s=6 with 3 copies across and 2 down, so n=6 and
    			// nx=3.
    			int s=u.LCM(r.width,r.height);
    			if(r.x+s<across*3&&r.y+s<down*3) {
    				int n=s/r.width*(s/r.height);
    				int nx=s/r.width;
    				int flip=u.rand(2)==0?1:0;//flip+mirror
       				for(int i=0;i<r.width;i++)
       					for(int j=0;j<r.height;j++)
       						repno[r.x+i][r.y+j]*=n;
    				for(int i=0;i<s;i++)
    					for(int j=0;j<s;j++) {
    						int a,b;
    						// With flip set, copies on odd checkerboard squares take the original
    						// turned half a turn.
    						if(flip!=0&&((i/r.width+j/r.height)%2!=0)) {
    							a=r.x+r.width-1-i%r.width;
    							b=r.y+r.height-1-j%r.height;
    						} else {
    							a=r.x+i%r.width;
    							b=r.y+j%r.height;
    						}
       						// Skips the original block itself.
       						if(i>=r.width||j>=r.height) {
    							tt2[r.x+i][r.y+j]=tt2[a][b];
    							repno[r.x+i][r.y+j]=repno[a][b]
    								+i/r.width+j/r.height*nx;
	    					}
    					}
    				int n2=u.rand(3);
    				spread(s,0,n2,0,s,n2);
    				return true;
    			}
    		}
   			int n;
       		// A positive result means the right side of the outline is the left side moved by the
       		// top width. Rows are laid at that step and stacked r.height apart with a random
       		// sideways offset; with LEFT, alternate rows are turned half a turn.
       		if((n=htrap(p,r))>0) {
    			spread(n,0,0,u.rand(n),r.height
    				,u.rand(2)==0?LEFT:RIGHT);
    			return true;
    		}
   			// The vertical counterpart, with columns stacked r.width apart.
   			if((n=vtrap(p,r))>0) {
    			spread(0,n,0,r.width,u.rand(n)
    				,u.rand(2)==0?LEFT:RIGHT);
    			return true;
    		}
    		// Only the first call may add a turned or mirrored copy; the retries inside pass
    		// false.
    		if(try180&&test180rot(p,r)) return true;
    		if(try180&&testflip(p,r)) return true;
    		if(canshift(p,r)) return true;
    		return false;
       }		
		/**
		 * Fills the centre block and a border from the lattice spanned by (x1,y1) and (x2,y2),
		 * each step turning copies by rot1 or rot2 quarter turns.
		 */
		void spread(int x1,int y1,int rot1
			,int x2,int y2,int rot2) {
			// While editing, tess only detects a tiling; nothing is filled until the question
			// phase.
			if(!gettingnum) return;
			int tot=0;
			pat=copy(tt2);
			patrepno=copy(repno);
			Rectangle r=getbounds(pat);
			// Number of steps a lattice vector needs to cross the grid plus a margin: across=40
			// with step (3,0) gives 42/3+4 = 18 each way.
			int xt=Math.max(x1!=0?(across+2)/Math.abs(x1)+4:1
				,y1!=0?(down+2)/Math.abs(y1)+4:1);
			int yt=Math.max(x2!=0?(across+2)/Math.abs(x2)+4:1
				,y2!=0?(down+2)/Math.abs(y2)+4:1);
			// rotbase counts the (m,n) pairs, 2xt×2yt, so the repno formula below is unique for
			// each source copy and offset.
			int rotbase=xt*yt*4;
			// The one-cell border around the centre block is filled too, because paint draws it
			// and compares neighbours for outlines.
			for(int i=across-1;i<=across*2;i++)
				for(int j=down-1;j<=down*2;j++)
					search:
					for(int m=-xt;m<xt;m++)
						for(int n=-yt;n<yt;n++) {
							int ro=0,ox,oy;
							// Adding xt*4 keeps the product non-negative so % gives 0 to 3.
							if(rot1!=0) ro=((m+xt*4)*rot1)%4;
							if(rot2!=0) ro=(ro+(n+yt*4)*rot2)%4;
							// The target is moved by m and n lattice steps and then turned by ro
							// within the pattern's bounds; the first pair landing on a filled
							// source cell wins.
							ox=getx(i+m*x1+n*x2,j+m*y1+n*y2,ro,r);
							oy=gety(i+m*x1+n*x2,j+m*y1+n*y2,ro,r);
							if(ox<=0||ox>=across*3||oy<=0||oy>=down*3)
								;
    						else if(pat[ox][oy]!=null) {	
    							tt2[i][j]=pat[ox][oy];
    							repno[i][j]=
    								patrepno[ox][oy]*rotbase+
    								m+xt+(n+yt)*xt*2;
    							break search;
    						}						
    					}
		} 	   
   		/**
   		 * Adds every unit point along each axis-aligned edge so canshift can match sides step by
   		 * step; for example, edge (2,5)→(5,5) gains (3,5) and (4,5).
   		 */
   		Polygon expand(Polygon p) {
   			Polygon p2=new Polygon();
  			for(int i=0;i<p.npoints;i++) {
    			p2.addPoint(p.xpoints[i],p.ypoints[i]);
    			int a;
    			int n=p.xpoints[(i+1)%p.npoints]-
    				p.xpoints[i];
    			if(n!=0) {
    				if((a=Math.abs(n))>1) {
    					int s=n>0?1:-1;
    					for(int j=1;j<a;j++)
	   						p2.addPoint(p.xpoints[i]+s*j,p.ypoints[i]);
    				}
    			} else {
    				n=p.ypoints[(i+1)%p.npoints]-
    					p.ypoints[i];
    				if(n!=0) if((a=Math.abs(n))>1) {
    					int s=n>0?1:-1;
	    				for(int j=1;j<a;j++)
    						p2.addPoint(p.xpoints[i],p.ypoints[i]+s*j);
	    			}
    			}
    		}
    		return p2;
   		}
 	    /**
 	     * Walks around the outside of the shape through empty cells, keeping the shape on its
 	     * right, and records corners in cell-corner coordinates. It starts on the empty cell above
 	     * the first filled cell in row order, so the first vertex is the top-right corner of that
 	     * top run and the last vertex its top-left corner.
 	     */
 	    Polygon getp() {
 	    	Polygon p=new Polygon();
 	   		for(int j=1;j<down*3-1;j++)
   				for(int i=1;i<across*3-1;i++) {
					if(tt2[i][j+1]==null) continue;
       				int type=RIGHT;
    				int startx=i;
    				int starty=j;
    				do {						
    					switch(type) {
    					case RIGHT:
    						if(tt2[i+1][j]!=null) {
    							p.addPoint(i+1,j+1);
    							type=UP;
    							break;
	    					}
    						if(tt2[i+1][j+1]==null) {
    							p.addPoint(i+1,j+1);
	    						i++;j++;
    							type=DOWN;
    							break;
	   						}
    						i++;
	   						break;
    					case UP:
	    					if(tt2[i][j-1]!=null) {
    							p.addPoint(i+1,j);
    							type=LEFT;
    							break;
	    					}
    						if(tt2[i+1][j-1]==null) {
    							p.addPoint(i+1,j);
	    						i++;j--;
    							type=RIGHT;
    							break;
	   						}
    						j--;
	   						break;	    							
    					case LEFT:
    						if(tt2[i-1][j]!=null) {
    							p.addPoint(i,j);
    							type=DOWN;
    							break;
	    					}
    						if(tt2[i-1][j-1]==null) {
    							p.addPoint(i,j);
	    						i--;j--;
    							type=UP;
    							break;
	   						}
    						i--;
	   						break;
    					case DOWN:
    						if(tt2[i][j+1]!=null) {
    							p.addPoint(i,j+1);
    							type=RIGHT;
    							break;
	    					}
    						if(tt2[i-1][j+1]==null) {
    							p.addPoint(i,j+1);
	    						i--;j++;
    							type=LEFT;
    							break;
	   						}
    						j++;
	   						break;
    					}
    				} while(i!=startx||j!=starty);
    				// Every filled cell must lie inside the outline and every empty cell outside
    				// it, each tested at its top-left corner; otherwise there are holes or several
    				// pieces and null is returned.
    				for(int j1=1;j1<down*3-1;j1++)
    					for(int i1=1;i1<across*3-1;i1++)
    						if(tt2[i1][j1]!=null&&!p.contains(i1,j1)||
    							tt2[i1][j1]==null&&p.contains(i1,j1))
    								return null;
    				return p;
    			}
    		// Reached only when no filled cell was found, returning an empty polygon.
    		return p;
    	}
		/**
		 * n is the first vertex on the bottom edge. The path from vertex 0 down the right side
		 * must equal the path from the last vertex down the left side, moved by the top width,
		 * which is returned.
		 */
		int htrap(Polygon p,Rectangle r) {
			int n;
			for(n=1;p.ypoints[n]!=r.y+r.height;n++);
			if(fits(p,0,n,n+1,p.npoints-1))
				return p.xpoints[0]-p.xpoints[p.npoints-1];
			return -1;
		}
		/**
		 * n is the first vertex on the right edge; the returned value is the length of the edge
		 * from n to n+1.
		 */
		int vtrap(Polygon p,Rectangle r) {
			int n;
			for(n=0;p.xpoints[n]!=r.x+r.width;n++);
			if(fits(p,p.npoints-1,n,n+1,p.npoints-2))
				return p.ypoints[n+1]-p.ypoints[n];
			return -1;
		}
    	/**
    	 * For vertex pairs whose boundary between them is point-symmetric about their midpoint, it
    	 * tries adding a copy turned half a turn about that point and keeps it only if the doubled
    	 * shape tiles.
    	 */
    	boolean test180rot(Polygon p,Rectangle r) {
    		int m1=0,m2=0;
    		for(int n=0;n<p.npoints;n++) {
    			int px=p.xpoints[n];
    			int py=p.ypoints[n];
	    		for(int l=p.npoints-2;l>2;l--) {
    				int x=p.xpoints[(n+l)%p.npoints];
    				int y=p.ypoints[(n+l)%p.npoints];
	    			// m3 and m4 are twice the centre of symmetry, so cell (i,j) maps to (m3-1-i,
	    			// m4-1-j).
	    			int m3=px+x;
	    			int m4=py+y;
	    			int i=1;
	    			for(;i<l;i++)
	    				if((p.xpoints[(n+i)%p.npoints]
	    					+p.xpoints[(n+l-i)%p.npoints])!=m3||
	    					(p.ypoints[(n+i)%p.npoints]
	    					+p.ypoints[(n+l-i)%p.npoints])!=m4)
	    					break;
    				if(i<l) continue;
    				// every column is tested for overlap with its rotated copy
    				int j=r.y+r.height;
    				// j starts past the bottom so the column loop runs; a break leaves j inside
    				// the range, which ends both loops and flags an overlap.
    				for(i=r.x;i<r.x+r.width&&j>=r.y+r.height;i++)
    					for(j=r.y;j<r.y+r.height;j++)
    						if(tt2[i][j]!=null&&tt2[px+x-1-i][py+y-1-j]!=null) break;
    				if(j<r.y+r.height) continue;
    				for(i=r.x;i<r.x+r.width;i++)
    					for(j=r.y;j<r.y+r.height;j++)
    						if(pat[i][j]!=null) {
    							int y1=py+y-1-j;
    							int x1=px+x-1-i;
    							tt2[x1][y1]=tt2[i][j];
    							// Original cells get even numbers and their turned partners odd
    							// ones, keeping each pair distinct.
    							repno[i][j]*=2;
    							repno[x1][y1]=repno[i][j]+1;
    						}
    				if(tess(false)) return true;
   					// A failed try is undone from the snapshot, which spread leaves untouched when
   					// nothing succeeds.
   					tt2=copy(pat);
   					repno=copy(patrepno);
   					continue;
    			}
    		}
    		return false;
     	}    		
    	/**
    	 * Where a boundary run from vertex n matches one from l, mirrored across a horizontal line
    	 * (when the first edge is vertical) or a vertical line (otherwise) and shifted, it adds
    	 * that mirrored, shifted copy and tries it.
    	 */
    	boolean testflip(Polygon p,Rectangle r) {
			int m1=0,m2=0;
    		for(int n=0;n<p.npoints;n++) {
    			boolean horz,vert;
    			vert=p.xpoints[n]==p.xpoints[(n+1)%p.npoints];
    			horz=!vert;
	    		loop:
    			for(int l=n+2;l<p.npoints;l++) {
    				int m3,m4;
    				if(vert) {
    					m3=p.xpoints[n]-p.xpoints[l];
	    				m4=p.ypoints[n]+p.ypoints[l];
    				} else {
    					m3=p.xpoints[n]+p.xpoints[l];
	    				m4=p.ypoints[n]-p.ypoints[l];
    				}
 					int i=1;
	    			for(;i<l-n;i++)
	   					if(vert&&((p.xpoints[(n+i)%p.npoints]
	    					-p.xpoints[(l+i)%p.npoints])!=m3||
	    					(p.ypoints[(n+i)%p.npoints]
    						+p.ypoints[(l+i)%p.npoints])!=m4))
    						break;
    					else if(horz&&((p.xpoints[(n+i)%p.npoints]
	    					+p.xpoints[(l+i)%p.npoints])!=m3||
	    					(p.ypoints[(n+i)%p.npoints]
    						-p.ypoints[(l+i)%p.npoints])!=m4))	
    						break;
	    			// At least three matching vertices are required.
	    			if(i<3) continue;
	    			int len=i;
    				int x1=p.xpoints[n];
    				int x2=p.xpoints[l];
    				int y1=p.ypoints[n];
    				int y2=p.ypoints[l];
    				for(i=r.x;i<r.x+r.width;i++)
    					for(int j=r.y;j<r.y+r.height;j++) {
    						if(tt2[i][j]!=null) {
    							int y3,x3;
    							if(vert) {
									y3=y1+y2-1-j;
    								x3=i+x2-x1;
    							} else {
									x3=x1+x2-1-i;
    								y3=j+y2-y1;
    							}
    							if(tt2[x3][y3]!=null) {
    								// On overlap it skips past the matched run.
    								l+=len;
    								continue loop;
    							}
    						}
    					}
	    			for(i=r.x;i<r.x+r.width;i++)
    					for(int j=r.y;j<r.y+r.height;j++) {
    						if(pat[i][j]!=null) {
    							int y3,x3;
    							if(vert) {
									y3=y1+y2-1-j;
    								x3=i+x2-x1;
    							} else {
									x3=x1+x2-1-i;
    								y3=j+y2-y1;
    							}
    							tt2[x3][y3]=tt2[i][j];
    							repno[i][j]*=2;
    							repno[x3][y3]=repno[i][j]+1;
	    					}
    					}
    				if(tess(false)) return true;
   					tt2=copy(pat);
   					repno=copy(patrepno);
   				}
    			
    		}
    		return false;
    	}
	    /**
	     * Looks for a plain translation tiling on the unit-step outline: the longest pair of
	     * matching opposite sides crossing vertex 0, then the rest of the half outline split into
	     * one or two further matching pairs. The lattice vectors join each side to its partner.
	     */
	    boolean canshift(Polygon p,Rectangle r) {
	    	Polygon p2=expand(p);
    		int n1=0,n2=0,n=0,m=0,n3=0;
    		for(int i=1;i<p2.npoints/2;i++)
    			for(int j=0;j<p2.npoints/2;j++) 
    				if(fits(p2,p2.npoints-i,i+j)) 
    					if(n<i+j) {
    						n=i+j;n1=p2.npoints-i;
    						n2=j;n3=p2.npoints/2-i;
    					}
       		if(n==0) return false;
    		// m is the length of the second pair; the third pair covers what remains up to n3, and
    		// there is none when m spans the whole stretch.
    		for(int i=1;i<=n3-n2;i++) {
   				if(!fits(p2,n2,i)) continue;
   				if(i!=n3-n2&&!fits(p2,n2+i,n3-n2-i))
   					continue;
    			m=i;break;
    		}	
    		if(m==0) return false;
  			int ro=0;
   			// Copies may turn by quarter turns only if the pattern is unchanged by a quarter turn,
   			// or by half turns if it is unchanged by a half turn.
   			if(symm4(r)) ro=u.rand(3);
   			else if(symm2(r)) ro=u.rand(2)*2;
   			int e1=(p2.npoints/2+n1+n)%p2.npoints;
   			int e2=(p2.npoints/2+n2+m)%p2.npoints;
   			spread(p2.xpoints[n1]-p2.xpoints[e1]
   				,p2.ypoints[n1]-p2.ypoints[e1],ro
   				,p2.xpoints[n2]-p2.xpoints[e2]
   				,p2.ypoints[n2]-p2.ypoints[e2],ro);
   			return true;
    	}	
    	boolean symm4(Rectangle r) {
    		for(int i=r.x;i<r.x+r.width;i++)
    			for(int j=r.y;j<r.y+r.height;j++)
    				if(pat[i][j]!=null) {
    					if(pat[getx(i,j,1,r)][gety(i,j,1,r)]==null) return false;
    				}
    		return true;
    	}
    	boolean symm2(Rectangle r) {
    		for(int i=r.x;i<r.x+r.width;i++)
    			for(int j=r.y;j<r.y+r.height;j++)
    				if(pat[i][j]!=null) {
    					if(pat[getx(i,j,LEFT,r)][gety(i,j,LEFT,r)]==null) return false;
    				}
    		return true;
    	}
	    /**
	     * Compares the arc of length n from n1 with the equally long arc from the opposite vertex,
	     * half the outline further on.
	     */
	    boolean fits(Polygon p,int n1,int n) {
    		int n2=(n1+n+p.npoints)%p.npoints;
	    	int n3=(n1+p.npoints/2)%p.npoints;
    		int n4=(n3+n+p.npoints)%p.npoints;
	    	return fits(p,n1,n2,n3,n4);
    	}	
    	/**
    	 * True when vertices n1..n2 equal vertices n4 down to n3 shifted by the offset from n4 to
    	 * n1, i.e. one side is the other walked backwards; indices wrap past npoints.
    	 */
    	boolean fits(Polygon p,int n1,int n2,int n3,int n4) {
    		int ox=p.xpoints[n1]-p.xpoints[n4];
    		int oy=p.ypoints[n1]-p.ypoints[n4];
    		if(n2<n1) n2+=p.npoints;
    		if(n4<n3) n4+=p.npoints;
    		if(n2-n1!=n4-n3) return false;
    		for(int i=1;i<=n2-n1;i++) 
    			if(!((p.xpoints[(n1+i)%p.npoints]-p.xpoints[(n4-i)%p.npoints])==ox
    				&&(p.ypoints[(n1+i)%p.npoints]-p.ypoints[(n4-i)%p.npoints])==oy))
    				return false;
    		return true;
    	}	
    	/**
    	 * Copies the painting into the centre of fresh 3× grids and shows dotess only if
    	 * tess(true) succeeds.
    	 */
    	void tessalate() {
    		Polygon pat=null,p=null;
    		
    		// With fewer than two cells there is nothing to tile, so the button is removed.
    		if(pattot<2) {
    			removeMover(dotess);
    			return;
    		}
    		tt2=new Color[across*3][down*3];
    		this.pat=new Color[across*3][down*3];
    		for(int i=across;i<across*2;i++)
    			for(int j=down;j<down*2;j++)
    				this.pat[i][j]=tt2[i][j]=tt[i-across][j-down];
    		repno=new int[across*3][down*3];
    		patrepno=new int[across*3][down*3];
    		if(tess(true)) {
    			if(!gamePanel.isMover(dotess))
   					addMover(dotess,dotess.x,dotess.y);
    		} else
    			removeMover(dotess);
    	}
    	/**
    	 * Counts up to repeats whole copies lying entirely in the centre block, starting from the
    	 * copy holding the first painted cell, and marks their cells in show[][].
    	 */
    	int findrepeats(int repeats,boolean repeat) {
    		int i=0,j;
    		int sofar=0;
    		show=new boolean[across*3][down*3];
    		boolean[][] used=new boolean[across*3][down*3];
    		// first filled tile, scanning row by row from the top
    		find:
    		for(j=0;j<down;j++)
    			for(i=0;i<across;i++)
    				if(tt[i][j]!=null) break find;
    		int l1=1;
    		int start=j+down;
    		int kstart=i+across;
    		// rows from the first tile downwards, then upwards from it
    		rows:
    		for(int l=start;l>=down;l+=l1) {
    			// continue applies l+=l1, so after the turn scanning resumes at start-1 without
    			// revisiting the start row; the loop ends above row down.
    			if(l>=down*2) {
    				l1=-1;
    				l=start;
    				continue;
    			}
    			int k1=1;
    			for(int k=kstart;k>=across;k+=k1) {
    				if(k>=across*2) {
    					k1=-1;
    					k=kstart;
    					continue;
    				}
    				if(used[k][l]) continue;
    				int count=0;
    				boolean whole=false;
    				// a repeat counts only when all of its tiles lie in the middle copy
    				counting:
    				for(int n=down;n<down*2;n++)
    					for(int m=across;m<across*2;m++)
    						if(repno[m][n]==repno[k][l])
    							if(++count==pattot) {
    								whole=true;
    								sofar+=1;
    								break counting;
    							}
    				int marked=0;
    				marking:
    				for(int n=down;n<down*2;n++)
    					for(int m=across;m<across*2;m++)
    						if(repno[m][n]==repno[k][l]) {
    							if(whole) show[m][n]=true;
    							used[m][n]=true;
    							if(++marked==count) break marking;
    						}
    				if(sofar==repeats) break rows;
    			}
    		}
	    	// Fallback: if 20 are asked but 13 are found, 13 is not in the list, so it recounts
	    	// for 10 with repeat=true to stop further fallback.
	    	if(!repeat&&sofar<repeats&&!u.inlist(replist,sofar)) {
  				int a;
    			for(a=replist.length-1;replist[a]>sofar;a--);
    			return findrepeats(replist[a],true);
	    	} else
    			return sofar;
    	}
    	/**
    	 * Smallest rectangle holding every non-null cell.
    	 */
    	Rectangle getbounds(Color[][] tt) {
		   	int i,j;
    		int x1=tt.length;
	    	int x2=0;
    		int y1=tt[0].length;
	    	int y2=0;
			for(i=0;i<tt.length;i++)
    			for(j=0;j<tt[0].length;j++)
    				if(tt[i][j]!=null) {
    					if(x1>i) x1=i;
	    				if(x2<i) x2=i;
    					if(y1>j) y1=j;
	    				if(y2<j) y2=j;
	    			}
    		return new Rectangle(x1,y1,x2-x1+1,y2-y1+1);
    	}
    	/**
    	 * Turns (i,j) by n quarter turns within r: 0 is unchanged, 2 mirrors both axes, and 1 and
    	 * 3 are quarter turns. With r=(10,10,3,3) and n=2, (10,10) maps to (12,12).
    	 */
    	int getx(int i,int j,int n,Rectangle r) {
    		int ox=i;
   			switch(n) {
   			case 0: ox=i;break;
   			case 1: ox=r.x+r.height-1-(j-r.y);break;
   			case 2: ox=r.x+r.width-1-(i-r.x);break;
   			case 3: ox=r.x+j-r.y;break;
   			}
   			return ox;
   		}
   		int gety(int i,int j,int n,Rectangle r) {
   			switch(n) {
   			case 0: return j;
   			case 1: return r.y+i-r.x;
   			case 2: return r.y+r.height-1-(j-r.y);
   			case 3: return r.y+r.width-1-(i-r.x);
   			}
    		return j;
   		}	
  		Color[][] copy(Color[][] tt) {
    		Color[][] c=new Color[tt.length][tt[0].length];
    		for(int i=0;i<tt.length;i++)
    			for(int j=0;j<tt[0].length;j++) {
    				c[i][j]=tt[i][j];
    			}
    		return c;
  		}		    			
  		int[][] copy(int[][] tt) {
    		int[][] c=new int[tt.length][tt[0].length];
    		for(int i=0;i<tt.length;i++)
	    		for(int j=0;j<tt[0].length;j++) {
	    			c[i][j]=tt[i][j];
	    		}
    		return c;
   		}		    			
	   	/**
	   	 * Counts sides between filled and empty cells inside tt; the grid border does not count.
	   	 */
	   	int totedge(Color[][] tt) {
    		int n=0;
    		for(int i=0;i<across;i++)
    			for(int j=0;j<down;j++)
    				if(tt[i][j]!=null) {
    					if(i>0&&tt[i-1][j]==null) n++;
    					if(j>0&&tt[i][j-1]==null) n++;
    					if(i<across-1&&tt[i+1][j]==null) n++;
   						if(j<down-1&&tt[i][j+1]==null) n++;
    				}
    		return n;
    	}
    	/**
    	 * Draws tt2 in the result view or tt while editing, centred with square cells.
    	 */
    	public void paint(Graphics g,int x,int y,int w,int h) {
    		Color[][] tt=showtess?tt2:this.tt;
    		int tx=showtess?across:0;
     		int ty=showtess?down:0;
    		// The result view shows the centre block plus its one-cell border; editing shows only
    		// the editable rows.
    		int startx=showtess?across-1:0;
     		int starty=showtess?down-1:down/3;
    		int endx=showtess?across*2+1:across;
     		int endy=showtess?down*2+1:down;
     		int[] drawntot=null;
     		tilesize=Math.min(w/across,h/down);
    		x+=w/2-tilesize*across/2;
    		y+=h/2-tilesize*down/2;
    		if(showerror) drawntot = new int[tess.ctot];
    		if(!mouseOver) selx=sely=-1;
    		else {
    			// The hover cell is clamped to the grid and to the editable rows, and once a
    			// pattern exists it must also be selectable.
    			selx=Math.max(0,Math.min(across-1,(gamePanel.mousexs-x)/tilesize));
    			sely=Math.max(down/3,Math.min(down-1,(gamePanel.mouseys-y)/tilesize));
    			if(pattot>0)  if(!canselect[selx][sely]) 
    				selx=sely=-1;
    		}
   			for(int i=startx;i<endx;i++) {
    			int ox=x+tilesize*(i-tx);
    			for(int j=starty;j<endy;j++) {
	    			int oy=y+tilesize*(j-ty);
	    			if(tt[i][j]==null) continue;
	    			// After an answer or on error, only cells of counted whole copies are drawn.
	    			if(showtess&&!show[i][j]&&(showerror||gotnum)) continue;
	    			g.setColor(tt[i][j]);
    				boolean show=true;
    				// On error, each colour's cells are drawn at most actualtot times.
    				if(showerror) {
    					for(int k=0;k<tess.ctot;k++)
    						if(tt[i][j]==tess.cc[k].color) {
    							if(++drawntot[k]>tess.cc[k].actualtot)
    								 show=false;
    							break;
    						}
    				}	 						
    				if(show) g.fillRect(ox,oy,tilesize,tilesize);
  					if(showtess) {
   						if(showerror||gotnum) {
   							g.setColor(Color.darkGray);
    						g.drawRect(ox,oy,tilesize,tilesize);
   						}
   						g.setColor(Color.white);
   						// White lines are drawn wherever a neighbour belongs to a different copy,
   						// outlining each copy.
   						int r=repno[i][j];
   						if(repno[i-1][j]!=r) g.drawLine(ox,oy,ox,oy+tilesize);
   						if(repno[i][j-1]!=r) g.drawLine(ox,oy,ox+tilesize,oy);
   						if(repno[i+1][j]!=r)
   							g.drawLine(ox+tilesize,oy,ox+tilesize,oy+tilesize);
   						if(repno[i][j+1]!=r)
   							g.drawLine(ox,oy+tilesize,ox+tilesize,oy+tilesize);
   					}
	    		}
    			if(!showtess) {
  					g.setColor(Color.black);
    				g.drawLine(ox,y+down/3*tilesize,ox,y+down*tilesize);
    			}
    		}
    		// The first colour drawn fewer than actualtot times is topped up in hidden cells of
    		// the centre block, scanning from its bottom-right corner.
    		if(showerror) {
    			for(int k=0;k<tess.ctot;k++)
    				if(drawntot[k]<tess.cc[k].actualtot) {
    					loop:
    					for(int j=down*2-1;j>=down;j--)
	    					for(int i=across*2-1;i>=across;i--)
    							if(!show[i][j]) {
    	    						int ox=x+tilesize*(i-tx);
	    	    					int oy=y+tilesize*(j-ty);
	    							g.setColor(tess.cc[k].color);
     								g.fillRect(ox,oy,tilesize,tilesize);
  	    							g.setColor(Color.black);
  									g.drawRect(ox,oy,tilesize,tilesize);
    								if(++drawntot[k]>=tess.cc[k].actualtot) break loop; 	 					
    							}
    					break;
    				}
    			}
			// While editing, draws the grid lines and the hovered cell.
			if(!showtess) {
				g.setColor(Color.black);
    			for(int j=down/3;j<down;j++) 
  					g.drawLine(x,y+j*tilesize,x+across*tilesize,y+j*tilesize);
  				g.drawRect(x,y+down/3*tilesize,across*tilesize
  					,(down-down/3)*tilesize);
				if(selx>=0) {
					g.setColor(Color.white);
    				g.drawRect(x+selx*tilesize,y+sely*tilesize,tilesize,tilesize);
    			}
    		}
    	}
	}
	/**
	 * A 31×9 colour palette at the top right, with a strip below showing the RGB values of the
	 * hovered colour, or of the current colour when nothing is hovered.
	 */
	class swatch extends mover {
		int across=31,down=9;
		Color[][] colors=new Color[across][down];
    	Font f;    
    	FontMetrics m;
    	int extray;
    	/**
    	 * Height of the readout strip, in units.
    	 */
    	int mh=819;
   		swatch() {
   			for(int i=0;i<across;i++)
   				for(int j=0;j<down;j++)
   					colors[i][j]=getcolor(i,j);
   			// Starts on the middle cell (15,4).
   			selx=across/2;
   			sely=down/2;
   			currcolor=colors[selx][sely];
   			w=5461;h=4096+mh;
   			addMover(this,16384-w,0);
		}
		/**
		 * Column 0 runs in greys from white to black (row 4 gives 255*4/8 = 127). In the other
		 * columns red, green and blue each peak at a different column and fade with distance
		 * through getval; for example, column 16, row 4 has red at distance 0 (255) and green and
		 * blue at distance 10 (0), giving pure red.
		 */
		Color getcolor(int i,int j)  {
			if(i==0) {
				int n=255*(down-1-j)/(down-1);
				return new Color(n,n,n);
			}
   			int red=0,green=0,blue=0;
			int n[]=new int[3];
			int m=across-1;
			int x1=i;
			int x2=m/3+i-1;
			x2=x2%m+1;
			int x3=m/2+i-1;
			x3=x3%m+1;
			x1=Math.abs(x1-(1+m/2));
			x2=Math.abs(x2-(m/3+1+m/6));
			x3=Math.abs(x3-(m/3+1));
 			return new Color(getval(x1,j),getval(x3,j),getval(x2,j));					
		}
		/**
		 * Distance up to 5 gives the peak value, 6 to 9 a blend, and 10 or more the far value; row
		 * 0 at distance 7 gives (255*3+204*2)/5 = 234.
		 */
		int getval(int x,int j) {
			if(x<=5) return colscale[j];
			if(x<=9) return (colscale[j]*(10-x)+
				colscale2[j]*(x-5))/5;
			return colscale2[j];
		}
	   	public void mouseClicked(int x,int y) {
    		currcolor=colors[selx][sely];
   		}
   		public void paint(Graphics g,int x,int y,int w,int h) {
   			// mh converted to pixels; the nine tile rows share the remaining height.
   			int extra=mh*screenwidth/16384;
    		int wtile=w/across;
   			int htile=(h-extra)/down;
   			if(mouseOver) {
   				selx=Math.max(0,Math.min(across-1,(gamePanel.mousexs-x)/wtile));
   				sely=Math.max(0,Math.min(down-1,(gamePanel.mouseys-y)/htile));
   			} else sely=selx=-1;
   			for(int i=0;i<across;i++) {
    			int ox=x+wtile*i;
    			for(int j=0;j<down;j++) {
	    			int oy=y+htile*j;
	    			g.setColor(colors[i][j]);
    				g.fillRect(ox,oy,wtile,htile);
    				// White marks the hovered cell, yellow the current colour (the same Color
    				// object), and black the rest.
    				g.setColor(i==selx&&j==sely?Color.white:
    					colors[i][j]==currcolor?Color.yellow:Color.black);
    				g.drawRect(ox,oy,wtile-1,htile-1);
    			}
    		}   			
    		Color c=null;
    		if(selx>=0) c=colors[selx][sely];
    		else if(currcolor!=null) c=currcolor;
    		if(c==null) return;
    		g.setColor(c);
    		g.fillRect(x,y+=down*htile,w,h-htile*down);
    		// The font is sized once so the three channel names together fit two thirds of the
    		// width and half the strip height.
    		if(f==null) {
				String s=red+blue+green;
				f=sizeFont( new String[]{s}, w*2/3, extra/2 );
	      	 	m=getFontMetrics(f);
    	  		extray=((extra/2-m.getHeight())/2)+m.getAscent();
    		}
    		g.setFont(f);
  			// Same text colour rule as cc: black when any channel is 255.
  			g.setColor(c.getRed()<255&&c.getGreen()<255&&c.getBlue()<255?
				Color.white:Color.black);
    		g.drawString(red,x+w/4-m.stringWidth(red)/2,y+extray);
    		String s=String.valueOf(c.getRed());
    		g.drawString(s,x+w/4-m.stringWidth(s)/2,y+extra/2+extray);
    		g.drawString(green,x+w/2-m.stringWidth(green)/2,y+extray);
    		s=String.valueOf(c.getGreen());
    		g.drawString(s,x+w/2-m.stringWidth(s)/2,y+extra/2+extray);
    		g.drawString(blue,x+w*3/4-m.stringWidth(blue)/2,y+extray);
    		s=String.valueOf(c.getBlue());
    		g.drawString(s,x+w*3/4-m.stringWidth(s)/2,y+extra/2+extray);    	
 		}
	}
}
