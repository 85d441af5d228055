package shark;
import java.awt.Rectangle;

public class rod extends mover {
	
	public static int MOVETIME = 1000;
	public rodspec spec;
	public int val;
	public int target=-1;
	public int type;
	public int y1;
	public boolean notbg;
	public boolean nonum;
	public boolean flashing;
	public boolean dontdraw; //don't actually paint yourself
	public long startrotate;
	public int timerotate;
	
	public static class actionrods extends runMovers.afterDraw {
		int curr1=-1, curr2=-1,accumno;
		int currtype;
		int currpos;
		sum.calc[] calc1, calc2, c;
		sum.calc cc;
		int maxlen;
		long nexttime;
		rod single, single2;
		rod[] accumulator, diffrods, target;
		public boolean crossedeq, lastaction, doneadds, fix1;
		Rectangle diffrect;
		runMovers manager;
		sum fromsum;

		byte lastact;
		final static byte ADDON = 2, COMBINE = 3, SPLIT = 4,
			MOVEOVER=5, FINALMOVE=6, ENDRUN=7, PAUSEATSTART=8, 
			CARRY  = 9, FITTEDINSIDE=10, SETDIFF=11, MOVEDDIFF=12,
			SUBMOVEOVER = 13, SUBMOVED = 14, MOVEFORMULT = 15, SETFORMULT = 16
			, ADDEDFORMULT =17, MOVEDRODSMULT=18, SPLITFORMULT=19,
		    LASTMOVEDIV = 20;
		
		public actionrods(sum.calc[] c1, sum.calc[] c2, 
				runMovers manager, sum f) {
			calc1=c1; calc2=c2; fromsum=f;
			this.manager=manager;
			nexttime = sharkGame.gtime()+MOVETIME;
			lastact = PAUSEATSTART;
		}
		void nextactiongroup() {
			// curr1 is pre-incremented inside the test, so a term list that is null or has only
			// one entry is still passed over and never revisited. The same holds for curr2 below.
			if (curr1+1<calc1.length && 
					!calc1[curr1+1].hasmissing() &&
					(calc1[++curr1].c != null && calc1[curr1].c.length > 1)) {
				start(calc1[curr1]);
				lastaction = curr1 == calc1.length-1 && calc2.length == 1 && calc2[0].missing;
			}
			else if (curr2+1<calc2.length && 
					!calc2[curr2+1].hasmissing() &&
					(calc2[++curr2].c != null && calc2[curr2].c.length > 1)) {
				start(calc2[curr2]);
				lastaction = curr2 == calc2.length-1 && calc1.length == 1 && calc1[0].missing;
			}
			else {
				// A side whose groups were never started still holds -1. Clamp it to 0 so it can
				// be indexed.
				curr1 = Math.max(0, curr1);
				curr2 = Math.max(0, curr2);
				if (!calc1[curr1].hasmissing() && !crossedeq) {
					target = dummyontop((rod[]) calc1[curr1].mv);
					crossedeq = true;
					start(calc2[curr2]);
				} else if (!calc2[curr2].hasmissing() && !crossedeq) {
					target = dummyontop((rod[]) calc2[curr1].mv);
					crossedeq = true;
					start(calc1[curr1]);
				} else {
					ended = true;					
					onesum.enddemo = true; 
				} 
			}
		}
		
		void start(sum.calc cc) {
			this.cc = cc;
			c = cc.c;
			int[] vals = new int[c.length];
			int maxval=-1;
			for (int i = 0;i<c.length; ++i) vals[i]=c[i].getval();
			// With no operator, the accumulator is the largest complete term, and on a tie the
			// earliest one wins. Any operator forces term 0, even if a larger term was already
			// picked.
			for (int i = 0;i<c.length; ++i) {
				if (c[i].op!=0) {
					accumno = 0;
					accumulator = (rod[]) c[0].mv;
					break;
				}
				else if (!c[i].hasmissing() && vals[i]>maxval) {
					accumno = i;
					accumulator = (rod[]) c[i].mv;
					maxval = vals[i];
				}
			}
			if (wordlist.addfirst()==1 && !c[0].hasmissing()) {
				accumno = 0;
				accumulator = (rod[]) c[0].mv;
			}
			maxlen = 0;
			for (int i = 0; i<c.length; ++i)
				maxlen = Math.max(maxlen, u.numberlen(c[i].getval()));	
			// maxlen is the digit count of the largest term. The column walk starts at the lowest
			// place (1) or the highest place for that length, and then steps by a factor of ten
			// each pass.
			currtype = (wordlist.unitstart?1:u.tenpower[maxlen-1]);
			currpos = -1;		
			lastact=0;doneadds=false;
			nextaction();
		}
		
