package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws a ratio as a picture. The spec constructor sets rr and draws a left and a right side. The
 * n constructor leaves rr null and draws one ratio from nn. paint chooses its branch by whether rr
 * is null.
 */
public class demoratio extends mover {
    int[] rr,rr1,rr2;
    int maxr;
    int rmax1,rmax2;
    byte rtype;
    sharkImage pic;
    Font f;
    FontMetrics m;
    public boolean nonum;
    public boolean nonum2;
    

    Color[] mixcols={new Color(255,0,0),new Color(0,255,0),new Color(0,0,255)};
    public picnmover[] picn;
    mover[] mo;
    Color[] col;
    String ss;
    int[] ratio;
    public int factor;  //for problems like 3/4 = 6/8, where one thing needs to be multiplied by a factor
    sharkImage im;
    int maxv;
    n nn;  //if we are doing ratios between numbers, this is the number we are imitating.
    int lastw1;
    String showratio;
    
    //do we want the user to change something to match the object on the left side?
    public boolean vary;  
    public int varywhich;  //which part of the ratio is varied: 0 or 1
    nmover varynm;  //which thing that they can control or edit?  An n/1 value
    public n varywant;  //what value do we want them to move whatever to?  
    boolean showwant;  //say when to show the desired value
    
    static final byte COLOR3=0,BOX=1,BEAD2=2,BEAD3=3,RECT=4,TRIANGLE=5,TRIANGLE2=6;
    static final byte MAXFACTOR=6;
    static final byte MAXRATIO=6;
    static byte[] choice2={BEAD2,RECT};
    static byte[] choice3={COLOR3,BOX,BEAD3,TRIANGLE};
    String stimes;
    boolean justratio;
    //plusmirect: set up when drawing, a rectangle around each + or -, if we have moused there, add or subtract
    Rectangle[] plusmirect;
    okbutton okbutton;
    public boolean nobg;
    
    /**
     * @param spec ratio specification; the text between the parentheses is shown on the ok button
     */
    public demoratio(String spec,int w1,int h1,int xx,int yy,runMovers mo,boolean even,boolean notdragging) {
    	
    	justratio=fractionspec.hasjustratio();
    	
    	// spec must have '(' before ')'. A missing ')' makes indexOf return -1 and substring
    	// throw.
    	stimes=spec.substring(spec.indexOf('(')+1,spec.indexOf(')'));
    	rr=fractionspec.ratios(spec);
    	// A 5 entry rr holds two values per side at 1-2 and 3-4. Otherwise three per side at 1-3
    	// and 4-6. rr[0] is not read here.
    	rr1=rr.length==5?new int[]{rr[1],rr[2]}:new int[]{rr[1],rr[2],rr[3]};  //left side values
    	rr2=rr.length==5?new int[]{rr[3],rr[4]}:new int[]{rr[4],rr[5],rr[6]};  //right side values
    	// Integer division, so left 3 and right 6 gives 2. clickonplus expects every right value
    	// to be its left value times this.
    	factor=rr2[0]/rr1[0];
    	rmax1=u.max(rr1);
    	rmax2=u.max(rr2);
    	maxr=Math.max(rmax1,rmax2);
    	if(even) {
    		//raise the maximum to 5 times the largest left value,
    		//and set every value on the right side to a third of that maximum
    		maxr=rmax1*5;
    		for(int i=0;i<rr2.length;i++)
    			rr2[i]=maxr/3;
    	}
    	
        w=w1; h=h1;
        
        //adds a mover only for the purposes of finding the mouseDown, etc properties
        mo.addMover(this,xx,yy);
        
        //Choose from appropriate types of drawings, based on the number of things
        rtype=rr.length==5?choice2[u.rand(choice2.length)]:choice3[u.rand(choice3.length)];
        
        switch(rtype) {
        case BEAD2:
        	col=new Color[]{Color.red,Color.green};
        	break;
        case BEAD3:
        case COLOR3:
        	col=new Color[]{Color.red,Color.green,Color.blue};
        	break;
        case RECT:
        	col=new Color[]{u.brightcolor()};
        	pic=sharkImage.random("frame_");
        	pic.distort=true;
        	break;
        case BOX:
        	Color cc=u.fairlydarkcolor();
        	col=new Color[]{cc,cc.darker(),cc.brighter()};
        	ratio=getratio(3);
        	break;
        case TRIANGLE:
        	//check that the sides of each triangle can form a triangle
        	if(rr1[0]+rr1[1]<rr1[2]+1 || rr1[0]+rr1[2]<rr1[1]+1 || rr1[1]+rr1[2]<rr1[0]+1 ||
        	   rr2[0]+rr2[1]<rr2[2]+1 || rr2[0]+rr2[2]<rr2[1]+1 || rr2[1]+rr2[2]<rr2[0]+1	
        			)
        	{
        		//if any single side of either set is not shorter than
        		//the other two sides put together, draw a four sided figure instead
        		rtype=TRIANGLE2;
        	}
        	col=new Color[]{u.brightcolor()};
        	break;
        }
	}
    
