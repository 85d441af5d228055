/*
 * Runs a number-bond game in which each sum is drawn as two equal bars joined by "=", one bar
 * split into its parts, with one entry left blank for the player to fill. The constructor picks
 * and orders the sums and sets up a keypad. The first afterDraw calls setup1, which builds every
 * block and sets wantnext so that next() places block 0. Whole-number answers arrive through
 * block.keyhit, digit by digit, into the shared sofar and showuntil fields. Fraction answers go
 * through a typesum mover that paintblock creates, and paintf notices when it finishes. After the
 * last block, a dumm mover asks how many monkeys the backpic mover drew.
 */
package shark.games;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import shark.Demo_base;
import shark.fractionspec;
import shark.keypad;
import shark.mover;
import shark.n;
import shark.noise;
import shark.onesum;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.sum;
import shark.typesum;
import shark.u;

public class fillgaps extends sharkGame
{
  /**
   * One row per block; each row holds the sums stacked inside that block.
   */
  onesum[][] sums;
  /**
   * curr starts at -1 so the first next() call shows block 0; tot is the block count.
   */
  int curr=-1,tot;
  int sprogheight,sprogwidth;
  String currsentence;
  block[] blocks;
  boolean alldone,setup;
  /**
   * Block i takes colors[i%6], so the colours repeat from the seventh block on.
   */
  Color[] colors={Color.red,Color.orange,Color.yellow.darker(),Color.green.darker(),new Color(0,128,255),Color.magenta};
  long stime;
  /**
   * numbers collects every whole-number answer in setup1; only its length is used, to choose the
   * font column count.
   */
  int[] numbers,scratch;
  /**
   * 0 means no advance is pending; otherwise afterDraw kills the current block and calls next()
   * once gtime passes this value.
   */
  long wantnext=0;
  block currblock;
  /**
   * curry is the current block's top in 0..16384 units; backpic fills its sky colour down to this
   * line.
   */
  int curry,tottime,answerh,sumh;
  long moving,movingerror;
  int target;
  boolean wantcalc,howmany;
  mover message;
  /**
   * Set when backpic is built; it is the answer to the closing "how many" question.
   */
  short monkeytot;
  /**
   * Wrong guesses at the closing question; the reward is divided by wrong+1.
   */
  int wrong;
  backpic backpic;
  keypad.usekeypad kk;
  /**
   * sofar holds the digits typed for the open blank, and showuntil holds the gtime until which a
   * rejected entry stays visible.
   */
  int sofar;
  long showuntil;
  boolean isfraction,isdecimal;
  n.nspec nspec;
  n[] n_numbers;
  boolean multbywhole; //fraction of whole numbers

  /**
   * Runs once, from the first afterDraw, because it needs screen sizes and fonts and must come
   * before next() adds any block.
   */
  void setup1()
  {
    setup=true;
    numbers=null;
    // Block height in 16384 units: 3276 for each stacked sum, so one sum is about a fifth of the
    // screen.
    sumh=sums[0].length*3276;
    // At speed 5 with 8 blocks this is 8*(2000+3*500)=28000.
    tottime=tot*(2000+(8-speed)*500);
    for(int i=0;i<tot;i++)
    {
      blocks[i]=new block(sums[i],colors[i%colors.length]);
      blocks[i].w=16384;
      blocks[i].h=sumh/sums[i].length;
      // The values gathered are the product when the product side is blank, else one slot's value,
      // and for other sums the missing number.
      if(!isfraction)
        for(int j=0;j<sums[i].length;j++)
          if(sums[i][j].gotmult)
            numbers=u.addint(numbers,blocks[i].missinganswer?blocks[i].dividend[j]:blocks[i].dividend[j]/blocks[i].slots[j]);
          else
            numbers=u.addint(numbers,sums[i][j].numbers[sums[i][j].missing]);
    }
    if(!isfraction)
      Arrays.sort(numbers);
    // Half the answer count, rounded up: 7 answers give 4 columns. Fraction games fix this at
    // (3+1)/2=2.
    int cols=((isfraction?3:numbers.length)+1)/2;
    int unit=16384/cols;
    final int FONTGOODNESS=1024;
    // Fraction fonts are sized into nspec with three times the whole-number height bound; decimals
    // use a width bound of screenwidth/25, fractions one column.
    if(isfraction)
    {
      if(isdecimal)
        n.sizefont(sums[0][0].n_numbers,nspec=new n.nspec(),screenwidth/(5*5),FONTGOODNESS*screenheight/16384*3);
      else
        n.sizefont(sums[0][0].n_numbers,nspec=new n.nspec(),screenwidth/cols,FONTGOODNESS*screenheight/16384*3);
      metrics=nspec.m;
    }
    else
    {
      // The width test uses the topic's largest number with its commas, so every number fits one
      // column.
      wordfont=sizeFont(new String[] {u.numberwithcommas(rgame.currsum.maxnum())},screenwidth/cols,FONTGOODNESS*screenheight/16384);
      metrics=getFontMetrics(wordfont);
      this.originalWordfont=wordfont;
      this.originalScreenwidth=screenwidth;
      this.originalScreenheight=screenheight;
    }
    // Any gtime is larger than 1, so the next afterDraw advances straight to block 0.
    wantnext=1;
    addMover(backpic=new backpic(),0,0);
  }
  
  
  /**
   * One on-screen row: the constructor decides the layout and which entry is blank, and paint
   * draws whole-number rows, handing fraction rows to paintf.
   */
  class block extends mover
  {
  onesum[] ss;
  /**
   * For each stacked sum: the error text, the product and slot count (multiplication only), and
   * the value the player must type.
   */
  String[] errmess;
  int[] dividend,slots,wantanswer;
  /**
   * leftn and rightn hold the parts of the two fraction bars; missleft and missright mark which
   * part is blank.
   */
  n[] leftn,rightn;
  boolean[] missleft,missright;
  Color mult1color,color;
  Color border,textcolor=Color.black;
  /**
   * left chooses which side holds the split bar; missinganswer chooses whether the blank is on the
   * total side; dead marks answered sums.
   */
  boolean left,missinganswer,dead[];
  /**
   * Screen rectangle of each sum's blank, used to place the keypad beside it.
   */
  Rectangle[] ansrect;
  n n_eachside;
  typesum inputsum;
  /**
   * When set, the last part of a fraction bar is drawn as grey filler with no label.
   */
  boolean padded;
  int round;
  Color bk=Color.lightGray;
  /**
   * Number of tick divisions drawn along fraction multiplication bars.
   */
  int lcm;

