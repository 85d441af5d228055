package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Subclasses supply update, which mouseClicked calls with the list entry that was under the
 * pointer at the last paint.
 */
public abstract class getfraction2 extends mover {
/**
 * Layout (font, digit spacing, total width) is recomputed only when paint gets a width different
 * from this; setlist zeroes it to force a new layout.
 */
int				lastw=0;		//w of last paint
n[]				list;
public String			title;
Font				tf;
FontMetrics			tm;
int					listlen;
int					actualw;
public n.nspec		nspec;
int					numh;
int					numw;		// width of a digit, used as spacing between fractions
int					dy;
Color			bg=Color.yellow;
public boolean	centre;		// centres horizontally if true
public boolean	nozero;
/**
 * Set on every paint from the mouse position, so val and mouseClicked act on the entry highlighted
 * by the latest paint.
 */
public int		sel;		// index of the fraction under the mouse, or -1
n[]					savelist;
public int			wantdenom;
onesum[]			savesums;
public static final byte ERROR=0;
public static final byte CONTINUE=1;
public static final byte END=2;

public getfraction2(n[] list){
	this.list=list;
	listlen=list.length;
}

public void paint(Graphics g,int x,int y,int w,int h){
int	oldsel=-1;
	if(lastw != w){
		nspec = new n.nspec();
		String s="";
		// The font is sized once per entry on a growing string; only the last call, on all entries
		// each preceded by two spaces, decides the final font.
		for(int i=0;i<listlen;i++){
			s=s+"  "+list[i].toString();
			n.sizefont(new String[] {s}, nspec, 	w,h);
		}
		lastw=w;
		numw=nspec.m.charWidth('4');
		dy=(int)((double)(numh/2)+(double)(nspec.m.getAscent()/2));
//		find actualw
		actualw=0;
		for(int i=0;i<listlen;i++){
			// Each entry adds its width plus one digit width of gap, e.g. widths 20, 30 and 25
			// with numw 8 give actualw 99.
			actualw+=list[i].width(nspec)+numw;
		}
	}
	g.setFont(nspec.f);
	g.setColor(Color.black);
int	boxh;
int	boxy;
int mx;
//			find box within which labels are drawn
	if(centre){
		// For example, w 400 and actualw 100 shift x right by 150.
		x=x+(w/2)-(actualw/2);
	}
			mx=x+actualw;
		g.setColor(bg);
		boxh=Math.min(nspec.fm.getAscent()*2+4,h);
		boxy=y+(h/2)-(boxh/2);
		g.fillRect(x,boxy,actualw,boxh);
int x1=manager.mousexs;
int y1=manager.mouseys;
		int sx=x+(numw/2);
		int sx1=x+(numw/2);
		boolean first=true;
		for(int i=0;i<listlen;i++){
			int w1=list[i].width(nspec);
			// The hit area spans the entry plus half a gap on each side, over the full height h
			// rather than just the box.
			if(x1>=sx-numw/2 && x1 < sx+w1+(numw/2) && y1 >= y && y1 <=y+h){
				g.setColor(Color.red);
				g.fillRect(sx-numw/2,boxy,w1+numw+1,boxh);
				oldsel=i;
				g.setColor(Color.white);
			}
			else{
				g.setColor(Color.black);
			}
			list[i].paint(g,nspec,sx,y,w1,h);
			// A separator is drawn at the middle of the gap before every entry but the first.
			if(!first){
				g.setColor(manager.getBackground());
				g.drawLine(sx-(numw/2),boxy,sx-(numw/2),boxy+boxh);
			}
			first=false;
			sx+=w1+numw;
		}
		sel=oldsel;
//		draw title
		if(title != null){
String tl[]=u.splitString(title);
			g.setColor(Color.white);
int tab=manager.screenwidth/12;
			// The title goes right of the box with an arrow only if more than a third of the
			// screen width is free there; otherwise it goes above the box.
			if(manager.screenwidth-mx > manager.screenwidth/3){
//					title to the right of the box, with an arrow
				if(tf == null || u.getdim(tl,tm,0).width > (manager.screenwidth-mx)-tab) {
					tf=sharkGame.sizeFont(tl,(manager.screenwidth-mx)-tab,boxh);
					tm=manager.getFontMetrics(tf);
				}
				g.setFont(tf);
				for(int i=0;i<tl.length;i++){
					g.drawString(tl[i],mx+tab,boxy+(boxh/2)-((tm.getHeight()*tl.length)/2)+(i*tm.getHeight())+tm.getAscent());
				}	// all lines
				g.fillPolygon(u.arrow(mx,boxy,tab,boxh,Math.PI));
				sayit=title;
				sayitrect=new Rectangle(mx+tab,boxy+(boxh/2)-((tm.getHeight()*tl.length)/2),u.getdim(tl,tm,0).width,tm.getHeight()*tl.length);
			}
			else{
//					title on one line above the box
				if(tf == null) {
					tf=sharkGame.sizeFont(new String[] {title},(manager.screenwidth)/2,boxh);
					tm=manager.getFontMetrics(tf);
				}
				g.setFont(tf);
				g.drawString(title,sx1+actualw/2-(tm.stringWidth(title)/2),boxy-tm.getHeight()+tm.getAscent());
				sayit=title;
				sayitrect=new Rectangle(sx1+actualw/2-tm.stringWidth(title)/2,boxy-tm.getHeight(),tm.stringWidth(title),tm.getHeight());
			}
		}
	}

public n val(){
	if(sel >= 0){
		return(list[sel]);
	}
	return(null);
}

public void mouseClicked(int x1,int y1){
	if(sel >= 0){
		update(list[sel]);
	}
}

public  void setlist(n[] list1){
	list=list1;
	listlen=list.length;
	// Forces paint to redo the layout for the new list.
	lastw=0;
}

public abstract void update(n v1);
}
