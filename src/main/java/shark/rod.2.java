package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;

public class rod extends mover
{	public rodspec spec;
static public class rodspec
{	
	public boolean numinside;
	public boolean vert,showindividual,show3d,selectgroup,selectpart,canadd;
	public boolean mousecontrol;
	public boolean linerods,surround;   // rods must be arranged in a row
	public byte allow;
	public byte numpos;
	public Font font,bigfont;
	public FontMetrics m,mb;
    public n.nspec nspec,bignspec;
    public int unit;  // size of one element
    public int dim,inc3d;
    public int numberh,numberw;  // height and width of the number section
    int incx,incx2,incy,maxht;
    public int lborder=4,rborder=4,tborder=4,bborder=4;  // special borders around rods
    public byte blockwhere;
    public Color invisiblecolor;
}
        rod[] group;
        public int createnew;  // if non-zero, the number of new rods that can be created
        public int creatednew;   // the number of new rods created so far
        public int val;
        /**
         * -1 means no target. After a group target is reached it is set to 0.
         */
        public int target=-1; 		// initially no target
        public int type; 	// type of rods, eg 10, 100  (thus: this even when we have broken a rod into units we remember whose rod it was)
        public int splitoff,splitx,splity;  // if > 0, then split this much off to drag from splitx, splity
        public int unith,unitw;
        public rod[] splitup;  // if not null the rod is shown split up
        public int x1,x4,y1,y4;    // corners displayed
        public boolean pickupall;  // pick up all rods of this type together
        public boolean collecting;  // we are dragging here
        boolean selectedfordrop;
        Point lastSelectedPointRod; 