  block(onesum[] s,Color c)
    {
    super(false);
    // Both choices are made at random for each block.
    left=u.rand(2)==0;
    missinganswer=u.rand(2)==0;
    ss=s;
    color=c;
    border=c.darker();
    // For decimals, when n.l holds for both operands against n(2,10), the blank is forced onto the
    // answer side.
    if(isdecimal&&!missinganswer)
      if(n.l(ss[0].n_numbers[0],new n(2,10))&&n.l(ss[0].n_numbers[1],new n(2,10)))
        missinganswer=true;
    if(!isfraction)
      {
      dividend=new int[ss.length];
      slots=new int[ss.length];
      wantanswer=new int[ss.length];
      }
    errmess=new String[ss.length];
    dead=new boolean[ss.length];
    ansrect=new Rectangle[ss.length];
    // keyhit reads currblock, not this, so input reaches the block on screen whichever block last
    // claimed the key.
    gamePanel.moverwantskey=this;
    if(isfraction)
      {
      if(ss[0].gotmult)
        if(multbywhole)
          {
          // The right bar holds n_numbers[2] and the left bar holds n_numbers[0].v copies of
          // n_numbers[1]; for example, v=3 gives three equal copies.
          rightn=new n[] { ss[0].n_numbers[2] };
          n_eachside=new n(ss[0].n_numbers[2].roundup(),1);
          lcm=n_eachside.v;
          leftn=new n[ss[0].n_numbers[0].v];
          for(int i=0;i<leftn.length;i++)
            leftn[i]=ss[0].n_numbers[1];
          // When n_numbers[2] is not equal to n_eachside, each bar gets one more part and padded
          // is set, so that last part paints as filler.
          if(!n.e(ss[0].n_numbers[2],n_eachside))
            {
            leftn=u.addn(leftn,n.sub(n_eachside, ss[0].n_numbers[2]));
            rightn=u.addn(rightn,n.sub(n_eachside, ss[0].n_numbers[2]));
            padded=true;
            }
          missleft=new boolean[leftn.length];
          missright=new boolean[rightn.length];
          // The blank is the first part of whichever side missinganswer chose.
          if(missinganswer)
            missright[0]=true;
          else
            missleft[0]=true;
          }
        else
        if(ss[0].n_numbers[0].val()>0)
          {
          // The right bar is n_numbers[0], and lcm takes the denominator of n_numbers[1] for the
          // tick marks.
          rightn=new n[] { n_eachside=ss[0].n_numbers[0] };
          missright=new boolean[1];
          lcm=ss[0].n_numbers[1].d;
          leftn=new n[] { ss[0].n_numbers[2],n.sub(ss[0].n_numbers[0],ss[0].n_numbers[2]) };
          missleft=new boolean[2];
          // The blank goes to the answer side only when the first left part has numerator 1;
          // otherwise the first left part is blank.
          if(missinganswer&&(leftn[0].v==1))
            missright[0]=true;
          else
            missleft[0]=true;
          }
        else
        if(ss[0].n_numbers[1].val()>0)
          {
          rightn=new n[] { n_eachside=ss[0].n_numbers[1] };
          missright=new boolean[1];
          lcm=ss[0].n_numbers[0].d;
          leftn=new n[] { ss[0].n_numbers[2],n.sub(ss[0].n_numbers[1],ss[0].n_numbers[2]) };
          missleft=new boolean[2];
          if(missinganswer&&(leftn[0].v==1))
            missright[0]=true;
          else
            missleft[0]=true;
          }
        else
          {
          int tmp=1;
          // The ticks use the product of both denominators; the right bar has two parts and the
          // left bar three, and the last left part matches the second right part.
          lcm=ss[0].n_numbers[0].d*ss[0].n_numbers[1].d;
          rightn=new n[2];
          rightn[0]=ss[0].n_numbers[tmp!=0?0:1];
          rightn[1]=n.sub(n.n1,rightn[0]);
          missright=new boolean[2];
          leftn=new n[3];
          leftn[0]=ss[0].n_numbers[2];
          leftn[1]=n.sub(rightn[0],leftn[0]);
          leftn[2]=rightn[1];
          missleft=new boolean[3];
          if(missinganswer)
            missright[0]=true;
          else
            missleft[0]=true;
          n_eachside=n.n1;
          padded=true;
          }
      else
        {
        // When the result's numerator is below its denominator, both bars gain a padding part so
        // that they span one whole.
        if(ss[0].n_numbers[2].v<ss[0].n_numbers[2].d)
          {
          leftn=new n[] { ss[0].n_numbers[0],ss[0].n_numbers[1],n.sub(n.n1,ss[0].n_numbers[2]) };
          rightn=new n[] { ss[0].n_numbers[2],n.sub(n.n1,ss[0].n_numbers[2]) };
          if(missinganswer)
            {
            missleft=new boolean[3];
            missright=new boolean[] { true,false };
            }
          else
            {
            // For decimals, the operand that n.l flags against n(2,10) is not the one left blank;
            // otherwise the choice is random.
            if(isdecimal&&n.l(ss[0].n_numbers[0],new n(2,10)))
              missleft=new boolean[] { false,true,false };
            else
            if(isdecimal&&n.l(ss[0].n_numbers[1],new n(2,10)))
              missleft=new boolean[] { true,false,false };
            else
            if(u.rand(2)==0)
              missleft=new boolean[] { true,false,false };
            else
              missleft=new boolean[] { false,true,false };
            missright=new boolean[2];
            // When samedenom holds and the first operand has the larger denominator, the answer is
            // rebuilt over that denominator with type 2. For example, 1/2 against denominator 4
            // becomes 2/4, and paintblock then draws it with an "=" and a second form.
            if(fractionspec.samedenom()&&ss[0].n_numbers[0].d>ss[0].n_numbers[2].d)
              rightn[0]=new n(ss[0].n_numbers[2].v*ss[0].n_numbers[0].d/ss[0].n_numbers[2].d,ss[0].n_numbers[0].d,(byte)2);
            }
          n_eachside=n.n1;
          padded=true;
          }
        else
          {
          leftn=new n[] { ss[0].n_numbers[0],ss[0].n_numbers[1] };
          rightn=new n[] { ss[0].n_numbers[2] };
          if(missinganswer&&!n.e(ss[0].n_numbers[2],n.n1))
            {
            missleft=new boolean[2];
            missright=new boolean[] { true };
            }
          else
            {
            if(isdecimal&&n.l(ss[0].n_numbers[0],new n(2,10)))
              missleft=new boolean[] { false,true };
            else
            if(isdecimal&&n.l(ss[0].n_numbers[1],new n(2,10)))
              missleft=new boolean[] { true,false };
            else
            if(u.rand(2)==0)
              missleft=new boolean[] { true,false };
            else
              missleft=new boolean[] { false,true };
            missright=new boolean[1];
            }
          n_eachside=ss[0].n_numbers[2];
          }
        // The error text uses the index as received; the index is then halved in place.
        errmess[0]=ss[0].displaymissing();
        ss[0].missing=ss[0].missing/2;
        }
      }
    else
      for(int i=0;i<ss.length;i++)
        if(ss[i].gotmult)
          {
          // The operand pair comes from whichever side is a two-part compound; the product is its
          // getval() value.
          if(ss[i].c1.c!=null&&ss[i].c1.c.length==2)
            {
            dividend[i]=ss[i].c1.getval();
            // With several stacked sums the slot count is the second factor; a lone sum picks
            // either factor at random.
            if(ss.length>1)
              slots[i]=ss[i].c1.c[1].getval();
            else
              slots[i]=u.rand(2)==0?ss[i].c1.c[1].getval():ss[i].c1.c[0].getval();
            }
          else
          if(ss[i].c2.c!=null&&ss[i].c2.c.length==2)
            {
            dividend[i]=ss[i].c2.getval();
            if(ss.length>1)
              slots[i]=ss[i].c2.c[1].getval();
            else
              slots[i]=u.rand(2)==0?ss[i].c2.c[1].getval():ss[i].c2.c[0].getval();
            }
            // A stacked row identical to the first, with a quotient of at most 12, uses the
            // quotient as its slot count, so the rows differ. For example, 12 in 3 slots becomes
            // 12 in 4 slots.
            if(i>0&&dividend[i]==dividend[0]&&slots[i]==slots[0]&&dividend[0]/slots[0]<=12)
              slots[i]=dividend[i]/slots[0];
            // Slot counts over 10 switch to the other factor: 60 with 20 slots becomes 3 slots of
            // 20.
            if(slots[i]>10)
              slots[i]=dividend[i]/slots[i];
          wantanswer[i]=missinganswer?dividend[i]:dividend[i]/slots[i];
          errmess[i]=missinganswer?""+(dividend[i]/slots[i])+' '+u.mults+' '+slots[i]+" = ?":"? "+u.mults+' '+slots[i]+" = "+dividend[i];
          }
        else
          {
          wantanswer[i]=ss[i].numbers[ss[i].missing];
          // missing is doubled only for displaymissing and halved back, so paint can still compare
          // it with indexes into numbers.
          ss[i].missing=ss[i].missing*2;
          errmess[i]=ss[i].displaymissing();
          ss[i].missing=ss[i].missing/2;
          }
    }
  
