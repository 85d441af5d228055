/*
 * A number-line jumping game built from the current sums. Each sum becomes a hole that the sprite
 * must jump across. In addition mode the player positions the sprite and the fixed jump length is
 * announced. In multiplication mode the player picks a count of bars, and the jump length is the
 * bar count times a unit (hmult, or a fraction unit in lcm steps). The constructor loads the sums
 * and options. afterDraw runs a per-frame state machine driven by flags and by deadline
 * timestamps, and calls next() when a round ends. click launches jumps. The hole constructor
 * derives leftnum, rightnum, scale and the unit values for the current sum. Positions are logical
 * units in 0..16384, scaled to pixels when painting.
 */
package shark.games;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.rod;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.sharkpoly;
import shark.spokenWord;
import shark.sum;
import shark.u;

public class jump extends sharkGame {
    onesum[] sums;
    int curr = -1, tot;
    sprite sprite;
    hole hole;
    /**
     * surface is the ground level in logical units, half the 16384 height. The hole, sprite, enemy
     * and bars all sit relative to it.
     */
    int surface = 8192, JUMPHEIGHT = 4096;
    final static int MOVETIME = 1000;
    boolean mult, jumping, settojump, inmiddle, fighting, wantfight;
	/**
	 * Each of these timestamps is 0 when inactive, and otherwise holds a gtime deadline at which
	 * afterDraw fires the matching step and resets it to 0. clearbars set to 1 means "on the next
	 * frame".
	 */
	long falling, dying, squashing, clearbars;
	final static int JUMPTIME = 1000, DEADMOVE = 1000, BETWEENCLICKS = 1000, DIETIME = 1000, FALLTIME = 800, SQUASHTIME = 400;
	long startjump, allowclick;
	/**
	 * leftnum and rightnum are the widths of the two gaps either side of the middle pillar, and
	 * enemynum is the enemy's distance past the hole, all in number-line units. jumpnum is the
	 * jump length in the same units, and scale converts one unit into logical x.
	 */
	int jumpnum, leftnum, rightnum, spritenum, enemynum, scale, scalev;
    int lcm=1;
    byte type;
	int hmult;
	String hmults;
	/**
	 * fixed is an operand index when it is not negative, and is read by the hole constructor.
	 * jumpfrom and jumpto are logical x ends of the current jump. jumptargetnum is the unit
	 * position being aimed at.
	 */
	int fixed, jumpfrom, jumpto, jumptargetnum;
	boolean upto12;
    enemy enemy;
	int lost, killed;
	Color earth = u.darkcolor();
	String jumptext = rgame.getParm("jump");
	int prevx;
    int maxnum = rgame.currsum.maxnum();
    boolean jumpright;
    getmult getmult;
    jumping jump;
    jump.bar[] oldbars;
    int oldbarnum, oldbartot;
    /**
     * These single-element arrays hold the last value returned by approx for the sprite and the
     * enemy, so that each keeps its own snapping memory.
     */
    int[] spritelast = new int[1], enemylast = new int[1];
    Color lastcolor;
    boolean mistake, ismult, extramult;

    int maxmult = 10;
    mover endmess;
    final static int maxburn = 100;
    int currburn;
    /**
     * Burn holes are left behind by enemies after the game ends. currburn counts the used slots
     * and never exceeds maxburn.
     */
    burnhole[] burns = new burnhole[maxburn];
    mover exitbutton;
	long fixspritenumtime, fixbartime;
    int fixspritenum;
    boolean isfraction;
    boolean isdecimal;
    n.nspec nspec, nspec2;
    n div, div2;
    n marked;
    int allowfor;
    boolean numfirst;
    boolean wholenumbers;
    int step;
    n unitn, unitn2;
    boolean multbywhole;
    boolean isdiv;
    n[] allowed;
	
    public jump() {
    	wantSprite=false;
    	errors=true;
		gamescore1=true;
		wantspeed=true;
    	peeps=false;
        listen=false;
        peep=false;
        clickonrelease = true;

        /********** initialise ***********/

		if (rgame.currsum.isfraction) {
			// Fraction activities 6 and 7 switch bar widths, labels and jump lengths to special
			// handling throughout the class.
			multbywhole = fractionspec.curr.activity == 6;
			if (fractionspec.hasfractions()) {
				isfraction = true;
				isdiv = fractionspec.curr.activity == 7;
				sums = fractionspec.getsums(8, 12);
				type = (byte) 1;
			} else {
				sums = fractionspec.getsumsclose(8, 12);
				isfraction = true;
				isdecimal = true;
				type = sums[0].n_numbers[0].type;
			}
			// largest tracks the biggest value seen in any sum. It is rounded up into maxnum,
			// which bounds the number line in the fighting phase.
			n largest = n.n1;
			for (int i = 0; i < sums.length; i++) {
				// Each sum is replaced by its plusormult form. Any sum carrying gotmult marks the
				// whole game as multiplication, which decides the option list below.
				sums[i] = sums[i].plusormult();
				largest = n.max(largest, n.max(sums[i].n_numbers));
                if (sums[i].gotmult) ismult = true;
			}
			nspec = new n.nspec();
			maxnum = largest.roundup();
		} else {
    	sums = rgame.currsum.shuffledgrouped(-1);
        for (int i = 0; i < sums.length; i++) {
			sums[i] = sums[i].plusormult();
            if (sums[i].gotmult) ismult = true;
        }
        sum.simplify(sums);
		}
		
        // A positive fixedval is halved before being stored. The hole constructor then uses it as
        // an operand index, and a negative value means a random operand is picked per sum.
        fixed = sum.fixedval(sums);
        if (fixed > 0) fixed /= 2;
        tot=sums.length;
        if (!isfraction) {
        for (int i = 0; i < sums.length; i++) {
            // Multiplication with both operands over 12 cannot be shown with at most 12 bar rows,
            // so it is treated as fatal.
            if (sums[i].gotmult && sums[i].numbers[0] > 12 && sums[i].numbers[1] > 12) {
                fatalerror(null);
                break;
            }
            // Any multiplication with an operand of 11 or 12 needs 12 bar rows, so maxmult rises
            // from 10 to 12. That also changes the font sizing and the bar heights.
            if (sums[i].gotmult && (sums[i].numbers[0] > 10 || sums[i].numbers[1] > 10) && sums[i].numbers[0] <= 12 && sums[i].numbers[1] <= 12) maxmult = 12;
        }
        if (sum.fixedvalnum(sums) > 10 && sum.fixedvalnum(sums) < 12) maxmult = 12;
        } else
            maxmult = 10;
        
		// dontstart holds the game panel from starting while the fields are still being built. It
		// is released once the sprite exists.
		gamePanel.dontstart = true;
		gamePanel.setBackground(background = u.slightlydarker(background));

		// Only multiplication games offer extra-multiplication enemies. Fraction activities 5 and
		// 7 get no options at all, and non-multiplication games can only fight.
		if (ismult) {
			if (isfraction) {
                if (fractionspec.curr.activity == 5 || fractionspec.curr.activity == 7)
                    optionlist = null;
                else
                    optionlist = new String[]{"jump-extramult"};
			} else
				optionlist = new String[]{"jump-fight", "jump-extramult"};
		} else
			optionlist = new String[]{"jump-fight"};
		
		buildTopPanel();
		// The font is sized so that one digit fits in a fortieth of the width and about a row of
		// height. For example, with maxmult 10 the height limit is screenheight/16.
		wordfont = sizeFont(new String[]{"0"}, screenwidth/40, screenheight/(maxmult*8/5));
		metrics = getFontMetrics(wordfont);
		originalWordfont = wordfont;
		originalScreenwidth = screenwidth;
		originalScreenheight = screenheight;
		gamePanel.clearWholeScreen = true;
		clearexit = true;
		// An option counts only when it is both switched on and present in this game's optionlist.
		// A stored option therefore has no effect in a mode that does not offer it.
		wantfight = options.option("jump-fight") &&
				u.findString(optionlist, "jump-fight") >= 0;
		extramult = options.option("jump-extramult") &&
				u.findString(optionlist, "jump-extramult") >= 0;
       	markoption();
		gamePanel.clearfornewoptions = false;
        
        sprite = new sprite();
    	gamePanel.dontstart = false;
    }

	/**
	 * Re-reads the options, drops the live enemy and bar picker, and replays the current sum.
	 * Stepping curr back one lets next() increment it again. Math.max keeps curr at -1 if play has
	 * not started.
	 */
	public void restart() {
    	wantfight = options.option("jump-fight") &&
				u.findString(optionlist, "jump-fight") >= 0;
		extramult = options.option("jump-extramult") &&
				u.findString(optionlist, "jump-extramult") >= 0;
        markoption();
		if (gamePanel.isMover(enemy)) removeMover(enemy);
		if (gamePanel.isMover(getmult)) removeMover(getmult);
    	curr = Math.max(-1, curr-1);
    	next();
    }
    
