package shark;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Arrays;

public class nmover extends mover { //number movers


    /**
     * The spaces padded on these texts let them be joined straight onto other words.
     */
    public static String[] times = u.splitString(u.gettext("multwords2", "oponly")); 
    public static String oftext = ' '+u.gettext("multwords2", "of")+' '; 
    public static String groupsof = u.gettext("multwords2", "groupsof")+' '; 
    public static String groupof = u.gettext("multwords2", "groupof")+' '; 
    public n fraction;
    public n originalfraction; //e.g. if fraction is 2/3, original fraction might be 4/6
    n startv;
    public onesum sum;  
    public int allowfor; //time slices the number might be cut into
    public boolean showthings, showsplits=demoopt.showsplits;
    public boolean vary; //fraction should zoom between different representations
    public boolean wasvary;
    public boolean random, wasrandom;
    public boolean specialthings;
    public static sharkImage thing;
    int thingh=0,thingw=0; 
    int lastw;
    int[] thingx, thingy;
    public int thingtot;
    public int step; //step of sum doing
    public byte type;
    int totarea;
    int[] areas;
    int areax,areay;
    Polygon[] areapoly;
    public boolean vertdivide;
    int steptot=1;
    int startpolyx,startpolyy;
    boolean pouring;
    long pourfrom, pourto;
    Font ofont;
    FontMetrics om;
    nmover copyfrom;
    int polyx1, polyy1;

