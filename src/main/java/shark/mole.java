/*
 * Builds and runs a tunnel game: a ground strip with three surface exits, random underground holes
 * joined by tunnels that do not cross, three moles, three enemies, and bombs the player drops into
 * an exit by clicking near it. getnodes lays out the network once and stores hop counts to the
 * surface and path lengths between holes. findnext reads these tables to steer each mover one
 * tunnel at a time: enemies toward the nearest mole, moles away from the nearest enemy, bombs
 * downward. Enemies eat the moles they touch and bombs destroy whatever they touch. The shared
 * counters molesleft and enemyleft set the lost and won flags, which afterDraw turns into messages
 * and a coin award. Mover positions use a 16384-unit virtual space, while node cx and cy are
 * screen pixels.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public class mole extends sharkGame{

    /**
     * MOLEMAX and ENEMYMAX size the mole and enemy arrays below and set how many of each afterDraw
     * creates.
     */
    int 				MOLEMAX=3, ENEMYMAX=3;
    int                 bombmax=3, bombtot;
    /**
     * Type codes passed to moleclass; they choose the image, speed, start node and steering rules.
     */
    static final byte	MOLE=0, ENEMY=1, BOMB=2;
    /**
     * mess1 holds the instruction message until a click below it or the end of the game removes
     * it.
     */
    mover		        mess1, mess2;
    /**
     * Earliest time the next coin may drop; afterDraw moves it on by 600 ms after each coin.
     */
    long 		        nextcoin;
    long		        stopping;
    /**
     * Time the last enemy died; the award waits 2000 ms past it.
     */
    long		        wintime;
    /**
     * Earliest time a new bomb may be dropped; also hides the bomb cursor until then.
     */
    long                afterdrop;
    Rectangle		    coinrect;
    coin_base	        coinpile[];
    short		        cointot;
    /**
     * moletot and enemytot count the slots filled; molesleft and enemyleft count those still
     * alive, and reaching zero sets lost or won.
     */
    int			        moletot, molescaught, molesleft;
    int                 enemytot, enemyleft, enemystart;
    /**
     * reward1 is the coin award for saving every mole, never below 3; two survivors earn two
     * thirds of it and one survivor a third, both by integer division.
     */
    int			        reward1, valtot;
    /**
     * Horizontal step made by the lead exiting mole in its last frame; the other exiting moles
     * copy it so they move with the leader.
     */
    int                 moledx;
    /**
     * Image of the lead exiting mole, handed to each later mole that reaches an exit.
     */
    sharkImage	        moleim;
    moleclass		    mole[]=new moleclass[MOLEMAX];
    moleclass		    enemy[]=new moleclass[ENEMYMAX];
    moleclass		    bomb;
    sharkImage		    bombimage=sharkImage.random("molebomb_"), bombimage2=sharkImage.random("molebomb2_");
    /**
     * Cap on the holes getnodes may place, exits included.
     */
    static final int 	MAXNODES=50;
    node		        nodes[]=new node[MAXNODES];
    /**
     * Each tunnel adds itself here as it is built; contot is the count in use.
     */
    connect	            connects[]=new connect[2401]; 
    ground		        ground;
    int			        nodetot, contot, exittot=3;
    /**
     * holew is the hole and tunnel width in pixels; groundy is the ground surface in pixels.
     */
    int 		        holew, groundy;
    int			        order[];
    boolean			    canexit;
    boolean			    lost;
    boolean			    won;
    boolean			    eaten;
    /**
     * Set when the first mole reaches an exit, so only that mole becomes the leader.
     */
    boolean			    hadleadmole;
    /**
     * Set by the first bomb drop; picks which of the two losing messages is shown.
     */
    boolean			    tried;
    long			    clicktime;
    String              scoretext=rgame.getParm("score");
    /**
     * Height, in virtual units, of each message box.
     */
    int                 messh=4096;
    /**
     * Message texts read from game parameters; catch1 to catch3 receive the three award amounts.
     */
    String              movenet=rgame.getParm("movenet"), catch1=rgame.getParm("catch1"), catch2=rgame.getParm("catch2"), catch3=rgame.getParm("catch3");
    int                 givescore[]=new int[MOLEMAX];
    /**
     * explodew is how far, in virtual x units, the pointer may be from an exit for a click to drop
     * a bomb there.
     */
    int			        explodew=819, explodeh;

    public mole(){
        errors=false;
        gamePanel.dontstart=true;
        // Takes the pending reward with a floor of 3, then clears the shared value.
        reward1=(short)Math.max(3,sharkStartFrame.reward);
        sharkStartFrame.reward=0;
	    gamePanel.setBackground(background=u.lightbluecolor());
        gamePanel.clearWholeScreen=true;
        wantSprite=false;
        buildTopPanel();
        gamePanel.dontstart=false;
        // Converts explodew to the vertical unit with the same pixel length; on an 800 by 600
        // screen, 819 becomes 1092.
        explodeh=explodew*screenwidth/screenheight;
    }

    /**
     * Runs after each frame. It builds the scene on the first frames, then turns the won and lost
     * flags into messages, coins and the exit button.
     */
    public void afterDraw(long time){
        // Until mousex is positive, the pointer is placed at top centre so that readytodrop and
        // click have a position to use.
        if(gamePanel.mousex<=0)gamePanel.mousemoved(screenwidth/2,0);
        if (ground==null){
            ground=new ground();
            getnodes();
            // Ground must exist before getnodes, which reads ground.y. Enemies come before moles
            // because each mole starts furthest from the enemies. enemytot rises before each
            // constructor runs, so the first enemy sees 1.
            while(enemytot<ENEMYMAX)
                enemy[enemytot++]=new moleclass(ENEMY,0);
            enemyleft=enemytot;
            new readytodrop();
        }
        if (moletot==0){
            while(moletot<MOLEMAX)
                mole[moletot++]=new moleclass(MOLE,0);
            canexit=false;
            molesleft=moletot;
            // The instruction message gives the award for one, two and three moles saved; with
            // reward1 of 9 these read 3, 6 and 9.
            mess1=showmessage(movenet+'|'+u.edit(catch1,reward1/3)+'|'+u.edit(catch2,reward1*2/3)+'|'+u.edit(catch3,reward1),0,0,16384,messh,Color.yellow);
        }
        // Two seconds after the last enemy dies, escape opens and the award is fixed by how many
        // moles survive. wantcoin becomes nonzero here, so this block does not run again while
        // coins are falling. With reward1 of 10, three moles earn 10, two earn 6 and one earns 3.
        if (sharkGame.completed==false && won && wantcoin==0 && gtime>wintime+2000){
            removeMover(mess1); 
            // canexit makes findnext send moles toward an exit from their next choice of tunnel.
            canexit=true;
            if (molesleft==MOLEMAX){
                wantcoin=(short)reward1;
                showmessage(u.edit(rgame.getParm("won"), String.valueOf(wantcoin)),0,0,16384,messh,Color.yellow);
            }else if (molesleft==2){
                wantcoin=(short)(reward1*2/3);
                showmessage(u.edit(rgame.getParm("save2"), String.valueOf(wantcoin)),0,0,16384,messh,Color.yellow);
            }else{
                wantcoin=(short)(reward1/3);
                showmessage(u.edit(rgame.getParm("save1"), String.valueOf(wantcoin)),0,0,16384,messh,Color.yellow);
            }
        }
        if (sharkGame.completed==false && lost){
            removeMover(mess1); 
            showmessage(rgame.getParm(tried?"lost2":"lost"),0,0,16384,messh,Color.yellow);
            exitbutton(8192);
        }
        // Drops one coin every 600 ms, adding a point for each; when the last one falls, the exit
        // button appears.
        if (wantcoin>0 && time>nextcoin){
            noise.coindrop();
            dropcoin();
            nextcoin=time+600;
            score(1);
            if (--wantcoin==0)
                exitbutton(8192);
        }
    }

    /**
     * Handles a tap. It first removes the instructions if the tap is below them, then drops a bomb
     * while play is on and the cooldown has passed. It always returns false.
     */
    public boolean click(int x, int y){
        if (mess1!=null && gamePanel.mousey>mess1.y+mess1.h){ // click below instructions
            spokenWord.flushspeaker(true);
            removeMover(mess1); mess1=null;
        }
        if (sharkGame.completed==false && won==false && lost==false && gtime>=afterdrop){
            // An exit whose x is within explodew of the pointer gets a bomb at that exit node, and
            // the next drop is held back for 2000 ms.
            for(int n=0; n<nodetot; n++) {
                if (nodes[n].exit && Math.abs(gamePanel.mousex-nodes[n].x)<explodew){
                    new moleclass(BOMB,n); 
                    tried=true;
                    afterdrop=gtime+2000;
                }
            }
        }
        return false;
    }

    /**
     * Adds one falling coin to the pile, at a random spot across coinrect and with random tilt
     * values.
     */
    void dropcoin(){
        // In pixels, coinrect is a strip one twentieth of the screen wide and high, centred at the
        // top.
        if (this.coinrect==null) this.coinrect=new Rectangle(screenwidth/2-screenwidth/40,0,screenwidth/20,screenheight/20);
        Rectangle coinrect=this.coinrect;
        coin_base coin=null;
        int imw=273, imh=81;
        // On the first call the pile array is sized to the coins still owed; a later larger need
        // replaces it and restarts the count.
        if (coinpile==null||coinpile.length<wantcoin){
            coinpile=new coin_base[wantcoin];
            cointot=0;
        }
        // Pixel positions become virtual units about the centre: (p minus half the width) times
        // 16384 over screenmax, plus 8192, so the middle pixel maps to 8192; x is inset from both
        // sides of coinrect by imw scaled to pixels.
        coin=new coin_base(
                imw, imh,
                (coinrect.x+imw*screenwidth/16384+u.rand(coinrect.width-imw*2*screenwidth/16384)-screenwidth/2)*16384/screenmax+8192,
                (coinrect.y+coinrect.height-imw*screenheight/16384-screenheight/2)*16384/screenmax+8192,
                Math.PI*u.rand(100)/400,
                0,                      // angle to stick
                -Math.PI/4+Math.PI/2*u.rand(100)/100,  // angle away from hole refclass
                Color.yellow,Color.orange,
                ground.y);
        coin.endax=Math.PI/2*u.rand(100)/100;                   // angle to stick
        coin.endaz=-Math.PI/2+Math.PI*u.rand(100)/100;       // angle away from hole refclass
        // Every coin added since the last reallocation points to this same pile array.
        coin.pile=coinpile;
        coinpile[cointot++]=coin;         // add it to current pile
        addMover(coin,0,0);
    }

    /**
     * Lays out the network once. It places exits on the surface, then random holes below, then
     * tunnels added in rounds that give poorly linked holes more links, and finally the distance
     * tables.
     */
    void getnodes(){
        int n, e, spacing, cx, cy;
        int dx,dy;
        int fails=0;
        // The screen is split into exittot equal strips, and each exit sits at a random x in the
        // middle half of its strip; with an 800-pixel screen, spacing is 266 and the second exit
        // lands from 332 to about 465.
        spacing=screenwidth/exittot;
        holew=screenwidth/40;
        groundy=ground.y*screenheight/16384;
        int exitw=explodew;
        // select the first nodes to be exits.
        u.shuffle(u.select(exittot,exittot));
        for(e=0; e<exittot; e++){
            nodes[nodetot]=new node(spacing*e+spacing/4+u.rand(spacing/2),groundy);
            nodes[nodetot].exit=true;
            nodetot++;
        }
// A candidate closer than four hole widths to any node is rejected (squared distance under 16
// holew squared). fails counts rejections since the last success, so placing stops at MAXNODES or
// after 1000 failures in a row.
node:   while(nodetot<MAXNODES && fails<1000){
           cx=holew+u.rand(screenwidth-holew*2);
           // cy is at least two hole widths below the surface.
           cy=holew*2+groundy+u.rand(screenheight-holew*2-groundy);
           for(n=0; n<nodetot; n++){
               dx=nodes[n].cx-cx;
               dy=nodes[n].cy-cy;
               if(dx*dx+dy*dy<holew*holew*16){fails++; continue node;}
           }
           nodes[nodetot++]=new node(cx,cy);
           fails=0;
        }

        order=u.shuffle(u.select(nodetot-exittot,nodetot-exittot));
        node near;
        // Each exit links to its nearest non-exit hole, which is seeded as one step from the
        // surface for calcdist.
        for(e=0; e<exittot; e++){
            new connect(nodes[e],near=nearest(e));
            near.distfromhole=1;
        }
        // First round: every hole with no tunnel gets one. The next rounds add a tunnel to holes
        // with fewer than two links, then to holes with fewer than three if the partner has fewer
        // than four. nearest refuses crossings, so a new tunnel never crosses an earlier one.
        for(e=exittot; e<nodetot; e++){
            if(nodes[e].connecttot==0){
                new connect(nodes[e],nearest(e));
            }
        }
        for(e=exittot; e<nodetot; e++){
            if(nodes[e].connecttot<2 && (near=nearest(e))!=null){
                new connect(nodes[e],near); 
            }
        }
        for(e=exittot; e<nodetot; e++){
            if(nodes[e].connecttot<3 && (near=nearest(e))!=null && near.connecttot<4){
                new connect(nodes[e],near); 
            }
        }
        // calcdist relies on the distfromhole seeds set above; getdistances needs every tunnel in
        // place.
        calcdist();
        getdistances();
    }

    /**
     * Returns the closest non-exit node to nodes[node] that is neither the node itself nor already
     * linked to it, and whose straight tunnel would cross no existing one; null if none qualifies.
     */
    node nearest(int node){
        int n;
        int bestdist=Integer.MAX_VALUE;
        int bn=-1, dist;
        for(n=exittot; n<nodetot; n++){
            if(n==node) continue;
            if(connected(nodes[n],nodes[node])) continue;
            if(crosses(nodes[n],nodes[node])) continue;
            if((dist=dist(nodes[n],nodes[node]))<bestdist){
                bestdist=dist;
                bn=n;
            }
        }
        if(bn==-1) return null;
        return nodes[bn];
    }

    /**
     * Path length from n to the node m is heading for, or else to the node it stands on, read from
     * n's table; 16384 if m has neither.
     */
    int dist(node n, moleclass m){
        if(m.n2!=null) return n.distfromnodes[m.n2.number];
        if(m.n1!=null) return n.distfromnodes[m.n1.number];
        return 16384;
    }

    /**
     * Returns the index of the node with the longest path to the target of the enemy nearest that
     * node, or 0 if no node scores above zero; moles start there.
     */
    int furthestfrom(moleclass group[]){
        int n;
        int bestdist=0;
        int bn=0, dist=0;
        for(n=0; n<nodetot; n++){
            node nd=nodes[n];
            int e1=closestenemy(nd.cx,nd.cy);
            if(group[e1].n2!=null) dist=nd.distfromnodes[group[e1].n2.number];
            else if(group[e1].n1!=null) dist=nd.distfromnodes[group[e1].n1.number];
            else dist=0;
            if(dist>bestdist){
                bestdist=dist;
                bn=n;
            }
        }
        return bn;
    }

    /**
     * True when a live mole is already heading for n; findnext uses this so that two moles do not
     * pick the same next hole.
     */
    boolean moleusing(node n){
        for(int m=0; m<moletot; m++){
            if(mole[m]==null)continue;
            if(mole[m].n2==n) return true;
        }
        return false;
    }

    /**
     * Same test for enemies, used the same way when enemies choose.
     */
    boolean enemyusing(node n){
        for(int m=0; m<enemytot; m++){
            if(enemy[m]==null)continue;
            if(enemy[m].n2==n) return true;
        }
        return false;
    }

    /**
     * Index of the nearest live mole by squared distance scaled to pixels; 0 if every slot is
     * empty, so findnext checks molesleft before relying on it.
     */
    int closestmole(int cx, int cy){
        int d2;
        int bn=0;
        int bestd2=Integer.MAX_VALUE;
        int x,y;
        for(int m=0; m<moletot; m++){
            if(mole[m]==null) continue;
            x=(mole[m].x-cx)*screenwidth/16384;
            y=(mole[m].y-cy)*screenheight/16384;
            d2=x*x+y*y;
            if(d2<bestd2){
                bestd2=d2;
                bn=m;
            }
        }
        return bn;
    }

    /**
     * Index of the nearest live enemy, worked out the same way; findnext checks enemyleft first.
     */
    int closestenemy(int cx, int cy){
        int d2;
        int bn=0;
        int bestd2=Integer.MAX_VALUE;
        int x,y;
        for(int m=0; m<enemytot; m++){
            if(enemy[m]==null) continue;
            x=(enemy[m].x-cx)*screenwidth/16384;
            y=(enemy[m].y-cy)*screenheight/16384;
            d2=x*x+y*y;
            if(d2<bestd2){
                bestd2=d2;
                bn=m;
            }
        }
        return bn;
    }

    /**
     * Straight length between two nodes. The coordinate differences are scaled by screen width and
     * height and squared as longs, then the sum is divided by screenmax twice before the square
     * root.
     */
    int dist(node n1, node n2){
        long dx,dy,dx1,dy1;
        dx=(n1.cx-n2.cx)*screenwidth; dx1=dx*dx;
        dy=(n1.cy-n2.cy)*screenheight; dy1=dy*dy;
        return (int)Math.sqrt((dx1+dy1)/screenmax/screenmax);
    }

    /**
     * Scans every tunnel and matches the pair in either direction.
     */
    boolean connected(node n1, node n2){
        int c;
        for(c=0; c<contot; c++){
            if((connects[c].node1==n1 && connects[c].node2==n2) || (connects[c].node1==n2 && connects[c].node2==n1)) return true;
        }
        return false;
    }

    /**
     * True when segment n1 to n2 meets an existing tunnel; tunnels sharing an endpoint with it are
     * skipped because they touch at that end anyway.
     */
    boolean crosses(node n1, node n2){
        int c;
        for(c=0; c<contot; c++){
            if(connects[c].node1!=n1 &&connects[c].node2!=n2 &&connects[c].node1!=n2 &&connects[c].node2!=n1 &&
                    u.linescross(n1.cx,n1.cy,n2.cx,n2.cy,connects[c].node1.cx,connects[c].node1.cy,connects[c].node2.cx,connects[c].node2.cy)==true) return true;
        }
        return false;
    }

    /**
     * Fills distfromhole with tunnel hops to the surface, where zero means not yet known. Each
     * non-exit node takes one more than a smaller known neighbour. When a node improves, n is set
     * to exittot-1, so the loop's n++ restarts the scan at the first non-exit node; the method
     * ends only after a pass with no change. Example: a hole beside an exit holds 1, a hole linked
     * to it gets 2, the next gets 3.
     */
    void calcdist(){
        int n, m;
        int changed=0;
        for(n=exittot; n<nodetot; n++){
            changed=0;
            for(m=exittot; m<nodetot; m++){
                if(nodes[m].distfromhole>0 &&connected(nodes[n],nodes[m])==true){
                    if(nodes[n].distfromhole==0 || nodes[n].distfromhole>nodes[m].distfromhole+1){
                        nodes[n].distfromhole=nodes[m].distfromhole+1;
                        changed=1;
                    }
                }
            }
            if(changed!=0){
                n=exittot-1;
            }
        }
    }

    /**
     * Builds distfromnodes, each node's path length to every other node, where zero means unknown
     * or self. Direct tunnels get their straight length first.
     */
    void getdistances(){
        int a,b,m;
        boolean changes=true;
        boolean unfinished=true;
        for(a=0; a<nodetot; a++){
            nodes[a].distfromnodes=new int[nodetot];
            for(b=0; b<nodetot; b++){
                if(a==b) continue;
                if(connected(nodes[a],nodes[b])==true) nodes[a].distfromnodes[b]=dist(nodes[a],nodes[b]);
            }
        }
// Each pass fills the still-unknown pairs a,b through any m with a known a-to-m value and a tunnel
// from m to b, keeping the smallest sum; if a to m is 100 and the tunnel m-b is 50, a to b becomes
// 150. A pair already set is skipped in later passes. Passes stop when nothing is unknown or
// nothing changes, which leaves pairs in separate parts of the network at zero.
first:  while(unfinished==true && changes==true){
            unfinished=false; changes=false;
      second:for(a=0; a<nodetot; a++){
                 for(b=0; b<nodetot; b++){
                     if(a==b)continue;
                     if(nodes[a].distfromnodes[b]!=0) continue;   // already got shortest
              third:for(m=0; m<nodetot; m++){
                        if(a==m || m==b)continue;
                        if(nodes[a].distfromnodes[m]==0)continue;
                        if(connected(nodes[m],nodes[b])){
                            if((nodes[a].distfromnodes[b]==0) || (nodes[a].distfromnodes[m]+dist(nodes[b],nodes[m]))<nodes[a].distfromnodes[b]){
                                nodes[a].distfromnodes[b]=nodes[a].distfromnodes[m]+dist(nodes[b],nodes[m]);
                                changes=true;
                            }
                        }
                    }
                    if(nodes[a].distfromnodes[b]==0) unfinished=true;
                }
            }
        }
    }

    /**
     * A mole, enemy or bomb that travels from node to node along tunnels. The constructor places
     * it and calls findnext, which picks the next node and starts the move; endmove calls findnext
     * again on arrival, until the mover reaches an exit or is removed.
     */
    class moleclass extends mover {

        long			surfacetime;
        /**
         * findnext multiplies this value by the tunnel length over the screen width to get the
         * moveto time; 6000 on a 200-pixel tunnel of an 800-pixel screen gives 1500. Enemies use
         * 9000 to 12000 instead.
         */
        randrange_base		speed=new randrange_base(4000,8000,2000);
        double			angle;
        Polygon			p=new Polygon();
        node			n1, n2;
        int			lastx, dx, dy;
        byte			type;
        sharkImage		im;
        long			lasttime=gtime;
        long			eating;
        /**
         * exiting means the mover has reached the surface; leadmole marks the first mole to do so;
         * hadbang means the blast has been drawn at least once.
         */
        boolean			exiting, caught, started, leadmole, hadbang;
        /**
         * When a bomb's blast ends; a nonzero value also means the bomb has stopped.
         */
        long			explodetime;
        randrange_base		randangle;

        moleclass(byte Type, int choicenode){
            type=Type;
            if(type==MOLE) im=sharkImage.random("mole_");
            else if(type==ENEMY){ im=sharkImage.random("moleenemy_"); speed=new randrange_base(9000,12000,2000);}
            else im=new sharkImage(bombimage,false); 
            // h scales w by the screen aspect so that the image is square in pixels; 1024 on an
            // 800 by 600 screen gives 1365.
            im.w=w=1024;
            im.h=h=w*screenwidth/screenheight;
            im.rotates=true;
            int n;
            // All enemies share one random non-exit start node, picked by the first and kept in
            // enemystart; bombs start at the exit node passed in.
            if(type==ENEMY){
                if(enemytot==1) enemystart=n=exittot+u.rand(nodetot-exittot);
                else n=enemystart;
            }else if(type==MOLE) n=furthestfrom(enemy);
            else n=choicenode;
            addMover(this, nodes[n].x+nodes[n].w/2, nodes[n].y+nodes[n].h/2);
            // n1 and n2 both start at the start node, so findnext treats it as both the previous
            // node and the current one.
            n1=n2=nodes[n];
            n2.visits++;
            findnext();
        }

        /**
         * Per-frame update. An exiting lead mole stores its x step in moledx and takes a random
         * tilt of PI times the value over 100. If the game is neither won nor lost, an enemy
         * removes any mole within half a size of it and shows a bite for 500 ms; losing the last
         * mole sets lost.
         */
        public void changeImage(long time){
            int k, n;
            if(exiting){
                if(leadmole){
                    moledx=(x-lastx); 
                    im.angle=Math.PI*randangle.next(time)/100; 
                    lastx=x;
                }else{
                    // A follower copies the leader's step, clamped to the screen, and is pushed a
                    // full width aside from any other mole it overlaps: rightward in the left half
                    // of the screen, leftward in the right half.
                    x=tox=Math.max(0,Math.min(16384-w,x+moledx));
                    for(n=0; n<moletot; n++){
                        if(mole[n]!=this && gamePanel.isMover(mole[n]) && Math.abs(x-mole[n].x)<w){
                            if(x<8192)  tox=x=mole[n].x+w;
                            else tox=x=mole[n].x-w;
                        }
                    }
                }
                return;
            }
            if(won)return;
            if(lost)return;
            if(type==ENEMY){
                for(k=0; k<moletot; k++){
                    if(mole[k]!=null && Math.abs(mole[k].x-x)<w/2 && Math.abs(mole[k].y-y)<h/2){
                        eating=gtime+500;
                        removeMover(mole[k]);
                        mole[k]=null;
                        eaten=true;
                        if(--molesleft==0) lost=true;
                    }
                }
            }
        }

        /**
         * Chooses the next node from those linked to n2 and starts moving there. Steps are tried
         * in order until one yields a node.
         */
        void findnext(){
            int n,c;
            node bestn=null;
            /*********************
      try to find an exit***********/
            if(canexit && type==MOLE){      // not attracted by bombs
                // Once escape is open, a mole takes a linked exit, checked in random order and
                // never the node it came from; failing that, it takes the linked node with the
                // smallest distfromhole.
                int ord[]=u.shuffle(u.select(exittot,exittot));
                for(c=0; c<exittot; c++){
                    n=ord[c];
                    if((nodes[n]!=n1) && (connected(n2,nodes[n])==true)){
                        bestn=nodes[n];
                        break;
                    }
                }
                if(bestn==null){
                    int bestdist=Integer.MAX_VALUE;
                    for(n=0; n<nodetot; n++){
                        if((nodes[n]!=n1) && (connected(n2,nodes[n])==true) && (nodes[n].distfromhole<bestdist)){
                            bestn=nodes[n];
                            bestdist=nodes[n].distfromhole;
                        }
                    }
                }
            }

            /**********************
      try to head towards an
      unvisited node***********/
            int dist;

            if(bestn==null && (mole==null || enemy==null)){      // don't select its last node
                int ord[]=u.shuffle(u.select(contot,contot));
                int bestv=9999;
                for(c=0; c<contot; c++){
                    n=ord[c];
                    if(connects[n].node1==n2||connects[n].node2==n2){
                        node bn;
                        if(connects[n].node1==n2)bn=connects[n].node2;
                        else bn=connects[n].node1;
                        if((bn!=n1)&&(bn.exit==false)&&(bn.visits<bestv)){
                            bestn=bn;
                            bestv=bn.visits;
                        }
                    }
                }
            }

            /**********************
      enemies head towards the
      closest mole, moles away
      from the closest enemy****/

            if(bestn==null && mole!=null && enemy!=null){
                // Tunnels touching n2 are checked in random order. A bomb takes the link that
                // points most nearly straight down: a positive atan2 means downward on screen, and
                // folding about PI/2 turns vertical into 0 and both PI/4 and 3PI/4 into PI/4.
                int ord[]=u.shuffle(u.select(contot,contot));
                int bestv=9999;
                int bestdist=0;
                double besta=0;
                for(c=0; c<contot; c++){
                    n=ord[c];
                    if(connects[n].node1==n2||connects[n].node2==n2){
                        node bn;
                        if(connects[n].node1==n2)bn=connects[n].node2;
                        else bn=connects[n].node1;
                        if(type==BOMB){
                            double angle=Math.atan2(bn.cy-n2.cy,bn.cx-n2.cx);
                            if(angle>0){
                                if(angle>Math.PI/2) angle-=Math.PI/2;
                                else angle=Math.PI/2-angle;
                                if(bestn==null || angle<besta){besta=angle;bestn=bn;}
                            }
                        }


                        // A mole accepts a neighbour whose path to the nearest enemy's target is
                        // longer than from its current node, if no other mole is heading there. An
                        // enemy accepts a neighbour closer to the nearest mole, if no other enemy
                        // is heading there. Exits and the previous node are skipped; moles keep
                        // the farthest choice and enemies the nearest.
                        if(
                            ((type==MOLE&&enemyleft>0&&(dist=dist(bn,enemy[closestenemy(x,y)]))>dist(n2,enemy[closestenemy(x,y)])&&!moleusing(bn)
                            ) ||
                            (type==ENEMY&&molesleft>0&&(dist=dist(bn,mole[closestmole(x,y)]))<dist(n2,mole[closestmole(x,y)])&&!enemyusing(bn))
                            )){

                            if(bn.exit==false && bn!=n1 && (bestn==null||(type==MOLE&&dist>bestdist||type==ENEMY&&dist<bestdist))){
                                bestn=bn; bestdist=dist;
                            }
                        }
                    }
                }
            }

            /*******************
      fall back to any
      non-exit neighbour
      *******************/
            if(bestn==null){
                // A bomb with no downward tunnel is removed. Other movers take the first non-exit
                // neighbour in random order, which may be the node they came from.
                if(type==BOMB){kill=true; return;}
        int ord[]=u.shuffle(u.select(contot,contot));
                int bestv=9999;
                for(c=0; c<contot; c++){
                    n=ord[c];
                    if(connects[n].node1==n2||connects[n].node2==n2){
                        node bn;
                        if(connects[n].node1==n2)bn=connects[n].node2;
                        else bn=connects[n].node1;
                        if(bn.exit==false){bestn=bn; break;}
                    }
                }
            }
            // Turns the image toward the new node, a bomb's by an extra half turn, and starts a
            // move whose time scales with the tunnel length.
            n1=n2;
            bestn.visits++;
            n2=bestn;
            im.angle=Math.atan2(n2.cy-n1.cy,n2.cx-n1.cx);
            if(type==BOMB)im.angle+=Math.PI;
            moveto(n2.x+n2.w/2,n2.y+n2.h/2,speed.next(gtime)*dist(n2,n1)/screenwidth);
        }

        /**
         * Called when a move ends. The lead exiting mole paces between one quarter and three
         * quarters of the width, a mover that reaches an exit starts exiting, and the others pick
         * their next tunnel. While a blast runs, it returns true and does nothing else.
         */
        public boolean endmove(){
            if(exiting){
                if(leadmole){
                    if(x<=4096) moveto(16384*3/4,y,2000+u.rand(2000));
                    else moveto(16384/4,y,2000+u.rand(2000)); 
                }
                return false;
            }
            if(explodetime!=0)return true;
            if(n2.exit){
                exiting=true;
                im.setControl("victory");
                // Sets y so that the image's bottom rests on the top of the ground, because
                // exiting movers are painted from their corner rather than their centre.
                y=toy=ground.y-h;
                // Only the first mole to exit leads; later moles take its image object, so they
                // share its drawing and tilt.
                if(hadleadmole==false){
                    hadleadmole=true; 
                    leadmole=true; 
                    randangle=new randrange_base(-75,-25,100); 
                    lastx=x; 
                    moleim=im;         //  the rest follow him along.
                    moveto(u.rand(2)==0?16384/4:16384*3/4,y,1000);
                }else im=moleim;
            }else findnext();
            return false;
        }

        /**
         * Draws the mover and, for a live bomb, checks what it touches.
         */
        public void paint(Graphics g, int x, int y, int w, int h){
            int x1, y1;
            // A blast draws a white patch three times the mover's size until explodetime has
            // passed, and always for at least one frame, then the mover is killed.
            if(explodetime!=0){
                if(gtime<explodetime || hadbang==false){
                    hadbang=true;
                    u.rough(g,x-w,y-h,x+w*2,y+h*2,Color.white);
                    return;
                }else kill=true;                   // end of explosion
            }
            // A bomb whose centre lies within half its size of a mole's or enemy's centre removes
            // that mover and stops. Hitting a mole gives a 500 ms blast and may set lost; hitting
            // an enemy gives a 1000 ms blast and may set won along with wintime.
            if(type==BOMB && explodetime==0){
                for(int k=0; k<moletot; k++){
                    if(mole[k]!=null && Math.abs(mole[k].x+mole[k].w/2-this.x-this.w/2)<this.w/2 && Math.abs(mole[k].y+mole[k].h/2-this.y-this.h/2)<this.h/2){
                        removeMover(mole[k]);
                        mole[k]=null;
                        if(--molesleft==0) lost=true;
                        explodetime=gtime+500;
                        stop();
                    }
                }
                for(int k=0; k<enemytot; k++){
                    if(enemy[k]!=null && Math.abs(enemy[k].x+enemy[k].w/2-this.x-this.w/2)<this.w/2 && Math.abs(enemy[k].y+enemy[k].h/2-this.y-this.h/2)<this.h/2){
                        removeMover(enemy[k]);
                        enemy[k]=null;
                        explodetime=gtime+1000;
                        stop();
                        if(--enemyleft==0){won=true;  wintime=gtime;}
                    }
                }
            }
            // Exiting moles are drawn from their corner; all others are centred on x,y.
            if(exiting) im.paint(g,x,y,w,h);
            else im.paint(g,x-w/2,y-h/2,w,h);
            // changeImage sets eating when this enemy eats a mole; a red patch shows until that
            // time.
            if(eating!=0){
                if(gtime<eating){
                    x1=x-(int)(w/2*Math.cos(angle));
                    y1=y-(int)(h/2*Math.sin(angle));
                    u.rough(g,x1,y1,x1+w,y1+h,Color.red);
                }else{
                    eating=0;
                }
            }
        }
    }

    /**
     * The ground band covers the lower 10240 units, so its top, ground.y, is 6144, about 37.5%
     * down the screen; exits, exiting moles and the bomb cursor all sit on that line.
     */
    class ground extends mover {
        Color grass=Color.green, earth=u.brown, hole=background;
        Font f;
        FontMetrics m;

        ground(){
            h=10240;
            w=16384;
            addMover(this,0,16384-h);
        }

        /**
         * Earth is filled from screenheight/40 down, beneath a green grass strip two pixels taller
         * than that gap.
         */
        public void paint(Graphics G, int x, int y, int w, int h){
            if(f==null){
                f=sharkGame.sizeFont(new String[]{"00"},screenwidth/10,screenheight/20);
                m=getFontMetrics(f);
            }
            G.setColor(earth);
            G.fillRect(x,y+screenheight/40,w,h);
            G.setColor(grass);
            G.fillRect(x,y,w,screenheight/40+2);
        }
    }

    /**
     * One hole, holew pixels across and centred on its pixel point cx,cy, drawn in the background
     * colour so that it looks dug out of the earth.
     */
    class node extends mover {
        int cx, cy;
        boolean exit;
        /**
         * visits counts how often movers chose this node; connecttot counts its tunnels, which the
         * linking rounds in getnodes read.
         */
        int visits;
        int connecttot;
        /**
         * Read from nodetot when the node is built; distfromnodes tables are indexed by it.
         */
        int number=nodetot-1;
        int distfromhole;
        int distfromnodes[];
        boolean outer;

        node(int x, int y){
            cx=x; cy=y;
            w=holew*16384/screenwidth; h=holew*16384/screenheight;
            addMover(this,(x-holew/2)*16384/screenwidth,(y-holew/2)*16384/screenheight);
        }

        public void paint(Graphics g, int x, int y, int w, int h){
            g.setColor(background);
            g.fillOval(x,y,w,h);
        }
    }

    /**
     * A tunnel between two nodes. It adds itself to connects and to both nodes' link counts. It
     * spans the whole screen so that paint receives full-screen coordinates, and it draws a band
     * holew thick in pixel space, built on the first paint.
     */
    class connect extends mover {
        node node1, node2;
        Polygon p;

        connect(node n1, node n2){
            node1=n1; node2=n2;
            node1.connecttot++;
            node2.connecttot++;
            w=h=16384;
            connects[contot++]=this;
            addMover(this,0,0);
        }

        public void paint(Graphics g, int x1, int y1, int x2, int y2){
            if(p==null) p=sharkImage.thickline(node1.cx,node1.cy,node2.cx,node2.cy,holew);
            g.setColor(background);
            g.fillPolygon(p);
        }
    }

    /**
     * Bomb cursor that rides the surface at the pointer's x. It is hidden during the drop cooldown
     * and removes itself on a win or a loss.
     */
    class readytodrop extends mover {
        sharkImage im=new sharkImage(bombimage2,false);
        readytodrop(){
            im.w=w=1024;
            im.h=h=w*screenwidth/screenheight;
            im.adjustSize(screenwidth,screenheight);
            w=im.w; h=im.h;
            addMover(this,0,ground.y-h);
        }

        public void changeImage(long tick){
            if(won||lost){kill=true;}
            x=tox=gamePanel.mousex-w/2;
        }

        public void paint(Graphics g, int px, int py, int pw, int ph){
            if(gtime<afterdrop)return;
            // It is tilted PI/16 by default; when within explodew of an exit, it is turned by the
            // offset between the cursor centre and that exit's hole.
            im.angle=Math.PI/16;
            for(int n=0; n<exittot; n++){
                if(Math.abs(gamePanel.mousex-nodes[n].x)<explodew){
                    im.angle=Math.atan2(-nodes[n].cx+(px+pw/2),nodes[n].cy-(py+ph/2));
                    break;
                }
            }
            im.paint(g,px,py,pw,ph);
        }
    }
}
