/*
 * Runs a twelve-round estimation game: each round shows a target value and a movable
 * representation (an nmover, a ratio display or a picture mover), which the player adjusts and
 * then clicks to fix, scoring 0 to 10 by how close it is. The constructor fills nn with targets
 * for the current fractionspec mode; rounding and sum modes store pairs, so an odd index is a
 * second step. afterDraw drives the rounds: once the showdiff delay passes it advances curr1 and
 * curr, then either retargets the existing movers or, when nm is null, builds new ones. click
 * measures the distance, then scores it or rejects it and sets showdiff. Each popup shows one
 * round's score as a rising bar with a tune.
 */
package shark.games;

import java.awt.Color;
import java.awt.Graphics;

import shark.Demo_base;
import shark.demoopt;
import shark.demoratio;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.picnmover;
import shark.sharkGame;
import shark.sharkImage;
import shark.spokenWord;
import shark.sum;
import shark.u;
import shark.wordlist;

public class howclose extends sharkGame {

	/**
	 * Target values in play order; in rounding and sum modes they come in pairs, the even index
	 * being the start value and the odd index the answer to reach.
	 */
	n[] nn;
	/**
	 * Object counts parallel to nn, set only in the activity-4 mode; when non-null, afterDraw
	 * builds object-selection movers.
	 */
	n[] nnobj;
	/**
	 * The sums behind each pair in nn: sums[i] serves nn[2i] and nn[2i+1]. It is null outside sum
	 * modes.
	 */
	onesum[] sums;
	/**
	 * Points earned per index of nn, summed over visits; once curr1 passes nn.length, afterDraw
	 * uses it to revisit weak targets.
	 */
	int[] got;
	/**
	 * Wrong clicks in the current round; each costs two points in click, and it is reset whenever
	 * a new target is shown.
	 */
	int errtot;
	/**
	 * Rounds finished so far, which is also the index of the popup scored next; the game ends when
	 * it reaches wanted.
	 */
	int curr1=0;
	int curr;
	/**
	 * Rounds per game; it also sizes popups and the six-pair target arrays.
	 */
	int wanted=12;
	/**
	 * nm is the representation the player moves; nwant is the label showing the target value.
	 */
	nmover nm,nwant;
	picnmover picn;
	demoratio dr;
	/**
	 * 0 pairs each fraction with its whole-number rounding and 1 with its tenths rounding; the
	 * constructor turns 2 into -1, and any negative value means no rounding pairs.
	 */
	int round=fractionspec.round();
	/**
	 * Game time after which afterDraw ends the current round; 0 means nothing is pending.
	 */
	long showdiff;
	/**
	 * When set, afterDraw discards the current movers so that the next target gets newly built
	 * ones.
	 */
	boolean newshape;
	/**
	 * Total width of the popup row in screen units, where 1<<14 is the full width; each popup gets
	 * popupw/wanted.
	 */
	int popupw=1<<14;
	popup[] popups=new popup[wanted];
	/**
	 * Tune for popup.mark; it holds ten note letters, and a score of k plays the first k of them.
	 */
	String play=new String("3(50)A/B/4C/D/E/F/G/A/B/5C/");
	/**
	 * Set while a just-ratio round waits for its answer, so afterDraw builds nothing new and click
	 * stays live even though nm is null.
	 */
	boolean jrrunning;
	/**
	 * Blocks afterDraw while restart tears down and resets state.
	 */
	boolean restarting;
	boolean nonoise;

