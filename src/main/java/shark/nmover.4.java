package shark;

import java.awt.Color;

/**
 * A mover that draws one fraction value and, through nextstep, animates one stage of a sum. The
 * stage depends on which of gotdiv, gotmult, gotadd or gotsub the sum has.
 */
public class nmover extends mover {
	public n fraction;      //current value to display
	public n originalfraction; // original value to display
	public n startat = n.n0;  //normal is to start at zero
	public n upto;
	public onesum sum;
	public int allowfor; //how big in the sum
						 // how big the fraction box is --if there is one
	public boolean showsplits=demoopt.showsplits;
	public boolean specialthings;
	public int splitinto; //how many sections to split into
	public boolean showall;//do we want the fraction mover to literally show the whole fraction
	public boolean usemarkers;
	public Color markerbg[];
	public Color wholescolor[];//the wholes of the fraction mover
	public int thingtot;//tot of the things before they were changed
	/**
	 * stepend is the game time at which the current step is due to finish.
	 */
	public int step; long stepend; //for animating
	/**
	 * Kinds used below: 1 lays values along x, using 15/16 of w after a w/32 margin; 2 lays them
	 * along y, using 29/32 of h; 8 draws with money; 3 and 6 have their own special cases.
	 */
	public byte type; //what kind of moving
	public Color fg,fgdark; //darker version of fg
	public Color bg=Color.gray;
	public n markers[];
	public int steptime=0;
	int steptot=1;
	nmover seps[];
	int steps[];
	n adjustto;
	n adjusttofrom=n.n0;
	boolean allwholes;
	boolean extrasplits;
	Color color1,color2;
	boolean contentsonly;
	boolean noarrow;
	boolean wantsep2;
	boolean extradiv;
	/**
	 * Boundaries of the segments drawn darker, in order. For example {0, whole of first, wholes of
	 * both, ...}.
	 */
	n darkerseg[];
	money money;
	int moneyw,moneyx,moneyy;//measurements for money
	/**
	 * Read once at construction. Movers spawned by nextstep clear both flags so they never split
	 * again.
	 */
	boolean vulgar1=fractionspec.hasvulgar1(),vulgar2=fractionspec.hasvulgar2();
	
