/*
 * Animates and draws a cartoon figure as a mover, either directly with Graphics calls or by
 * switching controls on an attached sharkImage. The constructor lays out head, face, body and limb
 * geometry inside a width by depth box, with some features placed at random. On each paint, speed
 * changes with the game time elapsed since lasttick; move_legs then arms_to_legs pose the limbs,
 * and the figure turns frontal when idle or in victory. Balancing and falling modes take over
 * painting through draw_balancer and draw_faller. Each limb is an armleg whose elbow or knee is
 * solved from its two ends by the middle_ methods, and positions are converted between 16384-unit
 * mover coordinates and screen pixels through manager.screenwidth and manager.screenheight.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

import shark.mover;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.u;

/** A little cartoon man who runs. (Doesn't have to be a man, though).
 */
public class runner extends mover {
    public boolean selected,selected1;
    /**
     * Pixel sizes of the figure's box and its parts: the constructor sets hwidth=width/3,
     * hdepth=depth/3, bwidth=width/6 and bdepth=depth/5, and ybot is the ground line.
     */
    int width,depth,ybot,hwidth,hdepth,bwidth,bdepth;
    long frontaltime;
    boolean frontal,waving_arms,victory;
    /**
     * Of these, paint uses only WAVE_ARMS: an idle frontal figure waves once this much game time
     * has passed since frontaltime.
     */
    final static int TAP_FOOT=5000,WAVE_ARMS=10000,SLEEP=15000;
    /**
     * speed rises toward max_speed (runspeed*1000) while moving; lasttick holds the game time of
     * the previous frame, so each paint works on the slice since then.
     */
    long speed,max_speed,lasttick;
    boolean roundnose;
    randrange_base randtwirl,twirlspeed;
    Color color,bodycolor,facecolor,eyecolor,mouthcolor,legcolor,shoecolor;
    /**
     * Angle of the stick held in a balancer victory, advanced by draw_balancer and read by
     * twirl_arms.
     */
    double twirl;
    /** position of stuff inside frontal sketch. */
    int headx,eyex1,eyex2,eyey1,eyey2,mouthx,mouthx2,mouthy1,mouthy2,mouthmidy;
    /**
     * Nose points: nosex3 is the tip in side view, and nosey1 to nosey3 are the top, tip and
     * bottom heights.
     */
    int nosex3,nosey1,nosey2,nosey3,nosex;
    public int bodyx,bodyy1,bodyy2;
    /**
     * actualx and actualy are the pixel origin of the figure for the current frame; actual_dist is
     * how far it moved in that frame.
     */
    int army,legy,leglen,armlen,legx,footlen,max_distance,actual_dist,actualx,actualy;
    char bodysign; Font bodyfont; FontMetrics bodym;
    /** remember locations of arms & legs, esp. moving leg.
     * Leg or arm object stores: x of top, y of top, x of elbow or knee,
     * y of elbow or knee, x of palm or foot, y of palm or foot,
     * x of rest position for that leg due to movement (not counting rand_offset) */
    armleg[] arm=new armleg[]{new armleg(),new armleg()},
            leg=new armleg[]{new armleg(),new armleg()};
    /** current leg that's moving, 0 or 1. */
    byte currleg;
    /** currently running -- in faster mode. */
    boolean running;
    /** true if actually have x velocity -- else appear vertically on spot. */
    boolean moving;
    /** randrange for up & down motion in victory. */
    randrange_base upanddown;
    /** used only in balancer mode: end points of the balancer. */
    int bx1,bx2,by1,by2,
    /** x & y of top of balancer, relative to width and depth of animation. */
            bx,by,
    /** position along balancer: if btot is 0, it's at bx1,by1; if it's bmax,
     * it's at bx2,by2. any value between 0 & bmax is interpolated between those
     * two points. minpos & maxpos (per 1000 of bmax) limit it.
     * ybot is where ground is (can vary for actual runner, obviously). */
            btot,bmax,tiltx; double tilt;
    /**
     * Checked at the top of paint, where they route drawing to draw_balancer or draw_faller.
     */
    boolean balancing,falling;
    /**
     * Fractions, per 1000 of bmax, used by draw_balancer: the target position and the clamp range
     * for btot.
     */
    public int idealpos,minpos,maxpos;
    /** randrange for random variation in tilt when winning balancer. */
    randrange_base varytilt;
    public int sticklen,stickthick;
    public sharkImage im;
    /**
     * Holds the last control sent to im, so paint calls setControl only when the state changes.
     */
    byte imstate;
    /** so we can adjust size of runner if screen suddenly resized. */
    int oldw1;
    /**
     * Values stored in imstate.
     */
    final static byte WALKING=0,RUNNING=1,FRONTAL=2,ANGRY=3,VICTORY=4,ONSPOT=5;
    final static int SFACTOR1=16,SFACTOR2=3,MINDISTBAL=1;