    public void mouseClicked(int mx,int my) {
        // Only every second call acts: the first records the point and returns, and the second
        // clears it and carries on.
        if (lastSelectedPointRod == null) {
            lastSelectedPointRod = new Point(mx, my);
            return;
        }
        
        lastSelectedPointRod = null;
        
        if (pickupall)
        {
            // nothing attached yet: pick this one up
            if (manager.mousemovertot == 0)
            {
                manager.attachToMouse(this);
                collecting = true;
                testdrop(type);
                return;
            }
            // if found it is added
            // if we have all 10 we can add new
            if (collecting)
            {  // remember this rod can currently carry many!!!!!
                for (int i = 0; i < manager.mtot; i++)
                    if (manager.m[i] instanceof rod)
                    {
                        rod r2 = (rod) manager.m[i];
                        if (r2.type!=type)
                            continue;
                        if (r2.underMouseMover())
                        {
                            // Reaching ten of this type carries over. Example: type 1, val 7,
                            // r2.val 5 gives 12, so this rod keeps 2 and a rod of type 10 gains
                            // 10.
                            if (val + r2.val >= type * 10)
                            {
                                setval(val + r2.val - type * 10);

                                rod gotten = null;
                                for (int j = 0; j < manager.mousemovertot; j++)
                                {
                                    rod r3 = (rod) manager.mousemovers[j];
                                    if (r3.type == type * 10)
                                    {
                                        r3.setval(r3.val + r3.type);
                                        gotten = r3;
                                        break;
                                    }
                                }
                                if (gotten == null)
                                {
                                    // No rod of the next type is being carried yet, so a full one
                                    // is made. It is placed just left of this rod with its bottom
                                    // edge level with this rod's bottom.
                                    rod gotten2 = new rod(type * 10, type * 10,spec);
                                    // Pixel size converted to the 1/16384-of-screen units used by
                                    // x, y, w and h. Example: unitw 1, unit 20 and screenwidth
                                    // 1024 give 320.
                                    gotten2.w = gotten2.unitw * spec.unit * 16384 / manager.screenwidth;
                                    gotten2.h = gotten2.unith * spec.unit * 16384 / manager.screenheight;

                                    gotten2.x = x - gotten2.w;
                                    gotten2.y = y + h - gotten2.h;

                                    manager.attachToMouse(gotten2);
                                }
                                r2.kill = true;
                                testdrop(type);
                                return;
                            }

                            r2.kill = true;       // make sure the old one is gone!!
                            setval(val + r2.val);
                            testdrop(type);

                            return;
                        }
                    }
            }
            return;
        }

        // if it has moved we either add it to a neighbour or we convert to a part rod
        if (manager.movesWithMouse(this))
        {
            if (createnew != 0)
            {
                // With several rods carried, only the first one handles the drop, so the new rods
                // are created once.
                if (this != manager.mousemovers[0])
                    return;  // just work from the principal one

                // check what we are dropping on
                for (int i = 0; i < manager.mtot; i++)
                    if (manager.m[i] instanceof rod)
                    {
                        rod r2 = (rod) manager.m[i];
                        for (int j = 0; j < manager.mousemovertot; j++)
                        {
                            rod r3 = (rod) manager.mousemovers[j];
                            // The check uses the pixel corners. Landing on any rod cancels the
                            // creation.
                            if (r3.x4 > r2.x1 && r3.x1 < r2.x4 && r3.y4 > r2.y1 && r3.y1 < r2.y4)
                                return;   // do nothing
                        }
                    }
                    else
                    {
                        mover m2 = manager.m[i];
                        for (int j = 0; j < manager.mousemovertot; j++)
                        {
                            rod r3 = (rod) manager.mousemovers[j];
                            if (r3.x4 > m2.x * manager.screenwidth / 16384 && r3.x1 < (m2.x + m2.w) * manager.screenwidth / 16384 && r3.y4 > m2.y * manager.screenheight / 16384 && r3.y1 < (m2.y + m2.h) * manager.screenheight / 16384)
                            {
                                // Landing on another kind of mover passes the click to it instead.
                                m2.mouseClicked(0, 0);
                                return;
                            }
                        }
                    }

                // now check numbers
                if (creatednew >= createnew)
                {  // not allowed
                    manager.currgame.error();
                    manager.currgame.errorscore();
                    noise.groan();
                    return;
                }
                //  add the movers
                for (int j = 0; j < manager.mousemovertot; j++)
                {
                    rod r3 = (rod) manager.mousemovers[j];

                    manager.addMover(new rod(r3), ((mover) manager.mousemovers[j]).x, ((mover) manager.mousemovers[j]).y);
                }
                creatednew++;
                return;

            }
            else
            {  // see if on top of a part rod
                int mid = y + h / 2;
                boolean took = false;
                for (int i = 0; i < manager.mtot; i++)
                    if (manager.m[i] instanceof rod)
                    {
                        rod r2 = (rod) manager.m[i];
                        // Same acceptance rule as markmouseover: the same type, a single unit of
                        // r2's type, or a full rod landing on a partial r2.
                        if (!(type == r2.type  // allow pickup of same type
                                || val == r2.type  // allow pickup of smaller type
                                || val == r2.type * 10 && r2.val < r2.type * 10))
                            continue; // only take on partials

                        // Only the vertical centre of the dragged rod has to lie inside r2, while
                        // any horizontal overlap is enough.
                        if (r2.spec.canadd && x + w > r2.x && x < r2.x + r2.w && mid > r2.y && mid < r2.y + r2.h)
                        {
                            int t2 = val + r2.val;
                            // A rod already shown split up never simply adds. Further values are
                            // appended to its splits instead.
                            if (t2 <= r2.type * 10 && r2.splitup == null)
                            {   // fits
                                r2.setval(t2);
                                took = true;
                            }
                            else
                            {//doesn't fit! break up
                                if (!took)
                                {
                                    if (r2.splitup != null)
                                        r2.splitup(u.addint(r2.getsplits(), val));
                                    else if (val == r2.type * 10)
                                        r2.splitup(new int[]{val, r2.val});
                                    else
                                        r2.splitup(new int[]{r2.val, val});
                                    took = true;

                                }
                            }   // whether or not we have split, we need to redisplay the group
                            if (took)
                            {
                                redisplay(r2.group);
                                manager.finishwith(this);
                                return;
                            }
                        }


                    }

                // No rod took it. A full rod (for example val 10 with type 1) then turns into one
                // rod of the next type up.
                if (type * 10 == val)
                {  // a full rod becomes a rod of the next type up
                    manager.drop(this);
                    type = type * 10;
                    // The changes below are made to the spec returned by copyspec, not to the one
                    // passed in.
                    spec=copyspec(spec);
                    spec.mousecontrol=true;
                    spec.selectpart=true;
                    setval(val);
                }
                return;
            }
        }
        if (manager != null && spec.mousecontrol)
        {
            int done = 0;
            if (manager.mousemovertot == 0 && spec.selectpart && splitoff > 0)
            {
                rodspec spec0=copyspec(spec);
                spec0.surround=false;
                spec0.bborder=0;
                spec0.tborder=0;
                spec0.rborder=0;
                spec0.lborder=0;
                		
                rod m4 = new rod(splitoff, type,spec0);
                // splitx and splity are pixels and are converted to 1/16384 screen units.
                m4.x = (splitx) * 16384 / manager.screenwidth;
                m4.y = (splity) * 16384 / manager.screenheight;
                m4.w = m4.unitw * spec0.unit * 16384 / manager.screenwidth;
                m4.h = m4.unith * spec0.unit * 16384 / manager.screenheight;
                manager.attachToMouse(m4);

                splitup = null;
                
                // The rest stays here. ended is reset so this rod remains active.
                setval(val - splitoff);

                ended = false;
                return;
            }
            else if (manager.mousemovertot == 0 && group != null && spec.selectgroup)
            {   // find target first, then split, then redisplay
                rod[] targets = findtarget();

                if (targets != null)
                {
                    for (int i = 0; i < targets.length; i++)
                        for (int j = 0; j < group.length; j++)
                        {
                            rod r2 = group[j];
                            // Only a single-unit rod (val == type) that makes the target total
                            // exactly is moved. The target is then set to 0, leaving it above
                            // neither the -1 default nor any pending target.
                            if (targets[i].type == r2.type&&  targets[i].target>0 && r2.val == r2.type && targets[i].val + r2.val == targets[i].target)
                            {
                                targets[i].setval(targets[i].val + r2.val);
                                targets[i].target = 0;
                                done = 1;
                                break;
                            }
                        }
                    if (done != 0)
                        redisplay(targets);
                    return;
                }
                else
                {
                    for (int i = 0; i < group.length; i++)
                        if (createnew != 0)
                            manager.attachToMouse(group[i]);
                        else
                            manager.attachToMouse(new rod(group[i]));		// for purposes of this we copy the rod
                    return;
                }
            }
            else if (manager.mousemovertot == 0 && spec.selectpart && splitoff > 0)
            {
                rodspec spec0=copyspec(spec);
                spec0.surround=false;
                spec0.bborder=0;
                spec0.tborder=0;
                spec0.rborder=0;
                spec0.lborder=0;
                rod m4 = new rod(splitoff, type,spec0);
                m4.x = splitx - (spec.incx - spec.lborder) * spec.unit * 16384 / manager.screenwidth;
                m4.y = splity - (spec.incy - spec.tborder) * spec.unit * 16384 / manager.screenheight;
                m4.w = m4.unitw * spec0.unit;
                m4.h = m4.unith * spec0.unit;
                manager.attachToMouse(m4);
                val -=splitoff;
                ended = false;
                return;
            }
            else if (manager.mousemovertot == 0 && group == null && spec.selectgroup)
            {
                rod targets[] = findtarget();
                if (targets != null)
                {
                    if (targets[0].spec.linerods)
                    {   // we have found a group overlapping the one selected.. we are going to turn units into a row, while making sure all still fits..
                        int tval = totval(targets);

                        int target2 = targets[0].target;
                        // Only a move that keeps the total heading for target2 is accepted, judged
                        // digit by digit. Example: target2 346 and tval 340 accept val 6; tval 343
                        // accepts val 1; tval 306 accepts val 10, because 0 tens is below 4.
                        if ((val < 10 && (val == target2 % 10 && tval % 10 == 0 || val == 1 && tval % 10 < target2 % 10)) || (val == 10 && tval % 100 / 10 < target2 % 100 / 10) || (val == 100 && tval / 100 < target2 / 100))
                        {
                            removeMovers(targets);
                            rod[] newone = linerods(targets[0].manager, targets[0].spec, tval + val, 256, 0, 15872,1365);
                            // When the target is reached the new rods keep the default target of
                            // -1, meaning no target.
                            if (tval + val != target2)
                                for (int i = 0; i < newone.length; i++)
                                    newone[i].target = targets[0].target;
                        }
                        else
                        {
                            noise.groan();
                            manager.currgame.error();
                            manager.currgame.errorscore();
                        }
                        return;
                    }

                    for (int i = 0; i < targets.length; i++)
                        if (targets[i].type == type&&  targets[i].target>0 && targets[i].type == type &&(targets[i].val == 0 && val == targets[i].target || val / type == 1 && targets[i].val + val <= targets[i].target))
                        {
                            targets[i].setval(targets[i].val + val);
                            done = 1;
                            break;
                        }
                    if (done != 0)
                    {
                        int i;
                        for (i = 0; i < targets.length; i++)
                            if (targets[i].target != targets[i].val)
                                break;
                        // Every target has reached its value, so all are cleared to -1.
                        if (i == targets.length)  // finished
                        {
                            for (int j = 0; j < targets.length; j++)
                                targets[j].target = -1;
                        }
                        redisplay(targets);
                        return;
                    }
                    else
                    {
                        noise.groan();
                        manager.currgame.error();
                        manager.currgame.errorscore();
                        return;
                    }
                }
            }
            else if (manager.mousemovertot > 0)
            {
                for (int i = 0; i < manager.mtot; i++)
                    if (manager.m[i] instanceof rod)
                    {
                        rod r2 = null;
                        rod r3 = (rod) manager.m[i];
                        // Only the first carried mover is tested against the rods on screen.
                        for (int j = 0; j < 1; j++)
                        {
                            if (j < manager.mousemovertot)
                                if (manager.mousemovers[j] instanceof rod)
                                {
                                    r2 = (rod) manager.mousemovers[j];
                                    // Overlap is tested in 1/16384 screen units, and touching
                                    // edges count.
                                    if (r2.x + r2.w >= r3.x && r2.x <= r3.x + r3.w  && r2.y + r2.h >= r3.y &&	r2.y <= r3.y + r3.h)
                                    {
                                        // A single carried rod of the same type, or of ten times
                                        // r3's type, joins r3 directly while the total stays below
                                        // 20 of r3's type.
                                        if (manager.mousemovertot == 1 && r3.spec.selectpart && (r3.type == r2.type ||  r3.type == r2.type / 10) && r3.val + r2.val < 20 * r3.type)
                                        {
                                            r3.val += r2.val;
                                            r2.manager.finishwith(r2);
                                            redisplay(r3.group);
                                            return;
                                        }
                                        else if (r3.spec.canadd)
                                        {
                                            rod r1 = null;
                                            // work only if a rod of the group has room
                                            for (int k = 0; k < manager.mousemovertot; k++)
                                                if (manager.mousemovers[k] instanceof rod)
                                                {
                                                    // If no rod in r3's group has room for r2's value,
                                                    // the whole drop is abandoned. This needs r3.group
                                                    // to be non-null.
                                                    for (int l = 0;; l++)
                                                    {
                                                        if (l >= r3.group.length)
                                                            return;
                                                        r1 = r3.group[l];
                                                        if (r1.type == r2.type && r1.val + r2.val < 10 * r1.type)
                                                            break;
                                                    }

                                                }
                                            // for each of the rods being moved
                                            for (int k = 0; k < manager.mousemovertot; k++)
                                            {
                                                rod r4 = (rod) manager.mousemovers[k];
                                                if (manager.mousemovers[k] instanceof rod)
                                                    // on each of the rod elements
                                                    for (int l = 0; l < r3.group.length; l++)
                                                    {
                                                        r1 = r3.group[l];
                                                        if (r1.spec.canadd && r1.type == r4.type && r1.val + r4.val < 10 * r1.type)
                                                        {
                                                            r1.val += r4.val;
                                                            r1.manager.finishwith(r4);
                                                        }

                                                    }
                                            }
                                            redisplay(r1.group);
                                        }
                                    }
                                }
                            return;
                        }
                    }
            }


        }

    }
    
    
    

