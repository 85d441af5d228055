package shark;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JWindow;

/**
	lets the user type in the missing parts of one or more sums,
	fraction sums being worked through step by step
*/
public class typesum extends mover {
	/** valid characters on keyboard containing them */
	public static String allowed = "0123456789£$¢€%" + u.decimals;
	/**
	 * Filled in typesum_frac with each non-digit character from allowed that occurs in the
	 * numbers' inwords() text, without duplicates, and then shuffled.
	 */
	char[] extras; // extra allowed characters
	/** font for units (smaller) if units */
	Font unitfont;
	/** if true keep the font once it has been sized */
	public boolean fixfont;
	/** metrics for units if units */
	FontMetrics unitm;
	/**
	 * When set, changeImage sizes and places this object over it every frame, and paint draws
	 * nothing while px is still 0.
	 */
	mover attachedto; // object we're attached to
	/** sums we have */
	public onesum sums[];
	/** total number of sums */
	int tot;
	/** index of the current input, -1 once the sum is finished */
	public int curr = 0;
	public int paintcurr;
	/** background, foreground, font and font metrics */
	public Color bg,fg;
	/**
	 * Setting font to null makes the next paint size it again for the onesum layout; m holds the
	 * metrics of that font.
	 */
	public Font font;
	public FontMetrics m;
	/** onscreen character if got an error */
	public static char[] errorchar;
	/** gametime until which the errorchar is shown and keys are ignored */
	long errortime;
	/** height and width we were last sized for */
	int oldht,oldw;
	/** inhibit background */
	public boolean nobg;
	/** force background */
	public boolean forcebg;
	/** record error if one occurs */
	public boolean waserror;
	/** left justify text */
	public boolean leftjustify;
	/** gametime at which the sum was completed */
	public long endtime;
	/**
	 * want is copied to oldwant when a sum finishes; in the noerrors fraction branch of keyboard
	 * each element of want is compared with realwant to set waserror.
	 */
	public static char[] want;
	public static char[] paintwant;
	public char[] oldwant;
	public char[] realwant;
	int[] pos;
	/** entered values as y+num/den
		[0] = y
		[1] = num
		[2] = den
	*/
	int[] fracvals;
	/** what we want the numerator and denominator of the answer to be */
	public n wantnum;
	/** highest common factor of the fraction being cancelled */
	int hcf;
	/**
	 * Always set equal to hcf when a cancelling step starts.
	 */
	int hcf2;
	/** mark text with these values as columns in paint */
	public int[] cols;
	/** want box for the answer */
	public boolean wantbox=true;
	/** common denominator being worked to */
	int lcm1;
	/** is user doing an answer or not */
	boolean gettinganswer;
	/** set once the second fraction has been multiplied up, so the answer comes next */
	boolean answernext;
	
	/**
	 * firstFrac and secondFrac are the fraction parts of the two operands and thirdFrac the full
	 * answer, which getanswer rebuilds with type byte 3.
	 */
	n firstFrac, secondFrac, thirdFrac;
	/**
	 * multFrac1 and multFrac2 hold the operands once rewritten over lcm1, filled in that order;
	 * multFrac3 holds the answer over lcm1 or the fraction left after taking out a whole part.
	 */
	n multFrac1, multFrac2, multFrac3, multFrac4;
	/**
	 * Every character is laid out on a grid whose cell width is the width of this digit, in paint
	 * and in drawString.
	 */
	char digitChar = '4';
	
	/**
	 * Created by typesum_frac when two added or subtracted fractions have different denominators;
	 * it is cleared once a correct common denominator is chosen or close runs.
	 */
	FractionBox fractionBox; 
	/** fraction box still to be added to the screen */
	boolean addgf2;
	/** list of input objects */
	public input inputs[];
	/** width change that triggers a font resize */
	public int changefont=1;
	/** if false the painted position is smoothed between paints */
	public boolean exactpos=true;
	/** true while the tens are being typed before the units */
	boolean reversingTU;
	/** list of sums as they will be filled in eventually (except remainders)
		[0] is for the main onesum
	*/
	public String[] finals;
	/** mid position when last did paint */
	Point lastmid = new Point(0,0);
	/** count number of times an error occurs */
	int errors;
	/** counts different wrong entries, after 3 the correct answer is shown */
	int showerrors;
	/** last wrong value the user entered */
	n lasterr;
	/** x centre to paint around, -1 if none */
	int rrmidx = -1;

	/** list of completed sums for user to see
		[0] is for the main onesum
	*/
	public String sf[],sf2[],errdisp[];
	/** answers are typed freely and only checked at the end */
	public boolean noerrors;
	/** true if doing a fraction sum */
	public boolean isfraction;
	/** true if doing decimals */
	public boolean isdecimal;
	/** true if doing addition/multiplication units */
	public boolean isunits;
	/**
	 * Set from fractionspec for a single fraction sum; the missing number then uses display()
	 * form, and the answer is padded so it must be ended with '='.
	 */
	public boolean ispercent;
	/** non-null if string has digits to be drawn with fractions */
	public n.nspec nspec;
	
	/**
	 * The text drawn in fraction mode. Pairs of "??" delimit boxes: adjustvals writes
	 * whole?numerator?denominator between the last two pairs, a "??v" marks the fraction being
	 * cancelled or multiplied, and the field after it holds the typed divisor or multiplier.
	 */
	public String sumstring;
	
	/**
	 * Version of sumstring with the working shown; keypadchange switches to it when working is
	 * turned on.
	 */
	public String longsumstring;
	
	/**
	 * Version of sumstring with a single answer box and no working; keypadchange switches to it
	 * when working is turned off.
	 */
	public String shortsumstring;

	/**
	 * These flags remember the vulgar state, whether a FractionBox was pending and which keypad
	 * each form of the sum needs, so keypadchange can restore them when the working option
	 * changes.
	 */
	boolean wasvulgar;
	boolean wasvulgar2;
	boolean wasaddgf2;
	boolean wasunits;
	boolean wasfractions;
	boolean wasshortu, wasshortfr;
	/**
	 * Lets a '-' be typed as the first character of an input.
	 */
	boolean negatives; // has got a sum with negative answers
	
