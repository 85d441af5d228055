package shark;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Arrays;

// nmover is a movable n (fraction, decimal, etc.)
//   fractionspec contains the values for the fraction to be drawn

public class nmover extends mover {

   public static String oftext = " "+u.gettext("multwords2","of")+" ";
   public n fraction;
   public onesum sum;
   public boolean showval,showthings,vary,specialthings,nomarkers;
   public Color[] markerbg; // backgrounds of markers if it's a number and we want to show the background in the same color
   public static sharkImage thing; //image drawn for each thing
   int thingh=0,thingw=0;//size of thing
   int[] thingx,thingy; //position of things
   public int thingtot; // total number of things to show, if positive (ie. specialtype or showthings)
   public byte type; //0 is arc, 1 is bar, 2 is stack horizontal, 3 is stack vertical, 4 is set, 5 is vert number line,6 is horiz number line
   // 7 is a number line with length and angle specified by colorc ang x and y
   public Color bg=Color.gray; //background color, gray
   public Color nc=Color.red; //number color, red
   public n.nspec nspec; //specs font and length and width for the number at the bottom if showval; only for single numbers
   public n.nspec thingnumspec; //for showing what fraction of the things are drawn if showthing is true
   int totarea; //total area of all pieces
   int[] areas; //areas of each piece
   int areax,areay; //x and y offset of area drawn pictures
   Polygon[] areapoly; //polygon of each
   public n[] markers; //markers on the arc to show parts of the circle
   public boolean justmarker; //don't write words
   public boolean vertdivide; // if true, divide things with vertical lines
   public int steptime=0; //if nonzero it'll use this instead of its naturally calculated one
   boolean marklast,noarrow; //marklast: always display the markers when skip counting
   int thick=3; //thickness of number line
   public boolean override; //if true, markers are written without their reduced form
   int startx,widthx;
   void arrow(Graphics g,int x,int y,int h){
      if(noarrow)return;
      // The triangle has its tip at y+h and its base at y+3h/2, h/2 wide.
      g.fillPolygon(new int[]{x-h/4,x,x+h/4},new int[]{y+h*3/2,y+h,y+h*3/2},3);
   }
   void addmarker(Graphics g,n marker,n c1,int x,int y,int r){
      n c2=n.add(c1,marker);
      n fr=new n(c2.v,c2.d,marker.type,marker.unit);
      drawradius(g,fr,x,y,r);
      Rectangle rect=getrect(fr,x,y,r,marker);
      g.setColor(Color.white);
      int w=fr.width(nspec);
      g.fillRect(rect.x+rect.width/2-w/2,rect.y,w,rect.height);
      g.setColor(Color.black);
      fr.paint(g,nspec,rect.x+rect.width/2-w/2,rect.y,w,rect.height);
   }
   //draws skip-counted markers on circles, moving overlapping labels outwards
   void addmarkers(Graphics g,n c1,int j,int x,int y,int r){
      boolean drawn=false;
      g.setColor(Color.black);
      Rectangle[] rects=new Rectangle[markers.length];
      int[] dists=new int[markers.length];
      double[] angs=new double[markers.length];
         for(int i=0;i<rects.length;i++)
            if(markers[i].roundup()==j+1||marklast){
               // Only the fractional part of the marker is placed, measured on from c1.
               n mn=n.add(c1,new n(markers[i].v%markers[i].d,markers[i].d));
               dists[i]=r;
               rects[i]=getrect(mn,x,y,r,markers[i]);
               angs[i]=2*Math.PI*mn.v/mn.d;
               for(int k=0;k<i;k++)
                  if(rects[k]!=null&&rects[k].x+rects[k].width>rects[i].x&&rects[k].x<rects[i].x+rects[i].width&&
                     rects[k].y+rects[k].height>rects[i].y&&rects[k].y<rects[i].y+rects[i].height){
                     dists[i]+=r/8;
                     rects[i]=getrect(mn,x,y,dists[i],markers[i]);
                     // Setting k to -1 restarts the overlap scan after a label is pushed out by
                     // r/8, so the moved label is checked again against every earlier label, not
                     // only the later ones.
                     k=-1;
                  }
            }
      g.setColor(Color.gray);
         for(int i=0;i<rects.length;i++)if(rects[i]!=null){
            if(!drawn){
               drawradius(g,c1,x,y,r);
               drawn=true;
            }
            n mn=new n(markers[i].v%markers[i].d,markers[i].d);
            sharkGame.thickline(g,x,y,x+(int)(dists[i]*Math.sin(angs[i])),y-(int)(dists[i]*Math.cos(angs[i])),5);
            // A single marker also gets a line straight up to the start of the circle.
            if(markers.length==1)sharkGame.thickline(g,x,y,x,y-dists[i],5);
         }
      g.setColor(Color.black);
         for(int i=0;i<rects.length;i++)if(rects[i]!=null&&!justmarker){
            if(!(markerbg==null||markerbg.length<=i||markerbg[i]==null)){
               String mark;
               // Unless override is set, a matching marker is labelled with both of its forms,
               // joined by " = ".
               if(!override&&fractionspec.hasfractions()&&u.commonfactor(markers[i].d,markers[i].v)&&
                  (markers[i].v%markers[i].d!=0||markers[i].v==markers[i].d))mark=markers[i].toString()+" = "+new n(markers[i].v,markers[i].d).toString();
               else mark=markers[i].toString();
               g.setColor(markerbg[i]);
               int w=n.width(nspec,mark);
               g.fillRect(rects[i].x+rects[i].width/2-w/2,rects[i].y,w,rects[i].height);
               g.setColor(Color.black);
               n.paint(g,nspec,mark,rects[i].x+rects[i].width/2-w/2,rects[i].y,w,rects[i].height);
            } else markers[i].paint(g,nspec,rects[i].x,rects[i].y,rects[i].width,rects[i].height);
         }
   }