 // mark the rods that the mouse movers would be dropped onto
 public static void markmouseover(runMovers manager)
 {  boolean found=false;
    for (int i=0;i<manager.mtot;i++)
 	   if (manager.m[i] instanceof rod)
 	   {
    	rod r2=(rod)manager.m[i];
    	r2.selectedfordrop=false;   // unmark
 		// Once one rod has been marked, later rods are only unmarked, so at most one rod is
 		// selected for drop.
 		if (!found)
 	        for (int j=0;j<manager.mousemovertot;j++)
 	        if (manager.mousemovers[j] instanceof rod)
 	        {
 	        	rod r1=(rod)manager.mousemovers[j];
 	        	// Vertical centre of the carried rod, matching the drop test in mouseClicked.
 	        	int r1y=r1.y+r1.h/2;
 	        	if ((r1.type==r2.type)
 	             ||(r1.val==r2.type)
 	             ||(r1.val==r2.type*10&&r2.val<r2.type*10)
 	             )
 	            if (r2.spec.canadd&&r1.x+r1.w>r2.x && r1.x<r2.x+r2.w && r1y>r2.y && r1y<r2.y+r2.h)
 			{r2.selectedfordrop=true;found=true;}
 	        }

 	   }
 }
 
 
 
 
 
  void testdrop(int type)
 {  
	 for (int i=0;i<manager.mtot;i++)
	 if (manager.m[i] instanceof rod)
	 {
		 rod r2=(rod)manager.m[i];
		 // While any live rod of this type remains, nothing is dropped.
		 if (r2.type==type&&!r2.kill) return;
	 }
 
 for (int i=0;i<manager.mtot;i++)
  if (manager.m[i] instanceof rod)
  {
	  rod r2=(rod)manager.m[i];
	  if (r2.underMouseMover())
	  {   // move off: if at left go right, otherwise go left
	      int max=0, min=manager.screenwidth;
	      for (int j=0;j<manager.mousemovertot;j++)
	      { 	
	    	 max=Math.max(max,((rod)manager.mousemovers[j]).x4); 
	    	
	    	 min=Math.min(min,((rod)manager.mousemovers[j]).x1);
	      }
		  // 8192 is half of 16384, so a rod in the left half is pushed to the right of the carried
		  // rods and any other rod to their left. The pixel edges are converted back to screen
		  // units.
		  if (r2.x<8192) r2.x=r2.tox=max*16384/manager.screenwidth; else r2.x=r2.tox=min*16384/manager.screenwidth-r2.w;
	  }
  }
 // Ends only if manager.drop removes mousemovers[0] and lowers mousemovertot.
 for (;manager.mousemovertot>0;)
 {  rod r2=(rod)manager.mousemovers[0];
 	r2.collecting=false;
 	// Dropped rods are reset so they can be picked up together again.
 	r2.pickupall=true;
 	manager.drop(r2);  
 }
 }

   
	/**
	 * True when nothing is carried and every rod holding a value is below ten of its type and all
	 * such rods share the same group array. A board with no values gives true.
	 */
	public static boolean allcombined(runMovers manager)
	{ rod[] gr=null;
	  if (manager.mousemovertot!=0) return false;
		for (int i=0;i<manager.mtot;i++)
	if (manager.m[i] instanceof rod)
			{rod r2=(rod)manager.m[i];
	             if (r2.val>0)
	             {  if (r2.val>=r2.type*10) return false;
	                if (gr!=null&&gr!=r2.group) return false;
	                gr=r2.group;
	             }
			}
		return true;
	}

