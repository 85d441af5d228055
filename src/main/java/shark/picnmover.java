/*
 * Shows a fraction as a picture with a bar over it. A constructor picks the image and the display
 * type, and the first paint builds an nmover (vv) over the image's first rectangle and registers
 * it with the manager. Later paints run the animation that action() starts, either directly or
 * once gtime passes wantaction. Types 2 and 6 grow vv.fraction from zero to fr, type 6 also draws
 * a load sized by that fill, and type 7 draws a person. removeall takes the action image and vv
 * off the manager again.
 */
package shark;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class picnmover extends mover {

  public sharkImage im, load, action, person;
  public nmover vv;
  public n fr, setfraction;
  public byte type;    // 1 = horizontal rectangle - bar
                // 2 = vertical rectangle - bar
                // 6 = wagon
                // 7 = upright bar with a person
  public boolean wantmarker, justmarker;
  public int minallow, maxallow;
  public boolean actioning;
  public long wantaction, vertactionstart, vertactionend;
  public boolean ingame = true; // false for a slower animation
  public boolean fastaction; // if true, animates quickly even when ingame = false
  static final int tiptime = 300;
  public boolean hadaction;
  
  boolean benddown;

  /**
   * These default to the current spec's arrays; a constructor replaces them when fr's unit differs
   * from type1(fr)'s, building each from type2 then type1 of n.n1.
   */
  public byte[] units = fractionspec.curr.units;
  public byte[] disp = fractionspec.curr.disp;
  public boolean override;
  Color fg;

  public picnmover(n fr) {
    this.fr = fr;
    if (fractionspec.type1(this.fr).unit != this.fr.unit) {
      units = new byte[] {fractionspec.type2(n.n1).unit, fractionspec.type1(n.n1).unit};
      disp = new byte[] {fractionspec.type2(n.n1).type, fractionspec.type1(n.n1).type};
    }
    
    // The image prefix comes from fr's major unit, or from the spec's first unit when fr.unit is
    // not positive. Horizontal, vertical and wagon images are tried in that order, and type stays
    // 0 if none is found.
    String s;
    if (fr.unit > 0)
      s = "units_" + fractionspec.units[fractionspec.majorunit(fr.unit)] + "_";
    else
      s = "units_" + fractionspec.units[fractionspec.curr.units[0]] + "_";
    im = sharkImage.random(s + "h_");
    if (im != null) {
      type = 1;
      action = sharkImage.random(s + "haction_");
    } else {
      im = sharkImage.random(s + "v_");
      if (im != null)
        type = 2;
      else {
        im = sharkImage.random(s + "w_");
        if (im != null) {
          type = 6;
          load = sharkImage.random("units_load_");
          load.distort = true;
          loadr = new Rectangle();
        }
      }
    }
  }

  public picnmover(n fr, sharkImage im) {
    this.fr = fr;
    if (fractionspec.type1(this.fr).unit != this.fr.unit) {
      units = new byte[] {fractionspec.type2(n.n1).unit, fractionspec.type1(n.n1).unit};
      disp = new byte[] {fractionspec.type2(n.n1).type, fractionspec.type1(n.n1).type};
    }

    this.im = new sharkImage(im, false);
    int c = 0;
    String name;

    // Each tag counts only when found past index 0. For "units_x_h_3", "_h_" is at 7, so the name
    // is cut to "units_x_" and the action image shares that prefix.
    if ((c = (name = this.im.name).indexOf("_h_")) > 0) {
      name = name.substring(0, c + 1);
      type = 1;
      action = sharkImage.random(name + "haction_");
    } else if ((c = name.indexOf("_v_")) > 0) {
      type = 2;
    } else if ((c = name.indexOf("_w_")) > 0) {
      type = 6;
      load = sharkImage.random("units_load_");
      load.distort = true;
      loadr = new Rectangle();
    } 
  }

  /**
   * The type is given directly and fr is zero; only type 6 needs extra setup, a load image named
   * after im.
   */
  public picnmover(sharkImage im, byte type) {
    fr = n.n0;
    this.type = type;
    this.im = im;
    switch (this.type) {
      case 6:
        load = sharkImage.random(this.im.name + "_load");
        load.distort = true;
        loadr = new Rectangle();
        break;
    }
  }
	
  /**
   * Puts the action image back, converting pixels to the 16384 scale. Its centre sits mid-way
   * across rect 2 and its bottom on rect 2's bottom edge.
   */
  public void resetaction() {
    if (action != null) {
      Rectangle r = im.getRect(2);
      if (r != null) {
        manager.addMover(action, (r.x + r.width / 2) * 16384 / manager.screenwidth - action.w / 2, 
                                  (r.y + r.height) * 16384 / manager.screenheight - action.h); 
      }
    }
  }

  /**
   * Starts the animation for the current type and returns its length, or -1 when no branch
   * applies. It reads vv, which only paint creates, so at least one paint must come first.
   */
  public int action() {
    int steps = -1;
    wantaction = 0;
    vv.dontshowfr = false;
    if (action != null) {
      action.setControl("move1");
      int x = vv.fractionx * 16384 / manager.screenwidth;
      // Time is proportional to distance over the bar width: 1500 per full width in game or with
      // fastaction, else 3000, so half the width takes 750 in game.
      action.moveto(x - action.w / 2, action.y, steps = ((ingame || fastaction) ? 1500 : 3000) * (x - vv.x) / w);
      actioning = true;
    } else if (type == 2) {
      im.setControl("move1");
      // With ingame, fr = 3/2 and allowfor 3, this gives 1500*3/3/2 = 750, plus 300 makes 1050.
      steps = ((ingame) ? 1500 : 3000) * fr.v / vv.allowfor / fr.d + tiptime;
      vertactionstart = sharkGame.gtime(); vertactionend = sharkGame.gtime() + steps;
      // The fill restarts at zero so that paint can grow it up to fr.
      vv.fraction = n.n0; vv.justmarker = false; justmarker = false;
    } else if (type == 6) {
      im.setControl("move1");
      // The returned length scales with fr, but vertactionend covers one fixed span; paint extends
      // that span whenever the fill reaches another whole.
      steps = (((ingame) ? 1500 : 3000) + tiptime) * fr.v / fr.d;
      vertactionstart = sharkGame.gtime(); vertactionend = sharkGame.gtime() + ((ingame) ? 1500 : 3000) + tiptime;
      vv.fraction = n.n0;
    } else if (type == 7) {
      im.setControl("move1");
      steps = 500;
    }    
      
    // Only after this does paint draw the wagon load or the person.
    hadaction = true;  
    return steps;
  }

  public void removeall() {
    if (action != null)
      manager.removeMover(action);
    if (vv != null)
      manager.removeMover(vv);
  }

  /**
   * The first of the thresholds 1/2, 1, 3/2 and 9/4 for which n.l holds picks part 5, 4, 3 or 2,
   * otherwise part 1. Only part 5 sets benddown.
   */
  void getperson() {
    String personpart = "1";
    if (n.l(fr, new n(1, 2))) {
      personpart = "5";
      benddown = true;
    } else if (n.l(fr, n.n1)) {
      personpart = "4";
    } else if (n.l(fr, new n(3, 2))) {
      personpart = "3";
    } else if (n.l(fr, new n(9, 4))) {
      personpart = "2";
    }
    person = sharkImage.random("units_m_vperson" + personpart + "_");
  }

  /**
   * Becomes maxallow for type 2; a value below 3 also caps minallow.
   */
  public int vertmaxallow = 3;  

  /**
   * Scales the area of the wagon load drawn in paint.
   */
  public int loadfactor = 2;

  /**
   * While set and not yet passed, the wagon fill is held still.
   */
  long freezeuntil;
  /**
   * Set when a wagon animation reaches its end.
   */
  public boolean dialend;
 
  /**
   * Holds the bounds of the load as last drawn.
   */
  public Rectangle loadr;

  @Override
  public void paint(Graphics g, int mx, int my, int mw, int mh) {
    im.paint(g, mx, my, mw, mh);
    if (actioning && !action.ismoving()) {
      action.setControl("normal2");
      actioning = false;
    }
	
    // The first paint builds vv. For type 1 the width ratio of rect 0 to rect 1, rounded up, gives
    // minallow, so widths 300 and 100 give 3.
    if (vv == null) {
      Rectangle r = im.getRect(0);
      Rectangle r2 = im.getRect(1);
      if (type == 1) {
        // a horizontal bar taller than wide is shown upright with a person
        if (r.width < r.height) {
          type = 7;
          action = null;
          getperson();
        }
      }
          
      switch (type) {
        case 1: 
          minallow = maxallow = new n(r.width, r2.width).roundup();
          // The bar's range is type1 of the larger of fr and minallow wholes.
          vv = new nmover(fractionspec.type1(n.max(fr, new n(minallow, 1))), type);
          
          vv.splitinto = 10;
          vv.showsplits = true;
          vv.fraction = fr;
          // Without setfraction the fraction's label stays hidden.
          if (setfraction == null)
            vv.dontshowfr = true;
          if (action != null) {
            Rectangle r3 = im.getRect(2);

            action.w = (r3.width * 16384) / manager.screenwidth;
            action.h = (r3.height * 16384) / manager.screenheight;
            action.adjustSize(manager.screenwidth, manager.screenheight);
            manager.addMover(action, (r3.x + r3.width / 2) * 16384 / manager.screenwidth - action.w / 2, 
                                      (r3.y + r3.height) * 16384 / manager.screenheight - action.h); 
          }

          break;
        case 2:
          minallow = new n(r.height, r2.height).roundup();
          maxallow = vertmaxallow;
          // Only when vertmaxallow is below 3 can minallow be pulled down to it.
          if (maxallow < 3 )
            minallow = Math.min(minallow, maxallow);
  
          vv = new nmover(fractionspec.type1(n.max(fr, new n(minallow, 1))), type);
          if (setfraction != null)
            vv.fraction = setfraction;
          else
            vv.fraction = n.n0;
          
          // Each vertical bar gets a random bright colour, and white in the image is recoloured to
          // match.
          vv.fg = u.brightcolor();
          vv.fgdark = vv.fg.darker();
          im.recolor(Color.white, vv.fg);
          
          
          vv.splitinto = 10;
          vv.showsplits = true;
          vv.justmarker = justmarker;
          break;
        case 6:
          minallow = 3; maxallow = 4;
          // Two exact fr values get fixed ranges of 5/1 and 4/1; any other fr uses n.max of 3/0
          // and type1(fr).
          if (n.e(fr, new n(4, 0))) {
            vv = new nmover(new n(5, 1), type);
          } else if (n.e(fr, new n(3, 1))) {
            vv = new nmover(new n(4, 1), type);
          } else
            vv = new nmover(n.max(new n(3, 0), fractionspec.type1(fr)), type);
          if (setfraction != null)
            vv.fraction = setfraction;
          else
            vv.fraction = n.n0;
          vv.splitinto = 10;
          vv.showsplits = true;
          break;
        case 7:
          minallow = 3; maxallow = 3;
          vv = new nmover(fractionspec.type1(n.max(fr, new n(minallow, 1))), type);
          if (setfraction == null)
            vv.dontshowfr = true;
          vv.fraction = fr;
          vv.splitinto = 10;
          vv.showsplits = true;
          break;
      }
      // Fractions whose hundredths are not a multiple of 5 get movestep 100: 1/3 gives 33 and sets
      // it, 3/4 gives 75 and does not.
      if (fr.v * 100 / fr.d % 5 != 0)
        vv.movestep = 100;
      
      
      vv.showall = true;
      vv.markwholes = true;
  
      
      // vv covers rect 0 on the 16384 scale, so a width of 400 on an 800-pixel screen becomes
      // 8192.
      vv.w = (r.width) * 16384 / manager.screenwidth;
      vv.h = (r.height) * 16384 / manager.screenheight;
      vv.units = units;
      vv.disp = disp;
      // override and fg are copied only here, so they must be set before the first paint.
      vv.override = override;
      if (fg != null) {
        vv.fg = fg;
        vv.fgdark = fg.darker();
      }
      manager.addMover(vv, r.x * 16384 / manager.screenwidth, r.y * 16384 / manager.screenheight);
      // Types 1 and 7 show their marker at once; types 2 and 6 get it when the animation ends.
      if (wantmarker && (type == 1 || type == 7)) {
        vv.markers = new n[] {fr};
        vv.markerbg = new Color[] {justmarker ? Color.black : Color.white};
        vv.justmarker = justmarker;
      }
    } else {
      // wantaction is a game time; action() clears it, so the delayed, slower animation starts
      // only once.
      if (wantaction != 0 && sharkGame.gtime() > wantaction) {
        ingame = false;  
        action();
      }

      if (vertactionstart != 0) {
        if (sharkGame.gtime() > vertactionend) {
          if (type == 6)
            dialend = true;
          vertactionstart = 0;
          vv.fraction = fr;
          im.setControl("normal2");
          if (wantmarker) {
            vv.markers = new n[] {fr};
            vv.justmarker = justmarker;
          }
        } else if (sharkGame.gtime() - vertactionstart > tiptime && (freezeuntil == 0 || sharkGame.gtime() > freezeuntil)) {
          n oldfraction = vv.fraction;
          freezeuntil = 0;
          vv.fraction =
              new n((int)(fr.v * 100 * (sharkGame.gtime() - vertactionstart - tiptime) / (vertactionend - vertactionstart - tiptime)), fr.d * 100);
          

          // When val() rises above the previous fill's, the wagon snaps to that whole and plays
          // "movez". The freeze and the end are both pushed back by 1000 + tiptime, so the pause
          // does not eat the remaining fill time.
          if (type == 6 && vv.fraction.val() > oldfraction.val()) {
            im.setControl("movez");
            vv.fraction = new n(vv.fraction.val(), 1);
            freezeuntil = sharkGame.gtime() + 1000 + tiptime;
            vertactionend += 1000 + tiptime;
          }
        }
      }
      if (type == 6 && hadaction) {
        Rectangle r = im.getRect(2);
        // The square roots make the load's area track fill over allowfor. With width and height
        // 100, fill 1/1, allowfor 2 and loadfactor 2, the load is drawn 70 wide and 70 high,
        // centred on rect 2's bottom.
        int h = (int)Math.sqrt(r.width * r.width * vv.fraction.v / vv.fraction.d / vv.allowfor * loadfactor / 2) / 2;
        int hh = (int)Math.sqrt(r.height * r.height * vv.fraction.v / vv.fraction.d / vv.allowfor * loadfactor / 2);
        load.paint(g, loadr.x = (r.x + r.width / 2 - h), loadr.y = (r.y + r.height - hh), loadr.width = h * 2, loadr.height = hh);
      }
      if (type == 7 && hadaction) {
        // The person is chosen from the fraction reached, which then replaces fr.
        if (person == null) {
          fr = vv.fraction;
          getperson();
        }
        Rectangle r = im.getRect(2);
        // The person spans from the fraction's height to rect 2's bottom. benddown makes it five
        // times taller and raises the top so the bottom stays put.
        int personh = r.y + r.height - vv.fractiony;
        int persony = vv.fractiony;
        person.w = 16384;
        person.h = personh * 16384 / manager.screenheight;
        if (benddown) {
          person.h *= 5;
          personh *= 5;
          persony = r.y + r.height - personh;
        }
        person.adjustSize(manager.screenwidth, manager.screenheight);
        person.x = r.x * 16384 / manager.screenwidth;
        person.y = persony * 16384 / manager.screenheight;
        person.paint(g, r.x, persony, person.w * manager.screenwidth / 16384, personh);
      }
    }
  }
}