    /**
     * @param _nn the ratio to show; its ratiotype chooses the kind of picture
     */
    public demoratio(n _nn,int w1,int h1,int xx,int yy,runMovers mo,boolean _vary,boolean notdragging) {
    	justratio=fractionspec.hasjustratio();
    	vary=_vary;
    	if(vary)
    		//choose between the two parts of the ratio
    		varywhich=u.rand(2);

    	nn=_nn;
    	// The two parts are the numerator and what remains of the denominator, so 3/8 gives 3:5
    	// and maxv 5.
    	maxv=Math.max(nn.v, nn.d - nn.v);
    	ratio=new int[]{nn.v, nn.d - nn.v};
        w=w1; h=h1;
        
        //what the user will see
        showratio=new n(nn.v,nn.d,(byte)10).display();
        
        //adds a mover only for the purposes of finding the mouseDown, etc properties
        mo.addMover(this,xx,yy);

        //This time decide on the ratios to be used immediately
        switch(nn.ratiotype) {
        case 60:
        	col=new Color[]{Color.red,Color.green};
        	break;
        case 61:
        	col=new Color[]{Color.red,Color.blue};
        	break;
        case 62:
        	col=new Color[]{Color.green,Color.blue};
        	break;
        case 63:
        	col=new Color[]{mixcols[0],mixcols[1]};
        	// Each channel is that part's share of 255, so 3/8 gives red 95 and green 159.
        	manager.bg=new Color((255*nn.v)/nn.d,(255*(nn.d-nn.v))/nn.d,0);
        	break;
        case 64:
	    	col=new Color[]{mixcols[0],mixcols[2]};
        	manager.bg=new Color((255*nn.v)/nn.d,0,(255*(nn.d-nn.v))/nn.d);
	    	break;
        case 65:
	    	col=new Color[]{mixcols[1],mixcols[2]};
        	manager.bg=new Color(0,(255*nn.v)/nn.d,(255*(nn.d-nn.v))/nn.d);
	    	break;
        case 66:
        	//the denominator is the power of ten given by the number of zeros in the unit name
        	int value10po=u.count(fractionspec.units[nn.unit], '0');
        	int value10p=u.tenpower[value10po];
        	n vv=new n(nn.v,value10p,(byte)1,nn.unit);
        	n dd=new n(nn.d-nn.v,value10p,(byte)1,nn.unit);
        	picn=new picnmover[2];
        	picn[0]=new picnmover(vv);
        	if(vary && varywhich==0)
        		//if we are varying whatever is on the left, this is the value wanted
        		varywant=vv;
        	else {
        		//if we are not varying whatever is on the left, put it there as a fraction thing
        		//put it into motion 500 milliseconds from now
        		if(notdragging)
        			picn[0].wantaction=sharkGame.gtime()+500;
        		else
        			picn[0].setfraction=vv;
        	}

        	//tell it where to go, based on this new info
            picn[0].manager=manager;
            // Just under half the width, so the two pictures fit side by side with a small gap.
            picn[0].w=w*63/64/2;
            picn[0].h=h*7/8;
            picn[0].fg=u.brightcolor();
            // Markers go on every picture except the one the user varies.
            picn[0].wantmarker=!vary || varywhich!=0 ? true : false;
            picn[0].disp=new byte[]{ 1,1 };
            picn[0].units=new byte[]{ nn.unit,nn.unit };
            picn[0].override=true;
            picn[0].fastaction=true;
            manager.addMover(picn[0],xx,yy);

            //same thing on the right
        	picn[1]=new picnmover(dd, picn[0].im);  //share the picture of the left one
        	if(vary && varywhich==1)
        		//if we are varying whatever is on the right, this is the value wanted
        		varywant=dd;
        	else {
        		if(notdragging)
        			picn[1].wantaction=sharkGame.gtime()+500;
        		else
        			picn[1].setfraction=dd;
        	}

        	//tell it where to go, based on this new info
            picn[1].manager=manager;
            picn[1].w=picn[0].w;
            picn[1].h=picn[0].h;
            picn[1].fg=picn[0].fg;
            picn[1].wantmarker=!vary || varywhich!=1 ? true : false;
            picn[1].disp=new byte[]{ 1,1 };
            picn[1].units=new byte[]{ nn.unit,nn.unit };
            picn[1].override=true;
            picn[1].fastaction=true;
            // Puts the right picture flush with the right edge of this mover.
            manager.addMover(picn[1],xx+w-picn[1].w,yy);
            break;
        case 67:
        	col=new Color[]{u.brightcolor()};
        	break;
        }
	}

    //choose num values with u.select and put them in random order
	int[] getratio(int num) {
		int[] dd=u.select(6,num);
		dd=u.shuffle(dd);
		return dd;
	}

	/**
	 * Reports the largest action value of the two pictures, or 0 when there are none.
	 */
	public int action() {
		int longest=0;
		if(picn!=null) {
			for(int i=0;i<picn.length;i++)
				longest=Math.max(longest,picn[i].action());
		}
		return longest;
	}