    /**
     * Called each frame. It advances whichever timed stage is active, in priority order: first
     * sum, jump in flight, squash finished, fall finished, death finished, then enemy walking and
     * collision. Expired bars are cleared last on every frame.
     */
    public void afterDraw(long time) {
    	// The first frame after construction starts sum 0, because curr begins at -1.
    	if (curr<0) next();
    	else if (jumping) {
        	// The jump has finished. The landing spot decides between falling into the hole,
        	// squashing the enemy, or a plain landing.
        	if (time > startjump + JUMPTIME) {
        		jumping = false;
        		sprite.x = sprite.tox = jumpto;
        		// In the first phase, jumpnum-spritenum is the landing offset from the hole's left
        		// edge. Offsets inside (0, leftnum) or (leftnum, leftnum+rightnum) fall into a
        		// gap, and exactly leftnum is the pillar. For example, leftnum 3, rightnum 4 and
        		// spritenum 2 give a pillar landing with jumpnum 5 and a fall with jumpnum 4. From
        		// the pillar in multiplication mode, any jump shorter than rightnum falls.
        		if ( // landed in a hole
        				!inmiddle && !fighting && (jumpnum-spritenum > 0 && jumpnum-spritenum < leftnum || jumpnum-spritenum > leftnum && jumpnum-spritenum < leftnum+rightnum) ||
        				mult&&inmiddle&&!fighting&&(jumpnum<rightnum)
        				) {
            	    // The sprite sinks to the hole floor over FALLTIME. The falling deadline then
            	    // triggers the error and death steps.
            	    sprite.moveto(sprite.x, hole.y + hole.h - sprite.h, FALLTIME);
        	    	falling = gtime + FALLTIME;
            	    sprite.im.setControl("error");
        		} else if (// landed on the enemy
        				!inmiddle && !fighting && jumpnum-spritenum-leftnum-rightnum == enemynum ||
        				!fighting && inmiddle && rightnum+enemynum == jumpnum ||
        				fighting && jumptargetnum == enemynum) {
        			// A hit is counted when the landing is exactly enemynum units past the hole's
        			// right edge. The enemy image is distorted and the sprite drops onto it over
        			// SQUASHTIME.
        			enemy.im.distort = true;
        			sprite.y = sprite.toy = surface-sprite.h-enemy.h;
        			sprite.moveto(sprite.x, surface-sprite.h, SQUASHTIME);
        			squashing = time + SQUASHTIME;
					noise.squash();
					gamescore(1);
        		} else {
        			// A plain landing releases the enemy, which was frozen during the jump.
        			enemy.frozen = false;
                    // A first-phase landing with a positive offset reached the pillar. An offset
                    // of zero or less never reached the hole, so it counts as a lost life without
                    // a fall, and the sprite stays there.
                    if (!inmiddle && !fighting) {
        				if (jumpnum-spritenum>0) {
        				inmiddle = true;	// landed on the middle pillar
                       	// For fraction multiplication the second leg uses the unit taken from the
                       	// far-side sum chosen in the hole constructor.
                       	if (isfraction&&mult&&!multbywhole) div=div2;
            			if (!mult) clickonrelease=false;
                		help(mult? extramult? "help_jumping2mx" : "help_jumping2m" : "help_jumping2");
                		if (mult) {
                			// The bars from the first leg stay visible for two seconds, then
                			// afterDraw removes them.
                			clearbars = gtime + 2000;
                			unitn=unitn2;
                			getmult = new getmult();
                			// A fresh bar picker sits at the pillar, just left of the right gap,
                			// for the second leg. The enemy is moved to its target distance past
                			// the hole.
                			getmult.moveto(hole.x+leftnum*scale-getmult.w, surface, MOVETIME);
                            enemy.moveto(hole.x+hole.w+enemynum*scale-enemy.w/2, enemy.y, MOVETIME);
                		}
        				} else {
        				spritenum = jumptargetnum;
        				}
        				// Whatever the outcome, the player is allowed to jump again.
        				settojump = true;
        				if (!inmiddle) {
                        noise.groan();
    					lost++;
    					error(sums[curr].displaymissing());
                        gamescore(-1);
                        }
        			} else if (!mistake) {
        				// A landing past the hole, or a fighting-phase landing without a recorded
        				// mistake, sets the sprite's position and starts the enemy walking toward
        				// it.
        				spritenum = jumptargetnum;
        				fighting = true;	// start enemy going
        				prevx=0;
        				if (!inmiddle) settojump = true;
        				}
        			// Every non-falling landing puts the sprite back on the ground line. This
        			// undoes any leftover height from the arc.
        			sprite.y = sprite.toy = surface-sprite.h;
            		}
        	} else {
        		// x moves linearly from jumpfrom to jumpto over JUMPTIME.
        		sprite.x = sprite.tox = (int) ((jumpfrom * (startjump+JUMPTIME-time) + jumpto * (time-startjump))/JUMPTIME);
        		// The height follows a half sine wave. For example, halfway through (500 ms)
        		// sin(π/2)=1, so the sprite is JUMPHEIGHT (4096) above the ground.
        		sprite.y = sprite.toy = surface-sprite.h - (int)(JUMPHEIGHT * Math.sin(Math.PI * (time-startjump) / JUMPTIME));
        	}
    	} else if (squashing != 0 && time > squashing) {
			// The squash is done. The dead enemy is sent to a stack along the top right, killed
			// sprite-widths in from the edge, so each kill lands one width further left.
			enemy.dead = true;
			killed++;
			enemy.moveto(16384 - killed*sprite.w, sprite.h, DEADMOVE);
			enemy.settonormal = true;
			squashing = 0;
			enemy = null;
			// With the fight option on, a squash from the pillar starts a fighting phase past the
			// hole instead of moving on to the next sum.
			if (wantfight && inmiddle) {
        		// The sprite's new position is measured from the hole's right edge, and the jump
        		// length becomes the distance beyond the left gap, at least leftnum. For example,
        		// leftnum 3, rightnum 4 and jumpnum 9 give spritenum 5 and jumpnum 6.
        		spritenum=jumpnum-rightnum;
                jumpnum=Math.max(leftnum, jumpnum-leftnum);
                if (!mult) spokenWord.findandsay(jumptext+" " + (isfraction? new n(jumpnum, lcm, type).inwords() : u.numberinwords(jumpnum)));
				// Scale may shrink so that the number line up to maxnum*lcm fits right of the
				// hole.
				scale=Math.min(scale, 16384/(maxnum*lcm+2));
				jumpright=true;
				// max is how far the hole's right edge must shift left for that line to fit on
				// screen. It is 0 when the line already fits.
				int max=Math.max(hole.x+hole.w-(16384-(maxnum*lcm+1)*scale-sprite.w), 0);
                hole.moveto(hole.x-max, hole.y, MOVETIME);
                sprite.moveto(sprite.x-max, sprite.y, MOVETIME);
                inmiddle = false;
                help(mult? "help_jumping3m" : "help_jumping3");
                fighting = true;
    			prevx=0;
                enemy = new enemy();
                if (mult) {
    				do {
						// In multiplication mode the new enemy sits on a multiple of one-unit
						// steps, at least two hmult steps away from the sprite, so it is never
						// within one jump's reach to start with.
						enemynum = 1+u.rand(maxmult*hmult);
    				} while (Math.abs(enemynum-spritenum) < 2*hmult);
					enemy.moveto(hole.x+hole.w-max+enemynum*scale-enemy.w/2, enemy.y, MOVETIME);
                } else {
    				enemy.moveto(16384-enemy.w, enemy.y, MOVETIME);
                }
                settojump = true;
                if (mult) {
           			clearbars = 1;
                    getmult = new getmult();
                    getmult.moveto(hole.x+hole.w-getmult.w-max, surface, MOVETIME);
                    mistake = false;
                }
            } else next();
        } else if (falling != 0 && time > falling) {
        	// The fall is done. The life is charged here and not when the jump ended, and the
        	// dying stage begins.
        	falling = 0;
            noise.groan();
    		lost++;
    		error(sums[curr].displaymissing());
            gamescore(-1);
            dying=time+DIETIME;
        } else if (dying != 0 && time > dying) {
    		// The death is done. The old sprite flies to a stack at the top right, lost widths
    		// from the edge, and a new sprite takes its place.
    		dying = 0;
    		int x = sprite.x;
    		sprite.moveto(16384-lost*sprite.w, 0, DEADMOVE);
			sprite.dead = true;
    		sprite = new sprite();
            sprite.y = sprite.toy = surface - sprite.h;
            // A death in the fighting phase respawns a multiplication sprite at a random multiple
            // of hmult away from the enemy. An addition sprite respawns where it died. Other
            // deaths return the sprite to where it jumped from.
            if (fighting && !inmiddle) {
            	if (mult) {
                	do {spritenum = hmult*(1+u.rand(maxmult));} while (Math.abs(spritenum-enemynum) < 2*hmult);
                	sprite.x=sprite.tox=hole.x+hole.w+spritenum*scale;
    				mistake = false;
                    clearbars = gtime + DIETIME;
            	} else sprite.x = sprite.tox = x;
            } else sprite.x = sprite.tox = jumpfrom;
			// A death during the middle phase cancels the fight, so the pillar stage is replayed.
			if (inmiddle) fighting = false;

    		// A new bar picker is placed at the hole edge that matches the current phase: the
    		// pillar, the left edge, or the right edge.
    		if (mult) {
    			getmult = new getmult();
    			if (inmiddle) {
    				getmult.moveto(hole.x+leftnum*scale-getmult.w, surface, MOVETIME);
    			} else if (!fighting) {
    				getmult.moveto(hole.x-getmult.w, surface, MOVETIME);
	            } else {
	    			getmult.moveto(hole.x+hole.w-getmult.w, surface, MOVETIME);
	            }
                enemy.moveto(hole.x+hole.w+enemynum*scale-enemy.w/2, enemy.y, MOVETIME);}
            settojump = true;
			enemy.frozen = false;
        } else if (enemy != null && !jumping && fighting && dying == 0) {
    		if ( // enemy has walked into the sprite
    				prevx > 0 && enemy.dx*(sprite.x - enemy.x) > 0 &&
    				(prevx+enemy.w < sprite.x+sprite.w/4 && enemy.x+enemy.w >= sprite.x+sprite.w/4 ||
    						prevx > sprite.x+sprite.w*3/4 && enemy.x <= sprite.x+sprite.w*3/4)
    				) {
				dying = time + DIETIME;
				sprite.im.setControl("error");
                noise.groan();
    			lost++;
				enemy.frozen = true;
    		}
    		// prevx remembers this frame's enemy x so the next frame can detect the crossing.
    		prevx=enemy.x;
       } 
    	// The old bars are removed once their display time has passed.
    	if (clearbars > 0 && gtime > clearbars) {
    		clearbars = 0;
    		if (oldbars != null) {
    			for(int i=0; i< oldbarnum; i++) removeMover(oldbars[i]);
    			oldbars = null;
    		}
    	}
		}