    void setupobjects(int w, int h){ //set things up so they can be drawn
        if (copyfrom!=null){
            vertdivide=copyfrom.vertdivide;
            thing=copyfrom.thing;
            thingtot=copyfrom.thingtot;
        }
        // thing is static, so all number movers share one image.
        if (thing==null) thing= sharkImage.random("nthing_");

        //vertdivide:from top to bottom, divide into slices parallel to left and right sides

        if (vertdivide){
            // thingtot must be positive here. Width is at least screenwidth/40 and at most the
            // smaller of w/16 and 2w/thingtot.
            thingw=Math.max(manager.screenwidth/40, Math.min(w/16,w*2/thingtot));
            thingh=h/3;
        }else{
            thingh=Math.max(manager.screenwidth/40, Math.min(h/8,h*2/thingtot));
            thingw=w/3;
        }
        // Sizes are converted to 16384-per-screen units for adjustSize, then back, so thingw and
        // thingh follow the adjusted image. Width 1024 and thingw 64 give thing.w 1024.
        thing.w=thingw*16384/manager.screenwidth;
        thing.h=thingh*16384/manager.screenheight;
        thing.adjustSize(manager.screenwidth,manager.screenheight);
        thingw=thing.w*manager.screenwidth/16384;
        thingh=thing.h*manager.screenheight/16384;
        lastw=manager.screenwidth;
        thingx=new int[thingtot];
        thingy=new int[thingtot];

        int c2=0;

        if (ofont==null){ //to be drawn underneath things
            ofont=sharkGame.sizeFont(new String[]{ "999" }, w/12, h/10); 
            om=manager.getFontMetrics(ofont);
        }

        for (int j=0; j<thingtot; j++){
            int c3=0;
            place: for (;;){ //retry position until it doesn't overlap earlier things

                if (vertdivide){ //sequence: possible top boundary, width of things
                    // A strip of one text line is kept free at the top for the label.
                    int boundary=om.getHeight();
                    thingy[j]=boundary+thingh/2+u.rand(h-boundary-thingh); 
                    // When things can't fit side by side they overlap evenly. With w 400, thingw
                    // 50 and thingtot 10, x is 25+35j.
                    if (thingw*thingtot>w) thingx[j]=thingw/2+j*(w-thingw)/(thingtot-1);
                    else thingx[j]=w/thingtot/2+j*w/thingtot; //spread them out
                }else{
                    // The right-hand strip is kept free for the wider of "999" and the outof text.
                    int boundary=w-Math.max(om.stringWidth("999"),om.stringWidth(u.stripspaces2(n.outof)));
                    thingx[j]=thingw/2+u.rand(boundary-thingw); //random possible x coords
                    if (thingh*thingtot>h)  // you can't draw the things one on top of another, but if they're small enough, they could fit side by side
                            thingy[j]=thingh/2+j*(h-thingh)/(thingtot-1); 
                    else thingy[j]=h/thingtot/2+j*h/thingtot; 
                }

                for (int i=0; i<j; i++){
                    if (Math.abs(thingx[j]-thingx[i])<thingw && Math.abs(thingy[j]-thingy[i])<thingh){ 
                        // After 1000 failed tries, all things are placed again from the first.
                        // After 100 such restarts, things shrink one pixel in width.
                        if (++c3>1000){
                            c3=0;
                            j=0; 
                            if (++c2>100){
                                thingw--; 
                                thing.w=thingw*16384/manager.screenwidth;
                                thing.adjustSize(manager.screenwidth,manager.screenheight);
                                thingh=thing.h*manager.screenheight/16384;
                                c2=0;
                            }
                        }
                        continue place;
                    }
                }
                break;  
            }
        }
    }                
    void setuparea(int x, int y, int w, int h){ //bounds of polygon
        int divwidth=w/allowfor;
        // This is the angle from vertical to the corner of a divwidth by h box. Rays closer to
        // vertical than this hit the top or bottom edge, and others hit a side.
        double mina=Math.atan2(divwidth,h);
        int sides=3+u.rand(4);
        startpolyx=x; 
        startpolyy=y;
        if (copyfrom!=null){ //copy the polygon
            vertdivide=copyfrom.vertdivide;
            areapoly=new Polygon[allowfor];
            // The point arrays are copied so translating this polygon leaves copyfrom's polygon
            // where it was.
            int[] xpoints=new int[copyfrom.areapoly[0].xpoints.length];
            System.arraycopy(copyfrom.areapoly[0].xpoints, 0, xpoints, 0, xpoints.length);
            int[] ypoints=new int[copyfrom.areapoly[0].ypoints.length];
            System.arraycopy(copyfrom.areapoly[0].ypoints, 0, ypoints, 0, ypoints.length);
            areapoly[0]=new Polygon(xpoints, ypoints, copyfrom.areapoly[0].npoints);
            areapoly[0].translate(x-copyfrom.polyx1,y-copyfrom.polyy1);
            areapoly[0].getBounds();
        }else for (;;){
        polyx1=x;
        polyy1=y;
        areapoly=new Polygon[allowfor];
        areapoly[0]=new Polygon();
            for (int j=0; j<sides; j++){ 
                // Jitter stays under two thirds of a sector, so vertex angles keep increasing and
                // the outline never crosses itself.
                double angle=Math.PI*2*j/sides+u.rand(2*Math.PI/sides*2/3);
                int vert;
                if (angle<=mina || angle>=Math.PI*2-mina || angle>=Math.PI-mina && angle<=Math.PI+mina)
                    vert=Math.abs((int)(h/2/Math.cos(angle))); 
                else vert=Math.abs((int)(divwidth/2/Math.sin(angle)));
                // The radius is between a fifth of and the full distance to the box edge, so every
                // vertex stays inside the slice.
                int r=vert/5+u.rand(vert*4/5);
                areapoly[0].addPoint(x+divwidth/2+(int)(r*Math.sin(angle)),y+h/2+(int)(r*Math.cos(angle)));
            }
            Rectangle r=areapoly[0].getBounds();
            // A shape is regenerated until it fills two thirds of the box each way and a third of
            // its area and is convex. Bad random draws just loop again.
            if (r.height<h*2/3||r.width<divwidth*2/3||sharkpoly.area(areapoly[0])<h*divwidth/3||sharkpoly.isconcave(areapoly[0])) 
                    continue;
            break;
        }

        getsplitareas();
        // Every later slice is slice 0 shifted right by whole multiples of divwidth, even when
        // vertdivide is false.
        for (int j=1;j<allowfor;j++){
            areapoly[j]=new Polygon();
            for (int i=0; i<areapoly[0].npoints; i++)
                areapoly[j].addPoint(areapoly[0].xpoints[i]+divwidth*j,areapoly[0].ypoints[i]);
        }
    }