	public nmover vary() {
		vary=true;
		//expand range so that values are 50% larger than the original, or double, or more
		maxv=(maxv*(3+u.rand(3)))/2;
		nmover vv;
		if(picn!=null) {
			//let the user change the chosen picture, sharing its limits with the other one
			manager.setBackground((picn[0].im.getcolor(0)));
			vv=picn[varywhich].vv;
			picnmover vv1=picn[varywhich^1];
			
			vv.setvary();
			vv1.vv.allowfor=
				vv.allowfor=Math.max(picn[varywhich].maxallow, Math.min(picn[varywhich].minallow,vv.allowfor));
		}
		else {
			//otherwise make a control for the value being varied
			vv=varynm=new nmover(nn,(byte)1);
			// ratio[varywhich] still holds the starting value, because paint only changes it once
			// varynm is set here.
			varywant=new n(ratio[varywhich],1);
		}
		return vv;
	}
	/**
	 * Removes the pictures' own movers first, then the pictures, this mover and the ok button if
	 * one was made.
	 */
	public void removeall() {
		if(picn!=null) {
			for(int i=0;i<picn.length;i++) {
				picn[i].removeall();
            	manager.removeMover(picn[i]);
			}
		}
    	manager.removeMover(this);
    	if(okbutton!=null)
    		manager.removeMover(okbutton);
	}
	/**
	 * With pictures, the wanted value becomes a marker on the varied picture. Otherwise paint
	 * outlines it.
	 */
	public void mark() {
		if(picn!=null)
			picn[varywhich].vv.markers=new n[]{varywant};
		else
			showwant=true;
	}

