/*
 * Models one equation for a maths game, either as two sum.calc expression trees c1 and c2 for the
 * sides of '=' or, when built from text, as a flat list of n values. endsetup flattens the trees
 * into display text s, the token array sa, the integers numbers, the operator characters ops and
 * equalpos. Methods that rewrite the trees either call endsetup again or build a new onesum, so
 * those derived fields stay in step with c1 and c2. The index missing marks the unknown token that
 * the display methods replace with "?". The action methods build on-screen demonstrations (rods,
 * number line, abacus, grid, things) by handing both trees' actionorder to a runMovers manager,
 * and the inner movers fitpoint and gameprogram draw and take mouse input.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Arrays;

public class onesum
{
/**
 * Only passed on to the new onesum instances that plusormult and actionnumberlinefrac build.
 */
int group;

public String s;
public String ops;
/**
 * Space-separated tokens, with numbers in the even slots and operators in the odd slots; brackets
 * add extra tokens that shift this parity.
 */
public String[]sa;
public 	int[]numbers;		// immediate numbers
public n[] n_numbers;		// immediate numbers
/**
 * Indexes sa, so it is even for a number slot; numbers sit at tokens 0, 2, 4 and so on.
 */
public int missing;		// 2*pos
/**
 * Permutation from u.select(i,i) over the number positions; randomcommute needs
 * randomcommutepattern to have set it first, and reverse creates one if it is null.
 */
int[] commutepattern;

/**
 * -1 until addremainder runs; a value above 0 is shown as a remainder, and 0 is shown only when
 * fromsum.remainder0 is set.
 */
public int rem=-1;
public sum.calc c1,c2;
public sum fromsum;
public boolean gotadd,gotsub,gotmult,gotdiv;
/**
 * Token index of '=' derived from operator order alone: ops "+=" gives 1*2+1 = 3. A sum with no
 * '=' gives -1.
 */
public int equalpos;

public boolean isfraction;
/**
 * Loaded once when the class initialises and shared by every instance.
 */
public static String remtext=u.gettext("sumwords","rem");

/**
 * Keeps references to both trees, so later edits to c1 or c2 also change this sum until endsetup
 * is run again.
 */
public onesum(sum.calc c1,sum.calc c2,int group,sum fromsum)
	{
	this.group=group;
	this.fromsum=fromsum;
	this.c1=c1; this.c2=c2;
	endsetup();
	}

/**
 * Parses fraction text after collapsing repeated '=' and removing spaces. The unknown becomes the
 * first n whose missing flag is set, stored as twice its position.
 */
public onesum(String sa)
	{
	endsetupfrac(u.strip(stripdoubleeq(sa),' '));
	missing=-1;
	for(int i=0;i<n_numbers.length;i++)
		if(n_numbers[i].missing)
			{missing=i*2; break;}
	// When no number was flagged, the last one becomes the unknown; with three numbers missing
	// ends as 2*2 = 4.
	if(missing==-1)
		{n_numbers[missing=n_numbers.length-1].missing=true;missing*=2;}
	}
	
/**
 * Keeps the text before the first '=' and from the last '=' on, so "a=b=c" becomes "a=c". With one
 * '=' or none, p1 equals p2 (both -1 when absent) and the text is returned unchanged.
 */
String stripdoubleeq(String sa)
	{
	int p1=sa.indexOf('=');
	int p2=sa.lastIndexOf('=');
	if(p1==p2)
		return sa;
	return sa.substring(0,p1)+sa.substring(p2);
	}
	
/**
 * Rebuilds every derived field from c1 and c2 and must run after any change to the trees. The got
 * flags are cleared first so that getops only sets them from the current trees.
 */
void endsetup()
	{
	gotadd=gotsub=gotmult=gotdiv=false;
	getops(c1); getops(c2);

	s=display();

	sa=u.splitString(s,' ');
	int i,n;

	numbers=null; ops=""; int offset=0;
	// Each bracket token bumps offset so the parity test still finds numbers. For "( 3 + 4 ) = 7":
	// "3" gives (1+1)%2 = 0 (a number), "+" gives 3 (an operator), "=" at i=5 gives 5+2 = 7 (an
	// operator).
	for(i=0;i<sa.length;i++)
		{
		if(sa[i].equals("(") || sa[i].equals(")"))
			{offset++; continue;}
		if((i+offset)%2==0)
			{
			try
				{
				// A token in a number slot that does not parse is skipped, so numbers can hold
				// fewer entries than there are number slots.
				n=Integer.parseInt(sa[i]);
				numbers=u.addint(numbers,n);
				}
			catch(NumberFormatException e) {}
			}
		else
			{
			ops+=sa[i].charAt(0);
			}
		}
	equalpos=ops.indexOf('=')*2+1;
	}
	
/**
 * Splits text at every character not in sum.allowinnum. The run before that character becomes a
 * number token and an n, and the character itself becomes both an operator token and an entry in
 * ops. For "a+b=c" this gives sa {a,+,b,=,c}, ops "+=" and three n values.
 */
void endsetupfrac(String sa)
	{
	isfraction=true;
	// The flags come from searching the raw text rather than from a tree, because fraction sums
	// built this way have no c1 or c2.
	gotadd=sa.indexOf('+')>=0;
	gotsub=sa.indexOf('-')>=0;
	gotmult=sa.indexOf(u.mults)>=0;
	gotdiv=sa.indexOf(u.divs)>=0;

	int i;
	this.sa=new String[0];
	ops="";
	n_numbers=null;
	
	while(true)
		{
		i=u.scanfornot(sa,sum.allowinnum);
		if(i<0)
			{
			this.sa=u.addString(this.sa,sa);
			n_numbers=u.addn(n_numbers,new n(sa));
			break;
			}
		this.sa=u.addString(this.sa,sa.substring(0,i));
		n_numbers=u.addn(n_numbers,new n(sa.substring(0,i)));

		ops+=sa.charAt(i);
		this.sa=u.addString(this.sa,sa.substring(i,i+1));
		sa=sa.substring(i+1);
		}
equalpos=ops.indexOf('=')*2+1;
	}
	
/**
 * Walks the tree recursively. The op of child 0 is skipped because it leads the group, and op
 * codes 0 to 3 set gotadd, gotsub, gotmult and gotdiv. A node with fewer than two children is not
 * searched below.
 */
void getops(sum.calc c)
	{
	if(c==null || c.c==null || c.c.length<2) return;
	int i;
	for(i=0;i<c.c.length;i++)
		{
		if(i>0)
			{
			if(c.c[i].op==0) gotadd=true;
			if(c.c[i].op==1) gotsub=true;
			if(c.c[i].op==2) gotmult=true;
			if(c.c[i].op==3) gotdiv=true;
			}
		getops(c.c[i]);
		}
	}

/**
 * For integer sums, n counts the tokens before the unknown that start with a digit.
 * c1.setmissing(n) is given that count, and whatever is left after subtracting its return value
 * goes to c2. Fraction sums simply move the single missing flag to number missing/2.
 */
public void setmissing(int missing)
	{
	int i,n=0;
	this.missing=missing;

	if(!isfraction)
		{
		for(i=0;i<this.missing;i++)
			if("0123456789".indexOf(sa[i].charAt(0))>=0) n++;
		c2.setmissing(n-c1.setmissing(n));
		}
	else
		{
		for(i=0;i<n_numbers.length;i++)
			n_numbers[i].missing=false;
		n_numbers[missing/2].missing=true;
		}
	}

/**
 * Acts only when the right side is a leaf and the left side is exactly a leaf followed by a
 * division term (op 3). It adds a random remainder to the dividend, so the quotient in c2 still
 * holds, and then runs endsetup again.
 */