    /**
     * Launches a jump from the current state. It computes jumpnum (fixed in addition mode, from
     * bars in multiplication mode) and then jumpto and jumptargetnum for the phase. It always
     * returns true, so every click is consumed.
     */
    public boolean click(int mx, int my) {
		// Any click removes the bars still shown from the previous jump.
		if (oldbars != null) {
    		for(int i=0; i< oldbarnum; i++) removeMover(oldbars[i]);
    		oldbars = null;
		}
        // Clicks are ignored while the hole slides and, when fighting, until allowclick, which is
        // one jump plus a pause after the last jump.
        if (
        		fighting && gtime < allowclick || hole.ismoving())	// allowclick is only set when fighting
        	return true;
    	// In addition mode a sprite held so far left that the jump would carry it past the whole
    	// hole cannot jump at all.
    	if (!mult && !fighting && !inmiddle && (-fixspritenum+jumpnum)*scale >= hole.w)
    		return true;
        if (settojump && dying == 0) {
			if (mult) {
				// If the bar count held steady (fixbartot) gives exactly the needed distance, it
				// wins over a momentary count the mouse may have just changed. That distance is
				// leftnum from the start, or rightnum+enemynum from the pillar.
				if (!inmiddle && getmult.fixbartot*hmult == leftnum ||
						inmiddle && getmult.fixbartot*hmult == rightnum+enemynum) {
					getmult.bartot = getmult.fixbartot;
				}
				// Zero bars means no jump.
				if (getmult.bartot == 0) return true;
				// Whole-number jump length is bars times hmult. For example, 4 bars with hmult 3
				// gives 12.
				jumpnum = hmult*getmult.bartot;
				// For fractions the length is recomputed in lcm units. For example, with
				// wholenumbers, div 3/4 and lcm 4, 5 bars give 5*4*3/4 = 15 units, which is 15/4.
				if (isfraction) {
					if (multbywhole) jumpnum=getmult.bartot*lcm*unitn.v/unitn.d;
					else if (wholenumbers) jumpnum = getmult.bartot*lcm*div.v/div.d;
					else jumpnum=getmult.bartot*div.v/div.d;
					// A fraction jump from the start is capped to land no further than the last
					// unit of the hole. Later jumps are capped at the right screen edge.
					if (!inmiddle && !fighting) jumpnum=Math.min(leftnum+rightnum-1, jumpnum);
					else jumpnum=Math.min((16384-hole.x)/scale-leftnum, jumpnum);
				}
				// In the fighting phase a jump that would leave the line in both directions is
				// refused with a beep.
				if (fighting && !inmiddle && spritenum+jumpnum>maxnum*lcm && spritenum-jumpnum<0) {
					noise.beep();
                    return true;
				}
				// Outside the fight the bars roll out to the right of the picker before the jump.
				if (!fighting) getmult.movebars(getmult.x+getmult.w, true);
			}				
			settojump = false;
			startjump =  gtime;
			jumpfrom = sprite.x;
			if (inmiddle) {
            	// From the pillar, the target is measured from the hole's right edge, so
            	// jumpnum-rightnum units past the hole.
            	jumpto = hole.x + hole.w + (jumptargetnum=jumpnum-rightnum)*scale - sprite.w/2;
			} else if (fighting) {
				// The sprite jumps right unless a left jump lands exactly on the enemy. It goes
				// right if it is already heading right and stays within maxnum*lcm, if a left jump
				// would go below zero, or if a right jump hits the enemy.
				if (spritenum-jumpnum!=enemynum && (jumpright && spritenum+jumpnum<=maxnum*lcm || spritenum<jumpnum || spritenum+jumpnum==enemynum)) {
                    jumpright=true;
                    jumpto = hole.x + hole.w + (jumptargetnum=Math.min(maxnum*lcm,spritenum+jumpnum))*scale - sprite.w/2;
				} else {
                    jumpright=false;
                    jumpto = hole.x + hole.w + (jumptargetnum=spritenum-jumpnum)*scale - sprite.w/2;
                }
				if (mult) getmult.movebars(sprite.x+sprite.w/2, jumpright);
				// Further clicks wait for this jump and then BETWEENCLICKS more.
				allowclick=gtime+JUMPTIME+BETWEENCLICKS;
				// A multiplication jump in the fight that misses the enemy sets mistake. That lets
				// the enemy walk (see enemy.changeImage), and the later landing no longer restarts
				// the fight.
				if (mult && fighting && !inmiddle && jumptargetnum != enemynum)
					mistake=true;
			} else {
				// In addition mode, if the steadied sprite position gives an exact pillar landing,
				// it replaces a position that may have just wobbled.
				if (-fixspritenum+jumpnum == leftnum) spritenum=fixspritenum;
					// jump to other side of hole
				jumpto = hole.x + (jumptargetnum=-spritenum+jumpnum)*scale - sprite.w/2;
			}
			// The enemy stops during any jump in the middle or fighting phase, so its position
			// cannot change under the landing test.
			if (inmiddle || fighting) enemy.frozen = true;
			jumping = true;
		} 
        return true;
	}