    void getsplitareas(){ //to find proportion of area to include
        Rectangle r=areapoly[0].getBounds();
        areax=r.x; 
        areay=r.y; 
        if (vertdivide){
            // areas[j] is the polygon area left of r.x+j (or above r.y+j), so it grows with j and
            // areadiff can search it.
            areas=new int[r.width];
            for (int j=0; j<r.width; j++){
                areas[j]=sharkpoly.area(sharkpoly.leftsplit(areapoly[0],r.x+j));
            }
        }else{
            areas=new int[r.height];
            for (int j=0; j<r.height; j++){
                areas[j]=sharkpoly.area(sharkpoly.topsplit(areapoly[0],r.y+j));
            }
        }
        // totarea is taken as at least the last split area, so a full fraction maps onto the end
        // of the table.
        totarea=Math.max(sharkpoly.area(areapoly[0]),areas[areas.length-1]);
    }

    public n areadiff(n f1, n f2){ //find area between f1 and f2 (area 1 < area 2): to find no. of areas/heights corresponding to difference in fractions
        if (startv!=null){
            f1=n.add(f1,startv);
            f2=n.add(f2,startv);
        }

        // Only the part of each fraction below one whole counts (v modulo d). The product is taken
        // in long to avoid int overflow, and areas must be non-decreasing for binarySearch to be
        // valid.
        int x1=Arrays.binarySearch(areas,(int)((long)totarea*(f1.v%f1.d)/f1.d));
        int x2=Arrays.binarySearch(areas,(int)((long)totarea*(f2.v%f2.d)/f2.d));
        // A negative binarySearch result encodes -(insertion point)-1. This turns it back into the
        // index of the first larger area.
        if (x1<0) x1= -x1-1;
        if (x2<0) x2= -x2-1;
        // The answer is the smaller of the share of slices the area gap covers and the actual
        // difference of the two fractions.
        return n.min(new n(Math.abs(x1-x2),areas.length),n.abs(n.sub(f1,f2)));
    }

    int maxwholes(n frac){ //normally given fraction; but with varying fractions, you need to be able to work it out from one number (since you may be given a total number (e.g. 8+1); no time to figure out fraction as you go along)
        // This rounds up: 7/3 gives 3 wholes.
        int wholes=(frac.v+frac.d-1)/frac.d;
        if (wholes<=1) return 1; 
        return wholes+u.rand(Math.max(4,wholes));
    }

//If given is different from target, find fractions that are better approximations to it with the same denominator as target
    n[] getvaryfr(n given, n target){ 
        // An improper given is cut to its remainder, keeping d and type.
        if (given.v>given.d) given=new n(given.v%given.d,given.d,given.type);
        int found=-1;
        n[] fracvals=new n[0];
        if (given.v==given.d) return fracvals;
        n[] fs=fractionspec.getnv();
        n bestdiff=n.n10;
        boolean gotdf=false; //got denominator you need
        for (int j=0;j<fs.length; j++) if (target.d==fs[j].d){ 
            gotdf=true; 
            break;
        }
        // If no allowed fraction has the target denominator, all j/target.d for j from 1 to d-1
        // are added so one can be chosen.
        if (!gotdf){
            for (int j=1;j<target.d; j++) 
                    fs=u.addn(fs, new n(j,target.d,(byte)2));
        }
        for (int j=0; j<fs.length; j++){
            n diff=n.abs(n.sub(new n(fs[j].v,fs[j].d),given));
            if (n.l(diff,bestdiff)){
                found=j;
                bestdiff=diff;
            }else if (n.e(diff,bestdiff) && fs[j].d==target.d){
                found=j;
                bestdiff=diff;
            }
        }
        if (found>=0){
            n fr1=fs[found];
            for (int j=0; j<fs.length; j++) 
                if (j!=found && fr1.d==fs[j].d){
                // Marks below fr1 scale given down and marks above share the gap up to one. Given
                // 1/2 with fr1 1/3 gives the single mark 3/4.
                for (int j2=1;j2<fr1.v;j2++) 
                        fracvals=u.addn(fracvals,new n(j2*given.v,fr1.v*given.d));
                for (int j2=fr1.v+1;j2<fr1.d;j2++) 
                        fracvals=u.addn(fracvals,
                        n.add(given,new n((j2-fr1.v)*(given.d-given.v),(fr1.d-fr1.v)*given.d)));
                // The outer loop only checks that another candidate shares the denominator, so the
                // marks are built once.
                break;
            }
        }
        return fracvals;
    }
    int getvarysplit(n given, n target){ //find fraction corresponding to given to which target can be split
        if (given.v>given.d)
                given=new n(given.v%given.d,given.d,given.type);
        int found=-1;
        n[] fs=fractionspec.getnv();
        n bestdiff=n.n10;
        for (int j=0; j<fs.length; j++){
            n diff=n.abs(n.sub(new n(fs[j].v,fs[j].d),given));
            if (n.l(diff,bestdiff)){
                found=j; 
                bestdiff=diff;
            }else if (n.e(diff,bestdiff) && fs[j].d==target.d){
                found=j; 
                bestdiff=diff;
            }
        }
        if (found>=0)  return fs[found].d; 
        return 1;
    }