	/**
	 * vulgar and vulgar2 mark a cancelling step whose divisor is typed straight into sumstring.
	 * multby marks a multiplying-up step, but multby() only honours it when working is shown or a
	 * short-form flag is set.
	 */
	public boolean vulgar;
	public boolean vulgar2;
	public boolean multby;
	/**
	 * Expected multiplier and expected new numerator when multiplying up; for example 3/4 taken to
	 * lcm1 12 gives multwant 12/4 = 3 and multwant2 3*12/4 = 9.
	 */
	int multwant;
	int multwant2;
	// === underlining ===
	/** list of from/to positions for underlining characters */
	public int []underline;
	/** sumstring before the last keypress */
	String restore;
	/**
	 * Whole-number parts of the first and second operand; later reused for the answer's whole
	 * part.
	 */
	int units;
	int units2;
	/**
	 * Set when a currency answer with no pence is missing, so "00" decimals are appended and '='
	 * at the decimal point is also accepted.
	 */
	boolean wholecurrency;
	/**
	 * Makes changeImage place fractionBox vertically only once.
	 */
	boolean gf2fixed;
	/**
	 * When true, an extra groan is played on the first error of a run.
	 */
	public boolean groanOnError = false;
/**
	constructor for 1 or more sums.
*/
public typesum(onesum sums[],mover attachedto,Color bg,boolean noerrors) {
	// Builds the masked rows, the inputs list and finals; a single fraction sum first picks its
	// mode from fractionspec, and add/subtract fractions leave early through typesum_frac.
	super(false);
	// Only the first sum's fromsum decides whether minus signs may be typed.
	negatives = sums[0].fromsum != null && sums[0].fromsum.negatives;
	// ic counts the input entries needed so that inputs can be sized after the loop.
	int ic=0;
	int[] positions=null;
	String s;
	String digits=null;
	String remx;
	int mx;
	this.noerrors=noerrors;
	this.sums=sums;
	this.bg=bg;
	curr=0;
	this.attachedto=attachedto;
	tot=this.sums.length;
	sf=new String[tot];
	errdisp=new String[tot];
	// The modes are tried in this order, so a spec with vulgar1 never reaches the ratio or percent
	// branches.
	if (sums.length==1 && sums[0].isfraction) {
		if (fractionspec.hasvulgar1())
			start_vulgar(sums[0].n_numbers[0]);
		else if (fractionspec.hasvulgar2())
			start_vulgar2(sums[0].n_numbers[0]);
		else if (fractionspec.hasratio()) {
			// The ratio is split into nine slots: leading digits, the rest up to ':', ':', digits
			// after the colon, their rest, '=', and the two sides of the second ratio. For example
			// "12xx:5yy" gives sa[0] "12", sa[1] "xx", sa[3] "5" and sa[4] "yy".
			String ss=new n(sums[0].sa[0]).display();
			String ss2=new n(sums[0].sa[2]).display();
			int i,colon;
			sums[0].sa=new String[9];
			i=u.scanfornot(ss,"0123456789");
			colon=ss.indexOf(':');
			sums[0].sa[0]=ss.substring(0,i);
			sums[0].sa[1]=ss.substring(i,colon);
			sums[0].sa[2]=":";
			ss=ss.substring(colon+1);
			i=u.scanfornot(ss,"0123456789");
			sums[0].sa[3]=ss.substring(0,i);
			sums[0].sa[4]=ss.substring(i);
			sums[0].sa[5]="=";
			colon=ss2.indexOf(':');
			sums[0].sa[6]=ss2.substring(0,colon);
			sums[0].sa[7]=":";
			sums[0].sa[8]=ss2.substring(colon+1);
			// One of the four numeric slots 0, 3, 6 or 8 is chosen at random to be missing.
			sums[0].missing=new int[] {0,3,6,8}[u.rand(4)];
		} else if (fractionspec.haspercent())
			ispercent=true;
		else if (fractionspec.hasunits())
			isunits=true;
		else if (fractionspec.hasfractions()) {
			// The fraction path sets up its own state and returns, so inputs stays null; paint and
			// keyboard never use it because isfraction is true.
			typesum_frac();
			return;
		}
		else 
			isdecimal=true;
		// The answer slot 4 holds a whole amount (v divisible by d), so it is rebuilt with type
		// byte 8 and sa[4] is redrawn from it.
		if (isunits && fractionspec.hascurrency() && sums[0].missing==4 && sums[0].n_numbers[2].v%sums[0].n_numbers[2].d==0) {
			wholecurrency=true; // decimals will be required after decimal point
			this.sums[0].n_numbers[2]=new n(sums[0].n_numbers[2].v,sums[0].n_numbers[2].d,
				(byte)8,sums[0].n_numbers[2].unit);
			this.sums[0].sa[4]=this.sums[0].n_numbers[2].toString();
		}
	}
	// svtu holds each row with the characters to type shown as '?', and is used to find each
	// input's column.
	String[] svtu=new String[tot];
	for (int x=0;x<tot;x++) {
		if (ispercent) {
			// Even slots hold numbers, with n_numbers index q/2; only the missing one uses
			// display().
			for (int q=0;q<this.sums[x].sa.length;q+=2)
				if (q==this.sums[x].missing)
					this.sums[x].sa[q]=this.sums[x].n_numbers[q/2].display();
				else
					this.sums[x].sa[q]=this.sums[x].n_numbers[q/2].toString();
			// addpad puts a '^' and one or two spaces after the answer, chosen at random; keyboard
			// turns Enter or '=' into '^', so the user must say where the answer ends.
			if (!this.noerrors)
				this.sums[x].sa[this.sums[x].missing]=addpad(this.sums[x].sa[this.sums[x].missing],new String[] {"^ ","^  "}[u.rand(2)]) ;
		} else {
			if (isdecimal || isunits) {
				for (int q=0;q<this.sums[x].sa.length;q+=2)
					this.sums[x].sa[q]=this.sums[x].n_numbers[q/2].display();
				if (wholecurrency && this.sums[x].sa[4].indexOf(u.decimal)<0) // whole amount still needs the decimals
					this.sums[x].sa[4]+=u.decimals+"00";
				// A missing decimal answer is padded with zeros to the places a worked sum shows.
				// For products the places add up, for add or subtract the larger count is used,
				// and for a quotient its own count. For example, 0.25 × 0.4 = 0.1 has dec 3 and
				// gets "00", giving 0.100.
				if (isdecimal && !isunits && this.sums[x].missing==4) {
					int dec;
					if (!this.sums[x].gotadd && !this.sums[x].gotsub)
						if (this.sums[x].gotmult)
							dec=this.sums[x].n_numbers[0].decplaces()+this.sums[x].n_numbers[1].decplaces();
						else // div
							dec=this.sums[x].n_numbers[2].decplaces();
					else
						dec=Math.max(this.sums[x].n_numbers[0].decplaces(),this.sums[x].n_numbers[1].decplaces());
					if (this.sums[x].n_numbers[2].decplaces()<dec) {
						if (this.sums[x].sa[4].indexOf(u.decimal)<0)
							this.sums[x].sa[4]+=u.decimals;
						this.sums[x].sa[4]+="000000".substring(0,dec-this.sums[x].n_numbers[2].decplaces());
					}
				}
				if (!this.noerrors)
					this.sums[x].sa[this.sums[x].missing]=
						addpad(this.sums[x].sa[this.sums[x].missing],
							new String[] {"^ ","^  "}[u.rand(2)]) ;
			} else {
				// Plain whole-number sums just get thousands separators in every slot.
				for (int q=0;q<this.sums[x].sa.length;q++)
					this.sums[x].sa[q]=u.addcommas(this.sums[x].sa[q]);
			}
		}
		// With noerrors each sum needs one input, otherwise one per character of the missing slot;
		// the pad is taken off again below.
		ic+=this.noerrors?1:this.sums[x].sa[this.sums[x].missing].length();
		s=this.sums[x].sa[this.sums[x].missing];
		remx=null;
		// For rounding sums only the text before '(' is masked; the bracketed part stays visible.
		if (fractionspec.round()>=0) {
			int ii=s.indexOf('(');
			this.sums[x].sa[this.sums[x].missing]="???????????????????????????????".substring(0,ii)+s.substring(ii);
		}
		else if (!isdecimal && !ispercent || this.noerrors)
			this.sums[x].sa[this.sums[x].missing]="???????????????????????????????".substring(0,this.noerrors?1:s.length());
		else {
			// Characters up to and including '^' are masked, but the spaces after it need no
			// typing, so ic is reduced. For example "2.5^  " has i 3, and ic drops by 2, leaving
			// the four inputs '2', '.', '5' and '^'.
			int i=s.indexOf('^');
			ic-=s.length()-i-1;
			this.sums[x].sa[this.sums[x].missing]="???????????????????????????????".substring(0,i+1)+s.substring(i+1);
		}
		// A remainder sits two slots after the missing one and is masked in the same way when it
		// is non-zero or fromsum asks for a zero remainder.
		if (this.sums[x].rem>0 || this.sums[x].rem==0 && this.sums[x].fromsum.remainder0) {
			ic+=this.noerrors?1:this.sums[x].sa[this.sums[x].missing+2].length();
			remx=this.sums[x].sa[this.sums[x].missing+2];
			this.sums[x].sa[this.sums[x].missing+2]="???????????????????????????????".substring(0,this.noerrors?1:remx.length());
		}
		// Ratio rows are joined with spaces except that the second ratio is written without them.
		if (this.sums[x].isfraction && fractionspec.hasratio())
			svtu[x]=this.sums[x].sa[0]+' '+this.sums[x].sa[1]+' '+
										this.sums[x].sa[2]+' '+
										this.sums[x].sa[3]+' '+
										this.sums[x].sa[4]+' '+
										this.sums[x].sa[5]+' '+ 
										this.sums[x].sa[6]+this.sums[x].sa[7]+this.sums[x].sa[8];
		else
			svtu[x]=u.combineString(this.sums[x].sa," ");
		// The real values are put back so that sf below is built from the unmasked slots.
		this.sums[x].sa[this.sums[x].missing]=s;
		if (remx!=null)
			this.sums[x].sa[this.sums[x].missing+2]=remx;
		if (this.sums[x].isfraction && fractionspec.hasratio())
			sf[x]=this.sums[x].sa[0]+' '+this.sums[x].sa[1]+' '+
										 this.sums[x].sa[2]+' '+
										 this.sums[x].sa[3]+' '+
										 this.sums[x].sa[4]+' '+
										 this.sums[x].sa[5]+' '+ 
										 this.sums[x].sa[6]+this.sums[x].sa[7]+this.sums[x].sa[8];
		else
			sf[x]=u.combineString(this.sums[x].sa," ");
		// In units mode a '+' inside the last slot is spaced out. The whole of slots 0 and 2 is
		// underlined when they and the answer contain '+'; the offset 3 covers the two spaces and
		// a one-character operator between them.
		if (isunits) {
			if (this.sums[x].sa[this.sums[x].sa.length-1].indexOf('+')>0) {
				mx=sf[x].lastIndexOf('+');
				sf[x]=sf[x].substring(0,mx)+" + "+sf[x].substring(mx+1);
			}
			if (!fractionspec.compare && this.sums[x].sa[4].indexOf('+')>0) {
				if (this.sums[x].sa[0].indexOf('+')>0)
					underline=new int[] {0,this.sums[x].sa[0].length()};
				if (this.sums[x].sa[2].indexOf('+')>0)
					underline=u.addint(underline,new int[] {3+this.sums[x].sa[0].length(),
								3+this.sums[x].sa[0].length()+this.sums[x].sa[2].length()});
			}
			// In units mode the masked row is rebuilt from sf: from '=' on, each digit, decimal
			// point or '^' becomes '?'. Its column goes into positions, and ic is recounted from
			// zero.
			svtu[x]=sf[x];
			digits="";
			int i=svtu[x].indexOf('=');
			ic=0;
			for (int u1=i;u1<svtu[x].length();u1++) {
				if ("0123456789".indexOf(svtu[x].charAt(u1))>=0 || svtu[x].charAt(u1)==u.decimal
					|| (isdecimal || isunits || ispercent) && svtu[x].charAt(u1)=='^') {
					digits+=svtu[x].charAt(u1);
					svtu[x]=svtu[x].substring(0,u1)+'?'+svtu[x].substring(u1+1);
					positions=u.addint(positions,u1); // position
					ic++;
				}
			}
			// With noerrors, an answer containing '+' has two separately typed parts and so needs
			// two inputs.
			if (this.noerrors)
				ic=(this.sums[x].sa[this.sums[x].missing].indexOf('+')>0)?2:1;
		}
		
		// Text handed to the game's error report when this row is answered wrongly.
		errdisp[x]=this.sums[x].displaymissing();
	}
	// creates aligned version
	sum.align(svtu);
	// replaces ? with spaces
	String[] svx=new String[svtu.length];
	// svx starts as the rows with blanks where input goes and is filled in as each input's
	// snapshot is taken.
	for (int x2=0;x2<svtu.length;x2++)
		svx[x2]=u.replaceString(svtu[x2],"?"," ");
	// sf is aligned too, because paint sizes the font from rows of its lengths.
	sum.align(sf);
	int loc;
	inputs=new input[ic];
	ic=0;
	int idx;
	for (int x=0;x<tot;x++) {
		// For decimals and percents only the characters up to '^' are typed; the trailing pad is
		// never an input.
		s=this.sums[x].sa[this.sums[x].missing];
		if ((isdecimal || ispercent) && !this.noerrors)
			s=s.substring(0,s.indexOf('^')+1);
		// Units inputs take their wanted characters from the digits collected above, at the
		// recorded positions.
		if (this.sums[x].isfraction && fractionspec.hasunits())
			s=digits;
		else if (this.sums[x].isfraction && fractionspec.round()>=0) {
			idx=s.indexOf('^');
			if (idx>=0) {
				s=s.substring(0,idx+1);
				// The array is reallocated to idx+1 entries, matching a single rounding sum.
				inputs=new input[idx+1];
			}
		}
		// Columns run on from the first '?' of the row, except in units mode, where each input
		// jumps to the next '?'.
		loc=svtu[x].indexOf('?');
		for (int z=0;z<(this.noerrors?1:s.length());z++) {
			inputs[ic]=new input();
			inputs[ic].wanted=s.charAt(z);
			inputs[ic].row=x;
			if (this.sums[x].isfraction && fractionspec.hasunits())
				inputs[ic].col=positions[z];
			else {
				inputs[ic].col=loc;
				// revTU marks the tens digit: the second-last character, or one whose next-but-one
				// character is not a digit. In "125" the '2' is marked, so with u.reverseTU the
				// user may type the units '5' first.
				inputs[ic].revTU=!this.sums[x].isfraction
										&& (z==s.length()-2 ||
											z<s.length()-2 && "0123456789".indexOf(s.charAt(z+2))<0);
			}
			// Each input gets the rows as they stand before its character, so paint can show
			// progress by drawing the current input's snapshot.
			inputs[ic].s=new String[tot];
			System.arraycopy(svx,0,inputs[ic].s,0,tot);
			// Writing the wanted character into svx makes it appear in the next input's snapshot;
			// with noerrors the whole expected answer is stored instead and checked at the end.
			if (!this.noerrors)
				svx[x]=svx[x].substring(0,loc)+inputs[ic].wanted+svx[x].substring(loc+1);
			else {
				inputs[ic].wantanswer=s;
				if (this.sums[x].isfraction && fractionspec.round()>=0) {
					idx=inputs[ic].wantanswer.indexOf('(');
					if (idx>=0)
						inputs[ic].wantanswer=inputs[ic].wantanswer.substring(0,idx);
				}
			}
			ic++;
			if (isunits)
				loc=svtu[x].indexOf('?',loc+1);
			else
				loc++;
		}
		// Once all inputs are made, svx is fully filled and becomes what paint shows after the
		// last key; units rows use sf instead.
		finals=svx;
		if (isunits) {
			finals=sf;
			// A gap in the recorded columns splits the answer: the first input keeps the digits
			// before the gap, and a second one, placed at the column after it, expects the rest.
			if (this.noerrors) {
				// split the answer where its digits are not next to each other
				for (int y=1;y<s.length();y++) {
					if (positions[y]!=positions[y-1]+1) {
						inputs[0].wantanswer=s.substring(0,y);
						if (inputs.length>1) {
							inputs[1]=new input();
							inputs[1].row=x;
							inputs[1].col=positions[y];
							inputs[ic].s=new String[tot];
							System.arraycopy(svx,0,inputs[ic].s,0,tot);
							inputs[ic].wantanswer=s.substring(y);
						}
					}
				}
			}
		}
		// Remainder inputs start at the first '?' at or after the column following the answer.
		if (this.sums[x].rem>0 || this.sums[x].rem==0 && this.sums[x].fromsum.remainder0) {
			remx=this.sums[x].sa[this.sums[x].missing+2];
			int loc2=svtu[x].indexOf('?',loc);
			for (int ii=0;ii<(this.noerrors?1:remx.length());ii++) {
				inputs[ic]=new input();
				inputs[ic].wanted=remx.charAt(ii);
				inputs[ic].row=x;
				inputs[ic].col=loc2;
				inputs[ic].s=new String[tot];
				System.arraycopy(svx,0,inputs[ic].s,0,tot);
				if (!this.noerrors)
					svx[x]=svx[x].substring(0,loc2)+inputs[ic].wanted+svx[x].substring(loc2+1);
				else
					inputs[ic].wantanswer=remx;
				ic++;
				loc2++;
			}
			finals=svx;
		}
		svtu[x]=u.replaceString(svtu[x],"?"," ");

	}
}
/** inserts pad after the last digit or ? in s
*/
String addpad(String s,String pad) {
	// Scans back from the end to the last digit or '?' and inserts pad after it; for example "3.5"
	// with "^ " becomes "3.5^ ".
	int i=s.length()-1;
	String s2="0123456789?";
	while (s2.indexOf(s.charAt(i))<0)
		i--;
	return s.substring(0,i+1)+pad+s.substring(i+1);
}
/** handles fraction sums by creating objects needed for keyboard entry 
	showing the correct answer etc. 
*/
void typesum_frac() {
		// Sets up a fraction sum: keypad, an empty answer box in sumstring, the expected value
		// wantnum, and, for add or subtract with unlike denominators, the step-by-step working
		// with a FractionBox.
		isfraction=true;
		keypad.sethelp("help_keypadfr");
		keypad.startsum=false;
		keypad.showworkoption(runningGame.currGameRunner.game,false);
		keypad.showall(runningGame.currGameRunner.game);
		fracvals=new int[] {0,0,0};
		curr=0;
		errorchar=null;
		nspec=new n.nspec();
		// The marker is inserted before the existing '?', so together they form the full
		// "??0?0?0??" box.
		sumstring=sf[0]=sums[0].displaymissing();
		int qmark=sumstring.indexOf('?');
		if (qmark>=0)
			sumstring=sumstring.substring(0,qmark)+"??0?0?0?"+sumstring.substring(qmark);
		for (int x=0;x<sums[0].n_numbers.length;x++) {
			char[] cc=sums[0].n_numbers[x].inwords().toCharArray();
			for (int y=0;y<cc.length;y++) {
				if (allowed.indexOf(cc[y])>=0 && !("0123456789".indexOf(cc[y])>=0)) {
					if (extras==null || !u.inlist(extras,cc[y]))
						extras=u.addchar(extras,cc[y]);
				}
			}
		}
		// Slots alternate number and operator, so the missing slot index halved gives the number
		// wanted.
		wantnum=sums[0].n_numbers[sums[0].missing/2];
		if (extras!=null)
			extras=u.shuffle(extras);
		// Unlike denominators in an add or subtract start the working: the user first picks a
		// common denominator, then multiplies each operand up.
		if (fractionspec.hasfractions() && (sums[0].gotadd||sums[0].gotsub) && sums[0].n_numbers[0].d!=sums[0].n_numbers[1].d) {
			keypad.startsum = (sums[0].n_numbers.length>2);
			units=sums[0].n_numbers[0].val();
			units2=sums[0].n_numbers[1].val();
			firstFrac=sums[0].n_numbers[0].fraction();
			secondFrac=sums[0].n_numbers[1].fraction();
			thirdFrac=sums[0].n_numbers[2];
			sumstring=sf[0] = sums[0].displaymissing();
			
			// The right side becomes two blank fraction boxes around the operator, each preceded
			// by its whole part when there is one, and led by "??b" when neither operand has a
			// whole part.
			sumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
				(units==0&units2==0?"??b":"")+
				(units>0?String.valueOf(units)+" ":"")+
				"??0?0?0??"+
				' '+sums[0].ops.charAt(0)+' '+
				(units2>0?String.valueOf(units2)+" ":"")+
				"??0?0?0??";
			// addgf2 makes the next changeImage add the box to the screen below or above the sum.
			fractionBox=new FractionBox();
			addgf2=true;
			this.wasaddgf2=true;
			longsumstring=sumstring;
			shortsumstring=sums[0].displaymissing();
			// The short form keeps a single answer box after '='.
			shortsumstring=shortsumstring.substring(0,sumstring.indexOf('=')+2)+"??0?0?0??";
			keypad.showworkoption(runningGame.currGameRunner.game,true);
			wasunits=true;
			wasfractions=false;
			wasshortu=false;
			wasshortfr=false;
			// With working hidden, the sum starts in short form and no FractionBox is shown.
			if (!keypad.show_sum_working) {
				sumstring=shortsumstring;
				keypad.showall(runningGame.currGameRunner.game);
				keypad.sethelp("help_keypadfr");
				addgf2=false;
			}
		} else {
			// Without working there is one box: it replaces the '?', or follows '=', or stands
			// alone when there is no '='.
			sumstring=sf[0] = sums[0].displaymissing();
			// may be a decimal (or incomplete sum)
			if (sumstring.indexOf('=')<0)
				sumstring="??0?0?0??";
			else if ((qmark=sumstring.indexOf('?'))>=0)
				sumstring=sumstring.substring(0,qmark)+"??0?0?0??"+sumstring.substring(qmark+1);
			else
				sumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+"??0?0?0??";
		}
	}
	/**
	 * Called when the working option changes. The long form is chosen if working is now on
	 * (show_sum_working at the start-sum step, show_working later), and its vulgar and FractionBox
	 * state is restored from the was* flags. Otherwise the short form is used with vulgar states
	 * cleared, so Enter checks the final answer directly. Typed values are discarded in both
	 * cases.
	 */
	public void keypadchange() {
		if ((keypad.startsum&&keypad.show_sum_working)||!keypad.startsum&&keypad.show_working) {
			if (longsumstring!=null) {
				sumstring=longsumstring;
				vulgar=wasvulgar;
				vulgar2=wasvulgar2;
				addgf2=wasaddgf2;
				if (fractionBox!=null)
					manager.removeMover(fractionBox);
				this.fracvals=new int[] {0,0,0};
				if (wasunits) {
					keypad.justunits(runningGame.currGameRunner.game);
					// The multiply help applies when multby is set, otherwise units or divide help
					// depending on whether a cancelling step is active.
					keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
				} else if (wasfractions) {
					keypad.justfractions(runningGame.currGameRunner.game);
					keypad.sethelp(multby?"help_keypad_top":"help_keypadfr2");
				} else {
					keypad.showall(runningGame.currGameRunner.game);
					keypad.sethelp("help_keypadfr");
				}
			}
		} else {
			sumstring=shortsumstring;
			vulgar2=false;
			vulgar=false;
			fracvals=new int[] {0,0,0};
			if (wasshortu) {
				keypad.justunits(runningGame.currGameRunner.game);
				keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
			} else if (wasshortfr) {
				keypad.justfractions(runningGame.currGameRunner.game);
				keypad.sethelp(multby?"help_keypad_top":"help_keypadfr2");
			} else {
				keypad.showall(runningGame.currGameRunner.game);
				keypad.sethelp("help_keypadfr");
			}
			if (fractionBox!=null)
				manager.removeMover(fractionBox);
			keypad.reactivate(runningGame.currGameRunner.game);
		}
	}
	/** sets up cancelling a fraction down to its lowest terms */
	void start_vulgar(n fraction) {
		// Sets up cancelling: the sum reads "f = ??vf ? ??0?0?0??", where digits typed before the
		// lone '?' form the divisor. For 6/8, hcf is 2 and the user types 2 and then 3/4.
		keypad.showworkoption(runningGame.currGameRunner.game,true);
		hcf=hcf2=u.HCF(fraction.v,fraction.d);
		this.vulgar=true;
		this.isfraction=true;
		this.fracvals=new int[] {0,0,0};
		curr=0;
		errorchar=null;
		nspec=new n.nspec();
		wantnum=new n(fraction.v,fraction.d);
		sumstring=sf[0] = fraction.toString()+" = ??v"+fraction.toString()+" ? ??0?0?0??";
		longsumstring=sumstring;
		wasvulgar=true;
		wasvulgar2=false;
		wasunits=true;
		wasfractions=false;
		wasshortu=false;
		wasshortfr=false;
		shortsumstring=fraction.toString()+" = ??0?0?0??";
		// With working hidden, vulgar is cleared and only the answer box is shown.
		if (!keypad.show_working) {
			vulgar=false;
			sumstring=shortsumstring;
			keypad.showall(runningGame.currGameRunner.game);
			keypad.sethelp("help_keypadfr");
		} else {
			keypad.justunits(runningGame.currGameRunner.game);
			keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
		}
	}
	/** sets up entering the multiplier and the numerator for a fraction */
	void start_vulgar2(n fraction) {
		// Sets up multiplying up with the denominator fixed at fraction.d: the expected multiplier
		// is the hcf and the expected numerator is fraction.v.
		keypad.showworkoption(runningGame.currGameRunner.game,true);
		hcf=hcf2=u.HCF(fraction.v,fraction.d);
		this.vulgar=true;
		this.isfraction=true;
		this.fracvals=new int[] {0,0,0};
		curr=0;
		errorchar=null;
		nspec=new n.nspec();
		wantnum=new n(fraction.v,fraction.d);
		multwant=hcf;
		multwant2=fraction.v;
		lcm1=fraction.d;
		n shown=new n(fraction.v,fraction.d);
		String viv="v"+shown.toString();
		// The box after the fraction has its denominator filled in, so only the numerator is
		// typed.
		sumstring=sf[0] = shown.toString()+" = ??"+viv+" ? ??0?0?"+String.valueOf(fraction.d)+"??";
		longsumstring=sumstring;
		shortsumstring=shown.toString()+" = "+
			"??"+viv+" "+String.valueOf(multwant)+" ?"+"?0?0?"+
			String.valueOf(fraction.d)+"?? ";
		multby=true;
		fracvals=new int[] {0,0,0};
		this.wasvulgar2=false;
		wasvulgar=false;
		wasunits=true;
		wasfractions=false;
		wasshortu=false;
		wasshortfr=true;
		keypad.showworkoption(runningGame.currGameRunner.game,true);
		if (keypad.show_working) {
			sumstring=longsumstring;
			fracvals=new int[] {0,0,0};
			keypad.justunits(runningGame.currGameRunner.game);
			keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
		} else {
			sumstring=shortsumstring;
			// In short form the multiplier is not typed, so it is preloaded as fracvals[2].
			fracvals=new int[] {0,0,multwant};
			keypad.justfractions(runningGame.currGameRunner.game);
			keypad.sethelp(multby?"help_keypad_top":"help_keypadfr2");
		}
		keypad.showworkoption(runningGame.currGameRunner.game,true);
		keypad.reactivate(runningGame.currGameRunner.game);
		wantbox=false;
	}
/** handles a key typed by the user,
	for fraction sums as well as onesums
*/
public void keyboard(KeyEvent e) {
	// Keys are ignored once the sum is finished and while an error character is still on show.
	if (curr<0 || sharkGame.gtime()<errortime)
		return;
	char c = e.getKeyChar();
	int keyCode=e.getKeyCode();
	// In fraction mode keypad.lastid chooses the box: 0 none, and 1 to 3 address fracvals[0] to
	// fracvals[2]; in cancelling or multiplying steps box 1 is the divisor field typed into
	// sumstring.
	if (isfraction) {
		int loc, loc2;
		if (keyCode==KeyEvent.VK_ENTER || c=='=') {
			keyboard_enter();
			return;
		}
		// Delete removes the last divisor digit, the character just before the '?', when there is
		// at least one; otherwise it clears the selected box.
		if (keyCode==KeyEvent.VK_DELETE) {
			if ((vulgar||vulgar2 || multby()) && keypad.lastid==1) {
				loc2=sumstring.indexOf(' ',sumstring.lastIndexOf("??v"))+1;
				if ((loc=sumstring.indexOf('?',loc2))<sumstring.indexOf(' ',loc2)
					&& loc>loc2) {
					loc--;
					sumstring=sumstring.substring(0,loc)+sumstring.substring(loc+1);
				}
				return;
			}
			if (keypad.lastid==0)
				return;
			fracvals[keypad.lastid-1]=0;
			if (multby())
				adjustvalsv();
			else
				adjustvals(); // change fracs to pass into fracvals[]
		} else {
			int digit="0123456789".indexOf(c);
			if (digit<0 || keypad.lastid==0)
				return;
			if (!vulgar && !vulgar2 && !multby()) {
				// Digits build the value in base ten; typing 1 then 2 gives 12.
				fracvals[keypad.lastid-1]=fracvals[keypad.lastid-1]*10+digit;
				adjustvals(); // change fracs to pass into fracvals[]
			} else if (keypad.lastid==1) { // display direct
				// Each divisor digit is checked at once; if keyboard_enter rejects it, the old
				// text comes back after a one-second pause.
				restore=sumstring;
				loc2=sumstring.indexOf(' ',sumstring.lastIndexOf("??v"))+1;
				if ((loc=sumstring.indexOf('?',loc2))<sumstring.indexOf(' ',loc2)) {
					sumstring=sumstring.substring(0,loc)+digit+sumstring.substring(loc);
					if (!this.noerrors && !keyboard_enter()) { // error, delete
						u.pause(1000);
						sumstring=restore;
					}
				} else if (this.noerrors) {
					// Once the divisor's '?' has been taken out by an accepted entry, later digits
					// in noerrors mode go in before the space.
					int j=sumstring.indexOf(' ',loc2);
					sumstring=sumstring.substring(0,j)+digit+sumstring.substring(j);
				}
			} else if (keypad.lastid>1) {
				// While multiplying up only the numerator box takes digits.
				if (multby()) {
					if (keypad.lastid!=2)
						return;
					fracvals[keypad.lastid-1]=fracvals[keypad.lastid-1]*10+digit;
					adjustvalsv(); // change value of v
				} else {
					fracvals[keypad.lastid-1]=fracvals[keypad.lastid-1]*10+digit;
					adjustvalsv2(); // change value of ?
				}
			}
		}
		return;
	} 
	if (this.noerrors) {
		if (keyCode==KeyEvent.VK_ENTER || c=='=') {
			if (isfraction) {
				if (curr>=inputs.length) {
					curr=-1;
					endtime=sharkGame.gtime();
					oldwant=want;
					for (int j=0;j<want.length;j++)
						if (want[j]!=realwant[j])
							waserror=true;
				}
				return;
			}
			// Enter does nothing until the current input has at least one character.
			if (inputs[curr].count<=0)
				return;
			// After the last input each typed answer is checked. It may still pass if it is a
			// whole currency amount written with or without the ".00", or, for decimals, if it
			// drops only trailing zeros. For example, with a want of "5.00", typing "5" passes the
			// whole-currency test.
			if (++curr>=inputs.length) { // done
				finals=inputs[curr-1].s;
				for (int q=0;q<inputs.length;q++) { // check
					int dot;
					if (!inputs[q].wantanswer.equals(inputs[q].gotanswer)
						&& (!wholecurrency
								|| ((dot=inputs[q].wantanswer.indexOf(u.decimal))>=0
										|| !inputs[q].gotanswer.equals(inputs[q].wantanswer+u.decimals+"00"))
										&& (dot<0 || !inputs[q].gotanswer.equals(inputs[q].wantanswer.substring(0,dot))))
						&& (!isdecimal || isunits || !decimalok(inputs[q].wantanswer,inputs[q].gotanswer))) {
						waserror=true;
						break;
					}
				}
				curr=-1;
				endtime=sharkGame.gtime();
				oldwant=want;
				font=null; // trigger onesum version of resize
			}
			return;
		} else if (keyCode==KeyEvent.VK_BACK_SPACE) {
			// Backspace edits the last row of every snapshot: it steps back to the previous input
			// when the column before is blank, removes one character and shifts same-row columns
			// left.
			if (inputs[curr].col>0) {
				int x,pos;
				x=inputs[curr].s.length-1;
				pos=inputs[curr].col;
				if (curr>0 && inputs[curr].s[x].charAt(pos-1)==' ') {
					curr--;
					x=inputs[curr].s.length-1;
					pos=inputs[curr].col;
				}
				if (inputs[curr].s[x].charAt(pos-1)!=' ') {
					inputs[curr].count--;
					inputs[curr].gotanswer=inputs[curr].gotanswer.substring(0,inputs[curr].gotanswer.length()-1);
					for (int q=curr;q<inputs.length;q++) {
						if (inputs[q].row==inputs[curr].row)
							inputs[q].col--;
						inputs[q].s[x]=
							inputs[q].s[x].substring(0,pos-1)+
							inputs[q].s[x].substring(pos);
					}
				}
				// When the expected answer has a comma at the new end, the comma that donoerrors
				// put in automatically is removed too.
				if (inputs[curr].wantanswer.length()>inputs[curr].count && 
					inputs[curr].wantanswer.charAt(inputs[curr].count)==u.commac) {
					x=inputs[curr].s.length-1;
					pos=inputs[curr].col;
					if (curr>0 && inputs[curr].s[x].charAt(pos-1)==' ') {
						curr--;
						x=inputs[curr].s.length-1;
						pos=inputs[curr].col;
					}
					if (inputs[curr].s[x].charAt(pos-1)!=' ') {
						inputs[curr].count--;
						inputs[curr].gotanswer=inputs[curr].gotanswer.substring(0,inputs[curr].gotanswer.length()-1);
						for (int q=curr;q<inputs.length;q++) {
							if (inputs[q].row==inputs[curr].row)
								inputs[q].col--;
							inputs[q].s[x]=
								inputs[q].s[x].substring(0,pos-1)+
								inputs[q].s[x].substring(pos);
						}
					}
				}
			}
			return;
		}
	}
	// A typed '.' is mapped to the decimal character u.decimal.
	if ((isdecimal||isunits) && c=='.')
		c=u.decimal;
	// Enter or '=' stands for the '^' end marker added by addpad.
	if ((isdecimal||ispercent||isunits) && !this.noerrors && (keyCode==KeyEvent.VK_ENTER||c=='=')) {
		c='^';
	} else if ((isdecimal||isunits) && c==u.decimal) {
		// decimal point allowed
	} else if (negatives && inputs[curr].count==0 && c=='-') {
		// leading minus allowed
	} else {
		if ("0123456789".indexOf(c)<0)
			return; // rest is irrelevant
	}
	// skip the optional leading zero before a decimal point
	if (!this.noerrors && curr==0 && inputs[curr].count==0 && c==u.decimal && inputs.length>1
			&& inputs[0].wanted=='0' && inputs[1].wanted==u.decimal)
		curr++;
	if (noerrors) {
		if (inputs[curr].count==0 && c==u.decimal)
			donoerrors('0'); // optional leading zero
		donoerrors(c);
	} else if (u.reverseTU && inputs[curr].revTU && !reversingTU && c==inputs[curr+1].wanted) {
		errors=0;
		reversingTU=true;
	} else if (inputs[curr].wanted==c) {
		errors=0;
		// After a units-first entry, the already typed units input is skipped as well; for "25",
		// typing 5 then 2 moves curr past both.
		if (reversingTU) {
			curr++;
			reversingTU=false;
		}
		if (++curr>=inputs.length) { // done
			curr=-1;
			endtime=sharkGame.gtime();
			oldwant=want;
			int loc,q;
			// When the sum is complete, the '^' and the spaces after it are taken out of the
			// finished row; a decimal row keeps one space if text follows.
			if ((isdecimal||isunits||ispercent) && (loc=finals[0].indexOf('^'))>=0) {
				for (q=loc+1;q<finals[0].length() && finals[0].charAt(q)==' ';q++)
				;
				if (isdecimal && q<finals[0].length())
					finals[0]=finals[0].substring(0,loc)+" "+finals[0].substring(q);
				else
					finals[0]=finals[0].substring(0,loc)+finals[0].substring(q);
			}
		} else if (inputs[curr].wanted==u.commac)
			curr++;
	} else if (wholecurrency && c==('^') && inputs[curr].wanted==u.decimal) { // ok too
		curr=-1;
		endtime=sharkGame.gtime();
		oldwant=want;
		finals[0]=finals[0].substring(0,finals[0].lastIndexOf(u.decimal));
	} else if (isdecimal && !isunits && c==('^') && decimalok()) { // ok
		finals[0]=decimalstrip(finals[0]);
		curr=-1;
		endtime=sharkGame.gtime();
		oldwant=want;
	} else if (manager.currgame!=null) {
		// wrong
		errorchar=new char[] {c==('^')?'=':c};
		// Keys are ignored for 1000 units of game time, which is also how long paint shows the
		// wrong character. Only the first error of a run costs a point, because errors resets on a
		// correct key.
		errortime=manager.currgame.gtime+1000;
		manager.currgame.error(errdisp[inputs[curr].row]);
		if (this.groanOnError)
			noise.groan();
		if (errors==0)
			manager.currgame.gamescore(-1);
		errors++;
	}
	return;
}

/** adds a typed character when errors are only checked at the end */
void donoerrors(char c) {
	// Appends c to the current answer and inserts it at the cursor in this and all later
	// snapshots, moving same-row columns right; a comma due next in the expected answer is added
	// as well.
	inputs[curr].gotanswer+=c;
	inputs[curr].count++;
	int x=inputs[curr].s.length-1;
	int pos=inputs[curr].col;
	for (int q=curr;q<inputs.length;q++) {
		if (inputs[q].row==inputs[curr].row)
			inputs[q].col++;
		inputs[q].s[x]=
			inputs[q].s[x].substring(0,pos)+
			c+
			inputs[q].s[x].substring(pos);
	}
	if (inputs[curr].wantanswer.length()>inputs[curr].count && 
		inputs[curr].wantanswer.charAt(inputs[curr].count)==u.commac) {
		inputs[curr].gotanswer+=u.commac;
		inputs[curr].count++;
		x=inputs[curr].s.length-1;
		pos=inputs[curr].col;
		for (int q=curr;q<inputs.length;q++) {
			if (inputs[q].row==inputs[curr].row)
				inputs[q].col++;
			inputs[q].s[x]=
				inputs[q].s[x].substring(0,pos)+
				u.commac+
				inputs[q].s[x].substring(pos);
		}
	}
}
/** true if everything still to be typed is a trailing zero after the decimal point */
boolean decimalok() {
	// Scans inputs up to '^'. It fails if anything untyped lies before the decimal point, if a
	// non-zero digit is untyped after it, or if the point was the last thing typed. With "2.50^"
	// and "2.5" typed, only the '0' remains, so it passes.
	boolean ok=true;
	boolean decimal=false;
	for (int q=0;q<inputs.length && inputs[q].wanted!='^';q++) {
		if (inputs[q].wanted==u.decimal) {
			decimal=true;
			if (curr==q+1)
				ok=false;
		} else if (q>=curr && !decimal) {
			ok=false;
			break;
		} else if (q>=curr && inputs[q].wanted!='0') {
			ok=false;
			break;
		}
	}
	return ok;
}	
/** true if got is s with only trailing decimal zeros left off */
boolean decimalok(String s1,String got) {
	// got must be a prefix of s1 that does not end on the decimal point, and everything left off
	// must come after the point and be '0'. "2.5" passes against "2.50", and "2" passes against
	// "2.00", but "2" fails against "2.50".
	boolean ok=true;
	int q;
	char[] cs1=s1.toCharArray();
	char[] cg1=got.toCharArray();
	int csl=cs1.length;
	int cgl=cg1.length;
	if (cgl>csl)
		return false;
	if (cg1[cgl-1]==u.decimal)
		return false;
	boolean decimal=false;
	for (q=0;q<cs1.length && ok;q++) {
		if (q<cgl && cs1[q]!=cg1[q])
			return false;
		if (cs1[q]==u.decimal) {
			decimal=true;
			if (q>cgl)
				return false;
		} else if (q>=cgl && !decimal) {
			ok=false;
			break;
		} else if (q>=cgl && cs1[q]!='0') {
			ok=false;
			break;
		}
	}
	return ok;
}
/**
 * Counts the untyped inputs before '^' and cuts that many characters before it, dropping the
 * marker and its pad as well; "2.50^ " with the '0' untyped becomes "2.5".
 */
String decimalstrip(String s1) {
	int q;
	int subbit=0;
	for (q=curr;q<inputs.length && inputs[q].wanted!='^';q++)
		subbit++;
	if ((q=s1.indexOf('^'))>=0)
		return s1.substring(0,q-subbit);
	return s1.substring(0,s1.length()-subbit);
}
/**
 * The multiplying-up state counts only when working is shown or a short-form flag is set.
 */
boolean multby() {
	return multby && (keypad.show_working || this.wasshortfr || this.wasshortu);
	}
/** handles user hitting enter - slightly different for vulgar fraction objects */
boolean keyboard_enter() {
	// Checks the current fraction step and rewrites sumstring for the next one. It returns true
	// when the step is accepted or needs no check, and false when it is incomplete or wrong; the
	// digit path in keyboard uses false to undo the key.
	int loc,loc2;
	int want2,want3;
	int num;
	int den;
	// The answer step after multiplying up: the numerator must equal multwant2. Once it does,
	// afteranswer decides whether a whole part, a cancelling step or nothing follows.
	if (multby() && gettinganswer) {
		if (fracvals[1]==0)
			return true;
		if (fracvals[1]!=multwant2) {
			if (!noerrors) {
				if (errors==0) {
					manager.currgame.error(sums[0].displaymissing());
					manager.currgame.gamescore(-1);
					if (this.groanOnError)
						noise.groan();
				}
				errors++;
				noise.groan();
				show(new n(multwant2,lcm1,(byte)3),new n(fracvals[1],1));
				return false;
			} else
				waserror=true;
		}
		newshow();
		adjustvals(); // change fracs to pass into fracvals[]
		afteranswer();
	} 
	// A plain answer box: a numerator without a denominator or the reverse is incomplete, and all
	// zeros means nothing was typed.
	if (!vulgar && !vulgar2 && !multby()) {
		if (fracvals[2]==0 && fracvals[1]!=0 || fracvals[1]==0 && fracvals[2]!=0)
			return false; // no denominator, no fraction part
		if (fracvals[0]==0 && fracvals[1]==0 && fracvals[2]==0)
			return false; // nothing entered
		// answer is really just an integer if fracvals[2]==0
		if (fracvals[2]>0 && 
				(fracvals[0]*fracvals[2]+fracvals[1])*wantnum.d!=wantnum.v*fracvals[2] 
			||	  fracvals[2]==0 && fracvals[0]*wantnum.d!=wantnum.v) {
			if (!noerrors) {
				if (errors==0) {
					manager.currgame.error(sums[0].displaymissing());
					manager.currgame.gamescore(-1);
					if (this.groanOnError)
						noise.groan();
				}
				errors++;
				noise.groan();
				int denom=fracvals[2]==0?1:fracvals[2];
				// Without compare, show receives null and the dialog shows the worked sum from
				// fractionspec.addworking.
				show(fractionspec.compare?wantnum:null,new n(fracvals[0]*denom+fracvals[1],denom,(byte)3));
				return false;	// ignore so far
			} else
				waserror=true;
			// With noerrors, a wrong but proper, fully cancelled fraction still ends the sum,
			// marked as an error.
			if (!u.commonfactor(fracvals[1],fracvals[2]) && (fracvals[1]<fracvals[2] || fracvals[1]==0)) {
				curr=-1;
				endtime=sharkGame.gtime();
				wantbox=false;
				return false;
			}
		}
		
		// A right value in the wrong form: the denominator differs, or the whole part does when
		// wantnum.type is neither 3 nor 4, or the numerator does for those types.
		if (fracvals[2]>0 && (fracvals[2]!=wantnum.d || (
				wantnum.type!=4 && wantnum.type!=3 && fracvals[0]!=wantnum.v/wantnum.d)
				|| ((wantnum.type==4||wantnum.type==3) && fracvals[1]!=wantnum.v))) {
			// answer okay but not in expected form
			if (sumstring.lastIndexOf("??")<sumstring.lastIndexOf("=")) {
				if (!noerrors) {
					if (errors==0) {
						manager.currgame.error(sums[0].displaymissing());
						manager.currgame.gamescore(-1);
						if (this.groanOnError)
							noise.groan();
					}
					errors++;
					noise.groan();
					show(wantnum,new n(fracvals[0]*fracvals[2]+fracvals[1],fracvals[2],(byte)3));
					return false;
				} else {
					waserror=true;
				}
				curr=-1;
				endtime=sharkGame.gtime();
				wantbox=false;
				return false;
			}
			// A numerator that divides exactly gets a new line for the whole number; for 8/4 a box
			// follows and the units keypad is shown.
			if (fracvals[1]%fracvals[2]==0) { // divide down
				loc=sumstring.lastIndexOf("??")+2;		
				sumstring=sumstring.substring(0,loc)+" = "+"??0?0?0??"+sumstring.substring(loc);
				fracvals=new int[] {0,0,0};
				keypad.justunits(manager.currgame);
				keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
			} else {
				loc2=sumstring.lastIndexOf("??")+2;		
				// A whole part plus an improper fraction, for example 1 5/4, is copied onto a new
				// line for the user to carry over.
				if (fracvals[1]>fracvals[2] && fracvals[0]>0) {	 // take out integer part
					lcm1=fracvals[2];
					loc=sumstring.lastIndexOf('=');
					if (loc<0)
						loc=0;
					else
						loc+=2;
					sumstring=sumstring.substring(0,loc)+
								String.valueOf(fracvals[0])+" "+
												(multFrac3=new n(fracvals[1],fracvals[2],(byte)3)).toString()+" = "+
												"??0?0?0??";
					fracvals=new int[] {0,0,0};
					keypad.showall(manager.currgame);
					keypad.sethelp("help_keypadfr");
					wantnum=new n(wantnum.v,wantnum.d);
				} else if (u.commonfactor(fracvals[1],fracvals[2])) { 
					keypad.showworkoption(runningGame.currGameRunner.game,true);
					loc=sumstring.lastIndexOf('=');
					wantnum=new n(wantnum.v,wantnum.d);
					if (loc<0)
						loc=0;
					else
						loc+=2;
					n reduced;
					sumstring=sumstring.substring(0,loc)+
									"??v"+(reduced=new n(fracvals[1],fracvals[2],(byte)3)).toString()+
									" ? ??"+String.valueOf(fracvals[0])+"?0?0??";
					units=fracvals[0];
					vulgar2=true;
					hcf=u.HCF(fracvals[1],fracvals[2]);
					fracvals=new int[] {0,0,0};
					shortsumstring=sumstring.substring(0,sumstring.lastIndexOf("??v"))+
							new n(
									reduced.v+
									reduced.d*units,reduced.d,
									units>0?(byte)2:(byte)3).toString()+" = "+"??0?0?0??";
					longsumstring=sumstring;
					wasvulgar2=true;
					wasvulgar=false;
					wasunits=true;
					wasfractions=false;
					wasshortu=false;
					wasshortfr=false;
					if (!keypad.show_working) {
						vulgar2=false;
						sumstring=shortsumstring;
						keypad.showall(runningGame.currGameRunner.game);
						keypad.sethelp("help_keypadfr");
					} else {
						keypad.justunits(runningGame.currGameRunner.game);
						keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
					}
				} else {
					// Only an improper fraction without whole part, such as 7/4, reaches the new
					// box below; a proper one in noerrors mode ends the sum as wrong.
					if (noerrors && (fracvals[1]<fracvals[2] || fracvals[1]==0)) {
						waserror=true;
						curr=-1;
						endtime=sharkGame.gtime();
						wantbox=false;
						return false;
					}
					sumstring=sumstring.substring(0,loc2)+" = "+"??0?0?0??"+sumstring.substring(loc2);
					fracvals=new int[] {0,0,0};
					keypad.showall(manager.currgame);
					keypad.sethelp("help_keypadfr");
				}
			}
		} else {
			curr=-1;
			endtime=sharkGame.gtime();
			wantbox=false;
			font=null; // force resize
		}
		newshow();
		return true;
	} // done, is answer
	// The divisor or multiplier field runs from start up to the space; loc is its '?' marker while
	// the field is still open.
	int start=sumstring.indexOf(' ',sumstring.lastIndexOf("??v"))+1;
	loc=sumstring.indexOf('?',start);
	loc2=sumstring.indexOf(' ',start);
	// These are the fraction being cancelled, scaled back up by hcf; with wantnum 3/4, hcf 2 and
	// no whole part they are 6 and 8.
	want2=wantnum.d*hcf;
	want3=(wantnum.v-units*wantnum.d)*hcf;
	int loc3=sumstring.lastIndexOf('=');
	// After a repeated cancel, the fraction to divide is the one after the later '=', up to
	// u.divs, and the field starts after u.divs.
	if (!multby && loc3>=0 && loc3>start) {
		n fr=new n(sumstring.substring(loc3+1,sumstring.indexOf(u.divs,loc3)));
		want2=fr.d;
		want3=fr.v;
		start=sumstring.indexOf(u.divs,loc3)+1;
	}
	// While the marker is still open the divisor is being checked: empty, 0 or 1 are refused.
	if (loc<loc2) {
		if (loc==start)
			return false;
		int b=Integer.parseInt(sumstring.substring(start,loc));
		if (b<2)
			return false;
		if (multby) {
			if (b!=multwant) {
				if (!noerrors) {
					if (errors==0) {
						manager.currgame.error(sums[0].displaymissing());
						manager.currgame.gamescore(-1);
						if (this.groanOnError)
							noise.groan();
					}
					errors++;
					noise.groan();
					show(new n(multwant,1),new n(b,1));
					return false;	// ignore so far
				} else
					waserror=true;
			}
		} else if ((want2<b || want3<b || want2%b!=0 || want3%b!=0)) { // bad
			if (!noerrors) {
				if (errors==0) {
					manager.currgame.error(sums[0].displaymissing());
					manager.currgame.gamescore(-1);
					if (this.groanOnError)
						noise.groan();
				}
				errors++;
				noise.groan();
				show(new n(u.HCF(want3,want2),1),new n(b,1));
				return false;
			} else
				waserror=true;
		}
		// Dropping the '?' closes the divisor field, so later digits go to the boxes.
		sumstring=sumstring.substring(0,loc)+sumstring.substring(loc+1);
		fracvals=new int[] {0,0,0};
		
		if (!multby()) {
			// The units keypad is offered only when the cancelled result is a whole number.
			if (noerrors || want3<want2 || (want3%want2!=0)) {
				keypad.justfractions(manager.currgame);
				keypad.sethelp(multby?"help_keypad_top":"help_keypadfr2");
			} else {
				keypad.justunits(manager.currgame);
				keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
			}
		} else {
			keypad.justfractions(manager.currgame);
			keypad.sethelp(multby?"help_keypad_top":"help_keypadfr2");
		}
		
	} else {
		if ((multby()) && fracvals[1]==0 || !multby && fracvals[0]==0 && (fracvals[1]==0||fracvals[2]==0))
			return false;
		
		int k;
		// Reads the accepted divisor back from the digits before the field's space.
		for (k=loc2-1;k>=start && "0123456789".indexOf(sumstring.charAt(k))>=0;k--)
			;
		int b=Integer.parseInt(sumstring.substring(k+1,loc2));
		den=fracvals[2]==0?1:fracvals[2];
		num=fracvals[0]*den+fracvals[1];
		// The boxes must equal the fraction divided exactly by b: for 6/8 with b 2, 3*2 = 6 and
		// 4*2 = 8.
		if (multby() && fracvals[1]!=multwant2 || !multby &&  (num*b!=want3 || den*b!=want2)) {
			// nearly there but not cancelled completely
			// or multby and not got top right yet
			if (!noerrors) {
				if (errors==0) {
					manager.currgame.error(sums[0].displaymissing());
					manager.currgame.gamescore(-1);
					if (this.groanOnError)
						noise.groan();
				}
				errors++;
				noise.groan();
				if (multby() && fracvals[1]!=multwant2) 
					show(new n(multwant2,lcm1,(byte)3),new n(fracvals[1],1));
				else
					show(new n(want3/b,want2/b,(byte)3),new n(num,den,(byte)3));
				return false;	// ignore so far
			} else
				waserror=true;
		}
		if (multby()) {
			// For a vulgar2 spec the multiplied fraction is the final answer.
			if (fractionspec.hasvulgar2()) {
				sumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
					new n(fracvals[1],lcm1,(byte)2).toString();
				curr=-1;
				endtime=sharkGame.gtime();
				wantbox=false;
				font=null; // force resize
				newshow();
				return true;
			}
			// The first multiplied operand goes into multFrac1 and the second into multFrac2;
			// getother decides whether another operand or the answer comes next.
			if (multFrac1==null)
				multFrac1=new n(fracvals[1],lcm1,(byte)3);
			else if (multFrac2==null)
				multFrac2=new n(fracvals[1],lcm1,(byte)3);
			getother();
			fracvals=new int[] {0,0,0};
		} else if (u.commonfactor(fracvals[1],fracvals[2])) {
			longsumstring=sumstring.substring(0,loc2)+"="+
									new n(fracvals[1],fracvals[2],(byte)3).toString()+u.divs+"? ??"+String.valueOf(units)+"?0?0??";
			vulgar2=true;
			hcf=hcf2=u.HCF(fracvals[1],fracvals[2]);
			sumstring=longsumstring;
			wasvulgar2=true;
			wasvulgar=false;
			wasunits=true;
			wasfractions=false;
			wasshortu=false;
			wasshortfr=false;
			fracvals=new int[] {0,0,0};
			keypad.showworkoption(manager.currgame,true);
			keypad.justunits(manager.currgame);
			keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
		} else {
			// An improper fraction with no common factor goes back to a full answer box on a new
			// line, leaving the cancelling state.
			if (fracvals[1]>fracvals[2]) { // back to start
				sumstring=sumstring+" = ??0?0?0??";
				fracvals=new int[] {0,0,0};
				wantnum=new n(wantnum.v,wantnum.d);
				vulgar=false;
				vulgar2=false;
				keypad.showworkoption(manager.currgame,false);
				keypad.showall(manager.currgame);
				keypad.sethelp("help_keypadfr");
			} else {
				sumstring=sumstring+"=";
				curr=-1;
				endtime=sharkGame.gtime();
				wantbox=false;
				font=null; // force resize
			}
		}
	}
	newshow();
	return true;
}
void adjustvals() {
	// Writes whole?numerator?denominator between the last two "??" pairs; fracvals {1,2,3} gives
	// "??1?2?3??".
	String s=String.valueOf(fracvals[0])+'?'+String.valueOf(fracvals[1])+'?'+String.valueOf(fracvals[2]);
	int last=sumstring.lastIndexOf("??");
	int before=sumstring.lastIndexOf("??",last-1);
	sumstring=sumstring.substring(0,before+2)+s+sumstring.substring(last);
}
void adjustvalsv() {
	// In the answer step it replaces the numerator field before the final "??": "??0?0?12??" with
	// 9 becomes "??0?9?12??". Otherwise it writes the numerator of the box that follows the "??v"
	// fraction.
	String s=String.valueOf(fracvals[1]);
	if (gettinganswer) {
		int last=sumstring.lastIndexOf("??");
		int end=sumstring.lastIndexOf('?',last-1);
		int begin=sumstring.lastIndexOf('?',end-1)+1;
		sumstring=sumstring.substring(0,begin)+s+sumstring.substring(end);
	} else {
		int v=sumstring.lastIndexOf("??v");
		int after=sumstring.indexOf("??",v+3)+2;
		int begin=sumstring.indexOf("?",after)+1;
		int end=sumstring.indexOf("?",begin);
		sumstring=sumstring.substring(0,begin)+s+sumstring.substring(end);
	}
}
void adjustvalsv2() {
	// Writes numerator?denominator into the box after the "??v" fraction, keeping its whole-part
	// field.
	String s=String.valueOf(fracvals[1])+"?"+String.valueOf(fracvals[2]);
	int v=sumstring.lastIndexOf("??v");
	int after=sumstring.indexOf("??",v+3)+2;
	int begin=sumstring.indexOf("?",after)+1;
	int end=sumstring.indexOf("??",begin);
	sumstring=sumstring.substring(0,begin)+s+sumstring.substring(end);
}
/**
 * Runs each frame in the 0 to 16384 coordinate space scaled by the screen size: it adds or moves
 * fractionBox, follows attachedto, and keeps clear of the on-screen keyboard and the fraction
 * keypad.
 */
public void changeImage(long l) {
	if (addgf2) {
		keypad.shownone(manager.currgame);
		keypad.sethelp(null);
		// The box goes below the sum when it fits, otherwise above it.
		int top=y+h<16384-fractionBox.h?y+h:y-fractionBox.h;
		manager.addMover(fractionBox,0,top);
		keypad.sethelp("help_keypad_gf");
		addgf2=false;
	} else if (fractionBox!=null) {
		int right=16384;
		// When the fraction box would run under the keypad, its width is cut to stop at the
		// keypad's left edge.
		if ((keypad.keypadname!=null || manager.currgame.keypadfraction)
				&& fractionBox.y+fractionBox.h>16384-keypad.keypadheight(manager.currgame)*16384/manager.screenheight
				&& fractionBox.x+fractionBox.actualw*16384/manager.screenwidth>keypad.keypadwidth(manager.currgame)*16384/manager.screenwidth) {
			right=16384-keypad.keypadwidth(manager.currgame)*16384/manager.screenwidth;
			fractionBox.w=right;
		}
		fractionBox.x=fractionBox.tox=Math.max(0,Math.min(right-fractionBox.actualw*16384/manager.screenwidth,x+w/2));
	}
	// When attached, w ends up fixed at 5461 whatever the earlier line computed, and h is at least
	// 1365 per sum; the sum is centred on the attached shape.
	if (attachedto!=null) {
		if (attachedto instanceof simplefish) {
			Rectangle r;
			if ((r=((simplefish)attachedto).frontim.getRect(1))!=null) {
				rrmidx=r.x+r.width/2;
				h=r.height/2*16384/manager.screenheight;
				w=r.width*7/8*16384/manager.screenwidth;
				w=5461;
				h=Math.max(h,1365*sums.length);
				x=tox=(r.x+r.width/2)*16384/manager.screenwidth-w/2;
				y=toy=(r.y+r.height/2)*16384/manager.screenheight-h/2;
			}
		} else if (attachedto instanceof fish) {
			Rectangle r=((fish)attachedto).mouthrect();
			rrmidx=r.x+r.width/2;
			h=r.height/2*16384/manager.screenheight;
			w=r.width*3/4*16384/manager.screenwidth;
			w=5461;
			h=Math.max(h,1365*sums.length);
			x=tox=Math.max(0,Math.min(16384-w,(r.x+r.width/2)*16384/manager.screenwidth-w/2));
			y=toy=(r.y+r.height/2)*16384/manager.screenheight-h/2;
		} else {
			h=sums.length*attachedto.h/8;
			w=Math.max(attachedto.w/2,manager.screenwidth/10);
			w=5461;
			h=Math.max(h,1365*sums.length);
			x=tox=attachedto.x+attachedto.w/2-w/2;
			y=toy=attachedto.y+attachedto.h/4-h/2;
		}
	}
	Dimension dim=manager.currgame.keyboardDimIfNotResizing();
	if (dim!=null && !noerrors) {
		// keep clear of the on screen keyboard
		if (x+w>16384-dim.width*16384/manager.screenwidth
				&& y+h>16384-dim.height*16384/manager.screenheight)
			y=toy=Math.max(0,16384-dim.height*16384/manager.screenheight-h);
		if (manager.currgame.keypadfraction) {
			int left=16384-keypad.keypadwidth(manager.currgame)*16384/manager.screenwidth;
			int top=16384-keypad.keypadheight(manager.currgame)*16384/manager.screenheight;
			if (y+h*2>top && x+w>left)
				y=toy=Math.max(0,top-h*2);
		}
	}
	// fractionBox is placed once, above the sum in the top half of the screen and below it
	// otherwise.
	if (fractionBox!=null && y!=0 && attachedto!=null && !gf2fixed) {
		fractionBox.y=fractionBox.toy=y<8192?Math.max(0,y-fractionBox.h):Math.min(16384-fractionBox.h,y+h);
		gf2fixed=true;
	}
	if (x+w>16384)
		tox=x=16384-w;
}
/** show dialog showing the correct answer 
*/
class show extends JWindow {
	/**
	 * A window over the keypad showing the correct answer; any FractionBox on screen is hidden
	 * while it is open and added back by the OK button.
	 */
	runMovers rr;
	String s;
	boolean gotgf2;
	show(n want2) {
		super(runningGame.currGameRunner.game);
		rr=new runMovers();
		if (want2!=null) {
			n w=want2;
			// The missing flag is switched on just for toString, so the answer is drawn in its
			// missing form, and is then restored.
			if (!w.missing) {
				w.missing=true;
				s=w.toString();
				w.missing=false;
			} else
				s=w.toString();
		} else
			s=fractionspec.addworking(sums[0]);
		showerrors=0;
		if (fractionBox!=null && manager.isMover(fractionBox)) {
			fractionBox.kill=true;
			gotgf2=true;
		}
		keypad.usekeypad kk=keypad.find(runningGame.currGameRunner.game);
		// An answer with more than one '=' gets a window twice the keypad's width, moved left.
		if (u.count(s,'=')>1) {
			Rectangle r=kk.getBounds();
			setBounds(Math.max(0,r.x-r.width),r.y,r.width*2,r.height);
		} else
			setBounds(kk.getBounds());
		getContentPane().setLayout(new BorderLayout());
		JLabel l=new JLabel(u.gettext("keypad_","correctanswer"));
		l.setHorizontalAlignment(JLabel.CENTER);
		getContentPane().add(l,BorderLayout.NORTH);
		getContentPane().add(rr,BorderLayout.CENTER);
		xmover vv=new xmover();
		vv.w=16384;
		vv.h=16384;
		rr.addMover(vv,0,0);
		mbutton ok=u.mbutton("keypad_correctok");
		ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (gotgf2)
						manager.addMover(fractionBox,fractionBox.x,fractionBox.y);
					rr.stop();
					dispose();
					try {
						this.finalize();
					} catch (Throwable t) {}
				}
		});
		getContentPane().add(ok,BorderLayout.SOUTH);
		validate();
		rr.setBackground(l.getBackground());
		setVisible(true);
		requestFocus();
		u.pause(100);
		rr.start1();
		repaint();
	} 
	/**
	 * Draws s, sizing its font on the first paint only.
	 */
	class xmover extends mover {
		n.nspec nspec;
		public void paint(java.awt.Graphics g,int x,int y,int w,int h) {
			g.setColor(java.awt.Color.black);
			if (nspec==null)
				n.sizefont(new String[] {s},nspec=new n.nspec(),w,h);
			n.paint(g,nspec,s,x,y,w,h);
		}
	}
}
/** fraction box used to choose the common denominator
*/
class FractionBox extends getfraction2 {
	/**
	 * The fraction the chooser expects: 1 over the LCM of the sum's denominators.
	 */
	n want;
	public FractionBox() {
		super(fractionspec.maxlcm());
		lcm1=u.LCM(sums[0].n_numbers);
		centre=false;
		want=new n(1,u.LCM(sums[0].n_numbers));
		w=16384; h=16384*4/48;
	}
	/**
	 * Called with the chosen fraction. A wrong one is reported, or in noerrors marked as an error.
	 * Otherwise the box removes itself, lcm1 takes the chosen denominator, and a multiplying-up
	 * step is built for an operand not already over lcm1.
	 */
	public void update(n num) {
		if (!n.e(num,want)) {
			if (!noerrors) {
				if (errors==0) {
					manager.currgame.error(sums[0].displaymissing());
					manager.currgame.gamescore(-1);
					if (groanOnError)
						noise.groan();
				}
				errors++;
				noise.groan();
				typesum.this.show(want,num);
				return;
			} else {
				waserror=true;
			}
		}
		fractionBox=null;
		keypad.startsum=false;
		kill=true;
		wasaddgf2=false;
		lcm1=num.d;
		// If the first operand already has the common denominator, only the second is multiplied
		// up.
		if (sums[0].n_numbers[0].d==lcm1) {
			multFrac1=firstFrac;
			longsumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
				(units==0&units2==0?"??b":"")+
				(units>0?String.valueOf(units)+" ":"")+
				firstFrac.toString()+' '+sums[0].ops.charAt(0)+' '+
				(units2>0?String.valueOf(units2)+" ":"")+
				"??v"+secondFrac.toString()+" ? ??0?0?"+String.valueOf(lcm1)+"??";
			multwant=lcm1/secondFrac.d;
			multwant2=secondFrac.v*lcm1/secondFrac.d;
			shortsumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
				(units==0&units2==0?"??b":"")+
				(units>0?String.valueOf(units)+" ":"")+
				firstFrac.toString()+' '+sums[0].ops.charAt(0)+' '+
				(units2>0?String.valueOf(units2)+" ":"")+
				"??v"+secondFrac.toString()+" "+
				String.valueOf(multwant)+" ??0?0?"+String.valueOf(lcm1)+"??";
		} else if (sums[0].n_numbers[1].d==lcm1) {
			multFrac2=secondFrac;
			longsumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
				(units==0&units2==0?"??b":"")+
				(units>0?String.valueOf(units)+" ":"")+
				"??v"+firstFrac.toString()+" ? ??0?0?"+String.valueOf(lcm1)+"?? "+sums[0].ops.charAt(0)+' '+
				sums[0].n_numbers[1].toString();
			multwant=lcm1/firstFrac.d;
			multwant2=firstFrac.v*lcm1/firstFrac.d;
			shortsumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
				(units==0&units2==0?"??b":"")+
				(units>0?String.valueOf(units)+" ":"")+
				"??v"+firstFrac.toString()+" "+
				String.valueOf(multwant)+" ??0?0?"+String.valueOf(lcm1)+"?? "+
				sums[0].ops.charAt(0)+' '+
				(units2>0?String.valueOf(units2)+" ":"")+
				secondFrac.toString();
		} else {
			// Otherwise the first operand is multiplied up first; for 1/2 + 1/3 with lcm1 6 that
			// needs multiplier 3 and numerator 3, and getother then asks for the second.
			longsumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
				(units==0&units2==0?"??b":"")+
				(units>0?String.valueOf(units)+" ":"")+
				"??v"+firstFrac.toString()+" ? ??0?0?"+String.valueOf(lcm1)+"?? "+sums[0].ops.charAt(0)+
				(units2>0?" "+String.valueOf(units2)+" ":" ")+
				"??0?0?"+String.valueOf(lcm1)+"??";
			multwant=lcm1/firstFrac.d;
			multwant2=firstFrac.v*lcm1/firstFrac.d;
			shortsumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
				(units==0&units2==0?"??b":"")+
				(units>0?String.valueOf(units)+" ":"")+
				"??v"+firstFrac.toString()+" "+
				String.valueOf(multwant)+" ??0?0?"+String.valueOf(lcm1)+"?? "+
				sums[0].ops.charAt(0)+' '+
				(units2>0?String.valueOf(units2)+" ":"")+
				"??0?0?"+String.valueOf(lcm1)+"??";
		}
		multby=true;
		fracvals=new int[] {0,0,0};
		wasvulgar2=false;
		wasvulgar=false;
		wasunits=true;
		wasfractions=false;
		wasshortu=false;
		wasshortfr=true;
		keypad.showworkoption(manager.currgame,true);
		if (keypad.show_working) {
			sumstring=longsumstring;
			fracvals=new int[] {0,0,0};
			keypad.justunits(manager.currgame);
			keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
		} else {
			sumstring=shortsumstring;
			fracvals=new int[] {0,0,multwant};
			keypad.justfractions(manager.currgame);
			keypad.sethelp(multby?"help_keypad_top":"help_keypadfr2");
		}
		keypad.showworkoption(manager.currgame,true);
		keypad.reactivate(manager.currgame);
		wantbox=false;
	}
}
/**
 * One entry to type: s holds the rows before it, row and col place the cursor, and count and
 * gotanswer record typing when checking waits until the end.
 */