    public runner(int x1,int y1,int x2,int y2, int runspeed) {
        super(false);
        // depth is one less than the box height. Example: box 60 by 90 gives width 60, depth 89,
        // hwidth 20, hdepth 29, bwidth 10, bdepth 17.
        width=x2-x1; depth=y2-y1-1;
        hwidth=width/3; hdepth=depth/3;
        bwidth=width/6; bdepth=depth/5;
        ybot=y2-1;
        // Roughly one figure in three gets a round nose instead of an angular one.
        roundnose= (u.rand(3)==0);
        color=u.facecolor();
        bodycolor=u.darkcolor();
        eyecolor= u.eyecolor();
        mouthcolor=u.mouthcolor();
        legcolor=u.fairlydarkcolor(); shoecolor=u.fairlydarkcolor();
        lasttick= sharkGame.gtime();
        headx=(width-hwidth)/2;
        // Eye corners start from the head's left edge, headx, and have random offsets, so each
        // figure looks a little different.
        eyex1=headx+hwidth/6 +hwidth*u.rand(6)/64;
        eyex2=eyex1 +hwidth/6 +hwidth*u.rand(6)/36;
        eyey1=(hdepth/3) +hdepth*u.rand(3)/18;
        eyey2=eyey1 +hdepth/8 +hdepth*u.rand(6)/64;
        nosex=-hwidth/6 -hwidth*u.rand(6)/64 +width/2;
        // Side-view nose tip, placed right of the head by four times nosex's distance from the
        // centre.
        nosex3=(width/2-nosex)*4 +headx+hwidth;
        nosey1=hdepth/2 -hdepth/5 -hdepth*u.rand(5)/36;
        nosey3=hdepth-nosey1;
        // Nose tip height falls between the head's middle and the nose bottom.
        nosey2=hdepth/2+u.rand(nosey3-hdepth/2);
        mouthx=-hwidth/4 +width/2 - hwidth*u.rand(4)/36;
        // The mouth sits halfway between the nose bottom and the chin, and its corners spread by
        // 3/4 of that gap.
        final int mouthspread=(hdepth-nosey3)*3/4;
        mouthmidy=(nosey3+hdepth)/2;
        mouthy1=mouthmidy-mouthspread; mouthy2=mouthmidy+mouthspread;
        // Right edge of the head ellipse at mouth height: centre plus the x radius times
        // sqrt(1-(dy/ry)^2). Example: width 60, headx 20 (radius 10), hdepth 29, mouthmidy 24:
        // dy=10, divisor 841/4=210, sqrt(1-100/210)≈0.72, so mouthx2=37.
        mouthx2=width/2 + (int) ((width/2-headx)*
                Math.sqrt(1-
                        (double)(mouthmidy-hdepth/2)*(mouthmidy-hdepth/2)/
                                (hdepth*hdepth/4)));
        bodyx=(width-bwidth)/2;
        bodyy1=hdepth; bodyy2=hdepth+bdepth;
        // Arms hang from just below the shoulders, and legs start a little above the body bottom
        // and reach to depth; arms are 2/3 as long as legs.
        army=bodyy1+bdepth/8; legy=bodyy2-bdepth/6; leglen=depth-legy;
        armlen=2*leglen/3;
        legx=bodyx+bwidth/4; footlen=leglen/6;
        arm[1].y1=arm[0].y1=army;
        arm[1].y3=arm[0].y3=army+bdepth/4;
        // The inner assignment sets arm[0] first; arm[1] mirrors it about the box width. The same
        // pattern sets the legs below.
        arm[1].x3=arm[1].x4=width-(arm[0].x3=arm[0].x4=bodyx/2);
        leg[1].y1=leg[0].y1=legy;
        leg[1].y3=leg[0].y3=depth-1;
        leg[1].x3=leg[1].x4=width-(leg[0].x3=leg[0].x4=bodyx);
        // The runner starts at half its top speed.
        max_speed=runspeed*1000; speed=max_speed/2;
        go_side();
    }

    /**
     * Solves the joint (x2,y2) of a two-segment limb from its top (x1,y1) and end (x3,y3), placing
     * it middlelen from the top and bent to the left of the top-to-end direction. halflen is half
     * the gap and a_midlen is the triangle's height. Example: top (0,0), end (0,80), middlelen 50
     * gives halflen 40, a_midlen 30 and a joint near (-30,40). If middlelen is shorter than
     * halflen, sqrt gives NaN, which casts to 0, so the joint lies straight along the line.
     */
    void middle_left(armleg a,int middlelen) {
        int a_width=a.x3-a.x1, a_depth=a.y3-a.y1;
        int halflen=(int) Math.sqrt(a_width*a_width+a_depth*a_depth)/2;
        int a_midlen=(int) Math.sqrt(middlelen*middlelen-halflen*halflen);
        double angle=Math.atan2(a_depth,a_width)+Math.atan2(a_midlen,halflen);
        a.x2=a.x1+(int)(middlelen*Math.cos(angle));
        a.y2=a.y1+(int)(middlelen*Math.sin(angle));
    }
    /**
     * Works like middle_left, but caps middlelen at 9/8 of halflen to keep the bend shallow. With
     * halflen 40 the cap is 45, giving a_midlen 20.
     */
    void middle_left2(armleg a,int middlelen) {
        int a_width=a.x3-a.x1, a_depth=a.y3-a.y1;
        int halflen=(int) Math.sqrt(a_width*a_width+a_depth*a_depth)/2;
        middlelen=Math.min(middlelen,halflen*9/8);
        int a_midlen=(int) Math.sqrt(middlelen*middlelen-halflen*halflen);
        double angle=Math.atan2(a_depth,a_width)+Math.atan2(a_midlen,halflen);
        a.x2=a.x1+(int)(middlelen*Math.cos(angle));
        a.y2=a.y1+(int)(middlelen*Math.sin(angle));
    }
    /**
     * Mirror of middle_left, measured from the end: the joint is middlelen from (x3,y3) at angle
     * pi-angle-angle1. For top (0,0), end (0,80) and middlelen 50 it lands near (30,40), bent to
     * the right.
     */
    void middle_right(armleg a,int middlelen) {
        int a_width=a.x3-a.x1, a_depth=a.y3-a.y1;
        int halflen=(int) Math.sqrt(a_width*a_width+a_depth*a_depth)/2;
        int a_midlen= (int) Math.sqrt(middlelen*middlelen-halflen*halflen);
        double angle=Math.atan2(a_depth,a_width),
                angle1=Math.atan2(a_midlen, halflen);
        double angle2=Math.PI-angle-angle1;
        a.x2=a.x3+(int)(middlelen*Math.cos(angle2));
        a.y2=a.y3-(int)(middlelen*Math.sin(angle2));
    } void middle_right2(armleg a,int middlelen) {
        int a_width=a.x3-a.x1, a_depth=a.y3-a.y1;
        int halflen=(int) Math.sqrt(a_width*a_width+a_depth*a_depth)/2;
        middlelen=Math.min(middlelen,halflen*9/8);
        int a_midlen= (int) Math.sqrt(middlelen*middlelen-halflen*halflen);
        double angle=Math.atan2(a_depth,a_width),
                angle1=Math.atan2(a_midlen, halflen);
        double angle2=Math.PI-angle-angle1;
        a.x2=a.x3+(int)(middlelen*Math.cos(angle2));
        a.y2=a.y3-(int)(middlelen*Math.sin(angle2));
    }

