/*
 * A sum-solving maze game. The constructor reads the maze options and builds the sums: fraction
 * sums, the topic's sums in order, or a shuffled set. restart makes a new maze object from the
 * same options. afterDraw then builds that maze once, sizing cells from the maze size and the
 * panel, and adds it as a mover. The gotmaze flag links the two: restart clears it so the next
 * draw builds again. peep1 briefly shows the model answer and records the peep.
 */
package shark.games;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

import javax.swing.Timer;

import shark.fractionspec;
import shark.keypad;
import shark.maze;
import shark.onesum;
import shark.options;
import shark.runMovers;
import shark.sharkGame;
import shark.sharkStartFrame;
import shark.u;
import shark.word;

public class summaze extends sharkGame{

  class amaze extends maze {
      Polygon expoly;
      final long explodetime=800L;
      final long waittime=1000L;
      int explodewidth, explodeheight;
      Point excentre;
      word convertfrom;
      int paintx, painty,paintw,painth;
      long explodestart, shrinkstart, startwait;
      Timer timerz;

      public amaze(runMovers moverz,sharkGame g) {
      super(moverz,g);
    }
    public void extradraw(Graphics g,long time,int cellsize,int gdepth) {
    }
  } 
   
  amaze m;
  short curr=-1;
  short wordtot= (short)rgame.w.length;
  boolean converting,gotmaze,busy,explode,typing,waiting,shrinking;
  boolean firsttime=true;
  boolean isfraction;
  static final short FREEPEEPINT=4000;
  short sharktot,slotsused;
  final short pathfactor=32;
  final short pathfactorsquare=20;
  char[] extrakeys;
  onesum[][] sums;
  
  public summaze(){
    errors=true;
    gamescore1=true;
    wantspeed=true;
    bites=true;
    peeps=false;
    listen=false;
    peep=false;
    optionlist=new String [] {"maze-freeform","maze-size","maze-animaltot"}; 
    gamePanel.setBackground(u.lightbluecolor());
    wantSprite=false;
    buildTopPanel();
    if (keypad.keypadname==null && !rgame.currsum.isfraction) gamePanel.freeze=true;
    m=new amaze(gamePanel,this); 
    m.atot=options.optionval(optionlist[2]);
    m.exittext=rgame.getParm("exit");
    m.entertext=rgame.getParm("entrance");
    // The animal-count option is raised by four; restart does the same in one step.
    m.atot+=4;
    markoption();
    if (rgame.currsum.isfraction){
      isfraction=true;
      if (fractionspec.hasfractions())keypadfraction=true;
      onesum os[]=fractionspec.getsums(5,10);
      // Each fraction sum is wrapped in its own one-element row, so sums has the same two-level
      // shape as the shuffled groups.
      sums=new onesum[os.length][];
      for (int i=0;i<os.length;i++) {
        sums[i]=new onesum[1];
        sums[i][0]=os[i];
      }
    }
    else if (sharkStartFrame.currPlayTopic.inorder){
      onesum os[]=rgame.currsum.sorted(-1);
      sums=new onesum[os.length][];
      for (int i=0;i<os.length;i++) {
        sums[i]=new onesum[1];
        sums[i][0]=os[i];
      }
    }  
    else sums=rgame.currsum.shuffledg(m.atot*2+2);
    pictureat=1;
    help(m.freeform?"help_ownmaze":
        fractionspec.curr!=null?"help_summaze4eq":"help_summaze4");        
  } 
  public void resize(){
    gamePanel.mtot=0;
    restart();
  }
  public void restart() {
    curr=-1;
    slotsused=0;
    gotmaze=false;
    gamePanel.clearWholeScreen=true;
    super.restart();
    
    m=new amaze(gamePanel,this);
    m.atot=(short)(options.optionval(optionlist[2])+4);
    markoption();
    m.exittext=rgame.getParm("exit");
    m.entertext=rgame.getParm("entrance");
    help(m.freeform?"help_ownmaze":
         fractionspec.curr!=null?"help_summaze4eq":"help_summaze4");        
  }  
  public void afterDraw(long t){
    int cellsize,width,height;
    if (sums==null)return;
    // In freeform mode nothing is built while the player is still drawing the outline, and after
    // one build nothing happens until restart clears gotmaze.
    if (m.freeform && gamePanel.wantPolygon || gotmaze)return;
    gotmaze=true;
    if (m.freeform) {
      help(fractionspec.curr!=null?"help_summaze4eq":"help_summaze4");
      // Integer division: a maze size of 64 gives 16384/(20+8) = 585 here, against 16384/(12+8) =
      // 819 for a normal maze.
      cellsize=16384/(pathfactorsquare+m.mazesize/(8));
    }  
    else 
      cellsize=16384/(12+m.mazesize/(8));
    // The height-to-width ratio scales the vertical span, so cells stay square whatever the panel
    // shape.
    height=getContentPane().getHeight()-topPanel.getHeight();
    width=getContentPane().getWidth();
    // maze coordinates span 16384 units across the panel width, centred on 0
    if (!m.buildmaze(m.freeform?gamePanel.gettingPolygon:null,
        -8192+cellsize,
        -8192*height/width+cellsize,
        16384-cellsize*2,
        16384*height/width-cellsize*2,        
        cellsize,sums)){
      // When buildmaze fails, restart clears gotmaze, so the next afterDraw tries a fresh build.
      restart();
      return;
    } 
    m.openExit();    
    gamePanel.clear();
    addMover(m,16384+cellsize,0);
  }  
  public void peep1(){
    if (m.input==null) return;
    // The model answer is shown until two seconds from now.
    m.input.showmodel=gtime()+2000L;
    peeptot++;
    peepsView.setText(String.valueOf(peeptot));    
    studentrecord.peepList=u.addString(studentrecord.peepList,currword.v());    
    // Unfreezing the panel lets play go on while the model is shown.
    gamePanel.freeze=false;
    requestFocus();
  }  
}