public class input {
	String[] s;
	/** the character wanted at this position */ 
	char wanted;
	public int row; // current row
	/** column element in s array is at */
	public int col;
	/**
	 * Set on a tens digit so the units digit may be typed first.
	 */
	boolean revTU;
	int count;
	String wantanswer;
	/** got answer */
	String gotanswer = "";
}
public void stripspaces() {
	if (isfraction)
		return;
	for (int x=0;x<finals.length;x++)
		finals[x]=u.strip(finals[x],' ');
}
/**
 * In fraction mode it updates the denominators previewed by the FractionBox and draws sumstring
 * with n.paint. Otherwise it draws the current snapshot or finals on a digit grid with a cursor
 * box, the error character, and hints.
 */
public void paint(Graphics g,int px,int py,int pw,int ph) {
	if (px==0 && attachedto!=null)
		return;
	int loc;
	// While a common denominator is being chosen, both answer boxes show the denominator under the
	// mouse, for example "??0?0?6??" when hovering over 6.
	if (fractionBox!=null && endtime<=0 && keypad.show_sum_working && (loc=sumstring.indexOf("??"))>=0) {
		if (sumstring.charAt(loc+2)=='b')
			loc+=3;
		int loc2=sumstring.indexOf("??",loc+3);
		String s2;
		n val=fractionBox.val();
		if (val!=null && fractionBox.mouseOver)
			s2="0?0?"+String.valueOf(val.d);
		else 
			s2="0?0?0";
		sumstring=sumstring.substring(0,loc+2)+s2+sumstring.substring(loc2);

		if ((loc2=sumstring.indexOf("??",loc2+2))>=0) {
			int loc3=sumstring.indexOf("??",loc2+3);
			if (loc3>=0)
				sumstring=sumstring.substring(0,loc2+2)+s2+sumstring.substring(loc3);
		}
	}
	int midx=px+pw/2;
	int midy=py+ph/2;
	if (!leftjustify) {
		// When exactpos is off, small moves of up to 32 pixels are smoothed: the centre moves a
		// sixteenth of the way each paint.
		if (lastmid.x!=0 && !exactpos && Math.abs(midx-lastmid.x)<=32 && Math.abs(midy-lastmid.y)<=32) {
			lastmid.x=(15*lastmid.x+midx)/16;
			lastmid.y=(15*lastmid.y+midy)/16;
			px=lastmid.x-pw/2;
			py=lastmid.y-ph/2;
		} else {
			lastmid.x=midx;
			lastmid.y=midy;
		}
	}
	if (fg==null)
		fg=Color.white;
	if (isfraction) {
		// The font is resized when the height changes by more than a sixth or the width by more
		// than changefont, and again if the text still overflows.
		if (nspec.f==null || Math.abs(this.oldht-ph)>this.oldht/6
			|| Math.abs(this.oldw-pw)>changefont) {
			n.sizefont(new String[] {sumstring+"  "},nspec,pw,ph);
			this.oldht=ph; this.oldw=pw;
		}
		int vx=n.width(nspec,sumstring+"  ");
		if (vx>pw) {
			n.sizefont(new String[] {sumstring+"  "},nspec,pw,ph);
			this.oldht=ph; this.oldw=pw;
			vx=n.width(nspec,sumstring+"  ");
		}
		int vy=n.height(nspec,sumstring);
		// With a centre point, the area shrinks to the text width and is centred on it inside the
		// screen.
		if (rrmidx>=0) {
			pw=vx;
			px=Math.max(0,Math.min(manager.screenwidth-pw,rrmidx-pw/2));
		}
		// A background is drawn only when the text overflows the area or forcebg is set.
		if (!nobg && (vx>pw||vy>ph)||forcebg) {
			g.setColor(bg);
			g.fillRect(px+pw/2-vx/2,py+ph/2-vy/2,vx,vy);
		}
		g.setColor(fg);
		n.typeinwantbox=wantbox;
		if (leftjustify)
			pw=vx;
		if (cols!=null)
			n.paint(g,nspec,cols,sumstring,px+pw/2-vx/2,py+ph/2-vy/2,vx,vy);
		else
			n.paint(g,nspec,sumstring,px+pw/2-vx/2,py+ph/2-vy/2,vx,vy);
	} else {
		if (font==null || Math.abs(this.oldht-ph)>this.oldht/6
			|| Math.abs(this.oldw-pw)>changefont) {
			// Rows of '4' the same lengths as sf are used for sizing, matching the grid width
			// taken from digitChar.
			sf2=new String[sf.length];
			for (int x=0;x<sf.length;x++)
				sf2[x]="44444444444444444444444444444444444444444444444444444444444444444444444".substring(0,sf[x].length());
			if (font==null || !fixfont)
				font = sharkGame.sizeFont(sf2,pw,ph,16);
			m = sharkStartFrame.mainFrame.getFontMetrics(font);
			if (isunits) {
				unitfont = font.deriveFont(font.getSize()*5/8f);
				unitm = sharkStartFrame.mainFrame.getFontMetrics(unitfont);
			}
			this.oldht=ph; this.oldw=pw;
		}
		g.setFont(font);
		Dimension vv=u.getdim(sf2,m,2);
		if (rrmidx>=0) {
			pw=vv.width;
			px=Math.max(0,Math.min(manager.screenwidth-pw,rrmidx-pw/2));
		}
		if (!nobg && (vv.width>pw||vv.height>ph)||forcebg) {
			g.setColor(bg);
			g.fillRect(px+pw/2-vv.width/2,py+ph/2-vv.height/2,vv.width,vv.height);
		}
		g.setColor(fg);
		String[] tofill;
		tofill=(curr>=0)?inputs[curr].s:finals;
		// Rows are centred vertically as a block, with y at the first row's baseline.
		int y=(py+(ph-m.getHeight()*tofill.length+m.getDescent())/2+
				m.getAscent());
		int xx;
		for (int x=0;x<tofill.length;x++) {
			xx=leftjustify?px:(px+(pw-m.stringWidth(sf2[x]))/2);
			if (ispercent) {
				if (nspec==null)
					nspec=new n.nspec();
				if (nspec.f==null || Math.abs(this.oldht-ph)>this.oldht/6
					|| Math.abs(this.oldw-pw)>changefont) {
					n.sizefont(new String[] {tofill[0]+"   "},nspec,pw,ph);
					this.oldht=ph; this.oldw=pw;
				}
				int vx=n.width(nspec,tofill[x]);
				n.paint(g,nspec,tofill[x],px,py,vx,ph);
				if (curr>=0) {
					// In percent mode the cursor goes at the measured width of the text before the
					// cursor column.
					xx=px+n.width(nspec,tofill[x].substring(0,inputs[curr].col));
				}
			} else if (isdecimal && "                                                           ".startsWith(tofill[x]) && curr==0) {
				drawString(g,"?",px+pw/2-m.charWidth('?')/2,y);
			} else if (isunits && tofill[x].indexOf('/')>=0) {
				if (nspec==null || n.height(nspec,tofill[x])>ph) {
					nspec=new n.nspec();
					n.sizefont(tofill,nspec,pw,ph);
				}
				drawString(g,tofill[x],xx,y);
			} else {
				drawString(g,tofill[x],xx,y);
			}
			// The units digit typed ahead is drawn from finals in its cell until the tens digit is
			// typed.
			if (reversingTU && inputs[curr].row==x) {
				int xx2=xx+m.charWidth(digitChar)*inputs[curr+1].col;
				g.drawString(finals[x].substring(inputs[curr+1].col,inputs[curr+1].col+1),xx2,y);
			}
			if (curr>=0 && curr<inputs.length && inputs[curr].row==x) {
				if (!ispercent)
					xx+=m.charWidth(digitChar)*inputs[curr].col;
				if (errorchar!=null) {
					if (manager.currgame==null || manager.currgame.gtime>=errortime)
						errorchar=null;
					else
						g.drawChars(errorchar,0,1,xx,y);
				}
				// After three errors the wanted character is shown as a hint, in yellow on black
				// one line above the cursor, or below it near the top; '^' is shown as '='.
				if (errors>2) {
					int y2=(y>m.getHeight()*3/2)?y-m.getHeight():y+m.getHeight();
					g.setColor(Color.black);
					g.fillRect(xx-2,y2-m.getAscent()-m.getDescent()/2,
								   m.charWidth(inputs[curr].wanted)+4,
													 m.getHeight());
					g.setColor(Color.yellow);
					g.drawChars(new char[] {inputs[curr].wanted==('^')?'=':inputs[curr].wanted},0,1,xx,y2);
				} else if (isdecimal && fractionspec.round()>=0) {
					int y2=(y>m.getHeight()*3/2)?y-m.getHeight():y+m.getHeight();
					String drawx=fractionspec.rounds[fractionspec.round()];
					int drawxx=m.stringWidth(drawx);
					int x2=Math.max(0,Math.min(manager.screenwidth-drawxx,px+pw/2-drawxx/2));
					if (!noerrors) {
						g.setColor(bg);
						g.fillRect(x2,y2-m.getAscent(),drawxx,m.getHeight());
					}
					g.setColor(Color.yellow);
					if (noerrors) {
						while (u.tooclose(manager.getBackground(),g.getColor()))
							g.setColor(g.getColor().darker());
					}
					g.drawString(drawx,x2,y2);
				}
				// The cursor box is two cells wide while a units-first entry is still possible.
				if (endtime<=0 && (!isdecimal || !"                                                           ".startsWith(tofill[x]) || curr!=0)) {
					g.setColor(Color.yellow);
					g.drawRect(xx,y-m.getAscent()-m.getDescent()/2,
								  m.charWidth(digitChar)*((!reversingTU && u.reverseTU && inputs[curr].revTU)?2:1),
												  m.getHeight());
				}
			}
			y+=m.getHeight();
		}
	}
}
/** draws ss one digit width per character, fractions drawn as fractions and letters centred */
int drawString(Graphics g,String ss,int h,int where) {
	// Draws each character centred in a cell of one digit's width. Digits around the first '/' are
	// drawn as one fraction, ending at the cell after them, and their cells are then left blank.
	// Letter runs are centred across their cells, and underline gives from and to cell indexes.
	char[] cs=ss.toCharArray();
	int wdth=m.charWidth(digitChar);
	int a,k,hh;
	String mark="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	int doslash=ss.indexOf('/');
	if (doslash>=0) {
		for (a=doslash-1;a>=0 && "0123456789".indexOf(cs[a])>=0;a--)
		;
		for (k=doslash+1;k<cs.length && "0123456789".indexOf(cs[k])>=0;k++)
		;
		if (a<doslash-1 && k>doslash+1) {
			n uu=new n(Integer.parseInt(ss.substring(a+1,doslash)),Integer.parseInt(ss.substring(doslash+1,k)),(byte)3);
			if (nspec==null) {
				nspec=new n.nspec();
				n.sizefont(new n[] {uu},nspec,wdth*(k-(a+1)),m.getHeight());
			}
			hh=uu.width(nspec);
			uu.paint(g,nspec,h+wdth*k-hh,where-m.getAscent(),hh,m.getHeight());
			for (int q=a+1;q<k;q++)
				cs[q]=' ';
		}
	}
	for (int x=0;x<cs.length;x++) {
		for (k=x;k<cs.length && mark.indexOf(cs[k])>=0;k++)
		;
		if (k>x) {
			if (isunits) {
				Font t=g.getFont();
				if (!fractionspec.hascurrency())
					g.setFont(unitfont);
				g.drawChars(cs,x,k-x,h+wdth*x+wdth*(k-x)/2-unitm.charsWidth(cs,x,k-x)/2,where);
				g.setFont(t);
			}
			else
				g.drawChars(cs,x,k-x,h+wdth*x+wdth*(k-x)/2-m.charsWidth(cs,x,k-x)/2,where);
			x=k-1;
		} else {
			g.drawChars(cs,x,1,h+wdth*x+wdth/2-m.charWidth(cs[x])/2,where);
		}
	}
	if (underline!=null) {
		for (int q=0;q<underline.length;q+=2)
			g.drawLine(h+underline[q]*wdth,where+2,h+underline[q+1]*wdth,where+2);
	}
	return cs.length*wdth;
}

