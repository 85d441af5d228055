/*
 * A shark game where each shark carries a group of sums, and the player defuses a shark by
 * answering its sum before a timer runs out. The constructor and restart build the sum groups and
 * read the options, then setupSharks creates one mover per group: simple fish for the simple and
 * classic options, full fish otherwise. afterDraw runs after each frame: it expires an unanswered
 * sum with an attack flash, hands a finished sum to ok(), and either picks a shark automatically
 * or lets sharks snap at the mouse. The timestamps busy, nosnap, endattack and killsumtime,
 * compared against game time, decide which of these steps may run.
 */
package shark.games;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import shark.Demo_base;
import shark.fish;
import shark.fractionspec;
import shark.keypad;
import shark.mover;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.point3d_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.simplefish;
import shark.typesum;
import shark.u;

public class sharks extends sharkGame {
	/**
	 * Number of sharks, one per sum group, so it equals sums.length.
	 */
	short sharktot;
	short grouptot;
	/**
	 * Used only when neither simple nor classic is selected; ss holds the sharks otherwise.
	 */
	xfish[] s;				// shark
	mover chosenfish;
	sfish ss[];				// simplefish
	long busy;
	long nosnap;				// don't snap until this millisecond
	boolean chosen;				// a shark has been chosen for a sum
	typesum inputsum;
	onesum[][] sums;
	onesum[][] sumlist;
	/**
	 * Index into sumlist that ok() advances; a clicked shark takes this group when the topic is in
	 * order or has units.
	 */
	int sumlistpos;
	/**
	 * Count of answered sums; the game ends once it reaches sums.length.
	 */
	int had;
	boolean simple;
	boolean classic;
	boolean auto;
	boolean firsttime = true;
	boolean isfraction;			// fractions option chosen
	sharkImage sharkattack = sharkImage.find("sharkattack");
	
	long endattack;
	/**
	 * Position saved when a full shark is clicked, so it can swim back after the sum ends.
	 */
	point3d_base oldpos;
	long killsumtime;			// time the sum runs out