    /** forward moves (going right, that is). */
    void move_legs(int xadjust) {
        // l is the planted leg, whose foot x4 slides back by xadjust each frame; l1 is the leg
        // swinging forward.
        armleg l=leg[currleg],l1=leg[currleg^1];
        // Stride half-length is leglen/2 when walking and leglen/3 when running, capped at width/2
        // by reallen1.
        int reallen=leglen/2;
        if (running) reallen=leglen/3;
        int reallen1=Math.min(width/2,reallen);
        l.x4-=xadjust;
        // Once the planted foot reaches the back limit, the other foot is thrown forward and
        // currleg flips; the leg that just finished gets a new random rest offset in rand.
        if (l.x4<=width/2-reallen1) { // leg starts coming forward
            l.x4=width/2-reallen1;
            l1.x4=width/2+leglen/2;
            currleg^=1;
            l=leg[currleg]; l1=leg[currleg^1];
            l1.rand= -width/8+u.rand(width/4);
        }
        // diff is the planted foot's offset from centre, and diff1 is the hip-to-ground height by
        // Pythagoras. actualy is raised so that foot lands exactly on ybot. Example: leglen 40,
        // diff -24 gives diff1 32.
        int diff=l.x4-width/2;
        int diff1=(int) Math.sqrt(leglen*leglen-diff*diff);
        actualy=ybot-legy-diff1;
        l.y3=ybot-actualy;
        // When running, a foot behind centre lifts by up to 2/3 of diff1 in proportion to how far
        // back it is; the multiplications come before the divisions to keep integer precision.
        if (running&&l.x4<width/2)
            l.y3-=diff1*(width/2-l.x4)*2/3/reallen1;
        // end leg coordinates need effects of rand only for leading leg,
        // not the other leg.
        l1.x4=width-l.x4;
        // The swinging foot lifts most when the feet pass the centre (|diff| small), and it is
        // never drawn lower than the planted foot.
        if (running) l1.y3=Math.min(l.y3,legy+diff1-diff1*(reallen1-Math.abs(diff))*2/3/reallen1);
        else l1.y3=Math.min(l.y3,
                legy+diff1-diff1*(reallen-Math.abs(diff))*2/3/reallen*3/4);
        // When moving, each shin is vertical; on the spot, feet gather near centre by their rand
        // offsets, and the swinging one leans by its height difference.
        if (moving) l.x3=l.x4; //arms_to_legs() called after this.
        else l.x3=width/2+l.rand;
        if (moving) l1.x3=l1.x4;
        else l1.x3=width/2+l1.rand-leglen*(l.y3-l1.y3)/diff1/2; //slanted so it's not in front
        middle_right(l1,leglen/2);
        middle_right(l,leglen/2);
    }