public void addremainder(boolean only0)
	{
	int i,f;
	if(c2.c!=null || (c1.c==null || c1.c.length!=2 || c1.c[0].c!=null || c1.c[1].op!=3))
		return;
	
	f=c1.c[1].getval();
	// A divisor of 1 or less cannot leave a remainder, so rem becomes 0.
	if(f>1)
		{
		if(only0)
			{
			// i is the distance to the next multiple of ten; a dividend of 42 gives 10-2 = 8. When
			// i is at most the divisor, rem is limited by i instead of by f.
			i=10-c1.c[0].getval()%10;
			if(i<=f)
				{
				if(i==1) rem=1; else rem=1+u.rand(i-1);
				}
			else rem=1+u.rand(f-1);
			}
		else
			{
			// The loop lowers rem while the new dividend has more than three digits and a
			// different digit count from the old one. For example, 998 with rem 5 gives 1003, so
			// rem drops to 1, which gives 999.
			rem=1+u.rand(f-1);
			while(rem>0 && (i=u.numberlen(c1.c[0].val+rem))>3 && i!=u.numberlen(c1.c[0].val)) rem--;
			}
		c1.c[0].val+=rem;
		}
	else
		rem=0;
	endsetup();
	}

/**
 * Counts the numbers as (tokens+1)/2, so 5 tokens give 3. The right tree is offset by the index of
 * the first number after '=': equalpos 3 gives (3+1)/2 = 2.
 */
public void randomcommutepattern()
	{
	endsetup();
	int i=(sa.length+1)/2;
	commutepattern=u.select(i,i);
	c1.randomcommutepattern(commutepattern,0);
	c2.randomcommutepattern(commutepattern,(equalpos+1)/2);
	}

/**
 * Places each number slot i at the number found at commutepattern[i/2] and leaves the operators
 * where they are. It then re-parses the text into new trees by splitting at the first '='.
 */
public void randomcommute(onesum[] oss)
	{
	endsetup();

	String[]sa2=new String[sa.length];
	for(int i=0;i<sa.length;i++)
		{
		if((i&1)==0)
			sa2[i]=sa[commutepattern[i/2]*2];
		else
			sa2[i]=sa[i];
		}
		
	// When another sum in oss, other than this one, already has the same token order, the original
	// order is kept so that the set holds no duplicates. equals here is identity, since onesum
	// does not override it.
	for(int i=0;i<oss.length;i++)
		if(oss[i]!=null && !oss[i].equals(this) && Arrays.equals(sa2,oss[i].sa))
			sa2=sa;
	
		
	String s=u.combineString(sa2," ");
	int p=s.indexOf('=');
	c1=new sum.calc((byte)0,s.substring(0,p));
	c2=new sum.calc((byte)0,s.substring(p+1));
	endsetup();
	}

/**
 * Swaps the sides and rotates commutepattern so the right side's entries come first. With pattern
 * [0,1,2] and equalpos 3, i=1 gives [1,2,0]. The unknown is then moved through the rotated
 * pattern: missing 4 reads entry 2, which is 0, so missing becomes 0.
 */
public void reverse()
	{
	sum.calc ct;
	int[] ca2;
	
	ct=c1;c1=c2;c2=ct;
	
	int i=(sa.length+1)/2;
	if(commutepattern==null) commutepattern=u.select(i,i);
	ca2=new int[i];
	i=equalpos/2;
	System.arraycopy(commutepattern,0,ca2,ca2.length-i,i);
	System.arraycopy(commutepattern,i,ca2,0,ca2.length-i);
	commutepattern=ca2;
		
	endsetup();
	setmissing(missing=commutepattern[missing/2]*2);
	}

/**
 * The remainder clause is appended under the same test that the display*, missingval and
 * displayanswer methods use, which keeps the token counts they expect.
 */
public String display()
	{
	if(isfraction)
		return displaystring();
	if(c2==null) return c1.display(null);
	if(rem>0 || (rem==0 && fromsum.remainder0))
		return c1.display(null)+" = "+c2.display(null)+' '+remtext+' '+rem;
	return c1.display(null)+" = "+c2.display(null);
	}

/**
 * Uses n.display() for each number, whereas displaystring uses toString(); both put one space on
 * each side of every operator.
 */
public String displayready()
	{
	String s2=n_numbers[0].display();
	for(int i=1;i<n_numbers.length;i++)
		s2+=( ' ' +ops.substring(i-1,i))+ ' ' +n_numbers[i].display();
	return s2;
	}

public String displaystring()
	{
	String s2=n_numbers[0].toString();
	for(int i=1;i<n_numbers.length;i++)
		s2+=( ' ' +ops.substring(i-1,i))+ ' ' +n_numbers[i].toString();
	return s2;
	}

/**
 * Slot 0 is handled before the loop because the loop starts at the second number.
 */
public String displaystringq()
	{
	String s2=n_numbers[0].toString();
	if(missing==0) s2="?";
	for(int i=1;i<n_numbers.length;i++)
		{
		if(i==missing/2)
			s2+=( ' ' +ops.substring(i-1,i))+ ' ' +"?";
		else
			s2+=( ' ' +ops.substring(i-1,i))+ ' ' +n_numbers[i].toString();
		}
	return s2;
	}

public String left()
	{
	return u.strip(n_numbers[0].toString()+ ' ' +ops.substring(0,1)+ ' ' +n_numbers[1].toString(),'\uff80');
	}

/**
 * Evaluates the left side with n.perform using the first operator; this assumes three numbers in
 * the order a op b = c.
 */
public n leftn()
	{
	return n.perform(n_numbers[0],ops.charAt(0),n_numbers[1]);
	}

public n rightn()
	{
	return n_numbers[2];
	}
	
public String right()
	{
	return u.strip(n_numbers[2].toString(),'\uff80');
	}
	
/**
 * Rebuilt from s, so endsetup must have run. In a 7-token division with its remainder shown, an
 * unknown result at token 4 also hides the remainder: "17 ÷ 5 = 3 r 2" becomes "17 ÷ 5 = ? r ?".
 */
public String displayanswer()
	{
	if(isfraction)
		return displaystringq();
	String[]sa2=u.splitString(s,' ');
	sa2[missing]="?";
	if(missing==4 && sa2.length==7 && (rem>0 || (rem==0 && fromsum.remainder0)))
		sa2[6]="?";		// remainder
	return u.combineString(sa2," ");
	}

public String displaymissing()
	{
	if(isfraction) return displaystringq();
	String[]sa2=u.splitString(s,' ');
	sa2[missing]="?";
	if(missing==4 && sa2.length==7 && (rem>0 || (rem==0 && fromsum.remainder0)))
		{
		sa2[6]="?";		// remainder
		}
	return u.combineString(sa2," ");
	}

/**
 * In the same remainder case the remainder clause is dropped completely, so the sum above becomes
 * "17 ÷ 5 = ?".
 */
public String displaymissingNorem()
	{
	if(isfraction) return displaystringq();
	String[]sa2=u.splitString(s,' ');
	sa2[missing]="?";
	if(missing==4 && sa2.length==7 && (rem>0 || (rem==0 && fromsum.remainder0)))
		return sa2[0]+' '+sa2[1]+' '+sa2[2]+" = ?";		// remainder
	return u.combineString(sa2," ");
	}

/**
 * Replaces every even token except number i with "?", so only that number stays visible.
 */
public String displayonly(int i)
	{
	if(isfraction) return displaystring();
	int j;
	String[]sa2=u.splitString(s,' ');
	for(j=0;j<sa2.length;j+=2)
		{
		if(j!=i*2) sa2[j]="?";
		}
	return u.combineString(sa2," ");
	}

/**
 * With a remainder shown and the result unknown, the answer also carries remtext and rem, for
 * example "3 r 2", which matches the hidden tokens from displayanswer.
 */
public String missingval()
	{
	if(isfraction)
		{
		return u.strip(n_numbers[missing/2].toString(),'\uff80');
		}
	if((rem>0 || (rem==0 && fromsum.remainder0)) && missing==4)
		return(sa[missing]+' '+remtext+' '+rem);
	return(sa[missing]);
	}

/**
 * checkdigits holds one code per index of the arrays from both trees' crossboundaries. 'Y' needs a
 * crossing at that index on either side and 'N' needs none. Across all '1' indexes together,
 * exactly one must cross. A string with none of these codes always passes, other characters are
 * ignored, and a leaf side keeps an all-false array.
 */