	//advances the animation by one step, depending on the kind of sum and the 'type' of mover
	public void nextstep() {
		// Set before any branch, including the early vulgar returns, so every step gets its due
		// time.
		stepend=sharkGame.gtime()+steptime();
		// Step 0 shows the plain form. Step 1 spawns the (byte)2 form, which slides out from the
		// same place into the other half.
		if(vulgar2){
			if(step == 0) fraction=new n(originalfraction.v,originalfraction.d);
			else if(step == 1){
				nmover nm=new nmover(new n(originalfraction.v,originalfraction.d,(byte)2),type);
				nm.fraction=nm.originalfraction;
				nm.fg=fg;nm.bg=bg;
				nm.thingtot=thingtot;
				nm.steptot=0;
				// steptot 0 and cleared flags keep the spawned copy from running this split
				// itself.
				nm.vulgar2=false;
				nm.vulgar1=false;
				// Type 1 splits top and bottom: half height, moved down by h/2. Other types split
				// left and right: half width, moved right by w/2.
				if(type==1){nm.w=w;nm.h=h/2;manager.addMover(nm,x,y);nm.moveto(x,y+h/2,1000);}
				else {nm.w=w/2;nm.h=h;manager.addMover(nm,x,y);nm.moveto(x+w/2,y,1000);}
			}
			return;
		}
		// The mirror of vulgar2: the (byte)2 form shows first, and the plain form is the one
		// spawned.
		if(vulgar1){
			if(step == 0) fraction=new n(originalfraction.v,originalfraction.d,(byte)2);
			else if(step == 1){
				nmover nm=new nmover(new n(originalfraction.v,originalfraction.d),type);
				nm.fraction=nm.originalfraction;
				nm.fg=fg;nm.bg=bg;
				nm.thingtot=thingtot;
				nm.steptot=0;
				nm.vulgar1=false;
				nm.vulgar2=false;
				if(type==1){nm.w=w;nm.h=h/2;manager.addMover(nm,x,y);nm.moveto(x,y+h/2,1000);}
				else {nm.w=w/2;nm.h=h;manager.addMover(nm,x,y);nm.moveto(x+w/2,y,1000);}
			}
			return;
		}
		if(sum.gotdiv){
			if(step == 0) {
				originalfraction=fraction=sum.n_numbers[0];
				if(specialthings) originalfraction=fraction=n.div(fraction,thingtot);
				if(type==1||type==2) markers=new n[]{sum.n_numbers[0]};
			} else if(step == 1) {
				// Sections are the first value's denominator times the second's numerator. 3/4
				// with 2/1 gives 4*2 = 8.
				splitinto=sum.n_numbers[0].d*sum.n_numbers[1].v;
				showsplits=true;
			} else if(step == 2) { 
				originalfraction=fraction=sum.n_numbers[2];
				upto=sum.n_numbers[0];
				if(type==1||type==2) markers=new n[]{sum.n_numbers[2],sum.n_numbers[1]};
				if(specialthings) {
					upto=n.div(upto,thingtot);
					originalfraction=fraction=n.div(fraction,thingtot);
				}
				int splitinto2=sum.n_numbers[0].d*sum.n_numbers[1].v;
				if(type==1||type==2||allowfor==1){
					markerbg=new Color[]{Color.white,Color.white};
					// The numerator is rescaled to splitinto2 parts by integer division, which
					// truncates if d does not divide v*splitinto2. With 3/8 and 8 parts: 3*8/8 =
					// 3, so 3/8.
					markers=new n[]{new n(sum.n_numbers[2].v*splitinto2/sum.n_numbers[2].d,splitinto2,(byte)2),sum.n_numbers[0]};
				}
			}
		} else if(sum.gotmult) { 
			// Indexes n_numbers by step, so step must stay inside that array. Steps 0 and 1 are
			// overwritten below.
			originalfraction=fraction=sum.n_numbers[step];
			noarrow=true;
			if(!wordlist.multoption2(sum)){
				if(step == 0){
					originalfraction=fraction=sum.n_numbers[1];
					if(specialthings) originalfraction=fraction=n.div(fraction,thingtot);
					if(type==1||type==2) markers=new n[]{sum.n_numbers[1]};
				} else if(step == 1) {
					extradiv=true;
					originalfraction=fraction=sum.n_numbers[2];
					upto=sum.n_numbers[1];
					// Product of both denominators. 2/3 and 3/4 give 12 sections.
					int splitinto2=sum.n_numbers[0].d*sum.n_numbers[1].d;
					if(type==1||type==2||allowfor==1){
						markerbg=new Color[]{Color.white,Color.white};
						markers=new n[]{new n(sum.n_numbers[2].v*splitinto2/sum.n_numbers[2].d,splitinto2,(byte)2),sum.n_numbers[1]};
					}
					if(specialthings) {
						upto=n.div(upto,thingtot);
						originalfraction=fraction=n.div(fraction,thingtot);
					}
				}
			} else if(step == 0){
				fraction=sum.n_numbers[0];
				// In this option, step 0 divides by thingtot only for type 3.
				if(specialthings && type==3) originalfraction=fraction=n.div(fraction,thingtot);
				if(type==1||type==2) markers=new n[]{sum.n_numbers[0]};
			} else if(step == 1) {
				extradiv=true;
				originalfraction=fraction=sum.n_numbers[2];
				if(type==1||type==2) markers=new n[]{sum.n_numbers[2],sum.n_numbers[0]};
				upto=sum.n_numbers[1];
				if(specialthings) {
					upto=n.div(upto,thingtot);
					originalfraction=fraction=n.div(fraction,thingtot);
				}
			}
			// At step 2, fraction still holds n_numbers[2] from the top of this branch.
			if(step == 2&&specialthings) fraction=n.div(fraction,thingtot);
		} else if(sum.gotadd) { 
			// steps maps the animation step to a stage number. seps[0] shows the first value,
			// seps[1] the second, and seps[2] the result.
			switch(steps[step]){
			default:break;
			case 0: seps[0].fraction=sum.n_numbers[0];seps[0].showsplits=true;break;
			case 1: seps[1].fraction=sum.n_numbers[1];seps[1].showsplits=true;break;
			case 2: if(type==8){
					// moneyx accumulates the x offset used by the later money stages 3, 5 and 6.
					moneyx=seps[0].money.wholes(((nmover)seps[2]).x,steptime());
					
				} else {
					nmover nm=new nmover(new n(sum.n_numbers[0].val(),1),type);
					nm.fg=color1;
					if(type==8)w=moneyw*sum.n_numbers[0].val();
					else nm.w=seps[2].w;
					nm.allowfor=seps[2].allowfor;
					nm.h=seps[0].h;nm.usemarkers=true;
					if(type==1||type==2||type==6){nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;wantsep2=true;}
					// For type 1 the start shifts left by the difference of the two w/32 margins.
					// With w 320 and 160 this is 10-5 = 5.
					int popuplen=type==1?seps[2].w*1/32-seps[0].w/32:0;
					manager.addMover(nm,((nmover)seps[0]).x-popuplen,((nmover)seps[0]).y);
					nm.moveto(((nmover)seps[2]).x,((nmover)seps[2]).y+seps[2].h/2-nm.h/2,steptime());
					nm.temp=true;
					// wholescolor needs at least as many entries as the first value has wholes.
					for(int i=0;i<sum.n_numbers[0].rounddown();i++) seps[2].wholescolor[i]=color1;
				} 
				break;
			case 3: seps[2].fraction=sum.n_numbers[0].whole();
				if(type==8){seps[2].money.nval=seps[2].fraction;
					moneyx+=seps[1].money.wholes(((nmover)seps[2]).x+moneyx,steptime());
				} else {
					seps[2].darkerseg=new n[]{n.n0,sum.n_numbers[0].whole()};
					nmover nm=new nmover(new n(sum.n_numbers[1].val(),1),type);
					nm.fg=color2;
					nm.w=seps[2].w;
					nm.allowfor=seps[2].allowfor;
					nm.h=seps[0].h;nm.usemarkers=true;
					if(type==1||type==2||type==6){nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;wantsep2=true;
						seps[2].showall=true;
						if(type==6){
							nm.adjustto=new n(sum.n_numbers[0].rounddown(),allowfor);
							nm.adjusttofrom=n.n0;
						}
					}
					if(type==1){
						int popuplen=nm.w/32-seps[1].w/32;
						manager.addMover(nm,((nmover)seps[1]).x-popuplen,((nmover)seps[1]).y);
						int width=(nm.w*15/16-seps[1].w*15/16)/2;
						// Lands just after the first value's wholes, evaluated left to right. With
						// w=320, val=2 and allowfor=4: 320*15/16 = 300, then 300*2/4 = 150.
						nm.moveto(((nmover)seps[2]).x+seps[2].w*15/16*seps[2].fraction.val()/seps[2].allowfor,((nmover)seps[2]).y+seps[2].h/2-nm.h/2,steptime());
					} else if(type==2){
						manager.addMover(nm,((nmover)seps[1]).x,((nmover)seps[1]).y);
						nm.moveto(((nmover)seps[2]).x,((nmover)seps[2]).y-seps[2].h*29/32*sum.n_numbers[0].val()/seps[2].allowfor,steptime());
					} else {
						manager.addMover(nm,((nmover)seps[1]).x,((nmover)seps[0]).y);
						nm.moveto(((nmover)seps[2]).x+seps[2].w*seps[2].fraction.val()/seps[2].allowfor,((nmover)seps[2]).y+seps[2].h/2-nm.h/2,steptime());
					}
					nm.temp=true;
					// Offset by the first value's wholes so the second value's colours follow
					// them.
					for(int i=0;i<sum.n_numbers[1].rounddown();i++) seps[2].wholescolor[sum.n_numbers[0].rounddown()+i]=color2;
				} 
				break;
			case 4:seps[2].fraction=n.add(sum.n_numbers[0].whole(),sum.n_numbers[1].whole());
				// Both operands are split into the LCM of their denominators. 1/4 and 1/6 give 12,
				// and the marker for 1/4 becomes 1*12/4 = 3, so 3/12.
				seps[0].splitinto=seps[1].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
				seps[0].markers=new n[]{new n(sum.n_numbers[0].v*seps[0].splitinto/sum.n_numbers[0].d,seps[0].splitinto,(byte)2)};
				seps[0].markerbg=new Color[]{Color.white};
				seps[1].markers=new n[]{new n(sum.n_numbers[1].v*seps[1].splitinto/sum.n_numbers[1].d,seps[1].splitinto,(byte)2)};
				seps[1].markerbg=new Color[]{Color.white};
				break;
			case 5: seps[2].fraction=n.add(sum.n_numbers[0].whole(),sum.n_numbers[1].whole());
				if(type==8) {
					seps[2].money.nval=seps[2].fraction;
					moneyy=seps[0].money.coins(((nmover)seps[2]).x+moneyx,steptime());
				} else {
					seps[2].darkerseg=new n[]{n.n0,sum.n_numbers[0].whole()};
					// Moves only the remainder of the first value. Its width is one whole of
					// seps[0].
					nmover nm=new nmover(sum.n_numbers[0].rem(),type);
					nm.splitinto=seps[0].splitinto;
					nm.showsplits=true;nm.usemarkers=true;
					nm.fg=color1;
					nm.w=seps[0].w/seps[0].allowfor;
					nm.h=seps[0].h;
					if(type==6) {
						nm.allowfor=allowfor;
						nm.adjustto=new n(seps[2].fraction.rounddown(),allowfor);
						nm.adjusttofrom=new n(seps[0].fraction.rounddown(),allowfor);
						nm.contentsonly=true;
						nm.w=seps[0].w;
					}
					if(type==1||type==2){nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;wantsep2=true;
						seps[2].showall=true;
						nm.w=seps[0].w/seps[0].allowfor;
					}
					if(type==1){
						// Starts at the end of the first value's bar: margin plus val wholes
						// scaled to 15/16 of w.
						manager.addMover(nm,((nmover)seps[0]).x+seps[0].w/32+seps[0].w*15/16*seps[0].fraction.val()/seps[0].allowfor,((nmover)seps[0]).y);
						nm.moveto(((nmover)seps[2]).x+seps[2].w/32+seps[2].w*15/16*seps[2].fraction.v/seps[2].allowfor-nm.w/32,((nmover)seps[2]).y+seps[2].h/2-nm.h/2,steptime());
					} else if(type==2){
						nm.w=seps[0].w;nm.allowfor=seps[0].allowfor;
						manager.addMover(nm,((nmover)seps[0]).x,((nmover)seps[0]).y-seps[0].h*29/32*sum.n_numbers[0].val()/seps[0].allowfor);
						nm.moveto(((nmover)seps[2]).x,((nmover)seps[2]).y-seps[2].h*29/32*seps[2].fraction.val()/seps[2].allowfor,steptime());
					} else if(type==6) {
						manager.addMover(nm,((nmover)seps[0]).x,((nmover)seps[0]).y);
						nm.moveto(((nmover)seps[2]).x,((nmover)seps[2]).y,steptime());
					} else {
						manager.addMover(nm,((nmover)seps[0]).x+seps[0].w-nm.w,((nmover)seps[0]).y);
						nm.moveto(((nmover)seps[2]).x+seps[2].w*seps[2].fraction.v/seps[2].allowfor,((nmover)seps[2]).y+seps[2].h/2-nm.h/2,steptime());
					}
					nm.temp=true;
				} 
				break;
			case 6: if(type==8){
					seps[2].fraction=n.add(sum.n_numbers[0],sum.n_numbers[1].whole());
					seps[2].money.nval=seps[2].fraction;
					// Second argument is the cents of the first value. 7/4 gives 700/4 = 175, and
					// 175 % 100 = 75.
					if(moneyy==0)seps[1].money.coins(((nmover)seps[2]).x+moneyx,steptime());
					else seps[1].money.coins(((nmover)seps[2]).x+moneyx,sum.n_numbers[0].v*100/sum.n_numbers[0].d%100,steptime());
				} else {
					seps[2].darkerseg=new n[]{n.n0,sum.n_numbers[0].whole(),n.add(sum.n_numbers[0].whole(),sum.n_numbers[1].whole()),n.sub(sum.n_numbers[2],sum.n_numbers[1].rem())};
					seps[2].allwholes=false;
					if(fractionspec.hasfractions()) seps[2].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
					seps[2].fraction=n.add(sum.n_numbers[0],sum.n_numbers[1].whole());
					seps[2].upto=n.add(sum.n_numbers[0],sum.n_numbers[1].whole());
					nmover nm;
					// Looks ahead one entry, so steps must have one. Before stage 7, only the part
					// that completes the first value's last whole moves, so rem 3/4 moves 1/4.
					// seps[1] shrinks by that amount and starts at it.
					if(steps[step+1] == 7){
						nm=new nmover(n.sub(n.n1,sum.n_numbers[0].rem()),type);
						seps[1].fraction=n.sub(sum.n_numbers[1],nm.fraction);
						seps[1].startat=nm.fraction;
						seps[1].markers=null;
					} else nm=new nmover(sum.n_numbers[1].rem(),type);
					nm.splitinto=seps[1].splitinto;
					nm.showsplits=true;
					nm.adjustto=sum.n_numbers[0].rem();
					nm.usemarkers=true;
					nm.fg=color2;
					nm.w=seps[1].w/seps[1].allowfor;
					nm.h=seps[1].h;
					if(type==6) {
						nm.allowfor=allowfor;
						// The result scaled down by allowfor, so it is measured against the whole
						// box.
						nm.adjustto=new n(seps[2].fraction.v,seps[2].fraction.d*allowfor);
						nm.adjusttofrom=new n(seps[1].fraction.rounddown(),allowfor);
						nm.contentsonly=true;
						nm.w=seps[0].w;
					}
					if(type==1||type==2||type==6){nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;wantsep2=true;
						seps[2].showall=true;
					}
					if(type==1){
						manager.addMover(nm,((nmover)seps[1]).x+seps[1].w/32+seps[1].w*15/16*seps[1].fraction.val()/seps[1].allowfor,((nmover)seps[1]).y);
						nm.moveto(((nmover)seps[2]).x+seps[2].w/32+seps[2].w*15/16*seps[2].fraction.rounddown()/seps[2].allowfor-nm.w/32,((nmover)seps[2]).y+seps[2].h/2-nm.h/2,steptime());
					} else if(type==2){
						nm.w=seps[1].w;nm.allowfor=seps[1].allowfor;
						manager.addMover(nm,((nmover)seps[1]).x,((nmover)seps[1]).y-seps[1].h*29/32*sum.n_numbers[1].val()/seps[1].allowfor);
						nm.moveto(((nmover)seps[2]).x,((nmover)seps[2]).y-seps[2].h*29/32*seps[2].fraction.v/seps[2].fraction.d/seps[2].allowfor,steptime());
					} else if(type==6) {
						manager.addMover(nm,((nmover)seps[1]).x,((nmover)seps[1]).y);
						nm.moveto(((nmover)seps[2]).x,((nmover)seps[2]).y,steptime());
					} else {
						manager.addMover(nm,((nmover)seps[1]).x+seps[1].w-nm.w,((nmover)seps[1]).y);
						nm.moveto(((nmover)seps[2]).x+seps[2].w*seps[2].fraction.rounddown()/seps[2].allowfor,((nmover)seps[2]).y+seps[2].h/2-nm.h/2,steptime());
					}
					nm.temp=true;
				} 
				break;
			case 7: if(type==8){
					break;} 
				seps[2].darkerseg=new n[]{n.n0,sum.n_numbers[0].whole(),n.add(sum.n_numbers[0].whole(),sum.n_numbers[1].whole()),n.sub(sum.n_numbers[2],sum.n_numbers[1].rem())};
				seps[2].fraction=sum.n_numbers[2].whole();
				// Moves what seps[1] kept after stage 6 carried a whole. It starts where stage 6
				// left seps[1].startat.
				nmover nm=new nmover(seps[1].fraction.rem(),type);
				nm.splitinto=seps[1].splitinto;
				nm.showsplits=true;
				nm.adjusttofrom=seps[1].startat;
				nm.adjustto=n.n0;
				nm.usemarkers=true;
				nm.fg=color2;
				nm.w=seps[1].w/seps[1].allowfor;
				nm.h=seps[1].h;
				if(type==6) {
					nm.allowfor=allowfor;
					nm.adjustto=new n(seps[2].fraction.v,seps[2].fraction.d*allowfor);
					nm.adjusttofrom=new n(seps[1].fraction.rounddown(),allowfor);
					nm.contentsonly=true;
					nm.w=seps[0].w;
				}
				if(type==1||type==2) {
					nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;
				}
				if(type==6){
					manager.addMover(nm,((nmover)seps[0]).x,((nmover)seps[0]).y);
					nm.moveto(((nmover)seps[2]).x,((nmover)seps[2]).y,steptime());
				} else {
					manager.addMover(nm,((nmover)seps[1]).x+seps[1].w-nm.w,((nmover)seps[1]).y);
					nm.moveto(((nmover)seps[2]).x+seps[2].w*seps[2].fraction.rounddown()/seps[2].allowfor,((nmover)seps[2]).y+seps[2].h/2-nm.h/2,steptime());
				}
				nm.temp=true;
				break;
			// Restores the full second value with its marker, unless there are no splits or units
			// are shown.
			case 8: if(seps[1].splitinto!=0&&!fractionspec.hasunits()){
					seps[1].fraction= sum.n_numbers[1];
					seps[1].startat=n.n0;
					seps[1].markers=new n[]{new n(sum.n_numbers[1].v*seps[1].splitinto/sum.n_numbers[1].d,seps[1].splitinto,(byte)2)};
					seps[1].markerbg=new Color[]{Color.white};
				}
				seps[2].markerbg=new Color[]{Color.white};
				seps[2].allwholes=false;
				seps[2].fg=color2;
				if(fractionspec.hasfractions()) seps[2].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
				seps[2].fraction=seps[2].originalfraction=sum.n_numbers[2];
				if(type==8) seps[2].money.nval=seps[2].fraction;
				seps[2].darkerseg=new n[]{n.n0,sum.n_numbers[0].whole(),n.add(sum.n_numbers[0].whole(),sum.n_numbers[1].whole()),n.sub(sum.n_numbers[2],sum.n_numbers[1].rem())};
				seps[2].upto=n.add(sum.n_numbers[0],sum.n_numbers[1].whole());
				if(fractionspec.hasfractions()) {
					// Above one whole, a single result marker is shown. Otherwise the first value
					// is marked too, with a null background.
					if(sum.n_numbers[2].roundup()>1){
						seps[2].markers=new n[]{new n(sum.n_numbers[2].v*seps[2].splitinto/sum.n_numbers[2].d,seps[2].splitinto,(byte)2)};
						seps[2].markerbg=new Color[]{Color.white};
					} else { 
						seps[2].markers=new n[]{sum.n_numbers[0],new n(sum.n_numbers[2].v*seps[2].splitinto/sum.n_numbers[2].d,seps[2].splitinto,(byte)2)};
						seps[2].markerbg=new Color[]{null,Color.white};
					}
				} else seps[2].markers=new n[]{sum.n_numbers[2]};
				break;
			// One entry per marker. For a result of 5/8 the loop appends 1/8 to 4/8 and the array
			// holds 6 colours.
			case 9: seps[2].markerbg=new Color[2+sum.n_numbers[2].v-1];
				seps[2].markerbg[0]=null;seps[2].markerbg[1]=Color.white;
				for(int i=1;i<sum.n_numbers[2].v;i++){
					seps[2].markers=u.addn(seps[2].markers,new n(i,sum.n_numbers[2].d));
					seps[2].markerbg[2]=Color.white;
				}
				break;
			}
		} else if(sum.gotsub) { 
			switch(steps[step]){
			default:break;
			case 0: seps[0].fraction=sum.n_numbers[0];seps[0].showsplits=true;break;
			// The second value is drawn in background colour so it reads as taken away.
			case 1: seps[1].fg=type==2?manager.getBackground():seps[1].bg;
				seps[1].fraction=sum.n_numbers[1];seps[1].showsplits=true;break;
			case 2: {
				nmover nm=new nmover(new n(sum.n_numbers[1].val(),1),type);
				nm.fg=color2;
				nm.w=seps[1].w;
				nm.allowfor=seps[1].allowfor;
				nm.h=seps[0].h;nm.usemarkers=true;
				if(type==1||type==2||type==6){nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;wantsep2=true;
					seps[2].showall=true;
				}
				if(type==2){
					manager.addMover(nm,((nmover)seps[0]).x,((nmover)seps[0]).y);
					nm.moveto(((nmover)seps[1]).x,((nmover)seps[1]).y,steptime());
				} else {
					int popuplen=type==1?seps[1].w*1/32-seps[0].w/32:0;
					manager.addMover(nm,((nmover)seps[0]).x-popuplen,((nmover)seps[0]).y);
					nm.moveto(((nmover)seps[1]).x,((nmover)seps[1]).y+seps[1].h/2-nm.h/2,steptime());
				}
				nm.temp=true;
				// Sized by the first value's wholes, so the second value's wholes must not exceed
				// them.
				seps[0].wholescolor=new Color[sum.n_numbers[0].val()];
				for(int i=0;i<sum.n_numbers[1].val();i++) seps[0].wholescolor[i]=color2;
				} break;
			case 4: seps[1].upto=sum.n_numbers[1].whole();seps[1].fgdark=color2;
				seps[0].splitinto=seps[1].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
				// If the first remainder is not above the second, the first value is cut back to
				// its wholes. Example: 2 1/4 - 3/4 gives 2. Otherwise the second remainder comes
				// straight off: 2 3/4 - 1/4 gives 2 1/2.
				if(n.le(sum.n_numbers[0].rem(),sum.n_numbers[1].rem())) seps[0].upto=sum.n_numbers[0].whole();
				else seps[0].upto=n.sub(sum.n_numbers[0],sum.n_numbers[1].rem());
				seps[0].fgdark=color1;
				seps[0].fg=color2;
				seps[0].markers=new n[]{new n(sum.n_numbers[0].v*seps[0].splitinto/sum.n_numbers[0].d,seps[0].splitinto,(byte)2)};
				seps[0].markerbg=new Color[]{Color.white};
				seps[1].markers=new n[]{new n(sum.n_numbers[1].v*seps[1].splitinto/sum.n_numbers[1].d,seps[1].splitinto,(byte)2)};
				seps[1].markerbg=new Color[]{Color.white};
				break;
			case 5: seps[1].upto=sum.n_numbers[1].whole();seps[1].fg=type==2?manager.getBackground():seps[1].bg;
				seps[1].fgdark=color2;
				nmover nm;
				// Stage 12 next means the borrow path: the first value's whole remainder moves.
				// Otherwise only the second remainder moves, ending where it overlaps the first.
				if(steps[step+1] == 12){
					nm=new nmover(sum.n_numbers[0].rem(),type);
					seps[0].upto=sum.n_numbers[0].whole();
				} else {
					nm=new nmover(sum.n_numbers[1].rem(),type);
					nm.adjusttofrom=n.sub(sum.n_numbers[0].rem(),sum.n_numbers[1].rem());
					nm.adjustto=n.n0;
					seps[0].upto=n.sub(sum.n_numbers[0],sum.n_numbers[1].rem());
				}
				nm.splitinto=seps[0].splitinto;
				nm.showsplits=true;nm.usemarkers=true;
				nm.fg=color2;
				nm.w=seps[0].w/seps[0].allowfor;
				nm.h=seps[0].h;
				if(type==1||type==2||type==6) {
					nm.contentsonly=true;
					nm.showsplits=false;
					nm.noarrow=true;
					wantsep2=true;
					seps[2].showall=true;
				}
				if(type==1){
					manager.addMover(nm,((nmover)seps[0]).x+seps[0].w/32-nm.h/31+seps[0].w*15/16*seps[0].fraction.val()/seps[0].allowfor,((nmover)seps[0]).y);
					nm.moveto(((nmover)seps[1]).x+seps[1].w/32-nm.w/32+seps[1].w*15/16*seps[1].fraction.val()/seps[1].allowfor,((nmover)seps[1]).y+seps[1].h/2-nm.h/2,steptime());
				} else if(type==2){
					nm.w=seps[0].w;nm.allowfor=seps[0].allowfor;
					manager.addMover(nm,((nmover)seps[0]).x,((nmover)seps[0]).y-seps[0].h*29/32*seps[0].upto.v/seps[0].upto.d/seps[0].allowfor);
					nm.moveto(((nmover)seps[1]).x,((nmover)seps[1]).y-seps[1].h*29/32*seps[1].fraction.val()/seps[1].allowfor,steptime());
				} else {
					manager.addMover(nm,((nmover)seps[0]).x+seps[0].w-nm.w,((nmover)seps[0]).y);
					nm.moveto(((nmover)seps[1]).x+seps[1].w-nm.w,((nmover)seps[1]).y+seps[1].h/2-nm.h/2,steptime());
				}
				nm.temp=true;
				seps[0].fgdark=color1;seps[0].fg=color2;
				break;
			case 8:seps[0].markerbg=new Color[]{Color.white};
				seps[1].markerbg=new Color[]{Color.white};
				seps[2].fg=color1; 
				seps[2].allwholes=false;
				if(fractionspec.hasfractions()) seps[2].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
				seps[2].fraction=seps[2].originalfraction=sum.n_numbers[2];
				if(seps[2].splitinto!=0) {
					seps[2].markers=new n[]{new n(sum.n_numbers[2].v*seps[2].splitinto/sum.n_numbers[2].d,seps[2].splitinto,(byte)2)};
					seps[2].markerbg=new Color[]{Color.white};
				}
				break;
			case 10: seps[1].upto=n.add(sum.n_numbers[1].whole(),sum.n_numbers[0].rem());
				seps[0].upto=n.sub(sum.n_numbers[0],sum.n_numbers[1].rem());
				// Moves the part still owed after the first remainder is used up. 2 1/4 - 3/4: 3/4
				// - 1/4 = 1/2. It takes seps[0]'s type, not this mover's.
				nm=new nmover(n.sub(sum.n_numbers[1].rem(),sum.n_numbers[0].rem()),seps[0].type);
				nm.splitinto=seps[1].splitinto;
				nm.showsplits=true;
				nm.adjusttofrom=seps[0].upto.rem();
				nm.adjustto=seps[1].upto.rem();
				nm.usemarkers=true;
				nm.fg=color2;
				nm.w=seps[0].w/seps[0].allowfor;
				nm.h=seps[0].h;
				if(type==1||type==2||type==6) {
					nm.contentsonly=true;
					nm.showsplits=false;
					nm.noarrow=true;
					wantsep2=true;
					seps[2].showall=true;
				}
				if(type==1){
					// Starts one whole earlier than the first value's end, at the whole being
					// broken up.
					manager.addMover(nm,((nmover)seps[0]).x+seps[0].w/32+seps[0].w*15/16*(seps[0].fraction.val()-1)/seps[0].allowfor,((nmover)seps[0]).y);
					nm.moveto(((nmover)seps[1]).x+seps[1].w/32+seps[1].w*15/16*seps[1].fraction.val()/seps[1].allowfor,((nmover)seps[1]).y+seps[1].h/2-nm.h/2,steptime());
				} else if(type==2){
					nm.w=seps[0].w;nm.allowfor=seps[0].allowfor;
					manager.addMover(nm,((nmover)seps[0]).x,((nmover)seps[0]).y-seps[0].h*29/32*seps[0].upto.v/seps[0].upto.d/seps[0].allowfor);
					nm.moveto(((nmover)seps[1]).x,((nmover)seps[1]).y-seps[1].h*29/32*seps[1].upto.v/seps[1].upto.d/seps[1].allowfor,steptime());
				} else {
					manager.addMover(nm,((nmover)seps[0]).x+seps[0].w-seps[0].w/seps[0].allowfor-nm.w,((nmover)seps[0]).y);
					nm.moveto(((nmover)seps[1]).x+seps[1].w-nm.w,((nmover)seps[1]).y+seps[1].h/2-nm.h/2,steptime());
				}
				nm.temp=true;
				break;
			// Clears the cut-off on seps[1] and shows it fully in its dark colour.
			case 11: seps[1].upto=null;seps[1].fg=seps[1].fgdark;
				seps[0].fgdark=color1;
				nm=new nmover(sum.n_numbers[2],type);
				nm.fg=color1;
				nm.w=seps[2].w;
				nm.allowfor=seps[2].allowfor;
				nm.splitinto=seps[1].splitinto;
				nm.showsplits=true;
				nm.h=seps[0].h;nm.usemarkers=true;
				if(type==1||type==2||type==6) {
					nm.contentsonly=true;
					nm.showsplits=false;
					nm.noarrow=true;
					wantsep2=true;
					seps[2].showall=true;
				}
				if(type==1){
					manager.addMover(nm,((nmover)seps[0]).x+seps[0].w/32+seps[0].w*15/16*sum.n_numbers[1].val()/seps[0].allowfor,((nmover)seps[0]).y);
					nm.moveto(((nmover)seps[2]).x,((nmover)seps[2]).y+seps[2].h/2-nm.h/2,steptime());
				} else if(type==2){
					nm.w=seps[0].w;nm.allowfor=seps[0].allowfor;
					manager.addMover(nm,((nmover)seps[0]).x,((nmover)seps[0]).y-seps[0].h*29/32*sum.n_numbers[1].val()/seps[0].allowfor);
					nm.moveto(((nmover)seps[2]).x,((nmover)seps[2]).y,steptime());
				} else {
					manager.addMover(nm,((nmover)seps[0]).x+seps[0].w*sum.n_numbers[1].val()/seps[0].allowfor,((nmover)seps[0]).y);
					nm.moveto(((nmover)seps[2]).x,((nmover)seps[2]).y+seps[2].h/2-nm.h/2,steptime());
				}
				nm.temp=true;
				break;
			// Set before the next stage runs: both bars get LCM splits and the uptos for
			// borrowing.
			case 12: seps[0].extrasplits=true;
				seps[0].upto=n.sub(sum.n_numbers[0],sum.n_numbers[1].rem());
				seps[1].upto=n.add(sum.n_numbers[1].whole(),sum.n_numbers[0].rem());
				seps[0].splitinto=seps[1].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
				break;
			}
		}
	}
}