/**
 * Removes a fraction box still on screen and gives back the full keypad.
 */
public void close() {
	if (isfraction && fractionBox!=null) {
		fractionBox.kill=true;
		fractionBox=null;
		keypad.showall(manager.currgame);
		keypad.sethelp("help_keypadfr");
		keypad.reactivate(manager.currgame);
	}
}
/**
 * After one operand is multiplied up, the answer comes next if either operand already had lcm1 or
 * answernext is set; otherwise the second operand is set up for multiplying.
 */
void getother() { // other multiplication to do
	if (firstFrac.d==lcm1 || secondFrac.d==lcm1 || answernext) {
		getanswer();
		return;
	}	
	answernext=true;
	longsumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
			(units==0&units2==0?"??b":"")+
			(units>0?String.valueOf(units)+" ":"")+
			((multFrac1.toString()))+" "+
			sums[0].ops.charAt(0)+" "+
			(units2>0?String.valueOf(units2)+" ":"")+
			"??v"+secondFrac.toString()+" ? ??0?0?"+String.valueOf(lcm1)+"??";
	multwant=lcm1/secondFrac.d;
	multwant2=secondFrac.v*lcm1/secondFrac.d;
	shortsumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
				(units==0&units2==0?"??b":"")+
				(units>0?String.valueOf(units)+" ":"")+
				(multFrac1.toString())+" "+
				sums[0].ops.charAt(0)+" "+
				(units2>0?String.valueOf(units2)+" ":"")+
				"??v"+secondFrac.toString()+" "+String.valueOf(multwant)+" ??0?0?"+String.valueOf(lcm1)+"?? ";
	wasunits=true;
	wasfractions=false;
	wasshortu=false;
	wasshortfr=true;

	if (keypad.show_working) {
		sumstring=longsumstring;
		fracvals=new int[] {0,0,0};
		keypad.justunits(manager.currgame);
		keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
	} else {
		sumstring=shortsumstring;
		fracvals=new int[] {0,0,multwant};
		keypad.justfractions(manager.currgame);
		keypad.sethelp(multby?"help_keypad_top":"help_keypadfr2");
	}
	
	keypad.showworkoption(manager.currgame,true);
	keypad.reactivate(manager.currgame);
	wasvulgar2=false;
	wasvulgar=false;
}
/**
 * Sets up the answer over lcm1; multwant2 is the answer's numerator over it, so 1/2 + 1/3 with
 * lcm1 6 wants 5. With whole parts a full box is used and multby is cleared; otherwise the
 * denominator is prefilled.
 */