boolean crossboundaries(String checkdigits)
	{
	int i;
	if(checkdigits.indexOf('Y')<0 && checkdigits.indexOf('N')<0 && checkdigits.indexOf('1')<0)
		return true;
	boolean[]b1=new boolean[10];
	boolean[]b2=new boolean[10];
	boolean got1=false,got1cross=false;
	if(c1.c!=null) b1=c1.crossboundaries();
	if(c2.c!=null) b2=c2.crossboundaries();
	for(i=0;i<checkdigits.length();i++)
		{
		switch(checkdigits.charAt(i))
			{
		        case 'Y':
		        	if(!b1[i] && !b2[i]) return false;
		        	break;
		        case 'N':
		        	if(b1[i] || b2[i]) return false;
		        	break;
		        case '1':
		        	got1=true;
		        	if(b1[i] || b2[i])
		        		{
		        		if(got1cross) return false;
		        		got1cross=true;
		        		}
		        	break;
			}
		}

	if(got1 && !got1cross)
		return false;
	return true;
	}

/**
 * For a side with exactly two children: after '-' or '÷' (op other than 0 or 2), the second term
 * swaps with the other side, so a - b = c becomes a - c = b. After '+' or '×', the two children
 * trade places and trade their ops, so the leading op stays first and a + b = c becomes b + a = c.
 * The trees are changed in place and this is returned.
 */
onesum commute()
	{
	sum.calc ct;
	byte op;
		{
		if(c1.c!=null && c1.c.length==2)
			{
			if(c1.c[1].op!=0 && c1.c[1].op!=2)
				{
				ct=c1.c[1]; c1.c[1]=c2; c1.c[1].op=ct.op; c2=ct;c2.op=0;
				}
			else 
				{c1.c=new sum.calc[]{c1.c[1],c1.c[0]};op=c1.c[1].op;c1.c[1].op=c1.c[0].op;c1.c[0].op=op;}
			}
		if(c2.c!=null && c2.c.length==2)
			{
			if(c2.c[1].op!=0 && c2.c[1].op!=2)
				{ct=c2.c[1]; c2.c[1]=c1; c2.c[1].op=ct.op; c1=ct;c1.op=0;}
			else
				{c2.c=new sum.calc[]{c2.c[1],c2.c[0]};op=c2.c[1].op;c2.c[1].op=c2.c[0].op;c2.c[0].op=op;}
			}
		}
	endsetup();
	
	return this;
	}
	
/**
 * Moves the first term of a two-term side to the other side and inverts the operator (0↔1, 2↔3).
 * Tracing a + b = c: c2 becomes a, the left child 0 becomes c, and op 0 becomes 1, giving c - b =
 * a. Only the left side is used when it qualifies.
 */
onesum fact2()
	{
	sum.calc ct;
	if(c1.c!=null && c1.c.length==2)
		{
		ct=c2; c2=c1.c[0]; c1.c[0]=ct;
		if(c1.c[1].op==0) c1.c[1].op=1;
		else if(c1.c[1].op==1) c1.c[1].op=0;
		else if(c1.c[1].op==2) c1.c[1].op=3;
		else if(c1.c[1].op==3) c1.c[1].op=2;
		}
	else if(c2.c!=null && c2.c.length==2)
		{
		ct=c1; c1=c2.c[0]; c2.c[0]=ct;
		if(c2.c[1].op==0) c2.c[1].op=1;
		else if(c2.c[1].op==1) c2.c[1].op=0;
		else if(c2.c[1].op==2) c2.c[1].op=3;
		else if(c2.c[1].op==3) c2.c[1].op=2;
		}	
	endsetup();
	return this;
	}

/**
 * Works like fact2 but only for '-' or '÷' terms, so a - b = c becomes c + b = a. Sums with '+' or
 * '×' are returned unchanged without running endsetup.
 */
onesum fact1of4()
	{
	sum.calc ct;
	if(c1.c!=null && c1.c.length==2)
		{
		if(c1.c[1].op==0 || c1.c[1].op==2) return this;
		ct=c2; c2=c1.c[0]; c1.c[0]=ct;
		if(c1.c[1].op==1) c1.c[1].op=0;
		else if(c1.c[1].op==3) c1.c[1].op=2;
		}
	else if(c2.c!=null && c2.c.length==2)
		{
		if(c2.c[1].op==0 || c2.c[1].op==2) return this;
		ct=c1; c1=c2.c[0]; c2.c[0]=ct;
		if(c2.c[1].op==1) c2.c[1].op=0;
		else if(c2.c[1].op==3) c2.c[1].op=2;
		}	
	endsetup();
	return this;
	}

/**
 * Splits the text s[from,to) into a list of gameprogram steps. Bracket groups are handled first by
 * recursion, then each '×' or '÷' piece when '+' or '-' is also present, and finally the whole
 * range. Each solved piece is replaced in is by its result, or by "?" when it holds the unknown.
 * Steps without the unknown come first (ag), then this range's step, then the steps that contain
 * the unknown (an).
 */
public gameprogram[] newgameprogram(String s,int from,int to)
	{
	gameprogram[]ag2,ag3;
	int pos,pos2,pos3,oldlen,k;
	gameprogram[]ag=new gameprogram[0];
	gameprogram[]an=new gameprogram[0];
	String bracketcontents;
	String is;
	String gs=null;
	
	is=s.substring(from,to);
	
	while(true)
		{
		pos=is.indexOf('(');
		if(pos<0) break;
		pos2=sum.locate(is,pos+1,')');
		bracketcontents=is.substring(pos+1,pos2);
		ag2=newgameprogram(s,from+pos+2,from+pos2-1);
		// The steps of a bracket group that holds the unknown replace an instead of being added to
		// it.
		if(bracketcontents.indexOf('?')>=0)
			an=ag2;
		else
			{
			k=ag.length;
			ag3=new gameprogram[ag.length+ag2.length];
			System.arraycopy(ag,0,ag3,0,ag.length);
			System.arraycopy(ag2,0,ag3,k,ag2.length);
			ag=ag3;
			}
	
		oldlen=is.length();
		is=is.substring(0,pos)+
			(bracketcontents.indexOf('?')>=0?"?":String.valueOf(ag[ag.length-1].result))+
				is.substring(pos2+1);
		s=s.substring(from+pos-2)+is+s.substring(from+pos+2+oldlen);
		to=to+is.length()-oldlen-2;
		}



	// Without '+' or '-' the product or quotient is left as one step instead of being split.
	if(u.scanfor(is,"+-")>=0)
		while(true)
			{
			pos=u.scanfor(is,u.mults+u.divs);
			if(pos<0) break;

			// widen to the digits either side of the operator
			for(pos2=pos-1;pos2>0 && "0123456789?".indexOf(is.charAt(pos2-1))>=0;pos2--);
			// Starts two characters past the operator to skip the operator and the space after it.
			for(pos3=pos+2;pos3<is.length() && "0123456789".indexOf(is.charAt(pos3))>=0;pos3++);
			gs=is.substring(pos2,pos3);
			
			ag2=newgameprogram(is,pos2,pos3);

			// Pieces holding the unknown are placed before the existing an entries, so inner steps
			// come first.
			if(gs.indexOf('?')>=0)
				{
				k=an.length;
				ag3=new gameprogram[an.length+ag2.length];
				System.arraycopy(ag2    ,0,ag3,0,ag2.length);
				System.arraycopy(an,0,ag3,ag2.length,an.length);
				an=ag3;
				}
			else
				{
				k=ag.length;
				ag3=new gameprogram[ag.length+ag2.length];
				System.arraycopy(ag,0,ag3,0,ag.length);
				System.arraycopy(ag2,0,ag3,k,ag2.length);
				ag=ag3;
				}
		
			oldlen=is.length();
			is=is.substring(0,pos2)+
				(gs.indexOf('?')>=0?"?":String.valueOf(ag[ag.length-1].result))+
					is.substring(pos3);
			s=s.substring(0,from)+is+s.substring(from+oldlen);
			to=to+is.length()-oldlen;
			}
			
	// This step covers the whole range after every substitution above.
	gameprogram g2=new gameprogram(s,from,to);
	
	ag3=new gameprogram[ag.length+1+an.length];
	System.arraycopy(ag,0,ag3,0,ag.length);
	ag3[ag.length]=g2;
	System.arraycopy(an,0,ag3,ag.length+1,an.length);
	return ag3;
	}

/**
 * True for three-number sums (5 tokens), or for 7-token division sums, which carry the remainder
 * tokens.
 */
public boolean isSumInWords()
	{
	return sa.length==5 || (sa.length==7 && gotdiv);
	}
	
/**
 * Sentence groups loaded on first use by gettextwords and shared by all instances.
 */