    /** used in balancer: moves other leg to park under our centre of gravity. */
    void balance_legs(int xadjust,int sbx,int sby) {
        // Here x4 is a step counter rather than a position: it runs down from 3*rlen, and when it
        // passes 0 the legs swap.
        armleg l=leg[currleg],l1=leg[currleg^1];
        final int rlen=4*leglen;
        int reallen = Math.max(1,xadjust);
        // The foot height jitters by a small random amount and is clamped between 7/8 and the full
        // leg length below legy.
        int oldy4=l.y4; l.y4+=-1+u.rand(3);
        l.y4=Math.min(legy+leglen, l.y4);
        l.y4=Math.max(legy+leglen*7/8, l.y4);
        int dy=l.y4-oldy4, dy1=by-l.y4;
        l.x4-=reallen;
        if (l.x4<0) {
            l.x4=0;
            // On a swap, the freed foot is parked under the tilted centre at the same height
            // distance from the balancer top as before.
            l1.x3=width/2-tiltx; l1.y3=by-dy1;
            l1.x4=3*rlen; l1.y4=l.y4;
            currleg^=1;
            l=leg[currleg]; l1=leg[currleg^1];
        } else { // standard arrangement...
            // Subtracting the balancer's move (bx-sbx) keeps the planted foot still on screen,
            // since actualx follows bx.
            l.x3=l.x3-bx+sbx; l.y3=l.y3-by+sby+dy;
        }
        // In the first third of the count the other foot follows the balancer too; after that it
        // steps.
        if (l.x4>rlen*2) {
            l1.x3=l1.x3-bx+sbx; l1.y3=l1.y3-by+sby+dy;
        } else {
            // A triangular ramp over x4 that is 0 at 0 and 2*rlen and peaks at rlen, then divided
            // by 8. Example: leglen 40, rlen 160, x4 160 gives an offset of 20 from centre and a
            // lift of 1.
            int diff=rlen-Math.abs(l.x4-rlen);
            diff=diff/8;
            if (currleg!=0) l1.x3=width/2-tiltx-diff;
            else l1.x3=width/2-tiltx+diff;
            l1.y3=l.y4-diff*leglen/3/rlen;
        }
        // In victory, one foot stands at depth under the centre and the other is held no lower
        // than half a leg above it.
        if (victory) {
            l1.y3=depth; l1.x3=width/2-tiltx;
            l.y3=Math.max(l.y3,depth-leglen/2);
        }
        middle_left(leg[0],leglen/2);
        middle_right(leg[1],leglen/2);
    }

    void arms_to_legs() {
        armleg l0=leg[0],l1=leg[1],a0=arm[0],a1=arm[1];
        // Hands swing opposite the feet, at width minus half of each foot's x.
        a0.x3=width-l0.x4/2; a1.x3=width-l1.x4/2;
        // Hands rise with speed: at 0 they hang at bodyy2, and at max_speed they are 2/3 of the
        // way up to the shoulder. Example: bodyy2 45, shoulder 31, half speed gives 45-4=41.
        a0.y3=a1.y3=(int)(((bodyy2-(bodyy2-a0.y1)*speed*2/3/max_speed)));
        a0.y3-=u.rand(3); a1.y3-=u.rand(3);
        middle_left(a0,armlen/2); middle_left(a1,armlen/2);
    }

    void balance_arms() {
        armleg a0=arm[0],a1=arm[1];
        // Hands are held out along the tilt at a reach of armlen*2/3+bwidth/2 from the body
        // centre; at tilt 0 both hands are level.
        int ydiff=(int) ((armlen*2/3+bwidth/2)*Math.sin(tilt));
        int xdiff=(int) ((armlen*2/3+bwidth/2)*Math.cos(tilt));
        int xbal=bodyx+bwidth/2;
        // Balance height is the mover's vertical centre in pixels, made relative to the figure's
        // top.
        int ybal=manager.screenheight*(y+h/2)/16384-actualy;
        a0.x3=+xbal-xdiff+armlen/16; a1.x3=xbal+xdiff-armlen/16;
        a0.y3=ybal-ydiff+armlen/16; a1.y3=ybal+ydiff-armlen/16;
        middle_right2(a0,armlen/2);
        middle_left2(a1,armlen/2);
    }

    void twirl_arms(Graphics g) {
        armleg a0=arm[0],a1=arm[1];
        // Places the arms from the tilt, then draws the twirling stick centred on the left hand.
        int ydiff=(int) (depth*Math.cos(tilt));
        int xdiff=(int) (width*Math.sin(tilt));
        int xbal=actualx;
        int ybal=by-depth-3;
        int xstick=(int) (sticklen*Math.cos(twirl)/2);
        if (randtwirl==null) randtwirl=new randrange_base(10,40,40);
        // The vertical half of the stick is divided by a value from randtwirl, created on first
        // use, so the spin looks flattened.
        int ystick=(int) (sticklen*Math.sin(twirl)/randtwirl.next(
                sharkGame.gtime()));
        a0.x3=width/3-xdiff; a1.x3=+width+xdiff/2;
        a0.y3=depth-ydiff*9/8; a1.y3=depth-ydiff*5/8;
        middle_right(a0,armlen/2); middle_left(a1,armlen/2);
        g.setColor(Color.black);
        double angle=Math.atan2(ystick,xstick);
        // Offsets perpendicular to the stick, half of stickthick converted from 16384 units to
        // pixels, give the four polygon corners.
        int polyx=Math.abs((int) (stickthick*Math.sin(angle)/2*manager.screenwidth/16384));
        int polyy=Math.abs((int) (stickthick*Math.cos(angle)/2*manager.screenwidth/16384));
        int px1=actualx+a0.x3-xstick,py1=actualy+a0.y3-ystick,
                px2=actualx+a0.x3+xstick,py2=actualy+a0.y3+ystick;
        g.fillPolygon(new int[] {px1-polyx,px1+polyx,
                px2+polyx,px2-polyx},
                new int[] {py1+polyy,py1-polyy,
                        py2-polyy,py2+polyy},4);
    }