  /**
   * True once every stacked sum is answered; keyhit uses it to schedule the next block.
   */
  boolean alldead()
    {
    for(int i=0;i<ss.length;i++)
      if(!dead[i])
        return false;
    return true;
    }
  
  @Override
  public void paint(Graphics g,int px,int py,int pw,int ph)
    {
    if(isfraction)
      {
      paintf(g,px,py,pw,ph);
      return;
      }
    // The sums share three quarters of the height, and the first row starts one eighth down.
    int hh=ph*3/4/ss.length;
    int gapw=pw/10;
    int dw=(pw-gapw)/2;
    int basey=py+ph/8;
    round=hh/4;
    boolean drawn=false;
  
    // After a rejected entry has been shown long enough, it is cleared so the blank shows "?"
    // again.
    if(showuntil!=0&&gtime>showuntil)
      {
      showuntil=0;
      sofar=0;
      }
    g.setFont(wordfont);
    g.setColor(bk);
    g.fillRect(px,py,pw,ph);
    for(int i=0;i<ss.length;i++)
      {
      int tmp=ss[i].c1.getval();
      dw=(pw-gapw)/2;
      if(dividend[i]>0)
        {
        // dw is cut to a multiple of the slot count so each slot has the same whole width: 455
        // with 4 slots becomes 452, giving slots of 113.
        dw=dw-dw%slots[i];
        round=Math.min(hh/4,dw/slots[i]/2);
        }
      g.setColor(color);
      g.fillRoundRect(px,basey,dw,hh,round,round);
      g.fillRoundRect(px+pw-dw,basey,dw,hh,round,round);
  
      int x=px,y=hh/2+metrics.getAscent()/2;
      if(dividend[i]>0)
        {
        if(left)
          x=px+pw-dw;
        int xx=x;
        int ww=dw/slots[i];
        // Odd-numbered slots get the border colour so the slots alternate; a shaded last slot gets
        // a rounded right end to match the block's corners.
        if((slots[i]&1)==0)
          {
          g.setColor(border);
          g.fillRoundRect(x+dw-round*2,basey,round*2,hh,round,round);
          }
        for(int j=0;j<slots[i];j++)
          {
          if((j&1)==1)
            {
            g.setColor(border);
            if(j==slots[i]-1)
              {
              g.fillRoundRect(x+dw-round*2,basey,round*2,hh,round,round);
              g.fillRect(xx,basey,ww-round,hh);
              }
            else
              g.fillRect(xx,basey,ww,hh);
            }
          if(j!=0)
            paintplus(g,false,dw,xx,xx,basey,hh);
          xx+=ww;
          }
        String s=u.numberwithcommas(dividend[i]/slots[i]);
        int fontsize=wordfont.getSize();
        // The font shrinks until one slot's value fits its slot, and the smaller wordfont and
        // metrics stay in effect for later paints.
        while(metrics.stringWidth(s)>ww)
          {
          wordfont=wordfont.deriveFont((float)--fontsize);
          metrics=fillgaps.this.getFontMetrics(wordfont);
          }
        // Product side blank: every slot shows its value and the other bar shows the typed entry.
        if(missinganswer||dead[i])
          {
          int xxx=x;
          for(int j=0;j<slots[i];j++)
            {
            g.setColor(textcolor);
            g.drawString(s,xxx+ww/2-metrics.stringWidth(s)/2,basey+y);
            xxx=xxx+ww;
            }
          x=left?px:px+pw-dw;
          if(!dead[i])
            if(!drawn)
              {
              // A trailing "?" means the digits are still being entered; during showuntil the
              // rejected number shows without it.
              String s2=sofar>0?""+u.numberwithcommas(sofar)+(showuntil==0?"?":""):"?";
              g.setColor(Color.white);
              g.drawString(s2,x+dw/2-metrics.stringWidth(s2)/2,basey+y);
              drawn=true;
              }
          ansrect[i]=new Rectangle(x,basey,dw,hh);
          }
        // Slot value blank: each slot repeats the typed entry and the other bar shows the product.
        if(!(missinganswer&&!dead[i]))
          {
          if(!dead[i])
            if(!drawn)
              {
              String s2=sofar>0?""+u.numberwithcommas(sofar)+(showuntil==0?"?":""):"?";
              g.setColor(Color.white);
              int xxx=x;
              for(int j=0;j<slots[i];j++)
                {
                g.drawString(s2,xxx+ww/2-metrics.stringWidth(s2)/2,basey+y);
                xxx=xxx+ww;
                }
              drawn=true;
              }
          ansrect[i]=new Rectangle(x,basey,dw,hh);
          x=left?px:px+pw-dw;
          g.setColor(textcolor);
          String s2=u.numberwithcommas(dividend[i]);
          g.drawString(s2,x+dw/2-metrics.stringWidth(s2)/2,basey+y);
          }
        }
      else
        {
        // Each part's width follows its share of the total tmp, but is at least its text width
        // plus 6.
        x=left?px:px+pw-dw;
        int[] tmpx=new int[ss[i].numbers.length];
        int[] tmpxx=new int[ss[i].numbers.length];
        int totx=0;
        String[] ts=new String[ss[i].numbers.length];
        int ti=0;
        // The loop adds parts until the running total reaches tmp, so ti ends at the left-side
        // part count. With numbers {3,5,8} and tmp 8, it stops after 3 and 5 with ti=2.
        for(int k=0;k<tmp;k+=ss[i].numbers[ti++])
          {
          ts[ti]=u.numberwithcommas(ss[i].numbers[ti]);
          tmpxx[ti]=metrics.stringWidth(ts[ti])+6;
          // The proportional start dw*k/tmp is clamped to leave room for this part and to follow
          // the widths used so far; the inner loop pushes earlier parts left when they overlap.
          tmpx[ti]=x+Math.max(totx,Math.min(dw-Math.max(tmpxx[ti],dw*ss[i].numbers[ti]/tmp),dw*(k)/tmp));
          totx+=tmpxx[ti];
          for(int j=ti;j>0&&tmpx[j]<tmpx[j-1]+tmpxx[j-1];j--)
            tmpx[j-1]=tmpx[j]-tmpxx[j-1];
          }
        // The end position x+dw lets the last part's width be read as tmpx[ti+1]-tmpx[ti].
        tmpx[ti]=x+dw;
        ti=0;
        for(int k=0;k<tmp;k+=ss[i].numbers[ti++])
          {
          if(ti>0)
            {
            g.setColor(border);
            g.fillRect(tmpx[ti],basey,2,hh);
            paintplus(g,dw,x,tmpx[ti],basey,hh);
            }
          }
        ti=0;
        for(int k=0;k<tmp;k+=ss[i].numbers[ti++])
          {
          int xx=tmpx[ti];
          int ww=tmpx[ti+1]-tmpx[ti];
          // Known parts are drawn as text; the missing part records its rectangle and shows the
          // typed entry instead.
          if(dead[i]||ss[i].missing!=ti)
            {
            g.setColor(textcolor);
            g.drawString(ts[ti],xx+ww/2-metrics.stringWidth(ts[ti])/2,basey+y);
            }
          else
            {
            ansrect[i]=new Rectangle(xx,basey,ww,hh);
            if(!drawn)
              {
              String s2=sofar>0?""+sofar+(showuntil==0?"?":""):"?";
              g.setColor(Color.white);
              g.drawString(s2,xx+ww/2-metrics.stringWidth(s2)/2,basey+y);
              drawn=true;
              }
            }
          }
        // The other bar repeats this layout for the parts from index ti on, shifting indexes into
        // the arrays by ti.
        x=!left?px:px+pw-dw;
        int xx=ti;
        totx=0;
        for(int k=0;k<tmp;k+=ss[i].numbers[xx++])
          {
          ts[xx-ti]=u.numberwithcommas(ss[i].numbers[xx]);
          tmpxx[xx-ti]=metrics.stringWidth(ts[xx-ti]);
          tmpx[xx-ti]=x+Math.max(totx,Math.min(dw-Math.max(tmpxx[xx-ti],dw*ss[i].numbers[xx]/tmp),dw*(k)/tmp));
          totx+=tmpxx[xx-ti];
          for(int j=xx-ti;j>0&&tmpx[j]<tmpx[j-1]+tmpxx[j-1];j--)
            tmpx[j-1]=tmpx[j]-tmpxx[j-1];
          }
        tmpx[xx-ti]=x+dw;
        xx=0;
        for(int k=0;k<tmp;k+=ss[i].numbers[xx++ +ti])
          {
          if(xx>0)
            {
            g.setColor(border);
            g.fillRect(tmpx[xx],basey,2,hh);
            paintplus(g,dw,x,tmpx[xx],basey,hh);
            }
          }
        xx=0;
        for(int k=0;k<tmp;k+=ss[i].numbers[xx++ +ti])
          {
          int x7=tmpx[xx],w7=tmpx[xx+1]-tmpx[xx];
          if(dead[i]||ss[i].missing!=xx+ti)
            {
            g.setColor(textcolor);
            g.drawString(ts[xx],x7+w7/2-metrics.stringWidth(ts[xx])/2,basey+y);
            }
          else
            {
            ansrect[i]=new Rectangle(x7,basey,w7,hh);
            if(!drawn)
              {
              String s2=sofar>0?""+sofar+(showuntil==0?"?":""):"?";
              g.setColor(Color.white);
              g.drawString(s2,x7+w7/2-metrics.stringWidth(s2)/2,basey+y);
              drawn=true;
              }
            }
          }
        }
      g.setColor(Color.white);
      g.drawRoundRect(px,basey,dw-1,hh,round,round);
      g.drawRoundRect(px+pw-dw,basey,dw-1,hh,round,round);
      g.setColor(Color.black);
      g.drawString("=",px+pw/2-metrics.charWidth('=')/2,basey+hh/2+metrics.getAscent()/2);
      // Each stacked sum takes the next row down.
      basey=basey+hh;
      }
    }