	public void paint(Graphics g,int xx,int yy,int ow,int oh) {
		//change font if size is different
    	if(lastw1!=ow) {
    		lastw1=ow;
    		if(justratio)
    			f=sharkGame.sizeFont(new String[]{"10"}, ow/16, oh/24);
    		else
    			f=sharkGame.sizeFont(new String[]{" 10:10 "}, ow, oh/8);
    		m=manager.getFontMetrics(f);
    	}
		g.setFont(f);
    	g.setColor(Color.black);
		if(rr!=null) {
	    	if(rtype==COLOR3 || rtype==BEAD3) {
	    		// The ok button is made on the first paint, because its place depends on the
	    		// painted coordinates.
	    		if(vary && okbutton==null) {
	    			okbutton=new okbutton(xx+ow/2,yy+oh,manager);
	    		}
				rrdraw(g,rr1,xx       ,yy,ow/2,oh,ow/12,false);
				rrdraw(g,rr2,xx+ow/2  ,yy,ow/2,oh,ow/12,vary);
	    	}
	    	else if(rtype==BEAD2) {
	    		if(vary && okbutton==null) {
	    			okbutton=new okbutton(xx+ow/2,yy+oh,manager);
	    		}
				rrdraw(g,rr1,xx       ,yy,ow/2,oh,ow/8,false);
				rrdraw(g,rr2,xx+ow/2  ,yy,ow/2,oh,ow/8,vary);
	    	}
	    	else if(rtype==TRIANGLE || rtype==TRIANGLE2 || rtype==BOX) {
	    		// Example: oh=400 and maxr=8 give 50, ow=600 and maxima 4 and 6 give 30, so the
	    		// unit is 30.
	    		int hh=Math.min(oh/maxr,ow/2/(rmax2+rmax1));  //unit size that fits both the height and the width
	    		// Splits the width by the two largest values, so maxima 4 and 8 with ow=600 give a
	    		// left part 200 wide.
	    		int sep=ow*rmax1/(rmax1+rmax2);
	    		if(vary && okbutton==null) {
	    			okbutton=new okbutton(xx+sep,yy+oh,manager);
	    		}
				rrdraw(g,rr1,xx     ,yy,sep  ,oh,hh,false);
				rrdraw(g,rr2,xx+sep ,yy,ow-sep,oh,hh,vary);
	    	}
	    	else {
	    		int hh=Math.min(oh*7/8/maxr,ow*3/4/(rmax2+rmax1));  //unit size that fits both the height and the width
	    		int sep=ow*rmax1/(rmax1+rmax2);
	    		if(vary && okbutton==null) {
	    			okbutton=new okbutton(xx+sep,yy+oh,manager);
	    		}
				rrdraw(g,rr1,xx     ,yy,sep  ,oh,hh,false);
				rrdraw(g,rr2,xx+sep ,yy,ow-sep,oh,hh,vary);
	    	}
		}
		else {
			switch(nn.ratiotype) {
			case 60:
			case 61:
			case 62: {
				//x to left of middle, y to right
				int sep=ow/8;  //width of each column
				int hh=3*oh/4/maxv;  //height per number
				if(vary) {
					if(varynm==null)
						//nothing to control until vary() has been called
						return;
					// Mouse height above the baseline, in units of hh, sets the count, kept within
					// 1..maxv-1. With oh=400 and maxv=10, hh is 30, and 100 pixels above the
					// baseline gives 3.
					ratio[varywhich]=Math.max(1,Math.min(maxv-1, (13*oh/16+yy-manager.mouseys)/hh));
					varynm.fraction=new n(ratio[varywhich],1);
				}
				//center these pictures horizontally
				int x1=xx+ow/2-(sep+3)*ratio.length/2;
				// Columns are sep+3 apart, leaving a 3 pixel gap.
				for(int i=0,ys,ys1;i<ratio.length;i++,x1+=(sep+3)) {
					ys=yy+13*oh/16;
					g.setColor(col[i]);
					ys1=ys-hh;
					for(int j=0;j<ratio[i];j++,ys1-=hh)
						g.fillOval(x1,ys1,sep,hh);
	        		if(!nonum) {
						ys=yy+13*oh/16;
						g.setColor(Color.black);
		        		g.drawString(String.valueOf(ratio[i]),x1+sep/2-m.stringWidth(String.valueOf(ratio[i]))/2,ys-hh*ratio[i]);
	        		}
	        		if(showwant && i==varywhich) {
	    				ys=yy+13*oh/16;
	    				g.setColor(Color.white);
	    				g.drawRect(x1, ys-hh*varywant.v, sep, hh*varywant.v);
	    				String ww=String.valueOf(String.valueOf(varywant.v));
	    				if(varywhich==0)
	    					g.drawString(ww,x1-m.stringWidth(ww),ys-hh*varywant.v/2+m.getAscent()/2);
	    				else
	    					g.drawString(ww,x1+sep,ys-hh*varywant.v/2+m.getAscent()/2);
	        		}
				}
				break;
			}
			case 63:
			case 64:
			case 65: {
				//x to left of middle, y to right
				int sep=ow/8;  //width of each column
				int hh=3*oh/4/maxv;  //height per number
				int ys=yy+13*oh/16;
				if(vary) {
					if(varynm==null)
						//nothing to control until vary() has been called
						return;
					ratio[varywhich]=Math.max(1,Math.min(maxv-1, (13*oh/16+yy-manager.mouseys)/hh));
					varynm.fraction=new n(ratio[varywhich],1);
					if(nn.ratiotype==63)
						manager.bg=new Color(Math.min(255, (255*ratio[0])/nn.d),Math.min(255, (255*ratio[1])/nn.d),0);
					else if(nn.ratiotype==64)
	    				manager.bg=new Color(Math.min(255, (255*ratio[0])/nn.d),0,Math.min(255, (255*ratio[1])/nn.d));
					else 
						manager.bg=new Color(0,Math.min(255, (255*ratio[0])/nn.d),Math.min(255, (255*ratio[1])/nn.d));
				}
				//center these pictures horizontally
				int x1=xx+ow/2-sep*ratio.length/2;
				for(int i=0;i<ratio.length;i++,x1+=sep) {
					g.setColor(col[i]);
					g.fillRect(x1,ys-hh*ratio[i],sep,hh*ratio[i]);
					g.setColor(col[i].darker());
					g.drawRect(x1,ys-hh*ratio[i],sep,hh*ratio[i]);
	        		if(!nonum) {
	    				g.setColor(Color.black);
		        		String ss=String.valueOf(ratio[i]);
		        		// The number goes inside the bar when the bar is taller than a text line,
		        		// otherwise above it.
		        		if(hh*ratio[i]>m.getHeight())
		        			g.drawString(ss,x1+sep/2-m.stringWidth(ss)/2,ys-hh*ratio[i]/2+m.getAscent()/2);
		        		else
		        			g.drawString(ss,x1+sep/2-m.stringWidth(ss)/2,ys-hh*ratio[i]);
	        		}
	        		if(showwant && i==varywhich) {
	    				g.setColor(Color.white);
	    				g.drawRect(x1, ys-hh*varywant.v, sep, hh*varywant.v);
	    				String ss=String.valueOf(String.valueOf(varywant.v));
	    				if(varywhich==0)
	    					g.drawString(ss,x1-m.stringWidth(ss),ys-hh*varywant.v/2+m.getAscent()/2);
	    				else
	    					g.drawString(ss,x1+sep,ys-hh*varywant.v/2+m.getAscent()/2);
	        		}
				}
				break;
			}
			case 67: {
				int hh=Math.min(oh,ow)*3/4/maxv;
				if(vary) {
					if(varynm==null)
						//nothing to control until vary() has been called
						return;
					if(varywhich==0)
						ratio[varywhich]=Math.max(1,Math.min(maxv-1, Math.abs(yy+oh/2-manager.mouseys)/(oh/maxv)));
					else
						ratio[varywhich]=Math.max(1,Math.min(maxv-1, Math.abs(manager.mousexs-xx-ow/2)/(oh/maxv)));
					varynm.fraction=new n(ratio[varywhich],1);
				}
				// ratio[1] sets the width and ratio[0] the height.
				int cw=ratio[1]*hh;
				int ch=ratio[0]*hh;
				int ys=yy+oh*7/8/2-ch/2;
				int x1=xx+ow/2-cw/2;
				//x1,ys is the top left of the rectangle
				g.setColor(col[0]);
				g.fillRect(x1,ys,cw,ch);
        		if(!nonum) {
    				g.setColor(Color.black);
	        		String ss=String.valueOf(ratio[0]);
	        		g.drawString(ss,x1-m.stringWidth(ss),ys+ch/2+m.getAscent()/2);
	        		ss=String.valueOf(ratio[1]);
	        		g.drawString(ss,x1+cw/2-m.stringWidth(ss)/2,ys+ch+m.getAscent());
        		}
        		if(showwant) {
    				g.setColor(Color.white);
    				String ss=String.valueOf(String.valueOf(varywant.v));
    				if(varywhich==0) {
    					// A wanted height is recentered vertically. A wanted width is recentered
    					// horizontally and keeps ys.
    					ch=varywant.v*hh;
    					ys=yy+oh*7/8/2-ch/2;
    					g.drawRect(x1, ys, cw, ch);
    					g.drawString(ss,x1-m.stringWidth(ss),ys+ch/2+m.getAscent()/2);
    				}
    				else {
    					cw=varywant.v*hh;
    					x1=xx+ow/2-cw/2;
    					g.drawRect(x1, ys, cw, ch);
    					g.drawString(ss,x1+cw/2-m.stringWidth(ss)/2,ys+ch+m.getAscent());
    				}
        		}
				break;
			}
			default:
				break;
			}
		}
		// showratio is set only by the n constructor, so spec-built pictures never draw this line.
		if(!nonum2 && showratio!=null) {
			g.setColor(Color.black);
			g.setFont(f);
			xx=xx+ow/2;
			g.drawString(showratio,xx-m.stringWidth(showratio)/2,yy+oh*15/16+m.getAscent()/2);
		}
	}