	public howclose(){
		errors=true;
		gamescore1=true;

		// Both branches set the same single option.
		if ((fractionspec.aresums && !fractionspec.compare) || fractionspec.over1() || !fractionspec.hasfractions())
			optionlist=new String[]{"howclose_nonoise"}	;
		else
			optionlist=new String[]{"howclose_nonoise"};
		nonoise=options.option("howclose_nonoise");

		peep=false;
		if (round==2) round=-1;
		// Rounding pairs from six fractions, e.g. 7/4: 100*7/4=175, so whole rounding gives
		// (175+50)/100=2 and tenths rounding gives (175+5)/10=18 over 10.
		if (round>=0){
			n[] fr=fractionspec.getn(wanted/2,wanted/2);
			nn=new n[fr.length*2];
			for (int i=0;i<fr.length;i++){
				nn[i*2]=fractionspec.type1(fr[i]);
				if (round==0) nn[i*2+1]=new n((100*fr[i].v/fr[i].d+50)/100,1);//rounded to a whole number
				else nn[i*2+1]=new n((100*fr[i].v/fr[i].d+5)/10,10,(byte)7);//rounded to tenths
			}
			}
		else{
			// Unit comparisons take one number from each sum, move it to twentieths if doubling it
			// leaves more than one decimal place, then take off whole units until roundup() is at
			// most 3.
			if (fractionspec.hasunits() && fractionspec.compare){
				onesum[] oss=fractionspec.getsums(wanted, wanted);
				nn=new n[oss.length];
				for (int i=0;i<nn.length;i++){
					if (fractionspec.hasmixedunits()) nn[i]=oss[i].n_numbers[u.rand(2)==0?0:1];
					else nn[i]=oss[i].n_numbers[0];
					// E.g. 7/40 doubled is 7/20, which has two places, so it becomes 7*20/40+1=4
					// over 20.
					if (n.mult(nn[i],2).decplaces()>1) nn[i]=new n(nn[i].v*20/nn[i].d+1,20,nn[i].type,nn[i].unit);
					while (nn[i].roundup() > 3)
						nn[i] = new n(nn[i].v - nn[i].d, nn[i].d, nn[i].type, nn[i].unit);
				}
			}
		else{
			if ((fractionspec.hasunits() || fractionspec.hasfractions()) && fractionspec.aresums && (fractionspec.hasadd() || fractionspec.hassub())){

				// Add/subtract sums: six are kept whose numbers have an LCM of at most 12.
				onesum[] oss=fractionspec.getsums(wanted*2, wanted*2);
				sums=new onesum[wanted/2];
				// j scans the batch; on reaching its last entry short of six, a fresh batch is
				// fetched and j restarts at 0 (-1 then j++), but if none was kept the first six
				// are copied unfiltered.
				for (int i=0,j=0;i<sums.length;){
					if (u.LCM(oss[j].n_numbers)<=12) sums[i++]=oss[j];
					if (j==oss.length-1 && i<sums.length){
						if (i==0){
							System.arraycopy(oss,0,sums,0,sums.length);
							break;
						}
						else{
							oss=fractionspec.getsums(wanted*2, wanted*2);
							j=-1;
						}
					}
					j++;
				}
				// With units, each step takes one whole unit off the operand picked by n.g and off
				// the result, until the result's roundup() is at most 3.
				if (fractionspec.hasunits()) for (int i=0;i<sums.length;i++){
						while (sums[i].n_numbers[2].roundup() > 3){
							if (n.g(sums[i].n_numbers[0],sums[i].n_numbers[1]))
								sums[i].n_numbers[0]=new n(sums[i].n_numbers[0].v - sums[i].n_numbers[0].d, sums[i].n_numbers[0].d, sums[i].n_numbers[0].type, sums[i].n_numbers[0].unit);
							else
								sums[i].n_numbers[1]=new n(sums[i].n_numbers[1].v - sums[i].n_numbers[1].d, sums[i].n_numbers[1].d, sums[i].n_numbers[1].type, sums[i].n_numbers[1].unit);
							sums[i].n_numbers[2]=new n(sums[i].n_numbers[2].v - sums[i].n_numbers[2].d, sums[i].n_numbers[2].d, sums[i].n_numbers[2].type, sums[i].n_numbers[2].unit);
						}
					}
				// Each sum yields its first operand then its result, so six sums fill twelve
				// entries.
				nn=new n[wanted];
				for (int i=0;i<sums.length;i++){
					nn[i*2]=sums[i].n_numbers[0];
					nn[i*2+1]=sums[i].n_numbers[2];
				}
				}
			else
			 if (fractionspec.hasfractions() && fractionspec.aresums && fractionspec.curr.activity!=4 && (fractionspec.hasmult() || fractionspec.hasdiv())){
				// Multiply/divide sums: six are taken from one batch of 24.
				onesum[] oss=fractionspec.getsums(wanted*2, wanted*2);
				sums=new onesum[wanted/2];
				for (int i=0,j=0;i<sums.length;){
					if (j==oss.length-1 && i<sums.length){
						if (i==0){
							System.arraycopy(oss,0,sums,0,sums.length);
							break;
						}
						else{
							oss=fractionspec.getsums(wanted*2, wanted*2);
							j=-1;
						}
					}
					j++;
				}
				nn=new n[wanted];
				for (int i=0;i<sums.length;i++){
					// The start value is the first operand when it is a fraction and the second is
					// whole; otherwise it is the second, e.g. numbers 2 and 3/4 start from 3/4.
					if (oss[i].n_numbers[0].d!=1 && oss[i].n_numbers[1].d==1) {
						nn[i*2]=sums[i].n_numbers[0];
						nn[i*2+1]=sums[i].n_numbers[2];
					}
					else {
						nn[i*2]=sums[i].n_numbers[1];
						nn[i*2+1]=sums[i].n_numbers[2];
					}
				}
				}
			else
			if (((fractionspec.haspercent() || fractionspec.hasfractions()) && fractionspec.curr.activity==4) && !fractionspec.overflow()) {

				// Activity 4: each target is a sum's first number, and its second number goes into
				// nnobj as the object count.
				onesum[] ns=fractionspec.getsums(wanted,wanted);
				nn=new n[ns.length];
				nnobj=new n[ns.length];
				for (int i=0;i<nn.length;i++){
					nn[i]=ns[i].n_numbers[0];
					nnobj[i]=ns[i].n_numbers[1];
				}
			}
			else {
				// Plain mode: eight values, shuffled for percentages, then passed to n.makechange.
				nn=fractionspec.getn(8,8);
				if (fractionspec.haspercent()) u.shuffle(nn);
				n.makechange(nn);
			}
		}}
		// nn may hold 8 or 12 entries while a game always runs wanted rounds.
		got=new int[nn.length];
		gamePanel.clearWholeScreen=true;
		if (!fractionspec.hasjustratio()) clickonrelease=true;
		buildTopPanel();
		markoption();
		errorView.getParent().setVisible(false);
		if (fractionspec.curr.activity==4 && demobutton!=null)
			topPanel.remove(demobutton);
	}
	