  public void paintf(Graphics g,int px,int py,int pw,int ph)
    {
    // Fraction blocks hold a single sum, so one row takes three quarters of the height.
    int hh=ph*3/4;
    int gapw=pw/10;
    int dw=(pw-gapw)/2;
    int basey=py+ph/8;
    round=hh/4;
    boolean drawn=false;
  
    if(showuntil!=0&&gtime>showuntil)
      {
      showuntil=0;
      sofar=0;
      }
    int round2=hh/4;
    g.setColor(Color.lightGray);
    g.fillRect(px,py,pw,ph);
    dw=(pw-gapw)/2;
    g.setColor(color);
    g.fillRoundRect(px,basey,dw,hh,round2,round2);
    g.fillRoundRect(px+pw-dw,basey,dw,hh,round2,round2);
    int x=px;
    if(ss[0].gotmult)
      {
      g.setColor(color.darker());
      if(multbywhole)
        {
        // With lcm=4 the ticks sit at dw/4, dw/2 and 3dw/4, at the top and bottom of both bars.
        for(int i=1;i<lcm;i++)
          {
          g.fillRect(px+      dw*i/lcm,basey-hh/8,2,hh/8);
          g.fillRect(px+      dw*i/lcm,basey+hh,2,hh/8);
          g.fillRect(px+pw-dw+dw*i/lcm,basey-hh/8,2,hh/8);
          g.fillRect(px+pw-dw+dw*i/lcm,basey+hh,2,hh/8);
          }
        }
      else
        {
        // Without multbywhole, ticks are drawn only inside the split bar.
        for(int i=1;i<lcm;i++)
          {
          g.fillRect((left?px:px+pw-dw)+dw*i/lcm,basey,2,hh/8);
          g.fillRect((left?px:px+pw-dw)+dw*i/lcm,basey+hh*7/8,2,hh/8);
          }
        }
      }
    paintblock(g,leftn,missleft,n_eachside,left?px:px+pw-dw,basey,dw,hh);
    paintblock(g,rightn,missright,n_eachside,!left?px:px+pw-dw,basey,dw,hh);
    g.setColor(Color.white);
    g.drawRoundRect(px,basey,dw-1,hh,round2,round2);
    g.drawRoundRect(px+pw-dw,basey,dw-1,hh,round2,round2);
    g.setColor(Color.black);
    g.drawString("=",px+pw/2-metrics.charWidth('=')/2,basey+hh/2+metrics.getAscent()/2);
    // When no advance is pending and the typesum's curr field is below zero, the block scores 1
    // and schedules the next one at the current gtime.
    if(inputsum!=null)
      if(wantnext==0&&inputsum.curr<0)
        {
        if(isfraction)
          gamescore(1);
        wantnext=gtime;
        }
    }