	int gripping=-1;
	boolean growing;
	long gripat;
	long lastchange;
	
	/**
	 * @param vals the array of values being drawn (rr1 or rr2)
	 * @param xx left of surrounding rectangle
	 * @param yy top of surrounding rectangle
	 * @param ww width of surrounding rectangle
	 * @param hh height of surrounding rectangle
	 * @param ssize size of a unit thing
	 */
	void rrdraw(Graphics g,int[] vals,int xx,int yy,int ww,int hh,int ssize,boolean doplusmi) {
		int ii=-1;
		
		//if we have been holding the mouse down on the same "+" or "-", keep changing the value
		if(doplusmi && gripping>=0 && mouseDown) {
			long now=sharkGame.gtime();
			if(now>gripat+1000 && now>lastchange+400) {
				if(growing) {
					vals[gripping]=Math.min(maxr,vals[gripping]+1);
				}
				else
					vals[gripping]=Math.max(2,vals[gripping]-1);
				lastchange=now;
				//stop repeating once a limit is reached
				if(vals[gripping]==2 || vals[gripping]==maxr)
					gripping=-1;
			}
		}
		else
			gripping=-1;
		
		//if there is somewhere to click on, this might be where we are clicking
		if(plusmirect!=null) {
			for(int i=0;i<plusmirect.length;i++) {
				if(plusmirect[i].contains(manager.mousexs, manager.mouseys)) {
					ii=i;
					break;
				}
			}
		}
		
		switch(rtype) {
		
		case COLOR3: {
				int tw=ssize;
				int wh=hh*3/4;  //wh=total height
				int yb=yy+hh/2+wh/2;
				// A unit height of wh/maxr lets the largest possible value fill the whole height.
				int yh=wh/maxr;
				int sum=vals[0]+vals[1]+vals[2];
				//draw a background in a color formed from the RGB mix of the figure:
				if(!nobg) {
					// Each channel is that value's share of 240, so 2,1,1 gives 120,60,60.
					g.setColor(new Color((vals[0]*240)/sum,(vals[1]*240)/sum,(vals[2]*240)/sum));
					g.fillRect(xx,yy,ww,hh);
				}
				int xx1=xx+ww/2-ssize*3/2;  //x to start drawing squares at
				//set up these arrays before drawing, since we can't control the order in which things are drawn
        		if(doplusmi && plusmirect==null)
        			plusmirect=new Rectangle[3];
        		for(int i=0,k;i<3;i++) {
        			k=yh*vals[i];
        			g.setColor(col[i]);
        			g.fillRect(xx1,yb-k,tw,k);
        			g.setColor(col[i].darker());
        			g.drawRect(xx1,yb-k,tw,k);
        			g.setColor(Color.black);
	        		String ss=String.valueOf(vals[i]);
	        		if(wh>m.getHeight()) {
	        			g.drawString(ss,xx1+tw/2-m.stringWidth(ss)/2,yb-k/2+m.getAscent()/2);
	        			if(doplusmi) {
	        				// Under the mouse, the stored rectangle is reused and not reassigned,
	        				// so the control keeps its place while the number beside it changes
	        				// width.
	        				if(ii==i)
	        					u.plusminus(g, m, plusmirect[i]);
	        				else
				        		plusmirect[i]=u.plusminus(g,m,xx1+tw/2+m.stringWidth(ss)/2,yy+hh/2+wh/2-k/2+m.getAscent()/2);
	        			}
	        		}
	        		else {
	        			g.drawString(ss,xx1+tw/2-m.stringWidth(ss)/2,yb-k-2);
	        			if(doplusmi) {
	        				if(ii==i)
	        					u.plusminus(g, m, plusmirect[i]);
	        				else
				        		plusmirect[i]=u.plusminus(g,m,xx1+tw/2+m.stringWidth(ss)/2,yb-k-2);
	        			}
	        		}
	        		xx1+=tw;
	        	}
	        	break;
		}
        	case BOX: {
        		// Depth is drawn at half its length across and a third of it upward, so the width
        		// is front plus half depth and the height is front plus a third of depth.
        		int tw=ssize*vals[1]+ssize*vals[2]/2;
        		int tw2=ssize*vals[1];

        		//box plus slanted top and side;  center the whole figure
        		int xx1=xx+ww/2-tw/2;
        		int wh=ssize*vals[0]+ssize*vals[2]/3;  //wh=total height
        		int yb=yy+hh/2+wh/2;  //yb=height of bottom of figure
        			
        			//x corners of the top and side faces
        			int ta=xx1+vals[1]*ssize;
        			int tb=ta+vals[2]*ssize/2;
        			int tc=tb-vals[1]*ssize*7/8;
        			
        			//y corners of the top and side faces
        			int ya=yb-vals[0]*ssize;
					int yc=ya-vals[2]*ssize/3;
					int yd=yc+vals[0]*ssize*7/8;
					
	        		if(doplusmi && plusmirect==null)
	        			plusmirect=new Rectangle[3];
	        		g.setColor(col[0]);
					g.fillRect(xx1,ya,tw2,ssize*vals[0]);
					g.setColor(col[2]);
					g.fillPolygon(new int[]{xx1,ta,tb,tc},new int[]{ya,ya,yc,yc},4);

					g.setColor(col[1]);
					g.fillPolygon(new int[]{ta,ta,tb,tb},new int[]{yb,ya,yc,yd},4);
					
					g.setColor(Color.black);
	        		String ss=String.valueOf(vals[0]);
	        		if(doplusmi) {
        				if(ii==0)
        					u.plusminus(g, m, plusmirect[0]);
        				else
				        	plusmirect[0]=u.plusminus(g,m,xx1-m.stringWidth(ss)-m.stringWidth("++"),(yb+ya)/2+m.getAscent()/2);
	        		}
	        		g.drawString(ss,xx1-m.stringWidth(ss),(yb+ya)/2+m.getAscent()/2);
	        		
	        		ss=String.valueOf(vals[1]);
	        		if(doplusmi) {
        				if(ii==1)
        					u.plusminus(g, m, plusmirect[1]);
	        			else
	        				plusmirect[1]=u.plusminus(g,m,(xx1+ta)/2+m.stringWidth(ss),yb+m.getAscent());
	        		}
	        		g.drawString(ss,(xx1+ta)/2-m.stringWidth(ss)/2,yb+m.getAscent());
	        		
	        		ss=String.valueOf(vals[2]);
	        		if(doplusmi) {
	        			if(ii==2) {
        					u.plusminus(g, m, plusmirect[2]);
        					u.drawbeside(g,m,ss,ta,yb,tb,yd);
	        			}
	        			else
	        				plusmirect[2]=u.drawbesideplus(g,m,ss,ta,yb,tb,yd);
	        		}
	        		else
	        			u.drawbeside(g,m,ss,ta,yb,tb,yd);

	        		break;
        	}
        	case BEAD2: {
				int tw=ssize;
				int wh=hh*3/4;  //wh=total height
				int yb=yy+hh/2+wh/2;
				int yh=wh/maxr;
				int xx1=xx+ww/2-ssize;  //x to start drawing beads at
				//set up these arrays before drawing, since we can't control the order in which things are drawn
        		if(doplusmi && plusmirect==null)
        			plusmirect=new Rectangle[2];
        		for(int i=0;i<2;i++) {
        			int y1=yb;
        			for(int j=0;j<vals[i];j++) {
        				y1-=yh;
	        			g.setColor(col[i]);
	        			g.fillOval(xx1,y1,tw,yh);
	        			g.setColor(col[i].darker());
	        			g.drawOval(xx1,y1,tw,yh);
        			}
	        		g.setColor(Color.black);
	        		String ss=String.valueOf(vals[i]);
					g.drawString(ss,xx1+tw/2-m.stringWidth(ss)/2,y1-2);
					if(doplusmi) {
        				if(ii==i)
        					u.plusminus(g, m, plusmirect[i]);
        				else
		        			plusmirect[i]=u.plusminus(g,m,xx1+tw/2+m.stringWidth(ss)/2,y1-2);
					}
					xx1+=tw;
	        	}
	        	break;
        	}
        	case BEAD3: {
				int tw=ssize;
				int wh=hh*3/4;  //wh=total height
				int yb=yy+hh/2+wh/2;
				int yh=wh/maxr;
				int xx1=xx+ww/2-ssize*3/2;  //x to start drawing beads at
				//set up these arrays before drawing, since we can't control the order in which things are drawn
        		if(doplusmi && plusmirect==null)
        			plusmirect=new Rectangle[3];
        		for(int i=0;i<3;i++) {
        			int y1=yb;
        			for(int j=0;j<vals[i];j++) {
        				y1-=yh;
	        			g.setColor(col[i]);
	        			g.fillOval(xx1,y1,tw,yh);
	        			g.setColor(col[i].darker());
	        			g.drawOval(xx1,y1,tw,yh);
        			}
	        		g.setColor(Color.black);
	        		String ss=String.valueOf(vals[i]);
					g.drawString(ss,xx1+tw/2-m.stringWidth(ss)/2,y1-2);
					if(doplusmi) {
        				if(ii==i)
        					u.plusminus(g, m, plusmirect[i]);
        				else
		        			plusmirect[i]=u.plusminus(g,m,xx1+tw/2+m.stringWidth(ss)/2,y1-2);
					}
					xx1+=tw;
	        	}
	        	break;
        	}
        	case RECT: {
        		int sep=ssize;  //size of one unit
        		int xx1=xx+ww*9/16-vals[1]*sep/2;
        		int tw=sep*vals[0];
        		int wh=sep*vals[1];
        		int yy1=yy+hh/2-tw/2;
        		if(doplusmi && plusmirect==null)
        			plusmirect=new Rectangle[2];
	    		pic.paint(g,xx1,yy1,wh,tw);
	    		//draw number next to box
        		g.setColor(Color.black);
        		String ss=String.valueOf(vals[0]);
        		if(doplusmi) {
        			if(ii==0)
        				u.plusminus(g, m, plusmirect[0]);
        			else
				        plusmirect[0]=u.plusminus(g,m,xx1-m.stringWidth(ss)-m.stringWidth("++"),yy1+tw/2+m.getAscent()/2);
        		}
        		//keep the number from going off the left edge
				g.drawString(ss,Math.max(0,xx1-m.stringWidth(ss)),yy+hh/2-tw/2+tw/2+m.getAscent()/2);
				ss=String.valueOf(vals[1]);
        		if(doplusmi) {
        			if(ii==1)
        				u.plusminus(g, m, plusmirect[1]);
        			else
        				plusmirect[1]=u.plusminus(g,m,xx1+m.stringWidth(ss)/2,yy+hh/2-tw/2+tw+m.getAscent());
        		}
				g.drawString(ss,xx1+wh/2-m.stringWidth(ss)/2,yy+hh/2-tw/2+tw+m.getAscent());
        		break;
        	}
        	case TRIANGLE: { 
        		//base is vals[0]; a is the x offset of the top corner, b the height
        		int a=(ssize*(vals[2]*vals[2]-vals[1]*vals[1]+vals[0]*vals[0]))/(vals[0]*2);
        		int b=((int)Math.sqrt(ssize*ssize*vals[2]*vals[2]-a*a));
        		// Width covers the base and also an apex that lies left of 0 or right of the base
        		// end, so centering uses the full figure.
        		int w1=Math.max(a,vals[0]*ssize)-Math.min(0,a);
        		//set up these arrays before drawing, since we can't control the order in which things are drawn
        		if(doplusmi && plusmirect==null)
        			plusmirect=new Rectangle[3];
        		//center the whole thing
        		int xx1=xx+ww/2-w1/2;
        		int yb=yy+hh/2+b/2;  //yb=height of bottom of figure
        			
        			int[] xx2={xx1,xx1+vals[0]*ssize,xx1+a};
        			int[] yy1={yb,yb,yb-b};
        			g.setColor(col[0]);
        			g.fillPolygon(xx2,yy1,3);
        			g.setColor(col[0].darker());
        			g.drawPolygon(xx2,yy1,3);
        			//draw number next to side
					g.setColor(Color.black);
	        		String ss=String.valueOf(vals[0]);
	        		if(doplusmi) {
	        			if(ii==0)
	        				u.plusminus(g, m, plusmirect[0]);
	        			else {
        					plusmirect[0]=u.plusminus(g,m,
	        						(xx2[0]+xx2[1])/2+m.stringWidth(ss)/2,yb+m.getAscent());
	        			}
	        		}
	        		g.drawString(ss,(xx2[0]+xx2[1])/2-m.stringWidth(ss)/2,yb+m.getAscent());

        			ss=String.valueOf(vals[1]);
	        		if(doplusmi) {
	        			if(ii==1) {
	        				u.plusminus(g, m, plusmirect[1]);
	        				u.drawbeside(g,m,ss,xx2[1],yy1[1],xx2[2],yy1[2]);
	        			}
	        			else {
	        				plusmirect[1]=u.drawbesideplus(g,m,ss,xx2[1],yy1[1],xx2[2],yy1[2]);
	        			}
	        		}
	        		else
	        			u.drawbeside(g,m,ss,xx2[1],yy1[1],xx2[2],yy1[2]);

        			ss=String.valueOf(vals[2]);
	        		if(doplusmi) {
	        			if(ii==2) {
        					u.plusminus(g, m, plusmirect[2]);
        					u.drawbeside(g,m,ss,xx2[2],yy1[2],xx2[0],yy1[0]);
	        			}
	        			else
	        				plusmirect[2]=u.drawbesideplus(g,m,ss,xx2[2],yy1[2],xx2[0],yy1[0]);
	        		}
	        		else
	        			u.drawbeside(g,m,ss,xx2[2],yy1[2],xx2[0],yy1[0]);

        			break;
        	}
        	case TRIANGLE2: {
        		//set up these arrays before drawing, since we can't control the order in which things are drawn
        		if(doplusmi && plusmirect==null)
        			plusmirect=new Rectangle[3];
        		//center the whole thing
        		int w1=ssize*Math.max(vals[0],vals[2]);
        		int h1=vals[1]*ssize;
        		int xx1=xx+ww/2-w1/2;
        		int yb=yy+hh/2+h1/2;  //yb=height of bottom of figure
        			
        			//four sided figure: bottom vals[0], right side vals[1], top vals[2]
        			int[] xx2={xx1,xx1+vals[0]*ssize,xx1+vals[0]*ssize,xx1+ssize*(vals[0]-vals[2])};
        			int[] yy1={yb,yb,yb-h1,yb-h1};
        			g.setColor(col[0]);
        			g.fillPolygon(xx2,yy1,4);
        			g.setColor(col[0].darker());
        			g.drawPolygon(xx2,yy1,4);
        			//draw number next to side
					g.setColor(Color.black);
	        		String ss=String.valueOf(vals[0]);
	        		if(doplusmi) {
	        			if(ii==0)
	        				u.plusminus(g, m, plusmirect[0]);
	        			else {
        					plusmirect[0]=u.plusminus(g,m,
	        						(xx2[0]+xx2[1])/2+m.stringWidth(ss)/2,yb+m.getAscent());
	        			}
	        		}
	        		g.drawString(ss,(xx2[0]+xx2[1])/2-m.stringWidth(ss)/2,yb+m.getAscent());

        			ss=String.valueOf(vals[1]);
	        		if(doplusmi) {
	        			if(ii==1)
	        				u.plusminus(g, m, plusmirect[1]);
	        			else
	        				plusmirect[1]=u.plusminus(g,m,xx2[1]+m.stringWidth(ss),(yy1[1]+yy1[2])/2+m.getAscent()/2);
	        		}
	        		g.drawString(ss,xx2[1],(yy1[1]+yy1[2])/2+m.getAscent()/2);

        			ss=String.valueOf(vals[2]);
	        		if(doplusmi) {
	        			if(ii==2)
	        				u.plusminus(g, m, plusmirect[2]);
	        			else
	        				plusmirect[2]=u.plusminus(g,m,(xx2[3]+xx2[2])/2+m.stringWidth(ss)/2,yy1[3]);
	        		}
	        		g.drawString(ss,(xx2[3]+xx2[2])/2-m.stringWidth(ss)/2,yy1[3]);
					break;
			}
		}
	}
	
