/*
 * Runs a ratio-matching game over TOT rounds: each round shows one target ratio scaled up by a
 * random factor and drawn as a number pair, bars, a rectangle or unit pictures, and the player
 * clicks the one of CHOOSE reduced ratios that matches it. The constructor fills every round's
 * target up front; afterDraw builds a round whenever next is set, and a correct click on a
 * chooseratio sets next again. curr, next, nonum, showtype and the font f with metrics m are
 * shared by the outer class and both inner movers. After the last round the game exits.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.picnmover;
import shark.sharkGame;
import shark.sharkImage;
import shark.u;

public class ratio extends sharkGame
{
	Color[] mixcols = { new Color(255,0,0),new Color(0,255,0),new Color(0,0,255) };
	/**
	 * TOT rounds per game, CHOOSE answer buttons per round, RATIOS terms in each ratio.
	 */
	static final int TOT=8,CHOOSE=4,RATIOS=2;
	/**
	 * One target ratio per round, filled once by the constructor with reduced pairs that are all
	 * distinct from each other.
	 */
	int[][] ratios = new int[TOT][RATIOS];
	Font f;
	FontMetrics m;
	/**
	 * Index of the round in play; -1 until afterDraw starts the first round, and mouse clicks are
	 * ignored while it stays -1.
	 */
	int curr=-1;
	static final int [] okratios = { 1,2,3,4,5 }, okfactors = { 2,3,4,5,10 };
	/**
	 * UNIT1, UNIT2 and UNIT3 share one drawing branch, so unit pictures are picked three times as
	 * often as each other display type.
	 */
	static final byte NUMBERS=0,COUNTERS=1,COLORS=2,UNIT1=3,UNIT2=4,UNIT3=5,FRAME=6,TYPETOT=7;
/** @return color corresponding to ratio */
	Color color(int[] r)
	{
		int tot=1;
		for(int i=0;i<RATIOS;i++) tot += r[i];
		return new Color(255*r[0]/tot,255*r[1]/tot,255*r[2]/tot);
	}
	/**
	 * next asks afterDraw to build the following round; nonum hides the numbers on bars,
	 * rectangles and unit pictures.
	 */
	boolean next,nonum;