		/**
		 * Each call performs a single animation step and sets nexttime, so the caller must wait
		 * until that time before calling again. The add phase moves one rod of the current place
		 * value per call. The operator phase follows.
		 */
		void nextaction() {
			if (lastaction && crossedeq) {
				ended = true;
				onesum.enddemo = true;
				return;
			}
			if (!doneadds) {
				// Pre-increment resumes the scan after the term that was moved last.
				while (++currpos<c.length) {
					if (!c[currpos].hasmissing() && 
							currpos!= accumno &&
							(single=getrod((rod[]) c[currpos].mv,currtype))
							!=null && c[currpos].op==0) {
						lastact = 1;
						movetoadd(accumulator,single,MOVETIME);
						nexttime = sharkGame.gtime()+MOVETIME;
						return;
					}
				}
				// Reset so the next place value, or the operator loop below, rescans from term 0.
				currpos = -1;
				if (wordlist.unitstart)
					currtype *= 10;
				else currtype /= 10;
				if ((wordlist.unitstart && currtype >= u.tenpower[maxlen]) ||
						(!wordlist.unitstart && currtype <= 0)) {
						doneadds = true;
				} else {
					// Recursion depth is at most the number of columns.
					nextaction();
					return;
				}
			}
			while (++currpos<c.length) {
				// op 1: subtraction
				if (c[currpos].op == 1) {
					if (!c[currpos].hasmissing()) {
						if (c[0].hasmissing()) {
							accumulator = setuprods(
								((rod[]) c[currpos].mv)[0].spec, 
								c[0].getval());
							Rectangle r = c[currpos].rect;
							// Rods are built hidden and laid out first so that their positions
							// exist before fitinside uses them. Positions are in 1/16384 of the
							// screen and are scaled to pixels here.
							for (int i= 0;i<accumulator.length; ++i) {
								rod roditem = accumulator[i];
								accumulator[i].dontdraw = true;
								roditem.notbg = true;
							}
							display(manager, accumulator, r.x, r.y,
									r.width, r.height);
							for (int i= 0;i<accumulator.length; ++i) {
								rod roditem = accumulator[i];
								accumulator[i].paint(null, 
										roditem.x*manager.screenwidth/16384, 
										roditem.y*manager.screenheight/16384,
										roditem.w*manager.screenwidth/16384, 
										roditem.h*manager.screenheight/16384);
							}	
																									
							diffrods=fitinside((rod[]) c[currpos].mv, 
									accumulator,MOVETIME);
							
							rod[] whichone = (rod[]) (!calc1[0].hasmissing()?
									calc1[0].mv:calc2[0].mv);
							int lastright = 0, lastbot=0;
							rod r2=null;
							// diffrods are walked from the end. Each one starts at the anchor
							// corner of the matching rod in whichone and then moves to its own
							// spot. Type 10 rods step the anchor left by three units, and the
							// others step it up.
							for (int i = diffrods.length-1; i>=0;--i) {
								
								diffrods[i].notbg = true;
								diffrods[i].flashing = false;
								if (r2==null || r2.type<diffrods[i].type) { 
									// look for the next larger type when this one is absent
									int t1 = diffrods[i].type;
									// Climbs by tens until whichone has a rod of that type. It
									// assumes one exists at some larger place.
									while (true) {
										if ((r2=getrod(whichone,
												t1))!=null)
											break;
										t1*=10;
									}
									lastright = r2.x+r2.w;
									lastbot = r2.y+r2.h;
								} if (r2!=null) {
									
									// The destination is saved before addMover places the rod at
									// the anchor.
									int to1 = diffrods[i].x, to2 = diffrods[i].y;
									manager.addMover(diffrods[i], 
											lastright-diffrods[i].w, lastbot-diffrods[i].h);
									diffrods[i].moveto(to1,to2,MOVETIME);
									if (diffrods[i].type==10)
										lastright -= diffrods[0].spec.unit*3*16384/manager.screenwidth;
									else lastbot -= diffrods[0].spec.unit*3*16384/manager.screenheight;
								}
								
							}																					
							lastact=SUBMOVEOVER;
							nexttime = sharkGame.gtime()+MOVETIME*2;
							return;
							
						} else {
							accumulator = dummyontop(accumulator);
							for (int i= 0; i<accumulator.length; ++i) {
								accumulator[i].nonum = true;
							}
							move(accumulator, c[currpos].rect, MOVETIME);
							lastact = MOVEOVER;
							nexttime = sharkGame.gtime()+MOVETIME;
							return;
						}
						
					}
					accumulator = dummyontop((rod[]) c[0].mv);
					move(accumulator, c[currpos].rect, MOVETIME);
					lastact = MOVEOVER;
					nexttime = sharkGame.gtime()+MOVETIME;
					return;
					
				} else if (c[currpos].op == 2) {
					// op 2: multiplication
					if (wordlist.multoption == 1 && c[currpos].getval()<=10) {
						this.fix1=false;
					} else if (wordlist.multoption == 2 && c[0].getval()<=10) {
						this.fix1=true;
					} else {
						int fixedval;
						// fixedval is assigned before the later clauses read it, and it is
						// assigned even when the first clause short-circuits.
						this.fix1 = (fixedval=sum.fixedval(fromsum.currsums))==0 || (
								c[currpos].getval()==2) || (c[currpos].hasmissing()
								&& c[0].getval()>2) || ((!cc.hasmissing()) && (
								fixedval<0 && c[currpos].getval()<c[0].getval()));
					}
														
					if (accumulator==null) {
						accumulator = setuprods(
							((rod[]) c[currpos].mv)[0].spec, c[0].getval());
						for (int i= 0;i<accumulator.length; ++i) {
							accumulator[i].dontdraw = true;
						}
						display(manager, accumulator, c[0].rect.x, c[0].rect.y,
								c[0].rect.width, c[0].rect.height);
					}
					if (c[currpos].mv == null) {
						rod[] inrods = setuprods(
								accumulator[0].spec, c[currpos].getval());
						for (int i= 0;i<inrods.length; ++i) {
								inrods[i].dontdraw = true;
						}
						display(manager, inrods, c[currpos].rect.x, c[currpos].rect.y,
								c[currpos].rect.width, c[currpos].rect.height);
						c[currpos].mv = inrods;
					}	
					//set up destination for movement
					if (fix1) {
						single = ((rod[]) c[currpos].mv)[0];
						single2 = accumulator[0];
					} else {
						single2 = ((rod[]) c[currpos].mv)[0];
						single = accumulator[0];
					}
					// Example: operand rect right edge 6000, c[0].rect.x 2000, rotated width 1000,
					// single2.w 1000 gives (8000-2000)/2 = 3000.
					int aroundy, aroundx=(
							c[currpos].rect.x+
							c[currpos].rect.width+c[0].rect.x-
							((single.depth(single.val)*
							single.spec.unit*16384/manager.screenwidth)+
							single2.w))/2;
					if (!cc.hasmissing()) {
						//totally multiplied
						single.nonum = true;
						single.startrotate = sharkGame.gtime();
						single.timerotate = MOVETIME;
						// Lines up the y1 values of the two rods. The difference is converted from
						// pixels to 16384 units.
						aroundy = single.y+
								(single2.y1-single.y1)*16384/manager.screenheight;
						
						single.moveto(
								aroundx+single.spec.unit*4*16384/manager.screenwidth,
								aroundy, MOVETIME);
						single2.nonum = true;
						single2.moveto(aroundx, single2.y,
								MOVETIME);
						lastact = MOVEFORMULT;
						nexttime = sharkGame.gtime()+MOVETIME*2;
						return;
					} 
					if (!calc1[0].hasmissing()) {
						target = (rod[]) calc1[0].mv;
					}
					else {
						target = (rod[]) calc2[0].mv;
					}
					diffrods = splitfordivide(target, single2.val );
					diffrect = new Rectangle(aroundx, 0,
							single.depth(single.val)*
							single.spec.unit*16384/manager.screenwidth, 0);
					// Cleared so that a later operator rebuilds the accumulator from term 0.
					accumulator = null;
					lastact = SPLITFORMULT;
					nexttime = sharkGame.gtime()+MOVETIME;
					return;
				} else if (c[currpos].op == 3) {
					// op 3: division
					sum.calc side = calc1[0]==cc?calc2[0]:calc1[0];
					int aroundx, aroundy;
					if (target!=null)
						removeMovers(target);
					this.fix1 = (c[currpos].getval()>2 && (side.getval()<=2)) || 
							c[currpos].getval()==10 || 
							(!c[currpos].hasmissing() && c[currpos].getval()>2);
					if (accumulator==null) {
						accumulator = setuprods(
							((rod[]) c[currpos].mv)[0].spec, c[0].getval());
						for (int i= 0;i<accumulator.length; ++i) {
							accumulator[i].dontdraw = true;
						}
						display(manager, accumulator, c[0].rect.x, c[0].rect.y,
								c[0].rect.width, c[0].rect.height);
					}
					if (c[currpos].mv == null) {
						rod[] inrods = setuprods(
							accumulator[0].spec, c[currpos].getval());
						for (int i= 0;i<inrods.length; ++i) {
							inrods[i].dontdraw = true;
						}
						display(manager, inrods, c[currpos].rect.x, c[currpos].rect.y,
							c[currpos].rect.width, c[currpos].rect.height);
						c[currpos].mv = inrods;
					}	
					if (side.mv == null) {
						rod[] inrods = setuprods(accumulator[0].spec, 
								side.getval());
						for (int i = 0;i<inrods.length;++i) inrods[i].dontdraw=true;
						display(manager,inrods, side.rect.x, side.rect.y,
								side.rect.width, side.rect.height);
						side.mv = inrods;
					}
					if (fix1) {
						// Copies are animated, so the original rods keep their place in the
						// expression.
						single2 = new rod(((rod[]) c[currpos].mv)[0]);
						single = new rod(((rod[]) side.mv)[0]);
						if (c[currpos].hasmissing())
							single2.dontdraw = true;
						if (side.hasmissing()) single.dontdraw = true;
					} else {
						single = new rod(((rod[]) c[currpos].mv)[0]);
						single2 = new rod(((rod[]) side.mv)[0]);
						if (c[currpos].hasmissing())
							single.dontdraw = true;
						if (side.hasmissing()) single2.dontdraw = true;
					}
					if (!c[currpos].hasmissing())
						((rod[]) c[currpos].mv)[0].notbg = true;
					if (!side.hasmissing())
						((rod[]) side.mv)[0].dontdraw = true;
					manager.addMover(single, single.x, single.y);
					manager.addMover(single2, single2.x, single2.y);
					if (c[0].hasmissing()) { 
						single.nonum = true;
						single.startrotate = sharkGame.gtime();
						single.timerotate = MOVETIME;
						aroundx = side.rect.x + 
								single.spec.unit*4*16384/manager.screenwidth; 
						// Lifts the rotated rod by the value difference, with one spec.dim row per
						// unit.
						aroundy = single.y - 
								(single2.val-single.val)*single.spec.dim*16384/
								manager.screenheight;						
						
						single.moveto(
								aroundx, aroundy, MOVETIME);
						single2.nonum = true;
						single2.moveto(side.rect.x, single2.y,
								MOVETIME);
						lastact = MOVEFORMULT;
						nexttime = sharkGame.gtime()+MOVETIME*2;
						return;
					} 
					target = (rod[]) c[0].mv;
		
					diffrods = splitfordivide((rod[]) c[0].mv, single2.val );
					diffrect = new Rectangle(side.rect.x, 0,
							single.depth(single.val)*
							single.spec.unit*16384/manager.screenwidth, 0);
					accumulator = null;
					lastact = SPLITFORMULT; 
					nexttime = sharkGame.gtime()+MOVETIME;
					return;
				}
			}
			if (!cc.hasmissing()) {
				// Once the group is fully computed, every operator sign except '=' is removed.
				for (int i = 0; i<cc.opmovers.length; ++i)
					if  (cc.opmovers[i].ch[0]!='=')
						manager.removeMover(cc.opmovers[i]);
		    }		
			
			// Stores the result rods so later groups can use this group as a term.
			cc.mv = accumulator;
			if (target==null) {
				nextactiongroup();
				return;
			}
			move(target, c[currpos=accumno].rect,MOVETIME);
			lastact = MOVEOVER;
			nexttime = sharkGame.gtime()+MOVETIME;

		}
		boolean anymoreaction() {
			// Unlike the add loop, this check does not test op.
			for (int i = currpos+1; i<c.length; ++i) {
				if (!c[i].hasmissing() &&
						i!= accumno &&
						getrod((rod[]) c[i].mv,currtype)!=null) 
					return true;
			}
			if (!wordlist.unitstart) {
			for (int l = currtype/10; l>0; l/=10)
				for (int i = 0; i<c.length; ++i) {
					if (!c[i].hasmissing() &&
						i!= accumno &&
						getrod((rod[]) c[i].mv,l)!=null) 
						return true;
				}
			} else {
				for (int l = currtype*10; l<u.tenpower[maxlen]; l*=10)
					for (int i = 0; i<c.length; ++i) {
						if (!c[i].hasmissing() &&
							i!= accumno &&
							getrod((rod[]) c[i].mv,l)!=null) 
							return true;
					}
				
			}				
			return false;
		}
		
	}	
}