  /**
   * Lays out one fraction bar from left to right; each part's width is dw times
   * n.div(ns[k],eachside) taken as v/d, and totx carries the running x.
   */
  void paintblock(Graphics g,n[] ns,boolean[] missing,n eachside,int x,int py,int dw,int hh)
    {
    int totx=x;
    int[] tmpx=new int[ns.length];
    int[] tmpxx=new int[ns.length];
    int[] tmpxxx=new int[ns.length];
    int tf=0,totf=0;
    String[] ts=new String[ns.length];
    for(int k=0;k<ns.length;k++)
      {
      ns[k].missing=false;
      tmpxx[k]=ns[k].width(nspec);
      n tmp=n.div(ns[k],eachside);
      if(ss[0].gotmult)
        tmpxxx[k]=dw*tmp.v/tmp.d;
        else
      if((tmpxxx[k]=Math.max(tmpxx[k],dw*tmp.v/tmp.d))<tmpxx[k])
        tf+=tmpxx[k]-tmpxxx[k];
      }
    int maxx=u.max(tmpxxx);
    for(int k=0;k<ns.length;k++)
      {
      // In multiplication, a part narrower than its text is widened to the text width.
      if(ss[0].gotmult)
        if(tmpxxx[k]<tmpxx[k])
          tmpxxx[k]=tmpxx[k];
        else
        if(tmpxxx[k]==maxx)
          {
          tmpxxx[k]-=tf;
          tf=0;
          }
      // The padding part is filled grey with only a divider and ends the bar.
      if(padded&&k==ns.length-1)
        {
        g.setColor(bk);
        g.fillRect(totx,py,tmpxxx[k],hh);
        g.setColor(border);
        g.fillRect(totx,py,2,hh);
        break;
        }
      if(k>0)
        {
        g.setColor(border);
        g.fillRect(totx,py,2,hh);
        paintplus(g,dw,totx,totx,py,hh);
        }
      g.setColor(textcolor);
      if(!missing[k])
        {
          // When the first part is the multbywhole blank, the later copies repeat the typesum's
          // contents, so one entry fills every copy.
          if(missing[0]&&multbywhole&&k>0)
            {
            inputsum.paint(g,totx,py,tmpxxx[k],hh);
            }
          else
          if(multbywhole||!ss[0].gotmult||k<=0)
            {
            if(ns[k].type==2)
              n.paint(g,nspec,ns[k].toString()+'='+new n(ns[k].v,ns[k].d).toString(),totx,py,tmpxxx[k],hh);
            else
              ns[k].paint(g,nspec,totx,py,tmpxxx[k],hh);
            }
        }
      else
        {
        // The typesum is created on the first paint of the blank, because only then are its pixel
        // position and width known.
        if(inputsum==null)
          {
          inputsum=new typesum(new onesum[] { new onesum(ns[k].toString()) },null,border,false);
          inputsum.nspec=nspec;
          inputsum.wantbox=false;
          inputsum.nobg=true;
          if(isdecimal)
            {
            // For decimals the box is one text line high, centred in the bar.
            inputsum.w=tmpxxx[k]*16384/screenwidth;
            inputsum.h=metrics.getHeight()*16384/screenheight;
            inputsum.fixfont=true;
            inputsum.font=nspec.f;
            addMover(inputsum,totx*16384/screenwidth,(py+hh/2)*16384/screenheight-inputsum.h/2);
            }
          else
            {
            inputsum.w=tmpxxx[k]*16384/screenwidth;
            inputsum.h=hh*16384/screenheight;
            addMover(inputsum,totx*16384/screenwidth,py*16384/screenheight);
            }
          // ansrect is replaced by the typesum's rectangle so the keypad placement follows it.
          ansrect=new Rectangle[] { new Rectangle(inputsum.x*screenwidth/16384,inputsum.y*screenheight/16384,inputsum.w*screenwidth/16384,inputsum.h*screenheight/16384) };
          if(keypadfraction)
            if(fractionspec.curr.activity==4)
              keypad.justunits(gamePanel.currgame);
          }
        }
      totx+=tmpxxx[k];
      }
    }