static String[][]addwords=null;
static String[][]subwords=null;
static String[][]multwords=null;
static String[][]multfractionwords=null;
static String[][]multfractionwords2=null;
static String[][]divfractionwords=null;
static String[][]divwords=null;

/**
 * i is the number position of the unknown, and it picks the sentence group that leaves out that
 * placeholder. Operator flags are checked in the order add, sub, mult, div, so the first one set
 * decides the wording. Returns null when the group is empty.
 */
public String suminwords()
	{
	if(!isSumInWords())
		return null;
	String s2;
	String[][]twa;
	int[]va;
	int i=missing/2;
	
	if(isfraction && (fractionspec.curr.activity==8 || fractionspec.curr.activity==9 || fractionspec.curr.activity==9))
		return n_numbers[0].inwords()+ops.charAt(0)+n_numbers[1].inwords();
	
	if(gotadd)
		{
		if(addwords==null) addwords=gettextwords("addwords");
		twa=addwords;
		}
	else if(gotsub)
		{
		if(subwords==null) subwords=gettextwords("subwords");
		twa=subwords;
		}
	else if(gotmult)
		{
		if(multwords==null) multwords=gettextwords("multwords");
		if(isfraction && fractionspec.curr.activity==6)
			{
			if(multfractionwords2==null) multfractionwords2=gettextwords("multfractionwords2");
			twa=multfractionwords2;
			}
		else if(isfraction && n_numbers[0].v<n_numbers[0].d)
			{
			if(multfractionwords==null) multfractionwords=gettextwords("multfractionwords");
			twa=multfractionwords;
			}
		else
			twa=multwords;
		}
	else
		{
		if(divwords==null) divwords=gettextwords("divwords");
		if(isfraction)
			{
			if(divfractionwords==null) divfractionwords=gettextwords("divfractionwords");
			twa=divfractionwords;
			}
		else
			twa=divwords;
		}
	if(twa!=null && twa[i]!=null)
		{
		s2=twa[i][u.rand(twa[i].length)];
		n[]an;
		if(isfraction)
			{
			// When '=' is the first operator (c = a op b), the numbers are reordered to {1,2,0} so
			// that #a and #b are always the operands and #c the result.
			an=(ops.charAt(0)=='='? new n[]{n_numbers[1],n_numbers[2],n_numbers[0]}:n_numbers);
			s2=u.replaceString(s2,"#a",an[0].inwords());
			s2=u.replaceString(s2,"#b",an[1].inwords());
			s2=u.replaceString(s2,"#c",an[2].inwords());
			}
		else
			{
			va=(ops.charAt(0)=='='? new int[]{numbers[1],numbers[2],numbers[0]}:numbers);
			s2=u.replaceString(s2,"#a",u.numberinwords(va[0]));
			s2=u.replaceString(s2,"#b",u.numberinwords(va[1]));
			s2=u.replaceString(s2,"#c",u.numberinwords(va[2]));
			}
		return s2;
		}
	return null;
	}

/**
 * A sentence goes into each group whose placeholder it lacks, so one sentence can appear in
 * several groups. A group stays null when every sentence has that placeholder.
 */
String[][] gettextwords(String section)
	{
	String[]sa;
	String[][]twa;
	int i;
	sa=u.splitString(u.gettext("suminwords",section));
	twa=new String[3][];
	// sentences are grouped by which placeholder they leave out
	for(i=0;i<sa.length;i++)
		{
		if(sa[i].indexOf("#a")<0)
			twa[0]=u.addString(twa[0],sa[i]);
		if(sa[i].indexOf("#b")<0)
			twa[1]=u.addString(twa[1],sa[i]);
		if(sa[i].indexOf("#c")<0)
			twa[2]=u.addString(twa[2],sa[i]);
		}
	return twa;
	}

public void say()
	{	
	}

/**
 * True when '=' is the second operator and the sum has three numbers, or is a division whose 7
 * tokens include a remainder above 0.
 */
public boolean verysimple()
	{
	return equalpos==3 && (sa.length==5 || (gotdiv && sa.length==7 && rem>0));
	}

/**
 * Needs three numbers, and either the unknown is the result with '=' at token 3, or missing and
 * equalpos are both 1.
 */
public boolean simple()
	{
	return sa.length==5 && ((missing==4 && equalpos==3)||(missing==1 && equalpos==1));
	}

/**
 * Rewrites a sum that uses '-' or '÷' into '+' or '×' form; a sum without them is returned as it
 * is. Integer sums first collapse nested subtrees to leaf values, then move each '-' or '÷' term
 * to the other side as '+' or '×'. The trees are changed in place and wrapped in a new onesum.
 */
public onesum plusormult()
	{
	int k;
	
	if(ops.indexOf('-')<0 && ops.indexOf(u.div)<0) return this;
	if(isfraction)
		{
		if(gotsub)
			{
			// A fraction sum a - b = c becomes c + b = a or b + c = a, chosen at random.
			ops="+=";
			if(u.rand(2)==0)
				n_numbers=new n[]{n_numbers[2],n_numbers[1],n_numbers[0]};
			else
				n_numbers=new n[]{n_numbers[1],n_numbers[2],n_numbers[0]};
			gotsub=false;
			gotadd=true;
			return this;
			}
		if(gotdiv)
			{
			ops=u.mults+"=";
			// The divisor's two fields are swapped to form a new n, and unless wordlist.multoption
			// is 2 it is put first.
			n_numbers[1]=new n(n_numbers[1].d,n_numbers[1].v);
			if(wordlist.multoption!=2)
				n_numbers=new n[]{n_numbers[1],n_numbers[0],n_numbers[2]};
			gotdiv=false;
			gotmult=true;
			return this;
			}
		}
	
	if(c1.c!=null)
		for(k=0;k<c1.c.length;k++)
		if(c1.c[k].c!=null)
			c1.c[k]=new sum.calc(c1.c[k].op,c1.c[k].getval());
	
	if(c2.c!=null)
		for(k=0;k<c2.c.length;k++)
			if(c2.c[k].c!=null)
			c2.c[k]=new sum.calc(c2.c[k].op,c2.c[k].getval());
	
	if(ops.indexOf('-')<0 && ops.indexOf(u.div)<0)
		return new onesum(c1,c2,group,fromsum);

	if(c1.c!=null)
		for(k=1;k<c1.c.length;k++)
			{
			// Tracing a - b = c: b's op becomes 0, the leaf c2 becomes the tree [copy of c, b]
			// with val 0, and b is removed from c1, giving a = c + b. k-- re-checks the index that
			// now holds the next child.
			if(c1.c[k].op==1 || c1.c[k].op==3)
				{
				c1.c[k].op=(byte)(c1.c[k].op==1?0:2);
				if(c2.c==null) {c2.c=new sum.calc[]{new sum.calc(c2),c1.c[k]};c2.val=0;}
				else
					{
					sum.calc[]ac=new sum.calc[c2.c.length+1];
					System.arraycopy(c2.c,0,ac,0,c2.c.length);
					c2.c=ac;
					c2.c[c2.c.length-1]=c1.c[k];
					}
				if(c1.c.length==1) c1=new sum.calc(c1.c[0]);
				else
					{
					sum.calc[]ac=new sum.calc[c1.c.length-1];
					System.arraycopy(c1.c,0,ac,0,k);
					if(ac.length>k)
						System.arraycopy(c1.c,k+1,ac,k,ac.length-k);
					c1.c=ac;
					}
				k--;
				}
			}

	if(c2.c!=null)
		for(k=1;k<c2.c.length;k++)
			{
			if(c2.c[k].op==1 || c2.c[k].op==3)
				{
				c2.c[k].op=(byte)(c2.c[k].op==1?0:2);
				if(c1.c==null) {c1.c=new sum.calc[]{new sum.calc(c1),c2.c[k]};c1.val=0;}
				else
					{
					sum.calc[]ac=new sum.calc[c1.c.length+1];
					System.arraycopy(c1.c,0,ac,0,c1.c.length);
					c1.c=ac;
					c1.c[c1.c.length-1]=c2.c[k];
					}
				if(c2.c.length==1) c2=new sum.calc(c2.c[0]);
				else
					{
					sum.calc[]ac=new sum.calc[c2.c.length-1];
					System.arraycopy(c2.c,0,ac,0,k);
					if(ac.length>k)
						System.arraycopy(c2.c,k+1,ac,k,ac.length-k);
					c2.c=ac;
					}
				k--;
				}
			}
		
	return new onesum(c1,c2,group,fromsum);
	}