   //draws a number in words, resizing the font if it doesn't fit
   void drawthingnum(Graphics g,n nu,int x,int y,int w,int h){
      String text=nu.inwords();
      // The cached spec is kept until a text is too wide for it, and only then resized.
      if(thingnumspec==null||n.width(thingnumspec,text)>w){
         thingnumspec=new n.nspec();
         n.sizefont(new String[]{text},thingnumspec,w,h);
      }
      n.paint(g,thingnumspec,text,x,y,w,h);
   }

   //draws a number in words just above y
   void drawthingnum2(Graphics g,n nu,int x,int y,int w,int h){
      String text=nu.inwords();
      if(thingnumspec==null||n.width(thingnumspec,text)>w){
         thingnumspec=new n.nspec();
         n.sizefont(new String[]{text},thingnumspec,w/2,h);
      }
      // The height is taken from the text, so the words sit just above y.
      h=n.height(thingnumspec,text);
      n.paint(g,thingnumspec,text,x,y-h,w,h);
   }

   //for drawing things (optional)
   void paintparts(Graphics g,n c,n c2, int x,int y,int xstep){ //x,y refer to top corner
      int xi=0,yi=0,w=0,h=0;
      while(n.l(c,c2)){
         // Index of the thing where c starts. With thingtot 4 and c=3/8, i1=12/8=1 and r1 below is
         // 4, so drawing starts halfway into thing 1.
         int i1=(thingtot*c.v)/c.d; //start item of fraction
         // i1/thingtot picks which whole (shifted by xstep) and i1%thingtot picks the slot within
         // that whole.
         xi=x+xstep*(i1/thingtot)+thingx[i1%thingtot]-thingw/2; //offset for these, and subtract half wid and hi since positioning is from upper left
         yi=y+thingy[i1%thingtot]-thingh/2;
         int r1=(thingtot*c.v)%c.d; //remainder
         if(vertdivide)xi+=(thingw*r1)/c.d;
         else yi+=(thingh*r1)/c.d;
         // The next thing boundary is (i1+1)/thingtot. Each pass draws at most one thing and
         // advances c until it reaches c2.
         c=new n(i1+1,thingtot);
         if(n.le(c,c2))
            if(vertdivide)w=thingw-(xi-(x+xstep*(i1/thingtot)+thingx[i1%thingtot]-thingw/2));
            else h=thingh-(yi-(y+thingy[i1%thingtot]-thingh/2));
         else {
            // c2 ends inside this thing, so the clip is cut at c2's own remainder.
            r1=(thingtot*c2.v)%c2.d; //take out regrouping
            if(vertdivide)w=x+xstep*(i1/thingtot)+thingx[i1%thingtot]-thingw/2+(thingw*r1)/c2.d-xi;
            else h=y+thingy[i1%thingtot]-thingh/2+(thingh*r1)/c2.d-yi;
         }
         if(vertdivide)g.setClip(xi,yi,w,thingh);
         else g.setClip(xi,yi,thingw,h);
         thing.paint(g,x+xstep*(i1/thingtot)+thingx[i1%thingtot]-thingw/2,y+thingy[i1%thingtot]-thingh/2,thingw,thingh);
      }
   }
   void paintarea(Graphics g,n c,n c2){
      int areai=0;
      while(n.l(c,c2)){
         int i1=c.v/c.d; //start item of fraction
         // The fractional part is mapped to an area threshold with ceiling division, e.g. totarea
         // 100 and c=1/3 give (100+2)/3=34. Then areas must be sorted ascending for binarySearch.
         areai=Arrays.binarySearch(areas,(totarea*(c.v%c.d)+c.d-1)/c.d);
         // A missing key comes back as -(insertion point)-1, so this turns it into the insertion
         // point.
         if(areai<0)areai=-1-areai;
         int x=areax+areai+areapoly[i1].xpoints[0]-areapoly[0].xpoints[0]; //position the new polygon to be a later area
         int y=areay+areai;
         int w,h;
         c=new n(i1+1,1);
         if(n.le(c,c2)){
            // The whole piece is filled, so the clip runs to the screen edge.
            w=manager.screenwidth-x;
            h=manager.screenheight-y;
         } else {
            areai=Arrays.binarySearch(areas,(totarea*(c2.v%c2.d)+c2.d-1)/c2.d);
            if(areai<0)areai=-1-areai;
            w=areax+areai+areapoly[i1].xpoints[0]-areapoly[0].xpoints[0]-x;
            h=areay+areai-y;
         }
         if(vertdivide)g.setClip(x,0,w,manager.screenheight);
         else g.setClip(0,y,manager.screenwidth,h);
         g.fillPolygon(areapoly[i1]);
      }
   }
   String getwords(n fr){
      String text=fr.toString();
      if(thingtot>0&&!specialthings){
         // An improper fraction is read as a multiplication, a proper one with "of".
         if(fr.v>fr.d)
            text+=" "+u.mults+" "+String.valueOf(thingtot);
            else text+=oftext+String.valueOf(thingtot);
         // Parentheses keep each term separate when it is part of a sum.
         if(sum!=null)text='('+text+')';
      }
      return text;
   }
   String getwords2(n fr){
      String text=fr.inwords();
      if(thingtot>0&&!specialthings){
         if(fr.v>fr.d)
            text+=" "+u.mults+" "+String.valueOf(thingtot);
            else text+=oftext+String.valueOf(thingtot);
      }
      return text;
   }