  void paintplus(Graphics g,int dw,int x,int xx,int py,int hh)
    {
    paintplus(g,true,dw,x,xx,py,hh);
    }
  /**
   * Draws a plus at divider xx: a colour square r=hh/4 wide, then two black bars. For example,
   * r=40 gives bars of width d=6 and inset w=8.
   */
  void paintplus(Graphics g,boolean blank,int dw,int x,int xx,int py,int hh)
    {
    g.setColor(color);
    int off=0,offdir=1,offdir0=0,offdir1=1,offdir2=2;
    int r=hh/4;
    int xxx=xx-r/2;
    int yyy=py+hh/2-r/2;
    if(blank)
      g.fillRect(xxx,yyy,r,r);
    g.setColor(Color.black);
    int d=r/6;
    int w=r/5;
    // near either end of the block the plus is shifted sideways so it stays inside
    int off5=Math.abs(x-xx);
    int off6=Math.abs(off5-dw);
    // off5 is the distance from the left end and off6 the distance from the right end. Near the
    // right end, off turns negative and shifts left; near the left end it shifts right. At xx==x
    // it stays centred.
    if(xx!=x&&Math.abs(Math.min(off5,off6))<=g.getFontMetrics().stringWidth("wwww"))
      if(off5>off6)
        offdir=offdir1;
      else
        offdir=offdir2;
      else
        offdir=offdir0;
    // With r=40 and w=8 the shift is (40-16)/2=12 pixels.
    off=(r-w*2)/2;
    if(offdir==offdir1)
      off=-off;
    else
    if(offdir==offdir0)
      off=0;
    g.fillRect(xxx+r/2-d/2 +off,yyy+w,d,r-w*2);
    g.fillRect(xxx+w+off,yyy+r/2-d/2,r-w*2,d);
    }

  @Override
  public void keyhit(KeyEvent e)
    {
    // Fraction answers go through the typesum mover instead.
    if(isfraction)
      return;
    char c=e.getKeyChar();
    if("0123456789".indexOf(c)<0)
      return;
    if(showuntil!=0)
      {
      showuntil=0;
      sofar=0;
      }
    // With 4 already typed, the key 2 makes 42.
    int typed=sofar*10+(c-'0');
    // answers are checked against the first sum still open
    for(int i=0;i<currblock.ss.length;i++)
      {
      if(currblock.dead[i])
        continue;
      // A right answer scores 1 and closes that sum. When all sums are closed the block advances
      // after 1000 ms; otherwise the keypad moves over the next row's blank.
      if(currblock.wantanswer[i]==typed)
        {
        gamescore(1);
        currblock.dead[i]=true;
        sofar=0;
        if(currblock.alldead())
          wantnext=gtime+1000;
        else
        if(kk!=null)
          kk.setLocation(Math.max(0,Math.min(screenwidth-kk.getWidth(),currblock.ansrect[i+1].x+currblock.ansrect[i+1].width/2-kk.getWidth()/2)),kk.getY());
        }
      else
        {
        sofar=typed;
        // An entry counts as wrong only when its digits cannot begin the answer: for answer 42,
        // typing 4 waits for more, but 5 groans, scores -1 and shows the error text for 800 ms.
        if(!String.valueOf(currblock.wantanswer[i]).startsWith(String.valueOf(typed)))
          {
          showuntil=gtime+800;
          noise.groan();
          error(currblock.errmess[i]);
          gamescore(-1);
          }
        }
      // Only the first open sum is tested for each key.
      break;
      }
    }
  }
  