public static boolean enddemo;

/**
 * Positions are in 1/16384 units of the screen; w*screenwidth/16384 turns them into pixels, and
 * opw and border convert rod units back. The rods allow 19 when the largest number is above 10,
 * otherwise 10, and division raises mx to at least 20. A single number is drawn directly and null
 * is returned.
 */
public runMovers.afterDraw actionrods(runMovers manager,int x,int y,int w,int h,boolean showanswer)
	{
	// enddemo is static and shared, and each action method clears it before a new demonstration.
	enddemo=false;
	runMovers.afterDraw action;

	rod.rodspec rodspec=new rod.rodspec();
	rodspec.vert=true;
	rodspec.show3d=true;
	rodspec.numpos=(byte)(showanswer?4:0);
	rodspec.showindividual=true;
	rodspec.bborder=rodspec.tborder=rodspec.rborder=rodspec.lborder=0;
	rodspec.blockwhere=1;

	int mx;
	mx=u.max(numbers);
	if(mx>10) rodspec.allow=19;
	else rodspec.allow=10;
	if(gotdiv) mx=Math.max(20,mx);
	sum.calc[]ca1,ca2;
	if(numbers.length==1)
		{
		rod[]ar=rod.setuprods2(rodspec,mx);
		for(int i=0;i<ar.length;i++)
			if(ar[i].type==1) ar[i].scattered=(u.rand(2)==0);
		rod.size(ar,w*manager.screenwidth/16384,h*manager.screenheight/16384);
		rod.display(manager,ar,x,y,w,h);
		}
	else
		{
		rod.size2(rod.setuprods(rodspec,mx),numbers.length,ops.length(),w*manager.screenwidth/16384,h*manager.screenheight/16384);

		int opw=rodspec.unit*8*16384/manager.screenwidth;
		int border=rodspec.unit*2*16384/manager.screenwidth;
		// Each number's share of the width is what is left after one opw per operator and a border
		// on each side.
		w=(w-(ops.length())*opw-border*2)/numbers.length;
		
		x+=border;
		// x moves on by the width c1.actiondisplay reports, so the '=' and the right side follow
		// the left side's drawn width.
		x+=c1.actiondisplay(manager,true,(byte)1,rodspec,new Rectangle(x,y,w,h));
		c1.newopmover(manager,'=',rodspec.bigfont,new Rectangle(x,y,opw,h)); x+=opw;
		c2.actiondisplay(manager,true,(byte)1,rodspec,new Rectangle(x,y,w,h));
		
		ca1=c1.actionorder();
		ca2=c2.actionorder();
		
		manager.addAfterDraw(action=new rod.actionrods(ca1,ca2,manager,fromsum));
		return action;
		}
	return null;
	}

/**
 * When fromsum.maxnum() is above 100, the largest number in this sum is used instead. The range
 * starts at -mx when negatives are allowed. mx is then rounded up to a band that sets the tick
 * spacing; for example 13 becomes 20, with ticks at 1, 5 and 10.
 */
public runMovers.afterDraw actionnumberline(runMovers manager,int x,int y,int w,int h,boolean showanswer)
	{
	numberline numberline;
	int i,mx,low;
	Font f;
	Color col;
	runMovers.afterDraw action;
	
	if(isfraction)
		return actionnumberlinefrac(manager,x,y,w,h,showanswer);
	
	enddemo=false;

	mx=fromsum.maxnum();
	if(mx>100) mx=u.max(numbers);
	col=Color.black;
	f=sharkGame.sizeFont(new String[]{String.valueOf(mx)},manager.screenwidth/20,manager.screenheight/6);
	sharkStartFrame.mainFrame.getFontMetrics(f);
	low=fromsum.negatives?-mx:0;
	numberline=new numberline(f,low,mx,col);
	if(fromsum.remainder)
		numberline.showrem=true;
	numberline.w=w*19/20; numberline.h=h;
	if(mx<=10)
		{
		// A line with negatives down to -5 keeps its mx instead of stretching to 10.
		if(low<0 && low>=-5)
			{
			numberline.addticks(1,0,0,2,col);
			numberline.addticks(5,-1,1,3,col);
			}
		else
			{
			mx=10;
			numberline.addticks(1,0,0,1,col);
			numberline.addticks(5,0,1,1,col);
			numberline.addticks(10,-1,2,3,col);
			}
		}
	else if(mx<=20)
		{
		mx=20;
		numberline.addticks(1,0,0,1,col);
		numberline.addticks(5,0,0,1,col);
		numberline.addticks(10,-1,0,2,col);
		}
	else if(mx<=100)
		{
		mx=100;
		numberline.addticks(5,0,0,1,col);
		numberline.addticks(10,-1,3,3,col);
		numberline.addticks(100,-1,3,3,col);
		}
	else if(mx<=150)
		{
		mx=150;
		numberline.addticks(5,0,0,1,col);
		numberline.addticks(10,-1,3,3,col);
		}
	else if(mx<=u.tenpower[u.numberlen(mx-1)-1]*3/2)
		{
		mx=u.tenpower[u.numberlen(mx-1)-1]*3/2;
		numberline.addticks(mx/30,0,1,1,col);
		numberline.addticks(mx/15,-1,2,2,col);
		}
	else
		{
		mx=u.tenpower[u.numberlen(mx-1)];
		numberline.addticks(mx/20,0,1,1,col);
		numberline.addticks(mx/10,-1,2,2,col);
		}

	numberline.shownum=showanswer;
	if(numbers.length==1)
		{
		if(showanswer)
			numberline.addmark(numbers[0], 2,1,1,Color.red); 
		else
			numberline.addmark(numbers[0], 0,3,3,Color.red);
		manager.addMover(numberline,x+(w-numberline.w)/2,y+h/2-numberline.h/2);
		return null;
		}
	sum.calc[]ca1,ca2;
	// Large sums using only '+' or '-' that pass simple() get a zoomed window. The start is the
	// first number, the last number, or the second smallest number, depending on the operators and
	// wordlist.addfirst(). Both ends are then rounded to the step; with a step of 100, a start of
	// 1234 becomes 1200 and a largest number of 1801 becomes 1900.
	if(mx>=1000 && !gotmult && !gotdiv && simple())
		{
		int from;
		int minpos;
		minpos=0;
		from=mx;
		if(!gotsub && wordlist.addfirst()==1)
			from=numbers[0];
		else if(!gotadd) from=numbers[numbers.length-1];
		else
			{
			for(i=0;i<numbers.length;i++)
				if(numbers[i]<from) {from=numbers[i];minpos=i;}
			for(from=mx,i=0;i<numbers.length;i++)
				if(i!=minpos && numbers[i]<from) from=numbers[i];
			}
		mx=u.tenpower[u.numberlen(mx)-2];

		from/=mx;
		from*=mx;
		numberline.from=from;
		i=(u.max(numbers)+mx-1)/mx;
		i*=mx;
		numberline.to=i;
		if(numberline.to-numberline.from<=mx*2)
			{
			numberline.addticks(mx/10,0,0,1,col);
			numberline.addticks(mx/2,0,1,1,col);
			numberline.addticks(mx,-1,2,2,col);
			}
		}

	ca1=c1.actionorder();
	ca2=c2.actionorder();

	// The walk starts at the negative first number itself, with op 0, so that its sign is kept.
	if(fromsum.negatives && numbers[0]<0)
		{
		ca1[0].c[0].val=numbers[0];
		ca1[0].c[0].op=0;
		}
	
	manager.addMover(numberline,x+w/40, y+h/2-numberline.h/2);
	manager.addAfterDraw(action=numberline.newactionnumberline(ca1,ca2,manager,fromsum));
	
	return action;
	}

/**
 * Each fraction is placed as v*lcm/d in units of 1/lcm; with lcm 12, 3/4 becomes 9. An integer
 * onesum built from these values drives the same number-line action as whole-number sums. A line
 * whose lcm is 100 gets a finer tick hierarchy.
 */