	// sets up the next sum, or ends the game
	void next() {
	    // Each new sum starts in the first phase with release-clicking on.
	    inmiddle = fighting = false;
        clickonrelease = true;
        if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(1)) return;
        if (completed) return;
				    // Play continues while sums remain and fewer than 8 enemies have been
				    // squashed. Otherwise the end message is shown.
				    if (++curr < tot && killed < 8) {
				    	if (delayedflip && !completed) {
				    		flip();		        	
				        sprite.setSprite();
			    	}
				        // Division sums use the same bar mechanics as multiplication.
				        mult = sums[curr].gotmult || sums[curr].gotdiv;
				        help(mult?  "help_jumping1m":"help_jumping1");
				        if (oldbars != null) {
				    		for(int i=0; i< oldbarnum; i++) removeMover(oldbars[i]);
				    		oldbars = null;
				    		}
				        // The previous hole and enemy are kept so they can slide off the left edge
				        // while the new ones slide in.
				        hole hole2=hole;
				        enemy enemy2=enemy;
				        hole=new hole();
	// The hole's target x leaves room on the left for the bar picker and its labels in
	// multiplication mode, and centres the hole in addition mode. The fraction modes below
	// override this with their own offsets.
	int hx = mult?  hmult*scale + metrics.charWidth('0')*4*16384/screenwidth : 8192-hole.w/2;
	if (isfraction && mult) hx += new n(17, 4, type).width(nspec)*16384/screenwidth;
	if (multbywhole) hx += 2048; else
	if (wholenumbers) hx = lcm*scale+1365; else
	if (isfraction && mult) hx = 5461;
	// The bar picker is built after the hole because its size and position use the scale and
	// hole.x the hole constructor set.
	if (mult) getmult = new getmult();
				    	if (clearbars > 0) clearbars = 1;
	int shift = hole.x-hx;
        hole.moveto(hx, surface, MOVETIME);
        if (mult) getmult.moveto(hx - getmult.w, surface, MOVETIME);
				    	enemy = new enemy();
	                        // The new enemy lands past the hole's right edge but no further than
	                        // the screen's right edge.
	                        enemy.moveto(Math.max(hx+hole.w, Math.min(16384 - enemy.w, enemy.x-(16384-hx))), surface-enemy.h, MOVETIME);
                        if (sprite != null) {
	                        if (mult) {
	                            sprite.moveto(hx - sprite.w, surface-sprite.h, MOVETIME);
	                            spritenum=0;
							} else {
                                // An addition-mode sprite keeps to the left of the new hole and on
                                // screen.
                                sprite.moveto(Math.max(0, Math.min(hx-sprite.w, sprite.x-(16384-hx))), surface-sprite.h, MOVETIME);
							}
                        }
                        if (hole2 != null) {
		                  hole2.moveto(-hole2.w, surface, MOVETIME);
		                  hole2.temp = true;
                        }
                        if (enemy2 != null) {
                        enemy2.moveto(-enemy2.w, surface, MOVETIME);
                        enemy2.temp=true;
                        }
                    settojump = true;
					// The jump-arc indicator mover exists only in addition mode and is removed
					// when a multiplication sum comes up.
					if (!mult && jump == null) addMover(jump = new jumping(),0,0);
					if (mult && jump != null) {removeMover(jump); jump = null;}
			    } else {
			    	// Game end. More deaths than kills denies the reward. The message names zero,
			    	// one or the count of deaths.
			    	score(gametot1);
                    exitbutton = exitbutton(12288);
	        		String parm;
	        		if (lost > killed) {
	        			noreward = true;
	        			parm = rgame.getParm("nogood");
	        		}
	        		else if (lost==0) parm = rgame.getParm("nodeaths");
	        		else if (lost==1) parm = rgame.getParm("onedeath");
	        		else parm = u.edit(rgame.getParm("deaths"), String.valueOf(lost));
	        		
	        		endmess=showmessage(parm, 2048, 5461, 14336, 10922);
        			enemyontop();
			    }
	}

    /**
     * Draws a horizontal double-headed arrow labelled with size, or with size/lcm for fractions.
     * x2 means a too-short arrow grows leftward, so its right end stays put.
     */
    void arrow(Graphics g, int x, int y, int w, int size, boolean x2, boolean lefttoright) {
        String num=String.valueOf(size);
		int d=screenheight/80;

		int neww=metrics.stringWidth(num);
		// extrawx is the shortest arrow that leaves room for the label plus two arrowheads.
		int extrawx=neww+d*4;
		int shift=0;
		n m = null;
		int h=0;
		if (isfraction) {
			m=new n(size, lcm, type);
			neww=m.width(nspec);
			h=m.height(nspec);
			// label does not fit between the arrowheads, so move it off the line
			if (neww>w-3*d) {
				// The label is shifted up or down by one font ascent, according to lefttoright, so
				// it does not sit on the line.
				if (lefttoright)
                    shift=nspec.m.getAscent();
				else
                    shift=-nspec.m.getAscent();
			}
		}
		// A too-short arrow is widened to extrawx, or for fraction multiplication its heads shrink
		// to a sixth of its width. For example, with w 20, extrawx 50 and x2, x moves 30 left and
		// w becomes 50.
		if (w<extrawx) {
			if (isfraction && mult) d=w/6;
			else {if (x2) x-=extrawx-w; w=extrawx;}
		}
		// Heads are drawn only when the arrow is wider than two head lengths.
		if (w>d*2) {
			// An unshifted label leaves a gap in the line for itself, two pixels either side.
			if (shift==0) { g.drawLine(x, y, x+w/2-neww/2-2, y);
			g.drawLine(x+w/2+neww/2+2, y, x+w, y);
			} 
			else g.drawLine(x, y, x+w, y);
			g.fillPolygon(new int[] {x, x+d*2, x+d*2}, new int[] {y, y-d, y+d}, 3);
			g.fillPolygon(new int[] {x+w, x+w-d*2, x+w-d*2}, new int[] {y, y-d, y+d}, 3);
		}
		g.setFont(wordfont);
		if (isfraction) {
				m.paint(g, nspec, x, y-h/2+shift, w, h);
				// A second, type-2 label is drawn under the first when size and lcm share a factor
				// and size is not a multiple of lcm. This is skipped for decimals and when
				// allowfor is 1.
				if (!isdecimal && u.commonfactor(size, lcm) && size%lcm != 0 && allowfor!=1) {
					n.paint(g, nspec, "("+(new n(size, lcm, (byte)2)).toString()+")", x, y+h/2+(shift>0?shift:0), w, h);
				}
		}
		else g.drawString(num, x+w/2-metrics.stringWidth(num)/2, y+metrics.getAscent()/2);
    }

	/**
	 * Draws a vertical double-headed arrow labelled with size, with a gap in the line for the
	 * label. It is at least one text height plus four head sizes tall.
	 */
	void varrow(Graphics g, int x, int y, int h, int size) {
        String num=String.valueOf(size);
		int d=screenheight/80;
		int extrawy=metrics.getHeight()+d*4;
		if (h<extrawy) h=extrawy;
		g.drawLine(x, y, x, y+h/2-metrics.getHeight()/2);
		g.drawLine(x, y+h/2+metrics.getHeight()/2, x, y+h);
		g.fillPolygon(new int[] {x, x-d, x+d}, new int[] {y, y+d*2, y+d*2}, 3);
		g.fillPolygon(new int[] {x, x-d, x+d}, new int[] {y+h, y+h-d*2, y+h-d*2}, 3);
        g.setFont(wordfont);
		g.drawString(num, x-metrics.stringWidth(num)/3, y+h/2+metrics.getAscent()/2);
    }

    // at small scales, snap to the expected value or hold the last value
    int approx(int x, int x2, int[] last) {
		// Snapping applies only below 327 logical units per number-line unit, where one pixel of
		// mouse movement is a large share of a unit.
		if (scale < 327) {
			// xd is the snap radius in units. For example, scale 100 gives 3: x 9 against an
			// expected 10 returns 10. Otherwise a previous value within 3 is held to stop flicker.
			int xd=327/scale;
			if (Math.abs(x-x2)<=xd) return last[0]=x2;
        	else {
				if (Math.abs(x-last[0])<xd) return last[0];
        		else return last[0]=x;
    		}
		}
    	else return x;
	}

	/**
	 * Raises the exit button and then every enemy above the other movers. Both i and mtot drop
	 * after each raise, so the same slot is looked at again and the loop bound shrinks.
	 */
	void enemyontop() {
    	gamePanel.bringtotop(exitbutton);
    	int mtot = gamePanel.mtot;
        for (int i = 0; i < mtot; i++)
            if (gamePanel.m[i] instanceof enemy) {gamePanel.bringtotop(gamePanel.m[i]); i--; mtot--;}
	}
	
    /**
     * Reports whether a screen point lies inside any painted burn other than notthis. A burn's
     * polygon is null until its first paint.
     */
    boolean overburn(int x, int y, burnhole notthis) {
    	for (int i = 0; i < currburn; i++)
        	if (burns[i] != notthis && burns[i].p != null && burns[i].p.contains(x, y)) return true;
        return false;
    }

    /**
     * A scorched patch that grows from startrad to maxrad over growtime, with flames along its
     * edge. Once it stops growing, markover freezes its outline.
     */
    class burnhole extends mover {
		int flametot = 16, flameh = screenheight/12, flamew = screenwidth/30;
        long starttime = gtime;
        int growtime=3000	+ u.rand(3000);
        sharkImage[] flames = sharkImage.randomimages("flames_", (short) flametot);
		/**
		 * startrad copies rad's initial value, so the growth formula has a fixed base.
		 */
		int rad=8, startrad=rad, maxrad=screenwidth/24+u.rand(screenwidth/16);
        Polygon p;
        boolean over;
        int midx, midy;
        
        /**
         * The flame image size is set in logical units, adjusted, and then read back as pixels
         * into flamew and flameh.
         */
        burnhole(int x, int y) {
            flames[0].w = flamew*16384/screenwidth; flames[0].h = flameh*16384/screenheight; flames[0].adjustSize(screenwidth, screenheight); flamew = flames[0].w*screenwidth/16384; flameh = flames[0].h*screenheight/16384;
        	// After more than 10 burns, new burns grow much larger so the screen fills faster.
        	if (currburn > 10) maxrad=screenwidth/4 + u.rand(screenwidth/4);
            w = 512; h = 512;
        	addMover(this, x-w/2, y-h/2);
            enemyontop();
        }
        
    	/**
    	 * x and y give the centre used by markover. Until over, each paint redraws a ragged
    	 * outline at the current radius.
    	 */
    	public void paint(Graphics g, int x, int y, int width, int height) {
    		midx=x+width/2;
    		midy=y+height/2;
        	if (over) {
            	g.setColor(Color.black);
            	g.fillPolygon(p);
        	} else {
        		// Growth time is up, so the outline is frozen.
        		if (gtime > starttime+growtime) markover();
				// The radius grows linearly with elapsed time.
				rad = startrad+(int)((maxrad-startrad)*(gtime-starttime)/growtime);
        		p = new Polygon();
				// The outline takes one point per pixel of radius, up to 1000. Each point's radius
				// wanders by -2..+2 from the last one, kept between inner and rad.
				int points = Math.min(rad,1000), inner = Math.max(rad*3/4,rad-screenwidth/40), r = inner+u.rand(rad-inner);
				int start = u.rand((short) points);
        		for (int i = start; i < points+start; i++) {
					r = Math.max(inner, Math.min(rad, r-2+u.rand(5)));
	            	p.addPoint(x+width/2+(int)(r*Math.cos(Math.PI*i*2/points)), y+height/2+(int)(r*Math.sin(Math.PI*i*2/points)));
            	}
            	g.setColor(Color.black);
            	g.fillPolygon(p);
        		int n2=2;
				// The flame count is the smallest power of two, at least 2, not below
				// rad*8/flamew. For example, rad 100 and flamew 40 give 20, rounded up to 32.
				while (n2 < rad*8/flamew) {n2*=2;}
		    	int[] a = u.select(n2, n2);
		    	a = u.shuffle(a);
			    boolean any = false;
			    for (int i = 0; i < n2; i++) {
			    	int p2 = a[i];
		    		// Flame k sits at outline point points*k/n2, which stays below points.
		    		int x2=p.xpoints[points*p2/n2], y2=p.ypoints[points*p2/n2];
		    		if (x2 >0 && y2 > 0 && x2<screenwidth && y2<screenheight &&
		    				!overburn(x2,y2,this)) {
		    			flames[p2%flametot].paint(g, x2-flamew/2, y2-flameh, flamew, flameh);
			    	any = true;
			    	}
			    }
			    // No flame landed on screen or outside other burns, so growth stops.
			    if (!any) markover();
        	}
    	}
    	
    	/**
    	 * Builds the final outline around the last painted centre with three points per pixel of
    	 * radius, up to 1000. From then on paint just fills it.
    	 */
    	void markover() {
    		p = new Polygon();
			int points = Math.min(rad*3,1000), inner = rad*3/4, r = inner+u.rand(rad/4);
			int start = u.rand((short) points);
    		for (int i = start; i < points+start; i++) {
				r = Math.max(inner, Math.min(rad, r-2+u.rand(5)));
            	p.addPoint(midx+(int)(r*Math.cos(Math.PI*i*2/points)), midy+(int)(r*Math.sin(Math.PI*i*2/points)));
        	}
        	over = true;
		}
    }

    /**
     * One row of a multiplication bar stack. Its height is one of maxmult rows of the space above
     * the ground. A non-zero rot marks a merged bar tipping onto its side.
     */
    class bar extends mover {
    	Color color;
    	long rot;
		boolean surround;
    	
    	bar(Color c) {
        	super(false);
			color=c;
			// The width follows the mode: the unit fraction in lcm steps, a whole lcm step, a
			// fixed 409 for fractions, or hmult units for whole numbers.
			h=(16384-surface)/maxmult;
			if (multbywhole) w = scale*lcm*unitn.v/unitn.d;
			else if (wholenumbers) w = scale*lcm;
			else if (isfraction) w = 409;
			else w=scale*hmult;
        }
    	
    	/**
    	 * Builds a merged bar n rows tall at the given bar's position. It starts tipping at once,
    	 * because rot is set to now.
    	 */
    	bar(bar bar, int n) {
        	super(false);
			color=bar.color;
			h=bar.h*n;
			w=bar.w;
			rot=gtime;
			addMover(this, bar.x, bar.y);
        }
        
    	public void paint(Graphics g2, int x, int y, int width, int height) {
			g2.setColor(color);
			// An upright bar shows hmults for whole numbers, or unitn for multiply-by-whole. A
			// tipping bar turns -π/2 about its top right over MOVETIME and then lies flat with
			// width and height swapped.
			if (rot == 0) {
				g2.fillRect(x, y, width, height);
				g2.setFont(wordfont);
				g2.setColor(Color.black);
				if (multbywhole) {
					if (nspec2 == null) 
						n.sizefont(new n[] {unitn}, nspec2=new n.nspec(), width, height);
					unitn.paint(g2, nspec2, x, y, width, height);
				} else
				if (!isfraction) g2.drawString(hmults, x+width/2-metrics.stringWidth(hmults)/2, y+height/2+metrics.getAscent()/2);
				if (surround) {g2.setColor(color.darker()); g2.drawRect(x, y, width, height);}
			} else {
				// rotating down onto its side
				if (gtime-rot >= MOVETIME) g2.fillRect(x+width, y, height, width);
				else g2.fillPolygon(sharkpoly.rect(x,y, width, height, x+width, y, -Math.PI/2.0*(gtime-rot)/MOVETIME));
			}
	    }
		
    	public void paintdark(Graphics g, int x, int y, int width, int height) {
			g.setColor(color.darker());
			g.fillRect(x, y, width, height);
	    }
    }
    
    /**
     * The bar picker. While getting, the mouse height sets the bar count, which painting shows
     * with labels. movebars then lays the bars out along the jump and removes the picker.
     */
    class getmult extends mover {
    	boolean getting = true;
    	int bartot, fixbartot, val, max=jump.this.maxmult;
    	jump.bar[] bars = new jump.bar[jump.this.maxmult];
        Color color, color2;
        
	    getmult() {
    	super(false);
    	nspec2 = null;
			// A new bright colour is drawn until it is not too close to the previous picker's
			// colour.
			do {color = u.brightcolor();} while (jump.this.lastcolor != null &&
					u.tooclose(jump.this.lastcolor, color));
	    	// Alternate bars are darker in whole-number and multiply-by-whole modes, so single
	    	// units can be counted.
	    	for (int i = 0; i < bars.length; i++)
	    		bars[i]=new jump.bar((i&1)!=0 && (!jump.this.isfraction||jump.this.multbywhole)? color.darker() : color);
	    	if (jump.this.multbywhole) w = scale*jump.this.lcm*jump.this.unitn.v/jump.this.unitn.d;
			else if (jump.this.wholenumbers) w=scale*jump.this.lcm;
	    	else if (jump.this.isfraction) w=409;
	    	else w=jump.this.hmult*scale;
	    	// The picker is max/(max+1) of the space above the ground, so max rows of height h/max
	    	// fit.
	    	h=(16384-surface)*max/(max+1);
			jump.this.lastcolor=color;
		addMover(this, hole.x-w, surface-h);
	    	if (jump.this.isfraction) {
	    		color = rod.rodcolor[Math.min(jump.this.allowfor, 10)];
	    		color2 = rod.rodcolor2[Math.min(jump.this.allowfor, 10)];
	    	}
	    }
		    
	    /**
	     * Lays the chosen bars end to end from x2, rightward or leftward. It records them as
	     * oldbars for timed removal and takes the picker off the screen.
	     */
	    void movebars(int x2, boolean right) {
			int d=h/jump.this.maxmult;
			// With wholenumbers, bartot*div.v/div.d full bars are laid. A remainder becomes one
			// shortened bar. For example, div 3/4 with 5 bars gives 3 full bars and a bar 3/4
			// wide.
			if (jump.this.wholenumbers) {int i;
	    		for (i = 0; i < bartot*jump.this.div.v/jump.this.div.d ; i++) {
	    			bars[i].surround=true;
				    addMover(bars[i], x, y+d*i);
				    if (right) bars[i].moveto(x2+i*bars[0].w, y, MOVETIME);
				    else bars[i].moveto(x2-(i+1)*bars[0].w, y, MOVETIME);
			    }
	    		if (bartot*jump.this.div.v%jump.this.div.d != 0) {
    				bars[i].surround=true;
				    bars[i].w = bars[i].w*(bartot*jump.this.div.v%jump.this.div.d)/jump.this.div.d;
	    			addMover(bars[i], x, y+d*i);
				    if (right) bars[i].moveto(x2+i*bars[0].w, y, MOVETIME);
				    else bars[i].moveto(x2-i*jump.this.hmult*jump.this.scale-jump.this.hmult*jump.this.scale*bars[i].w, y, MOVETIME);
			    }
			} else if (jump.this.multbywhole)
			for (int i = 0; i < bartot; i++) {
				addMover(bars[i], x, y+d*i);
			    if (jump.this.multbywhole) bars[i].moveto(x2+i*jump.this.lcm*jump.this.unitn.v/jump.this.unitn.d*jump.this.scale, y, MOVETIME);
			    else if (right) bars[i].moveto(x2+i*jump.this.hmult*jump.this.scale, y, MOVETIME);
			    else bars[i].moveto(x2-(i+1)*jump.this.hmult*jump.this.scale, y, MOVETIME);
			} else if (!jump.this.isfraction&&!jump.this.isdecimal ) {
				for (int i = 0; i < bartot; i++) {
	    			addMover(bars[i], x, y+d*i);
				    if (jump.this.multbywhole) bars[i].moveto(x2+i*jump.this.lcm*jump.this.unitn.v/jump.this.unitn.d*jump.this.scale, y, MOVETIME);
			    	else if (right) bars[i].moveto(x2+i*jump.this.hmult*jump.this.scale, y, MOVETIME);
			    	else bars[i].moveto(x2-(i+1)*jump.this.hmult*jump.this.scale, y, MOVETIME);
			    }
		    } else {
		    	// A plain fraction becomes a single merged bar bartot*div.v/div.d rows tall, which
		    	// tips over. oldbarnum is then 1.
		    	bars[0].x=x; bars[0].y=y;
		    	bars = new jump.bar[] {new jump.bar(bars[0], bartot*jump.this.div.v/jump.this.div.d)};
	    		bartot = 1;
		    }
			jump.this.oldbars = bars;
			jump.this.oldbarnum = bartot;
			removeMover(this);
	    }

		/**
		 * When the mouse is outside or the picker is moving, the count is left alone and nothing
		 * is drawn.
		 */
		public void paint(Graphics g, int x, int y, int width, int height) {
			int d=height/jump.this.maxmult;
			boolean fake = ismoving() || jump.this.gamePanel.mouseOutside;
			if (!fake) {
				if (getting) {
					// number of bars follows the mouse height
					int count = Math.max(1, Math.min(max, (jump.this.gamePanel.mouseys-y)/d));
					// With an allowed list, counts below lcm snap to the nearest allowed value.
					// For example, lcm 10 and count 3 aim at 3/10. If 1/4 is the nearest allowed
					// value, count becomes 10*1/4 = 2.
					if (jump.this.allowed != null && count<jump.this.lcm) {
						n target=new n(count,jump.this.lcm);
						n best=new n(9999,1);
						count=jump.this.lcm;
						for (int i = 0; i < jump.this.allowed.length; i++) {
							n diff = n.abs(n.sub(target, jump.this.allowed[i]));
							if (n.l(diff, best)) {
								best=diff;
								count=jump.this.lcm*jump.this.allowed[i].v/jump.this.allowed[i].d;
							}
						}
					}
					// fixbartot records a count only after it has stayed unchanged for over 300
					// ms. click relies on it to ignore a wobble at release.
					if (count == bartot) {
						if (jump.this.gtime-jump.this.fixbartime > 300) fixbartot = count;
					} else {
						bartot = count;
						jump.this.fixbartime = jump.this.gtime;
					}
					if (jump.this.isfraction) {
						if (jump.this.multbywhole) jump.this.marked = new n(bartot, 1, jump.this.type);
						else jump.this.marked = new n(bartot, 1, jump.this.type);
					}
				}
				int dw=0;
				if (jump.this.isfraction && jump.this.allowfor == 1) {
					g.setColor(bars[0].color.darker());
					g.drawRect(x, y, width, d*jump.this.lcm);
				}
				if (jump.this.isfraction && jump.this.wholenumbers)
		    		{int i;
					for (i = 0; i < bartot*jump.this.div.v/jump.this.div.d; i++) bars[i].paint(g, x, y+d*i, width, d);
		    		if (bartot*jump.this.div.v%jump.this.div.d != 0) {
		    			dw=width*(bartot*jump.this.div.v%jump.this.div.d)/jump.this.div.d;
				        bars[i].paint(g, x, y+d*i, dw, d);
				        bars[i].paintdark(g, x+dw, y+d*i, width-dw, d);
				        i++;
			    	}
				   	for ( ; i < bartot ; i++) bars[i].paintdark(g, x, y+d*i, width, d);
				} else if (jump.this.isfraction && !jump.this.multbywhole) {
					// For plain fractions, the rows covered by the product are bright and the rest
					// of the chosen rows are darker.
					g.setColor(bars[0].color);
					g.fillRect(x, y, width, d*bartot*jump.this.div.v/jump.this.div.d);
					g.setColor(bars[0].color.darker());
					g.fillRect(x, y + d*bartot*jump.this.div.v/jump.this.div.d, width, d*bartot - d*bartot*jump.this.div.v/jump.this.div.d);
				} else for (int i = 0; i < bartot ; i++) bars[i].paint(g, x, y+d*i, width, d);
				g.setColor(white());
				if (!jump.this.isfraction) {
					varrow(g, x-metrics.charWidth('0'), y, d*bartot, bartot);
				} else {
				int i=y+d*bartot*jump.this.div.v/jump.this.div.d, j=y+d*bartot;
				// The product label sits at i and the count label at j. They are pushed apart
				// until they are at least one label height apart.
				int h=jump.this.marked.height(jump.this.nspec);
				// keep the two labels from overlapping
				while (j-i < h) {i--; j++;}
					n n = new n(bartot, jump.this.lcm, jump.this.type);
					if (jump.this.wholenumbers)
						markpos(g, jump.this.marked, j, y+d*bartot, x, bars[0].color); else {
						if (!jump.this.multbywhole) markpos(g, n, j, y+d*bartot, x, bars[0].color);
					}
				
					if (jump.this.multbywhole) markpos2(g, jump.this.marked.toString()+u.mults+jump.this.unitn.toString(), j, y+d*bartot, x, bars[0].color);
				else if (jump.this.isdiv) markpos2(g, n.toString()+u.divs+String.valueOf(jump.this.div.d), i, y+d*bartot*jump.this.div.v/jump.this.div.d, x, bars[0].color);
				else if (jump.this.wholenumbers) markpos2(g, !jump.this.numfirst? jump.this.div.toString()+u.mults+jump.this.marked.toString() : jump.this.marked.toString()+u.mults+jump.this.div.toString(), i, y+d*bartot*jump.this.div.v/jump.this.div.d, x, bars[0].color);
				else markpos2(g, !jump.this.numfirst? jump.this.div.toString()+u.mults+n.toString() : n.toString()+u.mults+jump.this.div.toString(), i, y+d*bartot*jump.this.div.v/jump.this.div.d, x, bars[0].color);
				}
			}
		}
		
		/**
		 * Draws a label box left of x, centred at y, with an arrow pointing right at height y2.
		 */
		void markpos(Graphics g, n num, int y, int y2, int x, Color color) {
	    	int w=num.width(jump.this.nspec);	
	    	int h=num.height(jump.this.nspec);	
			int d=screenwidth/160; 
			int x2=x-d*4;
			g.setColor(color);
			g.fillRect(x2-w, y-h/2, w, h);
			g.setColor(Color.black);
			num.paint(g, jump.this.nspec, x2-w, y-h/2, w, h);
			g.setColor(color);
			g.drawLine(x2, y2, x, y2);
			g.drawLine(x-2*d, y2-d, x, y2);
			g.drawLine(x-2*d, y2+d, x, y2);
		}
	
		/**
		 * Like markpos but for a text expression. The box is kept from running past the left
		 * screen edge.
		 */
		void markpos2(Graphics g, String s, int y, int y2, int x, Color color) {
	    	int w=n.width(jump.this.nspec, s);	
	    	int h=n.height(jump.this.nspec, s);	
			int d=jump.this.screenwidth/200; 
			int x2=Math.max(w,x-d*4);
			g.setColor(color);
			g.fillRect(x2-w, y-h/2, w, h);
			g.setColor(Color.black);
			n.paint(g, jump.this.nspec, s, x2-w, y-h/2, w, h);
			g.setColor(color);
			g.drawLine(x2, y2, x, y2);
			g.drawLine(x-2*d, y2-d, x, y2);
			g.drawLine(x-2*d, y2+d, x, y2);
		}
	}

    /**
     * The player figure, one tenth of the logical width and height, standing on the ground line
     * when created.
     */
    class sprite extends mover {
    	sharkImage im = new sharkImage(sharkStartFrame.studentList[sharkStartFrame.currStudent].spritename, false);
		boolean dead;

        sprite() {
        	super(false);
            im.w = 1638; im.h = 1638;
            im.adjustSize(screenwidth, screenheight);
			h = im.h; w = im.w;
        	addMover(this, 0, surface-h);
        }
        
        /**
         * When gamescore2 is set, the panel's sprite image replaces the student's own and is
         * resized to match.
         */
        void setSprite() {
            if (gamescore2) {
    	    im = gamePanel.sprite;
            im.w = 1638; im.h = 1638;
            im.adjustSize(screenwidth, screenheight);
			h = im.h; w = im.w;
            }
        }        
        
        /**
         * A dead sprite gets a red cross. A sprite in the dying stage gets a red rough overlay.
         */
        public void paint(Graphics g, int x, int y, int width, int height) {
					im.paint(g, x, y, width, height);
					if (dead) {
                        g.setColor(Color.red);
                        g.fillPolygon(sharkImage.thickline(x+width/8, y+height/8, x+width*7/8, y+height*7/8, width/6));
                        g.fillPolygon(sharkImage.thickline(x+width*7/8, y+height/8, x+width/8, y+height*7/8, width/6));
                    }
			else if (jump.this.dying != 0) u.rough(g, x, y, x+width, y+height, Color.red);
		}
    }

    /**
     * The addition-mode indicator: an arc over an arrow labelled with jumpnum and the jump word.
     */
    class jumping extends mover {
	    jumping() {
        	super(false);
			w = 2730; h=3276;
        }
        
    	public void paint(Graphics g, int x, int y, int width, int height) {
			g.setColor(white());
			arrow(g, x, y+height, width, jump.this.jumpnum, false, false);
			g.setFont(wordfont);
			g.drawString(jumptext, x+width/2-metrics.stringWidth(jumptext)/2, y+height-(isfraction? metrics.getAscent() : metrics.getAscent()/2));
			g.drawArc(x, y, width, (height-metrics.getAscent())*2, 0, 180);
	    }
    }

    /**
     * The walking enemy. dx is its direction, +1 or -1, and left and right bound its walk.
     * lasttime is the time of the last step, so motion is time-based.
     */
    class enemy extends mover {
    	sharkImage im = sharkImage.random("jumpenemy_");
    	long lasttime;
    	boolean frozen, dead, settonormal, donemove;
    	int dx = 1, left, right;

        enemy() {
        	super(false);
        	im.w = 1638; im.h = 1638;
            im.adjustSize(screenwidth, screenheight);
			h = im.h; w = im.w;
			addMover(this, 16384+hole.w, surface-h);
        }
        
        /**
         * After the game ends, each finished move leaves a burn at the enemy's front. A new random
         * target is then tried up to 100 times to avoid existing burns.
         */
        public void changeImage(long gtime) {
            if (completed && !ismoving()) {
            	// game over: wander about leaving burn holes
            	int i = 0;
            	if (donemove && currburn < maxburn) {
					int bx = im.lefttoright? x+w/4: x+w*3/4, by = y+h/4;
					if (!overburn(bx*screenwidth/16384, by*screenheight/16384, null))
						burns[currburn++]=new burnhole(bx, by);
            	}
            	int nx, ny;
            	do {
                	nx = u.rand(16384-w);
                	ny = u.rand(16384-h);
            	} while (overburn(nx*screenwidth/16384, ny*screenheight/16384, null) && ++i < 100);
				moveto(nx, ny, (MOVETIME+u.rand(MOVETIME*2)));
				donemove = true;
          	} else if (frozen || dead || ismoving() || mult && fighting && !inmiddle && !mistake) lasttime = gtime;
			else {
				if (!mult || !inmiddle || fighting) {
					// The enemy walks from just past the hole's right edge to the right screen
					// edge.
					left = jump.this.hole.x+jump.this.hole.w-w/2; right = 16384-w;
				} else {
					if (inmiddle) return;
					left = jump.this.hole.x+jump.this.hole.w+w/2+(spritenum-hmult-1)*scale;
					right = left+(hmult-1)*scale+w/2;
				}
				// While fighting after a pillar squash or a missed multiplication jump, the enemy
				// turns toward the sprite once it is heading away and more than both widths apart.
				if (fighting && (inmiddle||mult&&mistake)) {
					if (dx*(sprite.x-x) < 0 && Math.abs(sprite.x-x) > sprite.w+w) dx = -dx;
				}
				// The step is distance per millisecond times elapsed time. It is faster while
				// fighting and waiting on no jump. For example, speed 0 and 100 ms give
				// 16384*100*3/200000 = 24 units.
				if (fighting && !jump.this.settojump) {
					x = tox = (int) (x+dx*16384*(gtime-lasttime)*(3+8*speed)/200000);
				} else {
					x = tox = (int) (x+dx*16384*(gtime-lasttime)*(3+2*speed)/200000);
				}
          		// The enemy bounces off the walk limits and faces its direction of travel.
          		if (x < left) {dx=1; x=left;}
          		if (x > right) {dx=-1; x=right;}
            	im.lefttoright = dx > 0;
				lasttime = gtime;
			}
        }
    	
    	/**
    	 * A live enemy is never drawn over the hole. During a squash its top is pressed down to
    	 * the sprite's feet and widened in the same proportion.
    	 */
    	public void paint(Graphics g, int x, int y, int width, int height) {
			if (!dead) x=Math.max(x, (jump.this.hole.x+jump.this.hole.w)*jump.this.screenwidth/16384-width/4);
            if (squashing != 0 && !dead) {
				int y2 = Math.max(y,Math.min(y+height-2,(sprite.y+sprite.h)*screenheight/16384-height/6));
				int w2 = width*(y2-y)/height;
				im.paint(g, x-w2/2, y2, width+w2, y+height-y2);
			} else
				im.paint(g, x, y, width, height);
			if (completed) im.lefttoright = fromx < tox;
			else if (dead && !ismoving()) {
				// A dead enemy that has stopped is restored to its normal image once, then caged
				// behind a 4×4 grid, facing a random way.
				if (settonormal) {im.setControl("normal"); im.distort = false; settonormal = false;}
				im.lefttoright = u.rand(2) == 0;
				g.setColor(Color.black);
				for (int x2 = x; x2 <= x+width; x2+=width/4)
					g.drawLine(x2, y, x2, y+height);
				for (int y2 = y; y2 <= y+height; y2+=height/4)
					g.drawLine(x, y2, x+width, y2);
			}
	    }
    }
    
    /**
     * The pit for the current sum. It sets the sum's number-line values in its constructor, draws
     * the gaps, pillar, arrows and bones, and works out the sprite's and enemy's unit positions
     * from the mouse and their x.
     */
    class hole extends mover {
	    int pillarw=204;
	    sharkImage[] bones1, bones2;

	    /**
	     * The hole starts off screen right, and next() slides it in. curr and mult must be set
	     * before construction.
	     */
	    hole() {
        	super(false);
        	bones1 = sharkImage.randomimages("bones_", (short) (3+u.rand(2)));
        	bones2 = sharkImage.randomimages("bones_", (short) (3+u.rand(2)));
	    	x = 16384; y = surface;
            // Addition mode: the jump is the answer, and leftnum is one operand picked at random.
            if (!mult) {
            	if (isfraction) {
            		// Fraction values are expressed in lcm units of the two operand denominators,
            		// so all positions are integers.
            		lcm=u.LCM(sums[curr].n_numbers[0].d, sums[curr].n_numbers[1].d);
                	jumpnum=sums[curr].n_numbers[2].v*lcm/sums[curr].n_numbers[2].d;
                    spokenWord.findandsay(jumptext+" "+new n(jumpnum, lcm, type).inwords());
            		n.sizefont(sums[curr].n_numbers, nspec, screenwidth/20, screenheight/5);
            	} else {
                	maxnum = rgame.currsum.maxnum();
            		jumpnum=sums[curr].numbers[2];
                    spokenWord.findandsay(jumptext+" "+u.numberinwords(jumpnum));
            	}
            	// min keeps each gap at least a tenth of the jump and at least 1 unit. A left gap
            	// below it is replaced by the other part, jumpnum-leftnum.
            	int min = Math.max(1, jumpnum/10);
            	int rand=u.rand(2);
	    		leftnum=isfraction? sums[curr].n_numbers[rand].v*lcm/sums[curr].n_numbers[rand].d : sums[curr].numbers[rand];
				if (leftnum < min) leftnum=jumpnum-leftnum;
	    		do rightnum=1+u.rand(jumpnum-1); while (rightnum<min);
				// Scale fits both gaps plus room either side. For example, jumpnum 7, leftnum 3
				// and rightnum 5 give 16384/(3+5+16) = 682 units each.
				scale = 16384/(leftnum+rightnum+(jumpnum+1)*2);
            } else {
            	// Fraction multiplication: the mode is chosen by which operand is non-zero. It
            	// sets the unit (div or unitn), lcm, label order and row counts.
            	if (isfraction) {step = 1;
                n.sizefont(sums[curr].n_numbers, nspec, screenwidth/20, screenheight/5);
                if (multbywhole) {
					allowfor = maxmult = maxnum>10? 20: 10;
					unitn = sums[curr].n_numbers[1];
					lcm=unitn.d;
					step = 1;
					div=n.n1; numfirst=false;
					wholenumbers = false;
                } else if (sums[curr].n_numbers[0].val() > 0) {
					// 20 rows are allowed when maxnum exceeds 10, otherwise 10.
					maxmult = maxmult = allowfor = maxnum>10? 20: 10;
					div = sums[curr].n_numbers[1];
					lcm=div.d;
					numfirst = true; wholenumbers=true;
				} else if (sums[curr].n_numbers[1].val() > 0) {
					allowfor = maxmult = maxnum>10? 20: 10;
					div = sums[curr].n_numbers[0];
					lcm=div.d;
					numfirst = false;wholenumbers=true;
                } else {							// replace sums whose answer is below 1/10
					// Each sum whose answer is under 1/10 is replaced, where possible, by a random
					// pool sum with an answer of at least 1/10.
					onesum[] sums2 = fractionspec.getsums(50, 50);
					n min = new n(1, 10);
					for (int i = 0; i < sums.length; i++) {
						if (n.l(sums[i].n_numbers[2], min)) {
							int[] q = u.select(sums2.length, sums2.length);
							q = u.shuffle(q);
							for (int j = 0; j < q.length; j++)
								if (n.ge(sums2[q[j]].n_numbers[2], min)) {sums[i] = sums2[q[j]]; break;}
						}
					}
					numfirst = false;
					// lcm is a power of ten for decimals, and otherwise the multiplication lcm,
					// which also sets the row count.
					if (fractionspec.hasdecimals()) lcm = u.tenpower[fractionspec.decimalplaces()];
                    else maxmult = lcm = fractionspec.multLCM();
                    allowfor=1;                        
					div = sums[curr].n_numbers[0];wholenumbers=false;
					// For decimals the snap targets are each sum's second operand. If those have
					// an lcm of at most 10, they are tenths 1/10..10/10.
					if (fractionspec.hasdecimals()) {
						allowed = new n[sums.length];
						for (int i = 0; i < allowed.length; i++) allowed[i]=sums[i].n_numbers[1];
						if (u.LCM(allowed) <= 10) {
							allowed = new n[10];
							for (int i = 0; i < allowed.length; i++) allowed[i]=new n(i+1,10);
						}
						n.sort(allowed);
						maxmult = lcm;
					} else {
						allowed = n.sort(fractionspec.getn());
					}
				}
				// The left gap is the answer in lcm units.
				leftnum = sums[curr].n_numbers[2].v*lcm/sums[curr].n_numbers[2].d;
					hmult = 1;
	    		// pick another sum with a matching denominator for the far side
	    		int[] order = u.shuffle(u.select(sums.length, sums.length));
	    		// The far gap comes from another sum with the same unit denominator, picked in
	    		// random order. If none matches, the current sum is used again.
	    		int j, pos;
	    		for (j = 0, pos=0; pos < order.length; pos++) {
	    			j = order[pos];
	    			if (j == curr) continue;
					if (multbywhole) {if (sums[j].n_numbers[1].d != sums[curr].n_numbers[1].d) continue;}
					else {
						if (sums[j].gotmult) div2 = sums[j].n_numbers[numfirst?1:0];
						else div2 = new n(1, sums[j].n_numbers[1].v, type);
    					if (div2.d != div.d) continue;
    				}
                    	break;
    			}
    			if (pos == order.length) {j = curr; div2 = div;}
	    		rightnum=sums[j].n_numbers[2].v*lcm/sums[j].n_numbers[2].d;
				unitn2 = sums[j].n_numbers[1];
	    		// With the extra option, part of the far distance becomes the enemy's offset past
	    		// the hole, in whole steps. rightnum keeps the remainder.
	    		if (extramult && rightnum > 2*step) {
	    			enemynum = (1+u.biasrand(rightnum/step-2))*step;
	    			rightnum -= enemynum;
		    	} else enemynum = 0;
			} else {
	    	// Whole-number multiplication: the left gap is the product, and hmult is the chosen
	    	// operand.
	    	leftnum=sums[curr].numbers[2];
				if (fixed >= 0) hmult=sums[curr].numbers[fixed];
				else hmult=sums[curr].numbers[u.rand(2)];
				// If the other factor needs more than maxmult rows, that factor becomes the unit
				// instead. For example, 24 with hmult 2 and maxmult 10 gives hmult 12 and 2 rows.
				if (hmult<=maxmult && leftnum/hmult>maxmult) hmult=leftnum/hmult;
				// rightnum and enemynum are built as multiples of hmult, so every target is
				// reachable with whole bars.
				maxnum=hmult*maxmult;
	    		rightnum=(maxmult+1-leftnum/hmult+u.biasrand(leftnum/hmult-1))*hmult;
            	if (extramult) enemynum = (1+u.biasrand(maxmult-rightnum/hmult))*hmult;
	    		else enemynum = 0;
            }
			// Scale fits the gaps, the enemy offset and the picker into the screen, with a formula
			// for each mode.
			if (multbywhole) scale=12288/(leftnum*2+rightnum+enemynum);
			else if (wholenumbers) scale=12288/(leftnum+rightnum+enemynum+lcm);
			else if (isfraction) scale=(16384-surface)/lcm*screenheight/screenwidth;
			else scale=15564/(leftnum+(maxmult+2)*hmult);
			hmults=String.valueOf(hmult);
    	}
		// The pit runs down to 15018. Its width covers both gaps.
		h=15018-surface; w=(leftnum+rightnum)*scale;
		// Bones are scattered in the left gap up to half a pillar from the pillar, and in the
		// right gap from half a pillar past it.
		int minw = leftnum*scale-pillarw/2;
            for (int i = 0; i < bones1.length; i++) {
                bones1[i].w = minw/2+u.rand(minw/2); bones1[i].h = h/4;
                bones1[i].adjustSize(screenwidth, screenheight);
                bones1[i].x = u.rand(minw-bones1[i].w); 
                bones1[i].y = y+h-bones1[i].h;
                if (u.rand(2) == 0) bones1[i].lefttoright = true;
            }
		minw=leftnum*scale+pillarw/2; int maxw=rightnum*scale-pillarw/2;
            for (int i = 0; i < bones2.length; i++) {
                bones2[i].w = maxw/2+u.rand(maxw/2); bones2[i].h = h/4;
                bones2[i].adjustSize(screenwidth, screenheight);
                bones2[i].x = minw+u.rand(maxw-bones2[i].w);
                bones2[i].y = y+h-bones2[i].h;
                if (u.rand(2) == 0) bones2[i].lefttoright = true;
            }
			// The hole is kept at the bottom of the mover stack, so everything else draws over it.
			addMover(this, 16384, surface);
			gamePanel.puttobottom(this);
        }
            
	    /**
	     * Reports whether a logical x is over either gap, excluding half a pillar each side of the
	     * pillar. In multiplication mode it never does.
	     */
	    boolean contains(int sx) {
	    	if (mult) return false;
        	if (sx > x && sx < x + scale*leftnum-pillarw/2 ||
    	    sx > x + scale*leftnum+pillarw/2 && sx < x+w) return true;
        	return false;
		}
        
    	/**
    	 * The ground fills the screen width below the hole top. The gaps are cut in the background
    	 * colour, and the earth left between them forms the pillar.
    	 */
    	public void paint(Graphics g, int x, int y, int width, int height) {
			g.setColor(earth);
			g.fillRect(0, y, screenwidth, screenheight-y);
	    	g.setColor(background);
			// d is the height of the main arrows and cy is the height of the fight arrow. Both sit
			// higher for fractions to leave room for stacked labels.
			int d=y+(isfraction? height*5/12 : height/3), cy = y+(isfraction? height*2/12 : d/2);
	    	g.fillRect(x, y, (scale*leftnum-pillarw)*screenwidth/16384, height);
	    	g.fillRect(x+width-(scale*rightnum-pillarw)*screenwidth/16384, y, (scale*rightnum-pillarw)*screenwidth/16384, height);
	    	g.setColor(white());
			 if (!mult||!inmiddle&&!fighting) arrow(g, x, d, scale*leftnum*screenwidth/16384, leftnum, true, true);
			int rw=scale*rightnum*screenwidth/16384;
			if (!mult || !fighting || inmiddle) arrow(g, x+width-rw, d, rw,  rightnum, false, false);
	    	g.setColor(Color.white);
			if (!mult) {
				if (sprite != null && settojump && !inmiddle && !fighting) {
					// sprite follows the mouse before the jump
	    			sprite.x = sprite.tox = Math.min(jump.this.hole.x-sprite.w, gamePanel.mousex-sprite.w/2);
	        		sprite.y=sprite.toy=surface-sprite.h;
					// The sprite follows the mouse, left of the hole. Its distance to the hole in
					// whole units, clamped to 0..jumpnum, snaps toward jumpnum-leftnum, the exact
					// pillar landing.
					int a=approx(Math.max(0,Math.min(jumpnum,(this.x-gamePanel.mousex+scale/2)/scale)), jumpnum-leftnum, spritelast);
    				// A position that would carry the jump past the whole hole is pulled in, so
    				// the landing is the last unit of the far gap.
    				if (jumpnum-a >= leftnum+rightnum) {
            			a=jumpnum-leftnum-rightnum+1;
            			sprite.x = sprite.tox = this.x-a*scale;
        			}
        			// spritenum follows the mouse each frame. fixspritenum takes the value only
        			// after it has stayed unchanged for over 300 ms.
        			if (a == spritenum) {if (gtime - fixspritenumtime > 300) fixspritenum=a;}
					else {spritenum=a; fixspritenumtime = gtime;}
	        	}
				if (fighting) arrow(g, x+width, cy, scale*spritenum*screenwidth/16384, spritenum, false, false);
				if (sprite != null && (settojump || jumping) && !inmiddle && !fighting) {
					int w2=scale*spritenum*screenwidth/16384;
					arrow(g, x-w2, d, w2, spritenum, true,false);
				}
			}            	
			if ((mult && fighting)) arrow(g, x+width, cy, scale*spritenum*screenwidth/16384, spritenum, false, false);
		    if (bones1 != null) for (int i = 0; i < bones1.length; i++)
                bones1[i].paint(g, x+bones1[i].x*screenwidth/16384, bones1[i].y*screenheight/16384, bones1[i].w*screenwidth/16384, bones1[i].h*screenheight/16384);
		    if (bones2 != null) for (int i = 0; i < bones2.length; i++)
                bones2[i].paint(g, x+bones2[i].x*screenwidth/16384, bones2[i].y*screenheight/16384, bones2[i].w*screenwidth/16384, bones2[i].h*screenheight/16384);
			if (enemy != null) {
				if (!mult || !inmiddle&&fighting) {
					// The enemy's unit distance past the hole is rounded from its centre. In
					// multiplication mode it is rounded to multiples of hmult. In addition mode it
					// snaps toward the jump's expected landing.
					if (mult) enemynum=Math.max(0,Math.min(fighting?maxnum*lcm:jumpnum,(enemy.x+enemy.w/2-this.x-w+scale*(hmult+1)/2)/scale/hmult*hmult));
					else enemynum=approx(Math.max(0,Math.min(fighting?maxnum*lcm:jumpnum,(enemy.x+enemy.w/2-this.x-w+scale/2)/scale)), fighting?spritenum<enemynum? spritenum+jumpnum : spritenum-jumpnum : jumpnum-rightnum, enemylast);
				}
				int w2=scale*enemynum*screenwidth/16384; g.setColor(Color.white);
				if ((!mult || (inmiddle || fighting)&&enemynum != 0)) arrow(g, x+width, d, w2, enemynum, false, true);
			}
		}
	}
}