   //positions and draws **parts of** fraction with only fractional, not whole-number, parts
   void drawseg(Graphics g,Color c,n c1,n c2,int x,int y,int w,int h){
   switch(type){
      case 0: //arc
         g.setColor(c);
         // The background outline sweeps one extra degree.
         if(c==bg)//one-pixel line around the outside of the arc
            g.drawArc(x,y,w,w,90-(360*c1.v)/c1.d,-(360*c2.v)/c2.d-1);
         else {
            int i=90-(360*c1.v)/c1.d;
            // The sweep is rounded up so that adjacent pieces leave no gap.
            int j=-((360*c2.v+c2.d-1)/c2.d);
            // If rounding leaves the arc end within 2 degrees of -360, j is set so that i+j is
            // exactly -360.
            if(i+j<=-358&&i+j>=-362)j=-360-i; //end exactly at the top despite rounding
            g.fillArc(x,y,w,w,i,j);
         }
         if(fractionspec.haspercent()&&!vary){
            n nn=new n(c2.v,c2.d,(byte)5);//n now equals part of circle in percent
            double ang=2*Math.PI*c1.v/c1.d+Math.PI*c2.v/c2.d;
            g.setColor(c==bg?Color.gray:Color.black);
            if(!nomarkers)
            if(c2.v*100<c2.d*5)drawthingnum(g,nn,x+w/2+(int)(w*9/16*Math.sin(ang))-w/8,y+h/2-(int)(h*9/16*Math.cos(ang))-w/16,w/4,w/8);
            else if(c2.v*100<c2.d*10)drawthingnum(g,nn,x+w/2+(int)(w*7/16*Math.sin(ang))-w/8,y+h/2-(int)(h*7/16*Math.cos(ang))-w/16,w/4,w/8);
            else if(fraction.v>fraction.d&&fraction.v%fraction.d==0){}
            else drawthingnum(g,nn,x+w/2+(int)(w/4*Math.sin(ang))-w/8,y+h/2-(int)(h/4*Math.cos(ang))-w/16,w/4,w/8);
         } else if(showthings){
            thing.ghost=c==bg;
            if(c2.v==c2.d){
               // Below 4 pixels wide, things are too small to draw, so the count is written
               // instead.
               if(thingw<4){
                  g.setColor(c==bg?Color.gray:Color.black);
                  drawthingnum(g,new n(thingtot,1),x+w/4,y+w/4,w/2,w/2);
               }else for(int i=0;i<thingtot;i++)
                  thing.paint(g,x+w/2-(thingw*thingtot)/2+thingw*i,y+h/2-thingh/2,thingw,thingh);
            }
            else {
               double ang=2*Math.PI*c1.v/c1.d+Math.PI*c2.v/c2.d;
               // With c2=3/8 and thingtot 4, tn=3/2, so whole is 1 and thingam becomes 2, and the
               // second thing is clipped to half width.
               n tn=n.mult(c2,thingtot); //true thing amount (fraction of thing #)
               int thingam=tn.v/tn.d; //calculated thing amount
               int whole=thingam; //whole things only
               if(tn.v%tn.d!=0)thingam++;
               if(thingw<4){
                  // The count is rounded to the nearest whole here, e.g. tn=5/2 gives (5+1)/2=3.
                  thingam=(tn.v+tn.d/2)/tn.d;
                  g.setColor(c==bg?Color.gray:Color.black);
                  if(c2.v*100<c2.d*5)drawthingnum(g,new n(thingam,1),x+w/2+(int)(w*9/16*Math.sin(ang))-w/8,y+h/2-(int)(h*9/16*Math.cos(ang))-w/16,w/4,w/8);
                  else if(c2.v*100<c2.d*10)drawthingnum(g,new n(thingam,1),x+w/2+(int)(w*7/16*Math.sin(ang))-w/8,y+h/2-(int)(h*7/16*Math.cos(ang))-w/16,w/4,w/8);
                  else drawthingnum(g,new n(thingam,1),x+w/2+(int)(w/4*Math.sin(ang))-w/8,y+h/2-(int)(h/4*Math.cos(ang))-w/16,w/4,w/8);
               }else
               for(int i=0;i<thingam;i++){
                  int xi=x+w/2+(int)((w/2*(i+1)/(thingam+1))*Math.sin(ang))-thingw/2;
                  int yi=y+h/2-(int)((w/2*(i+1)/(thingam+1))*Math.cos(ang))-thingh/2;
                  // On the right half of the circle (sin>=0) the partial thing is the outermost
                  // one (i==whole). On the left half it is the innermost (i==0).
                  if(Math.sin(ang)>=0&&i==whole||Math.sin(ang)<0&&i==0&&whole<thingam)
                     g.setClip(xi,yi,thingw*(tn.v%tn.d)/tn.d,thingh);
                  thing.paint(g,xi,yi,thingw,thingh);
                  g.setClip(null);
               }
            }
         }
         if(showval){ //drawn last so it stays on top
            double ang=2*Math.PI*c1.v/c1.d+Math.PI*c2.v/c2.d;
            int xi=0,yi=0;
            if(c2.v*100<c2.d*5){
               xi=x+w/2+(int)((w*5/4)*Math.sin(ang));
               yi=y+h/2-(int)((w*5/4)*Math.cos(ang));
            } else {
               xi=x+w/2+(int)((w/2)*Math.sin(ang));
               yi=y+h/2-(int)((w/2)*Math.cos(ang));
            }
            g.setColor(nc);
            // The font is sized once from the first value shown, and later values reuse it.
            if(nspec==null){
               nspec=new n.nspec();
               c2.edit();
               n.sizefont(u.addString(c2.left,c2.right),nspec,w/2,w/4);
            }
            c2.paint(g,nspec,xi-w/4,yi-w/8,w/2,w/4);
         }
         break;
      case 1: //bar
         g.setColor(c);
         if(c!=bg)g.fillRect(x,y+h-thick+1,w,thick);
         else g.drawLine(x,y+h,x+w,y+h);
         if(showthings&&c2.v!=0){
            int xi=0,yi=0;
            xi=widthx/thingtot;
            // Things are shrunk to fit the bar height. Sizes are in units of 1/16384 of the
            // screen, and the width target is twice the height before adjustSize.
            if(thingh>h-3){
               thingh=h-3;
               thing.w=thingh*2*16384/manager.screenwidth;
               thing.h=thingh*16384/manager.screenheight;
               thing.adjustSize(manager.screenwidth,manager.screenheight);
               thingw=thing.w*manager.screenwidth/16384;
               thingh=thing.h*manager.screenheight/16384;
            }
            if(thingw<4){
               n tn=n.mult(c2,thingtot); //true thing amount (fraction of thing #)
               int thingam=(tn.v+tn.d/2)/tn.d;//calculated thing amount
               g.setColor(c==bg?Color.gray:Color.black);
               if(c2.v*100<c2.d*5)drawthingnum2(g,new n(thingam,1),x,y+h*3/4,w,h/2);
               else drawthingnum2(g,new n(thingam,1),x,y+h-2,w,h/2);
            } else {
               g.setClip(x,y,w,h);
               thing.ghost=c==bg;
               for(int i=0;i<thingtot;i++){
                  // Each thing is centred in its own slot of width widthx/thingtot, starting at
                  // startx.
                  xi=startx+widthx*i/thingtot+(widthx/thingtot)/2-thingw/2;
                  yi=y+h-3-thingh;
                  if(xi+thingw>xi&&xi<x+w)
                     thing.paint(g,xi,yi,thingw,thingh);
               }
               g.setClip(null);
            }
         }
         if(showval){ //drawn last so it stays on top
            g.setColor(nc);
            if(nspec==null){
               nspec=new n.nspec();
               c2.edit();
               n.sizefont(u.addString(c2.left,c2.right),nspec,w/2,h);
            }
            c2.paint(g,nspec,x,y,w,y);
         }
         break;
      case 2: //stack horizontal
         g.setColor(c);
         if(c!=bg)g.fillRect(x,y,w,h);
         if(showval){ //drawn last so it stays on top
            g.setColor(nc);
            if(nspec==null){
               nspec=new n.nspec();
               c2.edit();
               n.sizefont(u.addString(c2.left,c2.right),nspec,w,h/2);
            }
            c2.paint(g,nspec,x,y,w,y);
         }
         break;
      default: break;
      }//switch
   }
   void drawradius(Graphics g,n c,int x,int y,int r){
         // Angle 0 points up and grows clockwise, so x uses sin and y subtracts cos.
         double ang=2*Math.PI*c.v/c.d;
         g.drawLine(x,y,x+(int)(r*Math.sin(ang)),y-(int)(r*Math.cos(ang)));
   }
   void drawthickradius(Graphics g,n c,int x,int y,int r){
      double ang=2*Math.PI*c.v/c.d;
      sharkGame.thickline(g,x,y,x+(int)(r*Math.sin(ang)),y-(int)(r*Math.cos(ang)),5);
   }
   Rectangle getrect(n c,int x,int y,int j,n r){
      double ang=2*Math.PI*c.v/c.d;
      if(nspec==null){
         nspec=new n.nspec();
         // The font size comes from "1" sized to a quarter of the radius.
         n.sizefont(new String[]{"1"},nspec,j/4,j/4);
      }
      int w=r.width(nspec),h=r.height(nspec); //position rectangle
      // The label is pushed out by half its extent along the radius, so it sits clear of the
      // circle at any angle.
      int i=j+Math.abs((int)((h*Math.cos(ang))/2))+Math.abs((int)((w*Math.sin(ang))/2));
         
      return new Rectangle(x+(int)(i*Math.sin(ang))-w/2,y-(int)(i*Math.cos(ang))-h/2,w,h);
   }
   int steptime(){
      // A nonzero steptime field wins, and a percent arc is always 100. Otherwise demo_speed 5
      // gives 5000-2000=3000, and a vulgar1 spec makes that 12000.
      if(steptime!=0)return steptime;
      if(fractionspec.haspercent()&&type==0)return 100;
      int i=0;
      if(runningGame.currGameRunner!=null&&runningGame.currGameRunner.game!=null&&runningGame.currGameRunner.game.demo_speed!=0){
         i=5000-(400*runningGame.currGameRunner.game.demo_speed);
         if(fractionspec.hasvulgar1())i*=4;
          else if(fractionspec.hasvulgar2())i*=2;
          else if(fractionspec.haspercent())i*=2;
      } else if(fractionspec.haspercent())return 1000;
      else i=3000-(250*wordlist.demo_speed);
      return i;
   }
}