	/**
	 * Picks a help key by mode in the order units, decimals, fractions, percentages; fractions
	 * above 1 and activity-4 percentages get their own keys, and other modes set no help.
	 */
	void sethelp1(n frac){
		if (fractionspec.hasunits()) help("help_howcloseunit");
		else if (fractionspec.hasdecimals()) help("help_howclosedec");
		else if (fractionspec.hasfractions())
			if (frac.val()>1) help("help_howclose2");
			else help("help_howclose");
		else if (fractionspec.haspercent()){
			if (fractionspec.curr.activity==4) help("help_howclosepc2");
			else help("help_howclosepc");
		}


	}
	
	/**
	 * Used for the second step of rounding and sum pairs; frac is ignored.
	 */
	void sethelp2(n frac){
		help("help_howclosesum");
	}

	/**
	 * Clears round state so the next afterDraw, finding nm null, builds the first target afresh.
	 */
	public void restart(){
		restarting=true;
		super.restart();
		gamePanel.removeAllMovers();
		nonoise=options.option("howclose_nonoise");
		markoption();
		nm=nwant=null;
		showdiff=0;
		curr1=curr=0;
		dr=null;
		picn=null;
		newshape=jrrunning=false;
		// Restart refills nn with eight plain values, as in the last constructor branch,
		// unless nn holds rounding pairs, unit comparisons, sum steps or object-count questions.
		if (round<0 && !(fractionspec.hasunits() && fractionspec.compare) && sums==null && nnobj==null){
			nn=fractionspec.getn(8,8);
			n.makechange(nn);
		}
		got=new int[nn.length];
		spokenWord.flushspeaker(true);
		// A null first popup makes afterDraw build a new row instead of moving the old one.
		if (popups!=null) popups[0]=null;
		restarting=false;
	}