    void go_frontal() {
        armleg l0=leg[0],l1=leg[1],a0=arm[0],a1=arm[1];
        // Frontal stance splays the legs: tops at legx and width-legx, feet at least as far out as
        // the tops.
        l0.x1=legx; l0.x3=l0.x4=Math.min(l0.x1,l0.x3);
        l1.x1=width-legx; l1.x3=l1.x4=Math.max(l1.x1,l1.x3);
        int distx=Math.min(Math.abs(width/2-l0.x3),Math.abs(width/2-l1.x3));
        int disty= (int) Math.sqrt(leglen*leglen-distx*distx);
        // Foot height is the Pythagorean reach below legy, limited by ybot-y but never higher than
        // 7/8 of that reach.
        l0.y3=l0.y4=l1.y3=l1.y4=Math.max(Math.min(ybot-y,legy+disty),legy+disty*7/8);
        middle_left(l0,leglen/2); middle_right(l1,leglen/2);
        // Arms hang at the body's sides down to just above bodyy2.
        a0.x1=bodyx+armlen/16; a0.x3=bodyx;
        a0.y3=bodyy2-2;
        a1.x1=width-bodyx; a1.x3=width-bodyx;
        a1.y3=bodyy2-2;
        middle_left(a0,armlen/2); middle_right(a1,armlen/2);
        // frontaltime lets paint time the start of arm waving.
        frontal=true; frontaltime= sharkGame.gtime();
    }

    void go_side() {
        waving_arms=false;
        armleg l0=leg[0],l1=leg[1],a0=arm[0],a1=arm[1];
        // In side view all four limbs join the body at its centre line.
        l0.x1=l1.x1=a0.x1=a1.x1=width/2; frontal=false;
    }

    void draw_arm(Graphics g,armleg a) {
        // The caller sets the colour; the arm is a 3-point polyline thickened to armlen/8 and
        // offset to the frame origin.
        g.fillPolygon(sharkImage.thickpolyline(
                new Polygon(new int[] {actualx+a.x1,actualx+a.x2,actualx+a.x3},
                        new int[] {actualy+a.y1,actualy+a.y2,actualy+a.y3},3),
                armlen/8));
    }

    void draw_leg(Graphics g,armleg a) {
        int thickness=leglen/8;
        g.setColor(legcolor);
        // Knee and foot are clamped so they do not go below the ground line.
        a.y2=Math.min(a.y2,ybot-actualy);
        a.y3=Math.min(a.y3,ybot-actualy-thickness/2);
        Polygon legshape=sharkImage.thickpolyline(
                new Polygon(new int[] {actualx+a.x1+thickness/2,
                        actualx+a.x2+thickness/2,actualx+a.x3+thickness/2},
                        new int[] {actualy+a.y1,actualy+a.y2,actualy+a.y3},3),
                thickness);
        g.fillPolygon(legshape);
        // The foot points perpendicular to the shin; in frontal view leg[0] turns the other way so
        // the feet point outward.
        int diffx=a.x3-a.x2; double slope= Math.PI/2-Math.atan2((a.y3-a.y2),
                diffx);
        if (a==leg[0]&&frontal) slope+=Math.PI;
        int footx=actualx+a.x3+(int) (footlen*Math.cos(slope)),
                footy=Math.min(actualy+a.y3-(int) (footlen*
                        Math.sin(slope)),ybot);
        g.setColor(shoecolor);
        // The shoe is a thick segment from a corner of the leg outline (index 2 when flipped, 3
        // otherwise) to the foot point, which is clamped to ybot.
        if (a==leg[0]&&frontal)
            g.fillPolygon(sharkImage.thickpolyline(
                    new Polygon(new int[] {legshape.xpoints[2],footx},
                            new int[] {legshape.ypoints[2],footy},2),
                    thickness));
        else
            g.fillPolygon(sharkImage.thickpolyline(
                    new Polygon(new int[] {legshape.xpoints[3],footx},
                            new int[] {legshape.ypoints[3],footy},2),
                    thickness));
    }

    void frontal_face(Graphics g) {
        int width2=width/2;
        g.setColor(eyecolor);
        g.fillOval(actualx+eyex1,actualy+eyey1,eyex2-eyex1,eyey2-eyey1);
        // The second eye mirrors the first about the box width.
        g.fillOval(actualx+width-eyex2,actualy+eyey1,
                eyex2-eyex1,eyey2-eyey1);
        g.setColor(Color.black);
        int nosey4=Math.max(nosey1,eyey2+2);
        // The round nose is the lower half of an arc spanning the gap between the eyes; the
        // angular nose is two lines meeting at a tip offset right of centre.
        if (roundnose) // most of nosex are for side view
            g.drawArc(actualx+eyex2+1,actualy+eyey1*2-nosey3,
                    width-eyex2*2-2,
                    nosey3*2-eyey1*2,0,-180);
        else {
            g.drawLine(actualx+width2,actualy+nosey1,
                    actualx+width2+(width2-nosex),actualy+nosey2);
            g.drawLine(actualx+width2,actualy+nosey3,
                    actualx+width2+(width2-nosex),actualy+nosey2);
        }
        g.setColor(mouthcolor);
        // Smaller y is higher, so corners at mouthy1 above mouthmidy make a smile, and corners at
        // mouthy2 (the default) make a frown.
        if (victory) {
            g.drawLine(actualx+mouthx,actualy+mouthy1,
                    actualx+width/2,actualy+mouthmidy);
            g.drawLine(actualx+width-mouthx,actualy+mouthy1,
                    actualx+width/2,actualy+mouthmidy);
        } else if (waving_arms) {
            g.drawLine(actualx+mouthx,actualy+mouthmidy,
                    actualx+width-mouthx,actualy+mouthmidy);
        } else if (balancing) { // put tilt into %
            // The mouth bends with tilt: tilt 0 gives tilti 100 (full smile), |tilt|=pi/8 gives 0
            // (full frown), and pi/16 gives 50, halfway.
            int tilti=100-Math.abs((int) (100*tilt/(Math.PI/8)));
            int my=actualy+(mouthy1*tilti+mouthy2*(100-tilti))/100;
            g.drawLine(actualx+mouthx,my,
                    actualx+width/2,actualy+mouthmidy);
            g.drawLine(actualx+width-mouthx,my,
                    actualx+width/2,actualy+mouthmidy);
        } else {
            g.drawLine(actualx+mouthx,actualy+mouthy2,
                    actualx+width/2,actualy+mouthmidy);
            g.drawLine(actualx+width-mouthx,actualy+mouthy2,
                    actualx+width/2,actualy+mouthmidy);
        }
    }