public runMovers.afterDraw actionnumberlinefrac(runMovers manager,int x,int y,int w,int h,boolean showanswer)
	{
	numberline numberline;
	Font f;
	FontMetrics fm;
	Color col;
	runMovers.afterDraw action;
	sum.calc[]ca1,ca2;
	onesum os;
	
	enddemo=false;

	col=Color.black;
	
	n.nspec ns=new n.nspec();
	n.sizefont(n_numbers,ns,manager.screenwidth/(n.g(n.max(n_numbers),n.n10)?40:20),manager.screenheight/12*n_numbers.length);
	f=ns.f;
	fm=ns.m;

	n[] an=null;
	// for division the number line shows the divisor inverted
	if(gotdiv) an=u.addn(u.addn(u.addn(an,n_numbers[0]),new n(n_numbers[1].d,n_numbers[1].v,n_numbers[0].type)),n_numbers[2]);
	else an=u.addn(an,n_numbers);
	
	numberline=new numberline(ns,an,col);
	if(numberline.lcm==100)
		{
		numberline.addticks(1,0,1,0,col);
		numberline.addticks(5,0,2,0,col);
		numberline.addticks(10,0,3,0,col);
		numberline.addticks(50,0,4,1,col);
		numberline.addticks(100,-1,4,3,col);
		}
	else
		{
		numberline.addticks(1,0,1,0,col);
		numberline.addticks(5,0,2,1,col);
		numberline.addticks(10,-1,3,1,col);
		}

	numberline.w=w*19/20; numberline.h=h;

	if(gotdiv)
		{
		os=new onesum(
			 new sum.calc((byte)0,String.valueOf(n_numbers[0].v*numberline.lcm/n_numbers[0].d)+ops.charAt(0)+String.valueOf(n_numbers[1].v)),
			 new sum.calc((byte)0,String.valueOf(n_numbers[2].v*numberline.lcm/n_numbers[2].d)),
			 group,fromsum);
		}
		else if(gotmult)
		{
		if(fractionspec.curr.activity==6)
			{
			if(n_numbers[1].d==1)
				os=new onesum(
					 new sum.calc((byte)0,String.valueOf(n_numbers[0].v*numberline.lcm/n_numbers[0].d)+ops.charAt(0)+String.valueOf(n_numbers[1].v)),
					 new sum.calc((byte)0,String.valueOf(n_numbers[2].v*numberline.lcm/n_numbers[2].d)),
					 group,fromsum);
			else
				os=new onesum(
					 new sum.calc((byte)0,String.valueOf(n_numbers[1].v*numberline.lcm/n_numbers[1].d)+ops.charAt(0)+String.valueOf(n_numbers[0].v)),
					 new sum.calc((byte)0,String.valueOf(n_numbers[2].v*numberline.lcm/n_numbers[2].d)),
					 group,fromsum);
			}
		else if(fractionspec.curr.activity==4)
			{
			if(n_numbers[1].d==1)
				os=new onesum(
					 new sum.calc((byte)0,String.valueOf(n_numbers[1].v*numberline.lcm)+u.mult+String.valueOf(n_numbers[0].v*1000/n_numbers[0].d)),
					 new sum.calc((byte)0,String.valueOf(n_numbers[2].v*numberline.lcm/n_numbers[2].d)),
					 group,fromsum);
			else
				os=new onesum(
					 new sum.calc((byte)0,String.valueOf(n_numbers[0].v*numberline.lcm)+u.mult+String.valueOf(n_numbers[0].v*1000/n_numbers[0].d)),
					 new sum.calc((byte)0,String.valueOf(n_numbers[2].v*numberline.lcm/n_numbers[2].d)),
					 group,fromsum);
			}
		else
			os=new onesum(
				 new sum.calc((byte)0,String.valueOf(n_numbers[1].v*numberline.lcm/n_numbers[1].d)+u.mult+String.valueOf(n_numbers[0].v*1000/n_numbers[0].d)),
				 new sum.calc((byte)0,String.valueOf(n_numbers[2].v*numberline.lcm/n_numbers[2].d)),
				 group,fromsum);
		}
	else if(!gotadd && !gotsub)
		{
		// With no operator flag set, the first number is only marked and null is returned.
		if(showanswer)
			numberline.addmark(n_numbers[0].v*numberline.lcm/n_numbers[0].d, 2,1,1,Color.red); 
		else
			numberline.addmark(n_numbers[0].v*numberline.lcm/n_numbers[0].d, 0,3,3,Color.red);
		manager.addMover(numberline,x+(w-numberline.w)/2,y+h/2-numberline.h/2);
		return null;
		}
	else
		{
		os=new onesum(
			 new sum.calc((byte)0,String.valueOf(n_numbers[0].v*numberline.lcm/n_numbers[0].d)+ops.charAt(0)+String.valueOf(n_numbers[1].v*numberline.lcm/n_numbers[1].d)),
			 new sum.calc((byte)0,String.valueOf(n_numbers[2].v*numberline.lcm/n_numbers[2].d)),
			 group,fromsum);
		}
	ca1=os.c1.actionorder();
	ca2=os.c2.actionorder();
		
		// With makewhole on and the first number unknown, the first two leaves of the first step
		// swap places.
		if((fractionspec.makewhole()) && missing==0)
			{
			sum.calc tcalc=ca1[0].c[0];
			ca1[0].c[0]=ca1[0].c[1];ca1[0].c[1]=tcalc;
			}

	manager.addMover(numberline,x+w/40, y+h/2-numberline.h/2);
	manager.addAfterDraw(action=numberline.newactionnumberline(ca1,ca2,manager,fromsum));

	return action;
	}
	
/**
 * The abacus starts at the number itself for a single number, or at 0 for a sum; in the first case
 * it is only placed and null is returned.
 */
public runMovers.afterDraw actionabacus(runMovers manager,int x,int y,int w,int h,boolean showanswer)
	{
	abacus abacus;
	runMovers.afterDraw action;
	int mx;
	
	mx=fromsum.maxnum();
	enddemo=false;

	if(mx>10) mx=u.max(numbers);
	Color col=Color.black;
	Font f=sharkGame.sizeFont(new String[]{String.valueOf(mx)},manager.screenwidth/20,manager.screenheight/6);
	sharkStartFrame.mainFrame.getFontMetrics(f);
	abacus=new abacus(mx,numbers.length==1?numbers[0]:0);
	abacus.allowfordivide=gotdiv;
	abacus.w=w*15/16; abacus.h=h*15/16;
	abacus.shownum=showanswer;
	if(numbers.length==1)
		{
		manager.addMover(abacus,x+(w-abacus.w)/2,y+h/2-abacus.h/2);
		return null;
		}
	sum.calc[]ca1,ca2;
	ca1=c1.actionorder();
	ca2=c2.actionorder();
	
	manager.addMover(abacus,x+(w-abacus.w)/2,y+h/2-abacus.h/2);
	manager.addAfterDraw(action=abacus.newactionabacus(ca1,ca2,manager,fromsum));
	return action;
	}

/**
 * The rod sizing is used to set rodspec.dim, which turns the 10×10 grid into screen units. A
 * single number is marked with spots and null is returned.
 */