  /**
   * Each frame: first setup, then keypad placement for a new block, then any pending advance.
   */
  @Override
  public void afterDraw(long t)
    {
    if(!setup)
      setup1();
    // Placement waits until paint has filled ansrect[0], because the keypad is centred on that
    // blank.
    if(wantcalc)
      if(currblock.ansrect[0]!=null)
        {
        wantcalc=false;
        if(kk!=null)
          {
          kk.dosetup();
          // The keypad goes below 7/8 of the block; if it would overflow the screen, it goes above
          // the block's top eighth instead.
          int yy=(curry+currblock.h*7/8)*screenheight/16384;
          int hh=kk.getHeight();
          if(yy+hh>screenheight)
            yy=(curry+currblock.h/8)*screenheight/16384-hh;
          kk.setLocation(Math.max(0,Math.min(screenwidth-kk.getWidth(),currblock.ansrect[0].x+currblock.ansrect[0].width/2-kk.getWidth()/2)),yy+gamePanel.getLocationOnScreen().y);
          if(!kk.isVisible())
            kk.setVisible(true);
          }
        else
          if(keypad.keypadname!=null||keypadfraction)
            {
            keypad.usekeypad kk=keypad.find(gamePanel.currgame);
            Rectangle r=new Rectangle(currblock.x*screenwidth/16384+gamePanel.getLocationOnScreen().x,currblock.y*screenheight/16384+gamePanel.getLocationOnScreen().y,currblock.w*screenwidth/16384,currblock.h*screenheight/16384);
            if(r.intersects(kk.getBounds()))
              {
              int yy=(curry+currblock.h/8)*screenheight/16384+gamePanel.getLocationOnScreen().y-kk.getHeight();
              if(yy>=gamePanel.getLocationOnScreen().y)
                kk.setLocation(kk.getX(),yy);
              }
            }
        }
    if(wantnext!=0&&t>wantnext)
      {
      wantnext=0;
      if(Demo_base.isDemo&&Demo_base.demoIsReadyForExit(1))
        return;
      if(currblock!=null)
        {
        // The block and its typesum are removed before next() adds the following block.
        currblock.kill=true;
        if(currblock.inputsum!=null)
          currblock.inputsum.kill=true;
        }
      next();
      }
    }
  
  void next()
    {
    // After the last block, the game asks how many monkeys were shown.
    if(++curr>=tot)
      {
      // curry at the bottom lets backpic fill the whole screen.
      curry=16384;
      score(gametot1);
      howmany=true;
      String s=rgame.getParm("howmany");
      message=showmessage(s,0,2048,16384,4096,Color.white);
      if(keypadfraction)
        keypad.justunits(gamePanel.currgame);
      dumm d=new dumm();
      addMover(d,0,0);
      gamePanel.moverwantskey=d;
      help("help_gaps2");
      }
    else
      {
      if(delayedflip&&!completed)
        flip();
      // Blocks step down the screen: with 8 blocks and sumh 3276, block 7 sits at 13108, flush
      // with the bottom; a single block sits at 0.
      curry=tot>1?curr*(16384-sumh)/(tot-1):0;
      addMover(currblock=blocks[curr],0,curry);
      wantcalc=true;
      help(currblock.ss[0].gotmult?"help_gaps1m":"help_gaps1");
      }
    }
  
  /**
   * Invisible mover that takes keyboard input for the closing monkey count.
   */
  public class dumm extends mover
    {
    @Override
    public void paint(Graphics g,int x,int y,int dw,int hh)
      {
      }
  
    @Override
    public void keyhit(KeyEvent e)
      {
      int a=0,aa=0;
      char c=e.getKeyChar();
      int i="0123456789".indexOf(c);
      if(i<0)
        return;
      // Only single-digit answers can be entered, one key at a time.
      if((i=c-'0')==monkeytot)
        {
        String s;
        removeMover(message);
        // The reward is monkeytot/(wrong+1), at least 1: 6 monkeys after 2 wrong guesses gives 2.
        score(i=Math.max(1,monkeytot/(wrong+1)));
        if(monkeytot==1)
          s=u.edit(rgame.getParm(wrong==0?"gotitfirst1":"gotit1"),String.valueOf(monkeytot),String.valueOf(i));
        else
          s=u.edit(rgame.getParm(wrong==0?"gotitfirst":"gotit"),String.valueOf(monkeytot),String.valueOf(i));
        message=showmessage(s,0,4096,16384,6144);
        clearexit=true;
        exitbutton(12288);
        for(int x=0;x<backpic.monkeys.length;x++)
          backpic.monkeys[x].setControl("victory");
        }
      else
        {
        noise.groan();
        wrong++;
        }
      }

    }

  /**
   * Full-screen background: a sky colour down to curry, trees and wandering monkeys, clipped to
   * that height.
   */
  class backpic extends mover
    {
    Color col=u.darkcolor();
    sharkImage[] trees=sharkImage.randomimages("gaptree_",(short)20);
    /**
     * The monkey count is stored in monkeytot, the answer that dumm checks.
     */
    sharkImage[] monkeys=sharkImage.randomimages("gapmonkey_",monkeytot=(short)(1+u.rand(rgame.currsum.maxnum()<6?4:8)));
    randrange_base[] dx=new randrange_base[monkeys.length],dy=new randrange_base[monkeys.length]; 
    
    backpic()
      {
      super(false);
      w=16384;
      h=16384;
      // Bits 0 and 1 of i place trees 0 to 3 in the four quadrants, each at a random offset of up
      // to half a screen around its centre.
      for(int i=0;i<trees.length;i++)
        {
        trees[i].w=4096+u.rand(4096);
        trees[i].h=4096+u.rand(4096);
        trees[i].adjustSize(screenwidth,screenheight);
        trees[i].x=-trees[i].w/2+u.rand(8192);
        trees[i].y=-trees[i].h/2+u.rand(8192);
        if((i&1)==1)
          trees[i].x+=8192;
        if((i&2)==2)
          trees[i].y+=8192;
        }
      for(int i=0;i<monkeys.length;i++)
        {
        monkeys[i].w=(1+1)*1024+u.rand(2048);
        monkeys[i].h=(1+1)*1024+u.rand(2048);
        monkeys[i].adjustSize(screenwidth,screenheight);
        // Each monkey starts at a random spot that keeps it inside the 16384 square.
        monkeys[i].x=u.rand(16384-monkeys[i].w);
        monkeys[i].y=u.rand(16384-monkeys[i].h);
        dx[i]=new randrange_base(-250,250,200);
        dy[i]=new randrange_base(-250,250,200);
        }
      }
    
