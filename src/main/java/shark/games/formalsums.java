/*
 * Runs a game in which the player works written sums (addition, subtraction, multiplication, short
 * or long division, with whole numbers or decimals) one step at a time on screen. The constructor
 * calls allocate, which picks the sums and sets the operation flags. The first afterDraw calls
 * setup, which lays out one fsum per sum, and each fsum compiles its working into the parallel
 * step arrays posx, posy and val. afterDraw moves the active fsum on through next_step, which
 * usually raises a bubble of choices. click hands each pick or drop to check_enter, whose result
 * decides whether the next step starts, nothing happens yet, or an error is counted. The outer
 * fields bubble, frombubble, mix, result, currdivide and the digmark values carry state between
 * steps, so only the fsum at index currnum is worked on at any time.
 */
package shark.games;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.spokenWord;
import shark.sum;
import shark.u;

/**
 * Holds the game-wide state that every fsum reads and writes: fonts, cell size, the current
 * bubble, the carried number and the marker position. Positions of movers are kept in a 16384-unit
 * space, and the code turns them into pixels as value * screenwidth / 16384 or value *
 * screenheight / 16384.
 */
public class formalsums extends sharkGame {

	/**
	 * The sums drawn for this game. They come from fractionspec when decimals are on, otherwise
	 * they are shuffled and simplified from rgame.currsum; only the first totsums of them get an
	 * fsum.
	 */
	onesum sums[];

	/**
	 * One fsum per sum on screen. It stays null until the first afterDraw calls setup, and restart
	 * sets it back to null so that the layout is built again.
	 */
	fsum fsums[];

	/**
	 * Upper bound on the sums in one game; allocate cuts it to half when any sum multiplies and to
	 * a third when any sum divides.
	 */
	static final int MAXSUMS = 6;

	static final int MAXSCORE = 5;

	static final int MAXTWIDTH = 12;

	/**
	 * Size of the first mix array and of the operand scratch list vx inside fsum.mix.
	 */
	static final int MAXNUM = 20;

	/**
	 * Most choices fsum.mix collects for one bubble; short division keeps one fewer, and
	 * subtraction drops one more to make room for its leading -1 entry.
	 */
	static final int MAXMIX = 9;

	/**
	 * Slots in each fsum's value array, which holds the operands picked so far for the current
	 * step; -1 marks a slot that is still empty.
	 */
	static final int MAXSEL = 8;

	/**
	 * gotdig is sized CHOICECOLS + 1, one flag for each digit position of a result that may be
	 * placed.
	 */
	static final int CHOICEROWS = 3;

	static final int CHOICECOLS = 3;

	static final int GUESSROWS = 3;

	static final int GUESSCOLS = 2;

	/**
	 * Number of estimate buttons, three rows of two, that add_guess_bubble1 always fills; it also
	 * caps numtot for multiplication and division.
	 */
	static final int MAXGUESS = GUESSROWS * GUESSCOLS;

	/**
	 * Row count of each fsum's dig and digfull grids, which are indexed [column][row]; MAXDIGITSX
	 * is the column count, so a sum must fit inside 12 by 12 cells.
	 */
	static final int MAXLINESX = 12;

	static final int MAXDIGITSX = 12;

	/**
	 * Capacity of each fsum's step program (posx, posy, val); setup writes entries with totop++
	 * and does not check this bound.
	 */
	static final int MAXOPS = 200;

	static final int GAP10 = 20;

	static final int SHADX = 12, SHADY = 6;

	/**
	 * Sentinel passed to frombubble and setresponse to mean a crossing-out stroke rather than a
	 * digit; bubble(int[], int) shows it as "/", and the -1 that fsum.mix puts first for
	 * subtraction is the same value.
	 */
	static final int CROSSOUT = -1;

	static final int BOXLEFT = 3, BOXRIGHT = 6, BOXTOP = 2, BOXBOTTOM = 7;

	static final int RWIDTH = 8, RDEPTH = 6;

	/**
	 * Set by allocate when any chosen sum uses this operation; the four flags decide which options
	 * are offered, how many sums fit and how large the grid is.
	 */
	boolean gotadd;

	boolean gotsub;

	boolean gotmult;

	boolean gotdiv;

	/**
	 * True only for whole-number division where rgame.currsum.maxnum1() is at least 10 or the
	 * longdiv option is on; it picks the DIV_CHOICE program over the GET_RESULT short-division
	 * program.
	 */
	boolean long_division;

	/**
	 * Set from the wantrem option or from the remainder flag of the current sum, and never set for
	 * decimals; fsum.setup shadows it with a local so that short division can turn it off for one
	 * sum.
	 */
	boolean want_remainder;

	/**
	 * When set, each operand is placed whole through a GETVAL1 or GETVAL2 step instead of one PLUG
	 * step per digit.
	 */
	boolean quikstart;

	Font f, smallf, verysmallf;

	FontMetrics m, smallm, verysmallm;

	/**
	 * Set by bubble.pickup when the player picked the digit allowed by setresponse2 instead of the
	 * expected one; the PLUG case of check_enter then accepts the two cells in swapped order.
	 */
	boolean reversingTU;

	boolean isdecimal = fractionspec.hasdecimals();

	boolean isdecimalmult = isdecimal && fractionspec.hasmult();

	/**
	 * lcm is the factor that turns each decimal operand into a whole working number (num = v * lcm
	 * / d) and is 1 for whole numbers; allocate fills before and after with the widest whole part
	 * and the widest fraction part, point included.
	 */
	int before, after, after1, after2, after3, lcm =
		isdecimal ? u.tenpower[fractionspec.decimalplaces()] : 1;

	/**
	 * sumacross by sumdown is the grid of sums on screen and totsums the number of sums in it.
	 */
	int sumacross, sumdown, totsums;

	/**
	 * Values offered in the current bubble, rebuilt by fsum.mix, by draw_choice's callers and by
	 * bubble(int cmult); mixn counts the entries that are filled.
	 */
	int mix[] = new int[MAXNUM];

	int mixn;

	/**
	 * Number of operands the current step combines, set by fsum.mix; draw_choice writes that many
	 * values or question marks joined by mixop.
	 */
	int valuetot;

	int starterr;

	/**
	 * Chooses where bubble tails point in check_enter from the sum's column (currsum % sumacross)
	 * and row (currsum / sumacross).
	 */
	int currsum;

	/**
	 * colnum is the column of the current selection counted from the right, so units is 0; colnum2
	 * and colnum3 hold the columns of the second and top factors and are used to name columns in
	 * the prompt text that paint draws.
	 */
	int colnum, colnum2, colnum3;

	/**
	 * currdivide is the running part of the dividend during short division; each GET_RESULT brings
	 * down one more digit and each placed quotient digit leaves only currdivide % divisor.
	 */
	int currdivide, lastdigi, lastdigj;

	/**
	 * The estimates shown by add_guess_bubble1, one of them correctguess; totguess counts the
	 * filled entries.
	 */
	int mixguess[] = new int[MAXGUESS];

	int guessed;

	int correctguess;

	int totguess;

	/**
	 * Index of the active fsum; it is -1 until the first wantnext fires and afterDraw increments
	 * it to 0.
	 */
	int currnum = -1;

	/**
	 * Starts at totsums and is lowered by the multiplication and division programs to MAXGUESS / 2
	 * and MAXGUESS / 3.
	 */
	int numtot;

	/**
	 * Step code next_step last stopped on.
	 */
	int lastop;

	/**
	 * Operator character placed between operands in the prompt that draw_choice builds.
	 */
	String mixop;

	onesum cx[] = new onesum[MAXSUMS];

	static String remstring = " " + onesum.remtext + " ";

	int shadowx, shadowy;

	int buby1, buby2;

	int tailx, taily;

	/**
	 * Grid cell that paint last put the marker on; check_enter compares digmarki and digmarkj with
	 * the step's target, digmarky > 0 means a marker has been drawn, digmarky 99 is the addition
	 * carry slot under the lines, and digmarki 100 is the remainder slot beside the division
	 * bracket.
	 */
	int digmarkx, digmarky, digmarki, digmarkj, digmarknum;

	char are_rods;

	int want_rods;

	int bwidth, bdepth;

	int bubx1, bubx2;

	int bubwidth, bubdepth;

	// step codes of the program each sum works through; smaller values are digits

	static final int

	PUT_OP = 20,

	PLUG = 21,

	ADDCARRY = 22,

	PUT_LINES = 23,

	PUT_LINE = 24,

	TAKE10 = 25,

	MOVE_RESULT = 26,

	GET_RESULT = 27,

	SELECT = 28,

	SELECT2 = 29,

	SELECT3 = 30, SELECT4 = 31,

	DIV_CHOICE = 32,

	PLUG_0 = 33,

	PLUG_0X = 34,

	GUESS_RESULT = 35,

	MOVE_REMAINDER = 36,

	ADDPOINT = 37, GETVAL1 = 38, GETVAL2 = 39,

	PLUGVAL = 40, SHOWPOINT = 41,

	MOVEANSWER = 42,

	SETSTATUS = 43;

	/**
	 * Set when a step is finished, whether by a click, by the split animation in paint or by the
	 * point fitting of decimal multiplication; afterDraw uses it once to call next_step.
	 */
	boolean want_new;

	boolean badguess;

	/**
	 * True while the short-division quotient bubble or the estimate bubble is up; GUESS_RESULT
	 * clears it again.
	 */
	boolean longmark;

	/**
	 * selected is the index of the bubble entry nearest the mouse, updated on every bubble.paint;
	 * width and depth are one grid cell in the 16384 space after setup has run.
	 */
	int selected, lastwidth, twidth, tdepth, width, depth;

	/**
	 * maxdigits and maxlines size the grid that setup measures the font against; they are not the
	 * per-sum digits and lines of fsum.
	 */
	int digits, lines, maxdigits, maxlines;

	char line, pos, line2, pos2;

	/**
	 * Column to which a short-division remainder is being carried, or 0 when none is being
	 * carried; while it is set, paint shows the carried number in place and check_enter's
	 * MOVE_RESULT waits for a click on that column.
	 */
	int divcarry;

	/**
	 * Widest operand over all sums plus one, worked out by allocate; setup builds the grid width
	 * from it.
	 */
	int nummaxdigits;

	/**
	 * The single bubble of choices on screen; most steps remove it and build a new one, so other
	 * code must check it for null and with gamePanel.isMover.
	 */
	bubble bubble;

	/**
	 * With this option set, multiplication takes the multiplier digits from the left instead of
	 * from the right.
	 */
	boolean START_FROM_LEFT;

	/**
	 * Option keys read through options.option and added to optionlist.
	 */
	String

	fromleft = "formal-fromleft", quik = "formal-quikstart",

	wantrem = "formal-wantrem", longdiv = "formal-longdiv";

	/**
	 * Operator glyph for each opv; paint draws it for any grid cell whose value is above 30, which
	 * is how an operator char stored in dig is told apart from a digit.
	 */
	char picop[][] =
		new char[][] { {'+'}, {'-'}, {u.mult}, {u.div}};

	/**
	 * Column names indexed by column from the right for whole numbers, so index 0 is units.
	 */
	String colname[] =
		new String[] {
			rgame.getParm("units"), rgame.getParm("tens"),
			rgame.getParm("hundreds"), rgame.getParm("thousands"),
			rgame.getParm("10,000s"), rgame.getParm("100,000s"),
			rgame.getParm("1,000,000s"), rgame.getParm("10,000,000s"),
			rgame.getParm("100,000,000s")
		};

	/**
	 * Column names for decimals, indexed by colnum - after + 5: index 5 is units, index 4 is the
	 * empty name of the point column and lower indexes are the places after the point.
	 */
	String colnamen[] =
		new String[] {
			rgame.getParm("tenthousandths"), rgame.getParm("thousandths"),
			rgame.getParm("hundredths"), rgame.getParm("tenths"), "",
			rgame.getParm("units"), rgame.getParm("tens")
		};

	String addup = rgame.getParm("addup");

	String dividing = rgame.getParm("dividing");

	String multiplying = rgame.getParm("multiplying");

	String multiplyingby = rgame.getParm("multiplyingby");

	String multdec = rgame.getParm("multdec");

	/**
	 * Value the current step expects, set by fsum.mix, draw_choice's callers, MOVE_REMAINDER and
	 * the estimate bubble; frombubble and bubble.setresponse read it.
	 */
	int result;

	/**
	 * Message box asking for a point or a zero; the step that placed it removes it once the player
	 * puts the point or zero down.
	 */
	mover pointmess;

	/**
	 * The number the player is carrying with the mouse; it is non-null from a pick until NOPIC
	 * drops it.
	 */
	frombubble frombubble;

	/**
	 * gtime after which afterDraw moves to the next sum; 0 means no move is pending.
	 */
	long wantnext;

	/**
	 * Digit count of the remainder; paint uses it for the width of the remainder marker.
	 */
	int remlength;

	static final Color markercolor = Color.yellow;

	/**
	 * Set when a step has already shown its own help, so the next PLUG, GETVAL or SELECT step
	 * skips its default help once.
	 */
	boolean leavehelp;

	/**
	 * end1 and end2 are the last columns of the first and second operands as written by
	 * add_program1; decimal subtraction pads the first operand with zeros when it ends before the
	 * second.
	 */
	int siglen1, siglen3, end1, end2;

	String putpointmess = rgame.getParm("putpoint"),

	putpointmess2 = rgame.getParm("putpoint2"),

	put0mess = rgame.getParm("put0mess"),

	put0mess2 = rgame.getParm("put0mess2");

	/**
	 * Drops the carried number and brings the cursor back; when nothing is carried it does
	 * nothing.
	 */
	void NOPIC() {
		if (frombubble != null) {
			gamePanel.finishwith(frombubble);

			gamePanel.setCursor(null);

			frombubble = null;
		}
	}

	/**
	 * allocate has to run first, because gotmult, gotdiv and isdecimal decide which options exist.
	 * The quick start is not offered for decimal multiplication, and long division is only offered
	 * as an option when maxnum1 is at most 10, since the long_division rule below also turns it on
	 * by itself for larger numbers.
	 */
	public formalsums() {
		errors = true;

		gamescore1 = true;

		wantspeed = false;

		wantSprite = false;

		listen = true;

		allocate();

		if (!gotmult || !isdecimal) {
			optionlist = u.addString(optionlist, quik);
		}

		if (gotmult) {
			optionlist = u.addString(optionlist, fromleft);
		}

		if (gotdiv && !isdecimal) {
			optionlist = u.addString(optionlist, wantrem);

			if (rgame.currsum.maxnum1() <= 10) {
				optionlist = u.addString(optionlist, longdiv);
			}
		}

		buildTopPanel();

		gamePanel.setBackground(background =
			u.backgroundcolor(new Color[] { Color.yellow }));

		// The same rules are applied again in restart, because the options may change between
		// games.
		want_remainder =
			!isdecimal && (options.option(wantrem) || rgame.currsum.remainder);

		long_division =
			!isdecimal
				&& (rgame.currsum.maxnum1() >= 10 || options.option(longdiv));

		START_FROM_LEFT = options.option(fromleft);

		quikstart = options.option(quik);

		help(quikstart ? "help_formal1a" : "help_formal1");

		markoption();

		gamePanel.clearWholeScreen = true;
	}

	/**
	 * Reads the options again and clears fsums, so the next afterDraw builds a new layout with the
	 * current settings.
	 */
	public void restart() {
		super.restart();

		want_remainder =
			!isdecimal && (options.option(wantrem) || rgame.currsum.remainder);

		long_division =
			!isdecimal
				&& (rgame.currsum.maxnum1() >= 10 || options.option(longdiv));

		START_FROM_LEFT = options.option(fromleft);

		quikstart = options.option(quik);

		markoption();

		fsums = null;
	}

	/**
	 * Runs each frame: builds the layout when needed, finishes or moves on the active sum when
	 * want_new is set, and starts the next sum once wantnext has passed.
	 */
	public void afterDraw(long tim) {
		sharkImage tick;

		if (fsums == null) {
			setup();
		}

		if (want_new) {
			// next_step gives false only when the program has run out, which means the sum is
			// done: it gets a tick, and a star plus 2 points when errortot has not moved since
			// activate, or else 1 point.
			if (fsums[currnum].next_step()) {
			} else {
				if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(-2)) {
					return;
				}

				if (bubble != null) {
					removeMover(bubble);

					bubble = null;
				}

				fsums[currnum].ok = true;

				tick = sharkImage.random("tick_");

				tick.w = 2048;

				tick.h = 2048;

				tick.adjustSize(screenwidth, screenheight);

				addMover(tick, fsums[currnum].x
					+ (fsums[currnum].digits + 1 + (u.rightop ? 1 : 0))
					* width,
					fsums[currnum].y + fsums[currnum].h - tick.h * 2);

				if (errortot == fsums[currnum].starterror) {
					gamescore(2);

					tick = sharkImage.random("star_");

					tick.angle = u.rand(Math.PI);

					tick.w = 2048;

					tick.h = 2048;

					tick.adjustSize(screenwidth, screenheight);

					addMover(tick, fsums[currnum].x
						+ (fsums[currnum].digits + 1 + (u.rightop ? 1 : 0))
						* width,
						fsums[currnum].y + fsums[currnum].h - tick.h);
				} else {
					gamescore(1);
				}

				// Leaves one second before the next sum starts.
				wantnext = gtime + 1000;
			}

			want_new = false;
		}

		if (wantnext != 0 && gtime > wantnext) {
			wantnext = 0;

			// setup sets wantnext to gtime, so on the first frame currnum goes from -1 to 0 and
			// the first sum is activated; moving past the last sum gives the score and the exit
			// button.
			if (++currnum >= fsums.length) {
				score(gametot1);

				exitbutton(10240);

				clearexit = true;
			} else {
				if (delayedflip && !completed) {
					flip();
				}

				fsums[currnum].activate();
			}
		}