	public sharks() {
		errors = true;
		gamescore1 = true;
		wantspeed = true;
		bites = true;
		peeps = false;
		listen = false;
		peep = false;
		optionlist = new String []{"sharks_type", "sharks_auto"};
		// Fraction sums are wrapped one per group, so every shark carries a single sum.
		if (rgame.currsum.isfraction) {
			isfraction = true;
			if (fractionspec.hasfractions())
				keypadfraction = true;
			onesum sums1[] = fractionspec.getsums(5, 6);

			sums = new onesum[sums1.length][];
			for (int i = 0; i < sums1.length; i++) {
				sums[i] = new onesum[]{sums1[i]};
			}
		}
		else
			if (sharkStartFrame.currPlayTopic.inorder) {		// sum order fixed
				// In-order topics also get single-sum groups, kept in sorted order.
				onesum sums1[] = rgame.currsum.sorted(-1);
				sums = new onesum[sums1.length][];
				for (int i = 0; i < sums1.length; i++)
					sums[i] = new onesum[]{sums1[i]};
			}
			else
				sums = rgame.currsum.shuffledg(-1);		// each sharks sum has own group
		// sumlist refers to the same array, read by sumlistpos order rather than by shark index.
		sumlist = sums;
		sharktot = (short)sums.length;
		// Background is a random blue used again after each attack flash.
		gamePanel.setBackground(background = new Color(0, 0, 120+u.rand(120)));
		gamePanel.clearWholeScreen = true;
		// Holds the panel from starting while sharks are built; cleared once setup is done.
		gamePanel.dontstart = true;
		buildTopPanel();
		short optionval = options.optionval(optionlist[0]);
		// Option value 0 or 1 gives simple, 2 gives classic, and anything else gives full sharks.
		simple = optionval <= 1;
		classic = optionval == 2;
		gamePanel.sort3dmovers = true;
		auto = options.option(optionlist[1]);
		help(auto?"help_catchshark1a":"help_catchshark1");
		setupSharks();
		pictureat = 1;
		// Gives the player five seconds before any shark may bite.
		nosnap = gtime()+5000;
		gamePanel.dontstart = false;
		// 65536/4 is 16384, the attack image's width and height.
		sharkattack.w = 65536/4;
		sharkattack.h = 65536/4;
		sharkattack.distort = true;
		markoption();
	}
	public void restart() {
		// Cleared before the base restart so afterDraw cannot expire a sum from the previous
		// round.
		killsumtime = 0;
		super.restart();
		had = 0;
		sumlistpos = 0;
		short optionval = options.optionval(optionlist[0]);
		simple = optionval <= 1;
		classic = optionval == 2;
		auto = options.option(optionlist[1]);
		gamePanel.showSprite = true;			// girl 
		chosen = false;
		help(auto?"help_catchshark1a":"help_catchshark1");
		setupSharks();
		markoption();
	}
	void setupSharks() {
		// Resetting these timers and the sum state makes a fresh round start with no shark chosen.
		busy = 0;				// don't let him chose sums while swallowing girl
		endattack = 0;			// no attack going on
		inputsum = null;		// turn off a sum
		chosenfish = null;
		if(simple || classic) {
			ss = new sfish[sharktot];
			for (short i = 0; i < sharktot; i++) {
				ss[i] = new sfish();
				// Shark i owns group i, matching sharktot to sums.length.
				ss[i].sums = sums[i];		// chose the one for this group
				gamePanel.addMover(ss[i], ss[i].x, ss[i].y);
			}
		}
		else {
			s = new xfish[sharktot];
			for (short i = 0; i < sharktot; i++) {
				int s1 = 1024+u.rand(1024);						// body width
				int s2 = 1024+u.rand(1024);						// body length
				int spread = s2-(s2/4)+u.rand(s2/4);			// tail width
				int x1 = s1+u.rand(s1/2);						// nose length
				int x2 = x1+s1/2+u.rand(s1/2);					// head and body length
				int x3 = s1/3+u.rand(s1/3);						// mouth height
				int x4 = s1+u.rand(s1/2);						// mouth length
				// Shark 0 gets zero for both speed arguments, while the others get random values
				// scaled by body width and length.
				s[i] = new xfish(s1+u.rand(16384-s1*2), s2+u.rand(16384-s2*2), 65536+u.rand(65536*2), s1, s2, spread, u.fishcolor(), 
					i == 0?0:u.rand(s1/2), i == 0 ?0:u.rand(s2/2),  // speed
					(short)(8+u.rand(7)),  // turnb
					x2,x4,x1,x3,
					s1/4+u.rand(s1/2), s1/4+u.rand(s1/2), s1/4+u.rand(s1/2), s1/4+u.rand(s1/2));
				s[i].randmove = true;
				s[i].sums = sums[i];		// chose the one for this group
				gamePanel.addMover(s[i], s[i].x, s[i].y);
			}
		}
	}
	public void afterDraw(long time) {
		int unusable = 0;
		int mousexs = gamePanel.mousexs;			// save mouse state now
		int mouseys = gamePanel.mouseys;
		int screen = 0;
		// Time ran out: the sum is removed, the shark stops zooming, and the attack image shows
		// over a white flash for 1000 ms.
		if (killsumtime != 0 && gtime > killsumtime) {
			killsumtime = 0;
			removeMover(inputsum);
			inputsum.close();
			keypad.deactivate(gamePanel.currgame);
			inputsum = null;
			if(simple || classic) {
				((sfish)chosenfish).zooming = false;
			}
			else {
				xfish aShark = (xfish)chosenfish;
				aShark.zooming = false;
				// A full shark swims back to where it was clicked over 400 ms and resumes random
				// movement.
				aShark.moveto(oldpos,400);
				aShark.randmove = true;
				aShark.my = aShark.savemy;
			}
			chosenfish = null;
			chosen = false;
			addMover(sharkattack, 0, 0);
			gamePanel.setBackground(Color.white);		// flash white for the attack
			endattack = gtime+1000;
			nosnap = gtime + 5000;
		}
		// The killsumtime test stops ok() running twice, because ok() clears it while inputsum
		// stays set until its timer fires.
		if(inputsum != null && inputsum.curr < 0 && killsumtime != 0) {
			ok();
		}
		// Ends the attack flash by restoring the saved blue and removing the image.
		if (endattack != 0 && gtime > endattack) {
			gamePanel.setBackground(background);
			removeMover(sharkattack);
			endattack = 0;
			gamePanel.showSprite = true;
		}
		if (busy > time || chosen) return;		// shark busy swallowing girl or he's chosen a sum
		// The first frame after busy expires shows the girl again once and zeroes busy.
		if (busy != 0) {
			busy = 0;
			gamePanel.showSprite = true;
		}
		if (auto) {
			// nosnap is set 5000 ms ahead, so this fires 1000 ms after each snap or timeout.
			if (time > nosnap - 4000) {	// attack alittle after snap
				if (inputsum == null) {			// not already doing a sum
					// Clicks the first unhappy shark in the order held by s1; if every shark is
					// happy, nothing happens.
					short s1[] = u.shuffle(u.select(sharktot, sharktot));
					if(simple || classic) {
						for (short i = 0; i < sharktot; i++) {
							if (!ss[s1[i]].happy) {
								ss[s1[i]].mouseClicked(0, 0);
								return;
							}
						}
					}
					else {
						for (short i = 0; i < sharktot; i++) {
							if (!s[s1[i]].happy) {
								s[s1[i]].mouseClicked(0, 0);
								return;
							}
						}
					}
				}
			}
			return;
		}
		// Manual play: an unhappy shark under the mouse snaps at it, and bites only if nosnap has
		// passed and the pointer is inside its mouth.
		if(simple || classic) {
			mover me = gamePanel.mouseOverMover();
			if (!gamePanel.mouseOutside && me != null && me instanceof sfish) {
				sfish sshark = (sfish)me;
				if (!sshark.happy) {
					if (time > nosnap && sshark.inmouth(mousexs, mouseys)) {	// attack alittle after snap
						sshark.snap2(1000);
						sshark.blood(time, 2000);
						death(1);
						sshark.fixuntil = time+2000;
						// A bite costs one life and blocks choosing for 2000 ms and further bites
						// for 5000 ms.
						busy = time + 2000;			// not snap shark until he's finished with the girl
						nosnap = time + 5000;		// not snap girl until shark finished with current girl
						gamePanel.showSprite = false;
						noise.squeek();
					}
					if (!sshark.snapping)
						sshark.snap1(mousexs, mouseys, 1000);	// 1 seconds
				}
			}
		}
		else {
			mover me = gamePanel.mouseOverMover();
			if (!gamePanel.mouseOutside && me != null && me instanceof xfish) {
				xfish aShark = (xfish)me;
				if (!aShark.happy) {
					if (time > nosnap && aShark.inmouth(mousexs, mouseys)) {	// attack alittle after snap
						aShark.snap2(1000);
						aShark.blood(time, 2000);
						death(1);
						aShark.fixuntil = time+2000;
						busy = time + 2000;			// not snap shark until he's finished with the girl
						nosnap = time + 5000;		// not snap girl until shark finished with current girl
						gamePanel.showSprite = false;
						noise.squeek();
					}
					if (!aShark.snapping)
						aShark.snap1(mousexs, mouseys, 1000);	// 1 seconds
				}
			}
		}
	}
	void ok() {
		// Clearing this first keeps afterDraw from timing the sum out or calling ok again.
		killsumtime = 0;
		long time = gtime;
		int delay = 1200 + u.rand(600);
		had++;
		if(chosenfish instanceof sfish) {
			sfish sshark = (sfish)chosenfish;
			sshark.zoomback(delay);
			sshark.happy = true;
			sshark.fixuntil = time + 4000;
			// A happy shark with no sums cannot be picked again, whether by mouseClicked or by
			// auto.
			sshark.sums = null;
		}
		else
		if(chosenfish instanceof xfish) {
			xfish aShark = (xfish)chosenfish;
			aShark.zooming = false;
			aShark.fixuntil = time + 4000;
			aShark.happy = true;
			aShark.sums = null;
			aShark.moveto(oldpos,2000);
			aShark.randmove = true;
		}
		chosen = false;
		sumlistpos++;
		gamescore(2);
		// In a demo that is ready to exit, it returns before the cleanup timer is scheduled.
		if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(0)) return;
		gamePanel.showSprite = true;			// girl 
		nosnap = time+5000;
		// A one-shot Swing timer clears the sum after 1200 to 1799 ms; until then inputsum stays
		// set, which blocks new clicks.
		Timer t = new Timer(delay, new ActionListener(){public void actionPerformed(ActionEvent evt) {
			help(auto?"help_catchshark1a":"help_catchshark1");
			removeMover(inputsum);
			inputsum.close();
			keypad.deactivate(gamePanel.currgame);
			inputsum = null;
			chosenfish = null;
		}});
		t.setRepeats(false);
		t.start();
		// Every group answered, so the final score is shown and the game exits after 3000 ms.
		if (had >= sums.length) {		// all sums done
			score(gametot1);
			exit(3000);
		} else if (delayedflip && !completed)
			flip();
	}
	class sfish extends simplefish {
		onesum sums[];		// sums for this shark
		public sfish() {
			super();
			// Classic sharks get a smaller base size than simple ones.
			setup(sharks.this.classic?1365+u.rand(1365):1638+u.rand(1638), gamePanel, sharks.this.classic);
			dontgrabmouse = true;
		}
		public void mouseClicked(int mx, int my) {
			// A click counts only when no sum is active, the shark is unhappy and not busy
			// swallowing.
			if (gtime > busy && !happy && !chosen && inputsum == null) {
				snapping = false;
				if (keypad.keypadname == null && !keypadfraction) 
					gamePanel.showSprite = false;
				chosen = true;
				chosenfish = this;
				if (sharkStartFrame.currPlayTopic.inorder || fractionspec.hasunits()) 
					sums = sumlist[sumlistpos];
				if (rgame == null) return;
				// Caps depth at 32768 so the shark comes near enough for its sum to be seen.
				rcentre.z = Math.min(32768, rcentre.z);
				if(chosenfish instanceof fish) {
					((fish)chosenfish).pointforward();
				}
				keypad.activate(gamePanel.currgame, neg?new char []{'-'}:null);
				inputsum = new typesum(sums, chosenfish, mouthcolor, false);
				inputsum.forcebg = true;
				// At speed 8 fillscreen is 2000 and at speed 5 it is 5600; with two inputs the
				// delay is then 2000+5600*2=13200 ms, and fractions always count as 5 inputs.
				int fillscreen = 2000+(8-sharks.this.speed)*1200;
				int delay = 2000+fillscreen*(isfraction?5:inputsum.inputs.length);
				fillscreen(delay);
				inputsum.w = 4096;
				// 4096*2/5 is 1638 in integer math, so the height grows by 1638 per sum.
				inputsum.h = 4096*2/5*sums.length;
				addMover(inputsum, 0, 0);
				help(fractionspec.curr != null?"help_catchshark3eq":"help_catchshark3");
				// The extra 100 ms lets the fill finish before afterDraw expires the sum.
				killsumtime = gtime+delay + 100;
			}
		}
	}
	class xfish extends fish {
		onesum sums[];		// sums for this shark
		
		public xfish(int s1, int s2, int s3, int s4, int s5, int spread, Color col, int m2, int m3, short m4, 
			int x2, int x4, int x1, int x3, int m5, int m6, int m7, int m8) {
			super(s1, s2, s3, s4, s5, spread, col, m2, m3, m4, x2, x4, x1, x3, m5, m6, m7, m8);
			dontgrabmouse = true;
		}
		public void mouseClicked(int mx, int my) {
			if (gtime > busy && !happy && !chosen && inputsum == null) {
				// Auto mode skips the hit test; otherwise the click must land in the current or
				// previous head shape.
				if (auto || (phead != null && phead2 != null && phead.contains(mx, my)) 
					||(oldphead != null &&  oldphead.contains(mx, my))) {
					snapping2 = false;
					snapping1 = false;
					snapping = false;
					if (keypad.keypadname == null && !keypadfraction) 
						gamePanel.showSprite = false;
					chosen = true;
					chosenfish = this;
					if (sharkStartFrame.currPlayTopic.inorder || fractionspec.hasunits()) 
						sums = sumlist[sumlistpos];
					keypad.activate(gamePanel.currgame, neg?new char []{'-'}:null);
					inputsum = new typesum(sums, chosenfish, mouthcolor, false);
					inputsum.forcebg = true;
					// Saved so a timeout or a correct answer can move the shark back here.
					oldpos = new point3d_base(rcentre.x, rcentre.y, rcentre.z);
					int fillscreen = 2000+(8-sharks.this.speed)*1200;
					int delay = 2000+fillscreen*(isfraction?5:inputsum.inputs.length);
					fillscreen(delay);
					inputsum.w = 4096;
					inputsum.h = 4096*2/5*sums.length;
					addMover(inputsum, 0, 0);
					help(fractionspec.curr != null?"help_catchshark3eq":"help_catchshark3");
					killsumtime = gtime+delay + 100;
				}
			}
		}
	}
}