/** Sets up an array of values which form pairs.
* @param r the array
* @param from where to start counting in the array
* @param mindist pair minimum distance, 1 means pairs of two can't match */
	void setup(int[][]r,int from,int mindist)
	{
		// Each candidate pair is redrawn until it has no common factor and its summed term
		// difference from every earlier row is at least mindist. With mindist 1 only exact
		// duplicates are rejected; with mindist 2, 1:2 against 1:3 differs by 1 and is redrawn.
		row: for(int i=from;i<r.length;i++)
		{
			again: while(true)
			{
				for(int j=0;j<RATIOS;j++) r[i][j] = okratios[u.rand(okratios.length)];
				if(u.commonfactor(r[i])) continue;
				for(int m=0;m<i;m++)
				{
					int dist=0;
					for(int k=0;k<RATIOS;k++)
						dist += Math.abs(r[m][k]-r[i][k]);
					if(dist<mindist) continue again;
				}
				continue row;
			}
		}
	}
	int showtype;
	public ratio()
	{
		errors=true;
		gamescore1=true;
		listen = peep =  wantSprite = false;
		gamePanel.clearWholeScreen=true;
		gamePanel.setBackground(background=Color.white);
		optionlist = new String[] { "mixpaint_totpaints" };
		gamePanel.clearfornewoptions = false;   // the option is never read, so the round in play stays
		buildTopPanel();
		curr=-1;
		next=true;
		setup(ratios,0,1);
	}
	/**
	 * lastx1 remembers the last chooser x position, so the font is resized only when the layout
	 * moves.
	 */
	int got,lastx1;
	chooseratio[] mixers = new chooseratio[CHOOSE];
	public void afterDraw(long gtime)
	{
		if(next)
		{
			gamePanel.removeAllMovers();
			next=false;
			if(++curr<TOT)
			{
				// Row 0 is the correct answer; rows 1 onward are distractors that must be reduced
				// and must differ from it and from each other.
				int[][] r = new int[CHOOSE][RATIOS];
				r[0] = ratios[curr];
				showtype =u.rand((short)TYPETOT);
				// Numbers can be hidden only from the fourth round, on half of rounds, and then
				// distractors must differ by at least 2 so the pictures alone still tell them
				// apart.
				nonum = curr>2 && u.rand(2)==0;
				setup(r,1,nonum?2:1);
				int[] order=u.shuffle(u.select(CHOOSE,CHOOSE));
				int t,i2;
				t=0;
				i2=okfactors[u.rand(okfactors.length)];
				for(int i=0;i<CHOOSE;i++)
					{
						// The shuffle places the correct ratio, row 0, at a random button;
						// order[i]==0 marks that button as the winner.
						mixers[i]= new chooseratio(r[order[i]],i,order[i]==0);
					}
				// The target is shown multiplied by a random factor, for example 2:3 times 4 drawn
				// as 8:12, so the player must reduce it to find 2:3 among the buttons.
				new show(ratios[curr],okfactors[u.rand(okfactors.length)]);
			}
			else
			{
				gamePanel.removeAllMovers();
				exitbutton(8192);
			}
		}
	}
	class show extends mover
	{
		int seq,factor;
		Color[] col;
		int maxv;
		int[] ratio;
		sharkImage im;
		mover[] mo;
		picnmover[] picn;
		String ss;
		show(int[] ratios,int factor)
		{
			ratio = ratios;
			this.factor=factor;
			w=16384;
			h=14336;
			switch(showtype)
			{
			case NUMBERS:
				ss = String.valueOf(ratio[0]*this.factor);
				for(int i=1;i<ratio.length;i++)
					ss += " : "+String.valueOf(ratio[1]*this.factor);
				break;
			case COLORS:
				int[] i = u.select(mixcols.length,ratio.length);
				col = new Color[ratio.length];
				for(int j=0;j<ratio.length;j++)
					col[j]=mixcols[i[j]];
				break;
			case COUNTERS:
				col = new Color[ratio.length];
				for(int i2=0;i2<ratio.length;i2++)
					col[i2] = u.brightcolor();
				break;
			case UNIT1:
			case UNIT2:
			case UNIT3:
				int count,z = fractionspec.lowerunits[u.rand(fractionspec.lowerunits.length)];
				count =
					u.count(fractionspec.units[z],'0');
				int pow = 3 * u.tenpower[count];
				int mx=u.max(ratio);
				while(this.factor*mx<pow/10) this.factor *= 10;
				picn = new picnmover[ratio.length];
				picn[0] = new picnmover(new n(ratio[0]*this.factor,u.tenpower[count],(byte)0,(byte)z));
				picn[0].wantaction = gtime+500;
				picn[0].manager=gamePanel;
				// Each picture gets 7/8 of an equal share of the width; the later ones are centred
				// in their share.
				picn[0].w = w*7/8/ratio.length;
				picn[0].h = h;
				picn[0].wantmarker = !nonum;
				picn[0].disp = new byte[] { 1,1 };
				picn[0].units = new byte[] { (byte)z,(byte)z };
				picn[0].override=true;
				picn[0].fastaction=true;
				addMover(picn[0],0,0);
				for(int i2=1;i2<ratio.length;i2++)
				{
					// Later pictures reuse the first picture's image.
					picn[i2] = new picnmover(new n(ratio[i2]*this.factor,u.tenpower[count],(byte)0,(byte)z),picn[0].im);
					picn[i2].wantaction = gtime+500;
					picn[i2].manager=gamePanel;
					picn[i2].w = picn[0].w;
					picn[i2].h = h;
					picn[i2].wantmarker = !nonum;
					picn[i2].disp = new byte[] { 1,1 };
					picn[i2].units = new byte[] { (byte)z,(byte)z };
					picn[i2].override=true;
					picn[i2].fastaction=true;
					addMover(picn[i2],
						(16384/ratio.length*i2)+(16384/ratio.length-picn[0].w)/2,0);
					}
				break;
			case FRAME:
				col = new Color[] {u.brightcolor() };
				break;
			}
			// maxv, the largest scaled term, sets the size of one unit in the bar and rectangle
			// drawings.
			maxv = this.factor*u.max(ratio);
			addMover(this,0,0);
		}
		public void paint(Graphics g,int x1,int y1,int w,int h)
		{
			// q is 3/4 of the shorter side, the largest size a FRAME rectangle may take.
			int x,bw,factor,away,x0,x02,y,y2,q = Math.min(w,h)*3/4;
			g.setFont(f);
			switch(showtype)
			{
			case NUMBERS:
				g.setFont(f);
				g.setColor(Color.black);
				g.drawString(ss,x1+w/2-m.stringWidth(ss)/2,y1+h/2+m.getAscent()/2);
				break;
			case UNIT1:
			case UNIT2:
			case UNIT3:
				break;
			case FRAME:
				// Integer pixels per unit, so q 300 and maxv 15 give 20 and the longest side fills
				// q exactly.
				factor = q/maxv;
				// The second term sets the rectangle width and the first its height.
				x0 = ratio[1]*this.factor*factor;
				int y0 = ratio[0]*this.factor*factor;
				y = y1+h/2-y0/2;
				x02 = x1+w/2-x0/2;
				g.setColor(col[0]);
				g.fillRect(x02,y,x0,y0);
				if(!nonum)
				{
					g.setColor(Color.black);
					String s;
					s = String.valueOf(ratio[0]*this.factor);
					g.drawString(s,x02-m.stringWidth(s),y+y0/2+m.getAscent()/2);
					s = String.valueOf(ratio[1]*this.factor);
					g.drawString(s,x02+x0/2-m.stringWidth(s)/2,y+y0+m.getAscent());
				}
				break;
			case COUNTERS:
				bw = w/8;
				away = 3;
				factor = h*3/4/maxv;
				x = x1+w/2-(bw+away)*ratio.length/2;

				for(int i=0;i<ratio.length;i++)
				{
					y = y1+h*7/8;
					g.setColor(col[i]);
					y2 = this.factor*ratio[i]*factor;
					g.fillRect(x,y-y2,bw,y2);
					g.setColor(col[i].darker());
					g.drawRect(x,y-y2,bw,y2);
					if(!nonum)
					{
						String s = String.valueOf(this.factor*ratio[i]);
						g.drawString(s,x+bw/2-m.stringWidth(s)/2,y-y2);
					}
					away = 1;
					// One line per boundary between counters splits each bar into factor*ratio
					// unit counters.
					for(int j=0;j<this.factor*ratio[i]-1;j++)
					{
						y -= factor*away;
						g.drawLine(x,y,x+bw,y);
					}
					x += bw+3;
				}
				break;
			case COLORS:
				bw = w/8;
				factor = h*3/4/maxv;
				y = y1+h*7/8;
				x = x1+w/2-bw*ratio.length/2;

				for(int i=0;i<ratio.length;i++)
				{
					g.setColor(col[i]);
					y2 = this.factor*ratio[i]*factor;
					g.fillRect(x,y-y2,bw,y2);
					if(!nonum)
					{
						g.setColor(Color.black);
						String s = String.valueOf(this.factor*ratio[i]);
						// The label goes inside the bar when the bar is taller than a text line,
						// otherwise on its top edge.
						if(y2>m.getHeight())
							g.drawString(s,x+bw/2-m.stringWidth(s)/2,y-y2/2+m.getAscent()/2);
						else
							g.drawString(s,x+bw/2-m.stringWidth(s)/2,y-y2);
					}
					x += bw;
				}
				break;
			}
		}
	}
	class chooseratio extends mover
	{
		int seq;
		int[] ratios;
		boolean done,winner;
		String ss;
		chooseratio(int[] rr,int seq,boolean winner)
		{
			this.winner=winner;
			ratios = rr;
			this.seq=seq;
			ss = String.valueOf(ratios[0]);
			for(int i=1;i<RATIOS;i++)
				ss += ":"+String.valueOf(ratios[i]);
			w=16384/CHOOSE;
			h=16384/8;
			// Buttons run right to left by seq along the bottom strip, beginning at y 14336 where
			// the show area ends.
			addMover(this,16384-w-w*this.seq,16384-h);
		}
		public void mouseClicked(int x,int y)
		{
			if(completed||done||curr<0) return;
			if(winner)
			{
				score(1);
				next = true;
			}
			else
			{
				error();
				noise.groan();
			}
		}

		public void paint(Graphics g,int x1,int y1,int ww,int hh)
		{
			int q;
			q = hh*3/4;
			if(lastx1!=x1)
			{
				lastx1=x1;
				// f and m are also used by show.paint, so its font follows the button size.
				f = sharkGame.sizeFont(new String[]{" 10:10 "},
					ww,hh);
				m = getFontMetrics(f);
			}
			g.setFont(f);
			g.setColor(Color.black);
			g.drawString(ss,x1+ww/2-m.stringWidth(ss)/2,y1+hh/2+m.getAscent()/2);
		}
	}
}