    public void setvary(){ 
        wasvary=true;
        vary=true;
        wasrandom=random;
        random=false;
        showsplits=false;
        steptot=0;
        if (sum==null)
            if (!fractionspec.hasdecimals()||fractionspec.hasunits())
                allowfor=maxwholes(originalfraction); //how many drawings you need
            else allowfor=fractionspec.wholes(); //assume decimal: same number of whole numbers present

        else if (n.e(sum.n_numbers[2],n.max(sum.n_numbers))) //fraction is biggest number
            allowfor=maxwholes(sum.n_numbers[2]);
        else if (sum.gotmult){ //fraction is a multiplier and a multiplicand (biggest)
            n num;
            if (!wordlist.multoption2(sum)) num=sum.n_numbers[1];
            else num=sum.n_numbers[0];
            // A whole multiplier skips straight to step 1.
            if (num.v%num.d==0){ //never mind varying e.g. 3 shared between 3 or 4 times
                step=1;
                nextstep();
            }
            if (!(type==3 && specialthings)){
                if (!wordlist.multoption2(sum)){
                    if (sum.n_numbers[0].v>sum.n_numbers[0].d)
                        allowfor=maxwholes(sum.n_numbers[2]);
                } else 
                    if (sum.n_numbers[1].v>sum.n_numbers[1].d) 
                        allowfor=maxwholes(sum.n_numbers[2]);
            }
        }
    }

    public void say(){
        String st;
        if (sum==null||step==0){ //start of sum
            st=fraction.inwords();
            if (thingtot>0 && !specialthings)
                if (sum==null)
                    if (fraction.v>fraction.d)
                        st+=' '+times[u.rand(times.length)]+' ' +String.valueOf(thingtot);
                    else st+=oftext+String.valueOf(thingtot);
                else if (fraction.v>fraction.d)
                    st+=' '+times[u.rand(times.length)]+' ' +String.valueOf(thingtot);
                else st+=oftext+String.valueOf(thingtot);
        } else {
            if (sum.gotmult&&step==1&&(!wordlist.multoption2(sum)||sum.n_numbers[1].v%sum.n_numbers[1].d!=0)){  //start with first '*by' number 

                st=sum.n_numbers[0].inwords()+' '; 
                if (sum.n_numbers[0].v<sum.n_numbers[0].d||sum.n_numbers[0].type==4||sum.n_numbers[0].type==3)
                    st+=oftext;
                else st+=" "+u.mults+" "; //0 * 4, 1 * 4
                st+=sum.n_numbers[1].inwords();
                if (thingtot>0 && !specialthings) //2/3 of 12 cakes where divisions are different for fraction and group size (e.g. smallest allowed)
                    st+=' '+groupsof(sum.n_numbers[1])+String.valueOf(thingtot);
            }else{
                st=getwords2(sum.n_numbers[0]);
                for (int c=0;c<step;c++){
                    if (sum.sa[c*2+1].equals(u.mults)&&sum.n_numbers[c].v<sum.n_numbers[c].d&&(thingtot==0||specialthings))
                        st=st+oftext; //common to have a group containing various amounts of something. 2 x 2/3 can be emphasised as 'groups of' (except when it's 2/3 of a cake split into 3)
                    else st=st+' '+sum.sa[c*2+1];
                    st=st+' '+getwords2(sum.n_numbers[c+1]);
                }
            }
        }
        spokenWord.findandsay(st);
    }   