		clickonrelease = false;
	}

	/**
	 * Ignored while the game is over or while the answer of a decimal multiplication is sliding in
	 * (plugtime > 0). what becomes -1 for a wrong bubble pick and 1 for a right one, and it is
	 * then replaced by check_enter's result.
	 */
	public boolean click(int clickx, int clicky) {
		int what = 0;

		if (completed || fsums[currnum].plugtime > 0) {
			return false;
		}

		if (bubble != null && gamePanel.isMover(bubble)) {
			if (!bubble.ok()) {
				what = -1;
			} else {
				what = 1;
			}
		}

		// a carried number is only dropped when the click lands on the current sum

		if ((frombubble != null
			&& clickx >= fsums[currnum].x
			&& clickx <= fsums[currnum].x + fsums[currnum].w + width
			&& clicky >= fsums[currnum].y
			&& clicky <= fsums[currnum].y + fsums[currnum].h + depth || what == 1)
			&& (what = fsums[currnum].check_enter()) > 0) {
			want_new = true;
		}

		// Counts an error for a wrong pick over a bubble that still has entries, or for a click
		// over the sum when no bubble is up or the step is PLUG_0.
		if (what < 0
			&& (bubble != null && gamePanel.isMover(bubble)
				&& bubble.mouseOver && bubble.list.length > 0
				|| (bubble == null || !gamePanel.isMover(bubble)
					|| fsums[currnum].val[fsums[currnum].curr] == PLUG_0)
				&& fsums[currnum].mouseOver)) {
			noise.groan();

			error();
		}

		return true;
	}

	/**
	 * Chooses the sums and sets the operation flags, how many sums show, the grid of sums and
	 * nummaxdigits, in that order, because each part needs the one before.
	 */
	void allocate() {
		if (isdecimal) {
			sums = fractionspec.getsums(MAXSUMS, 6);
		} else {
			sums = rgame.currsum.shuffled(MAXSUMS);

			sum.simplify(sums);
		}

		gotadd = gotsub = gotmult = gotdiv = false;

		for (int i = 0; i < sums.length; i++) {
			if (sums[i].gotadd) {
				gotadd = true;
			}

			if (sums[i].gotsub) {
				gotsub = true;
			}

			if (sums[i].gotmult) {
				gotmult = true;
			}

			if (sums[i].gotdiv) {
				gotdiv = true;
			}
		}

		// For example, 6 sums with any division give min(6, 2) = 2 sums on screen, and with
		// multiplication 3.
		totsums = Math.min(MAXSUMS, sums.length);

		if (gotmult) {
			totsums = Math.min(totsums, MAXSUMS / 2);
		}

		if (gotdiv) {
			totsums = Math.min(totsums, MAXSUMS / 3);
		}

		// Two rows only when more than 3 sums show, so 6 sums make 2 rows of 3 while 3 sums make
		// one row of 3.
		sumdown = totsums > MAXSUMS / 2 ? 2 : 1;

		sumacross = totsums / sumdown;

		numtot = totsums;

		if (isdecimal) {
			before = after = 0;

			nummaxdigits = 1;

			String s;

			int jk;

			for (int i = 0; i < numtot; i++) {
				// All three numbers of a sum count, the answer too; for "12.25" the point is at
				// index 2, so before becomes at least 2 and after at least 3, the point included.
				for (int j = 0; j < 3; j++) {
					s = sums[i].n_numbers[j].display();

					if ((jk = s.indexOf(u.decimal)) >= 0) {
						before = Math.max(before, jk);

						after = Math.max(after, s.length() - jk);
					} else {
						before = Math.max(before, s.length());
					}
				}
			}

			nummaxdigits = before + after;
		} else {
			nummaxdigits = 1;

			for (int i = 0; i < numtot; i++) {
				nummaxdigits =
					Math.max(nummaxdigits, u
						.numberlen(u.max(sums[i].numbers)));
			}
		}

		// One spare column is kept, used by the operator and by a carry into a new column.
		nummaxdigits++;
	}

	/**
	 * Sizes the fonts from a rough grid cell and then measures width and depth again from the
	 * chosen font, so that the cells fit the digits that are really drawn.
	 */
	void setup() {
		currnum = -1;

		if (gotadd) {
			maxlines = 5;

			maxdigits = 2 + nummaxdigits;
		}

		if (gotsub) {
			maxlines = 5;

			maxdigits = 2 + nummaxdigits;
		}

		if (gotmult) {
			maxlines = 5;

			maxdigits = 2 + nummaxdigits;
		}

		// Division needs room for both dividend and divisor on one line, so its width counts
		// nummaxdigits twice; with nummaxdigits 4 that is 10 columns against 6 for the other
		// operations.
		if (gotdiv) {
			maxlines = 5;

			maxdigits = 2 + nummaxdigits * 2;
		}

		// First pass in pixels: 31/32 of the screen shared among the sums across and the columns
		// within each sum.
		width = (screenwidth * 31 / 32) / sumacross / maxdigits;

		depth = screenheight / sumdown / maxlines;

		twidth = Math.min(screenwidth / 40, (width * 3 / 4));

		f = sizeFont(new String[] { "0" }, twidth, depth);

		m = getFontMetrics(f);

		smallf = sizeFont(new String[] { "0" }, twidth * 2 / 3, depth * 2 / 3);

		smallm = getFontMetrics(smallf);

		verysmallf =
			sizeFont(new String[] { "0" }, twidth / 2, depth / 2);

		verysmallm = getFontMetrics(verysmallf);

		// we base width and depths on the font, including space round the
		// individual chars

		width = m.charWidth('0') * 4 / 3 * 16384 / screenwidth;

		// One row is the font ascent plus 4 pixels, in the 16384 space; for example, an ascent of
		// 20 on a 768-pixel-high screen gives 16384 * 24 / 768 = 512.
		depth = 16384 * (m.getAscent() + 4) / screenheight;

		fsums = new fsum[totsums];

		int x, y;

		for (int i = 0; i < totsums; i++) {
			// Sums sit at equal steps across 31/32 of the screen after a 512 margin; with 3 across
			// the step is 15872 / 3 = 5290, so x is 512, 5802 and 11092.
			x = 512 + 16384 * 31 / 32 / sumacross * (i % sumacross);

			// Decimal multiplication leaves two rows above the sum for the written sum text; with
			// addition or subtraction only the second row of sums goes to the bottom, and any
			// multiplication or division leaves one row above.
			if (isdecimalmult) {
				y = 512 + depth * 2;
			} else {
				if (!gotdiv && !gotmult) {
					if (i < sumacross) {
						y = 512;
					} else {
						y = 16384 * 31 / 32 - depth * maxlines;
					}
				} else {
					y = 512 + depth;
				}
			}

			fsums[i] =
				new fsum(sums[i], x, y, 16384 * 31 / 32 / sumacross, depth
					* maxlines);
		}

		wantnext = gtime;
	}

	/**
	 * Yellow rounded message about the point or a zero; it is placed in the half of the screen
	 * away from the sum, at 10240 for sums in the top half and at 4096 otherwise.
	 */
	class pointmess extends messmover2 {
		pointmess(String s, int ypos) {
			super(u.splitString(s), 16384 / 2, 2048);

			addMover(this, 16384 / 4, ypos < 16384 / 2 ? 10240 : 4096);

			sayit = formalsums.this.putpointmess;
		}

		public void paint(Graphics g, int x1, int y1, int w, int d) {
			g.setColor(Color.yellow);

			g.fillRoundRect(x1, y1, w, d, 16, 16);

			super.paint(g, x1, y1, w, d);
		}
	}

	/**
	 * One sum on screen: the digit grid, the step program that setup compiles, the painting of the
	 * working and the check of each click against the current step.
	 */
	class fsum extends mover {
		int totop, x1, y1, x2, y2, angle, xa, ya, xa2, ya2, angle2, xt1, xt2,
			xt3, yt3, yt1, yt2, remainder;

		int x, y, bx, by, bx2, by2;

		int bx1x[] = new int[28], by1x[] = new int[28];

		int bx12x[] = new int[28];

		int shiftl;

		/**
		 * op is the operator character from the sum; opv is its index in u.ops4, and the switch in
		 * setup treats 0 to 3 as add, subtract, multiply and divide.
		 */
		int op, opv, opxx[] = new int[4], opyx[] = new int[4];

		int x10a, x10b, y10a, y10b;

		int status;

		/**
		 * Which digit positions of the current result are placed; it is set again for each new
		 * selection.
		 */
		boolean gotdig[] = new boolean[CHOICECOLS + 1];

		/**
		 * Value of each cell, indexed [column][row]; values above 9 are a digit that gained a
		 * borrowed ten, and an operator char stored here is drawn as the operator sign.
		 */
		int dig[][] = new int[MAXDIGITSX][MAXLINESX];

		digspec digfull[][] = new digspec[MAXDIGITSX][MAXLINESX];

		/**
		 * gotdignum counts the digits of result placed so far; the existing comment at DIV_CHOICE
		 * in check_enter explains divpic1 and divpic2.
		 */
		char gotdignum, list_bub, divpic1, divpic2;

		/**
		 * Multiplier digits that are 0 or a point; each one removes a partial-product row, so the
		 * following rows move up by one.
		 */
		int loseline;

		/**
		 * Set by the PUT_LINES step of a multiplication with more than one partial product, so
		 * that later SELECT steps build addition choices.
		 */
		boolean end_mult;

		String opnarr;

		/**
		 * posx, posy and val are the step program, filled by setup and walked by curr. A val below
		 * 10 after a MOVE_RESULT is a tens digit that may be placed with it, and a posy of 99
		 * marks the addition carry slot under the lines.
		 */
		int posx[] = new int[MAXOPS];

		int posy[] = new int[MAXOPS];

		int val[] = new int[MAXOPS];

		/**
		 * lines and digits are the rows and columns of this sum's grid; numdigit2 is the length of
		 * the second number, and paint uses it to put the division bracket.
		 */
		int lines, digits, numdigit2, value[] = new int[MAXSEL];

		/**
		 * curr is the current step, -1 before the first; nextval is where a PLUG_0 sequence goes
		 * on once the player confirms.
		 */
		int wait, curr = -1, nextval;

		/**
		 * ok marks the sum as finished and changes its colour; started records that the first
		 * operand pick of the sum has been written straight into the grid.
		 */
		boolean ok, active, started;

		onesum c;

		digspec digspec[][] = new digspec[MAXDIGITSX][MAXLINESX];

		/**
		 * Whole-number working values; decimals are scaled by lcm, or, in decimal multiplication,
		 * each factor by its own places; starterror is errortot when the sum began.
		 */
		int num1, num2, num3, starterror;

		n n1, n2, n3;

		/**
		 * split1 and split2 are the cell whose borrowed ten paint animates, -1 for none;
		 * splitshow1 and splitshow2 end the two phases of that animation, and plugtime is when the
		 * answer slide of a decimal multiplication finishes.
		 */
		int split1 = -1, split2;

		long splitshow1, splitshow2, plugtime;

		onesum.fitpoint fp;

		/**
		 * decimalsum is the text painted above a decimal multiplication; nspecsum caches its font
		 * setting.
		 */
		String decimalsum;

		n.nspec nspecsum;

		boolean IS_SELECT(int ins) {
			return (val[ins] == SELECT || val[ins] == SELECT2
				|| val[ins] == SELECT3 || val[ins] == SELECT4);
		}

		/**
		 * Creates a digspec for every cell, because paint and check_enter read the flags of any
		 * cell without a null check.
		 */
		fsum(onesum c1, int x1, int y1, int w, int h) {
			c = c1;

			this.w = w;

			this.h = h;

			x = x1;

			y = y1;

			for (int i = 0; i < digfull.length; i++) {
				for (int j = 0; j < digfull[i].length; j++) {
					digfull[i][j] = new digspec();
				}
			}

			numdigit2 =
				(isdecimal ? c1.n_numbers[1].display().length() : u
					.numberlen(c1.numbers[1]));
		}

		/**
		 * Records errortot for the no-error star, compiles the program, grows h to fit its rows
		 * and then starts the first step. Decimal multiplication goes straight to its estimate
		 * step; the other sums first put up a bubble for writing the first number.
		 */
		void activate() {
			starterror = errortot;

			setup();

			h = Math.max(h, lines * depth);

			active = true;

			addMover(this, x, y);

			if (isdecimalmult) {
				next_step();
			} else {
				if (!isdecimal) {
					bubble = new bubble(num1, num2);

					if (quikstart) {
						bubble.setresponse(String.valueOf(num1));
					} else {
						// Without the quick start only the first character is the expected
						// response, because each PLUG step places a single digit.
						bubble.setresponse(String.valueOf(num1)
							.substring(0, 1));
					}
				} else {
					bubble = new bubble(n1, n2);

					if (quikstart) {
						bubble.setresponse(n1.display());
					} else {
						bubble.setresponse(n1.display().substring(0, 1));
					}
				}

				bubble.setup(x, y, w, h);

				addMover(bubble, bubble.x, bubble.y);

				spokenWord.findandsay(currtext =
					(isdecimal ? n1.inwords() : u.numberinwords(num1)));

				next_step();

				help(quikstart ? "help_formal1a" : "help_formal1");
			}
		}

		// builds the list of steps (posx, posy, val) for this sum

		void setup() {
			int carry = 0;

			// A local copy, so that short division can turn off the remainder for this sum without
			// changing the game's setting.
			boolean want_remainder = formalsums.this.want_remainder;

			loseline = 0;

			shiftl = 0;

			longmark = false;

			status = 0;

			starterr = errortot;

			op = c.ops.charAt(0);

			opv = u.ops4.indexOf(op);

			end_mult = false;

			if (isdecimal) {
				n1 = c.n_numbers[0];

				n2 = c.n_numbers[1];

				n3 = c.n_numbers[2];

				if (isdecimalmult) {
					// Each factor is scaled by its own decimal places, so the whole-number product
					// is worked first and the point is fitted afterwards.
					num1 =
						n1.v * u.tenpower[n1.decplaces()] / n1.d;

					num2 =
						n2.v * u.tenpower[n2.decplaces()] / n2.d;

					num3 =
						n3.v * u.tenpower[n3.decplaces()] / n3.d;
				} else {
					// All values share lcm, so digits of the same place line up in the same
					// column.
					num1 = n1.v * lcm / n1.d;

					num2 = n2.v * lcm / n2.d;

					num3 = n3.v * lcm / n3.d;
				}
			} else {
				num1 = c.numbers[0];

				num2 = c.numbers[1];

				num3 = c.numbers[2];

				// The dividend is rebuilt as answer times divisor, so the division is exact; for
				// example, divisor 4 and answer 7 give 28.
				if (op == u.div) {
					num1 = num3 * num2;
				}

				// When remainders are wanted the dividend is raised by 1 + u.rand(num2 - 1);
				// MOVE_REMAINDER later works the remainder out again as num1 - num2 * num3.
				if (formalsums.this.want_remainder && op == u.div && num2 > 1) {
					num1 += (1 + u.rand(num2 - 1));
				}
			}

			totop = 0;

			lastop = 0;

			taily = 0;

			opnarr =
				sum.sayop[opv][u.rand(sum.sayop[opv].length)];

			if (opv == 3 && isdecimal) {
				opnarr = u.divide;
			}

			switch (opv) {
				case 0: // addition
				{
					lines = 5;

					// The answer's width decides the columns, so a carry into a new column has
					// room.
					digits = (isdecimal ? nummaxdigits - 1 : u
						.numberlen(num3));

					// The program starts with the steps for writing the operands, the operator and
					// the lines.
					add_program1();

					if (isdecimal) {
						posx[totop] = digits + 1 - after;

						posy[totop] = 3;

						val[totop++] = ADDPOINT;

						help("help_formalmult1p");
					}

					char chz[], chz1[];

					// The operand text is split into characters and walked from the right; for lcm
					// 10 or 100 the display string keeps the point as its own character.
					if (lcm == 10) {
						chz = (new n(num1, lcm, (byte) 7)).display().toCharArray();

						chz1 = (new n(num2, lcm, (byte) 7)).display().toCharArray();
					} else if (lcm == 100) {
						chz = (new n(num1, lcm, (byte) 8)).display().toCharArray();

						chz1 = (new n(num2, lcm, (byte) 8)).display().toCharArray();
					} else {
						chz = String.valueOf(num1).toCharArray();

						chz1 = String.valueOf(num2).toCharArray();
					}

					int i = chz.length - 1;

					int j = chz1.length - 1;

					int k = digits;

					// One pass per column from the right (k) while either operand (i, j) still has
					// a character; for 47 + 38 the units give 15 and the tens 1 + 4 + 3 = 8.
					for (; i >= 0 || j >= 0; i--, j--) {
						// When a decimal's whole part is 0, the leading column of the answer gets
						// a zero to plug and the program ends there.
						if (isdecimal && i == 0 && j == 0 && num3 / lcm == 0) {
							posx[totop] = k;

							posy[totop] = 3;

							val[totop++] = PLUG_0X;

							return;
						}

						// After a carry, the carry cell on the top row and the one under the lines
						// are both set as SELECT steps; fsum.mix counts only filled cells, so only
						// the one the player used is added.
						if (carry > 0) {
							posx[totop] = k;

							posy[totop] = 0;

							val[totop++] = SELECT;
						}

						if (i >= 0) {
							posx[totop] = k;

							posy[totop] = 1;

							val[totop++] = SELECT;
						}

						if (j >= 0) {
							posx[totop] = k;

							posy[totop] = 2;

							val[totop++] = SELECT;
						}

						if (carry > 0) {
							posx[totop] = k;

							posy[totop] = 4;

							val[totop++] = SELECT;
						}

						// & 15 turns a digit char into its value, for example '7' & 15 = 7.
						int total =
							carry + (i >= 0 ? (chz[i] & 15) : 0)
								+ (j >= 0 ? (chz1[j] & 15) : 0);

						posx[totop] = k;

						posy[totop] = 3;

						val[totop++] = MOVE_RESULT;

						// When the column just right of the point is done, the point column and
						// the point chars are stepped over.
						if (isdecimal && k == digits + 2 - after) {
							k--;

							i--;

							j--;
						}

						// In the last column the tens digit goes straight into the answer row.
						// Otherwise the carry gets three alternative entries (top row, the row
						// under the lines, and 99 for the slot under the lines), and check_enter
						// fills only the one on the marker's row.
						if (total >= 10) {
							if ((i <= 0 && j <= 0)
								|| (isdecimal && i == 1 && j == 1 && num3
									/ lcm == total / 10)) {
								posx[totop] =
									isdecimal && k == digits + 2 - after ? k - 2
										: k - 1;

								posy[totop] = 3;

								val[totop++] = total / 10;

								carry = 0;

								if (isdecimal) {
									return;
								}
							} else {
								posx[totop] =
									isdecimal && k == digits + 2 - after ? k - 2
										: k - 1;

								posy[totop] = 0;

								val[totop++] = total / 10;

								posx[totop] =
									isdecimal && k == digits + 2 - after ? k - 2
										: k - 1;

								posy[totop] = lines - 1;

								val[totop++] = total / 10;

								posx[totop] =
									isdecimal && k == digits + 2 - after ? k - 2
										: k - 1;

								posy[totop] = 99;

								val[totop++] = total / 10;

								carry = 1;
							}
						} else {
							carry = 0;
						}

						k--;
					}
				}
					break;

				case 1: // subtraction
				{
					lines = 5;

					// The width of the first number decides the columns of a subtraction.
					digits = (isdecimal ? nummaxdigits - 1 : u
						.numberlen(num1));

					add_program1();

					if (isdecimal) {
						posx[totop] = digits + 1 - after;

						posy[totop] = 3;

						val[totop++] = ADDPOINT;

						// When the first decimal ends before the second, its missing places are
						// padded with zeros to plug, and the point column gets ADDPOINT instead.
						if (end1 < end2) {
							for (int k1 = end1 + 1; k1 <= end2; k1++) {
								posx[totop] = k1;

								posy[totop] = 1;

								if (k1 != 1 + before) {
									val[totop++] = PLUG_0X;
								} else {
									val[totop++] = ADDPOINT;
								}
							}
						}
					}

					char chz[], chz1[];

					if (lcm == 10) {
						chz = (new n(num1, lcm, (byte) 7)).display().toCharArray();

						chz1 = (new n(num2, lcm, (byte) 7)).display().toCharArray();
					} else if (lcm == 100) {
						chz = (new n(num1, lcm, (byte) 8)).display().toCharArray();

						chz1 = (new n(num2, lcm, (byte) 8)).display().toCharArray();
					} else {
						chz = String.valueOf(num1).toCharArray();

						chz1 = String.valueOf(num2).toCharArray();
					}

					int i = chz.length - 1;

					int j = chz1.length - 1;

					// Digits are turned into values in place while point chars stay, so later
					// borrows can spot and jump over the point.
					for (int k = 0; k <= i; k++) {
						if (chz[k] != u.decimal) {
							chz[k] &= 15;
						}
					}

					for (int k = 0; k <= j; k++) {
						if (chz1[k] != u.decimal) {
							chz1[k] &= 15;
						}
					}

					// number of pending borrows shown on the top line

					int borrowed = 0;

					int k = digits;

					// Column 0 is kept for the operator, so the walk stops before it.
					while (k > 0) {
						if (i >= 0) {
							posx[totop] = k;

							// After a borrow, the top digit to pick is the reduced one written on
							// row 0.
							posy[totop] = borrowed > 0 ? 0 : 1;

							val[totop++] = SELECT;

							if (borrowed > 0) {
								borrowed--;
							}
						}

						if (j >= 0) {
							posx[totop] = k;

							posy[totop] = 2;

							val[totop++] = SELECT;
						}

						// A borrow is needed when the top digit is less than the bottom one, with
						// a missing digit counting as 0.
						if ((i >= 0 ? chz[i] : '\0') < (j >= 0 ? chz1[j] : '\0')) {
							int back;

							// Walks left past zeros in the top number to the first digit that can
							// lend; for 402 - 7 back reaches 2, and the TAKE10 steps make the
							// hundreds 3, then the tens 10 and then 9, and the units 12.
							for (back = 1; dig[k - back][1] == 0; back++) {
							}

							for (; back > 0; back--) {
								if (chz[i - back] != u.decimal) {
									posx[totop] = k - back;

									posy[totop] = 1;

									val[totop++] = TAKE10;

									chz[i - back]--;

									// A ten lent across the point is added two characters to the
									// right, past the point.
									if (chz[i - back + 1] == u.decimal) {
										chz[i - back + 2] += 10;
									} else {
										chz[i - back + 1] += 10;
									}

									borrowed++;
								}
							}
						}

						posx[totop] = k;

						posy[totop] = 3;

						val[totop++] = MOVE_RESULT;

						if (isdecimal && k == digits + 2 - after) {
							k--;

							i--;

							j--;
						}

						k--;

						i--;

						j--;
					}

					break;
				}

				case 2: // multiplication
				{
					formalsums.this.numtot = Math.min(numtot, MAXGUESS / 2);

					// A one-digit multiplier needs 4 rows; otherwise the row count is
					// u.numberlen(num2) + 4.
					if (num2 < 10) {
						lines = 4;
					} else {
						lines = u.numberlen(num2) + 4;
					}

					if (isdecimalmult) {
						lines =
							u.numberlen(n2.v
								* u.tenpower[n2.decplaces()] / n2.d) + 4;

						digits =
							u.numberlen(n1.v * u.tenpower[n1.decplaces()] / n1.d
								* (n2.v * u.tenpower[n2.decplaces()] / n2.d));

						// Decimal multiplication begins with an estimate of the answer.
						val[totop++] = GUESS_RESULT;
					} else {
						digits = (isdecimal ? nummaxdigits - 1 : u
							.numberlen(num3));
					}

					add_program1();

					char chz[], chz1[];

					if (isdecimal) {
						decimalsum =
							n1.toString() + " " + u.mults + " "
								+ n2.toString() + " = ?";

						chz = String.valueOf(n1.v
							* u.tenpower[n1.decplaces()] / n1.d)
							.toCharArray();

						chz1 = String.valueOf(n2.v
							* u.tenpower[n2.decplaces()] / n2.d)
							.toCharArray();
					} else {
						chz = String.valueOf(num1).toCharArray();

						chz1 = String.valueOf(num2).toCharArray();
					}

					int topend = chz.length - 1;

					int py = chz1.length - 1;

					int pz = py;

					// A 0 or point digit in the multiplier gives no partial product, so each one
					// removes a row.
					for (int p = 0; p <= py; p++) {
						if (chz1[p] == '0' || chz1[p] == u.decimal) {
							lines--;
						}
					}

					// When only one partial product is left there is nothing to add, so 5 rows
					// become 4.
					if (lines == 5) {
						lines = 4;
					}

					for (int p = 0; p <= topend; p++) {
						if (chz[p] != u.decimal) {
							chz[p] &= 15;
						}
					}

					for (int p = 0; p <= py; p++) {
						if (chz1[p] != u.decimal) {
							chz1[p] &= 15;
						}
					}

					if (START_FROM_LEFT) {
						py = 0;
					}

					// pxn is the column of the current multiplier digit

					int pxn = digits - (START_FROM_LEFT ? pz : 0);

					// Walks the multiplier digits, from the right unless START_FROM_LEFT is set.
					for (; py >= 0 && py <= pz; py += START_FROM_LEFT ? 1 : -1) {
						if (chz1[py] == u.decimal) {
							loseline++;
						} else if (chz1[py] == 0) {
							loseline++;
						} else {
							int posline;

							// Partial-product row: the first multiplier digit used writes on row 2
							// and each later one a row lower, less the skipped digits.
							if (START_FROM_LEFT) {
								posline = 2 + pxn - (digits - pz) - loseline;
							} else {
								posline = 2 + digits - pxn - loseline;
							}

							// Columns to the right of the multiplier digit's place get placeholder
							// zeros; the tens digit of the multiplier, for example, needs one zero
							// in the units.
							for (int l = digits; l > pxn; l--) {
								posx[totop] = l;

								posy[totop] = posline;

								val[totop++] = PLUG_0;
							}

							int px3 = topend;

							int py3 = topend;

							// With a single product row the lines are drawn before the products.
							if (lines == 4) {
								val[totop++] = PUT_LINES;
							}

							int ops3 = digits;

							// Walks the top number from the right; ops is the column of this
							// product digit, moved left by the multiplier digit's place.
							for (; px3 >= 0 && py3 >= 0; px3--, py3--) {
								int ops = pxn + ops3 - digits;

								int line3;

								if (START_FROM_LEFT) {
									line3 = 2 + pxn - (digits - pz) - loseline;
								} else {
									line3 = 2 + digits - pxn - loseline;
								}

								posx[totop] = ops3;

								posy[totop] = 0;

								val[totop++] = SELECT;

								posx[totop] = pxn;

								posy[totop] = 1;

								val[totop++] = SELECT;

								// For 36 x 7: 6 x 7 = 42 puts 2 in the units and 4 as a carry
								// under the tens; then 3 x 7 = 21 plus 4 = 25 is written in full
								// because it is the last top digit.
								int ops2 = chz[px3] * chz1[py];

								// With a carry, the plain product is shown first; the ADDCARRY
								// entry keeps that product in its posx slot, and the next SELECT
								// asks for the carry cell one row below so the two can be added.
								if (carry > 0) {
									val[totop++] = GET_RESULT;

									posx[totop] = ops2;

									val[totop++] = ADDCARRY;

									posx[totop] = ops;

									posy[totop] = line3 + 1;

									val[totop++] = SELECT;

									ops2 += carry;
								}

								posx[totop] = ops;

								posy[totop] = line3;

								val[totop++] = MOVE_RESULT;

								// Keeps the units digit so that the adding stage can total the
								// column later.
								dig[ops][line3] = ops2 % 10;

								if (ops2 >= 10) {
									// A tens digit that is not the last one becomes a carry one
									// row below; the last one is written straight into the product
									// row.
									if (px3 != 0 && py3 != 0) {
										posx[totop] =
											ops - 1 == digits + 1 - after3 ? ops - 2
												: ops - 1;

										posy[totop] = line3 + 1;

										val[totop++] = ops2 / 10;

										carry = ops2 / 10;
									} else {
										int tenscol =
											ops - 1 == digits + 1 - after3 ? ops - 2
												: ops - 1;

										posx[totop] = tenscol;

										posy[totop] = line3;

										val[totop++] = ops2 / 10;

										dig[tenscol][line3] = ops2 / 10;

										carry = 0;
									}
								} else {
									carry = 0;
								}

								ops3--;
							}
						}

						pxn += (START_FROM_LEFT ? 1 : -1);
					}

					// Adds the partial products column by column from the right; k holds the carry
					// from the column before.
					if (lines > 4) {
						// add up the partial products

						val[totop++] = PUT_LINES;

						int k = 0;

						for (int px3 = digits; px3 > 0; px3--) {
							int ops = 0;

							int row;

							// Only non-zero digits in the partial-product rows become selections.
							for (row = 2; row < lines - 2; row++) {
								if (dig[px3][row] != 0) {
									posx[totop] = px3;

									posy[totop] = row;

									val[totop++] = SELECT;

									ops += dig[px3][row];
								}
							}

							if (k != 0) {
								posx[totop] = px3;

								posy[totop] = lines - 1;

								val[totop++] = SELECT;

								ops += k;
							}

							// A column total goes to row lines - 2; a total of 0 needs a zero
							// plugged in instead.
							if (ops != 0) {
								posx[totop] = px3;

								posy[totop] = lines - 2;

								val[totop++] = MOVE_RESULT;

								if (ops >= 10) {
									int tenscol =
										px3 - 1 == digits + 1 - after3 ? px3 - 2
											: px3 - 1;

									// In the leftmost column, when the last partial-product row
									// has nothing there, the tens digit is written in that
									// column's answer row rather than carried.
									if (px3 == 1 && dig[1][row - 1] == 0) {
										posx[totop] = tenscol;

										posy[totop] = row;

										val[totop++] = ops / 10;

										dig[tenscol][row] = ops / 10;

										k = 0;
									} else {
										posx[totop] = tenscol;

										posy[totop] = lines - 1;

										val[totop++] = ops / 10;

										k = ops / 10;
									}
								} else {
									k = 0;
								}
							} else {
								k = 0;

								posx[totop] = px3;

								posy[totop] = lines - 2;

								val[totop++] = PLUG_0X;
							}
						}
					}

					if (isdecimalmult) {
						val[totop++] = MOVEANSWER;
					}

				}
					break;

				case 3: // division
				{
					formalsums.this.numtot = Math.min(numtot, MAXGUESS / 3);

					// Short division always uses 4 rows and no remainder.
					if (!long_division) {
						lines = 4;

						want_remainder = false;
					} else {
						// Long division takes two rows for each quotient digit (product and
						// difference) plus 2.
						lines = u.numberlen(num3) * 2 + 2;
					}

					// The dividend and divisor share one line, so their widths are added.
					digits =
						(isdecimal ? (Math.max(n1.display().length(), n3
							.display().length())
							+ n2.display().length()) : u.numberlen(num1)
							+ u.numberlen(num2));

					char chz[] = (isdecimal ? n1.display().toCharArray() : String.valueOf(num1).toCharArray());

					int py = chz.length;

					int digstart;

					if (isdecimal) {
						String s = n3.display();

						int indexOf = s.indexOf(u.decimal);

						if (indexOf < 0) {
							after = 0;
						} else {
							after = s.length() - indexOf;
						}

						indexOf = n1.display().indexOf(u.decimal);

						if (indexOf < 0) {
							indexOf = chz.length;
						}

						// For a whole dividend it ends in the last column; for 84 / 4 digits is 3,
						// so the dividend fills columns 2 and 3 and the divisor column 0.
						digstart = digits - after - indexOf + 1;
					} else {
						digstart = digits - py + 1;
					}

					if (quikstart) {
						posx[totop] = digstart + py - 1;

						posy[totop] = 1;

						val[totop++] = GETVAL1;
					}

					int px3 = digstart;

					for (int i = 0; i < py; i++) {
						if (!quikstart) {
							posx[totop] = px3;

							posy[totop] = 1;

							val[totop++] = PLUG;
						}

						if (chz[i] == u.decimal) {
							digfull[px3][1].DPOINT = true;
						} else {
							dig[px3][1] = chz[i] & 15;
						}

						px3++;
					}

					// For division PUT_OP only needs a click on its bubble; paint draws the
					// bracket.
					posx[totop] = digits + 1;

					posy[totop] = 1;

					val[totop++] = PUT_OP;

					chz = (isdecimal ? n2.display().toCharArray() : String.valueOf(num2).toCharArray());

					py = chz.length;

					if (quikstart) {
						posx[totop] = py - 1;

						posy[totop] = 1;

						val[totop++] = GETVAL2;
					}

					px3 = 0;

					for (int i = 0; i < py; i++) {
						if (!quikstart) {
							posx[totop] = px3;

							posy[totop] = 1;

							val[totop++] = PLUG;
						}

						dig[px3][1] = chz[i] & 15;

						px3++;
					}

					val[totop++] = GUESS_RESULT;

					char chz1[], chz2[];

					if (isdecimal) {
						posx[totop] = digits + 1 - after;

						posy[totop] = 0;

						val[totop++] = ADDPOINT;

						chz = n1.display().toCharArray();

						chz1 = n2.display().toCharArray();

						chz2 = n3.display().toCharArray();
					} else {
						chz = String.valueOf(num1).toCharArray();

						chz1 = String.valueOf(num2).toCharArray();

						chz2 = String.valueOf(num3).toCharArray();
					}

					int pz = chz1.length - 1;

					py = chz2.length - 1;

					int px = chz.length - 1;

					// The column right of the divisor holds the bracket, so the marker never
					// offers it.
					digfull[pz + 1][1].DIGNORE = true;

					for (int i = 0; i <= px; i++) {
						if (chz[i] != u.decimal) {
							chz[i] &= 15;
						}
					}

					for (int i = 0; i <= pz; i++) {
						if (chz1[i] != u.decimal) {
							chz1[i] &= 15;
						}
					}

					for (int i = 0; i <= py; i++) {
						if (chz2[i] != u.decimal) {
							chz2[i] &= 15;
						}
					}

					// pxn2 is the part of the dividend being divided in long division

					int pxn2 = num1;

					for (int jk1 = py; jk1 > 0; jk1--) {
						pxn2 /= 10;
					}

					currdivide = 0;

					// When the quotient is shorter than the dividend, the first dividend digit is
					// loaded before the loop; for 156 / 12 currdivide starts at 1.
					if (py < px) {
						currdivide = chz[0];
					}

					int divide0 = currdivide;

					int posline = 2;

					int pxn = 0;

					// One pass per quotient digit, with the digit right-aligned at column digits -
					// py.
					for (; py >= 0; py--) {
						int col = digits - py;

						posx[totop] = col;

						posy[totop] = 0;

						if (chz2[pxn] == u.decimal) {
							digfull[col][0].DPOINT = true;
						} else {
							dig[col][0] = chz2[pxn];
						}

						steps: {
							// Short division: for 75 / 3 the 7 gives quotient 2 with remainder 1,
							// which is carried small into the next column; then 15 gives 5.
							if (!long_division) {
								// Beyond the end of the dividend, zeros are brought down.
								if (col - 2 >= chz.length) {
									currdivide *= 10;
								} else {
									if (chz[col - 2] == u.decimal) {
										break steps;
									}

									currdivide = currdivide * 10 + chz[col - 2];
								}

								val[totop++] = GET_RESULT;

								posx[totop] = col;

								posy[totop] = 0;

								val[totop++] = MOVE_RESULT;

								// A non-zero remainder is carried into the next column's row 2,
								// past the point when it falls there; the last remainder turns the
								// remainder step on.
								if ((currdivide %= num2 / lcm) > 0) {
									if (py > 0) {
										if (digfull[col + 1][1].DPOINT) {
											col++;
										}

										posx[totop] = col + 1;

										posy[totop] = 2;

										val[totop++] = MOVE_RESULT;

										dig[col + 1][2] = currdivide;
									} else {
										want_remainder = true;
									}
								}
							} else {
								// Long division: DIV_CHOICE asks for the quotient digit and its
								// product; the entry after it records where the product goes, and
								// check_enter's curr++ steps over it.
								val[totop++] = DIV_CHOICE;

								int tens = chz2[pxn] * num2;

								posx[totop] = col - u.numberlen(tens) + 1;

								posy[totop] = posline;

								val[totop++] = tens;

								int dcol = col;

								while (tens > 0) {
									dig[dcol][posline] = tens % 10;

									tens /= 10;

									dcol--;
								}

								// Without a remainder the last product ends the working, and break
								// leaves the quotient loop.
								if (py == 0 && !formalsums.this.want_remainder) {
									break;
								}

								// Subtracts the product from the part being divided, picking 2, 3
								// or 4 digits at once by their lengths; for 156 / 12 it is 15 - 12
								// = 3 on the row below the product.
								if (chz2[pxn] > 0) {
									int minuend = pxn2;

									int subtrahend = chz2[pxn] * c.numbers[1];

									int difference = minuend - subtrahend;

									char minuendch[] = String.valueOf(minuend).toCharArray();

									char subtrahendch[] = String.valueOf(subtrahend).toCharArray();

									char differencech[] = String.valueOf(difference).toCharArray();

									int sublen = subtrahendch.length - 1;

									int difflen = differencech.length - 1;

									int minlen = minuendch.length - 1;

									posx[totop] = col - minlen;

									posy[totop] = posline - 1;

									val[totop++] =
										minlen > 0 ? minlen > 1 ? minlen > 2 ? SELECT4 : SELECT3 : SELECT2 : SELECT;

									posx[totop] = col - sublen;

									posy[totop] = posline;

									val[totop++] =
										sublen > 0 ? sublen > 1 ? sublen > 2 ? SELECT4 : SELECT3 : SELECT2 : SELECT;

									posx[totop] = col;

									posy[totop] = posline + 1;

									val[totop++] = MOVE_RESULT;

									for (int i = 0; i <= difflen; i++) {
										dig[i + col - difflen][posline + 1] = differencech[i] & 15;
									}

									pxn2 = difference;
								} else {
									// A quotient digit of 0 writes no product, so its two rows are
									// used again by the next digit.
									posline -= 2;
								}

								// Brings the next dividend digit down beside the difference; for
								// 156 / 12 the 6 joins 3 to give 36.
								if (py > 0) {
									// bring down the next digit

									pxn2 = pxn2 * 10 + dig[col + 1][1];

									posx[totop] = col + 1;

									posy[totop] = 1;

									val[totop++] = SELECT;

									posx[totop] = col + 1;

									posy[totop] = posline + 1;

									val[totop++] = MOVE_RESULT;

									dig[col + 1][posline + 1] = dig[col + 1][1];
								}
							}
						}

						posline += 2;

						pxn++;
					}

					// Puts back the starting value, because the GET_RESULT steps build currdivide
					// again as the player works.
					currdivide = divide0;

					if (want_remainder) {
						val[totop++] = MOVE_REMAINDER;
					}
				}
					break;

				default:
					break;
			}
		}

		// steps for writing out the two operands, the operator and the lines

		void add_program1() {
			// Addition and subtraction write the operands on rows 1 and 2, leaving row 0 for
			// carries and borrows; multiplication uses rows 0 and 1.
			int row = (opv < 2 ? 1 : 0);

			int digstart, len;

			char chz[], chz1[];

			if (isdecimal && !isdecimalmult) {
				String s = n1.display();

				int indexOf = s.indexOf(u.decimal);

				if (indexOf < 0) {
					indexOf = s.length();
				}

				chz = s.toCharArray();

				len = chz.length;

				if (opv < 2) {
					// Aligns decimals on the point: with digits 5 and after 2, "3.4" starts at
					// column 5 - 2 - 1 + 1 = 3, so its point lands in column 4 = digits + 1 -
					// after.
					digstart = digits - after - indexOf + 1;
				} else {
					digstart = digits + 1 - len;
				}
			} else {
				chz = String.valueOf(num1).toCharArray();

				len = chz.length;

				digstart = digits + 1 - len;
			}

			end1 = digstart + len - 1;

			// A whole-operand step is tied to the last column; check_enter fills its cells
			// leftwards from there.
			if (quikstart || isdecimalmult) {
				posx[totop] = digstart + len - 1;

				posy[totop] = row;

				val[totop++] = GETVAL1;
			}

			int px3 = digstart;

			for (int i = 0; i < len; i++) {
				if (!quikstart && !isdecimalmult) {
					posx[totop] = px3;

					posy[totop] = row;

					val[totop++] = PLUG;
				}

				if (chz[i] != u.decimal) {
					dig[px3][row] = chz[i] & 15;
				} else {
					digfull[px3][row].DPOINT = true;
				}

				px3++;
			}

			// The operator goes in column digits + 1 when u.rightop is set, or else column 0.
			posx[totop] = (u.rightop ? digits + 1 : 0);

			posy[totop] = row + 1;

			val[totop++] = PUT_OP;

			dig[0][row + 1] = op;

			if (isdecimal && !isdecimalmult) {
				String s = n2.display();

				int indexOf = s.indexOf(u.decimal);

				if (indexOf < 0) {
					indexOf = s.length();
				}

				chz1 = s.toCharArray();

				len = chz1.length;

				if (opv < 2) {
					digstart = digits + 1 - after - indexOf;
				} else {
					digstart = digits + 1 - len;
				}
			} else {
				chz1 = String.valueOf(num2).toCharArray();

				len = chz1.length;

				digstart = digits + 1 - len;
			}

			end2 = digstart + len - 1;

			if (quikstart || isdecimalmult) {
				posx[totop] = digstart + len - 1;

				posy[totop] = row + 1;

				val[totop++] = GETVAL2;
			}

			px3 = digstart;

			for (int i = 0; i < len; i++) {
				if (!quikstart && !isdecimalmult) {
					posx[totop] = px3;

					posy[totop] = row + 1;

					val[totop++] = PLUG;
				}

				if (chz1[i] != u.decimal) {
					dig[px3][row + 1] = chz1[i] & 15;
				} else {
					digfull[px3][row + 1].DPOINT = true;
				}

				px3++;
			}

			switch (opv) {
				case 0: // addition
				case 1: // subtraction
				{
					if (isdecimal) {
						String s = n3.display();

						int indexOf = s.indexOf(u.decimal);

						if (indexOf < 0) {
							indexOf = s.length();
						}

						posx[totop] = digits - after - indexOf;

						posy[totop] = 3;
					} else {
						posx[totop] = digits - u.numberlen(num3);

						posy[totop] = 3;
					}

					val[totop++] = PUT_LINES;
				}
					break;

				case 2: // multiply
					posx[totop] = digits - u.numberlen(Math.max(num1, num2)) + 1;

					posy[totop] = 2;

					val[totop++] = PUT_LINE;

					break;

				case 3:

					if (isdecimal) {
						String s = n3.display();

						int indexOf = s.indexOf(u.decimal);

						if (indexOf < 0) {
							indexOf = s.length();
						}

						posx[totop] = digits - after - indexOf;

						posy[totop] = 2;
					} else {
						posx[totop] = 1;

						posy[totop] = 2;
					}

					val[totop++] = PUT_LINE;

					break;

				default:
					break;
			}

			// Each program that uses this method moves on from the written operands to an
			// estimate, except decimal multiplication, which started with its estimate and now
			// only sets status so the prompt text shows.
			if (!isdecimalmult) {
				val[totop++] = GUESS_RESULT;
			} else {
				val[totop++] = SETSTATUS;
			}
		}

		/**
		 * Draws the decimal sum text if any, every filled cell, any borrow animation, the lines
		 * and bracket, the prompt, and the yellow marker on the cell nearest the mouse. The marker
		 * position is saved in the digmark fields for check_enter.
		 */
		public void paint(Graphics g, int sx, int sy, int sw, int sd) {
			if (isdecimalmult) {
				g.setColor(ok && !completed ? Color.gray : Color.black);

				int dw = sd / lines;

				// After the answer slide ends, the point-fitting mover and its message are added
				// once; when fp reports ok, the sum text gets its answer and the step finishes.
				if (plugtime > 0 && gtime > plugtime) {
					if (fp == null) {
						fp = c.getfitpoint();

						fp.w = w;

						fp.h = h / (lines + 1);

						addMover(fp, x, y - fp.h * 2);

						pointmess =
							new pointmess(putpointmess, y);

						gamePanel.setCursor(null);

						status = 0;
					}

					if (fp.ok) {
						removeMover(pointmess);

						fp.kill = true;

						decimalsum =
							n1.toString() + " " + u.mults + " "
								+ n2.toString() + " = " + n3.toString();

						plugtime = 0;

						want_new = true;
					}
				} else {
					// The font is only sized again when the text, padded with the answer and six
					// zeros, would be wider than the sum.
					if (nspecsum == null
						|| n.width(nspecsum, decimalsum
							+ String.valueOf(num3) + "000000") > sw) {
						nspecsum = new n.nspec();

						n.sizefont(new String[] { decimalsum
							+ String.valueOf(num3) + "000000" }, nspecsum, sw, dw);
					}

					n.paint(g, nspecsum, decimalsum, sx, sy - dw * 2, sw, dw);
				}
			}

			int dw2 = width * screenwidth / 16384;

			int dd = depth * screenheight / 16384;

			char ch[] = new char[1];

			int py9 = sy + dd * lines;

			int fx = sx + dw2 * (digits + 1);

			int fy = dd / 2 + m.getAscent() / 2;

			int xo = dw2 / 2 - m.charWidth('0') / 2;

			int xo2 = dw2 / 2 - smallm.charWidth('0') / 2;

			boolean skip = false;

			g.setColor(ok && !completed ? Color.gray : Color.black);

			// show the carried remainder in place while the mouse is over it

			if (op == u.div && !long_division && divcarry > 0
				&& gamePanel.mousey >= y + depth / 2
				&& gamePanel.mousey <= y + depth * 2
				&& gamePanel.mousex >= x + divcarry * width - width / 2
				&& gamePanel.mousex <= x + divcarry * width + width / 2
				&& !digfull[posx[curr]][1].DFULL) {
				digfull[posx[curr]][1].DFULL = true;

				skip = true;
			}

			for (int i = 0; i <= (u.rightop ? digits + 1 : digits); i++) {
				for (int j = 0; j < lines; j++) {
					// Borrow animation. Until splitshow1 it shows the reduced digit with "+1";
					// until splitshow2 the 1 slides to the next column; then the neighbour gains
					// 10 (on the borrow row if filled, past the point if needed) and want_new ends
					// the step. For example, 5 is shown as "4+1".
					if (i == split1 && j == split2) {
						// animate splitting a ten off for subtraction

						g.setFont(smallf);

						String s2 = "0123456789".charAt(dig[i][j]) + "+1";

						int x9 = sx + i * dw2 + dw2 / 2 - smallm.stringWidth(s2) / 2;

						int y9 = sy + dd * j + dd / 2
							+ smallm.getAscent() / 2;

						g.setColor(Color.red);

						if (gtime < splitshow1) {
							g.drawString(s2, x9, y9);
						} else if (gtime < splitshow2) {
							int onex = x9 + smallm.stringWidth(s2.substring(0, 2));

							int tox, toy;

							if (digfull[i + 1][j + 1].DPOINT) {
								if (digfull[i + 2][j].DFULL) {
									tox = sx + i * dw2 + dw2 * 2 + dw2 / 2 - smallm.charWidth('0') * 3 / 2;

									toy = y9;
								} else {
									tox = sx + i * dw2 + dw2 * 2 - smallm.charWidth('0') / 2;

									toy = sy + dd * j + dd - dd / 8 + smallm.getAscent();
								}
							} else if (digfull[i + 1][j].DFULL) {
								tox = sx + i * dw2 + dw2 + dw2 / 2 - smallm.charWidth('0') * 3 / 2;

								toy = y9;
							} else {
								tox = sx + i * dw2 + dw2 - smallm.charWidth('0') / 2;

								toy = sy + dd * j + dd - dd / 8 + smallm.getAscent();
							}

							ch[0] = "0123456789".charAt(dig[i][j]);

							int digitx =
								sx + i * dw2 + dw2 / 2 - smallm.charWidth(ch[0]) / 2;

							g.drawChars(ch, 0, 1, x9
								+ (int) ((gtime - splitshow1)
									* (digitx - x9) / (splitshow2 - splitshow1)), y9);

							g.drawString("1", onex
								+ (int) ((gtime - splitshow1)
									* (tox - onex) / (splitshow2 - splitshow1)), y9
								+ (int) ((gtime - splitshow1)
									* (toy - y9) / (splitshow2 - splitshow1)));
						} else if (digfull[i + 1][j + 1].DPOINT) {
							if (digfull[i + 2][j].DFULL) {
								dig[i + 2][j] += 10;
							} else {
								dig[i + 2][j + 1] += 10;
							}

							split1 = -1;

							want_new = true;
						} else {
							if (digfull[i + 1][j].DFULL) {
								dig[i + 1][j] += 10;
							} else {
								dig[i + 1][j + 1] += 10;
							}

							split1 = -1;

							want_new = true;
						}

						g.setColor(Color.black);
					} else if (digfull[i][j].DFULL && sx + dw2 * i >= 0) {
						// Middle rows, or any row in multiplication and division, use the large
						// font unless the cell is DSMALL; a point always uses it.
						if (((j != 0 && j != lines - 1) || opv >= 2)
							&& !digfull[i][j].DSMALL || digfull[i][j].DPOINT) {
							g.setFont(f);

							if (digfull[i][j].DPOINT) {
								g.setFont(f);

								g.drawString(u.decimals, sx + i * dw2 + dw2
									/ 2 - m.charWidth(u.decimal) / 2, sy + dd
									* j + fy);
							} else if (dig[i][j] > 30) // the operator sign
							{
								g
									.drawChars(picop[opv], 0, 1, sx + i * dw2 + xo, sy + dd
										* j + fy);
							} else {
								ch[0] = "0123456789".charAt(dig[i][j] % 10);

								g.drawChars(ch, 0, 1, sx + i * dw2 + xo, sy + dd
									* j + fy);

								// A value above 9 after a borrow draws its tens small at the top
								// left, so 12 shows as 2 with a small 1.
								if (dig[i][j] > 9) {
									ch[0] = "0123456789".charAt(dig[i][j] / 10);

									g.setFont(smallf);

									g
										.drawChars(ch, 0, 1, sx + i * dw2 - smallm.charWidth('0')
											/ 2, sy + dd * j - dd / 8 + smallm.getAscent());
								}

								if (digfull[i][j].DCROSSOUT) {
									int cx0 = sx + i * dw2;

									int cy0 = sy + j * dd;

									g
										.fillPolygon(new int[] {
											cx0, cx0 + 3, cx0 + dw2 * 7 / 8,
											cx0 + dw2 * 7 / 8 - 3
										}, new int[] {
											cy0 + dd, cy0 + dd, cy0 + dd / 8,
											cy0 + dd / 8
										}, 4);
								}
							}
						} else {
							g.setFont(smallf);

							ch[0] = "0123456789".charAt(dig[i][j] % 10);

							if (dig[i][j] > 9) {
								g.setFont(smallf);

								String s = String.valueOf(dig[i][j]);

								g.drawString(s, sx + i * dw2 + dw2 / 2
									- smallm.stringWidth(s) / 2, sy + dd * j
									+ dd / 2 + smallm.getAscent() / 2);
							} else if (digfull[i][j].DHIGHER) {
								g.drawChars(ch, 0, 1, sx + i * dw2 + dw2 / 4 + dw2 / 2 + xo2,
									sy + dd * (lines - 3) + dd / 2
										+ smallm.getAscent() / 2);
							} else if (opv == 3 && !long_division) {
								g.drawChars(ch, 0, 1, sx + i * dw2 - smallm.charWidth('0')
									/ 3, sy + dd - 2
									+ smallm.getAscent());
							} else {
								g.drawChars(ch, 0, 1, sx + i * dw2 + xo2,
									sy + dd * j + dd / 2
										+ smallm.getAscent() / 2);
							}
						}

						// In finished long division every even row is underlined, and a DREDUCED
						// digit is struck through with its value less one written above.
						if (ok && opv == 3 && long_division) {
							if ((j & 1) == 0) {
								g.fillRect(sx + i * dw2 - 2, sy + (j + 1)
									* dd - 1, dw2, 3);
							}

							if (digfull[i][j].DREDUCED) {
								g.drawLine(sx + i * dw2, sy + j * dd + dd, sx
									+ i * dw2 + dw2, sy + j * dd);

								ch[0] = "0123456789".charAt(dig[i][j] - 1);

								g.setFont(smallf);

								g
									.drawChars(ch, 0, 1, sx + i * dw2 + dw2 / 4 + xo2, sy
										+ j * dd - tdepth / 3 + smallm.getAscent());
							}
						}
					}
				}
			}

			if (skip) {
				digfull[posx[curr]][1].DFULL = false;
			}

			if (ok) {
				switch (opv) {
					// Multiplication falls through to draw the line under the factors as well as
					// the two lines around the answer.
					case 2:
						g.fillRect(sx + dw2, sy + dd * 2, fx - sx - dw2, 3);

					case 0:
					case 1:
						g.fillRect(sx + dw2, py9 - dd * 2, fx - sx - dw2, 3);

						g.fillRect(sx + dw2, py9 - dd, fx - sx - dw2, 3);

						break;

					case 3: {
						// long division bracket

						int liney = sy + dd;

						int x11 = sx + numdigit2 * dw2 + dw2 / 3;

						g.fillRect(x11, liney - 1, fx - x11, 3);

						g.drawArc(x11 - dw2 / 4, liney, dw2 / 2, dd + 4, 90, -180);

						g.drawArc(x11 - dw2 / 4 + 1, liney, dw2 / 2, dd + 4, 90, -180);

						g.drawArc(x11 - dw2 / 4 - 1, liney, dw2 / 2, dd + 4, 90, -180);

						break;
					}

					default:
						break;
				}

				if (opv == 3 && want_remainder) {
					g.setFont(verysmallf);

					g.drawString(remstring, fx, sy + dd / 2
						+ verysmallm.getAscent() / 2);

					g.setFont(f);

					g
						.drawString(String.valueOf(remainder), fx
							+ verysmallm.stringWidth(remstring), sy + fy);
				}
			} else if (active) {
				// Shows a prompt naming the columns being worked, built from status and the colnum
				// values; status '+' is the adding stage of multiplication.
				if ((op == u.mult || op == u.div) && status != 0
					&& val[curr] != PLUG_0 && val[curr] != PLUG_0X
					&& val[curr] != ADDPOINT) {
					String s = null;

					String s1 = null;

					String s3 = null;

					if (isdecimal && !isdecimalmult) {
						if (op == u.mult) {
							if (status == '+') {
								s3 =
									u.edit(addup, colnamen[colnum2 - after3 + 5]);
							} else {
								s1 = colnamen[colnum2 - after2 + 5];

								s = colnamen[colnum3 - after1 + 5];

								// In decimal multiplication the product's column is the sum of the
								// two factor columns, less any point columns, and moved one more
								// across the point.
								int col = colnum2 + colnum3
									- (colnum3 >= after1 ? 1 : 0)
									- (colnum2 >= after2 ? 1 : 0);

								if (col >= after3 - 1) {
									col++;
								}

								String sl = colnamen[col - after3 + 5];

								s3 = u.edit(multdec, new String[] { s,
									s1, sl });
							}
						} else {
							s1 = colnamen[colnum2 - after + 5];

							s = colnamen[colnum3 - after + 5];
						}
					} else {
						s1 = colname[colnum2];

						s = colname[colnum3];
					}

					if (s3 == null) {
						if (status == '+') {
							s3 = u.edit(addup, s1);
						} else if (status == u.div) {
							s3 = u.edit(dividing, s1);
						} else if (status == u.mult) {
							if (num2 < 9) {
								s3 = u.edit(multiplying, s);
							} else {
								s3 = u.edit(multiplyingby, s, s1);
							}
						}
					}

					g.setColor(yellow());

					g.setFont(smallf);

					g
						.drawString(s3, Math.min(sx, screenwidth
							- smallm.stringWidth(s3)), Math.max(
							(isdecimalmult ? sy : sy - dd),
							g.getFontMetrics().getHeight()));
				}

				// Replays the lines and brackets of the steps already passed, because nothing else
				// keeps them before the sum is finished.
				for (int i = 0; i < curr; i++) {
					switch (val[i]) {
						case PUT_OP:

							if (opv == 3) {
								g.setColor(Color.black);

								int liney = sy + dd;

								int x11 = sx + numdigit2 * dw2 + dw2 / 3;

								g.fillRect(x11, liney - 1, fx - x11, 3);

								g.drawArc(x11 - dw2 / 4, liney, dw2 / 2, dd + 4, 90,
									-180);

								g.drawArc(x11 - dw2 / 4 + 1, liney, dw2 / 2, dd + 4,
									90, -180);

								g.drawArc(x11 - dw2 / 4 - 1, liney, dw2 / 2, dd + 4,
									90, -180);
							}

							break;

						case PUT_LINES:

							g.setColor(Color.black);

							g.fillRect(sx + dw2, py9 - dd * 2, fx - sx - dw2, 3);

							g.fillRect(sx + dw2, py9 - dd, fx - sx - dw2, 3);

							break;

						case PUT_LINE:

							g.setColor(Color.black);

							g.fillRect(sx + dw2, sy + dd * 2, fx - sx - dw2, 3);

							break;

						case DIV_CHOICE:

							// The product in long division is underlined once the two subtraction
							// selections after it exist; i++ steps over the position entry.
							if (IS_SELECT(i + 2) && IS_SELECT(i + 3)) {
								int linex1 = sx + posx[i + 1] * dw2;

								int linex2 = sx + (posx[i] + 1) * dw2;

								g.setColor(Color.black);

								g
									.fillRect(linex1, sy + (posy[i + 1] + 1) * dd - 1, linex2
										- linex1, 3);
							}

							i++;

							break;

						default:
							break;
					}
				}

				if (val[curr] == MOVE_REMAINDER) {
					g.setFont(verysmallf);

					g.setColor(Color.black);

					g.drawString(remstring, fx, sy + dd / 2
						+ verysmallm.getAscent() / 2);
				}

				if (divcarry == 0 && (frombubble != null
					|| IS_SELECT(curr))) {
					// find the position nearest the mouse and mark it

					int temp = Integer.MAX_VALUE;

					int xn = 0;

					int yn = 0;

					int pointx = gamePanel.mousex;

					// When a group of digits is selected the marker moves left of the mouse, so
					// that the mouse sits on the group's right end.
					if (val[curr] == SELECT2) {
						pointx -= width * 2;
					} else if (val[curr] == SELECT3) {
						pointx -= width * 3;
					} else if (val[curr] == SELECT4) {
						pointx -= width * 4;
					}

					// Pointing right of the bracket in the top rows marks the remainder slot and
					// ends painting.
					if (val[curr] == MOVE_REMAINDER && pointx > fx
						&& gamePanel.mousey < y + depth * 3) {
						digmarki = 100;

						digmarkj = 0;

						g.setColor(markercolor);

						g.drawRect(fx + verysmallm.stringWidth(remstring), sy,
							width * remlength * screenwidth / 16384, depth
								* screenheight / 16384);

						return;
					}

					for (int i = 0; i <= (u.rightop ? digits + 1 : digits); i++) {
						int temp2;

						// In addition the carry slot under the lines joins the candidates when a
						// two-digit result with its units placed is being moved, or when a carry
						// there is to be selected.
						if (i < digits
							&& op == '+'
							&& (val[curr] == MOVE_RESULT
								&& u.numberlen(result) == 2 && gotdig[1] && !digfull[i][lines - 1].DFULL
								|| IS_SELECT(curr) && digfull[i][lines - 1].DHIGHER)
							&& (temp2 =
								Math.abs(pointx - (x + width * i + width / 2))
									+ Math.abs(gamePanel.mousey - y - depth
										* (lines - 3))) < temp) {
							xn = i;

							yn = 99;

							temp = temp2;
						}

						for (int j = 0; j < lines; j++) {
							int temp3;

							// Candidate cells: empty ones, or a point with a multi-digit number,
							// when a digit is carried; filled ones when a stroke is carried; and,
							// with nothing carried, filled cells not yet selected or selected
							// cells outside the current column.
							if (!digfull[i][j].DIGNORE
								&& !digfull[i][j].DHIGHER
								&& (frombubble != null
									&& !frombubble.crossout && !digfull[i][j].DFULL
									|| frombubble != null
										&& !frombubble.crossout
										&& frombubble.s.length() > 1
										&& digfull[i][j].DPOINT && !digfull[i - 1][j].DFULL
									|| digfull[i][j].DFULL && frombubble != null && frombubble.crossout
									|| frombubble == null && (digfull[i][j].DFULL
										&& !digfull[i][j].DCROSSOUT && !digfull[i][j].DSELECTED
										|| digfull[i][j].DSELECTED && i != posx[curr]))
								&& (temp3 =
									Math.abs(pointx - x - width
										* i - width / 2)
										+ Math.abs(gamePanel.mousey - y - depth
											* j - depth / 2)) < temp) {
								xn = i;

								yn = j;

								temp = temp3;

								// When a point lies inside the span the carried number would
								// cover, the number opens a gap for it; a point under its first
								// digit also moves it one column left.
								if (frombubble != null
									&& val[curr] == MOVE_RESULT) {
									// a decimal point inside the dropped number takes a column

									frombubble.stretch = false;

									for (int hhh = 0; hhh < frombubble.s.length()
										&& i + hhh <= digits; hhh++) {
										if (digfull[i + hhh][j].DPOINT) {
											frombubble.stretch = true;

											frombubble.stretchpos = hhh;

											if (hhh == 0) {
												xn--;

												frombubble.stretchpos++;

												frombubble.stretchleft = true;

												break;
											}

											frombubble.stretchleft = false;

											break;
										}
									}
								}
							}
						}
					}

					// prefer last one

					if (lastdigi >= 0
						&& Math.abs(pointx
							- (x + width
								* lastdigi + width / 2))
							+ Math.abs(gamePanel.mousey - y - depth
								* lastdigj) < temp) {
						xn = lastdigi;

						yn = lastdigj;
					} else {
						lastdigi = -1;
					}

					int markx = digmarkx =
						x * screenwidth / 16384
							+ width * screenwidth / 16384 * xn;

					int marky;

					if (yn == 99) {
						marky =
							y * screenheight / 16384 + depth
								* screenheight / 16384 * (lines - 1);

						digmarky = 99;

						markx += width * screenwidth / 16384 / 2;
					} else {
						marky =
							digmarky =
								y * screenheight / 16384
									+ depth * screenheight / 16384 * yn;
					}

					// A result is marked from its right end: the marker moves right by the digits
					// still to place, so it covers the cells the whole number will fill.
					if (val[curr] == MOVE_RESULT) {
						markx +=
							width * screenwidth / 16384
								* (u.numberlen(result) - 1 - gotdignum);
					}

					digmarki = xn;

					digmarkj = yn;

					g.setColor(markercolor);

					int mouseh = depth * screenheight / 16384;

					if (val[curr] == DIV_CHOICE) {
						g.drawRect(markx - 1, marky, width * u.numberlen(result)
							* screenwidth / 16384, mouseh);
					} else if (val[curr] == SELECT2) {
						g.drawRect(markx - 1, marky, width * 2 * screenwidth / 16384,
							mouseh);
					} else if (val[curr] == SELECT3) {
						g.drawRect(markx - 1, marky, width * 3 * screenwidth / 16384,
							mouseh);
					} else if (val[curr] == SELECT4) {
						g.drawRect(markx - 1, marky, width * 4 * screenwidth / 16384,
							mouseh);
					} else if (val[curr] == GETVAL2) {
						g
							.drawRect(markx
								- 1
								- (frombubble.s.length() - 1) * width * screenwidth
								/ 16384, marky, width * frombubble.s.length()
								* screenwidth / 16384, mouseh);
					} else if (val[curr] == MOVE_REMAINDER && long_division) {
						g.drawRect(markx - 1, marky, width * remlength * screenwidth
							/ 16384, mouseh);
					} else if ((op == u.div && !long_division && yn < 2)
						|| val[curr] != MOVE_RESULT) {
						digmarknum = 1;

						g.drawRect(markx - 1, marky, width * screenwidth / 16384,
							mouseh);
					} else {
						if (frombubble != null) {
							digmarknum = frombubble.s.length();
						} else {
							digmarknum = u.numberlen(result);
						}

						if (frombubble != null && frombubble.stretch) {
							// point takes up additional space

							g.drawRect(markx - 1 - width * screenwidth / 16384 * (digmarknum - 1), marky,
								width * screenwidth / 16384 * (digmarknum + 1), mouseh);
						} else {
							g.drawRect(markx - 1 - width * screenwidth / 16384 * (digmarknum - 1), marky,
								width * screenwidth / 16384 * digmarknum, mouseh);
						}
					}
				}
			}
		}

		/**
		 * Moves curr forward to the next step that needs the player, setting up its bubble or
		 * carried number; it gives false when the program is used up. Steps that need no input use
		 * continue to go on to the next one.
		 */
		boolean next_step() {
			while (true) {
				if (++curr >= totop) {
					return false;
				}

				if (formalsums.this.bubble != null) {
					// response2 is only valid for the PLUG step that set it.
					formalsums.this.bubble.response2 = -1;
				}

				switch (val[curr]) {
					case PUT_OP:
						bubble.setresponse(u.ops.charAt(opv));

						help("help_formal3");

						if (!gamePanel.isMover(bubble)) {
							addMover(bubble, bubble.x, bubble.y);
						}

						spokenWord.flushspeaker(true);

						spokenWord.findandsay(currtext = opnarr);

						break;

					// A cell that is already filled, for example by a swapped tens and units
					// entry, is stepped over.
					case PLUG:
						if (digfull[posx[curr]][posy[curr]].DFULL) {
							continue;
						}

						if (digfull[posx[curr]][posy[curr]].DPOINT) {
							bubble.setresponse(u.decimal);
						} else {
							bubble.setresponse(dig[posx[curr]][posy[curr]]);
						}

						// When u.reverseTU is set, for the tens column of a whole number, the
						// units digit of the next step is also accepted, so the two may be written
						// in either order.
						if (u.reverseTU && !isdecimal && digits - posx[curr] == 1
							&& !digfull[posx[curr + 1]][posy[curr + 1]].DFULL) {
							bubble.setresponse2(String
								.valueOf(dig[posx[curr + 1]][posy[curr + 1]]));
						}

						if (!leavehelp) {
							help("help_formal2");
						}

						leavehelp = false;

						if (!gamePanel.isMover(bubble)) {
							addMover(bubble, bubble.x, bubble.y);
						}

						break;

					// Starts an addition with the product kept in posx as its first operand, then
					// moves curr onto the SELECT step for the carry.
					case ADDCARRY:
						for (int i = 0; i < MAXSEL; i++) {
							value[i] = -1;
						}

						gotdig = new boolean[CHOICECOLS + 1];

						value[0] = posx[curr];

						mix(0);

						draw_choice(false);

						if (opv == 2) {
							help("help_formalmult5");
						}

						curr++;

						break;

					case PUT_LINES:
						if (op == u.mult && lines > 4) {
							status = '+';

							end_mult = true;
						}

						continue;

					case MOVE_RESULT:
						// After a borrow the top value gains 10 and the choices are built again,
						// so 3 - 8 becomes 13 - 8; control falls through into TAKE10.
						if (val[curr - 1] == TAKE10) {
							value[0] += 10;

							mix(opv);
						}

					case TAKE10:
						gotdignum = 0;

						// A second borrow in a row gives a crossing-out stroke to carry straight
						// away; otherwise it is a choice of answers for multi-operand steps, the
						// quotient bubble for short division, or the value carried directly.
						if (val[curr] == TAKE10
							&& val[curr - 1] == TAKE10) {
							frombubble = new frombubble(CROSSOUT);
						} else if (valuetot > 1) {
							draw_choice(false);

							if (opv == 0) {
								help("help_formaladd3");
							}

							if (opv == 1) {
								help("help_formalsub3");
							}

							if (opv == 2) {
								if (posy[curr] > 3) {
									help("help_formalmult7");
								} else {
									help("help_formalmult3");
								}
							}
						} else if (op == u.div && !long_division) {
							frombubble = new frombubble();

							removeMover(bubble);

							bubble = null;

							if (result % num2 != 0) {
								help("help_formaldiv2");
							} else {
								help("help_formaldiv2a");
							}
						} else if (result > 10) {
							NOPIC();
						} else {
							frombubble = new frombubble(result);
						}

						break;

					// In short division the next dividend digit is brought down into currdivide (a
					// carried 1 with a 5 makes 15) and the quotient-with-remainder bubble is
					// shown.
					case GET_RESULT:
						gotdignum = 0;

						if (op == u.div && !long_division) {
							colnum2 = digits - posx[curr];

							currdivide = currdivide * 10 + (dig[posx[curr]][1] & 15);

							mix(3);

							tailx = x + width * posx[curr] + width / 2;

							taily = y + depth * 3 / 2;

							draw_choice(true);

							break;
						}

						draw_choice(false);

						if (opv == 0) {
							help("help_formaladd3");
						}

						if (opv == 1) {
							help("help_formalsub3");
						}

						if (opv == 2) {
							if (posy[curr] > 2) {
								help("help_formalmult7");

								break;
							}

							help("help_formalmult3");
						}

						break;

					case SELECT:
					case SELECT2:
					case SELECT3:
					case SELECT4:
						// Clears earlier selection marks and picked operands, then builds choices:
						// subtraction for long division, addition in multiplication's adding
						// stage, or else the sum's own operation.
						colnum = digits - posx[curr];

						if (op == u.mult) {
							if (posy[curr] == 0) {
								colnum3 = colnum;

								if (val[curr + 1] == SELECT && posy[curr + 1] > 0) {
									colnum2 = digits - posx[curr + 1];
								}
							} else {
								colnum2 = colnum;
							}
						} else if (op == u.div && posy[curr] == 1 && val[curr] == SELECT
							&& posx[curr] > u.numberlen(num2) + 1) {
							colnum2 = digits - posx[curr];

							help("help_formaldiv7");

							leavehelp = true;
						}

						for (int i = 0; i <= digits; i++) {
							for (int j = 0; j < lines; j++) {
								digfull[i][j].DSELECTED = false;
							}
						}

						for (int i = 0; i < MAXSEL; i++) {
							value[i] = -1;
						}

						gotdig = new boolean[CHOICECOLS + 1];

						mix(opv == 3 ? 1 : (end_mult ? 0 : opv));

						draw_choice(false);

						if (op == u.div && long_division) {
							if (!leavehelp) {
								help("help_formaldiv6");
							}

							leavehelp = false;
						}

						break;

					// Puts up the times table for the divisor; the expected entry is the quotient
					// digit at index 2 * (digit - 1), so for digit 3 it is index 4 with its
					// product at 5.
					case DIV_CHOICE:
						colnum2 = digits - posx[curr];

						by = 0;

						divpic2 = divpic1 = 0;

						taily = y1 + posy[curr + 1] * depth;

						bubble = new bubble(num2);

						bubble.response =
							(dig[posx[curr]][0] - 1) * 2;

						if (bubble.response < 0) {
							// a quotient digit of 0 uses the last entry

							bubble.response = 18;
						}

						bubble.setup(x, y, w, h);

						addMover(bubble, bubble.x, bubble.y);

						help(bubble.response == 18 ? "help_formaldiv5a"
							: "help_formaldiv5");

						break;

					// Asks for a placeholder zero; the bubble only carries messages, and a click
					// on it confirms the zeros once placed.
					case PLUG_0:
						frombubble = new frombubble("0");

						bubble = new bubble();

						bubble.message = rgame
							.getParm("addzero1");

						bubble.message2 = rgame
							.getParm("addzero2");

						help("help_formalmult4");

						bubble.setup(x, y, w, h);

						addMover(bubble, bubble.x, bubble.y);

						break;

					case PLUG_0X:
						colnum2 = digits - posx[curr];

						frombubble = new frombubble("0");

						// Row 1 zeros pad a decimal operand; others fill an answer whose whole
						// part is 0.
						if (posy[curr] == 1) {
							pointmess = new pointmess(put0mess, y);

							help("help_formalfillz");

							break;
						}

						pointmess = new pointmess(put0mess2, y);

						help("help_formalfillz2");

						break;

					case GUESS_RESULT:
						if (isdecimalmult) {
							// Decimal multiplication estimates with lcm-scaled values before the
							// working switches to whole factors.
							num1 = n1.v * lcm / n1.d;

							num2 = n2.v * lcm / n2.d;

							num3 = n3.v * lcm / n3.d;
						}

						add_guess_bubble1();

						break;

					case MOVE_REMAINDER:
						status = 0;

						// For 29 / 4 = 7 the remainder is 29 - 28 = 1.
						remainder = result = num1 - num2 * num3;

						remlength = u.numberlen(result);

						if (frombubble == null) {
							frombubble = new frombubble(result);
						}

						help("help_formaldiv4");

						break;

					case ADDPOINT:
						frombubble = new frombubble(u.decimals);

						if (gotdiv) {
							pointmess = new pointmess(putpointmess, y);
						} else {
							pointmess =
								new pointmess(posy[curr] > 1 ? putpointmess
									: putpointmess2, y);
						}

						help(gotmult ? "help_formalmult1p" : gotdiv ? "help_formalpoint2"
							: "help_formalpoint1");

						break;

					case GETVAL1:
						if (digfull[posx[curr]][posy[curr]].DFULL) {
							continue;
						}

						bubble.setresponse(isdecimal ? n1.display()
							: String.valueOf(num1));

						if (!leavehelp) {
							help("help_formal2");
						}

						leavehelp = false;

						if (!gamePanel.isMover(bubble)) {
							addMover(bubble, bubble.x, bubble.y);
						}

						break;

					case GETVAL2:
						if (digfull[posx[curr]][posy[curr]].DFULL) {
							continue;
						}

						bubble.setresponse(isdecimal ? n2.display()
							: String.valueOf(num2));

						if (!leavehelp) {
							help("help_formal2");
						}

						leavehelp = false;

						if (!gamePanel.isMover(bubble)) {
							addMover(bubble, bubble.x, bubble.y);
						}

						break;

					case SHOWPOINT:
						// Only fills the cell; nothing is asked of the player.
						digfull[posx[curr]][posy[curr]].DFULL = true;

						continue;

					// Slides the whole-number answer toward the top; paint adds the point-fitting
					// mover once plugtime passes.
					case MOVEANSWER: {
						// slide the whole-number answer into place for the point to be fitted

						frombubble answer = new frombubble(String.valueOf(num3));

						addMover(answer, x + w / 6, y1 + (lines - 1) * depth);

						answer.moveto(x + w * 2 / 3, 0, 600);

						answer.temp = true;

						plugtime = gtime + 600;

						gamePanel.finishwith();

						help("help_formalmult1p");

						break;
					}

					case SETSTATUS:
						status = op;

						continue;

					default:
						continue;
				}

				lastop = val[curr];

				return true;
			}
		}

		// fills the global mix[] with the right answer and some wrong ones

		int mix(int op3) {
			int[] vx = new int[MAXNUM];

			int kk = 0;

			int is_unique = 0;

			mixn = 0;

			mixop = u.ops4.substring(op3, op3 + 1);

			int k = curr;

			mix = new int[MAXMIX];

			// Short division offers currdivide among distinct values from u.rand((num2 / lcm) *
			// 9).
			if (op == u.div && !long_division) {
				mix = new int[MAXMIX - 1];

				mix[kk++] = currdivide;

				result = currdivide;

				eachmix: while (kk < mix.length) {
					mix[kk] = u.rand((num2 / lcm) * 9);

					for (int i = 0; i < kk; i++) {
						if (mix[i] == mix[kk]) {
							continue eachmix;
						}
					}

					kk++;
				}

				mixn = kk;

				mix = u.shuffle(mix);

				valuetot = 0;

				return mixn;
			}

			if (val[curr] == ADDCARRY) {
				vx[0] = value[0];

				kk = 1;

				// When the current step is not a selection, k walks back to the last run of
				// selections and then to its first entry.
				k++;
			} else if (val[k] != SELECT && val[k] != SELECT2 && val[k] != SELECT3
				&& val[k] != SELECT4) {
				while (val[--k] != SELECT && val[k] != SELECT2
					&& val[k] != SELECT3 && val[k] != SELECT4) {
				}

				while (val[--k] == SELECT || val[k] == SELECT2
					|| val[k] == SELECT3 || val[k] == SELECT4) {
				}

				k++;
			}

			// SELECT2 to SELECT4 join 2 to 4 cells into one number, for example 1 and 5 giving 15;
			// a plain select counts only a filled cell, so an unused carry alternative drops out.
			for (; k < totop
				&& (val[k] == SELECT || val[k] == SELECT2
					|| val[k] == SELECT3 || val[k] == SELECT4); k++) {
				if (val[k] == SELECT2) {
					vx[kk++] =
						dig[posx[k]][posy[k]] * 10
							+ dig[posx[k] + 1][posy[k]];
				} else if (val[k] == SELECT3) {
					vx[kk++] =
						dig[posx[k]][posy[k]] * 100
							+ dig[posx[k] + 1][posy[k]] * 10
							+ dig[posx[k] + 2][posy[k]];
				} else if (val[k] == SELECT4) {
					vx[kk++] =
						dig[posx[k]][posy[k]] * 1000
							+ dig[posx[k] + 1][posy[k]] * 100
							+ dig[posx[k] + 2][posy[k]] * 10
							+ dig[posx[k] + 3][posy[k]];
				} else if (digfull[posx[k]][posy[k]].DFULL) {
					// In subtraction a borrowed value written on row 0 is used in place of the top
					// digit.
					if (op == '-' && op3 == 1 && posy[curr] == 1
						&& digfull[posx[k]][0].DFULL) {
						// a borrowed digit written above the number is used instead

						vx[kk++] = dig[posx[k]][0];
					} else {
						vx[kk++] = dig[posx[k]][posy[k]];
					}
				}
			}

			valuetot = kk;

			// The first pass computes the real answer; later passes nudge one operand to make more
			// distractors, until MAXMIX values or 100 tries.
			while (true) {
				int dig = vx[0];

				int startmix = mixn;

				for (int p = 1; p < kk; p++) {
					switch (op3) {
						case 0:
							dig += vx[p];

							break;
						case 1:
							dig -= vx[p];

							break;
						case 2:
							dig *= vx[p];

							break;
						case 3:
							dig /= vx[p];

							break;
						default:
							break;
					}
				}

				if (is_unique == 0) {
					// A negative difference makes result -1, which matches the leading -1 choice
					// added below.
					if (op == '-' && dig < 0) {
						result = -1;
					} else {
						result = dig;
					}
				}

				int dig2 = Math.abs(dig);

				// Long division with a divisor above 12 adds up to three distractors chosen
				// through u.select from five kinds near multiples of the divisor, and stops.
				if (op == u.div && long_division && num2 > 12) {
					result = dig2;

					mix[mixn++] = dig2;

					int[] zz = u.select((dig2 > 10 ? 5 : 3), 3);

					if (u.inlist(zz, 0)) {
						mix[mixn++] = num2 + 2
							+ u.rand(num2);
					}

					if (u.inlist(zz, 1)) {
						mix[mixn++] =
							num2 * 2 + u.rand(num2);
					}

					if (u.inlist(zz, 2)) {
						mix[mixn++] =
							num2 * 3 + u.rand(num2);
					}

					if (u.inlist(zz, 3)) {
						mix[mixn++] = 1 + u.rand(9);
					}

					if (u.inlist(zz, 4)) {
						mix[mixn++] = 1 + u.rand(9);
					}

					break;
				}

				eachmix: while (mixn < MAXMIX) {
					// Teens add a tens slip (14 adds 40) and round tens from 30 to 90 add a teen
					// (30 adds 13).
					if (dig2 >= 13 && dig2 <= 19) {
						mix[mixn++] = (dig2 % 10) * 10;
					} else if (dig2 < 100 && dig2 > 20
						&& dig2 % 10 == 0) {
						mix[mixn++] = dig2 / 10 + 10;
					}

					if (mixn >= MAXMIX) {
						break;
					}

					mix[mixn++] = dig2;

					if (mixn >= MAXMIX) {
						break;
					}

					// Answers above 10 add their digits swapped, so 47 adds 74.
					if (dig2 > 10) {
						// add the answer with its digits swapped

						int end = mixn;

						for (int p = startmix; p < end; p++) {
							char[] ch = String
								.valueOf(dig2).toCharArray();

							for (int j = 0; j < ch.length; j++) {
								for (int jj = j + 1; jj < ch.length; jj++) {
									char tmp = ch[j];

									if (tmp != ch[jj]) {
										ch[j] = ch[jj];

										ch[jj] = tmp;

										mix[mixn++] =
											Integer.parseInt(new String(ch));

										if (mixn >= MAXMIX) {
											continue eachmix;
										}
									}
								}
							}
						}
					}
				}

				// remove duplicates

				for (int i = 0; i < mixn; i++) {
					for (int j = i + 1; j < mixn; j++) {
						if (mix[i] == mix[j]) {
							// Moves the rest down over the duplicate and checks the same index
							// again.
							System.arraycopy(mix, j + 1, mix, j, --mixn
								- j);

							j--;
						}
					}
				}

				if (mixn >= MAXMIX || is_unique++ >= 100) {
					break;
				}

				// vary one of the operands and try again

				int p = is_unique % valuetot;

				if (u.rand(2) != 0 && vx[p] != 0) {
					vx[p]--;

					continue;
				}

				vx[p]++;
			}

			if (mixn < mix.length) {
				int[] zz = new int[mixn];

				System.arraycopy(mix, 0, zz, 0, mixn);

				mix = zz;
			}

			// Subtraction keeps at most MAXMIX - 1 values so the -1 entry fits first;
			// bubble(int[], int) shows it as "/".
			if (op == '-') {
				if (mixn == MAXMIX) {
					int[] zz = new int[mixn - 1];

					System.arraycopy(mix, 0, zz, 0, mixn - 1);

					mix = zz;

					mixn--;
				}

				// a leading -1 offers the "can't take away" choice

				mix = u.shuffle(mix);

				int[] zz = new int[mixn + 1];

				System.arraycopy(mix, 0, zz, 1, mixn);

				mix = zz;

				mix[0] = -1;
			} else {
				mix = u.shuffle(mix);
			}

			return mixn;
		}

		/**
		 * Replaces the bubble. With longmark it shows short-division quotients; otherwise it shows
		 * the operands picked so far with question marks, and lists the answers only once every
		 * operand is known.
		 */
		void draw_choice(boolean longmark) {
			want_rods = 0;

			formalsums.this.longmark = longmark;

			if (formalsums.this.bubble != null) {
				removeMover(bubble);
			}

			if (longmark) {
				int allscore = num2 / lcm;

				// Each choice is a dividend part shown as quotient and remainder; with divisor 3
				// the value 7 shows as 2, remstring, 1.
				String correctarray[] = new String[mix.length];

				for (int test = 0; test < mix.length; test++) {
					if (mix[test] % allscore != 0) {
						correctarray[test] =
							mix[test] / allscore + remstring + (mix[test] % allscore);
					} else {
						correctarray[test] =
							String.valueOf(mix[test] / allscore);
					}
				}

				bubble = new bubble(correctarray);

				bubble.message = currdivide + " " + u.divs
					+ " " + allscore + " = ?";

				bubble.setup(x, y, w, h);

				if (result % allscore != 0) {
					bubble.setresponse(result / allscore
						+ remstring + (result % allscore));
				} else {
					bubble.setresponse(String.valueOf(result / allscore));
				}

				addMover(bubble, bubble.x, bubble.y);

				help("help_formaldiv1");

				return;
			}

			// build the sum shown in the bubble, with ? for values not yet picked

			String s = "";

			boolean is_question = false;

			// Builds text such as "7 + ? = ?" from value, where -1 slots show as a question mark.
			for (int ins = 0; ins < valuetot; ins++) {
				if (ins > 0) {
					s += ' ' + mixop + ' ';
				}

				s +=
					value[ins] >= 0 ? String.valueOf(value[ins]) : "?";

				if (value[ins] < 0) {
					is_question = true;
				}
			}

			if (valuetot > 1) {
				s += " = ?";
			}

			if (opv == 0) {
				if (valuetot > 1) {
					help("help_formaladd1");
				} else {
					help("help_formaladd2");
				}
			} else if (opv == 1) {
				if (valuetot > 1) {
					help("help_formalsub1");
				} else {
					help("help_formaladd2");
				}
			} else if (opv == 2) {
				if (posy[curr] < 2) {
					help("help_formalmult1");
				} else {
					help("help_formalmult6");
				}
			}

			// While an operand is still unknown the bubble has no entries and the player picks
			// cells in the sum.
			if (!is_question) {
				bubble = new bubble(mix, 1);
			} else {
				bubble = new bubble();
			}

			// Addition and subtraction head the bubble with the column name, show the sum under it
			// and point the tail at the column.
			if (opv < 2) {
				bubble.message =
					isdecimal ? colnamen[colnum - after
						+ 5] : colname[colnum];

				bubble.message2 = s;

				bubble.tailposx = colnum * width;
			} else {
				bubble.message = s;
			}

			bubble.setup(x, y, w, h);

			addMover(bubble, bubble.x, bubble.y);
		}

		// bubble asking for an estimate of the answer

		void add_guess_bubble1() {
			// Sets up the estimate bubble: the rounded answer plus distractors until all MAXGUESS
			// buttons are filled.
			int size = u.numberlen(num3);

			int incorrectguess = 0;

			int[] buttonvals =
				new int[] {
					10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100
				};

			longmark = true;

			// A single-digit answer is offered with other single digits or teens.
			if (size < 2) {
				mixguess[0] = correctguess = num3;

				totguess = 1;

				while (totguess < MAXGUESS) {
					switch (u.rand(3)) {
						case 0:
						case 1:
							incorrectguess =
								((num3 + 2 + u.rand(6)) % 10);
							break;
						case 2:
							incorrectguess = 10 + u.rand(9);
							break;
						default:
							break;
					}

					if (!(u.inlist(mixguess, incorrectguess))) {
						mixguess[totguess++] = incorrectguess;
					}
				}
			} else {
				int size2 = u.tenpower[size - 1];

				int unit = u.tenpower[size - 2];

				// Rounds the two leading digits to a button; with size2 1000 and unit 100, 2340
				// gives (4680 + 500) / 1000 * 5 = 25, so 2500.
				int posn =
					(num3 * 2 + size2 / 2) / size2 * 5;

				int correctpos =
					(num3 * 2 + size2) / size2 / 2 * 10;

				posn = u.inlistpos(buttonvals, posn);

				// When that is not a button the nearest ten is used: 3600 gives 35, so (7200 +
				// 1000) / 1000 / 2 * 10 = 40, so 4000.
				if (posn < 0) {
					posn =
						u.inlistpos(buttonvals, correctpos);
				}

				mixguess[0] = correctguess = buttonvals[posn] * unit;

				totguess = 1;

				while (totguess < MAXGUESS) {
					// Distractors are another button two or more places away, or a button scaled
					// up or down by a power of ten.
					switch (u.rand(3)) {
						case 0:
							incorrectguess =
								buttonvals[(posn + 2 + u.rand(buttonvals.length - 4))
									% buttonvals.length] * unit;

							break;

						case 1:
							incorrectguess =
								buttonvals[u.rand(buttonvals.length)]
									* unit
									* (size > 3 ? u.tenpower[1 + u
										.rand(3)] : 10);

							break;

						case 2:
							incorrectguess =
								buttonvals[u.rand(buttonvals.length)]
									* unit
									/ (size > 3 ? u.tenpower[1 + u
										.rand(size - 1)] : 10);

							break;

						default:
							break;
					}

					if (!(u.inlist(mixguess, incorrectguess))) {
						mixguess[totguess++] = incorrectguess;
					}
				}
			}

			mixguess = u.shuffle(mixguess);

			result = correctguess;

			// With lcm above 1 the entries show as decimals.
			bubble = new bubble(mixguess, lcm);

			help("help_formalguess");

			bubble.guess = true;

			bubble.cols = 2;

			bubble.rows = (totguess + 1) / 2;

			bubble.message = rgame.getParm("closest");

			bubble.setup(x, y, w, h);

			addMover(bubble, bubble.x, bubble.y);
		}

		// handles a click for the current step: 1 = step done, 0 = wait, -1 = wrong

		int check_enter() {
			switch (val[curr]) {
				// The operator is taken only on its own row, in a column that u.rightop allows;
				// after that the bubble asks for the second number.
				case PUT_OP:
					if (frombubble != null) {
						if (digmarky > 0) {
							if (digmarkj == posy[curr] && (!u.rightop
								&& digmarki < digits || digmarki == posx[curr])) {
								NOPIC();

								digfull[posx[curr]][posy[curr]].DFULL = true;

								dig[posx[curr]][posy[curr]] = op;

								spokenWord.flushspeaker(true);

								if (isdecimalmult) {
									spokenWord.findandsay(currtext = n2.inwords() + " "
										+ rgame.getParm("nodec"));

									bubble.setresponse(String.valueOf(num2));
								} else {
									spokenWord.findandsay(currtext = isdecimal
										? n2.inwords() : u.numberinwords(num2));

									bubble.setresponse(isdecimal
										? n2.display().charAt(0) : String.valueOf(num2).charAt(0));
								}

								if (!gamePanel.isMover(bubble)) {
									addMover(bubble, bubble.x, bubble.y);
								}

								help(!quikstart && !isdecimalmult
									? "help_formal4" : "help_formal4a");

								leavehelp = true;

								return 1;
							}

							return -1;
						}

						return 0;
					}

					// For division the bracket stands for the operator, so a click on the bubble
					// is enough.
					if (op == u.div) {
						bubble.remove();

						spokenWord.flushspeaker(true);

						spokenWord.findandsay(currtext = isdecimal ? n2.inwords()
							: u.numberinwords(num2));

						help(quikstart ? "help_formal4a" : "help_formal4");

						leavehelp = true;

						return 1;
					}

					bubble.pickup();

					return 0;

				case PLUG:
					if (frombubble != null) {
						if (digmarky > 0) {
							// With swapped tens and units the later cell may be filled first;
							// curr-- makes next_step return to this tens step.
							if (reversingTU) {
								// tens and units may be written in either order

								if (digmarkj == posy[curr + 1]
									&& digmarki == posx[curr + 1]) {
									digfull[posx[curr + 1]][posy[curr + 1]].DFULL = true;

									reversingTU = false;

									NOPIC();

									curr--;

									return 1;
								}

								if (dig[posx[curr]][posy[curr]]
									!= dig[posx[curr + 1]][posy[curr + 1]]) {
									return -1;
								}
							}

							if (digmarkj == posy[curr]
								&& digmarki == posx[curr]) {
								digfull[posx[curr]][posy[curr]].DFULL = true;

								reversingTU = false;

								NOPIC();

								return 1;
							}

							return -1;
						}

						noise.beep();

						return 0;
					}

					// The first pick of each sum is written straight into the grid without
					// carrying; then the bubble tail is aimed by the sum's place.
					if (!started) {
						started = true;

						if (formalsums.this.bubble.response2 >= 0
							&& selected == formalsums.this.bubble.response2) {
							digfull[posx[curr + 1]][posy[curr + 1]].DFULL =
								true;

							curr--;
						} else {
							digfull[posx[curr]][posy[curr]].DFULL = true;
						}

						formalsums.this.bubble.remove();

						if (sumacross > 2) {
							switch (currsum % sumacross) {
								case 0:
								case 1:
									tailx = x + width
										* (digits + 1);
									break;
								case 2:
									tailx = x;
									break;
								default:
									break;
							}
						} else {
							switch (currsum % sumacross) {
								case 0:
									tailx = x + width
										* (digits + 1);
									break;
								case 1:
									tailx = x;
									break;
								default:
									break;
							}
						}

						switch (currsum / sumacross) {
							case 0:
								taily = 4096;

								break;

							case 1:
								taily = 12288;

								break;

							default:
								break;
						}

						return 1;
					}

					formalsums.this.bubble.pickup();

					return 0;

				case TAKE10:
					if (frombubble != null) {
						if (digmarky > 0) {
							// A stroke dropped on the lending digit crosses it out and starts
							// take10; paint ends the step when the animation is over, so this
							// returns 0.
							if (digmarki == posx[curr]
								&& digmarkj == posy[curr]) {
								NOPIC();

								if (op == u.div) {
									digfull[posx[curr]][posy[curr]].DREDUCED =
										true;

									return 1;
								}

								digfull[posx[curr]][posy[curr]].DCROSSOUT =
									true;

								removeMover(frombubble);

								frombubble = null;

								take10(posx[curr], posy[curr]);

								return 0;
							}

							return -1;
						}
					} else {
						if (selected >= 0) {
							if (mix[selected] != result) {
								return -1;
							}

							frombubble = new frombubble(result);

							removeMover(bubble);

							bubble = null;

							return 0;
						}
					}

					noise.beep();

					return 0;

				case MOVE_RESULT: {
					int dy = curr;

					if (op == u.div && !long_division) {
						// Places the carried short-division remainder when the click lands on the
						// carry column.
						if (divcarry > 0) {
							if (gamePanel.mousey >= y + depth / 2
								&& gamePanel.mousey <= y + depth * 2
								&& gamePanel.mousex >= x + divcarry
									* width - width / 2
								&& gamePanel.mousex <= x + divcarry
									* width + width / 2) {
								digspec d = digfull[posx[curr]][posy[curr]];

								digfull[posx[curr]][posy[curr]].DFULL = true;

								d.DSMALL = true;

								digfull[posx[curr]][1].DFULL = true;

								result = dig[posx[curr]][posy[curr]];

								divcarry = 0;

								NOPIC();

								return 1;
							}
						} else if (digmarky > 0 && digmarkj == 0
							&& digmarki == posx[curr]) {
							digfull[posx[curr]][posy[curr]].DFULL = true;

							currdivide %= num2 / lcm;

							if ((result = currdivide) > 0) {
								NOPIC();

								if (curr < totop - 1
									&& val[curr + 1] == MOVE_REMAINDER) {
									frombubble = new frombubble(remainder = result);

									remlength = u.numberlen(result);

									return 1;
								}

								// carry the remainder over to the next digit

								divcarry = posx[curr] + 1;

								if (digfull[divcarry][posy[curr]].DPOINT) {
									divcarry = posx[curr] + 2;
								}

								frombubble = new frombubble(result,
									true);

								help("help_formaldiv3");

								curr++;

								return 0;
							}

							NOPIC();

							return 1;
						}

						return -1;
					}

					char[] chz = String.valueOf(result).toCharArray();

					boolean placed = false;

					if (frombubble != null) {
						if (digmarky > 0) {
							int reslen = u.numberlen(result);

							int span = reslen;

							if (frombubble.stretch) {
								span++;
							}

							// The marker has to sit on the result's leftmost cell, one further
							// left when the units are placed and a point lies before them.
							if (digmarki == posx[curr] - (span - 1)
								|| digfull[posx[curr]][posy[curr]].DFULL
								&& digfull[posx[curr] - 1][posy[curr]].DPOINT
								&& digmarki == posx[curr] - (span - 1) - 1) {
								if (!digfull[posx[curr]][posy[curr]].DFULL
									&& digmarkj == posy[curr]) {
									gotdig[span - 1] = true;

									dig[posx[curr]][posy[curr]] = chz[reslen - 1] & 15;

									digfull[posx[curr]][posy[curr]].DFULL = true;

									if (op == u.mult && dig[posx[curr]][posy[curr]] == 0) {
										digfull[posx[curr]][posy[curr]].DIGNORE = true;
									}

									if (opv > 1) {
										digfull[posx[curr]][posy[curr] + 1] = new digspec();
									}

									placed = true;

									gotdignum++;

									if (opv == 3 && reslen > 1) {
										for (int p = 1; p < reslen; p++) {
											digfull[posx[curr] - p][posy[curr]].DFULL = true;

											gotdignum++;
										}
									}
								}

								// The entries after the MOVE_RESULT (val below 10) are tens
								// alternatives, and only those on the marker's row are filled. For
								// 47 + 38, 15 placed on the answer row puts 5, and the 1 is then
								// carried alone to the top row or under the lines.
								if (digfull[posx[curr]][posy[curr]].DFULL) {
									// place the carried digits that follow in the program

									curr++;

									while (curr < totop && val[curr] < 10) {
										int row = posy[curr] == 99 ? lines - 1 : posy[curr];

										if (!digfull[posx[curr]][row].DFULL && digmarkj == row) {
											if (posy[curr] == 99) {
												posy[curr] = lines - 1;

												digfull[posx[curr]][posy[curr]].DHIGHER = true;
											}

											int p = posx[curr] - digmarki;

											gotdig[p] = true;

											dig[posx[curr]][posy[curr]] = chz[p] & 15;

											digfull[posx[curr]][posy[curr]].DFULL = true;

											if (posy[curr] != posy[curr - 1]) {
												digfull[posx[curr]][posy[curr]].DSMALL = true;
											} else if (op == u.mult && dig[posx[curr]][posy[curr]] == 0) {
												digfull[posx[curr]][posy[curr]].DIGNORE = true;
											}

											placed = true;

											gotdignum++;
										}

										curr++;
									}
								}

								curr = dy;

								if (placed) {
									// When some digits are still unplaced, the carried number
									// keeps only its leading ones.
									if (gotdignum < u.numberlen(result)) {
										frombubble.s = frombubble.s.substring(0,
											u.numberlen(result) - gotdignum);

										frombubble.stretch = false;

										return 0;
									}

									// The last step drops a leading 0 unless a point follows it.
									if (curr == totop - 1 && dig[posx[curr]][posy[curr]] == 0
										&& !digfull[posx[curr] + 1][posy[curr]].DPOINT) {
										digfull[posx[curr]][posy[curr]] = new digspec();
									}

									// The remainder stays carried for the MOVE_REMAINDER step.
									if (curr == totop - 1 || val[curr + 1] != MOVE_REMAINDER) {
										NOPIC();
									}

									return 1;
								}
							}

							return -1;
						}
					} else {
						if (selected >= 0) {
							if (mix[selected] != result) {
								return -1;
							}

							frombubble = new frombubble(result);

							removeMover(bubble);

							bubble = null;

							return 0;
						}
					}

					noise.beep();

					return 0;
				}

				case GET_RESULT:
					return 1;

				case SELECT:
					if (digmarky > 0) {
						// Looks in the run of SELECT steps for a filled, unselected cell under the
						// marker; row 99 matches a carry under the lines.
						for (int k = curr; val[k] == SELECT; k++) {
							if (digfull[posx[k]][posy[k]].DFULL && !digfull[posx[k]][posy[k]].DSELECTED
								&& (digmarkj == posy[k]
									|| digmarkj == 99 && digfull[posx[k]][posy[k]].DHIGHER)
								&& digmarki == posx[k]) {
								int i = 0;

								while (i < MAXSEL) {
									if (value[i] >= 0) {
										i++;

										continue;
									}

									// Subtraction has to be picked in step order; in division a
									// later operand must follow a selection step.
									if (op == '-' && i != k - curr) {
										return -1;
									}

									if (op == u.div && i != 0 && !IS_SELECT(k - 1)) {
										return -1;
									}

									value[i] = dig[posx[k]][posy[k]];

									digfull[posx[k]][posy[k]].DSELECTED = true;

									break;
								}

								// With all operands picked, curr moves to the last selection, so
								// next_step goes on to the step after it.
								if (i == valuetot - 1) {
									while (val[++curr] == SELECT) {
									}

									curr--;

									if (valuetot == 1 && bubble != null) {
										removeMover(bubble);

										bubble = null;
									}

									return 1;
								}

								draw_choice(false);

								return 0;
							}
						}

						return -1;
					}

					return 0;

				case SELECT2:
					if (digmarky > 0) {
						if (digmarkj == posy[curr]
							&& digmarki == posx[curr]) {
							for (int i = 0; i < MAXSEL; i++) {
								if (value[i] < 0) {
									value[i] =
										dig[posx[curr]][posy[curr]] * 10
											+ dig[posx[curr] + 1][posy[curr]];

									break;
								}
							}

							// A group followed by MOVE_RESULT completes the step; otherwise curr
							// moves to the next group to pick.
							if (val[curr + 1] == MOVE_RESULT) {
								return 1;
							}

							curr++;

							draw_choice(false);

							return 0;
						}

						return -1;
					}

					return 0;

				case SELECT3:
				case SELECT4:
					if (digmarky > 0) {
						if (digmarkj == posy[curr]
							&& digmarki == posx[curr]) {
							for (int i = 0; i < MAXSEL; i++) {
								if (value[i] < 0) {
									value[i] =
										val[curr] == SELECT3 ? dig[posx[curr]][posy[curr]]
											* 100
											+ dig[posx[curr] + 1][posy[curr]]
											* 10
											+ dig[posx[curr] + 2][posy[curr]]
											: dig[posx[curr]][posy[curr]]
												* 1000
												+ dig[posx[curr] + 1][posy[curr]]
												* 100
												+ dig[posx[curr] + 2][posy[curr]]
												* 10
												+ dig[posx[curr] + 3][posy[curr]];

									break;
								}
							}

							if (val[curr + 1] == MOVE_RESULT) {
								return 1;
							}

							curr++;

							draw_choice(false);

							return 0;
						}

						return -1;
					}

					return 0;

				case DIV_CHOICE:
					// divpic1: quotient digit picked up, divpic2: product picked up

					if (frombubble != null && divpic1 == 1 && digmarky > 0) {
						if (digmarki == posx[curr] && digmarkj == posy[curr]) {
							digfull[posx[curr]][posy[curr]].DFULL =
								true;

							divpic1 = 2;

							NOPIC();

							if (divpic2 <= 0 && dig[posx[curr]][posy[curr]] != 0) {
								if (!gamePanel.isMover(bubble)) {
									addMover(bubble, bubble.x, bubble.y);
								}

								return 0;
							}

							by = 0;

							curr++;

							return 1;
						}

						return -1;
					}

					if (frombubble != null && divpic2 == 1) {
						if (digmarky > 0) {
							if (digmarki == posx[curr + 1]
								&& digmarkj == posy[curr + 1]) {
								// The product fills its cells rightwards from the recorded
								// position.
								for (int i = 0; i < u.numberlen(dig[posx[curr]][posy[curr]]
									* num2); i++) {
									digfull[posx[curr + 1] + i][posy[curr + 1]].DFULL =
										true;
								}

								divpic2 = 2;

								NOPIC();

								if (divpic1 > 0) {
									by = 0;

									curr++;

									return 1;
								}

								if (!gamePanel.isMover(bubble)) {
									addMover(bubble, bubble.x, bubble.y);
								}

								return 0;
							}

							return -1;
						}
					} else {
						if (selected >= 0) {
							// Odd entries are products and even entries digits; the digit carried
							// is always the right quotient digit, and a used entry is hidden by
							// setting mix to -1.
							if ((selected & 1) != 0) {
								divpic2 = 1;

								result = mix[selected];

								frombubble =
									new frombubble(result);

								mix[selected] = -1;
							} else {
								divpic1 = 1;

								frombubble =
									new frombubble(result = dig[posx[curr]][posy[curr]]);

								mix[selected] = -1;
							}

							if (divpic1 > 0 && divpic2 > 0) {
								removeMover(bubble);

								bubble = null;
							}

							return 0;
						}
					}

					noise.beep();

					return 0;

				case PLUG_0:
					// A click on the bubble confirms once the zero is placed and then jumps to
					// nextval.
					if (bubble.mouseOver) {
						if (!digfull[posx[curr]][posy[curr]].DFULL) {
							return -1;
						}

						NOPIC();

						removeMover(bubble);

						bubble = null;

						if (nextval > 0) {
							curr = nextval;
						}

						nextval = 0;

						return 1;
					}

					if (digmarkj == posy[curr] && digmarki == posx[curr]
						&& !digfull[posx[curr]][posy[curr]].DFULL) {
						digfull[posx[curr]][posy[curr]].DIGNORE = true;

						digfull[posx[curr]][posy[curr]].DFULL = true;

						dig[posx[curr]][posy[curr]] = 0;

						// Several zeros in a row are placed one after another before confirming.
						if (val[curr + 1] == PLUG_0) {
							curr++;

							return 0;
						}

						nextval = curr;

						return 0;
					}

					// If the top digit of the next product column is 0, a 0 may also be dropped
					// straight into its result cell.
					if (nextval > 0) {
						// a 0 on the top line also gives a 0 in the result

						int dy = nextval;

						while (true) {
							if (val[dy] == SELECT && posy[dy] == 0) {
								if (digfull[posx[dy]][posy[dy]].DFULL
									&& dig[posx[dy]][posy[dy]] <= 0) {
									while (val[++dy] != MOVE_RESULT) {
									}

									if (digmarkj == posy[dy]
										&& digmarki == posx[dy]) {
										digfull[posx[dy]][posy[dy]].DFULL = true;

										dig[posx[dy]][posy[dy]] = 0;

										nextval = dy;

										return 0;
									}
								}

								break;
							}

							dy++;
						}
					}

					noise.beep();

					return 0;

				case PLUG_0X:
					if (digmarkj == posy[curr] && digmarki == posx[curr]) {
						digfull[posx[curr]][posy[curr]].DFULL = true;

						dig[posx[curr]][posy[curr]] = 0;

						NOPIC();

						if (pointmess != null) {
							removeMover(pointmess);

							pointmess = null;
						}

						return 1;
					}

					noise.beep();

					return 0;

				case GUESS_RESULT:
					// click only calls this with no number carried when bubble.ok accepted the
					// pick, so the guess is the right one.
					guessed = mixguess[bubble.response];

					bubble.tick = sharkImage.random("tick_");

					u.pause(200);

					removeMover(bubble);

					bubble = null;

					longmark = false;

					// Decimal multiplication now works with whole factors and asks for the first
					// one.
					if (isdecimalmult) {
						num1 =
							n1.v
								* u.tenpower[n1.decplaces()] / n1.d;

						num2 =
							n2.v
								* u.tenpower[n2.decplaces()] / n2.d;

						num3 =
							n3.v
								* u.tenpower[n3.decplaces()] / n3.d;

						bubble = new bubble(num1, num2);

						bubble.setresponse(String.valueOf(num1));

						bubble.setup(x, y, w, h);

						addMover(bubble, bubble.x, bubble.y);

						spokenWord.findandsay(currtext =
							(n1.inwords() + " " + rgame
								.getParm("nodec")));

						help("help_formal1a");
					} else if (op == u.mult || op == u.div) {
						status = op;
					}

					return 1;

				case MOVE_REMAINDER:
					// paint sets digmarki to 100 when the mouse is right of the bracket.
					if (digmarki == 100) {
						NOPIC();

						return 1;
					}

					return -1;

				case ADDPOINT:
					if (digmarkj == posy[curr] && digmarki == posx[curr]) {
						digfull[posx[curr]][posy[curr]].DFULL =
							true;

						digfull[posx[curr]][posy[curr]].DPOINT =
							true;

						// In multiplication the point is copied down to each row from 3 on.
						if (gotmult) {
							for (int iii = 3; iii < lines; iii++) {
								digfull[posx[curr]][iii].DPOINT =
									true;
							}
						}

						removeMover(pointmess);

						pointmess = null;

						NOPIC();

						return 1;
					}

					noise.beep();

					return 0;

				case GETVAL1:
				case GETVAL2:
					// A carried whole operand fills one cell per character leftwards from the
					// step's column.
					if (frombubble != null) {
						if (digmarkj == posy[curr]
							&& digmarki == posx[curr]) {
							for (int i = 0; i < frombubble.s.length(); i++) {
								digfull[posx[curr] - i][posy[curr]].DFULL =
									true;
							}

							NOPIC();

							return 1;
						}

						noise.beep();

						return 0;
					}

					if (!started) {
						started = true;

						for (int i = 0; i < bubble.list[selected].length(); i++) {
							digfull[posx[curr] - i][posy[curr]].DFULL =
								true;
						}

						formalsums.this.bubble.remove();

						if (sumacross > 2) {
							switch (currsum % sumacross) {
								case 0:
								case 1:
									tailx = x + width
										* (digits + 1);
									break;
								case 2:
									tailx = x;
									break;
								default:
									break;
							}
						} else {
							switch (currsum % sumacross) {
								case 0:
									tailx = x + width
										* (digits + 1);
									break;
								case 1:
									tailx = x;
									break;
								default:
									break;
							}
						}

						switch (currsum / sumacross) {
							case 0:
								taily = 4096;

								break;

							case 1:
								taily = 12288;

								break;

							default:
								break;
						}

						return 1;
					}

					formalsums.this.bubble.pickup();

					return 0;

				default:
					return 0;
			}
		}

		// starts the animation of borrowing a ten from the digit at (split1, row)

		void take10(int split1, int row) {
			this.split1 = split1;

			split2 = row - 1;

			dig[split1][split2] = dig[split1][row] - 1;

			digfull[split1][row - 1].DFULL = true;

			digfull[split1][row - 1].DSMALL = true;

			splitshow1 = gtime + 1000;

			splitshow2 = gtime + 2000;
		}
	}

	/**
	 * Display and state flags for each cell: shown, small, selected, struck out, point, never
	 * marked, reduced by long division, and carry under the lines.
	 */
	class digspec {
		boolean DSMALL, DSELECTED, DFULL, DCROSSOUT, DPOINT, DIGNORE,
			DREDUCED, DHIGHER;
	}

	// a number carried with the mouse from a bubble to the sum

	class frombubble extends mover {
		String s;

		boolean getval2;

		boolean stretch, stretchleft;

		int stretchpos;

		boolean crossout;

		Font ff = f;

		FontMetrics mm = m;

		frombubble(String s) {
			// A GETVAL2 number is drawn one character per column and held by its right end,
			// because that step fills leftwards.
			getval2 =
				fsums[currnum].val[fsums[currnum].curr] == GETVAL2;

			this.s = s;

			if (getval2) {
				w = width * this.s.length();
			} else {
				w = m.stringWidth(this.s) * 16384 / screenwidth;
			}

			h = m.getHeight() * 16384 / screenheight;

			gamePanel.moveWithMouse(this);

			mx = getval2 ? -w + width / 2 : -width / 2;

			my = -h / 2;

			gamePanel.setCursor(sharkStartFrame.nullcursor);
		}

		/**
		 * Carries the picked quotient text; result is the picked value divided by the divisor, so
		 * 7 with divisor 3 gives 2.
		 */
		frombubble() {
			s =
				bubble.list[bubble.response];

			result =
				mix[bubble.response] / fsums[currnum].num2;

			w = m.stringWidth(s) * 16384 / screenwidth;

			h = m.getHeight() * 16384 / screenheight;

			gamePanel.moveWithMouse(this);

			mx = -width / 2;

			my = -h / 2;

			gamePanel.setCursor(sharkStartFrame.nullcursor);
		}

		frombubble(int n) {
			if (n == CROSSOUT) {
				crossout = true;

				s = "/";
			} else {
				s = String.valueOf(n);
			}

			w = m.charWidth('0') * s.length() * 16384 / screenwidth;

			h = m.getHeight() * 16384 / screenheight;

			gamePanel.moveWithMouse(this);

			mx = -width / 2;

			my = -h / 2;

			gamePanel.setCursor(sharkStartFrame.nullcursor);
		}

		/**
		 * Small form for a carried short-division remainder.
		 */
		frombubble(int n, boolean small) {
			if (n == CROSSOUT) {
				crossout = true;
			} else {
				s = String.valueOf(n);
			}

			w = smallm.charWidth('0') * s.length() * 16384 / screenwidth;

			h = smallm.getHeight() * 16384 / screenheight;

			gamePanel.moveWithMouse(this);

			mx = -width / 2;

			my = -h / 2;

			gamePanel.setCursor(sharkStartFrame.nullcursor);

			ff = smallf;

			mm = smallm;
		}

		public void paint(Graphics g, int x1, int y1, int w, int d) {
			g.setFont(ff);

			g.setColor(Color.black);

			// Text from "rem" on is drawn at 30% opacity.
			int slash = s.indexOf("rem");

			if (getval2) {
				char ch[] = s.toCharArray();

				int i2 = width * screenwidth / 16384;

				for (int i = 0; i < ch.length; i++) {
					g
						.drawChars(ch, i, 1, x1 + i2 * i + i2 / 2 - m.charWidth(ch[i])
							/ 2, y1 + d / 2 + mm.getAscent() / 2);
				}
			} else if (stretch && slash < 0) {
				// leave a gap for the decimal point

				char ch[] = s.toCharArray();

				int i2 = width * screenwidth / 16384;

				int x = stretchleft ? x1 - i2 : x1;

				for (int i = 0; i < ch.length; i++) {
					if (stretchpos == i) {
						x += i2;
					}

					g.drawChars(ch, i, 1, x + i2
						* i + i2 / 2 - m.charWidth(ch[i]) / 2, y1
						+ d / 2 + mm.getAscent() / 2);
				}
			} else if (slash < 0) {
				g.drawString(s, x1, y1 + d / 2 + mm.getAscent() / 2);
			} else {
				// the remainder part is drawn faded

				String[] sd =
					new String[] {
						s.substring(0, slash), s.substring(slash)
					};

				g.drawString(sd[0], x1, y1 + d / 2 + mm.getAscent()
					/ 2);

				((Graphics2D) g)
					.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3F));

				g
					.drawString(sd[1], x1
						+ g.getFontMetrics().stringWidth(sd[0]), y1 + d
						/ 2 + mm.getAscent() / 2);

				((Graphics2D) g)
					.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F));
			}
		}
	}

	// bubble of choices the user picks from

	class bubble extends mover {
		String message, message2, multmessage, list[];

		int o[], response, response2 = -1;

		int multby, rows = CHOICEROWS, cols;

		int width, height, xx1[], yy1[];

		int vgap;

		char diglist[];

		int diglisttot;

		boolean guess, strings;

		sharkImage tick;

		int tailposx;

		bubble() {
			list = new String[0];
		}

		/**
		 * Without the quick start every char of the operators and both numbers is an entry; ok
		 * compares texts, so a repeated digit is right at any position.
		 */
		bubble(int fromnum, int tonum) {
			if (!quikstart && !isdecimalmult) {
				// single digits and operators to build the numbers from

				String chars =
					u.ops4 + String.valueOf(fromnum)
						+ String.valueOf(tonum);

				diglist = chars.toCharArray();

				diglisttot = chars.length();

				o = u.shuffle(u.select(diglisttot, diglisttot));

				list = new String[diglisttot];

				for (int i = 0; i < diglisttot; i++) {
					list[i] = chars.substring(i, i + 1);
				}
			} else {
				// Quick start offers the operators, both whole numbers and distractors until 10
				// entries.
				list =
					new String[u.ops4.length()];

				for (int i = 0; i < u.ops4.length(); i++) {
					list[i] = u.ops4.substring(i, i + 1);
				}

				// the two numbers, then wrong ones

				String firsts, seconds;

				list = u.addString(list, firsts = String.valueOf(fromnum));

				list = u.addString(list, seconds = String.valueOf(tonum));

				while (list.length < 10) {
					String wrong = u.swap2(firsts);

					if (u.findString(list, wrong) < 0) {
						list = u.addString(list, wrong);
					}

					wrong = u.swap2(seconds);

					if (u.findString(list, wrong) < 0) {
						list = u.addString(list, wrong);
					}

					wrong =
						String.valueOf(u.rand(fromnum) + u.rand(tonum));

					if (u.findString(list, wrong) < 0) {
						list = u.addString(list, wrong);
					}

					if (list.length < 10) {
						wrong =
							String.valueOf(u.rand(u.tenpower[u
								.numberlen(Math.max(fromnum, tonum) + 1)]));

						if (u.findString(list, wrong) < 0) {
							list = u.addString(list, wrong);
						}
					}
				}
			}

			// A placeholder; activate and next_step set the real response after the shuffle.
			response = 4;

			list = u.shuffle(list);

			o = u.select(list.length, list.length);
		}

		/**
		 * Decimal form; swapped distractors may not start or end with the point.
		 */
		bubble(n fromnum, n tonum) {
			if (!quikstart && !isdecimalmult) {
				String digitstring =
					u.ops4 + fromnum.display()
						+ tonum.display();

				diglist = digitstring.toCharArray();

				diglisttot = digitstring.length();

				o = u.shuffle(u.select(diglisttot, diglisttot));

				list = new String[diglisttot];

				for (int i = 0; i < diglisttot; i++) {
					list[i] = digitstring.substring(i, i + 1);
				}
			} else {
				int n1 =
					fromnum.v * lcm / fromnum.d;

				int n2 = tonum.v * lcm / tonum.d;

				list =
					new String[u.ops4.length()];

				for (int i = 0; i < u.ops4.length(); i++) {
					list[i] = u.ops4.substring(i, i + 1);
				}

				String firsts, seconds;

				list = u.addString(list, firsts = fromnum.display());

				list = u.addString(list, seconds = tonum.display());

				while (list.length < 10) {
					String wrong;

					do {
						wrong =
							u.swap2(firsts);
					} while (wrong.charAt(0) == u.decimal
						|| wrong.charAt(wrong.length() - 1) == u.decimal);

					if (u.findString(list, wrong) < 0) {
						list = u.addString(list, wrong);
					}

					do {
						wrong =
							u.swap2(seconds);
					} while (wrong.charAt(0) == u.decimal
						|| wrong.charAt(wrong.length() - 1) == u.decimal);

					if (u.findString(list, wrong) < 0) {
						list = u.addString(list, wrong);
					}

					wrong =
						new n(u.rand(n1) + u.rand(n2), lcm, (byte) 6).display();

					if (u.findString(list, wrong) < 0) {
						list = u.addString(list, wrong);
					}

					if (list.length < 10) {
						wrong =
							new n(u.rand(u.tenpower[u.numberlen(Math
								.max(n1, n2) + 1)]), lcm, (byte) 6).display();

						if (u.findString(list, wrong) < 0) {
							list = u.addString(list, wrong);
						}
					}
				}
			}

			list = u.shuffle(list);

			o = u.select(list.length, list.length);

			response = 4;
		}

		/**
		 * With displaytype above 1, each value is shown as a decimal of that scale; the right
		 * answer is the global result.
		 */
		bubble(int valuex[], int displaytype) {
			list = new String[valuex.length];

			o = u.select(valuex.length, valuex.length);

			for (int i = 0; i < valuex.length; i++) {
				if (valuex[i] == CROSSOUT) {
					list[i] = "/";
				} else {
					list[i] =
						displaytype > 1 ? new n(valuex[i], displaytype, (byte) 6).display()
							: String.valueOf(valuex[i]);
				}
			}

			if (isdecimal) {
				setresponse(new n(result, displaytype, (byte) 6).display());
			} else {
				setresponse(result);
			}
		}

		bubble(String s[]) {
			list = s;

			o = u.shuffle(u.select(list.length, list.length));

			strings = true;
		}

		// times table of cmult, used to pick a quotient digit in long division

		bubble(int cmult) {
			h = depth * 10;

			w = 16384 / 2;

			rows = 10;

			cols = 2;

			mixn = 0;

			list = new String[19];

			mix = new int[19];

			int k = 0;

			// Entries come in pairs, digit i at an even index and i * cmult next to it; index 18
			// is 0. For cmult 12, entry 4 is "3" and entry 5 is "36".
			for (int i = 1; i < 10; i++) {
				mix[k] = i;

				list[k++] = "0123456789".substring(i, i + 1);

				mix[k] = i * cmult;

				list[k++] = String.valueOf(i * cmult);
			}

			mix[18] = 0;

			list[18] = "0";

			multby = cmult;

			multmessage = u.mults + ' '
				+ String.valueOf(cmult) + " = ";
		}

		void setresponse(int n) {
			if (n == CROSSOUT) {
				response = 0;
			} else if (n == u.decimal) {
				setresponse(u.decimal);
			} else {
				setresponse(String.valueOf(n));
			}
		}

		void setresponse(char s) {
			if (s == CROSSOUT) {
				response = 0;
			} else {
				setresponse(new String(new char[] { s }));
			}
		}

		void setresponse(String s) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals(s)) {
					response = i;

					break;
				}
			}
		}

		void setresponse2(String s) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals(s)) {
					response2 = i;

					break;
				}
			}
		}

		/**
		 * An empty list takes any click; the times table also accepts the product next to the
		 * expected digit; otherwise any entry with the right text passes.
		 */
		boolean ok() {
			return (list.length == 0 || (selected == response)
				|| (response2 >= 0 && selected == response2)
				|| (multmessage != null && selected == response + 1) || (multmessage == null && list[selected]
				.equals(list[response])));
		}

		void remove() {
			list = u.removeString(list, selected);

			xx1 = u.removeint(xx1, selected);

			yy1 = u.removeint(yy1, selected);
		}

		/**
		 * Picks the selected text up to carry, remembers whether it was the swapped-order answer,
		 * and takes it out of the bubble.
		 */
		void pickup() {
			frombubble = new frombubble(list[selected]);

			if (response2 >= 0 && selected == response2) {
				reversingTU = true;
			} else {
				reversingTU = false;
			}

			response2 = -1;

			remove();

			removeMover(this);
		}

		/**
		 * Sizes the bubble by its kind, puts it beside the sum or in the opposite half, and gives
		 * each entry a position.
		 */
		void setup(int sumx, int sumy, int sumw, int sumh) {
			m.charWidth('0');

			int charw = m.charWidth('0') * 16384 / screenwidth;

			if (multmessage != null) {
				h = 16384 * 7 / 8;

				w = 16384 / 2;
			} else {
				if (strings) {
					h = 16384 * 7 / 8;

					w = 16384 / 2;

					cols = 1;

					rows = (list.length + cols - 1) / cols;
				} else {
					h = 16384 / 2;

					if (isdecimal && gotmult) {
						h -= depth;
					}

					w = 16384 / 2;

					cols = (list.length + CHOICECOLS - 1) / rows;
				}
			}

			// place the bubble beside or away from the sum

			if (sumx < 16384 / 4) {
				x = sumx + sumw;

				y = 16384 / 2 - h / 2;
			} else if (sumx + sumw > 16384 * 3 / 4) {
				x = sumx - w;

				y = 16384 / 2 - h / 2;
			} else if (sumx < 16384 / 2) {
				x = 16384 - w;

				y = sumy > 16384 / 2 ? 0 : 16384 - h;
			} else {
				x = 16384 - w;

				y = sumy > 16384 / 2 ? 0 : 16384 - h;
			}

			xx1 = new int[list.length];

			yy1 = new int[list.length];

			// The gap between rows leaves room for one or two heading rows.
			if (message2 != null) {
				vgap = (h - m.getHeight() * (rows + 2)) / (rows + 2);
			} else if (message != null) {
				vgap = (h - m.getHeight() * (rows + 1)) / (rows + 1);
			} else {
				vgap = (h - m.getHeight() * rows) / rows;
			}

			// spread the entries over the rows in random order

			int len9 = list.length;

			// Spreads entries over rows in random order, so 10 entries in 3 rows give 3, 3 and 4.
			int[] perrow = new int[rows];

			int[] roworder = u.shuffle(u.select(rows, rows));

			for (int j = 0; j < rows; j++) {
				perrow[roworder[j]] = len9 / (rows - j);

				len9 -= perrow[roworder[j]];
			}

			int py = y + ((message2 != null) ? vgap * 2 : (message != null) ? vgap
				* 1 : 0);

			// The times table has two columns, digits on the left and products on the right, with
			// 0 centred on the top row.
			if (multmessage != null) {
				int left = x + w / 2 - (multmessage.length() + list[17].length() + 1)
					* m.charWidth('0') * 16384 / screenwidth / 2;

				int bx2 = (multmessage.length() + 2) * m.charWidth('0') * 16384
					/ screenwidth;

				xx1[18] = x + w / 2 - m.charWidth('0') * 16384 / screenwidth / 2;

				yy1[18] = py;

				for (int i1 = 0; i1 < 18; i1 += 2) {
					xx1[i1] = left;

					yy1[i1] = py + vgap;

					xx1[i1 + 1] = left + bx2;

					yy1[i1 + 1] = py + vgap;

					py += vgap;
				}
			} else {
				int i1 = 0;

				for (int j = 0; j < rows; j++) {
					int gap = 0;

					for (int i = 0; i < perrow[j]; i++) {
						gap += list[o[i1 + i]].length();
					}

					// Entries in a row share the spare width equally, with one more gap than
					// entries.
					gap = (w - charw * gap) / (perrow[j] + 1);

					len9 = 0;

					for (int i = 0; i < perrow[j]; i++) {
						xx1[o[i1 + i]] = x + gap * (i + 1) + len9 * charw;

						yy1[o[i1 + i]] = py;

						len9 += list[o[i1 + i]].length();
					}

					i1 += perrow[j];

					py += vgap;
				}
			}
		}

		/**
		 * Draws the panel and its messages, makes the entry nearest the mouse by squared pixel
		 * distance the selected one, and boxes it in red.
		 */
		public void paint(Graphics g, int sx, int sy, int sw, int sd) {
			int pya = vgap * screenheight / 16384;

			int yt = pya / 2;

			int ty = yt + m.getAscent() / 2;

			int pxu = m.charWidth('0');

			g.setColor(yellow());

			g.setFont(f);

			g.fillRoundRect(sx, sy, sw, sd, sw / 4, sd / 4);

			if (message != null) {
				g.setColor(Color.blue);

				int ltxt = m.stringWidth(message);

				int liney = sy;

				g.drawString(message, sx + sw / 2 - ltxt / 2, sy + ty);

				if (message2 != null) {
					ltxt = m.stringWidth(message2);

					liney = sy + pya;

					g.drawString(message2, sx + sw / 2 - ltxt / 2, liney + ty);
				}

				if (list != null) {
					g
						.fillRect(sx + sw / 2 - ltxt / 2, liney + yt * 2 - 4, ltxt, 3);
				}
			}

			g.setColor(Color.black);

			// the entry nearest the mouse becomes the selected one

			int temp = Integer.MAX_VALUE;

			for (int i = 0; i < xx1.length; i++) {
				int byl = xx1[i] * screenwidth / 16384;

				int byt = yy1[i] * screenheight / 16384;

				// Entries the times table has hidden (mix below 0) are neither drawn nor chosen.
				if (multmessage == null || mix[i] >= 0) {
					g.drawString(list[i], byl, byt + ty);

					int temp2 = gamePanel.mousexs - (byl + list[i].length() * pxu / 2);

					int temp3 = gamePanel.mouseys - (byt + yt);

					int temp4 = temp2 * temp2 + temp3 * temp3;

					if (temp4 < temp) {
						temp = temp4;

						selected = i;
					}
				}

				if (multmessage != null && i < 18 && (i & 1) == 0) {
					g
						.drawString(multmessage, byl + pxu * 2, byt + ty);
				}
			}

			if (xx1.length > 0) {
				g.setColor(Color.red);

				g
					.drawRect(xx1[selected] * screenwidth
						/ 16384 - pxu, yy1[selected]
						* screenheight / 16384, pxu
						* (2 + list[selected].length()), yt * 2);
			}

			// The tick marks the right entry once an estimate has been accepted.
			if (tick != null) {
				tick
					.paint(g, xx1[response] * screenwidth / 16384 + pxu, yy1[response]
						* screenheight / 16384, sw / 3, sd / 4);
			}
		}
	}
}
