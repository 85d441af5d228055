/*
 * Runs a map-greening quiz: the player picks a starting land hex on a generated hex map, and each
 * correctly completed sentence turns the marked hexes green, after which flowers, trees and
 * wandering animals fill them. The constructor picks two quiz entries and splitquiz parses them
 * into sentences, answer choices and correct-answer limits. afterDraw drives the timed steps: it
 * builds the map, grows decoration, and moves to the next sentence or to the result. click handles
 * map clicks and answer clicks. Positions and sizes use a 0–16384 scale, converted to pixels with
 * screenwidth or screenheight.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.noise;
import shark.options;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.student;
import shark.u;

public class greening extends sharkGame
{
    /**
     * sent and sent2 are the two quiz entries played this round; used stores each played quiz
     * index as one char, so indexOf(index) tells whether that index has been played.
     */
    String sent, sent2, used, usedgame;
    String[] sentences, pics;
    String[][] choices;
    int[] lastchoice;
    String[] sents;

    /**
     * 5% of the 0–16384 width, i.e. 819 units, kept clear on each side of the sentence text.
     */
    int margin = 16384*5/100;
    int width, lineinc;

    /**
     * Index of the sentence on show; -1 before the first, because afterDraw pre-increments it.
     */
    int curr = -1;
    boolean setup1, setup2, usedonce;
    sharkImage currpic;
    /**
     * Game time after which afterDraw shows the next sentence; 0 means nothing is pending.
     */
    long wantnext;

    sharkImage tick = sharkImage.random("tick_"), star = sharkImage.random("star_");

    sharkImage[] lookfor, copies;
    sharkImage[] distract;
    int maxwidth = 16384/6, minwidth = 16384/10, maxheight = 16384/3, minheight = 16384/5;
    int narrh = 16384*10/100, narrw = 16384/2;

    boolean[] found;

    boolean ending, removeanimals;
    int miny;
    mover mess;
    Color bg2 = u.backgroundcolor(new Color[] {background});

    boolean spaces;
    long noclick;

    map map;
    /**
     * first stays true until a starting hex is picked; isstarter then stays true until the first
     * answer, and while it is true, map clicks move the start instead of marking hexes.
     */
    boolean first = true, isstarter;
    choice choice;
    sentence sentence;
    mover startmessage;
    sofar sofar;
    /**
     * 0 means flower growth has not started; the first answer click sets it.
     */
    long nextflower;
    int flowertot;

    sharkImage[] flowerimages = sharkImage.findall("flower_"),
                 animalimages = sharkImage.findall("animal_"),
                 treeimages = sharkImage.findall("greentree_");

    Color watercolor = Color.blue, gotcolor = Color.green, markcolor = Color.green.darker(), atriskcolor = u.mix(gotcolor, markcolor,1,2),
          freecolor = Color.gray;

    public greening()
    {
	errors = true;
	gamescore1 = true;
	peeps = peep = wantspeed = false;

	gamePanel.clearWholeScreen = true;

	optionlist = new String[] { "quiz-spaces" };
	spaces = options.option(optionlist[0]);

	String[] quiz = sharkStartFrame.currPlayTopic.quiz;

	used = student.optionstring("quiz-used");
	usedonce = student.option("quiz-usedonce");
	usedgame = student.optionstring("quiz-usedgame");

	int[] order = u.select(quiz.length,quiz.length);
	int currused = -1,lastused = -1;
 
	// A stored history is kept only when it belongs to this topic; otherwise playing starts from
	// an empty history.
	if (used != null)
	{
	    if (!usedgame.equals(rgame.topicName))
	    {
		used = "";
		usedonce = false;
	    }
	    else
	    {
		// Once every entry has been played, the history restarts, but the last two indices are
		// remembered so they are not repeated straight away.
		if (used.length() >= quiz.length)
		{
		    usedonce = true;

		    if (used.length()>1)
			currused = used.charAt(used.length()-1);
		    if (used.length()>1)
			lastused = used.charAt(used.length()-2);
		    used = "";
		}
	    }
	    if (usedonce)
		order = u.shuffle(order);
	}
	else
	{
	    used = "";
	    usedonce = false;
	}

	// Takes the first unplayed index that is not one of the two remembered ones; when at most two
	// entries remain unplayed, the avoidance is dropped. Example: with 5 entries and 3 played,
	// 5-3=2, so a remembered index may be chosen.
	for (int j=0;j<order.length;j++)
	    if (used.indexOf(order[j]) < 0 && (order[j] != currused && order[j] != lastused || quiz.length - used.length() <= 2))
	    {
		sent = quiz[order[j]];
		lastused = order[j];
		used += (char) order[j];
		break;
	    }

	// The same reset is repeated here so sent2 can still be found when sent used up the last
	// unplayed entry.
	if (used.length() >= quiz.length)
	{
	    usedonce = true;

	    if (used.length()>1)
		currused = used.charAt(used.length()-1);
	    if (used.length()>1)
		lastused = used.charAt(used.length()-2);
	    used = "";
	}

	for (int j=0;j<order.length;j++)
	    if (used.indexOf(order[j]) < 0 && (order[j] != currused && order[j] != lastused || quiz.length - used.length() <= 2))
	    {
		sent2 = quiz[order[j]];
		used += (char) order[j];
		break;
	    }

	// The '|' separator lets splitquiz cut out each entry's sentence.
	splitquiz(sent+'|'+sent2);

	buildTopPanel();
	help("help_green1");

	gamePanel.waitforsay = true;
    }

    public void restart()
    {
	curr=-1;

	wantnext = 0;

	// clear resets got and marked but keeps the water layout, so the same map is replayed.
	map.clear();
	first = true;
	isstarter = false;

	addMover(map,0,0);

	if (sentence != null)
	    sentence = null;

	startmessage = showmessage(rgame.getParm("startmessage"),0,3*(16384/4),16384,16384);

	spaces = options.option(optionlist[0]);

	help("help_green1");
    }

    /**
     * With the spaces option on, a separator between two digits becomes a space, e.g. "12,345"
     * becomes "12 345"; other separators stay.
     */
    String replacecommas(String s)
    {
	if (!spaces)
	    return s;

	int pos = s.indexOf(u.commac);

	while (pos >= 0)
	{
	    if (pos < s.length()-1 && "0123456789".indexOf(s.charAt(pos-1)) >= 0 && "0123456789".indexOf(s.charAt(pos+1)) >= 0)
		s = s.substring(0,pos) + ' ' + s.substring(pos+1);

	    pos = s.indexOf(u.commac, pos+1);
	}

	return s;
    }

    String[] replacecommas(String[] ss)
    {
	if (spaces)
	    for (int i=0;i<ss.length;i++)
		ss[i] = replacecommas(ss[i]);
	return ss;
    }

    public void afterDraw(long t)
    {
	if (map == null)
	    map = new map();

	// getPolygon sets removeanimals after a resize, because decorations were placed in the old
	// pixel positions; the count is zeroed so growth starts again.
	if (removeanimals)
	{
	    removeanimals = false;

	    for (int i=0;i<gamePanel.mtot;i++)
		if (gamePanel.m[i] instanceof sharkImage)
		    gamePanel.m[i].kill = true;

	    flowertot = 0;
	}

	// A new decoration is tried every 400 ms, capped at three per greened hex; each hex takes at
	// most five, because a hex is skipped once its count passes 4.
	if (nextflower != 0 && gtime > nextflower)
	{
	    nextflower = gtime+400;

	    if (flowertot < map.gottot()*3)
	    {
		int[] order = u.shuffle(u.select(map.got.length,map.got.length));

		for (int i=0;i<order.length;i++)
		{
		    int cell = order[i];

		    if (map.got[cell] && map.flowers[cell] <= 4)
		    {
			Rectangle bounds = map.polygons[cell].getBounds();
			sharkImage img = null;

			// Out of six outcomes, four give a flower, one a tree and one a walking animal.
			switch(u.rand(6))
			{
			    case 0:
			    case 1:
			    case 2:
			    case 3:
				img = new sharkImage(flowerimages[u.rand(flowerimages.length)],false);
				img.h = map.ht/4;
				img.w = map.wi/4;
				break;

			    case 4:
				img = new sharkImage(treeimages[u.rand(treeimages.length)],false);
				img.h = map.ht*2/3;
				img.w = map.wi*2/3;
				break;

			    case 5:
				img = new animal();
				img.h = map.ht/2;
				img.w = map.wi/2;
				break;
			}
			
			img.dontclear = true;
			img.dontgrabmouse = true;

			int ht = img.h*screenheight/16384, wi = img.w*screenwidth/16384;
			int x,y;

			// Random spots are tried until the whole image rectangle lies inside the hexagon.
			do
			{
			    x = bounds.x + u.rand(bounds.width-wi);
			    y = bounds.y + u.rand(bounds.height-ht);
			}
			while(!map.polygons[cell].contains(new Rectangle(x,y,wi,ht)));

			addMover(img,x*16384/screenwidth,y*16384/screenheight);

			flowertot++;

			map.flowers[cell]++;

			break;
		    }
		}
	    }
	}

	if (wantnext > 0 && gtime > wantnext)
	{
	    wantnext = 0;

	    // Before each sentence, marks are spread from all greened hexes, so every land neighbour
	    // of the green area is at stake.
	    if (++curr < sentences.length)
	    {
		map.spread();

		// The panels are built on the first sentence only, in this order, because sentence reads
		// sofar.h and choice reads sentence.y and sentence.h.
		if (sentence == null)
		{
		    removeMover(startmessage);
		    sofar = new sofar();
		    sentence = new sentence(replacecommas(sentences[curr]));
		    choice = new choice();
		}

		// sentence.set must come first: it sets width and wordfont, which choice.set uses.
		sentence.set(replacecommas(sentences[curr]));
		choice.set(choices[curr]);

		if (curr > 0)
		    help("help_green3");

		if (delayedflip && !completed)
		    flip();
	    }
	    else
	    {
		// After the last sentence, pending marks are dropped and the result is scored, shown and
		// stored.
		map.failure();
		score(gametot1);
		exitbutton(16384*7/8);

		removeMover(sentence);
		removeMover(choice);
		removeMover(sofar);

		int got = 0, total = 0;

		for (int k=0;k<map.polygons.length;k++)
		if (!map.water[k])
		{
		    if (map.got[k])
			got++;
		    total++;
		}

		String parm;

		// The message depends on the share of land greened. For example, 30 of 40 land hexes gives
		// "75%", and 38 of 40 gives the gotmost message.
		if (got == total)
		    parm = rgame.getParm("gotall");
		else if (total - got <= 2)
		    parm = rgame.getParm("gotmost");
		else
		    parm = u.edit(rgame.getParm("gotpc"),String.valueOf(got*100/total)+"%");

		showmessage(parm,0,3*(16384/4),16384,16384*7/8);

		// Saving the history lets the next game avoid the entries just played.
		student.setOption("quiz-used", used);
		if (usedonce)
		    student.setOption("quiz-usedonce");
		else
		    student.clearOption("quiz-usedonce");
		student.setOption("quiz-usedgame", rgame.topicName);
	    }
	}
    }

    /**
     * Each entry is the sentence text, then choices split by '/'. An empty choice ("//") sets
     * lastchoice to the index of the last choice before it, and any choice up to that index counts
     * as right. Example: "The cat sat/on/in//at" gives choices on, in, at with lastchoice 1, so
     * "on" and "in" are right. Without "//", lastchoice stays 0 and only the first choice is
     * right.
     */
    void splitquiz(String s)
    {
	// The first pass only counts entries to size the arrays. A choice list ends where a '/' is
	// followed by '|' or a space.
	int tot=0, pos = 0, pos2;

	while(pos >= 0 && pos < s.length())
	{
	    tot++;

	    pos2 = s.indexOf('/',pos);

	    if (pos2 < 0)
		break;

	    while(pos2 >= 0)
	    {
		pos2++;

		if (pos2 >= s.length())
		    break;

		char c = s.charAt(pos2);

		if (c == '|' || c == ' ')
		    break;

		pos2 = s.indexOf('/',pos2);
	    }

	    pos = pos2;
	}

	sentences = new String[tot];
	pics = new String[tot];
	choices = new String[tot][];
	lastchoice = new int[tot];

	int i=0;

	pos = 0;

	while(pos < s.length())
	{
	    pos2 = s.indexOf('/',pos);

	    String x;

	    if (pos2 >= 0)
	    {
		String older = s.substring(pos,pos2);

		// A '|' left just before the first '/' is cut off the sentence text.
		if (pos2 > pos && s.charAt(pos2-1) == '|')
		    x = s.substring(pos,pos2-1);
		else
		    x = s.substring(pos,pos2);

		int posp = pos2;

		while(pos2 >= 0)
		{
		    pos2++;

		    if (pos2 >= s.length())
			break;

		    char c = s.charAt(pos2);

		    if (c == '|' || c == ' ')
			break;

		    pos2 = s.indexOf('/',pos2);

		    if (pos2 == posp+1)
		    {
			if (choices[i] != null)
			    lastchoice[i] = choices[i].length-1;
		    }
		    else if (pos2 >= 0)
			choices[i] = u.addString(choices[i],s.substring(posp+1,pos2));
		    else
			choices[i] = u.addString(choices[i],s.substring(posp+1));
		    posp = pos2;
		}

		if (pos2 < 0)
		    pos = s.length();
		else
		{
		    // The '|' that ends one entry is skipped, so the next sentence starts at its first
		    // character.
		    if (pos2 < s.length() && s.charAt(pos2) == '|')
			pos2++;

		    pos = pos2;
		}
	    }
	    else
	    {
		x = s.substring(pos);
		pos = s.length();
	    }

	    int posx;

	    // Text in square brackets is taken out of the sentence and kept as that entry's picture
	    // name.
	    if ((posx = x.indexOf('[')) >= 0 && (pos2 = x.indexOf(']',posx)) >= 0)
	    {
		pics[i] = x.substring(posx+1,pos2);
		x = x.substring(0,posx) + x.substring(pos2+1);
	    }

	    sentences[i] = x;

	    i++;
	}
    }

    public boolean click(int x,int y)
    {
	if (completed)
	    return false;

	// While an error is shown, map clicks are ignored and fall through to the answer handling.
	if (!completed && map.mouseOver && (choice == null || !choice.error))
	{
	    if (first)
	    {
		// The first click must land on a land hex; it greens that hex, marks its neighbours and
		// asks for the first sentence at once.
		if (map.firstpoint())
		{
		    first = false;
		    map.spread();
		    wantnext = gtime;
		    help("help_green2");
		}
	    }
	    else if (isstarter)
		map.changefirst();
	    else
	    {
		map.newpoint();
		help("help_green4");
	    }

	    return true;
	}

	if (!completed && !ending && choice != null && !choice.done && choice.selected >= 0)
	{
	    isstarter = false;

	    nextflower = gtime+500;

	    // Choices are stored with the correct ones first, so any index up to lastchoice is right,
	    // whatever order they are shown in.
	    if (choice.selected <= lastchoice[curr])
	    {
		gamescore(1);
		map.success();
		choice.done = true;
		// The next sentence follows one second after a right answer.
		wantnext = gtime+1000;

		if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(0))
		    return true;
	    }
	    else
	    {
		noise.groan();
		gamescore(-1);
		// A wrong answer drops the marks, so the hexes at stake stay ungreened, and sets error,
		// which blocks map clicks until the next sentence.
		map.failure();
		error();
		choice.error = true;
	    }
	}
	return true;
    }

    void finish(String s)
    {
	rgame.getParm(s);

	for (int i=0;i<lookfor.length;i++)
	    if (!found[i])
	    {
		gamePanel.bringtotop(lookfor[i]);
		lookfor[i].setControl("missed");
		copies[i].setControl("missed");
	    }

	removeMover(mess);
    }

    /**
     * Returns the position of img in lookfor, or -1 if it is not there.
     */
    int whichlook(sharkImage img)
    {
	for (int i=0;i<lookfor.length;i++)
	    if (lookfor[i] == img)
		return i;
	return -1;
    }

    /**
     * A decoration that wanders by small random steps, staying on greened land.
     */
    class animal extends sharkImage
    {
	randrange_base rx = new randrange_base(-16384,16384,8192), ry = new randrange_base(-16384,16384,8192);
	int dx, dy;

	animal()
	{
	    super(greening.this.animalimages[u.rand(greening.this.animalimages.length)],false);
	}

	public void changeImage(long t)
	{
	    // The random-range values are scaled down by 1000 to give small per-frame steps.
	    dx = rx.next(t)/1000;
	    dy = ry.next(t)/1000;

	    x += dx;
	    y += dy;

	    int cell = greening.this.map.overpoint((x+w/2)*greening.this.screenwidth/16384,(y+h/2)*greening.this.screenheight/16384);

	    // only wander over land that has been greened, otherwise step back and turn round
	    if (cell >= 0 && greening.this.map.got[cell])
	    {
		// tox and toy hold the last good position. On land the facing follows the step direction;
		// off land the step is undone and the drift reversed.
		lefttoright = x < tox;
		tox = x;
		toy = y;
	    }
	    else
	    {
		rx.setcurr(-dx);
		ry.setcurr(-dy);
		x = tox;
		y = toy;
	    }
	}
    }

    /**
     * The strip of answer choices under the sentence, highlighting the choice nearest the mouse.
     */
    class choice extends mover
    {
	String[] s;
	int selected, gap, lastselected = -1;
	short[] o;
	short len;
	boolean done, error;

	choice()
	{
	    selected = -1;
	
	    w = 16384;
	    // Takes the space left below the sentence, so the sentence mover must exist first.
	    h = 16384-sentence.y-sentence.h;

	    addMover(this,0,16384-h);
	    keepMoving = true;
	}

	void set(String[] s)
	{
	    error = done = false;
	    lastselected = -1;

	    this.s = s;

	    w = width;

	    len = (short) this.s.length;

	    int[] values = new int[len];

	    int tot = 0; 

	    int count = 0;
		
	    for (int k=0;k<len;k++)
	    {
		// Currency markers become the current currency strings, and "~" becomes "/", since '/'
		// already separates the choices in quiz text.
		this.s[k] = u.replaceString(u.replaceString(this.s[k],"£££",fractionspec.currency[2]),"£p£",fractionspec.currency[3]);
		this.s[k] = u.replaceString(u.replaceString(this.s[k],"££",fractionspec.currency[2]),"£p",fractionspec.currency[3]);
		this.s[k] = u.replaceString(this.s[k],"~","/");
		tot += metrics.stringWidth(this.s[k]);		
		int i;
		try {i = Integer.parseInt(this.s[k]); } catch (NumberFormatException e) { i = 0; count++; }
		values[k] = i;
	    }

	    // o is the display order, drawn from u.shuffle, while selected always holds a stored
	    // index, so the check against lastchoice is not affected by it.
	    o = u.shuffle(u.select(len,len));
			
	    // Space left after the text widths is shared equally among len+1 gaps, in 0–16384 units.
	    gap = (w - (tot*16384/screenwidth))/(len+1);

	    dontclear = true;
	}

	public void paint(Graphics g,int x,int y,int width,int height)
	{
	    if (s == null)
		return;

	    int separation = height, padding = gap*screenwidth/16384;

	    int maxdelta = Integer.MAX_VALUE;

	    int curr = x + padding,newx=0;

	    if (done)
	    {
		g.setColor(bg2);
		g.fillRect(x,y,width,height);
	    }

	    g.setFont(wordfont);
	    g.setColor(Color.black);
	    int fonttweak = 1;

	    int obot = y + height/2 + metrics.getAscent()/2 - fonttweak;

	    // Once answered, only the chosen word is drawn, with a tick, plus a star if no wrong
	    // answer came first.
	    if (done)
	    {
		g.drawString(s[selected],x+width/2-metrics.stringWidth(s[selected])/2,obot);

		tick.paint(g,x+width/2+metrics.stringWidth(s[selected])/2,y,width/6,height);

		if (!error)
		    star.paint(g,x+width/2+metrics.stringWidth(s[selected])/2+width/6,y,screenwidth/8,height);

		return;
	    }

	    for (int k=0;k<s.length;k++)
	    {
		int n = o[k];

		g.setColor(bg2.brighter());

		// Even-numbered boxes are filled and odd ones outlined, so neighbouring choices stay
		// apart.
		if ((k&1) == 0)
		    g.fillRect(curr-padding/2,y+height/2-separation/2,metrics.stringWidth(s[n])+padding,separation);
		else
		    g.drawRect(curr-padding/2,y+height/2-separation/2,metrics.stringWidth(s[n])+padding,separation-1);

		g.setColor(Color.black);

		g.drawString(s[n],curr,obot);

		// The choice whose centre is nearest the mouse x becomes selected and gets the red frame.
		if (mouseOver)
		{
		    int delta = Math.abs(gamePanel.mousexs-curr-metrics.stringWidth(s[n])/2);

		    if (delta < maxdelta)
		    {
			maxdelta = delta;
			selected = n;
			newx = curr;
		    }
		}
		else
		    selected = -1;

		curr += metrics.stringWidth(s[n])+padding;
	    }

	    if (gamePanel.mouseys < x)
		selected = -1;

	    if (selected >= 0)
	    {
		g.setColor(Color.red);
		g.drawRect(newx-padding/2,y+height/2-separation/2,metrics.stringWidth(s[selected])+padding,separation-1);
	    }

	    lastselected = selected;
	}

	void getselected()
	{
	    if (done)
		return;

	    int maxdelta = Integer.MAX_VALUE;
	    int padding = gap*screenwidth/16384;

	    int curr = x*screenwidth/16384 + padding,selected=this.selected;

	    if (mouseOver)
	    {
		for (int k=0;k<s.length;k++)
		{
		    int n = o[k];

		    int delta = Math.abs(gamePanel.mousexs-curr-metrics.stringWidth(s[n])/2);

		    if (delta < maxdelta)
		    {
			maxdelta = delta;
			selected = n;
		    }

		    curr += metrics.stringWidth(s[n])+padding;
		}
	    }
	    else
		selected = -1;
	}
    }

    /**
     * The sentence panel above the choices, with the text font sized to fit.
     */
    class sentence extends mover
    {
        String s;
	String[] lines;

	sentence(String s)
	{
	    w = 16384;

	    int lengthoverall = u.splitString(s).length;

	    // Height grows with the line count from 3/7 towards 11/14 of the space not used by map and
	    // sofar. For example, with that space F, one line gives 3/7·F and two lines give 3/7·F +
	    // (5/14·F)/2.
	    h = (16384-map.h-sofar.h)*3/7 + (lengthoverall-1)*(((16384-map.h-sofar.h)*11/14-((16384-map.h-sofar.h)*3/7))/lengthoverall);
	    dontclear = true;

	    addMover(this,0,(3*(16384/4)+sofar.h));
	}

	void set(String ss)
	{
	    s = ss;
	    s = u.replaceString(u.replaceString(s,"£££",fractionspec.currency[2]),"£p£",fractionspec.currency[3]);
	    s = u.replaceString(u.replaceString(s,"££",fractionspec.currency[2]),"£p",fractionspec.currency[3]);
	    s = u.replaceString(s,"~","/");

	    lines = u.splitString(s);

	    lineinc = h/lines.length;

	    // The text width is halved when the first chosen entry has a bracketed picture, leaving
	    // room for it.
	    width = (sent.indexOf('[') >= 0 ? 16384/2:16384)-margin*2;

	    // wordfont and metrics are shared with choice, which measures its words with them.
	    wordfont = sharkGame.sizeFont(lines,width*screenwidth/16384,h*screenheight/16384);
	    metrics = getFontMetrics(wordfont);

	    sayit = ss;
	    sayit2 = true;
	}

	public void paint(Graphics g,int x,int y,int wi,int ht)
	{
	    if (s == null)
		return;

	    g.setColor(bg2);
	    g.fillRect(x,y,wi,ht);

	    int lineht = lineinc*screenheight/16384;

	    g.setFont(wordfont);
	    g.setColor(Color.black);

	    int obot = lineht/2 - metrics.getHeight()/2 + metrics.getAscent(), marginx = (margin/2)*screenwidth/16384;

	    for (int k=0;k<lines.length;k++)
		g.drawString(lines[k],x+marginx,y+k*ht/lines.length+obot);
	}
    }

    /**
     * The "so far" bar: a label followed by one number per sentence, with a box around the current
     * one.
     */
    class sofar extends mover
    {
        String s;
        Font f;
        FontMetrics m;
        int x2,lastw,gap;
	int y2,y3;

        sofar()
        {
	    h = 16384/30;
	    w = 16384*4/6;

	    addMover(this,16384/6,3*(16384/4));

	    s = rgame.getParm("sofar");
        }

        public void paint(Graphics g,int x,int y,int wi,int hi)
        {
	    // Layout is recomputed only when the width changes; the numbers share the space to the
	    // right of the label equally.
	    if (lastw != wi)
	    {
		f = sizeFont(new String[] { s }, wi/2, hi);
		m = getFontMetrics(f);
		x2 = x + m.stringWidth(s);
		lastw = wi;
		gap = (x + wi - x2)/sentences.length;
		x2 += gap/2;
		y2 = y + hi/2 - m.getHeight()/2 + m.getAscent();
		y3 = y + hi/2 + m.getAscent()/2;
	    }

            g.setColor(Color.black);
            g.setFont(f);
            g.drawString(s,x,y2);

            for (int k=0;k<sentences.length;k++)
	    {
		g.drawString(String.valueOf(k+1),x2+k*gap,y3);

		if (k == curr)
		    g.drawRect(x2+k*gap, y + 1, m.stringWidth(String.valueOf(k+1)), hi-2);
	    }
        }
    }

    /**
     * The hex-grid map. water, got, marked and flowers are indexed by cell number x+cols*y, and
     * adj holds each cell's neighbours.
     */
    class map extends mover
    {
	int cols, rows, side, ht, wi;
	Polygon[] polygons;
	int[][] adj;
	boolean[] water,got, marked;
	int[] flowers;
	int lastw, firstw;

	map()
	{
	    w = 16384;
	    h = 16384*3/4;

	    // The grid starts from 5/2 columns per sentence and loses a column until it has at most
	    // 300 cells. For example, 2 sentences start at 5, so the first try uses 4 columns.
	    cols = (sentences.length*5)/2;

	    do
	    {
		cols--;

		// cols hexes span the width when side=2·16384/(3·cols+1), since each column adds 1.5 sides
		// and the last adds 0.5 more.
		side = (16384*2)/(cols*3+1);
		ht = (int) (side*screenwidth/screenheight*Math.sqrt(3));
		wi = (side*3)/2;

		rows = (h-ht/2)/ht;

	    } while(cols*rows > 300);

	    water = new boolean[cols*rows];
	    got = new boolean[cols*rows];
	    marked = new boolean[cols*rows];
	    flowers = new int[cols*rows];
	
	    adj = new int[cols*rows][];

	    for (int y=0;y<rows;y++)
		for (int x=0;x<cols;x++)
		    adj[x+cols*y] = adjacent(x+cols*y);

	    divide();

	    addMover(this,0,0);
	    startmessage = showmessage(rgame.getParm("startmessage"),0,3*(16384/4),16384,16384);
	}

	/**
	 * Builds lakes until more than 1/8 of the cells are water. Each lake grows from a random cell
	 * along land neighbours that touch no more than one water cell, then grows again from its
	 * start cell. A new lake starts only after check passes; if check fails, all water is wiped
	 * and building starts again.
	 */
	void divide()
	{
	    int target = cols*rows/8;
	    int cell=u.rand(cols*rows),first=cell,tot=1;

	    while(true)
	    {
		water[cell] = true;

		int[] r = u.shuffle(u.select(adj[cell].length,adj[cell].length));

		boolean added = false;

		for (int z=0;z<adj[cell].length;z++)
		    if (!water[adj[cell][r[z]]] && onlyonewater(adj[adj[cell][r[z]]]))
		    {
			cell = adj[cell][r[z]];
			water[cell] = true;
			tot++;
			added = true;
			break;
		    }

		// a new water cell away from the edge keeps the current lake growing
		if (added && adj[cell].length == 6)
		    continue;

		if (first >= 0)
		{
		    cell = first;
		    first = -1;
		}
		else
		{
		    cell = first = u.rand(cols*rows);

		    if (!check())
		    {
			for (int k=0;k<water.length;k++)
			    water[k] = false;

			cell = u.rand(cols*rows);
			first = cell;tot=1;
		    }
		    else
		    if (tot > target)
			return;
		}
	    }
	}

	/**
	 * Fails if any connected land patch has 3 or fewer cells.
	 */
	boolean check()
	{
	    boolean[] checked = new boolean[cols*rows];
	
	    for (int x=0;x<cols*rows;x++)
		if (!water[x] && !checked[x])
		{
		    if (extend(x,new int[]{x},checked).length <= 3)
			return false;
		}
		
	    return true;
	}

	/**
	 * Depth-first walk that gathers every land cell joined to r, marking each one in checked.
	 */
	int[] extend(int r,int[] ints,boolean[] checked)
	{
	    checked[r] = true;

	    for (int x=0;x<adj[r].length;x++)
		if (!water[adj[r][x]] && !checked[adj[r][x]])
		    ints = extend(adj[r][x],u.addint(ints,adj[r][x]),checked);	
			
	    return ints;
	}

	boolean onlyonewater(int[] list)
	{
	    int tot = 0;

	    for (int k=0;k<list.length;k++)
	    if (water[list[k]] && ++tot > 1)
		return false;

	    return true;
	}

	/**
	 * Water cells are left alone, since they never hold got or marked state.
	 */
	void clear()
	{
	    for (int k=0;k<polygons.length;k++)
	    if (!water[k])
		marked[k] = got[k] = false;
	}

	int gottot()
	{
	    int tot = 0;

	    for (int k=0;k<polygons.length;k++)
		if (!water[k] && got[k])
		    tot++;

	    return tot;
	}

	boolean firstpoint()
	{
	    for (int k=0;k<polygons.length;k++)
	    {
		if (polygons[k].contains(gamePanel.mousexs,gamePanel.mouseys))
		{
		    if (water[k])
			return false;

		    got[k] = true;
		    isstarter = true;

		    ended = false;

		    return true;
		}
	    }	

	    return false;
	}

	int overpoint(int x,int y)
	{
	    for (int k=0;k<polygons.length;k++)
		if (polygons[k].contains(x,y))
		    return k;
	    return -1;
	}

	/**
	 * Moves the start: all green is cleared, the clicked land hex is greened, and its neighbours
	 * are marked.
	 */
	void changefirst()
	{
	    for (int k=0;k<polygons.length;k++)
	    {
		if (polygons[k].contains(gamePanel.mousexs,gamePanel.mouseys))
		{
		    if (water[k])
			return;

		    clear();

		    got[k] = true;

		    spread();

		    ended = false;

		    return;
		}
	    }
	}

	/**
	 * Clicking a green hex marks the whole frontier again; clicking any other land hex marks only
	 * that hex and its land neighbours.
	 */
	boolean newpoint()
	{
	    for (int k=0;k<polygons.length;k++)
	    {
		if (polygons[k].contains(gamePanel.mousexs,gamePanel.mouseys))
		{
		    if (water[k])
			return false;

		    for (int j=0;j<polygons.length;j++)
			marked[j] = false;

		    if (got[k])
			spread();
		    else
		    {
			marked[k] = true;

			for (int j=0;j<adj[k].length;j++)
			    if (!water[adj[k][j]])
				marked[adj[k][j]] = true;
		    }

		    ended = false;

		    return true;
		}
	    }

	    return false;
	}

	void spread()
	{
	    for (int i=0;i<polygons.length;i++)
	    {
		if (got[i])
		{
		    for (int k=0;k<adj[i].length;k++)
			if (!water[adj[i][k]] && !got[adj[i][k]])
			    marked[adj[i][k]] = true;
		}
	    }

	    ended = false;
	}

	void failure()
	{
	    for (int i=0;i<polygons.length;i++)
	    {
		if (marked[i])
		    marked[i] = false;
	    }

	    ended = false;
	}

	/**
	 * Marked hexes become green; failure just unmarks them.
	 */
	void success()
	{
	    for (int i=0;i<polygons.length;i++)
	    {
		if (marked[i])
		{
		    marked[i] = false;
		    got[i] = true;
		}
	    }

	    ended = false;
	}

	/**
	 * Columns are flat-topped hexes with odd columns shifted half a hex down, so even columns get
	 * diagonal neighbours in the row above and odd columns in the row below. Example with cols=4:
	 * cell 5 (x=1, y=1) gets 1, 9, 4, 6, 8, 10.
	 */
	int[] adjacent(int i)
	{
	    int y = i/cols;

	    int x = i%cols;

	    boolean odd = (x%2)!=0;

	    int[] ints = new int[0];

	    if (y > 0)
		ints = u.addint(ints,(y-1)*cols+x);

	    if (y < rows-1)
		ints = u.addint(ints,(y+1)*cols+x);

	    if (x > 0)
		ints = u.addint(ints,y*cols+x-1);

	    if (x < cols-1)
		ints = u.addint(ints,y*cols+x+1);

	    if (!odd)
	    {
		if (y > 0) 
		{
		    if (x > 0)
			ints = u.addint(ints,(y-1)*cols+x-1);
		    if (x < cols-1)
			ints = u.addint(ints,(y-1)*cols+x+1);
		}
	    }
	    else
	    {
		if (y < rows-1) 
		{
		    if (x > 0)
			ints = u.addint(ints,(y+1)*cols+x-1);
		    if (x < cols-1)
			ints = u.addint(ints,(y+1)*cols+x+1);
		}
	    }

	    return ints;
	}

	void getPolygon(int width)
	{
	    int wiactual = wi, htactual = ht,width1 = width;

	    if (polygons == null)
	    {
		firstw = width;
		polygons = new Polygon[cols*rows];
	    }
	    else
	    {
		removeanimals = true;

		// Polygons are rebuilt in pixels on resize. Against the first width, a narrower view
		// scales the hex height down and a wider one scales the hex width down, keeping the hexes'
		// shape.
		if (firstw > width1)
		    htactual = ht*width1/firstw;
		else
		    if (firstw < width1)
			wiactual = wi*firstw/width1;

	    }

	    // ystart centres the grid, including the half-hex shift of odd columns, inside the map
	    // height.
	    int xstart, ystart = ((h-htactual*rows-htactual/2)/2)*screenheight/16384, y=0, x=0;

	    for (y=0;y<rows;y++)
		for (x=0;x<cols;x++)
		{
		    int yshift = (x%2 == 0 ? 0 : htactual/2);

		    xstart = x*wiactual*screenwidth/16384;

		    // Vertices run left middle, top left, top right, right middle, bottom right, bottom
		    // left.
		    polygons[x+y*cols] = new Polygon(
			new int[] { xstart, (x*wiactual+side/2)*screenwidth/16384, (x*wiactual+side*3/2)*screenwidth/16384, (x*wiactual+side*2)*screenwidth/16384, (x*wiactual+side*3/2)*screenwidth/16384, (x*wiactual+side/2)*screenwidth/16384 },
			new int[] { ystart+(yshift+y*htactual+htactual/2)*screenheight/16384+1, ystart+(yshift+y*htactual)*screenheight/16384, ystart+(yshift+y*htactual)*screenheight/16384, ystart+(yshift+y*htactual+htactual/2)*screenheight/16384+1, ystart+(yshift+y*htactual+htactual)*screenheight/16384+1, ystart+(yshift+y*htactual+htactual)*screenheight/16384+1  }, 6);
		}
	}

	public void paint(Graphics g,int x,int y,int width,int height)
	{
	    if (lastw != width)
	    {
		getPolygon(width);		
		lastw = width;
	    }

	    g.setColor(watercolor);
	    g.fillRect(x,y,width,height);

	    for (int k=0;k<polygons.length;k++)
	    if (!water[k])
	    {
		// Hexes that are both green and marked get atriskcolor; water shows through as the blue
		// fill behind the hexes.
		g.setColor(marked[k] && got[k] ? atriskcolor : marked[k] ? markcolor : got[k] ? gotcolor : freecolor);
		g.fillPolygon(polygons[k]);
	    }
	}
    }
}