public runMovers.afterDraw actiongrid(runMovers manager,int x,int y,int w,int h)
	{
	runMovers.afterDraw action;

	Color col=Color.black;
	
	enddemo=false;

	rod.rodspec rodspec=new rod.rodspec();
		rodspec.numinside=true;
		rodspec.numpos=1;
		rodspec.invisiblecolor=manager.getBackground();
	rodspec.bborder=rodspec.tborder=rodspec.rborder=rodspec.lborder=0;

	if(numbers.length==1)
		{
		rod.size(
			new rod[]{new rod(100,100,rodspec)},
				 w*manager.screenwidth/16384*7/8,h*manager.screenheight/16384*15/16);
		grid grid=new grid(rodspec,10,10);
		grid.w=16384*rodspec.dim*10/manager.screenwidth; grid.h=16384*rodspec.dim*10/manager.screenheight;
		grid.setmarked(numbers[0]);
		grid.spots=true;grid.nototal=true;
		grid.cellcolor=new Color[100];
		manager.addMover(grid,x+(w-grid.w)/2,y+h/2-grid.h/2);
		return null;
		}

	// Multiplication or division where u.over(numbers,10) is at most 1 uses two linked grids, side
	// by side in a wide area and stacked otherwise. The second grid is sent to the bottom, and its
	// action is the one returned.
	boolean twogrid=((gotmult || gotdiv) && (u.over(numbers,10)<=1));
	if(twogrid)
		{
		if(w*manager.screenwidth/16384 >h*manager.screenheight/16384 )
                    rod.size(new rod[]{new rod(100,100,rodspec)},
                           w*manager.screenwidth/16384*7/16,h*manager.screenheight/16384*15/16);
		else
                    rod.size(new rod[]{new rod(100,100,rodspec)},
                           w*manager.screenwidth/16384*15/16,h*manager.screenheight/16384*1/2);
		}
	else
		rod.size(new rod[]{new rod(100,100,rodspec)},
			 w*manager.screenwidth/16384*7/8,h*manager.screenheight/16384*15/16);
	grid grid=new grid(rodspec,10,10);
	grid.w=16384*rodspec.dim*10/manager.screenwidth; grid.h=16384*rodspec.dim*10/manager.screenheight;
	sum.calc[]ca1,ca2;
	ca1=c1.actionorder();
	ca2=c2.actionorder();
	
	grid grid2;
	
	if(twogrid)
		{
		grid.squaremult=true;
		grid.border=gotdiv?new Color(0,128,0):Color.blue;
		if(w*manager.screenwidth/16384>h*manager.screenheight/16384)
			{
			manager.addMover(grid,x+(w-grid.w*2)/3,y+h/2-grid.h/2);
			manager.addAfterDraw(action=grid.newactiongrid(ca1,ca2,manager,fromsum));
			grid2=new grid(rodspec,10,10);
			grid2.othergrid=grid;
			grid2.border=Color.red;
			grid2.w=w*rodspec.dim*10/manager.screenwidth; grid2.h=h*rodspec.dim*10/manager.screenheight;
			manager.addMover(grid2,x+w-(w-grid.w*2)/3-grid.w,y+h/2-grid.h/2);
			}
		else
			{
			manager.addMover(grid,x+w/2-grid.w/2,y+(h-grid.h*2)/3);
			manager.addAfterDraw(action=grid.newactiongrid(ca1,ca2,manager,fromsum));
			grid2=new grid(rodspec,10,10);
			grid2.othergrid=grid;
			grid2.border=Color.red;
			grid2.w=w*rodspec.dim*10/manager.screenwidth; grid2.h=h*rodspec.dim*10/manager.screenheight;
			manager.addMover(grid2,x+w/2-grid.w/2,y+h-(h-grid.h*2)/3-grid.h);
			}
		manager.puttobottom(grid2);
		manager.addAfterDraw(action=grid2.newactiongrid(ca1,ca2,manager,fromsum));
		}
	else
		{
		manager.addMover(grid,x+(w-grid.w)/2,y+h/2-grid.h/2);
		manager.addAfterDraw(action=grid.newactiongrid(ca1,ca2,manager,fromsum));
		}

	return action;
	}

/**
 * things.basicim is cleared first. A single number is drawn directly and null is returned;
 * otherwise both trees' steps go to things.newactionthings.
 */
public runMovers.afterDraw actionthings(runMovers manager,int x,int y,int w,int h,boolean border)
	{	
	things thing;
	runMovers.afterDraw action;
	int mx;
	
	mx=fromsum.maxnum();
	enddemo=false;

	things.basicim=null;
	
	if(mx>10) mx=u.max(numbers);
	Color col=Color.black;
	
	if(numbers.length==1)
		{
		thing=new things(numbers[0],mx,manager);
		thing.border=border;
		thing.size(x,y,w,h,numbers[0]);
		thing.setup(x,y,w,h);
		return null;
		}
	sum.calc[]ca1,ca2;
	ca1=c1.actionorder();
	ca2=c2.actionorder();

	manager.addAfterDraw(action=things.newactionthings(ca1,ca2,manager,fromsum,mx,x,y,w,h));
	return action;
	}

/**
 * Order-free comparison: the operator counts must match, every operator of this sum must appear in
 * os, and every number must appear in os. So 2 + 3 = 5 matches 3 + 2 = 5, and repeated values are
 * not counted.
 */
public boolean sameas(onesum os)
	{
	int i;
	if(os==this) return true;
	if(os.ops.length()!=ops.length())
		{
		return false;
		}
	for(i=0;i<ops.length();i++)
		if(os.ops.indexOf(ops.charAt(i))<0)
			{
			return false;
			}
	if(isfraction)
		{
		for(i=0;i<n_numbers.length;i++)
			if(!u.inlist(os.n_numbers,n_numbers[i]))
				{
				return false;
				}
		}
	else
		{
		for(i=0;i<numbers.length;i++)
			if(!u.inlist(os.numbers,numbers[i]))
				{
				return false;
				}
		}
	return true;
	}

/**
 * True when neither of the first two denominators divides the other: 4 and 6 give true, 2 and 4
 * give false.
 */
public boolean needslcm() 
	{
	return (n_numbers[0].d%n_numbers[1].d>0)
		 && (n_numbers[1].d%n_numbers[0].d>0);
	}

/**
 * LCM of all denominators, found pairwise from 1 and returned wrapped as new n(1,lcm).
 */
public n lcm() 
	{
	int lcm;
	int i;
	
	lcm=1;
	for(i=0;i<n_numbers.length;i++)
		lcm=u.LCM(lcm,n_numbers[i].d);
	return new n(1,lcm);
	}

public fitpoint getfitpoint()
	{
	return new fitpoint();
	}

/**
 * A mover where the player places a decimal point in the digits of the product of the first two
 * numbers and then clicks to check it.
 */
public class fitpoint extends mover
	{
	String prompt;
	String curr,exact,currs;
	int correctpos;
	Font f;
	FontMetrics m;
	int lastw1;
	public boolean ok;
	long oktime;
	int right;
	
	public fitpoint()
		{
		// Each factor is scaled by u.tenpower of its decplaces() and the whole expression is
		// evaluated left to right in integer arithmetic. The eight leading zeros in currs let the
		// point be placed in front of a short product.
		exact=String.valueOf(n_numbers[0].v*u.tenpower[n_numbers[0].decplaces()]/n_numbers[0].d*n_numbers[1].v*u.tenpower[n_numbers[1].decplaces()]/n_numbers[1].d);
		prompt=n_numbers[0].display()+' '+u.mults+' '+n_numbers[1].display()+" = ";
		curr=exact;currs="00000000"+exact;
		}
			
	public void paint(Graphics g,int x,int y,int w,int h)
		{
		int cx;
		int width2;
		if(w!=lastw1 || m.stringWidth(prompt+curr)> w )
			{
			f=sharkGame.sizeFont(new String[]{prompt+curr},w,h);
			m=sharkStartFrame.mainFrame.getFontMetrics(f);
			lastw1=w;
			right=x+w;
			}
			
		mx=manager.mousexs; my=manager.mouseys;
		if(my>y && my<y+h && !ok)
			{
			// The point goes in only while the mouse is left of the last digit; otherwise the
			// digits are shown without a point.
			if(mx<=right-m.charWidth('0')/2)
				{
				// place the decimal point at the digit nearest the mouse
				cx=right;stop:
				{
				// i counts back from the end: the point is placed after index length-i, leaving
				// i-1 digits after it, from 1 to 7. When no earlier position fits, i==8 is taken.
				// Leading zeros are trimmed down to one before the point.
				for(int i=2;i<=8;i++)
					{
					int p,p2;
					p2=currs.length()-i;
					p=currs.charAt(p2);
					if(mx>cx-m.stringWidth(currs.substring(p2+1))-m.charWidth(p)/2 || i==8)
						{
						curr=currs.substring(0,p2+1)+u.decimals+currs.substring(p2+1);
						while(curr.startsWith("0") && curr.length()>1 && curr.charAt(1)!=u.decimal) curr=curr.substring(1);
						break stop;
						}
					}
				}
				}
			else curr=exact;
			}
		else curr=exact;
		
		// gtime is compared with oktime plus 1000; once past that, the text changes to the third
		// number's own display form.
		if(ok && oktime>0 && sharkGame.gtime()>oktime+1000)
			{
			oktime=0;
			curr=n_numbers[2].display();
			}
		String s=prompt+curr;
		if(ok)
			{
			right=x+w/2+m.stringWidth(s)/2;
			}
		else
			right=x+w;
		g.setFont(f);
		{g.setColor(manager.getBackground().brighter());
		width2=m.stringWidth(s);
		g.fillRect(Math.min(x,x+w/2-width2/2), y, Math.max(w,width2), h);
		}
		g.setColor(Color.black);
		g.drawString(s,ok?(x+w/2-width2/2):(x+w-m.stringWidth(s)), y+h/2+m.getAscent()/2);
		// While curr has no point, a point follows the mouse as a cursor.
		if(curr.indexOf(u.decimals)<0)
			{
			g.drawString(u.decimals,mx-m.charWidth(u.decimal)/2,my);
			}
		}

	/**
	 * Compares the text as an n with the third number; a match locks the mover, and a mismatch
	 * calls error() and groan().
	 */
	public void mouseClicked(int x,int y)
		{
		if(ok) return;
		if(n.e(new n(curr),n_numbers[2]))
			{ok=true;oktime=sharkGame.gtime();}
		else
			{
			manager.currgame.error();
			noise.groan();
			}
		}
		
	}