	/**
	 * Returns 0 when a + or - changed a value or nothing was hit. Returns 1 when the ok button is
	 * pressed and every right value equals its left value times factor. Returns 2 when it is
	 * pressed and any value differs. Clicks change rr2 within 1..maxr.
	 */
	public int clickonplus() {
		gripping=-1;
		if(plusmirect!=null) {
			int xx=manager.mousexs;
			int yy=manager.mouseys;
			for(int i=0;i<plusmirect.length;i++)
				if(plusmirect[i].contains(xx, yy)) {
					//upper half is the +, lower half the -
					if(growing=(yy<plusmirect[i].y + plusmirect[i].height/2)) {
						if(rr2[i]<maxr) {
							rr2[i]++;
							gripat=sharkGame.gtime();
							gripping=i;
							return 0;
						}
					}
					else if(rr2[i]>1) {
						rr2[i]--;
						gripat=sharkGame.gtime();
						gripping=i;
						return 0;
					}
				}
		}
		// Records the press position before the ok button check, so it is set on every path that
		// gets past the + and - rectangles.
		mx=manager.mousex;
		my=manager.mousey;
        if(okbutton!=null && okbutton.mouseOver) {
        	for(int i=0;i<rr2.length;i++)
        		if(rr2[i]!=rr1[i]*factor)
        			return 2;
        	return 1;
        }
        return 0;
	}
	
