/*
 * Runs a treasure hunt on a ten-by-ten grid of cells numbered 1 to 100: buildclues makes a chain
 * of tot distinct cells from a random start, and each link is shown as a clue panel giving either
 * the target cell or the offset to it. The player answers by clicking a cell on tgrid, and clicks
 * are deferred: click stores the point, tgrid.paint recomputes mouseval from the mouse position
 * and then replays click, which checks mouseval against the current clue. After the last clue,
 * each clue solved without an error leaves a jewel on its cell, while each errored clue and the
 * start cell spawn a robber that heads for the nearest free jewel. The player clicks jewels to
 * save them, and afterDraw shows the tally once every jewel is saved or dead. restart sets clues
 * to null so that the next afterDraw rebuilds the chain and the grid.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import shark.Demo_base;
import shark.mover;
import shark.noise;
import shark.options;
import shark.sharkGame;
import shark.sharkImage;
import shark.spokenWord;
import shark.u;

public class treasure extends sharkGame {
    int[] numbers;
    /**
     * Number of clues in the chain, drawn again on each restart.
     */
    int tot =8+ u.rand(8);
    /**
     * Index into clues of the clue the player must answer next; it equals tot once the chain is
     * finished.
     */
    int curr;
    /**
     * Cell the player currently stands on, from 1 to 100; tgrid shows it and measures the offsets
     * from it.
     */
    int currval;
    int startval;
    /**
     * Allowed step offsets for the current difficulty, or null when any jump is allowed; row 0
     * holds the eight neighbours, row 1 adds some two-cell steps.
     */
    int[] changelist;
    int [][] changelists={{-11,-10,-9,-1,1,9,10,11},
                    {-20,-12,-11,-10,-9,-8,-2,-1,1,2,9,10,11,12,20}};
    clue[] clues;
    tgrid grid;
    /**
     * Cell under the mouse, which tgrid.paint sets; -1 when the mouse is off the grid, so that it
     * can never match a clue.
     */
    int mouseval = -1;
    /**
     * Value of the last clue, which tgrid fills green.
     */
    int target;
    int allow;
    jewel[] jewels;
    int gotjewels;
    boolean ending;
    boolean showpart;

    public treasure() {
        errors = true;
        gamescore1 = true;
        peeps = false;
        listen = false;
        peep = false;
        wantspeed = false;
        clickonrelease = true;
        help("help_treasure");
        optionlist=new String[]{"treasure_diff","treasure_dontshowgrid"};
        // Difficulty picks the row of changelists in buildclues.
        allow = options.optionval(optionlist[0]);
        showpart=options.option(optionlist[1]);
        buildTopPanel();
        markoption();
        // The rest of this constructor only sets up the game; the first chain is built lazily in
        // afterDraw.
        gamePanel.clearWholeScreen=true;
    }

    public void restart(){
        super.restart();
        curr=0;
        ending=false;
        gotjewels=0;
        tot=8+ u.rand(8);
        allow=options.optionval(optionlist[0]);
        showpart=options.option(optionlist[1]);
        markoption();
        // A null clues array is the signal for afterDraw to build a new chain and grid, so
        // restarts need no extra call.
        clues=null;
    }
    public void afterDraw(long currtime){
        if (clues==null){
            curr=0;
            buildclues();
            grid=new tgrid();
            // The clue panel sits at the right edge, vertically centred, beside the grid that
            // tgrid places on the left.
            addMover(clues[0],16384-clues[0].w,8192-clues[0].h/2);
            spokenWord.findandsay(currtext=clues[curr].s.toLowerCase());
        }
        // The game's own sprite is hidden while the mouse is over the grid, so it does not cover
        // the hover label, except after the chain is finished.
        gamePanel.showSprite=!grid.mouseOver||ending||completed;
        if (ending&&!completed){
            // The tally waits until no jewel is still on the grid or being carried by a robber.
            for (int i=0;i<jewels.length;i++){
                if (!jewels[i].saved&&!jewels[i].dead){
                    return;
                }
            }
            String s;
            // gotjewels is counted against tot, not against the number of jewels, so the "gotall"
            // text needs every clue answered without an error.
            if (gotjewels==0) s=rgame.getParm("gotnone");
            else if (gotjewels==1) s=rgame.getParm("gotone");
            else if (gotjewels<tot) s=u.edit(rgame.getParm("got"),String.valueOf(gotjewels));
            else s=u.edit(rgame.getParm("gotall"),String.valueOf(gotjewels));
            showmessage(s,4096,4096,12288,8192);
            gamePanel.drop();
            exitbutton(12288);
            clearexit=true;
        }
    }
    public boolean click(int x,int y){
        if (completed||ending||!grid.mouseOver) return false;
        // The first call only records the point and returns false. tgrid.paint calls click again
        // after it has refreshed mouseval, and that second call is the one that judges the answer.
        if (lastSelectedPoint==null){
            lastSelectedPoint = new Point(x,y);
            return false;
        }
        lastSelectedPoint=null;
        if (mouseval==clues[curr].val){
            gamescore(1);
            currval=mouseval;
            removeMover(clues[curr]);
            // Passing the last clue starts the ending: jewels go on the cells of clues solved
            // cleanly, and robbers go on the start cell and on every cell whose clue had an error.
            if (++curr>=tot) {
                score(gametot1);
                int count=0;
                for (int i=0;i<tot;i++){
                    if (!clues[i].haderror){
                        count++;
                    }
                }
                // The jewel array is sized to the clean clues first, because robbers search jewels
                // and must see a full array.
                jewels=new jewel[count];
                new robber(startval);
                for (int i=0,j=0;i<tot;i++){
                    if (!clues[i].haderror){
                        jewels[j++]=new jewel(i);
                    }
                    else new robber(clues[i].val);
                }
//this is the finish
                ending=true;
                optionButton.setEnabled(false);
                // Jewels must take clicks anywhere from now on, not only through the grid.
                gamePanel.allclicks = true;
                help("help_treasure2");
            }
            else {
                if (Demo_base.isDemo) if (Demo_base.demoIsReadyForExit(1)) return true;
                addMover(clues[curr],16384-clues[curr].w,8192-clues[curr].h/2);
                spokenWord.findandsay(currtext=clues[curr].s.toLowerCase());
                if (delayedflip&&!completed)flip();
            }
            return true;
        }
//hit the wrong number
        noise.groan();
        // haderror sticks to this clue even if it is later answered correctly, so its cell turns
        // into a robber and not a jewel.
        clues[curr].haderror=true;
        gamescore(-1);
        error();
        return true;
    }

    void buildclues(){
        // Indexed by cell number 1 to 100, so index 0 stays unused; it keeps every cell in the
        // chain distinct.
        boolean[] taken= new boolean[101];
        clues=new clue[tot];
        int now=1+ u.rand(100);
        currval=now;
        startval=now;

        taken[now]=true;
        // allow 1 or 2 picks a row of changelists; any higher value leaves changelist null, which
        // allows jumps to any free cell.
        if ((allow-1)<changelists.length) changelist=changelists[allow-1];
        else changelist=null;
        for (int i=0;i<tot;i++){
            int diff=0;
            int wrap=0;
            int tries=0;
            if (changelist!=null) do{
                // After 100 failed draws the step is treated as dead-ended and the whole chain is
                // rebuilt from a new start; the recursive call overwrites clues, currval and
                // startval.
                if (++tries>100){//no valid step found, start again
                    buildclues();
                    return;
                }
                diff=changelist[u.rand(changelist.length)];
                // wrap is the column shift that diff makes, taken from its last digit folded into
                // -4 to 5. For example, -9 gives 91%10=1, a move up one row and right one column,
                // and 9 gives 9, which becomes -1.
                wrap = (diff+100)%10;
                if (wrap>5) wrap-=10;
            }while(now+diff<=0 ||now+diff>100 ||(now-1)%10+wrap<0||(now-1)%10+wrap >9|| taken[now+diff]);
            else do {
                // The step is set so that now+diff equals the freshly drawn 1+u.rand(100), so any
                // free cell other than the current one can be reached.
                diff=1+ u.rand(100)-now;
                }while(diff==0 || taken[now+diff]);
                // now moves on to the new cell while diff is kept, so the clue can show either the
                // cell number or the offset.
                clues[i]=new clue(i,now+=diff,diff);
                taken[now]=true;
        }
        target=clues[tot-1].val;
    }

    class robber extends mover{
        sharkImage image=sharkImage.random("treasurerobber_");
        jewel target;
        boolean exiting;
        robber (int pos){
            // Turns the 1-based cell number into a 0-based index for the column and row
            // arithmetic.
            pos--;
            // A robber is two cells wide and two cells high, with its top-left corner on its cell.
            image.w=grid.w/10*2;
            image.h=grid.h/10*2;
            image.adjustSize(screenwidth,screenheight);
            w=image.w;
            h=image.h;
            dontgrabmouse=true;
            addMover(this,grid.x+grid.w/10*(pos%10),grid.y+grid.h/10*(pos/10));
            gamePanel.puttobottom(this);
            gamePanel.puttobottom(grid);
        }
        public void changeImage(long currtime){
            // Once the robber has driven off screen, the jewels it carries are lost for good;
            // marking them dead lets afterDraw finish the tally.
            if (exiting && !ismoving()) {
                for (int i = 0; i < jewels.length; i++) {
                    if (jewels[i].robber == this) {
                        jewels[i].kill = true;
                        jewels[i].dead=true;
                    }
                }
                kill = true;
            }
        }
        public void paint(Graphics g,int x,int y,int W,int H){
//wait till ending
            if (!ending) return;
            image.paint(g,x,y,W,H);
            if (!ismoving()) {
                if (target != null) {
                    // On arrival the robber claims its target only if it is still free. If another
                    // robber or the player got there first, it drops the target and searches
                    // again.
                    if (target.robber == null && !target.saved) {
                        target.robber = this;
                    }
                    target = null;
                }
                int bid = -1;
                int bdist = Integer.MAX_VALUE;
//find nearest jewel and crash into it
                for (int i = 0; i < jewels.length; i++) {
                    if (jewels[i].robber == null && !jewels[i].saved && !jewels[i].dead) {
                        // Squared distance is enough to compare which jewel is nearest, and it
                        // avoids a square root.
                        int dist = (jewels[i].x - this.x) * (jewels[i].x - this.x) + (jewels[i].y - this.y) * (jewels[i].y - this.y);
                        if (dist < bdist) {
                            bid = i;
                            bdist = dist;
                        }
                    }
                }
                if (bid>=0){
                    target=jewels[bid];
                    moveto(target.x,target.y,1000);
                }
                else {
                    exiting=true;
                    // With no free jewel left, the robber leaves past the left edge at a random
                    // height; changeImage removes it once it stops.
                    moveto(-w,u.rand(16384-h),1000);
                }
            }
        }
    }
    class jewel extends mover{
        sharkImage image=sharkImage.random("treasure_");
        robber robber;
        boolean saved;
        boolean dead;
        jewel(int pos){
            // Turns the clue index into the 0-based cell of that clue's value.
            pos=clues[pos].val-1;
            w=grid.w/10;
            h=grid.h/10;
            dontgrabmouse=true;
            addMover(this,grid.x+grid.w/10*(pos%10),grid.y+grid.h/10*(pos/10));
        }
        public void mouseClicked(int x,int y){
            // Saved and dead jewels ignore clicks, so each one adds to gotjewels at most once.
            if (saved || dead) return;
            saved=true;
            robber=null;
            gamePanel.attachToMouse(this);
            gotjewels++;
        }
        public void paint(Graphics g,int x,int y,int W,int H){
            if (robber!=null){
                // A carried jewel copies the robber's virtual position into x, y, tox and toy, so
                // it stays put after it is drawn, and it is drawn there scaled to the screen.
                image.paint(g,x=(this.x=tox=robber.x)*screenwidth/16384,(this.y=toy=robber.y)*screenheight/16384,W,H);
            }
            else image.paint(g,x,y,W,H);
        }
    }
    class tgrid extends mover{
        Font font;
        FontMetrics metrics;

        tgrid(){
            int topgap=1365;
            // The grid fills the height below a top gap. Its width is capped at 12288 and scaled
            // by the screen aspect ratio, so the cells come out square on screen.
            h=16384-topgap;
            w=Math.min(12288,h*screenheight/screenwidth);
            addMover(this,(12288-w)/2,topgap/2);
        }

        public void paint(Graphics g,int x,int y,int W,int H){
            int curr1=currval-1;
            if (font==null) {
                // The font is sized once, for the widest label "100" in one cell.
                font= sizeFont(new String[]{"100"}, W/10,H/10);
                metrics=getFontMetrics(font);
            }
            g.setFont(font);
            g.setColor(Color.green);
            g.fillRect(x+W/10*((target-1)%10),y+H/10*((target-1)/10),W/10,H/10);
            g.setColor(Color.black);
            g.fillRect(x+W/10*((startval-1)%10),y+H/10*((startval-1)/10),W/10,H/10);
            // Cells already reached are filled black like the start cell, so the path taken stays
            // visible.
            for (int i=0;i<curr;i++){
                g.fillRect(x+W/10*((clues[i].val-1)%10),y+H/10*((clues[i].val-1)/10),W/10,H/10);
            }
            g.setColor(Color.white);
            String mouse=String.valueOf(currval);
            g.drawString(mouse,x+W/10*((currval-1)%10)+W/20-metrics.stringWidth(mouse)/2,y+H/10*((currval-1)/10)+H/20+metrics.getAscent()/2);
            if (mouseOver&& !ending && !completed){
                // The mouse position is clamped into columns and rows 0 to 9. For example, column
                // 3 and row 4 give mouseval 4*10+3+1=44.
                int mx= Math.max(0, Math.min(9,(gamePanel.mousexs-x)/(W/10)));
                int my= Math.max(0, Math.min(9,(gamePanel.mouseys-y)/(H/10)));
                mouseval=my*10+mx+1;
                if (mouseval!=currval){
                    int temp1=mouseval-currval;
                    // The hover label uses the form opposite to the clue: a clue naming a cell
                    // shows offsets and an offset clue shows cell numbers. From 23 with a cell
                    // clue, hovering 31 shows "+8".
                    if (!clues[curr].shownumber) mouse=String.valueOf(mouseval);
                    else {
                        if (temp1>0) mouse = '+'+String.valueOf(Math.abs(temp1));
                        else mouse = String.valueOf(temp1);
                    }
                    g.setColor(Color.red);
                    g.drawString(mouse,x+W/10*mx+W/20-metrics.stringWidth(mouse)/2,y+H/10*my+H/20+metrics.getAscent()/2);
                }
                g.setColor(Color.gray);
                int minx,miny,maxx,maxy;
                // With the dont-show-grid option, lines are drawn only over the rectangle that
                // spans the current cell and the hovered cell.
                if (showpart){
                     minx=Math.min(mx,curr1%10);
                     maxx=Math.max(mx,curr1%10);
                     miny=Math.min(my,curr1/10);
                     maxy=Math.max(my,curr1/10);
                }
                else {
                    minx=miny=0;
                    maxx=9;
                    maxy=9;
                }
                    for (int i=minx;i<=maxx+1;i++){
                        g.drawLine(x+W/10*i,y+H/10*miny,x+W/10*i,y+H/10*(maxy+1));
                    }
                    for (int i=miny;i<=maxy+1;i++){
                        g.drawLine(x+W/10*minx,y+H/10*i,x+W/10*(maxx+1),y+H/10*i);
                    }
            }
            else {
                // Leaving the grid resets mouseval, so a stale value cannot match a clue.
                mouseval = -1;
                g.setColor(Color.black);
                g.drawRect(x + W / 10 * ((currval - 1) % 10), y + H / 10 * ((currval - 1) / 10), W / 10, H / 10);
                if (!showpart) {
                    g.setColor(Color.gray);
                    int minx, miny, maxx, maxy;
                    minx = miny = 0;
                    maxx = 9;
                    maxy = 9;
                    for (int i = minx; i <= maxx + 1; i++) {
                        g.drawLine(x + W / 10 * i, y + H / 10 * miny, x + W / 10 * i, y + H / 10 * (maxy + 1));
                    }
                    for (int i = miny; i <= maxy + 1; i++) {
                        g.drawLine(x + W / 10 * minx, y + H / 10 * i, x + W / 10 * (maxx + 1), y + H / 10 * i);
                    }
                }
            }
            // This replays the click stored by click, now that mouseval matches the current mouse
            // position.
            if (lastSelectedPoint!=null) click(lastSelectedPoint.x,lastSelectedPoint.y);
        }
    }
    class clue extends mover{
        Font font;
        FontMetrics metrics;
        String s;
        int val;
        int pos;
        int diff;
        boolean shownumber;
        boolean haderror;
        Color background=u.darkcolor();
        int lastw;
        clue(int pos,int val,int diff){
            this.pos=pos;
            this.val=val;
            this.diff=diff;
            // Each clue chooses at random whether to show the target cell or the signed offset.
            shownumber=u.rand(2)==0;
            if (shownumber) s=u.edit(rgame.getParm("goto"),String.valueOf(this.val));
            else {
                if (this.diff>0) s='+'+String.valueOf(this.diff);
                else s=String.valueOf(this.diff);
            }
            w=4096;
            h=16384/5;
        }

        public void paint(Graphics g,int x,int y,int W,int H){
            // The font is sized again whenever the drawn width changes, for example after a
            // resize, so the text fits the panel.
            if (font==null || lastw != W) {
                lastw = W;
                font = sizeFont(new String[]{s}, W, H);
                metrics = getFontMetrics(font);
            }
            g.setColor(background);
            g.fillRect(x,y,W,H);
            g.setColor(Color.white);
            g.setFont(font);
            g.drawString(s,x+W/2-metrics.stringWidth(s)/2,y+H/2+metrics.getAscent()/2);
        }
    }
}
