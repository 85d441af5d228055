/*
 * Each paint picks one of two looks from faceup and alwaysfaceup, and notes in turned that the
 * card has been painted face up. The face shows the first that applies of ndemo, values, nspec or
 * value. The switch-access frame is drawn last, over either look.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

// A playing card (pairs). Face down it shows its back, face up (or always, with alwaysfaceup)
// its value: the picture ndemo if set, else the text value (or values[0] over values[1]) in font f,
// through nspec for fractions; in magenta when ismagenta. A card that is face up and always face
// up is marked as chosen. With changecolor, a card that has been turned shows a different back.
// The card a switch-access scan is on (switchSelected) has a red frame.
public class card extends mover {
  public boolean faceup, alwaysfaceup, isAnswer, ismagenta, changecolor;
  public Font f;
  public n.nspec nspec;
  public nmover ndemo;
  public byte optionsval;
  public word value;
  public word[] values;
  boolean turned;

  public void paint(Graphics g, int x, int y, int w, int h) {
    // The corner arc is an eighth of the width, at least 4: a 100-pixel card gets 12.
    int arc = Math.max(4, w / 8);
    // turned is set while painting, so a card counts as turned only once it has been painted face
    // up; changecolor reads it for the back colour.
    if (faceup) turned = true;
    if (!faceup && !alwaysfaceup) {
      g.setColor(changecolor && turned ? new Color(120, 60, 160) : new Color(40, 80, 180));
      g.fillRoundRect(x, y, w, h, arc, arc);
      g.setColor(Color.white);
      // An inner outline inset by a tenth on each side decorates the back.
      g.drawRoundRect(x + w / 10, y + h / 10, w * 8 / 10, h * 8 / 10, arc, arc);
    } else {
      g.setColor(faceup && alwaysfaceup ? Color.yellow : Color.white);
      g.fillRoundRect(x, y, w, h, arc, arc);
      g.setColor(Color.black);
      g.drawRoundRect(x, y, w - 1, h - 1, arc, arc);
      g.setColor(ismagenta ? Color.magenta : Color.black);
      if (f != null) g.setFont(f);
      // The picture is inset by a sixteenth on each side, so it spans seven eighths of the card.
      if (ndemo != null) ndemo.paint(g, x + w / 16, y + h / 16, w * 7 / 8, h * 7 / 8);
      else if (values != null)     // two ratios, one above the other
        for (int i = 0; i < 2; i++) n.paint(g, nspec, values[i].v(), x, y + h * i / 2, w, h / 2);
      else if (nspec != null) n.paint(g, nspec, value.v(), x, y, w, h);
      else value.paint(g, new Rectangle(x, y, w, h), optionsval);
    }
    if (switchSelected) {        // switch access: the card the scan is on
      g.setColor(Color.red);
      // Four outlines, each one pixel further in, make a red frame four pixels thick inside the
      // card edge.
      for (int i = 0; i < 4; i++) g.drawRoundRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i, arc, arc);
    }
  }
}