/**
 * A mover that shows one step's text and lets the player mark a single digit or a whole number
 * with the mouse. Characters already consumed are flagged in used and drawn in orange.
 */
public class gameprogram extends mover
	{
	public String s;
	public int from,to;
	public char[]op;
	public int[]num;
	public int result;
	public int rem;
	Font f;
	FontMetrics m;
	int cursor,spacepos;
	int lastw;
	public boolean[]used;
	public boolean markmousedigit,markmousenumber;
	public int markedfrom,markedto;
	public int showupto,showfrom;
	
	public Color bg;
	public Color fg=Color.black;
		
	public gameprogram(String s,int from,int to)
		{
		int k=0;
		this.from=from;this.to=to;
		this.s=s;
		used=new boolean[this.s.length()];
		String s2=s.substring(this.from,this.to);
		// Numbers are counted as spaces/2+1, so "3 + 4" with two spaces holds two. op[k] holds the
		// operator before number k.
		num=new int[ u.count(s2,' ')/2 + 1 ];
		op=new char[num.length];
		for(cursor=this.from; cursor<this.to; cursor++)
			{
			char c=this.s.charAt(cursor);
			// indexOf must be above 0, so the character '0' does not start a number here.
			if("0123456789".indexOf(c)>0)
				{
				spacepos=this.s.indexOf(' ',cursor);
				if(spacepos<0) spacepos=this.to;
				num[k++]=Integer.parseInt(this.s.substring(cursor,spacepos));
				cursor=spacepos;
				}
			else if(c=='?')
				{
				// A '?' counts as the sum's answer, parsed from missingval() as an integer.
				num[k++]=Integer.parseInt(missingval());
				}
			else if(u.ops.indexOf(c)>=0)
				op[k]=c;
				
			}
		mouseSensitive=true;
		}

	/**
	 * Sets new text over its whole length, clears used, and sets f to null so paint re-fits the
	 * font.
	 */
	public void newval(String s)
		{
		from=0;
		to=s.length();
		this.s=s;
		f=null;
		used=new boolean[this.s.length()];
		}
		
	/**
	 * Turns on digit marking only when some unused digit other than '0' remains.
	 */
	public boolean setmarkmousedigit()
		{
		for(int i=0;i<used.length;i++)
			if(!used[i] && "0123456789".indexOf(s.charAt(i))>0)
				{
				markmousedigit=true;
				return true;
				}
		return false;
		}
		
	public void markused()
		{
		if(markedfrom>=0) for(int i=markedfrom;i<markedto;i++) used[i]=true;
		markedfrom=-1;
		markmousedigit=false;
		markmousenumber=false;
		}
		
	/**
	 * Returns the place value of the marked digit: its digit times 10 for each digit that follows
	 * it, so the '4' in "450" gives 400. It then marks that digit as used.
	 */
	public int getmarkedval()
		{
		int i;
		if(markedfrom>=0)
			{
			i="0123456789".indexOf(s.charAt(markedfrom));
			cursor=markedfrom+1;
			while(cursor<s.length() && "0123456789".indexOf(s.charAt(cursor))>=0)
				{
				i*=10;
				cursor++;
				}
			markused();
			return i;
			}
		return -1;
		}

	/**
	 * The index of the marked number is the count of spaces before it divided by 2; in "12 + 34",
	 * marking '3' gives 2/2 = 1.
	 */
	public int markednum()
		{
		if(markedfrom<0) return -1;
		return u.count(s.substring(0,markedfrom),' ')/2;
		}

	public void paint(Graphics g,int x,int y,int w,int h)
		{
		int left,width;
		int baseline;
		int pos,spos;
			
		g.setColor(fg);
		
		if(bg!=null)
			{
			g.setColor(bg);
			g.fillRect(x,y,w,h);
			g.setColor(fg);
			}
			
		// Repainting keeps going while the mouse is over the mover in a marking mode, so the box
		// follows the mouse.
		keepMoving=(mouseOver && (markmousedigit || markmousenumber));
		if(f==null || w!=lastw)
			{
			f=sharkGame.sizeFont(new String[]{s},w,h);
			m=sharkStartFrame.mainFrame.getFontMetrics(f);
			lastw=w;
			}
		baseline=y+(h-m.getHeight())/2+m.getAscent();
		g.setFont(f);
		String s2;
		// showupto is counted in spaces: in "3 + 4 = 7" a value of 3 ends at the third space
		// (index 5), so only "3 + 4" is drawn. When there are too few spaces, pos2 is -1 and the
		// whole text is drawn.
		if(showupto>0)
			{
			spos=0;
			for(pos=0;pos<showupto && spos>=0;pos++)
				spos=s.indexOf(' ',spos+1);
			int pos2=spos;
			for(pos=spos=0;pos<showfrom && spos>=0;pos++)
				spos=s.indexOf(' ',spos+1);
			if(pos2>0)
				{
				width=m.stringWidth(s2=s.substring(spos,pos2));
				left=x+(w-width)/2;
				g.drawString(s2,left,baseline);
				}
			else
				{
				width=m.stringWidth(s);
				left=x+(w-width)/2;
				g.drawString(s,left,baseline);
				}
			}
		else
			{
			width=m.stringWidth(s);
			left=x+(w-width)/2;
			g.drawString(s,left,baseline);
			}

		g.setColor(Color.orange);
		for(pos=0;pos<used.length;pos++)
			{
			if(used[pos])
				{
				int sw=m.stringWidth(s.substring(0,pos));
				g.drawString(s.substring(pos,pos+1), left+sw,baseline);
				}
			}
		
		// The marking is reset on every paint, so getmarkedval only sees what is under the mouse
		// at the latest frame.
		markedfrom = -1;
		if(markmousedigit || (markmousenumber && manager.mousemovertot==0))
			{
			pos = manager.mousexs - left;

			if(pos>0 && pos<m.stringWidth(s))
				{
				// find the first unused digit under or after the mouse
				char c;
				// Steps through character widths until the mouse offset is used up. Characters
				// that are not digits, the character '0', and used characters are passed over.
				for(spos=0;spos<s.length() && ((pos-=m.charWidth(c=s.charAt(spos)))>=0 || "0123456789".indexOf(c)<=0 || used[spos]);spos++);
				if(spos>=s.length()) return;
				// Number mode widens the mark to the whole run of digits around the hit and boxes
				// it; digit mode boxes one character.
				if(!markmousedigit)
					{
					int pos2;
					
					pos2=spos;
					while(--spos>=0 && "0123456789".indexOf(s.charAt(spos))>=0);
					spos++;
					
					while(++pos2<s.length() && "0123456789".indexOf(s.charAt(pos2))>=0);
					s2=s.substring(spos,pos2);
					g.setColor(Color.white);
					g.drawRect(left+m.stringWidth(s.substring(0,spos)),y,m.stringWidth(s2),h-1);
					markedfrom=spos;
					markedto=pos2;
					}
				else
					{
					markedfrom=spos;
					markedto=spos+1;
					g.setColor(Color.white);
					g.drawRect(left+m.stringWidth(s.substring(0,spos)), y,m.charWidth(s.charAt(spos)), h);
					}
				}
			}

		}


	}
}