    public void saystep(){ //say step in valid format (or if not valid, say from beginning)
        int c=step-1;
        // This is the same test as the step-1 opening in say, so the whole phrase is spoken again.
        if (sum.gotmult&&step==1&& !wordlist.multoption2(sum)&&sum.n_numbers[1].v%sum.n_numbers[1].d!=0)
            say();
        else spokenWord.findandsay(sum.sa[c*2+1]+' '+getwords2(sum.n_numbers[c+1]));
    }

    public static String groupsof(n n2){
        // This drops the leading space of oftext.
        if (n2.v<n2.d) return oftext.substring(1); //'of'
        else if (n2.v==n2.d) return groupof; //'group of'
        else return groupsof; //groups of
    }

    public void showthings(){
        if (specialthings) return;
        switch (type){
            case 0: case 1:  //scattered or in a group 
                showthings=true;
                if (thing==null) thing= sharkImage.random("nthing_");
                thingw=0; 
                // thingtot is a multiple of the denominator, so the fraction of the things is a
                // whole count.
                if (sum==null) thingtot=originalfraction.d*(2+u.rand(2)); 
                else thingtot=n.commondenom(sum.n_numbers)*(2+u.rand(3));
        }
    }

    /**
     * Each mover needs sx by sy cells of a grid. Columns grow until the grid holds 1.5 times the
     * cells needed. w and h come out in 16384-per-screen units.
     */
    public static void size(nmover[] nmovers, int w, int h){ //works out best size of small squares
        int[] sx=new int[nmovers.length];
        int[] sy=new int[nmovers.length];
        int divh=12,divw=8,divtot=0;
        for (int j=0; j<nmovers.length; j++){
            switch (nmovers[j].type){
                case 0: case 3: case 4: {
                    int fw=nmovers[j].fraction.roundup()*4;
                    divtot+=fw;
                    sy[j]=2;
                    sx[j]=fw/2;
                    if (fw/2*5/2>divh) divh=fw/2*5/2;
                    break;
                }
                case 1:
                    divtot+=5;
                    sx[j]=5;
                    sy[j]=1;
                    break;
                case 2:
                    divtot+=4;
                    sx[j]=1;
                    sy[j]=4;
                    break;
            }
        }
        int divh2=h/divw, divw2=w/divh;
        if (divh2<divw2) divh=w/divh2;
        else divw=h/divw2;
        for (;;){
            if (divw*divh>=divtot*3/2) break;
            divw++; 
            divh2=h/divw;
            divh=w/divh2;
        }
        for (int j=0; j<nmovers.length; j++){
            nmovers[j].w=sx[j]*divh2*16384/w;
            nmovers[j].h=sy[j]*divh2*16384/h;
        }
    }

    public boolean thingtoosmall(){ //for finding things can only be drawn one by one
        return showthings && (type==0||type==1) && thingw<4;
    }

    public void pour(int t){
        pouring=true;
        // pourfrom is the start time and pourto is t later.
        pourto=(pourfrom=sharkGame.gtime())+(long)t;
    }
}; //end of numbermover