    void side_face(Graphics g) {
        int headx2=width/2-headx,width2=width/2;
        g.setColor(facecolor);
        int noseyfirst=bodyy1/2-nosey1;
        // The nose runs from the head's edge at mouth height out to nosex3; the round version is
        // the right half of an ellipse centred on x1.
        int x1=actualx+mouthx2,x3=actualx+nosex3,x2=x1;
        if (roundnose) g.fillArc(x1*2-x3,actualy+nosey1,
                x3*2-x1*2,nosey3-nosey1,-90,180);
        else g.fillPolygon(new int[] {x1,x3,x2},
                new int[] {actualy+nosey1,actualy+nosey2,
                        actualy+nosey3},3);
        g.setColor(eyecolor);
        // The side-view eye sits where the frontal left eye would land when mirrored into the
        // head's right half.
        int eyb=actualx+width-headx-(width2-eyex1)+1,
                eye=actualx+width-headx-(width2-eyex2)+1;
        g.fillOval(eyb,actualy+eyey1,eye-eyb,eyey2-eyey1);
        g.setColor(mouthcolor);
        int mx=actualx+mouthx2;
        // The mouth's inner end moves from mouthy2 at rest up to mouthy1 at max_speed.
        int my=actualy+(int)
                ((mouthy1*speed+mouthy2*(max_speed-speed))/max_speed);
        g.drawLine(actualx+width/2,my,mx,actualy+mouthmidy);
    }

    void draw(Graphics g) {
        armleg l0=leg[0],l1=leg[1],a0=arm[0],a1=arm[1];
        g.setColor(color);
        // Draw order layers the figure: head and face, legs, back arm, body, then the front arm
        // over the body.
        g.fillOval(actualx+headx,actualy,width-headx*2,bodyy1);
        g.setColor(color.darker());
        g.drawOval(actualx+headx,actualy,width-headx*2,bodyy1);
        g.setColor(color);
        if (frontal) frontal_face(g);
        else side_face(g);
        g.setColor(color);
        draw_leg(g,leg[0]); draw_leg(g,leg[1]);
        g.setColor(bodycolor);
        draw_arm(g,arm[0]);
        g.setColor(bodycolor);
        g.fillRect(actualx+bodyx,actualy+bodyy1,
                width-bodyx*2,bodyy2-bodyy1);
        draw_arm(g,arm[1]);
        // An optional character is printed on the chest; its font is built on first use and kept
        // after that.
        if (bodysign>0&&!victory&&!falling) {
            if (bodyfont==null) {
                bodyfont=u.numfont(width/2,bodyy2-bodyy1,8);
                bodym = manager.getFontMetrics(bodyfont);
            }
            g.setFont(bodyfont); g.setColor(Color.white);
            g.drawChars(new char[] {bodysign},0,1,
                    actualx+width/2-bodym.charWidth(bodysign)/2,
                    actualy+(bodyy1+bodyy2)/2+bodym.getAscent()/2);
        }
    }

    void tap_foot() { }
    void wave_arms() {
        waving_arms=true;
        armleg a0=arm[0],a1=arm[1];
        // Waving raises both hands to the box edges at 2/3 of head height.
        a0.x3=0; a0.y3=bodyy1*2/3;
        a1.x3=width-a0.x3; a1.y3=bodyy1*2/3;
        middle_right(a0,armlen/2);
        middle_left(a1,armlen/2);
    }
    void victory() {
        armleg a0=arm[0],a1=arm[1];
        // Victory throws the arms up and spreads the legs at random, and upanddown bobs the whole
        // figure by leglen*next/600.
        a0.x3=u.rand(width/4); a0.y3=bodyy1/2;
        a1.x3=width-u.rand(width/4); a1.y3=bodyy1/2;
        middle_right(a0,armlen/2); middle_left(a1,armlen/2);
        armleg l0=leg[0],l1=leg[1];
        l0.x3=u.rand(width/4); if (actualy>0) l0.y3+=u.rand(actualy);
        l1.x3=width-u.rand(width/4); if (actualy>0) l1.y3+=u.rand(actualy);
        middle_left(l0,leglen/2); middle_right(l1,leglen/2);
        if (upanddown==null) upanddown=new randrange_base(0,100,1000);
        actualy+=leglen*upanddown.next(sharkGame.gtime())/600;
    }
    void sleep() { }
    
