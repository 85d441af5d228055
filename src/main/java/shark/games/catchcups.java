/*
 * Runs a juggling game on a 0..16384 logical grid scaled to the screen. The player steers a
 * tilting clown with the mouse, and balls released from the top bounce off it instead of falling
 * out of the bottom. afterDraw releases a ballclass every INTERVAL. Once all are out and one more
 * interval has passed, it pays coins according to how many balls are still up. Each ball advances
 * its trajectory inside paint, reading the clown's position, and decrements the shared ballsinair
 * count, which the inair label shows, when it leaves the screen.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import shark.coin_base;
import shark.mover;
import shark.noise;
import shark.sharkGame;
import shark.sharkStartFrame;
import shark.u;

public class catchcups extends sharkGame {

	static final short INTERVAL = 3000;
	static final int MAXBALLS = 10;
	int bwidth = 409;
	int bw;

	long nextcoin, stopping;
 	short givescore[];
 	static Color colors[] = {
		Color.blue, Color.red, Color.orange, Color.magenta
	};
	
	java.awt.Rectangle coinrect;
		
	mover lastmessage, pickmessage;
	coin_base coinpile[];
	short cointot;

	ballclass balls[] = new ballclass[MAXBALLS];
	mover mess1;
	short reward1;
	
	int ballstartx = 2730;
	int ballrad = 204;

	clown clown;
	int hadballs;

	static final double g = 4.0 / 10000;
	long releasetime, lastball;
	int balltot, ballsinair;
	short allscore, droppedone, droppedtwo;
	boolean finished;

	public catchcups() {
		errors = false;

		gamePanel.dontstart = true;

		// The reward is at least 3 and split by how many balls are kept: with reward 10, all ten
		// pay 10, nine pay 6 and eight pay 3. The shared reward is then cleared.
		reward1 = (short)Math.max(3, sharkStartFrame.reward);
		droppedone = (short)(reward1 * 2 / 3);
		droppedtwo = (short)(reward1 / 3);
		allscore = reward1;
		sharkStartFrame.reward = 0;

		background = u.lightbluecolor();
		
		gamePanel.setBackground(background);
		gamePanel.clearWholeScreen = true;
		wantSprite = false;
		clickonrelease = true;

		buildTopPanel();

		mess1 = showmessage(u.edit(rgame.getParm("rules"), new int[] {
		MAXBALLS, allscore, MAXBALLS - 1, droppedone, MAXBALLS - 2, droppedtwo }
		), 4096, 8192, 12288, 14336);

		clown = new clown();
		new inair();
		
		addMover(clown, 4096 - clown.w / 2, 10922);

		gamePanel.dontstart = false;
	}

	public boolean click(int x, int y)
	{
		return false;
	}

	public void afterDraw(long now)
	{
		String s;
		// The result is decided once, INTERVAL after the last release, from the number of balls
		// still up; fewer than MAXBALLS-2 pays nothing and only offers the exit.
		if (balltot == MAXBALLS) {
			if (now > lastball + INTERVAL) {
				if (!finished) {
					if (ballsinair ==  MAXBALLS)
						s = u.edit(rgame.getParm("all"), ballsinair,
							wantcoin = allscore);
					else
					if (ballsinair ==  MAXBALLS - 1)
						s = u.edit(rgame.getParm("droppedone"), ballsinair,
							wantcoin = droppedone);
					else
					if (ballsinair ==  MAXBALLS - 2)
						s = u.edit(rgame.getParm("droppedtwo"), ballsinair,
							wantcoin = droppedtwo);
					else {
						s = u.edit(rgame.getParm("droppedmore"), ballsinair);
						exitbutton(8192);
					}
					showmessage(s, 2048, 2048, 14336, 8192);
					finished = true;
				}
			}
		} else {
			// A new ball comes every INTERVAL of game time, and the rules message is removed when
			// the second ball appears.
			if (gtime > lastball + INTERVAL) {
				if (balltot == 1)
					mess1.kill = true;

				balls[balltot++] = new ballclass();
				ballsinair++;
				lastball = gtime;
			}
		}

		// Pays out one coin every 600 ms, each adding one point, and shows the exit button after
		// the last coin.
		if (wantcoin > 0) {
			if (now > nextcoin) {
				noise.coindrop();
				dropcoin();
				nextcoin = now + 600;
				
				score(1);
				if (--wantcoin == 0)
					exitbutton(8192);		
			}
		}

	}
	

	void dropcoin() {
		java.awt.Rectangle r;
		int s = 273;
		int sh = 81;
		coin_base cp;

		// The drop zone is built once, as a strip screenwidth/20 wide and screenheight/20 tall
		// centred at the top of the screen.
		if (coinrect == null)
			coinrect = new java.awt.Rectangle(
				screenwidth / 2 - screenwidth / 40,
				0,
				screenwidth / 20, screenheight / 20);
		r = coinrect;

		// The pile is sized on the first coin of a payout, while wantcoin still holds the full
		// count, so the later, smaller counts keep the same array.
		if (coinpile == null || coinpile.length < wantcoin) {
			coinpile = new coin_base[wantcoin];
			cointot = 0;
		}

		// Pixel positions in the drop zone are mapped onto the logical grid around its centre:
		// (pixel - screenwidth/2) * 16384 / screenmax + 8192.
		cp = new coin_base(s, sh,			
       (r.x + s * screenwidth / 16384 + u.rand(r.width - s * 2 * 
               screenwidth / 16384) - screenwidth / 2) * 16384 / screenmax + 8192,
       (r.y + r.height - s * screenheight / 16384 - screenheight / 2) * 16384 / screenmax + 8192,
       Math.PI * u.rand(100) / 400, 0, -(Math.PI/4) + Math.PI/2 * u.rand(100) / 100, Color.yellow,
       Color.orange,
       4096 * 3);
		cp.endax = Math.PI/2 * u.rand(100) / 100;
		cp.endaz = -(Math.PI/2) + Math.PI * u.rand(100) / 100;
		cp.pile = coinpile;
		coinpile[cointot++] = cp;

		addMover(cp, 0, 0);
	}

	class inair extends mover {
		Font font;
		FontMetrics fm;
		String text;

		inair() {
			text = rgame.getParm("inair");
			w = 8192;
			h = 2048;
			addMover(this, 8192 - w / 2, 16384 - h);
		}

		public void paint(Graphics g, int x0, int y0, int w, int h) {
			String s = u.edit(text, ballsinair);

			// The font is sized once, from the raw template rather than the filled-in text.
			if (font == null) {
				font = sizeFont(new String[] {text}, w, h);
				fm = getFontMetrics(font);
			}
			g.setFont(font);

			g.setColor(Color.black);
			g.drawString(s, x0 + w / 2 - fm.stringWidth(s) / 2,
				y0 + h / 2 - fm.getHeight() / 2 + fm.getAscent());
		}

	}

	class clown extends mover {
		double angle = 0;
		double gravity = 0.0015707963267948967;
		double moveFactor = 2000;
		Color bodyColor, altColor;
		long lasttime = gtime;
		int scaledHeight;

		clown() {
			w = 0x800;
			h = 0x1000;
			scaledHeight = h * screenheight / screenwidth;
			addMover(this, 8192, 16384 - h / 8);
		}

		public void changeImage(long now) {
			// The target follows the mouse but is clamped so the body stays within the grid.
			tox = Math.max(w / 2, Math.min(16384 - w / 2,
				gamePanel.mousex));
			// Tilt acts like an inverted pendulum: the distance to the target pushes the angle,
			// and a term that grows with elapsed time and sin(angle) pulls it further from
			// upright.
			double toAngle = -(tox - x) / moveFactor;
			angle += toAngle * Math.cos(angle) +
				gravity * (now - lasttime) * Math.sin(angle);
			// Near either edge, asin limits the angle so the tilted figure, scaledHeight tall,
			// does not reach past the edge; at x - w/2 = 0 the angle cannot go below 0.
			if (x - w / 2 < scaledHeight)
				angle = Math.max(angle,
					Math.asin(-(double)(x - w / 2) / scaledHeight));
			else
			if (x + w / 2 > 16384 - scaledHeight)
				angle = Math.min(angle,
					Math.asin((double)(16384 - x - w / 2) / scaledHeight));
			lasttime = now;
		}

		public void paint(Graphics g, int x0, int y0, int w, int h) {
			AffineTransform at = ((Graphics2D) g).getTransform();
			
			((Graphics2D) g).rotate(angle, x0, y0);		

			g.setColor(bodyColor);
			g.fillOval(x0 - w / 4, y0 - w / 4, w / 2, w / 2);
			g.fillOval(x0 - w / 2, y0 - h / 2 - w / 2, w, w);
			
			((Graphics2D) g).setTransform(at);
		}
	}

	class ballclass extends mover
	{
		double dx, dy;
		int startx, starty;
		long starttime;
		Color col = u.darkcolor();
		int bnum;
		int lasty, lastx, fromy, fromx;
		long lasttime;

		ballclass()
		{
			lasty = fromy = clown.y;
			lasttime = gtime;
			w = ballrad * 2;
			h = w * screenwidth / screenheight;
			// Each ball starts at the top at a random x from 2048 up to 14336 - w and falls
			// straight down at 0.8.
			startx = 2048 + u.rand(12288 - w);
			starty = 0;
			addMover(this, startx, 0);
			dy = .8;
			starttime = gtime;
		}
		
		

		public void next()
		{
			double dy1;
			
			// Each segment is a parabola from (startx, starty) since starttime, and every bounce
			// restarts it from the current point, so dy1 is the vertical speed at this instant.
			tox = startx  + (int)((gtime - starttime) * dx);
			toy = starty  + (int)((gtime - starttime) * dy +
				g * (gtime - starttime) * (gtime - starttime) / 2);
			
			dy1 = dy + g * (gtime - starttime);

			// Side walls reflect the overshoot and reverse dx; the top clamps the ball to 0 and
			// reverses its vertical speed.
			if (tox < 0)
			 {
				tox = startx = -tox;
				starty = toy;
				dy = dy1;
				dx = -dx;
				starttime = gtime;
			 }

			if (tox > 16384 - w)
			 {
				tox = startx = 2 * (16384 - w) - tox;
				starty = toy;
				dy = dy1;
				dx = -dx;
				starttime = gtime;
			 }

			if (toy < 0)
			 {
				starty = 0;
				toy = 0;
				startx = tox;
				dy = -dy1;
				starttime = gtime;
			 }
			
			// The clown's previous position gives its speed since the last step, which is added to
			// a caught ball.
			fromy = lasty;
			lasty = clown.y;
			fromx = lastx;
			lastx = clown.x;

			// ball dropped onto the clown: bounce it back up, adding the clown's motion
			if (y < fromy - h && toy >= clown.y - h &&
			  tox + w / 2 >= clown.x - clown.w / 2 &&
				tox + w / 2 <= clown.x + clown.w / 2)
			 {
				// A catch reverses the falling speed and keeps 7/8 of it, plus half the clown's
				// vertical speed; for example, dy 0.8 after 1000 time units is 1.2, which becomes
				// -1.05 before the clown term.
				dy = -(dy + g * (gtime - starttime)) * 7 / 8 + (double)(clown.y - fromy) / (gtime - lasttime) / 2;
				dx = (double)(clown.x - fromx) / (gtime - lasttime) / 2;
				toy = starty = clown.y - h;
				startx = tox;
				starttime = gtime;
			 }

			x = tox;
			y = toy;
			lasttime = gtime;

			// A ball below the bottom is removed and no longer counts as in the air.
			if (y > 16384)
			 {
				kill = true;
				balls[bnum] = null;
				ballsinair--;
			 }
		}

		public void paint(Graphics g, int x0, int y0, int w, int h)
		{
			// Motion is stepped from paint and stops once the result is shown, so the balls freeze
			// in place.
			if (!finished) {
				next();
			}
			// The position is converted from the grid to pixels here, and x0 and y0 are ignored.
			int xx = x * screenwidth / 16384;
			int yy = y * screenheight / 16384;
			g.setColor(col);
			g.fillOval(xx, yy, w, h);
		}
	}
}