	public static boolean onlyoneofeach(runMovers manager)
	{ boolean used[]=new boolean[10];
		if (manager.mousemovertot!=0) return false;
	    for (int i=0;i<manager.mtot;i++)
		if (manager.m[i] instanceof rod)
		{rod r2=(rod)manager.m[i];
		     if (r2.val!=0)
		     {  int l=u.numberlen(r2.type);
				if (used[l]) return false;
				else used[l]=true;
		     }
		}
		return true;
	}
	
	// if there is one, return it
	public static rod[] findlinerods(runMovers manager)
	{
		if (manager.mousemovertot!=0) return null;
		for (int i=0;i<manager.mtot;i++)
			if (manager.m[i] instanceof rod)
			{rod r2=(rod)manager.m[i];
		         	// The first linerods rod decides the result: its group is returned only when
		         	// it has no pending target (target < 0).
		         	if (r2.spec.linerods)
		         	{		if (r2.target<0)return r2.group;
		         			else return null;   // can't do ...
		         	}
			}
		return null;
	}
	
	public static boolean normal(runMovers manager)
	{
	  if (manager.mousemovertot!=0) return false;
		for (int i=0;i<manager.mtot;i++)
	if (manager.m[i] instanceof rod)
			{rod r2=(rod)manager.m[i];
	             // False as soon as any rod is split up or holds ten or more of its type.
	             if (r2.splitup!=null||r2.val>=r2.type*10) return false;
			}
		return true;
	}
      
}