    /**
     * Puts the figure back on a new ground line in its rest pose, with the foot counters zeroed,
     * and resyncs lasttick so the next paint does not see a long time slice.
     */
    void reset_runner(int x1,int y1,int x2,int y2) {
        int hwidth=width/4;
        int hdepth=depth/3;
        int bwidth=width/6;
        int bdepth=depth/5;
        ybot=y2-1;
        arm[1].y1=arm[0].y1=army;
        arm[1].y3=arm[0].y3=army+bdepth/4;
        arm[1].x3=width-(arm[0].x3=bodyx/2);
        leg[1].y1=leg[0].y1=legy;
        leg[1].y3=leg[0].y3=depth-1;
        leg[1].x3=width-(leg[0].x3=bodyx);
        leg[0].x4=leg[1].x4=0;
        leg[0].y4=leg[1].y4=depth-1;
        lasttick=manager.currgame.gtime;
        go_side();
    }

    /** the following assumes only manager.screenwidth and manager.screenheight
     * vary at a time -- not w and h themselves! */
    @Override
    public void paint(Graphics g, int x1,int y1,int w,int h1) {
        // Nothing is drawn without a current game, since timing reads manager.currgame.gtime.
        if (manager.currgame==null) return;
        actualx=x1; actualy=y1;
        if (balancing&&!falling) {
            draw_balancer(g);
            return;
        }
        if (falling) {
            draw_faller(g);
            return;
        }
        int change = 0;
        int movevalue=0;
        // lasttick is updated at once, so the next frame measures only from now.
        long this_timeslice= manager.currgame.gtime-lasttick;
        actual_dist=0;
        lasttick = manager.currgame.gtime;
        if (!victory) {
            // Speed grows by 16 per time unit while moving and falls by 3 when stopped, within
            // 0..max_speed. Example: a slice of 50 from rest gives 800.
            if (moving) speed=Math.min(max_speed,speed+this_timeslice*16);
            else speed=Math.max(0,speed-this_timeslice*3);
        }
        if (speed!=0||moving) {
            // Distance is (2t + speed*t/1000)/1000 pixels. Example: t=100, speed 20000 gives
            // (200+2000)/1000 = 2. The fractional part is dropped each frame.
            movevalue=(int)((this_timeslice*2+speed*this_timeslice/1000)/1000);
            actual_dist = movevalue;
        }
        if (moving) {
            actualx+=movevalue;
            if ((frontal)&!victory) go_side();
        }
        if (moving||speed!=0) {
            move_legs(movevalue);
            arms_to_legs();
        }
        // Victory redoes the frontal pose and victory pose every frame; a stopped figure turns
        // frontal and starts waving after WAVE_ARMS.
        if (victory) {
            go_frontal(); victory();
        } else if ((!moving) && (speed == 0)) {
            if (!(frontal)) go_frontal();
            if ((sharkGame.gtime()-frontaltime)>WAVE_ARMS &&
                    (!waving_arms)) wave_arms();
        }
        // The image control is chosen in priority order: victory, waving, running, on the spot,
        // walking, then frontal.
        if (im!=null) {
            if (victory) {
                if (imstate!=VICTORY) {
                    im.setControl("victory"); imstate=VICTORY; }
            } else if (waving_arms) {
                if (imstate!=ANGRY) { im.setControl("fury");
                imstate=ANGRY; }
            } else if (running) { if (imstate!=RUNNING)
            { im.setControl("running");
            imstate=RUNNING;
            }
            } else if (!moving&&!frontal) { if (imstate!=ONSPOT)
            { im.setControl("onspot"); imstate=ONSPOT; }
            } else if (!running&!frontal) { if (imstate!=WALKING)
            { im.setControl("walking"); imstate=WALKING; }
            } else if (frontal) { if (imstate!=FRONTAL)
            { im.setControl("angry"); imstate=FRONTAL;  }
            }
            // The first width seen is only recorded; later changes copy the mover's size to im and
            // rescale it.
            if (w!=oldw1) { // our own width, not screenwidth, has changed
                if (oldw1!=0) {
                    im.w=this.w; im.h=this.h;
                    im.adjustSize(manager.screenwidth,manager.screenheight);
                }
                oldw1=w;
            }
            // The image height is converted from 16384 units, and the image is placed so its top
            // is 19/20 of that height above the box bottom.
            int heightwise=im.h*manager.screenheight/16384;
            im.paint(g,x1,y1+h1-heightwise*19/20,w,heightwise);
       } else draw(g);
        // The mover's x advances by the pixels moved, converted to 16384 units, and tox is kept
        // equal to it.
        if (moving&&!victory) {
            tox=x +=movevalue*16384/manager.screenwidth; }
    }