	class okbutton extends mover {
		String message;
		Font f;
		FontMetrics m;

		/**
		 * w and h are in the same 16384 per screen units the position is converted to, about a
		 * sixth of the width and an eighth of the height. The button is centered on xx with its
		 * bottom at yy.
		 */
		public okbutton(int xx,int yy,runMovers mo) {
			super(false);
			keepMoving=true;
			w=2730;
			h=4096/2;
			message=new String(mo.currgame.rgame.getParm("test"));
			mo.addMover(this,xx*16384/mo.screenwidth-w/2,yy*16384/mo.screenheight-h);
		}
		
		public void paint(Graphics g, int xx, int yy, int ow, int oh) {
			Rectangle vv=new Rectangle(xx,yy,ow,oh);
			if(f==null) {
				// The font is sized once from message and then kept.
				f=sharkGame.sizeFont(null,g,message,ow*3/4,oh/2);
				m=manager.getFontMetrics(f);
			}
			g.setFont(f);
			g.setColor(Color.orange);
			g.fillRect(xx,yy,ow,oh);
			g.setColor(Color.black);
			xx+=ow/2;
			// stimes goes in the upper half and message in the lower half.
			g.drawString(stimes,xx-m.stringWidth(stimes)/2,yy+oh/4+m.getAscent()/2);
			g.drawString(message,xx-m.stringWidth(message)/2,yy+oh*3/4+m.getAscent()/2);
			u.buttonBorder(g,vv,Color.red,!mouseDown);
		}
	}

}