void getanswer() {
	wasaddgf2=false;
	keypad.showworkoption(manager.currgame,false);
	gettinganswer=true;
	thirdFrac=new n(thirdFrac.v,thirdFrac.d,(byte)3);
	multwant2=thirdFrac.v*lcm1/thirdFrac.d;
	wantbox=true;
	if (units>0 || units2>0) {
		sumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+
			(units>0?String.valueOf(units)+" ":"")+
			multFrac1.toString()+' '+sums[0].ops.charAt(0)+' '+
			(units2>0?String.valueOf(units2)+" ":"")+
			multFrac2.toString()+" = "+"??0?0?0??";
		multby=false;
		keypad.showall(runningGame.currGameRunner.game);
		keypad.sethelp("help_keypadfr");
	} else
		sumstring=sumstring.substring(0,sumstring.indexOf('=')+2)+"??b"+
			multFrac1.toString()+' '+sums[0].ops.charAt(0)+' '+
			multFrac2.toString()+" = "+"??0?0?"+String.valueOf(lcm1)+"??";
	keypad.showworkoption(runningGame.currGameRunner.game,false);
	units2=units=0;
}
/**
 * Uses the typed answer: an improper third fraction gets a new line with the whole part carried; a
 * common factor starts cancelling; otherwise the sum is finished.
 */