    @Override
    public void paint(Graphics g,int x,int y,int w,int h)
      {
      g.setColor(col);
      // h is reassigned to the sky height in pixels and then used for the clip, so nothing is
      // drawn below the current block line.
      g.fillRect(0,0,w,h=curry*screenheight/16384);
      g.setClip(0,0,screenwidth,h);
      // Once completed, trees are drawn before the monkeys, which then appear in front; otherwise
      // the trees are drawn after them.
      for(int i=0;completed&&i<trees.length;i++)
        {
        x=trees[i].x*screenwidth/16384;
        y=trees[i].y*screenheight/16384;
        trees[i].paint(g,x,y,trees[i].w*screenwidth/16384,trees[i].h*screenheight/16384);
        }
      for(int i=0;i<monkeys.length;i++)
        {
        monkeys[i].x+=dx[i].next(gtime);
        // At each edge the monkey is clamped back inside and its velocity is reversed.
        if(monkeys[i].x<0)
          {
          dx[i].currval=-dx[i].currval;
          monkeys[i].x=0;
          }
        if(monkeys[i].x>16384-monkeys[i].w)
          {
          dx[i].currval=-dx[i].currval;
          monkeys[i].x=16384-monkeys[i].w;
          }
        monkeys[i].y+=dy[i].next(gtime);
        if(monkeys[i].y<0)
          {
          dy[i].currval=-dy[i].currval;
          monkeys[i].y=0;
          }
        if(monkeys[i].y>16384-monkeys[i].h)
          {
          dy[i].currval=-dy[i].currval;
          monkeys[i].y=16384-monkeys[i].h;
          }
        x=monkeys[i].x*screenwidth/16384;
        y=monkeys[i].y*screenheight/16384;
        monkeys[i].paint(g,x,y,monkeys[i].w*screenwidth/16384,monkeys[i].h*screenheight/16384);
        }
      for(int i=0;!completed&&i<trees.length;i++)
        {
        x=trees[i].x*screenwidth/16384;
        y=trees[i].y*screenheight/16384;
        trees[i].paint(g,x,y,trees[i].w*screenwidth/16384,trees[i].h*screenheight/16384);
        }
      g.setClip(null);
      }
    }
  
  public fillgaps()
    {
    errors=true;
    gamescore1=true;
    wantspeed=false;
    peeps=false;
    listen=false;
    peep=false;
    forceSharedColor=true;

    // Fraction topics take one sum per block; other topics take sorted single sums when played in
    // order, or shuffled groups.
    if(rgame.currsum.isfraction)
      {

      multbywhole=fractionspec.curr.activity==6;
      
      isfraction=true;
      isdecimal=fractionspec.hasdecimals();
      if(fractionspec.hasfractions())
        keypadfraction=true;
      // Topics with fractions use getsumsnomiss; others use getsumsnomissclose, each with the
      // arguments 8 and 10.
      onesum[] sumsf=fractionspec.hasfractions()?fractionspec.getsumsnomiss(8,10):fractionspec.getsumsnomissclose(8,10);
      sums=new onesum[sumsf.length][];
      for(int i=0;i<sumsf.length;i++)
        sums[i]=new onesum[] { sumsf[i] };
      }
    else
    if(sharkStartFrame.currPlayTopic.inorder)
      {
      onesum[] sorted=rgame.currsum.sorted(-1);
      sums=new onesum[sorted.length][];
      for(int i=0;i<sorted.length;i++)
        sums[i]=new onesum[] { sorted[i] };
      }
    else
      {
      sums=rgame.currsum.shuffledg(-1);
      for(int i=0;i<sums.length;i++)
        if(rgame.currsum.gotmult)
          sum.simplify(sums[i]);
      }
    for(int i=0;i<sums.length;i++)
      {
      for(int j=0;j<sums[i].length;j++)
        {
        // Each sum passes through plusormult; whole-number sums then pick a random missing index.
        sums[i][j]=sums[i][j].plusormult();
        if(!isfraction)
          sums[i][j].missing=u.rand(sums[i][j].numbers.length);
        }
      }
    // The blocks array is only sized here; setup1 fills it once screen sizes are known.
    blocks=new block[tot=sums.length];
    gamePanel.dontstart=true;
    gamePanel.setBackground(background=Color.black);
    buildTopPanel();
    // The built-in keypad is used only when no named keypad or fraction keypad is set; for
    // decimals it also gets the decimal and tab keys.
    if(keypad.keypadname==null&&!keypadfraction)
      if(fractionspec.hasdecimals())
        kk=keypad.getNewUseKeypad(keypad.defaultpad,this,new char[] { u.decimal,'\t' });
      else
        kk=keypad.getNewUseKeypad(keypad.defaultpad,this);
    else
      keypad.activate(this,null);
    gamePanel.clearWholeScreen=true;
    gamePanel.dontstart=false;
    }
  
  @Override
  public void changehelp()
    {
    if(isreward)
      return;
    // After the help text changes, a visible built-in keypad is placed again by the same rule
    // afterDraw uses.
    super.changehelp();
    if(kk!=null&&kk.isVisible())
      {
      int yy=(curry+currblock.h*7/8)*screenheight/16384;
      int hh=kk.getHeight();
      if(yy+hh>screenheight)
        yy=(curry+currblock.h/8)*screenheight/16384-hh;
      kk.setLocation(Math.max(0,Math.min(screenwidth-kk.getWidth(),currblock.ansrect[0].x+currblock.ansrect[0].width/2-kk.getWidth()/2)),yy+gamePanel.getLocationOnScreen().y);
      }
    }
  }