	/**
	 * Runs in two phases per call: first it ends a finished round once showdiff has passed, then
	 * it builds movers if nm is null.
	 */
	public void afterDraw(long gtime){
		if (completed || restarting) return;
		if (showdiff>0 && gtime>showdiff){
			showdiff=0;
			if (nwant!=null) nwant.expandvulgar=false;
			// After the twelfth round the movers are removed and the final message and score are
			// shown.
			if (++curr1>=wanted){
				this.removeMover(nwant);
				removeMover(nm);
				if (picn!=null) picn.removeall();
				if (dr!=null) dr.removeall();
				exitbutton(8192);
				int score=this.gametot1;
				String text;
				// With wanted 12: below 3 asks to try again and cancels the reward, 3 to 4 uses
				// "got", 5 to 9 "good", and 10 to 12 "wonderful" (36/8 is 4 in integer division).
				if (score<wanted/4){
					text=u.edit(rgame.getParm("tryagain"),score);
					cancelreward=true;
				}
				else {
					if (score>wanted*3/4) text=rgame.getParm("wonderful");
					else if (score>wanted*3/8) text=rgame.getParm("good");
					else text=rgame.getParm("got");
					text=u.edit(text,score);
				}
				showmessage(text,2048,2048,14336,6144);
				score(score);
			}
			else{
				if (delayedflip && !completed) flip();
				// Unplayed targets come in order; after that, the lowest got total other than curr
				// is chosen, only from totals under 20, falling back to 0. E.g. eight targets
				// leave four extra rounds for weak ones.
				if (curr1<nn.length)curr=curr1;
				else{
					int min=20;
					int amin = 0;
					for (int i=0;i<nn.length;i++) if (i!=curr && got[i]<min){
						min=got[i];
						amin=i;
					}
					if (min==20) curr=0;
					else curr=amin;
				}
				// Second step of a rounding pair: the same mover stays, marking the original
				// fraction, with the rounded value as the new target.
				if (round>=0 && (curr&1)==1){
					nm.markers=new n[]{nn[curr-1]};
					nm.mark=null;
					nm.originalfraction=nn[curr];
					nm.setvary();
					errtot=0;

					if (round==0) spokenWord.findandsay(rgame.getParm("dec0"));
					else spokenWord.findandsay(rgame.getParm("dec1"));
					sethelp2(nn[curr]);
				}
				else
				if (sums!=null && fractionspec.curr.activity!=4 && (curr&1)==1) {
					nm.upto=nn[curr-1];
					nm.sum=sums[curr/2];
					int lcm= u.LCM(sums[curr / 2].n_numbers);
					nm.originalfraction=new n(nn[curr].v*lcm/nn[curr].d, lcm, (byte) 2);
					// The comment on setvary says it clears allowfor, so the value is saved and
					// put back.
					int af=nm.allowfor;
					nm.setvary();//removes af
					if (fractionspec.hasunits() && nm.type==2) nm.showsplits=true;
					if (sums!=null) nm.allowfor=af;
					if (picn!=null && picn.person!=null) {
						picn.hadaction = false;

						addMover(picn.person, picn.person.x, picn.person.y);
						picn.person=null;
					}
					nwant.fraction=null;
					nwant.step=1;
					nwant.sum=sums[curr/2];
					//index of the operator
					int op0 = u.ops4.indexOf(sums[curr / 2].ops.charAt(0));
					// Operator index 2 sets multiplying and index 3 is spoken as dividing by the
					// second number; for the others, the spoken number is the operand not already
					// shown.
					if (op0==2) nm.multiplying=true;
					if (op0==3)
					spokenWord.findandsay(u.divide+" "+sums[curr/2].n_numbers[1].inwords());
					else
					if (nn[curr-1]== nwant.sum.n_numbers[0])
						spokenWord.findandsay(sum.sayop[op0][u.rand(sum.sayop[op0].length)] + " " + sums[curr / 2].n_numbers[1].inwords());
					else if (sums[curr / 2].n_numbers[0].v < sums[curr / 2].n_numbers[0].d) {
						nm.multiplying=false;//the unknown part is less than 1 - count up from it!
						spokenWord.findandsay(sums[curr / 2].n_numbers[0].inwords() + nmover.oftext + sums[curr / 2].n_numbers[1].inwords());
					}
					else
						spokenWord.findandsay(sum.sayop[op0][u.rand(sum.sayop[op0].length)] + " " + sums[curr / 2].n_numbers[0].inwords());
					sethelp2(nn[curr]);
				}
				else if (newshape || dr!=null){
					this.removeMover(nm);
					removeMover(nwant);
					if (picn!=null) picn.removeall();
					nm=null;
					if (picn!=null) removeMover(picn);
					picn=null;
					if (dr!=null) dr.removeall();
					dr=null;
					newshape=false;
					if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(1)) return;
				}
				else{
					// Object movers are rebuilt for the new target, and area movers are rebuilt
					// only when the whole-number part changes.
					if (nm.type==3) {
						removeMover(nm);
						removeMover(nwant);
						nm = new nmover(nn[curr], (byte) 3);
						addobjects();
					}
					else if (nm.type==4 && nn[curr].v/nn[curr].d!=nm.originalfraction.v/nm.originalfraction.d) {
						removeMover(nm);
						removeMover(nwant);
						nm = new nmover(nn[curr], (byte) 4);
						addarea();
					}
					else
					nwant.thingtot=0;
					if (picn!=null) {
						nm.markers=null;
						picn.resetaction();
					}
					nm.mark=null;
					nm.originalfraction=nn[curr];
					nm.setvary();
					if (fractionspec.hasunits() && nm.type==2) nm.showsplits=true;
					// With a picture, the range is bounded by picn's maxallow and minallow; in sum
					// modes it is the result's roundup, or the first operand's for subtraction.
					if (picn!=null) nm.allowfor=Math.max(picn.maxallow,Math.min(picn.minallow,nm.allowfor));
					else if (sums!=null) {
						if (fractionspec.hasmult() || fractionspec.hasadd())
							nm.allowfor=sums[curr/2].n_numbers[2].roundup();
						if (fractionspec.hassub())
							nm.allowfor=sums[curr/2].n_numbers[0].roundup();
					}
					// Type 0 movers start at a random hundredth when demoopt.vary is set,
					// otherwise at zero.
					nm.startat=(nm.type==0) && demoopt.vary? new n(u.rand(100),100):n.n0;
					nwant.fraction=nn[curr];
					nwant.step=nm.step;
					if (!fractionspec.hasadd() && !fractionspec.hassub() && (nm.type==0 && demoopt.showobjects ||
							nm.type==1 && demoopt.showobjects))
						nm.showthings();
					nwant.thingtot=(nm.showthings || nm.type==3)?nm.thingtot:0;
					errtot=0;
					nwant.say();
					sethelp1(nn[curr]);
					}
			}
		}
		// Second phase: it waits while a delay is pending or a just-ratio round runs.
		if (nm==null && !completed && !jrrunning && showdiff==0){
			errtot=0;
			sethelp1(nn[curr]);
			nmover.thing=null;
			if (nnobj!=null){
				nm=new nmover(nn[curr], (byte) 3);
				nm.thingtot=nnobj[curr].val();
				addobjects();
				nm.vary = true;
			}
			else
				if (fractionspec.hasjustratio()) {
				// Just-ratio rounds use a demoratio built from text; jrrunning keeps this block
				// from running again until click clears it.
				String text=fractionspec.getratios(nn[curr]);
				if (dr!=null) {
					dr.removeall();
					dr=null;
				}
				dr=new demoratio(text, 1<<14, (1<<16)/6, 0, 0, gamePanel, true,false);
					 dr.nonum2=true;
					 dr.vary=true;
					 jrrunning=true;
			}
			else
				if (fractionspec.hasratio()){
				// Ratio rounds take two calls: the first builds dr and the label, leaving nm null;
				// the next takes nm from dr.vary() and returns.
				if (dr!=null) {
					nm = dr.vary();
					return;
				}
				// 13653 is five sixths of 1<<14, leaving the left sixth for nwant.
				dr=new demoratio(nn[curr], 13653, (1<<16)/6, 2731, 0, gamePanel, true,false);
				dr.nonum2=true;
				dr.vary=true;
				nwant=new nmover(new n(nn[curr].v,nn[curr].d,(byte) 10),(byte) 5);
				nwant.fg=Color.black;
				nwant.w=(1<<14)/6;
				nwant.h=(1<<16)/6;
				addMover(nwant,0,0);
			}
			else
			if (fractionspec.hasunits()){
				// Unit rounds are built the same two-call way: the picture mover and label first,
				// then nm from picn.vv.
				if (picn!=null) {
					nm=picn.vv;
					nm.originalfraction=nm.fraction;
					nm.dontshowfr=false;
					nm.setvary();
					if (nm.type==2) nm.showsplits=true;
					nm.allowfor=Math.max(picn.maxallow,Math.min(picn.minallow,nm.allowfor));
					return;
				}
				picn=new picnmover(nn[curr]);
				gamePanel.bg=background=picn.im.getcolor(0);
				nwant=new nmover(nn[curr],(byte) 5);
				nwant.fg=Color.black;
				picn.w=13653;
				picn.h=(1<<16)/6;
				addMover(picn,(1<<14)-picn.w,0);
				nwant.w=2730;
				nwant.h=(1<<16)/6;
				addMover(nwant,0,0);
			}
		else{
				// Other modes get one nmover whose type, from wordlist.choosetype, decides the
				// layout below.
				nm=new nmover(nn[curr], wordlist.choosetype(nn[curr]));
				nm.setvary();
				if (round>=0) nm.showall=true;
				if (sums!=null && fractionspec.curr.activity!=4) {
					if (fractionspec.hasmult() || fractionspec.hasadd())
						nm.allowfor=sums[curr/2].n_numbers[2].roundup();
					if (fractionspec.hassub())
						nm.allowfor=sums[curr/2].n_numbers[0].roundup();
				}//gives range for lines
					popupw=1<<14;
					nwant=new nmover(nn[curr],(byte) 5);
					nwant.fg=Color.black;
					nwant.step=nm.step;
					nwant.thingtot=0;
					// Type 0 fills the right five sixths beside a one-sixth label; type 1 is a
					// full-width strip under a label; type 2 is a vertical bar at the right edge
					// and narrows the popup row to three quarters.
					switch (nm.type){
						case 0:
							nm.w=13653;
							nm.h=(1<<16)/6;
							addMover(nm,(1<<14)-nm.w,0);
							nwant.w=(1<<14)/6;
							nwant.h=(1<<16)/6;
							nwant.thingtot=(nm.showthings && !nm.specialthings)?nm.thingtot:0;
							addMover(nwant,0,0);
							break;
						case 1:
							nm.w=(1<<14);
							nm.h=2730;
							if (fractionspec.decimalplaces()>0 || nm.allowfor>1) nm.markwholes=true;
							addMover(nm,(1<<13)-nm.w/2,(1<<12));
							nwant.w=(1<<14);
							if (nm.showthings && !nm.specialthings){
								nwant.h=1<<11;
								nwant.leftjustify=true;
								nwant.thingtot=nm.thingtot;
							}
							else {
								nwant.h=1<<11;
								nwant.leftjustify=false;
								nwant.thingtot=0;
							}
							addMover(nwant,0,0);
							break;
						case 2:
							nm.h=10922+u.rand(5461);
							nm.w=2730;
							addMover(nm,(1<<14)-nm.w,(1<<13)-nm.h/2);
							nwant.w=1<<13;
							nwant.h=1<<11;
							addMover(nwant,0,(1<<13)-nwant.h/2);
							popupw=(1<<14)/4*3;
							break;
						case 3:
							addobjects();
							break;
						case 4:
							addarea();
							break;
					}
				}
			if (nwant!=null) nwant.say();
				// Popups are made once per game; afterwards they are only moved to the current
				// popupw spacing.
				if (popups[0]==null)
					for (int i=0;i<wanted;i++)
						popups[i]=new popup(i);
				else for (int i=0;i<wanted;i++)
					popups[i].tox=popups[i].x=popupw/wanted*i;
		}
	}

	/**
	 * Values above 1 get a wide block under a full-width label; others get a 10922-wide block at
	 * the right with a 5461-wide label at the left. margin keeps nm off the right edge.
	 */
	void addobjects(){
		int margin=204;
		if (nn[curr].v>nn[curr].d){
			nm.w=(1<<14)-margin;
			nm.h=9102;
			nm.fraction=nn[curr];
			addMover(nm,(1<<14)-nm.w-margin,2048);
			nwant=new nmover(nn[curr],(byte) 5);
			nwant.fg=Color.black;
			nwant.w=(1<<14);
			nwant.h=1820;
			addMover(nwant,0,0);
		}
		else{
			nm.w=(1<<16)/6-margin;
			nm.h=10922;
			nm.fraction=nn[curr];
			addMover(nm,(1<<14)-nm.w-margin,0);
			nwant=new nmover(nn[curr],(byte) 5);
			nwant.fg=Color.black;
			nwant.w=5461;
			nwant.h=10922;
			addMover(nwant,0,0);
		}
		if (!nm.specialthings) nwant.thingtot=nm.thingtot;
	}

	/**
	 * Needs an existing nwant, which it re-adds. Values above 1 and vertically divided shapes fill
	 * the right five sixths; other shapes are tall and narrow, and the popup row shrinks to two
	 * thirds.
	 */
	void addarea(){
		if (nn[curr].v>nn[curr].d){
			nm.w=13653;
			nm.h=(1<<16)/6;
			nwant.w=2730;
			nwant.h=(1<<16)/6;
			addMover(nm,(1<<14)-nm.w,0);
		}
		else
		if (nm.vertdivide){
			nm.w=13653;
			nm.h=(1<<16)/6;
			nwant.w=2730;
			nwant.h=(1<<16)/6;
			addMover(nm,(1<<14)-nm.w,0);
		}
		else{
			nm.w=(1<<16)/12;
			nm.h=(1<<16)/4;
			addMover(nm,(1<<16)/6,0);
			nwant.w=(1<<16)/12;
			nwant.h=(1<<16)/6;
			popupw=(1<<14)/3*2;
		}
		nwant.thingtot=0;
		addMover(nwant,0,0);
	}

	/**
	 * Returns false only after the last round; otherwise every click returns true, scored or not.
	 */
	public boolean click(int x, int y){
		if (curr1>=wanted) return false;
		if (nm !=null && nm.vary || jrrunning){
			if (fractionspec.hasjustratio() && dr!=null){
				// Result 1 scores (10 minus errors)/10 and moves on after 800 ms; result 2 counts
				// an error; any other result does nothing.
				switch (dr.clickonplus()){
					case 1:
						gamescore(new n(Math.max(0,10-errtot),10,(byte) 6));
						popups[curr1].mark(Math.max(0,10-errtot));
						jrrunning=false;
						showdiff=gtime+800;
						break;
					case 2:
						if (nwant!=null) error(nwant.showvalue);
						else error();
						errtot++;
						noise.groan();
						break;
				}
				return true;
			}
			// Ratio rounds measure against dr.varywant; types 9 and 7 compare with the target
			// rounded, e.g. 7/4 gives (14+4)/4/2=2 wholes or (140+4)/4/2=18 tenths; type 3 scores
			// 0 if n.e matches the selection, else 100.
			n diff;
			if (dr!=null) diff=n.abs(n.sub(dr.varywant, nm.fraction));
			else
			if (nn[curr].type==9) diff=n.abs(n.sub(new n((nn[curr].v*2+nn[curr].d)/nn[curr].d/2,1),nm.fraction));
			else
			if (nn[curr].type==7) diff=n.abs(n.sub(new n((nn[curr].v*10*2+nn[curr].d)/nn[curr].d/2,10),nm.fraction));
			else
				if (nm.type==4) diff=nm.areadiff(nn[curr],nm.fraction);
			else
				if (nm.type==3) {
					if (n.e(nn[curr], new n(nm.selthingtot, nm.thingtot))) diff=n.n0;
					else {
						diff=n.n100;
						error(nwant.showvalue);
						errtot++;
					}
				}
				else diff=n.abs(n.sub(nn[curr],nm.fraction));
			// Rejected without scoring when n.g(diff, 1/8) holds and the answer's whole-number
			// part differs from the target's; ratio and picture rounds skip this check.
			if (n.g(diff,new n(1,8)) && !fractionspec.hasratio() && picn==null && nm.fraction.v/nm.fraction.d!=nn[curr].v/nn[curr].d){
					error(nwant.showvalue);
					errtot++;
					noise.groan();
					return true;
				}
			// ddf is the points lost per unit of distance: six times the denominator but at least
			// 72; 200 or 70 with two or more decimal places; 60 with one; 100 or 60 for units.
			int ddf=Math.max(12,nn[curr].d)*6;
			if (fractionspec.decimalplaces()>=2)
				if (n.l(nm.fraction,n.ntenth) && nm.allowfor<=1) ddf=200;
				else ddf=70;
			else
			if (fractionspec.decimalplaces()==1)
				ddf=60;
			else
				if (fractionspec.hasunits()){
					if (nn[curr].d>10) ddf=100;
					else ddf=60;
				}
			// E.g. 1/24 off with ddf 72 and one earlier error gives 10-3-2=5, clamped to 0..10.
			int gotcor=Math.max(0,Math.min(10,10-diff.v*ddf/diff.d-errtot*2));
			// Plain rounds and first steps always end here; a second step ends only when the
			// distance costs no points.
			if ((sums==null && round<0) || (curr&1)!=1 || diff.v*ddf/diff.d<=0){
				nm.vary=false;
				nm.random=nm.wasrandom;
				nm.fraction=nm.originalfraction;
				if (fractionspec.hassub() && (curr&1)==1){
					nm.markers=new n[]{nm.upto,nm.fraction};
					nm.upto=null;
				}
				if (nm.random) newshape=true;
				if (!fractionspec.haspercent() && !fractionspec.hasunits()){
					nm.splitinto=nm.originalfraction.d;
					nm.showsplits=true;
				}
				if (dr!=null) dr.vary=false;
				if (!fractionspec.hasunits() && !fractionspec.hasratio()) //leave the decimal bits
					nm.mark=new n(nn[curr].v%nn[curr].d,nn[curr].d,nn[curr].type);
				if (fractionspec.hasvulgar()) nwant.expandvulgar=true;
				// The next round comes after a second, after the picture action plus 600 ms, or
				// after four seconds for a wrong object selection.
				showdiff=gtime+1000;
				int wait;
				if (picn!=null && (sums!=null || diff.v==0) && (wait=picn.action())>0) {
					showdiff=gtime+wait+600;
					picn.fr=nn[curr];
				}
				if (dr!=null && dr.picn!=null && diff.v==0 && (wait=dr.picn[dr.varywhich].action())>0) {
					showdiff=gtime+wait+600;
				}
				if (nm.type==3 && diff.v!=0) showdiff=gtime+4000;
				popups[curr1].mark(gotcor);
				// A perfect answer adds a whole point and forces a new shape; anything else adds
				// gotcor/10.
				if (gotcor==10) {
					newshape=true;
					gamescore(1);
				}
				else
					gamescore(new n(gotcor,10,(byte) 6));
				got[curr]+=gotcor;
				if (round>=0 && (curr&1)==1) newshape=true;
				if (fractionspec.hasunits()) newshape=true;
				// Finishing a sum says "= result", skips the bell, and waits until a second after
				// the speech ends.
				if (sums!=null && (curr&1)==1) {
					newshape=true;//time to start again
					popups[curr1].clangbell=false;
					nwant.step=2;
					spokenWord.findandsay("= "+nn[curr].inwords());
					showdiff=spokenWord.endsay2+1000;
				}
				if (picn!=null) {
					if (sums!=null && (curr&1)==1) 
						nm.markers=new n[]{nn[curr-1],nn[curr]};//mark multi
					else
						nm.markers=new n[]{nn[curr]};//mark div
				}
				if (dr!=null) dr.mark();
				return true;
			}
			else {
				// A unit sum step allows one hop: if n.e matches the answer to the start plus the
				// second number's whole part or its fractional part, the answer is kept as
				// extramarker with no penalty.
				if (fractionspec.hasunits() && nm.extramarker==null){
					n un=sums[curr / 2].n_numbers[1];
					int ival =un.val();
					n frac=un.fraction();
					if (ival>0 && n.e(nm.fraction, n.add(nn[curr-1],new n(ival,1))) ||
							frac.v!=0 && n.e(nm.fraction, n.add(nn[curr-1],frac))){
							nm.extramarker=new n(nm.fraction.v,nm.fraction.d,nn[curr].type, nn[curr].unit);//remember dist travelled
						return true;

					}
				}
				error(nwant.showvalue);
				errtot++;
				noise.groan();
				return true;
			}
		}
		return true;
	}
	
	/**
	 * One round's score bar in a slot popupw/wanted wide.
	 */
	class popup extends mover{
		int pos,ht,max;
		long startmark;
		sharkImage bell;
		boolean clangbell=true;

		popup(int i){
			pos=i;
			w=popupw/wanted;
			h=(1<<12);
			addMover(this,popupw/wanted*pos,(1<<14)-h);
		}
		
		/**
		 * One note per point: 1 stops after "A/", 3 after the first "C/", and 10 plays all; 0
		 * squashes, and nonoise silences the tune.
		 */
		void mark(int max){
			startmark=gtime;
			this.max=max;
			if (this.max==0) noise.squash();
			else
				if (this.max<3 && !nonoise) noise.play(play.substring(0,play.indexOf("AB".charAt(this.max-1))+2),true);
				else if (this.max<10 && !nonoise) noise.play(play.substring(0,play.indexOf("CDEFGAB".charAt(this.max-3),play.indexOf('C'))+2),true);
				else if (!nonoise) noise.play(play,true);
		}
		
		public void changeImage(long gtime2){
			if (startmark!=0){
				// ht rises one step every 50 ms up to max; reaching 10 rings the bell unless
				// clangbell is cleared, and shows a random bell image.
				ht=Math.min(max,(int)(gtime2-startmark)/50);
				if (ht==max){
					startmark=0;
					if (max==10) {
						if (!nonoise && clangbell) noise.bell();
						bell = sharkImage.random("howclose_bell_");
					}
				}
			}
		}
		
		/**
		 * Draws ht red chevrons upward from the bottom, h/10 apart, with any bell above the slot.
		 */
		public void paint(Graphics g, int x, int y,int w, int h){
			g.setColor(Color.red);
			for (int i=0;i<ht;i++){
				int yy=y+h-h/10*i;
				g.fillPolygon(new int[]{x+w/4,x+w/2,x+w*3/4, x+w/2},new int[]{yy+h/20, yy, yy+h/20,yy+h/20/2}, 4);
			}
			if (bell!=null)
				bell.paint(g,x,y-screenheight/16, w,screenheight/16);
		}
	}
}