void afteranswer() {
	int loc;
	gettinganswer=false;
	multby=false;
	multFrac3=new n(fracvals[1],lcm1,(byte)3);
	units=fracvals[0];
	if (thirdFrac.v>=thirdFrac.d) {
		loc=sumstring.lastIndexOf('=');
		sumstring=sumstring.substring(0,loc+2)+
									(units>0?String.valueOf(units)+" + ":"")+
									multFrac3.toString()+" = "+(units>0?String.valueOf(units)+'+':"")+"??0?0?0??";
		fracvals=new int[] {0,0,0};
		wantnum=new n(multFrac3.v,multFrac3.d);
		keypad.showworkoption(manager.currgame,false);
		keypad.showall(manager.currgame);
		keypad.sethelp("help_keypadfr");
	} else if (u.commonfactor(multFrac3.v,multFrac3.d)) {
		keypad.showworkoption(runningGame.currGameRunner.game,true);
		loc=sumstring.lastIndexOf('=');
		sumstring=sumstring.substring(0,loc+2)+
								(units>0?String.valueOf(units)+" ":"")+"??v"+multFrac3.toString()+" ? ??0?0?0??";
		hcf=hcf2=u.HCF(multFrac3.v,multFrac3.d);
		fracvals=new int[] {0,0,0};
		vulgar2=true;
		longsumstring=sumstring;
		wasvulgar2=true;
		wasvulgar=false;
		shortsumstring=sumstring.substring(0,sumstring.lastIndexOf("??v"))+
						multFrac3.toString()+" = "+"??0?0?0??";
		wasunits=true;
		wasfractions=false;
		wasshortu=false;
		wasshortfr=false;
		if (!keypad.show_working) {
			vulgar2=false;
			sumstring=shortsumstring;
			keypad.showall(runningGame.currGameRunner.game);
			keypad.sethelp("help_keypadfr");
		} else {
			keypad.justunits(runningGame.currGameRunner.game);
			keypad.sethelp(multby?"help_keypad_m":(!vulgar&&!vulgar2)?"help_keypad_units":"help_keypad_d");
		}
	} else {
		loc=sumstring.lastIndexOf('=');
		sumstring=sumstring.substring(0,loc+2)+(units>0?String.valueOf(units):"")+(new n(fracvals[1],lcm1)).toString();
		curr=-1;
		endtime=sharkGame.gtime();
		wantbox=false;
		font=null; // force resize
	}
}
/** records a wrong entry, showing the correct answer after 3 different ones
*/
void show(n want,n given) {
	// Repeating the same wrong entry is not counted again; the third different one opens the
	// correct-answer window and starts the count over.
	if (lasterr!=null && lasterr.v==given.v && lasterr.d==given.d && lasterr.type==given.type)
		return;
	lasterr=given;
	if (++showerrors>=3) {
		new show(want);
		showerrors=0;
	}
}
/**
 * Called after an accepted step so that later mistakes are counted afresh.
 */
void newshow() {
	showerrors=0;
	lasterr=null;
}
}