    int draw_balancer(Graphics g) {
        int fuzzx=0,dist=0,change=0;
        // The slice is at least 1, since speed is divided by it below.
        long this_timeslice=Math.max(1,manager.currgame.gtime-lasttick);
        int sbx=bx,sby=by;
        int oldtox=tox,oldtoy;
        if (!(frontal)) go_frontal();
        lasttick+=this_timeslice;
        // Below the ideal fraction of bmax, speed builds by 320 per time unit up to 4*max_speed;
        // otherwise it is divided by the slice and drops fast.
        if (btot<bmax*idealpos/1000) speed=
                Math.min(max_speed*4,
                        speed+this_timeslice*16*20);
        else speed=Math.max(0,speed/this_timeslice);
        // Example: t=20, speed 4000000 gives dist 20+40=60 units along the balancer.
        if (speed!=0||moving) dist=(int)(this_timeslice+
                speed*this_timeslice/2000000);
        if (victory) {
            if (varytilt==null) varytilt
                    =new randrange_base(-100,100,100);
            // Victory tilt wanders within ±pi/8, and tiltx is the matching sideways shift.
            tilt=(Math.PI/8)*varytilt.next(lasttick)/100;
            tiltx= (int) (width*Math.sin(tilt));
        }
        if (dist!=0||victory) {
            if (victory) btot=bmax;
            else if (speed>0)
                btot=Math.max(bmax*minpos/1000,
                        Math.min(bmax*maxpos/1000,btot+dist));
            // Linear interpolation between the end points in 16384 units, using long products,
            // then scaled to pixels. Example: bx1 0, bx2 16384, btot 500 of bmax 1000 puts bx at
            // half the screen width; ybot follows by.
            bx=(int)((bx1+(long)(bx2-bx1)*btot/bmax+tiltx)*
                    manager.screenwidth/16384);
            by=ybot=(int)((by1+(long)(by2-by1)*btot/bmax)*manager.screenheight/16384);
        }
        // The box is placed so its bottom rests on the balancer point.
        actualx=bx-width/2+tiltx; actualy=by-depth;
        if (victory) {
            balance_legs(dist,sbx,sby);
            if (twirlspeed==null) twirlspeed=new randrange_base(100,200,100);
            twirl+=Math.PI*twirlspeed.next(sharkGame.gtime()/7)*this_timeslice/100000;
            twirl_arms(g);
        } else {
            balance_legs(dist,sbx,sby);
            balance_arms();
        }
        // The figure is drawn only while leg[0]'s foot is below its top.
        if (leg[0].y3>leg[0].y1) draw(g);
        // tox and toy end up as the current pixel position converted to 16384 units.
        if (!(victory)) { tox=(oldtox=tox)+((actualx*16384/manager.screenwidth)-oldtox);
            toy=(oldtoy=toy)+((actualy*16384/manager.screenheight)-oldtoy); }
        return(dist);
    }

    void draw_faller(Graphics g) {
        int fuzzx=0,dist=0,change=0,fuzz;
        long timeslice=manager.currgame.gtime-lasttick;
        int oldtox,oldtoy;
        oldtox=bx; oldtoy=by;
        // The fall follows the mover's own x and bottom edge rather than the balancer.
        bx=x*manager.screenwidth/16384+width/2;
        ybot=(y+h)*manager.screenheight/16384;
        lasttick+=timeslice;
        // Each limb end wanders randomly within a clamped box. For leg[0]: x between x1-2/3*leglen
        // and x1, y between legy and legy+2/3*leglen; the other limbs mirror this.
        leg[0].x3+=fuzz=-2+u.rand(4); leg[0].x3=Math.max(leg[0].x1-leglen*2/3,leg[0].x3);
        leg[0].x3=Math.min(leg[0].x1,leg[0].x3);
        leg[0].y3+=-1+u.rand(3); leg[0].y3=Math.max(legy,leg[0].y3);
        leg[0].y3=Math.min(legy+leglen*2/3,leg[0].y3);
        middle_left(leg[0],leglen/2);
        leg[1].x3+=-1+u.rand(3); leg[1].x3=Math.min(leg[1].x1+leglen*2/3,leg[1].x3);
        leg[1].x3=Math.max(leg[1].x1,leg[1].x3);
        leg[1].y3+=-1+u.rand(3); leg[1].y3=Math.max(legy,leg[1].y3);
        leg[1].y3=Math.min(legy+leglen*2/3,leg[1].y3);
        middle_right(leg[1],leglen/2);
        arm[0].x3+=fuzz=-1+u.rand(4);
        arm[0].x3=Math.max(arm[0].x1-armlen*2/3, arm[0].x3);
        arm[0].x3=Math.min(arm[0].x1-armlen/2, arm[0].x3);
        arm[0].y3+=-2+u.rand(4); arm[0].y3=Math.max(army-armlen/3,arm[0].y3);
        arm[0].y3=Math.min(army+armlen/2,arm[0].y3);
        middle_right(arm[0],armlen/2);
        arm[1].x3+=-1+u.rand(4); arm[1].x3=Math.min(arm[1].x1+armlen*2/3,arm[1].x3);
        arm[1].x3=Math.max(arm[1].x1+armlen/2, arm[1].x3);
        arm[1].y3+=-2+u.rand(4); arm[1].y3=Math.max(army-armlen/3,arm[1].y3);
        arm[1].y3=Math.min(army+armlen/2,arm[1].y3);
        middle_left(arm[1],armlen/2);
        // The figure is centred on bx and stands on ybot.
        actualx=bx-width/2;
        actualy=ybot-depth;
        draw(g);
    }

    class armleg { //used in runner to model arms & legs
        /**
         * End points and joint of one limb; rand is the random rest offset that move_legs uses
         * when running on the spot.
         */
        int x1,x2,x3,x4,y1,y2,y3,y4,rand;
    }

}
