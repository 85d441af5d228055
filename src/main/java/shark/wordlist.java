package shark;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

public class wordlist extends JList {

    public static int demo_speed=0;
    static String speedl=u.gettext("demospeed","label");
    static String speedt=u.gettext("demospeed","tooltip");


    Window parent=sharkStartFrame.mainFrame;

    public static Color wlbgcol=new Color(248,248,255);

    public static Color bgcoloruse=wlbgcol;
    String database;
    boolean keepGroupings,splitting;
    public boolean shuffled,wholeextended;
    public boolean redrawing,split;
    boolean highlight,vowels;
    public boolean shapes;
    boolean areGroupings,unsplit,split4;
    boolean arePairs,areCompanions,areSingles;
    public boolean canextend;
    boolean changing=true;
    int wordtot;
    byte ordersel;
    public short []order;
    public word []words;
    static wordlist current;
    static fractionspec.dd fractionspeccurr;
    static DefaultListModel model=new DefaultListModel();
    static MouseListener orderaction=new MouseAdapter(){public void mouseReleased(MouseEvent e){if(current!=null && !current.changing){current.newselection(current.orderCB.getselected());}}};
    public static JCheckBox vowelsCB;
    public orderPanel orderCB;

    public orderPanel orderCB2;
    static sumpicture currpic;
    public static int multoption,divoption,addoption;
    static int defmultoption=Integer.parseInt(u.gettext("","multoption"));
    static String enddemo=u.gettext("","enddemo")+"    ";
    static          String demof=u.gettext("","demoof")+"   ";
    public static boolean unitstart;
    word selword;
    static final Color selbg=new Color(0,0,128);

    static final int MARGIN=4;
    static final int XMARGIN=14;
    static String yoursound,nosound;
    boolean splitchanged;

    String name;
    Font font;
    FontMetrics m;
    boolean temp;
    MouseMotionListener mousemotion=new MouseMotionAdapter(){
        public void mouseMoved(MouseEvent e){
            int index=locationToIndex(e.getPoint());
            if(index!=getSelectedIndex()){
                if(currpic!=null)removeCurrPic();
                setSelectedIndex(index);
            }
        }
    };
    int currsumnum;
    sum currsum;
    static onesum currOnesum;
    static String currtitle;
    topic currtopic;
    int []colpos;
    String []subtopics,subtopics2;
    public static boolean reverseflag;
    static int border=5;
    ImageIcon inorderonicon,inorderofficon,refreshicon,printicon,currencyicon,tempchangeicon,tempchangeicon_nondeafault;
    Dimension imageButDim=new Dimension(sharkStartFrame.screenSize.width/3/20,sharkStartFrame.screenSize.width/3/20);
    ImageIcon desconicon,descofficon;

    public wordlist(){
        ImageIcon tempicon;
        Image sprite;

        sprite=Toolkit.getDefaultToolkit().getImage(
            sharkStartFrame.publicPathplus+"sprites"+sharkStartFrame.separator+"refresh.png"
        );

        tempicon=new ImageIcon(sprite.getScaledInstance((int)imageButDim.getWidth(), (int)imageButDim.getHeight(), Image.SCALE_SMOOTH) );
        refreshicon=tempicon;

        sprite=Toolkit.getDefaultToolkit().getImage(
        sharkStartFrame.publicPathplus+"sprites"+sharkStartFrame.separator+"type_il48.png"
        );

        tempicon=new ImageIcon(sprite.getScaledInstance((int)imageButDim.getWidth(), (int)imageButDim.getHeight(), Image.SCALE_SMOOTH) );
        tempchangeicon=tempicon;

        sprite=Toolkit.getDefaultToolkit().getImage(
        sharkStartFrame.publicPathplus+"sprites"+sharkStartFrame.separator+"type_red_il48.png"
        );

        tempicon=new ImageIcon(sprite.getScaledInstance((int)imageButDim.getWidth(), (int)imageButDim.getHeight(), Image.SCALE_SMOOTH) );
        tempchangeicon_nondeafault=tempicon;

        sprite=Toolkit.getDefaultToolkit().getImage(
        sharkStartFrame.publicPathplus+"sprites"+sharkStartFrame.separator+"print_il48.png"
        );

        tempicon=new ImageIcon(sprite.getScaledInstance((int)imageButDim.getWidth(), (int)imageButDim.getHeight(), Image.SCALE_SMOOTH) );
        printicon=tempicon;

        sprite=Toolkit.getDefaultToolkit().getImage(
            sharkStartFrame.publicPathplus+"sprites"+sharkStartFrame.separator+"symbolsGREY_il48.png"
        );

        tempicon=new ImageIcon(sprite.getScaledInstance((int)imageButDim.getWidth(), (int)imageButDim.getHeight(), Image.SCALE_SMOOTH) );
        currencyicon=tempicon;

        sprite=Toolkit.getDefaultToolkit().getImage(
            sharkStartFrame.publicPathplus+"sprites"+sharkStartFrame.separator+"inorderON_il48.png"
        );

        tempicon=new ImageIcon(sprite.getScaledInstance((int)imageButDim.getWidth(), (int)imageButDim.getHeight(), Image.SCALE_SMOOTH) );
        inorderonicon=tempicon;

        sprite=Toolkit.getDefaultToolkit().getImage(
            sharkStartFrame.publicPathplus+"sprites"+sharkStartFrame.separator+"inorderOFF_il48.png"
        );

        tempicon=new ImageIcon(sprite.getScaledInstance((int)imageButDim.getWidth(), (int)imageButDim.getHeight(), Image.SCALE_SMOOTH) );
        inorderofficon=tempicon;

        sprite=Toolkit.getDefaultToolkit().getImage(
            sharkStartFrame.publicPathplus+"sprites"+sharkStartFrame.separator+"indescON_il48.png"
        );

        tempicon=new ImageIcon(sprite.getScaledInstance((int)imageButDim.getWidth(), (int)imageButDim.getHeight(), Image.SCALE_SMOOTH) );
        desconicon=tempicon;

        sprite=Toolkit.getDefaultToolkit().getImage(
            sharkStartFrame.publicPathplus+"sprites"+sharkStartFrame.separator+"indescOFF_il48.png"
        );

        tempicon=new ImageIcon(sprite.getScaledInstance((int)imageButDim.getWidth(), (int)imageButDim.getHeight(), Image.SCALE_SMOOTH) );
        descofficon=tempicon;



        if(current==null){
            setModel(model);
            setCellRenderer(new itempainter());
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            addMouseMotionListener(mousemotion);
            current=this;
        }else{
            temp=true;
            setModel(new DefaultListModel());
            setCellRenderer(new itempainter());
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        ordersel=0;
        if(!temp)addMouseListener(new MouseAdapter(){
            public void mouseReleased(MouseEvent e){
                int sel=locationToIndex(e.getPoint());
                mouseclick(sel);
            }
        });
        setBackground(bgcoloruse);
        setOpaque(true);
    }

    public static void setspeed(int n){
        rod.MOVETIME= 500+(8-n)*200;
        numberline.MOVETIME= 500+(8-n)*200;
        abacus.MOVETIME= 500+(8-n)*200;
        things.MOVETIME= 500+(8-n)*200;
        grid.MOVETIME= 500+(8-n)*200;
    }

    public void reset(){
        keepGroupings=false;
        wholeextended=false;
        vowels=false;
        highlight=false;
        split=false;
        splitting=false;
        shuffled=false;
        splitchanged=false;
        ordersel=0;
    }

    public void setup(topic t,String []pos){
        setup(t,pos,false);
    }

    public void setup(topic t,String []pos,boolean in){
        setup(t,pos,in,false);
    }

    public void setup(topic top,String []pos,boolean sameorder,boolean one){
        short i;

        currtopic=top;
        database=currtopic.databaseName;
        canextend=currtopic.canextend();
        if(shark_2.numbershark && (name==null||!name.equals(currtopic.name))){
            currsumnum=0;
            getsubtopiclist();
            if(subtopics!=null){
                for(i=0;i<subtopics.length;i++){
                    if(subtopics[i].length()>0 && subtopics[i].charAt(0)=='*'){
                        currsumnum=i;
                        if(u.switchmult){i++;
                            for(;i<subtopics.length;i++){
                                if(subtopics[i].length()>0 && subtopics[i].charAt(0)=='*'){
                                    currsumnum=i;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        name=currtopic.name;
        if(!redrawing){
            areSingles=false;
            areGroupings=false;
            keepGroupings=false;
            words=currtopic.getWords(null,canextend);
            for(i=0;i<words.length;i++){
                if(!canextend && words[i].companions==0){
                    areSingles=true;
                }
                if(words[i].companions>0 && (!areSingles || !words[i].paired)){
                    areGroupings=true;
                    break;
                }
            }
        }
        words=currtopic.getWords(pos,canextend && (shuffled||wholeextended));
        wordtot=words.length;
        changing=true;
        areSingles=false;
        areCompanions=false;
        arePairs=false;
        for(i=0;i<words.length;i++){
            if(words[i].companions>0){
                if(words[i].paired){
                    arePairs=true;
                }
            }else if(words[i].companions<=0){
                areSingles=true;
            }
            if(words[i].companions>0){
                areCompanions=true;
            }
        }
        buildTree(one);
        if(!redrawing && !temp){
            reverseflag=currsum.negatives;
            orderCB=new orderPanel();
        }
        order=u.select((short)wordtot,(short)wordtot);
        if(!sameorder && !temp)sharkStartFrame.mainFrame.scroller.setVerticalScrollBarPolicy(wholeextended?
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED:
                JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        if(currsum.aresums() && !currsum.isfraction && orderCB!=null && !sharkStartFrame.wantplayprogram
                && sharkStartFrame.mainFrame.usingsuperlist==null
                && !Demo_base.isDemo
                ){
            orderCB.varysum.setVisible(true);
        }


        ensureIndexIsVisible(0);
        if(!temp)fractionspeccurr=fractionspec.curr;
        changing=false;
    }

    public void setfont(){
        Dimension dim=temp?getParent().getSize():sharkStartFrame.mainFrame.scroller.getSize();
        if(dim.width==0)return;
        setfont(dim.width);
    }

    public void setfont(int width){
        String []s;
        Dimension dim=temp?getParent().getSize():sharkStartFrame.mainFrame.scroller.getSize();
        DefaultListModel model=(DefaultListModel)getModel();
        int height=model.getSize();
        if(height==0)height=8;
        setFixedCellHeight(dim.height/height);
        sharkStartFrame.wordfont.getName();
        sharkStartFrame.wordfont.getStyle();
        s=new String[model.getSize()];
        if(s.length==0)return;
        int phase=0;
        for(int i=0;i<model.getSize();i++){
            if(model.get(i) instanceof String){
                phase=1;
                if(fractionspec.hasjustratio ())s[i]=(String)model.get(i);
                else s[i]="4444444444444444444444444444444444444444444444444444444444444444444444444444444"
                    .substring(0,((String)model.get(i)).length());
            }
        }
        if(s.length==0)return;
        if(phase==0)return;
        font=sharkGame.sizeFont(s,dim.width,dim.height);
        m=this.getFontMetrics(font);
        for(int i=0;i<model.getSize();i++){s[i]=(String)model.get(i);}
        sp=new n.nspec();
        if(!fractionspec.hasvulgar()){
            if(fractionspec.hasfractions()&&
                    fractionspec.aresums&&
                    !fractionspec.compare&&
                    (fractionspec.curr.somemixed||fractionspec.curr.mixed||fractionspec.curr.overflow||fractionspec.curr.someoverflow)||
                    fractionspec.hasdecimals()&&fractionspec.curr.disp[0]==6||
                    fractionspec.haspercent()
                    ){
                n.sizefont(s,sp,width*7/8-MARGIN*2,dim.height);
            }else{
                n.sizefont(s,sp,width-MARGIN*2,dim.height);
            }
            int hashpos;
            // leave room for the trailing column that follows the '#'
            if((hashpos=s[s.length-1].indexOf('#'))>0){
                cols=n.cols(sp,s,width-sp.m.stringWidth(s[s.length-1].substring(hashpos)));
            }else{
                cols=n.cols(sp,s,width);
            }
        }
        setFixedCellWidth(-1);
        setFont(font);
    }

    void buildTree(){
        buildTree(false);
    }

    void buildTree(boolean one){
        jnode tempnode;

        colpos=null;
        DefaultListModel model=(DefaultListModel)getModel();
        clearSelection();
        if(wordtot==0)wordtot=words.length;
        model.removeAllElements();
        if(shark_2.numbershark){

            if(currtopic.superlist){
                redrawing=true;
                wordlist list=new wordlist();
                list.setup(currtopic.supert[currtopic.supernextsum],null);
                redrawing=false;
                currsum=list.currsum;
                currtopic.quiz=currtopic.supert[currtopic.supernextsum].quiz;
                subtopics=null;
            }else{
                if(subtopics==null){
                    if(currtopic.root.isreallyleaf2()){
                        currsum=new sum(currtopic.name,database,currtopic,-1,one);
                    }else currsum=new sum(currtopic.root,database,currtopic,-1);
                }else{
                    tempnode=(jnode)currtopic.root.getChildAt(currsumnum);

                    if(tempnode.isLeaf()){
                        currsum=new sum(tempnode.get(),database,currtopic,currsumnum,one);
                    }else currsum=new sum(tempnode,database,currtopic,currsumnum);
                }
            }
            setdisplay(currsum);
        }
    }

    public static void removeCurrPic(){
        if(currpic!=null){
            currpic.stop();
            currpic=null;
        }
    }

    void setdisplay(sum sum){
        setdisplay(sum,null);
    }

    void setdisplay(sum sum,DefaultListModel mod){
        int i,j,a,b,size=0,end=-1;
        int []nums=new int[0];
        String []s=null;
        String t;

        if(currpic!=null)currpic.stop();
        currpic=null;
        DefaultListModel model;
        if(mod==null){model=(DefaultListModel)getModel();
        }else model=mod;
        model.removeAllElements();
        Calendar []dates=null;
        if(sum.isfraction){
            s=fractionspec.getstring(1,8,true);
            if(fractionspec.hasvulgar())sp=new n.nspec();
        }else if(sum.istime){
            dates=timespec.getstring();
        }else{
            if(sum.aresums()){
                s=sum.display(dispsums=(shuffled?sum.shuffledgrouped(-1):sum.sorted(-1)));
                for(i=0;i<s.length;i++)s[i]=u.addcommas(s[i]);
                sum.align2(s);
                size=(short)s.length;
            }
            if(s==null){
                if(sum.negatives){
                    end=21;
                }else{
                    if((size=sum.maxnumbers())<=12){
                        end=size;
                    }else end=-1;
                }
            }else end=size;
            if(s==null)nums=shuffled?sum.shufflednum(end):sum.sortednum(end);
            if(end<0)end=size=nums.length;
        }
        if(dates!=null){
            for(i=0;i<dates.length;i++){
                sharkImage.imagefunc cl;
                try{
                    cl=(sharkImage.imagefunc)Class.forName("shark.clock").newInstance();
                }catch (ClassNotFoundException cNFE){return;}
                catch (InstantiationException iE){return;}
                  catch (Exception e){return;}
                cl.setup(new String []{"","digital","","time="+
                    dates[i].get(Calendar.HOUR_OF_DAY)+":"+
                    dates[i].get(Calendar.MINUTE)+":"+
                    dates[i].get(Calendar.SECOND)
                });
                model.addElement(cl);
            }
            setBackground(bgcoloruse);
        }else if(s!=null&&nums.length>0){
            for(i=0;i<Math.max(s.length,nums.length);i++){model.addElement(
                (i<s.length?s[i]:"")+"#  "+(i<nums.length?u.numberwithcommas(nums[i]):"")
            );}
            setBackground(bgcoloruse);
        }else if(s!=null&&nums.length==0){
            for(i=0;i<s.length;i++){model.addElement(s[i]);}
            setBackground(bgcoloruse);
        }else if(s==null&&nums.length>0){
            a=1;
            b=end;
            if(!sum.aresums() && sum.negatives){b=nums.length;
            }else if(end>12){a=end/10+1;b=10;}
            colpos=new int[a];
            for(i=0;i<b;i++){
                t="";
                for(j=0;j<a;j++){
                    t+="#";
                    if(i+j*b<nums.length)t+=u.numberwithcommas(nums[i+j*b]);
                }
                model.addElement(t);
            }
            for(i=0;i<nums.length;i++){
                colpos[i/b]=Math.max(colpos[i/b],u.numberlencommas(nums[i]));
            }
            for(i=1;i<a;i++){
                colpos[i]+=colpos[i-1]+1;
                setBackground(bgcoloruse);
            }
        }else setBackground(Color.lightGray);
    }

    boolean nochildren(jnode subtop){
         for(int i=0;i<subtop.getChildCount();){
           if(((jnode)subtop.getChildAt(i++)).get().length()>0)return false;
         }
         return true;
       }



    public void getsubtopiclist(){
        jnode tempnode;
        if(!currtopic.root.isLeaf() && !nochildren(currtopic.root)){
            tempnode=(jnode)currtopic.root.getChildAt(0);
            if(topic.getTypePos(tempnode.get())>=0){
                subtopics2=null;
                subtopics=null;
                return;
            }
            subtopics=new String[currtopic.root.getChildCount()];
            subtopics2=new String[subtopics.length];
            if(subtopics.length<2){
                subtopics2=null;
                subtopics=null;
                return;
            }
            for(int i=subtopics.length-1;i>=0;i--){
                tempnode=(jnode)currtopic.root.getChildAt(i);
                String subt=tempnode.get();
                if(topic.getTypePos(subt)>=0 || subt.startsWith("\\") || subt.trim().equals("")){
                    subtopics= u.removeString(subtopics,i);
                    subtopics2=u.removeString(subtopics2,i);
                    if(subtopics.length<2){
                        subtopics2=null;
                        subtopics=null;
                        return;
                    }
                }else{
                    subtopics[i]= subt;
                    if(subtopics[i].length()>0 && subtopics[i].charAt(0)=='*'){
                        subtopics2[i]=subtopics[i].substring(1);
                    }else subtopics2[i]=subtopics[i];
                }
            }
        }else{
            subtopics2=null;
            subtopics=null;
        }
    }

    public word []getvisiblewords(){
        int i;
        short s=(short)model.getSize();
        word []t=new word[s];
        for(i=0;i<s;i++){
            t[i]=((word)model.getElementAt(i));
        }
        return t;
    }

    short []sortwords(){
        short i,j,k,l,pos;
        short []order;
        short tot=(short)wordtot;
        short []list=new short[tot];
        System.arraycopy(this.order,0,list,0,tot);
        if(!shuffled){
            Arrays.sort(list);
        }else{
            if(!keepGroupings){
                u.shuffle(list);
            }else{
                k=0;
                if(areCompanions){
                    order=new short[tot];
                    for(i=0;i<wordtot;i++){
                        order[k++]=i;
                        if(words[i].companions>0)i+=words[i].companions;
                    }
                }else{
                    order=u.select((short)wordtot,(short)wordtot);
                    k=(short)wordtot;
                }
                u.shuffle(order,(short)0,k);
                l=0;
                for(i=0;i<k;i++){
                    j=l++;
                    list[j]=order[i];
                    if(words[order[i]].companions>0){
                        for(pos=0;pos<words[order[i]].companions;pos++){
                            list[l++]=(short)(order[i]+pos+1);
                        }
                        if(!words[order[i]].paired)u.shuffle(list,j,l);
                    }
                }
            }
        }
        return list;
    }

    void printlist(String typ){
        int i,off,offd,rowheight,y,cols;
        Dimension d;
        Graphics g;
        String subt,sl;
        PrintJob pj;
        Date da;
        SimpleDateFormat fmt;

        pj=Toolkit.getDefaultToolkit().getPrintJob(sharkStartFrame.mainFrame,"Printing word list:  "+typ,null);
        if(pj==null)return;
        g=pj.getGraphics();
        d=pj.getPageDimension();
        int usedheight=d.height*15/16;
        int usedwidth=d.width*7/8;
        int topmargin=(d.height-usedheight)/2;
        int sidemargin=(d.width-usedwidth)/2;
        da=new Date();
        y=topmargin;
        fmt=new SimpleDateFormat("");
        subt="Print of word list from WORDSHARK  requested at "+fmt.format(da)+""+new SimpleDateFormat("EEE dd MMM yyyy").format(da);

        sl="WORDSHARK is a product of Example Learning Ltd, 1 Sample Road, Exampleton.";
        Font font=sharkGame.sizeFont(g,new String[]{subt+"   "},usedwidth,usedheight/10);

        FontMetrics fontMetrics=g.getFontMetrics();
        y+=fontMetrics.getMaxAscent();
        String dat1="It is recommended for use in school and at home.";
        Font font2=sharkGame.sizeFont(g,new String[]{sl},usedwidth,fontMetrics.getHeight()*7/8);
        FontMetrics fontMetrics2=g.getFontMetrics();

        String []texts=new String[model.getSize()];
        for(i=0;i<texts.length;i++)
            texts[i]=((word)model.get(i)).v();
        cols=model.getSize()/20+1;
        offd=model.getSize()/cols+1;
        Font font3=sharkGame.sizeFont(g,texts,usedwidth/cols,(usedheight-fontMetrics.getHeight()*5-fontMetrics2.getHeight()*6)*texts.length/offd);
        FontMetrics fontMetrics3=g.getFontMetrics();
        g.setFont(font);g.setColor(Color.black);
        g.drawString(subt,sidemargin+(usedwidth-fontMetrics.stringWidth(subt))/2,y);
        y+=fontMetrics.getHeight();
        g.drawString("Word list is: "+typ,sidemargin,y);
        y+=fontMetrics.getHeight();
        if(wholeextended)
           g.drawString("Extended list(whole list)",sidemargin,y);
        else if(shuffled){
            if(canextend)
               g.drawString("Extended list(selected words)",sidemargin,y);
            else
               g.drawString("Standard list(not in order)",sidemargin,y);
        }else g.drawString("Standard list(in order)",sidemargin,y);
        y+=fontMetrics.getHeight()*2;

        g.setFont(font3);
        rowheight=fontMetrics3.getHeight();
        off=fontMetrics3.getMaxAscent();
        for(i=0;i<texts.length;i++)
            g.drawString(texts[i],sidemargin+i/offd*(usedwidth/cols),y+off+(i%offd)*rowheight);

        g.setFont(font2);
        g.drawString(sl,sidemargin,topmargin+usedheight-fontMetrics2.getHeight()*4);
        g.drawString(dat1,sidemargin,topmargin+usedheight-fontMetrics2.getHeight()*3);
        pj.end();
        pj.finalize();
    }

    String selectedElement,selecteddisplay;
    onesum[]dispsums;
    n.nspec sp;
    int []cols;

    void mouseclick(final int sel){
        String t;

        if(sel<0)return;
        if(currsum==null)return;
        spokenWord.flushspeaker(true);
        t=(String)((DefaultListModel)getModel()).getElementAt(sel);

        t= u.strip(t,',');
        selectedElement=t;
        if(fractionspec.hasjustratio ()){

            currtitle=t;
            currOnesum=new onesum(t.substring(0,t.indexOf(' ')));
        }else{
            int pos;
            if((pos=u.scanfor(t,sum.spectypes))>0){
                currOnesum=new onesum(t);
                currtitle=u.strip(t,'\uff80');
            }else{
                if((pos=t.indexOf('='))<0){
                    int hashpos;
                    if((hashpos=t.indexOf('#'))>=0){
                        t=t.substring(hashpos+1);
                    }
                    currOnesum=new onesum(new sum.calc((byte)0,t),null,0,currsum);
                }else{
                    int hashpos;
                    if((hashpos=t.indexOf('#'))>=0){
                        t=t.substring(0,hashpos);
                    }
                    int indexrem=0,rem=0;
                    if((indexrem=t.indexOf(onesum.remtext))>=0){
                        rem=Integer.parseInt(u.stripspaces2(t.substring(indexrem+onesum.remtext.length()+1)));
                        t=t.substring(0,indexrem-1);
                    }
                    currOnesum=new onesum(new sum.calc((byte)0,t.substring(0,pos)),new sum.calc((byte)0,t.substring(pos+1)),0,currsum);
                    if(rem>0)currOnesum.rem=rem;
                    currsum.choosemissing(currOnesum);
                    if(rem>0 && currOnesum.missing!=4)currOnesum.s=currOnesum.display();
                    selecteddisplay=" "+currOnesum.displaymissing();
                }
            }
        }
        new spokenWord.whenfree(0){
            public void action(){
                if(sharkStartFrame.gametot<=0){
                    if(wordlist.this.isVisible())try{
                        Point p=indexToLocation(sel),p2=indexToLocation(getFirstVisibleIndex()),p3;
                        if(ChangeScreenSize_base.isActive) p3=new Point(
                            wordlist.this.getLocationOnScreen().x-sharkStartFrame.mainFrame.getLocation().x,
                            wordlist.this.getLocationOnScreen().y-sharkStartFrame.mainFrame.getLocation().y);
                        else p3=wordlist.this.getLocationOnScreen();
                       addPicture(currOnesum,p3.x,p.y-p2.y+p3.y,selectedElement);
                        wordlist.this.repaint();
                    }catch(IllegalComponentStateException iE){}
                    return;
                }
            }
        };
    }

    void changewords(String t){
        int i;
        String stripped=u.stripslashes(t);
        splitchanged=true;
        for(i=0;i<words.length;i++)if(u.stripslashes(words[i].value).equals(stripped))words[i].value=new String(t);
        if(sharkStartFrame.currPlayTopic.splitwords==null){
            sharkStartFrame.currPlayTopic.splitwords=new String []{new String(t)};
            return;
        }
        for(i=0;i<sharkStartFrame.currPlayTopic.splitwords.length;i++){
            if(u.stripslashes(sharkStartFrame.currPlayTopic.splitwords[i]).equals(stripped)){
                sharkStartFrame.currPlayTopic.splitwords[i]=new String(t);
                return;
            }
        }
        sharkStartFrame.currPlayTopic.splitwords=u.addString(sharkStartFrame.currPlayTopic.splitwords,t);
    }

    void addsplits(word []words){
        int i,j;
        String t;
        if(sharkStartFrame.currPlayTopic.splitwords==null)return;
        for(i=0;i<words.length;i++){
            t=u.stripslashes(words[i].value);
            for(j=0;j<sharkStartFrame.currPlayTopic.splitwords.length;j++){
                if(u.stripslashes(sharkStartFrame.currPlayTopic.splitwords[j]).equals(t)){
                    words[i].value=new String(sharkStartFrame.currPlayTopic.splitwords[j]);
                    break;
                }
            }
        }
    }

    public static int addfirst(){
        if(addoption==1||runningGame.currGameRunner!=null&&runningGame.currGameRunner.getParm("addfromstart")!=null)
            return 1;
        else return 0;
    }

    public static boolean multoption2(onesum s){
        return multoption==2&&n.le(s.n_numbers[1],n.n12) || n.g(s.n_numbers[0],n.n12);
    }

    public byte paintOptions(){
        byte a=word.HIGHLIGHT;
        if(vowels)a=(byte)(a|word.VOWELS);
        if(split)a=(byte)(a|word.SPLIT);
        if(shapes)a=(byte)(a|word.SHAPE);
        return a;
    }

    public word []getList(){
        short i,j;
        short tot=(short)wordtot;
        short []neworder;

        if(wholeextended){
            neworder=sortwords();
        }else neworder=order;

        for(i=0,j=0;i<tot;i++){
            if(words[i].bad||words[i].value.indexOf('*')>=0||words[i].value.indexOf('{')>=0)continue;
            if(areSingles && words[i].paired)continue;
            j++;
        }
        word []list=new word[j];
        for(i=0,j=0;i<tot;i++){
            if(words[neworder[i]].bad||words[neworder[i]].value.indexOf('*')>=0||words[neworder[i]].value.indexOf('{')>=0)
                continue;
            if(areSingles && words[neworder[i]].paired)continue;
            list[j++]=new word(words[neworder[i]]);
        }
        return list;
    }

    public word []getNoSameSpell(){
        int i,j;

        word []list=getList();
        for(i=0;i<list.length;i++){
            if(list[i].value.indexOf('@')>0){
                for(j=0;j<i;j++){
                    if(list[i].v().equals(list[j].v())){
                        word []list1=new word[list.length-1];
                        System.arraycopy(list,0,list1,0,i);
                        if(i<list.length-1)System.arraycopy(list,i+1,list1,i,list1.length-i);
                        list=list1;
                        i--;
                        break;
                    }
                }
            }
        }
        return list;
    }

    public word []getNoSingles(){
        short i,j;
        short tot=(short)wordtot;
        short []neworder;

        if(wholeextended){
            neworder=sortwords();
        }else neworder=order;

        for(i=0,j=0;i<tot;i++){
            if(words[i].bad||words[i].value.indexOf('*')>=0||words[i].value.indexOf('{')>=0)continue;
            if(areSingles && words[i].paired)continue;
            if(words[i].v().length()>1)j++;
        }
        word []list=new word[j];
        for(i=0,j=0;i<tot;i++){
            if(words[neworder[i]].bad||words[neworder[i]].value.indexOf('*')>=0||words[neworder[i]].value.indexOf('{')>=0)
                continue;
            if(areSingles && words[neworder[i]].paired)continue;
            if(words[neworder[i]].v().length()>1)list[j++]=new word(words[neworder[i]]);
        }
        return list;
    }

    public word []getExtendedList(){
        int i,j;
        short tot=(short)words.length;

       for(i=0,j=0;i<tot;i++){
         if(words[i].bad||words[i].value.indexOf('*')>=0||words[i].value.indexOf('{')>=0)continue;
          j++;}
       word []list=new word[j];
       for(i=0,j=0;i<tot;i++){
         if(words[i].bad||words[i].value.indexOf('*')>=0||words[i].value.indexOf('{')>=0)continue;
          list[j++]=new word(words[i]);}
       return list;
    }

    public static String []getheadings(word [][]wl){
        String []temp;
        temp=new String[wl.length];
        for(short j=0;j<wl.length;j++)temp[j]=wl[j][0].heading.substring(8);
        return temp;
    }

    public static String getHeading(word []wl){
        for(short j=0;j<wl.length;j++)if(wl[j].heading!=null)return
           wl[j].heading.substring(8);

        return sharkStartFrame.currPlayTopic.headings[0];
    }

    public word []getAllWordsBoth(){
        return sharkStartFrame.currPlayTopic.getAllWordsBoth();
    }

    public word []getBadList(){
        return u.addWords(sharkStartFrame.currPlayTopic.getAllWords(false),sharkStartFrame.currPlayTopic.getBadWords());
    }

    public word []getBadList2(){
        return u.addWords(sharkStartFrame.currPlayTopic.getAllWords(true),sharkStartFrame.currPlayTopic.getBadWords());
    }

    public String []getPatterns(){
        short i,j;

        short tot=(short)wordtot;
        for(i=0,j=0;i<tot;i++){
            if(words[i].value.indexOf('*')>=0 && words[i].value.indexOf('{')<0)j++;
        }
        String []list=new String[j];
        for(i=0,j=0;i<tot;i++){
            if(words[i].value.indexOf('*')>=0 && words[i].value.indexOf('{')<0)list[j++]=words[i].value;
        }
        return list;
    }

    public word []getPairedList(String typ){
        short i,m,tot;
        short []neworder;
        word []list;
        word []oldwords;

        tot=(short)wordtot;
        boolean keep=keepGroupings;
        keepGroupings=true;
        neworder=sortwords();
        oldwords=this.words;
        for(i=0,m=0;i<tot;i++){
            if(this.words[i].companions==1){
                m+=2;
                i++;
            }
        }

        if(shuffled && m<6){
            this.words=sharkStartFrame.currPlayTopic.getWords(null,false);
            tot=(short)this.words.length;
            neworder=u.select(tot,tot);
            for(i=0,m=0;i<tot;i++){
                if(this.words[i].companions==1){
                    m+=2;
                    i++;
                }
            }
        }
        list=new word[m];
        for(i=0,m=0;i<tot;i++){
            if(this.words[neworder[i]].companions==1){
                list[m++]=new word(this.words[neworder[i]]);
                i++;
                list[m++]=new word(this.words[neworder[i]]);
            }
        }
        keepGroupings=keep;
        this.words=oldwords;

        return list;
    }

    public sentence []getsentences(word []w){
        short tot=(short)w.length,pos;
        sentence []s=new sentence[tot];
        for(pos=0;pos<tot;pos++)s[pos]=new sentence(w[pos].value,w[pos].database);
        return s;
    }

    public word []getPatternList(String patterns,short howmanypat,short howmanyext){
        short i,j,no;
        short []neworder;
        word []list;
        word []newlist;

        list=sharkStartFrame.currPlayTopic.getHeadedWords2(new String[]{patterns});
        newlist=new word[howmanypat+howmanyext];
        no=(short)(howmanypat+howmanyext);
        neworder=u.shuffle(u.select(no,no));
        for(i=0,j=0;i<list.length && howmanypat+howmanyext>0;i++){
            if(list[i].pat!=null){
                if(howmanypat>0){newlist[neworder[j++]]=list[i];howmanypat--;}
            }else{if(howmanyext>0){
                  newlist[neworder[j++]]=list[i];
                  howmanyext--;
                  }
            }
        }
        for(i=0;i<j && howmanypat+howmanyext>0;i++){
            if(newlist[neworder[i]].pat!=null){
                if(howmanypat>0){newlist[neworder[j++]]=newlist[neworder[i]];howmanypat--;}
            }else{if(howmanyext>0){
                  newlist[neworder[j++]]=newlist[neworder[i]];howmanyext--;
                  }
            }
        }
        if(howmanypat+howmanyext>0){list=newlist;newlist=new word[j];
            for(i=0,j=0;i<list.length;i++)if(list[i]!=null)newlist[j++]=list[i];
        }
        return newlist;
    }

    public static short fits(String target,String pattern){
        String t=target.toLowerCase(), p=pattern;
        String r,r1;
        short plen=(short)p.length(),tlen=(short)t.length();
        short i,j,res;

        if(p.charAt(0)=='*' && p.charAt(plen-1)=='*'){
            if((res=(short) t.indexOf(r=p.substring(1,plen-1)))>=0)return res;
            if(r.indexOf('-')<0 && r.indexOf('*')<0)return -1;
        }
        for(i=0;i<plen && i<tlen;i++){
            char pchar=p.charAt(i);
            if(pchar=='-' && "".indexOf(t.charAt(i))>=0)return -1;
            if(pchar!='-' && pchar!=t.charAt(i)){
                if(pchar=='*'){
                    if(i==plen-1)return (short)0;
                    r=p.substring(i+1);
                    char init=r.charAt(0);

                    r1=t.substring(i);
                    if(init=='-'){
                        for(j=0;j<r1.length();j++){
                            if((res=fits(r1.substring(j),r))>=0)return (short)(i+j+res);
                        }
                    }else{
                        while((j=(short)r1.indexOf(init))>=0){
                            if((res=fits(r1.substring(j),r))>=0)return (short)
                                (t.length()-r1.length()+j+res);
                            r1=r1.substring(j+1);
                        }
                    }
                }
                return -1;              // bad find
            }
        }
        if((i>=plen-1) &&
            (p.charAt(plen-1)=='*' || tlen==plen))
         return 0;
        else return -1;
    }

    public static void paintpat(    String t1,String p1,Graphics g,Color c1,Color c2,int x,int y){
        String t=t1,p=p1;
        short plen=(short)p.length(),tlen=(short)t.length();
        short i,j;
        String tlow=t1.toLowerCase();
        FontMetrics fm=g.getFontMetrics();
        g.setColor(c1);
        if(p.length()==0){
            g.drawString(t,x,y);
            return;
        }
        short res;

        if((res=fits(t,p))<0){
            g.drawString(t,x,y);
        }else{
            if(res>0){
                g.drawString(t.substring(0,res),x,y);
                x+=fm.stringWidth(t.substring(0,res));
            }
            for(i=0,j=res;j<tlen;j++){
                char ch=t.charAt(j),lc=tlow.charAt(j);
                char ch2=p.charAt(i);
                if(ch2=='*' && i<plen-1 &&
                        fits(t.substring(j),p.substring(i+1))>=0
                        )ch2=p.charAt(++i);
                if(lc==ch2){g.setColor(c2);i++;}
                else{
                    g.setColor(c1);
                    if(ch2=='-')i++;
                }
                g.drawChars(new char[]{ch},0,1,x,y);
                x+=fm.charWidth(ch);
            }
        }
    }

    public static short patternlen(String p1){
        short i,c;
        for(i=0,c=0;i<p1.length();i++){if(p1.charAt(i)!='*')c++;}
        return c;
    }

    public static void removePicture(){
        if(currpic!=null)currpic.stop();
        currpic=null;
    }

    public static boolean addPicture(onesum s,int x,int y,String selectedElement){
        if(currpic!=null)currpic.stop();
        currpic=null;
        if(!sharkStartFrame.studentList[sharkStartFrame.currStudent].wantpics)return false;
        if(fractionspec.decimalplaces()==3)return false;
        if(fractionspec.hascurrency()&&!fractionspec.compare)return false;
        if(sharkStartFrame.currPlayTopic.nodemo)return false;

       currpic=new sumpicture(s,x,y,selectedElement);
       return true;
    }

    public static boolean canaddPicture(){
        if(!sharkStartFrame.studentList[sharkStartFrame.currStudent].wantpics)return false;
        if(fractionspec.decimalplaces()==3)return false;
        if(fractionspec.hascurrency()&&!fractionspec.compare)return false;
        if(sharkStartFrame.currPlayTopic.nodemo)return false;

       return true;
    }

  public JDialog getdemooptionframe(int []flags){
      return new demooptionframe(flags);
   }

   public static word []getNormalWordlist(){
     short i;
     boolean uns=false;
     word []list,list0;
     list=new word[0];
     list0=topic.onlywords(sharkStartFrame.currPlayTopic.getWords(null,false));
     for(i=0;i<list0.length;i++){
       if(!list0[i].paired){
         uns=true;
         break;
       }
     }
     for(i=0;i<list0.length;i++){
       if(!(uns && list0[i].paired))list=u.addWords(list,list0[i]);
     }
     return list;
   }

   void newselection(int prevorder){
      if(changing)return;
      ordersel=(byte)prevorder;
      if(prevorder==0){
         wholeextended=false;
         keepGroupings=shuffled=false;
      }else if(canextend && (areGroupings && prevorder==3 || !areGroupings && prevorder==2)){
         keepGroupings=shuffled=false;
         wholeextended=true;
      }else{
         wholeextended=false;
         keepGroupings=areGroupings && prevorder==1;
         shuffled=true;
      }
      if(canextend){
         redrawing=true;
         setup(sharkStartFrame.currPlayTopic,null);
         redrawing=false;
      }else if(shark_2.numbershark && currsum.tempchange){
         setdisplay(currsum);
      }else buildTree();
      font=null;
   }

   static class addflags extends treepainter{
      public Component getTreeCellRendererComponent(
         JTree tree,
         Object value,
         boolean sel,
         boolean expanded,
         boolean leaf,
         int row,
         boolean hasFocus
         ){
         if(value==null)return this;
         String s=value.toString();
         if(s.length()>0){
            if(db.query(sharkStartFrame.studentList[sharkStartFrame.currStudent].name,s,(byte)2)>=0){
               s+=yoursound;
            }else if(db.query(sharkStartFrame.getPrimarySoundDb(sharkStartFrame.publicSoundLib),s,(byte)2)>=0){
            }else s+=nosound;
         }
         return super.getTreeCellRendererComponent(tree,s,sel,expanded,leaf,row,hasFocus);
      }
   }

   public JPanel getorderPanel(boolean orientationbottom){
      return orderCB2=new orderPanel(orientationbottom);
   }

   class orderPanel extends JPanel{
      ButtonGroup bg=new ButtonGroup();
      GridBagLayout gb=new GridBagLayout();
      GridBagConstraints gr=new GridBagConstraints();
      JButton varysum,refresh,print,reverse,inorder,changecurrency;
      boolean orientationbottom;

       orderPanel(){
          init();
       }

       orderPanel(boolean orientationtopbottom){
          this.orientationbottom=orientationtopbottom;
          init();
          }

       void init(){
          setBorder(BorderFactory.createEtchedBorder());
          setLayout(gb);
          int wide=wordlist.border*2;
          gr.gridx=0;
          gr.gridy=-1;
          gr.weighty=1.0;
          gr.weightx=1.0;
          gr.fill=GridBagConstraints.NONE;
          gr.anchor=GridBagConstraints.EAST;
          gr.insets=new Insets(orientationbottom?0:wordlist.border,orientationbottom?wordlist.border:0,orientationbottom?0:wordlist.border,orientationbottom?0:wordlist.border);
          JPanel panel=new JPanel(new GridBagLayout());
          add(panel,gr); gr.gridx=-1; gr.gridy=0;
          if(sharkStartFrame.currPlayTopic!=null && sharkStartFrame.currPlayTopic.canbeinorder){
             inorder=u.sharkButton();
             inorder.setToolTipText(u.gettext("wordlist_tooltips","inorder"));
             inorder.setPreferredSize(new Dimension((int)imageButDim.getWidth()+wide,(int)imageButDim.getHeight()+wide));
             inorder.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        boolean inorderdown=false;
                        JButton inorderb=(JButton)e.getSource();
                        if(inorderb.getIcon().equals(inorderonicon)){
                            inorderb.setIcon(inorderofficon);
                        }else{
                            inorderb.setIcon(inorderonicon);
                            inorderdown=true;
                        }
                        sharkStartFrame.currPlayTopic.inorder=inorderdown;
                    }
                }
            );
            panel.add(inorder,gr);
            setInOrder(false);
          }else{
             // a refresh button is only useful if the display changes between calls
             int []colpos=wordlist.this.colpos;
             DefaultListModel mod1=new DefaultListModel();
             setdisplay(currsum,mod1);
             Object []o1=mod1.toArray();
             setdisplay(currsum,mod1);
             Object []o2=mod1.toArray();
             setdisplay(currsum,mod1);
             Object []o3=mod1.toArray();
             wordlist.this.colpos=colpos;
             if(Arrays.equals(o1,o2) && Arrays.equals(o1,o3)){
             }else{
              refresh=u.sharkButton();
              refresh.setPreferredSize(new Dimension((int)imageButDim.getWidth()+wide,(int)imageButDim.getHeight()+wide));
              refresh.setIcon(refreshicon);
              refresh.setToolTipText(u.gettext("wordlist_tooltips","refresh"));
              refresh.addActionListener(new ActionListener(){
                 public void actionPerformed(ActionEvent e){
                    current.setdisplay(current.currsum);
                    sharkStartFrame.mainFrame.refreshgames();
                 }});
              panel.add(refresh,gr);
             }
          }
          if(currsum!=null && currsum.aresums()){
             print=u.sharkButton();
             print.setPreferredSize(new Dimension((int)imageButDim.getWidth()+wide,(int)imageButDim.getHeight()+wide));
             print.setIcon(printicon);
             print.setToolTipText(u.gettext("wordlist_tooltips","print"));
             print.addActionListener(new ActionListener(){
                 public void actionPerformed(ActionEvent e){
                    if(sharkStartFrame.currPlayTopic!=null)new pageofsums(currsum);
             }});
             panel.add(print,gr);
          }if(fractionspec.hascurrency()){
             changecurrency=u.sharkButton();
             changecurrency.setToolTipText(u.gettext("wordlist_tooltips","changecurrency"));
             changecurrency.setPreferredSize(new Dimension((int)imageButDim.getWidth()+wide,(int)imageButDim.getHeight()+wide));
             changecurrency.setIcon(currencyicon);
             changecurrency.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e)
                    {if(sharkStartFrame.currPlayTopic!=null){new localcurrency();}
                    }
                }
            );
            panel.add(changecurrency,gr);
          }if(!currsum.isfraction && !currsum.aresums()){
            reverse=u.sharkButton();
            reverse.setPreferredSize(new Dimension((int)imageButDim.getWidth()+wide,(int)imageButDim.getHeight()+wide));
             reverse.setToolTipText(u.gettext("wordlist_tooltips","reverse"));
            reverse.setIcon(descofficon);
            if(currsum.negatives){
                setReverse(true);
                do_reverse();
            }
            reverse.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                       boolean reversedown=false;
                       JButton reverseb=(JButton)e.getSource();
                       if(reverseb.getIcon().equals(desconicon)){
                           reverseb.setIcon(descofficon);
                       }else{
                           reverseb.setIcon(desconicon);
                           reversedown=true;
                       }
                       reverseflag=reversedown;
                       do_reverse();
                    }
                }
            );
            panel.add(reverse,gr);
          }else if(!sharkStartFrame.wantplayprogram && sharkStartFrame.mainFrame.usingsuperlist==null
                   && (!currsum.isfraction || sharkStartFrame.mainFrame.savefr!=null)
                    && !Demo_base.isDemo){
            varysum=u.sharkButton();
            varysum.setPreferredSize(new Dimension((int)imageButDim.getWidth()+wide,(int)imageButDim.getHeight()+wide));
            setVarySumIcon();
            varysum.setToolTipText(u.gettext("wordlist_tooltips","varysum"));
            varysum.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e)
                    {if(currsum.isfraction){
                        boolean allowclickpicture=!sharkStartFrame.mainFrame.savefr.isClickable;
                        sharkStartFrame.mainFrame.savefr.setClickable(allowclickpicture);
                        sharkStartFrame.mainFrame.savedemoopt.setClickable(allowclickpicture);
                        if(allowclickpicture==false){
                            sharkStartFrame.mainFrame.savefr.setup(fractionspec.curr.okbase);
                            sharkStartFrame.mainFrame.wordTree.setdisplay(sharkStartFrame.mainFrame.wordTree.currsum);
                            sharkStartFrame.mainFrame.wordTree.font=null;
                            sharkStartFrame.mainFrame.setupGametree(true);
                            if(fractionspec.curr.demosave!=null)demoopt.setup2(fractionspec.curr.demosave);
                            orderCB2.varysum.setIcon(tempchangeicon);
                            orderCB2.varysum.repaint();
                        }
                    }else{
                        if(currsum.sumlist!=null){currsum.sumlist[0].original=currsum;currsum=currsum.sumlist[0];}
                        currsum.tempchange=true;
                        currsum.currwordlist=current;
                        currsum.editsum1();
                        wordlist.this.font=null;
                    }}}
            );
            panel.add(varysum,gr);
          }
       }

       public void setVarySumIcon(){
           setVarySumIcon(false);
       }

       public void setVarySumIcon(boolean revertdemopref){
         ImageIcon icon;
         if(currsum.isfraction){
             boolean isdefault=true;
             for(int i=0;i<fractionspec.bases.length;i++){
                if(i<fractionspec.curr.okbase.length && fractionspec.curr.okbase[i]!=fractionspec.extrabase[i])isdefault=false;
             }if(fractionspec.curr.demosave!=null){
             if(demoopt.pie!=fractionspec.curr.demosave.pie)isdefault=false;
             if(demoopt.horz!=fractionspec.curr.demosave.horz)isdefault=false;
             if(demoopt.vert!=fractionspec.curr.demosave.vert)isdefault=false;
             if(demoopt.objects!=fractionspec.curr.demosave.objects)isdefault=false;
             if(demoopt.vary!=fractionspec.curr.demosave.vary)isdefault=false;
             if(demoopt.showobjects!=fractionspec.curr.demosave.showobjects)isdefault=false;
             if(demoopt.showsplits!=fractionspec.curr.demosave.showsplits)isdefault=false;
             }
             icon=isdefault?tempchangeicon:tempchangeicon_nondeafault;
         }else{
             icon=revertdemopref?tempchangeicon_nondeafault:tempchangeicon;
         }
         varysum.setIcon(icon);
         varysum.repaint();
       }

       void setReverse(boolean reversetrue){
        if(!reversetrue){
            reverse.setIcon(descofficon);
        }else{
            reverse.setIcon(desconicon);
        }
    }

    void setInOrder(boolean isinorder){
        if(!isinorder){
            inorder.setIcon(inorderofficon);
        }else{
            inorder.setIcon(inorderonicon);
        }
        sharkStartFrame.currPlayTopic.inorder=isinorder;
    }

       void do_reverse(){
         int i;
         Object []s2=new Object[model.getSize()];
         for(i=0;i<s2.length;i++){
           s2[i]=model.getElementAt(i);
          }
         model.removeAllElements();
         for(i=0;i<s2.length;i++){
           model.addElement(s2[s2.length-1-i]);
          }
       }

       int  getselected(){
           if(shark_2.numbershark){
               return !inorder.isSelected()?1:0;
           }else{
               int i;
               for(i=0;i<getComponentCount();i++){
                   if(((JRadioButton)getComponent(i)).isSelected()){
                       ordersel=(byte)i;
                       return i;
                   }
               }
           return -1;
       }
    }
    void setselected(int n){
        bg.setSelected((ButtonModel)getComponent(ordersel=(byte)n),true);
    }
  }

  class itempainter extends JLabel implements ListCellRenderer{
     Object o;
     int pos;
     boolean sel;

      itempainter(){
      setOpaque(true);
      }

      public Component getListCellRendererComponent(
              JList list,
              Object value,
              int index,
              boolean isSelected,
              boolean cellHasFocus
              ){
    o=value;
  setForeground(isSelected?Color.white:Color.black);
  setBackground(isSelected?selbg:bgcoloruse);
  sel=isSelected;
  pos=index;
  return this;
    }

      public void paint(Graphics g2){
        String t;
        int i,x;
        String s3;
        Rectangle rect=getBounds();
        if(!temp)fractionspec.curr=fractionspeccurr;
        if(wordlist.this.font==null)setfont();
        if(rect.height<getFixedCellHeight()){
            return;
        }
        g2.setColor(getBackground());
        g2.fillRect(0,0,rect.width,rect.height);
        g2.setColor(getForeground());
        g2.setFont(wordlist.this.font);
        ((Graphics2D)g2).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
         if(o instanceof sharkImage.imagefunc) ((sharkImage.imagefunc)o).paint(g2,XMARGIN,MARGIN,rect.width-2*XMARGIN,rect.height-2*MARGIN); else{
            if(o instanceof word) ((word)o).paint(g2,new Rectangle(MARGIN,0,rect.width-MARGIN*2  ,rect.height),paintOptions());
            if(o instanceof String){
                t=(String)o;
                int tpos;
                if((tpos=u.scanfor(t,sum.spectypes))>0){
                    if(fractionspec.hasvulgar1 ()){
                       new n(t.substring(0,t.indexOf(' '))).paintvulgar(g2,sp,MARGIN,MARGIN/2,rect.width-MARGIN*2,rect.height-MARGIN,null);
                    }else if(fractionspec.hasvulgar2 ()){
                        new n(t.substring(0,t.indexOf(' '))).paintv2(g2,sp,MARGIN,MARGIN/2,rect.width-MARGIN*2,rect.height-MARGIN);
                    }else if(fractionspec.curr!=null && (fractionspec.curr.activity==8||fractionspec.curr.activity==9||fractionspec.curr.activity==10||fractionspec.hasunits())){
                        n.paint(g2,sp,t,MARGIN,0,n.width(sp,t),rect.height);
                    }else{
                        if(n.width(sp,t)>rect.width){
                            setfont(rect.width);
                        }
                        n.paint(g2,sp,cols,t,MARGIN,0,n.width(sp,t),rect.height);
                    }
                }else  if(shark_2.numbershark && (tpos=t.indexOf('#'))>=0){
                    i=m.charWidth('9');
                    if(tpos<=0 && colpos!=null){
                        int last=1;
                        int thispos;
                        for(int j=0,len=colpos.length;j<len;j++){
                            thispos=t.indexOf('#',last);
                            if(thispos<0)thispos=t.length();
                            s3=t.substring(last,thispos);
                            drawString(g2,s3,MARGIN+colpos[j]*i-i*s3.length(),rect.height/2-m.getHeight()/2+m.getAscent());
                            last=thispos+1;
                        }
                    }else{
                        String s;
                        if(selectedElement==t){
                            s=selecteddisplay;
                            drawString(g2,s,MARGIN,rect.height/2-m.getHeight()/2+m.getAscent());
                        }else{
                            s=t.substring(0,tpos);
                            drawString(g2,s,MARGIN,rect.height/2-m.getHeight()/2+m.getAscent());
                        }
                        if(sel){
                            g2.setColor(Color.white);
                            g2.fillRect(x=MARGIN+i*(s.length()+1),0,rect.width-x,rect.height);
                        }
                        if(tpos<t.length()-3){
                            s3=t.substring(tpos+3);
                            if(s3.length()>0){
                               g2.setColor(Color.orange);
                            }
                            drawString(g2,s3,rect.width-MARGIN-i*s3.length(),rect.height/2-m.getHeight()/2+m.getAscent());
                        }
                    }
                }else{
                   if(selectedElement==t){
                       drawString(g2,selecteddisplay,MARGIN,rect.height/2-m.getHeight()/2+m.getAscent());
                   }else{
                       drawString(g2,t,MARGIN,rect.height/2-m.getHeight()/2+m.getAscent());
                   }
                   // box round the missing number of the sum
                   if((currsum==null || !currsum.isfraction) && dispsums!=null
                        && (dispsums[pos].missing!=dispsums[pos].ops.length()*2
                            || dispsums[pos].ops.indexOf('=')!=dispsums[pos].ops.length()-1)
                        && !dispsums[pos].gotdiv && t.indexOf('(')<0){
                        int pos1=u.scanfornot(t," ");
                        for(i=0;i<dispsums[pos].missing;i++){
                            if((pos1=t.indexOf(' ',pos1))<0)return;
                            do{
                                pos1++;
                            }while(pos1<t.length() && t.charAt(pos1)==' ');
                        }
                        i=m.charWidth('4');
                        int end;
                        for(end=pos1+1;end<t.length() && t.charAt(end)!=' ';end++){}
                        g2.drawRect(pos1*i+MARGIN,rect.height/2-m.getHeight()/2,(end-pos1)*i,m.getHeight()-1);
                   }
                }
            }else super.paint(g2);
        }
      }

        int[]adjustMissing(onesum []dispsums){
            int i,count,pos;
            String dispsum,t;

            dispsums=dispsums.clone();
            for(i=0;i<dispsums.length;i++){
                if(dispsums[i].s.indexOf("(")>=0 && dispsums[i].missing>=0){
                    dispsum=dispsums[i].s;
                    count=u.splitString(dispsum,"( ").length-1;
                    if((u.splitString(dispsum,") ").length-1)!=count)return null;
                    t=dispsum;
                    for(int j=0;j<count;j++){
                        if((pos=t.indexOf("( "))<=dispsums[i].missing)dispsums[i].missing+=2;
                        t=t.substring(pos+2);
                        if((pos=t.indexOf(") "))<=dispsums[i].missing)dispsums[i].missing+=2;
                    }
                    while((pos=t.indexOf("( "))>=0 && dispsums[i].missing<pos){
                        t=t.substring(pos);
                    }
                }
            }
            int []result={};
            for(i=0;i<dispsums.length;i++)result=u.addint(result,dispsums[i].missing);
            return result;
        }

        void drawString(Graphics g2,String s,int x,int y){
            char []ch;
            int i,j;
            String ch2="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            int pwidth=m.charWidth('4');

            if(fractionspec.hasjustratio ()){
                g2.drawString(s,x,y);
            }else{
                // each character is centred in a fixed-width cell, runs of letters are kept together
                ch=s.toCharArray();
                for(int k=0;k<ch.length;k++){
                    for(j=k;j<ch.length;j++)
                        if(ch2.indexOf(ch[j])<0)break;
                    if(j>k){
                        i=m.charsWidth(ch,k,j-k);
                        g2.drawChars(ch,k,j-k,x+pwidth*k+pwidth*(j-k)/2-i/2,y);
                        k=j-1;
                    }else{
                        g2.drawChars(ch,k,1,x+pwidth*k+pwidth/2-m.charWidth(ch[k])/2,y);
                    }
                }
            }
        }

   }

   static class xbutton extends JButton{
      xbutton(String id){
          super("");
      }

      public void paint(Graphics g){
         int size;
         super.paint(g);
         ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         g.setColor(Color.red);
         size=getHeight();
         int off=getWidth()-size;
         g.fillRect(off+2,2,size-4,size-4);
         g.setColor(Color.white);
         g.drawRect(off+1,1,size-2,size-2);
         g.drawRect(off+2,2,size-4,size-4);
         g.drawRect(off+3,3,size-6,size-6);
         ((Graphics2D)g).setStroke(new BasicStroke(1.0f));
         g.drawLine(off+1,1,off+size-3,size-2);
         g.drawLine(off+1,size-2,off+size-3,1);
         g.drawLine(off+2,1,off+size-2,size-2);
         g.drawLine(off+2,size-2,off+size-2,1);
         g.drawLine(off+3,1,off+size-1,size-2);
         g.drawLine(off+3,size-2,off+size-1,1);
         ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
      }
   }

   public class demooptionframe extends JDialog{
         GridBagLayout layout1=new GridBagLayout();
         GridBagConstraints grid2=new GridBagConstraints();
      JCheckBox unitsfirst;
        JRadioButton []multoptions,divoptions;
        JComboBox addoptions;
      static final int TYPE_MULT=0,TYPE_DIV=1,TYPE_ADD=2,TYPE_UNITSFIRST=3;
      boolean hasoption=false;

        demooptionframe(final int []type){
            super(runningGame.currGameRunner==null?
                (Window)sharkStartFrame.mainFrame
                :(Window)runningGame.currGameRunner.game
            );
            setResizable(false);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            int width=sharkStartFrame.screenSize.width*5/10;
            int height=sharkStartFrame.screenSize.height*3/6;
            setBounds(u2_base.adjustBounds(new Rectangle(
                (sharkStartFrame.screenSize.width-width)/2,
                (sharkStartFrame.screenSize.height-height)/2,
                width,
                height
            )));
            this.getContentPane().setLayout(layout1);
            setTitle(u.gettext("","title"));
            grid2.fill=GridBagConstraints.NONE;
            grid2.gridx=0;
            grid2.gridy=-1;
            grid2.gridheight=1;
            grid2.weighty=1.0;
            grid2.weightx=1.0;
            addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent e){
                    int code=e.getKeyCode();
                    if(code==KeyEvent.VK_ESCAPE){
                        dispose();
                    }
                }
            });
            if((currsum.gotadd&&currsum.maxnum()>10 ||
                currsum.gotsub&&currsum.maxnum()>10) && (type==null || u.inlist(type,TYPE_UNITSFIRST))){

                unitsfirst=u.CheckBox("unitsfirst2");
                unitsfirst.setSelected(unitstart=!student.option("unitsfirst"));
                unitsfirst.addActionListener(
                    new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            unitstart=unitsfirst.isSelected();
                            if(!unitstart){
                                student.setOption("unitsfirst");
                            }else{
                                student.clearOption("unitsfirst");
                            }
                            requestFocus();
                        }
                    }
                );
                getContentPane().add(unitsfirst,grid2);
            }
            if(currsum.gotmult && (type==null || u.inlist(type,TYPE_MULT))){
                int j,mt;
                String multoptionstring=u.gettext("multoptions2","label");

                String []multoptionsarray=u.splitString(multoptionstring),multoptionsmenu={multoptionsarray[0],"",""};

                multoption=student.optionint("multoption");
                if(multoption<0)multoption=defmultoption;
                mt=0;
                for(j=0;j<dispsums.length;j++){
                    if(dispsums[j].gotmult &&
                            dispsums[j].numbers[0]!=dispsums[j].numbers[1] &&
                            dispsums[j].numbers[1]!=dispsums[j].numbers[2] &&
                            dispsums[j].numbers[0]>1 &&
                            dispsums[j].numbers[1]>1 &&
                            dispsums[j].numbers[2]>1
                            ){
                        if(dispsums[j].ops.charAt(0)=='='){
                            if(dispsums[j].numbers[1]>10 || dispsums[j].numbers[2]>10){
                                mt=0;
                                break;
                            }
                            if(mt==0){
                                if(defmultoption==0){
                                    multoptionsmenu[1]=u.edit(multoptionsarray[1],dispsums[j].numbers[1],dispsums[j].numbers[2])
                                        +"  "+u.edit(multoptionsarray[2],dispsums[j].numbers[1],dispsums[j].numbers[2]);
                                    multoptionsmenu[2]=u.edit(multoptionsarray[1],dispsums[j].numbers[1],dispsums[j].numbers[2])
                                        +"  "+u.edit(multoptionsarray[2],dispsums[j].numbers[2],dispsums[j].numbers[1])
                                        +"  "+u.edit(multoptionsarray[3],dispsums[j].numbers[1],dispsums[j].numbers[2])
                                        ;
                                }else{
                                    multoptionsmenu[1]=u.edit(multoptionsarray[1],dispsums[j].numbers[1],dispsums[j].numbers[2])
                                        +"  "+u.edit(multoptionsarray[2],dispsums[j].numbers[1],dispsums[j].numbers[2]);
                                    multoptionsmenu[2]=u.edit(multoptionsarray[1],dispsums[j].numbers[1],dispsums[j].numbers[2])
                                        +"  "+u.edit(multoptionsarray[2],dispsums[j].numbers[2],dispsums[j].numbers[1]);
                                }
                                mt=1;
                            }
                        }else{
                            if(dispsums[j].numbers[0]>10 ||
                               dispsums[j].numbers[1]>10){
                                mt=0;
                                break;
                            }
                            if(mt==0){
                                if(defmultoption==0){
                                    multoptionsmenu[1]=u.edit(multoptionsarray[1],dispsums[j].numbers[0],dispsums[j].numbers[1])
                                        +"  "+u.edit(multoptionsarray[2],dispsums[j].numbers[0],dispsums[j].numbers[1]);
                                    multoptionsmenu[2]=u.edit(multoptionsarray[1],dispsums[j].numbers[0],dispsums[j].numbers[1])
                                        +"  "+u.edit(multoptionsarray[2],dispsums[j].numbers[1],dispsums[j].numbers[0])
                                        +"  "+u.edit(multoptionsarray[3],dispsums[j].numbers[0],dispsums[j].numbers[1])
                                        ;
                                }else{
                                    multoptionsmenu[1]=u.edit(multoptionsarray[1],dispsums[j].numbers[0],dispsums[j].numbers[1])
                                        +"  "+u.edit(multoptionsarray[2],dispsums[j].numbers[0],dispsums[j].numbers[1]);
                                    multoptionsmenu[2]=u.edit(multoptionsarray[1],dispsums[j].numbers[0],dispsums[j].numbers[1])
                                        +"  "+u.edit(multoptionsarray[2],dispsums[j].numbers[1],dispsums[j].numbers[0]);
                                }
                                mt=1;
                            }
                        }
                    }
                }
                if((!currsum.gotadd && !currsum.gotsub && !currsum.gotdiv && mt>0)){    //only show when no other options
                    JPanel multgroup=new JPanel(new GridBagLayout());
                    multgroup.setBorder(BorderFactory.createLineBorder(Color.black, 2));
                    getContentPane().add(multgroup,grid2);

                    mlabel_base mlb=new mlabel_base(u.gettext("multoptionmess1","label"));
                    multgroup.add(mlb,grid2);
                    mlb.setForeground(sharkStartFrame.fastmodecolor);
                    ButtonGroup bg=new ButtonGroup();
                    multoptions=new JRadioButton[3];
                    for(j=0;j<3;j++){
                        multoptions[j]=new JRadioButton(multoptionsmenu[j]);
                        bg.add(multoptions[j]);
                        multoptions[j].addActionListener(
                            new ActionListener(){
                                public void actionPerformed(ActionEvent e){
                                    for(int i=0;i<3;i++){
                                        if(multoptions[i].isSelected()){
                                            student.setOption("multoption",i);
                                            multoption=i;
                                            break;
                                        }
                                    }
                                    requestFocus();
                                }
                            }
                        );
                    }
                    grid2.anchor=GridBagConstraints.WEST;
                    multgroup.add(multoptions[1],grid2);
                    multgroup.add(multoptions[2],grid2);
                    multgroup.add(multoptions[0],grid2);
                    grid2.anchor=GridBagConstraints.CENTER;
                    multoptions[multoption].setSelected(true);
                }
            }

            if(currsum.gotdiv && (type==null || u.inlist(type,TYPE_DIV))){
                int j,mt;
                String divoptionstring=u.gettext("divoptions2","label");
                String []divoptionsarray=u.splitString(divoptionstring),divoptionsmenu=new String[2];

                divoption=student.optionint("divoption");
                if(divoption<0)divoption=0;
                mt=0;
                for(j=0;j<dispsums.length;j++){
                    if(dispsums[j].gotdiv &&
                            dispsums[j].numbers[0]!=dispsums[j].numbers[1] &&
                            dispsums[j].numbers[1]!=dispsums[j].numbers[2] &&
                            dispsums[j].numbers[0]>1 &&
                            dispsums[j].numbers[1]>1 &&
                            dispsums[j].numbers[2]>1
                            ){
                        if(dispsums[j].ops.charAt(0)=='='){
                            if(mt==0){
                                divoptionsmenu[0]=u.edit(divoptionsarray[0],dispsums[j].numbers[1],dispsums[j].numbers[2])
                                    +"  "+u.edit(divoptionsarray[1],dispsums[j].numbers[2],dispsums[j].numbers[1]);
                                divoptionsmenu[1]=u.edit(divoptionsarray[0],dispsums[j].numbers[1],dispsums[j].numbers[2])
                                    +"  "+u.edit(divoptionsarray[2],dispsums[j].numbers[1],dispsums[j].numbers[2]);
                                mt=1;
                            }
                            if(dispsums[j].numbers[2]>10 || dispsums[j].numbers[1]>10){
                                mt=0;
                                break;
                            }
                        }else{
                            if(mt==0){
                                divoptionsmenu[0]=u.edit(divoptionsarray[0],dispsums[j].numbers[0],dispsums[j].numbers[1])
                                  +"  "+u.edit(divoptionsarray[1],dispsums[j].numbers[1],dispsums[j].numbers[0]);
                                divoptionsmenu[1]=u.edit(divoptionsarray[0],dispsums[j].numbers[0],dispsums[j].numbers[1])
                                    +"  "+u.edit(divoptionsarray[2],dispsums[j].numbers[0],dispsums[j].numbers[1]);
                                mt=1;
                            }
                            if(dispsums[j].numbers[2]>10 || dispsums[j].numbers[1]>10){
                                mt=0;
                                break;
                            }
                        }

                    }
                }
                if(mt==0){
                }else{
                    JPanel divgroup=new JPanel(new GridBagLayout());
                    divgroup.setBorder(BorderFactory.createLineBorder(Color.black, 2));
                    getContentPane().add(divgroup,grid2);

                    mlabel_base mlb=new mlabel_base(u.gettext("divoptionmess1","label"));
                    divgroup.add(mlb,grid2);
                    mlb.setForeground(sharkStartFrame.fastmodecolor);
                    ButtonGroup bg=new ButtonGroup();
                    divoptions=new JRadioButton[2];
                    grid2.anchor=GridBagConstraints.WEST;
                    for(j=0;j<2;j++){
                        divoptions[j]=new JRadioButton(divoptionsmenu[j]);
                        bg.add(divoptions[j]);
                        divoptions[j].addActionListener(
                            new ActionListener(){
                                public void actionPerformed(ActionEvent e){
                                    for(int i=0;i<2;i++){
                                        if(divoptions[i].isSelected()){
                                            student.setOption("divoption",i);
                                            divoption=i;
                                            break;
                                        }
                                    }
                                    requestFocus();
                                }
                            }
                        );
                        divgroup.add(divoptions[j],grid2);
                    }
                    grid2.anchor=GridBagConstraints.CENTER;
                    divoptions[divoption].setSelected(true);
                }
            }
            if(currsum.gotadd && (type==null || u.inlist(type,TYPE_ADD))){
                String []arr;
                String instring=u.gettext("addoptions","label");
                arr=u.splitString(instring);
                addoption=student.optionint("addoption");
                if(addoption<0)addoption=0;
                addoptions=new JComboBox(arr);
                addoptions.setSelectedIndex(addoption);
                addoptions.addActionListener(
                    new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            int temp=addoptions.getSelectedIndex();
                            if(temp!=addoption){
                                addoption=temp;
                                student.setOption("addoption",addoption);
                            }
                            requestFocus();
                        }
                    }
                );

                getContentPane().add(new mlabel_base(u.gettext("addoptionmess","label")),grid2);
                getContentPane().add(addoptions,grid2);
            }
            JButton exitbutton=u.Button("do_exit");
            exitbutton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){dispose();}});
            getContentPane().add(exitbutton,grid2);
            this.addWindowListener(
              new WindowAdapter(){
                public void windowDeactivated(WindowEvent e){dispose();}}
            );
            validate();
            requestFocus();
        }
   }

    static byte chlist[]={0,1,2,3,4,5};
    static int chlast=-1;
    static byte prev=-1;
    static byte chlist2[]={0,1,2,3};
    static int chlast2=-1;
    static byte prev2=-1;

    public static byte choosetype(onesum s){
        n n2;
        if(fractionspec.hascurrency ())return 8;
        if(fractionspec.hasunits ()){
            picnmover p2=new picnmover(s.n_numbers[0]);
            if(p2.type==7)return 1;
            else if(p2.type>0)return p2.type;
        }
        if(fractionspec.haspercent () && fractionspec.curr.activity==4 )return 3;
        if(fractionspec.haspercent ())return 0;
        if(fractionspec.decimalplaces()>0)return 1;
        n2=n.max(s.n_numbers);
        if(!(s.gotadd || s.gotsub))return choosetype(n2);
        for(int cnt=0;cnt++<11;){
            chlast2=(chlast2+1)%chlist2.length;
            if(chlast2==0)u.shuffle(chlist2);
            int prev2local=-1;
            switch(chlist[chlast2]){
                case 0: if(demoopt.pie)prev2local=0; break;
                case 2: if(demoopt.horz)prev2local=1; break;
                case 3: if(demoopt.vert)prev2local=2; break;
            }
            if(prev2local>=0){
                if(prev2!=prev2local){prev2=(byte)prev2local;return (byte)prev2local;}
                else{
                    int j=0;
                    if(demoopt.pie)j++;
                    if(demoopt.horz)j++;
                    if(demoopt.vert)j++;
                    if(j==1){prev2=(byte)prev2local;return (byte)prev2local;}
                    else prev2local=-1;
                }
            }
        }
        return 0;
    }

    public static byte choosetype(n n2){
        if(fractionspec.decimalplaces()>0)return 1;
        if(fractionspec.haspercent () && fractionspec.curr.activity==4 )return 3;
        if(fractionspec.haspercent ())return 0;
        for(int cnt=0;cnt++<11;){
            chlast=(chlast+1)%chlist.length;
            if(chlast==0)u.shuffle(chlist);
            int prevlocal=-1;
            switch(chlist[chlast]){
                case 0: if(demoopt.pie)prevlocal=0; break;
                case 2: if(demoopt.horz)prevlocal=1; break;
                case 3: if(demoopt.vert)prevlocal=2; break;
                case 4: if(!fractionspec.aresums &&
                           demoopt.objects && n.l(n2,n.n50))prevlocal=3; break;
                case 5: if(!fractionspec.aresums &&
                           demoopt.area && n.l(n2,n.n10))prevlocal=4; break;
            }
            if(prevlocal>=0){
                if(prev!=prevlocal){prev=(byte)prevlocal;return (byte)prevlocal;}
                else{
                    int j=0;
                    if(demoopt.pie)j++;
                    if(demoopt.horz)j++;
                    if(demoopt.vert)j++;
                    if(!fractionspec.aresums && demoopt.objects && n.l(n2,n.n50))j++;
                    if(!fractionspec.aresums &&demoopt.area && n.l(n2,n.n10))j++;
                    if(j==1){prev=(byte)prevlocal;return (byte)prevlocal;}
                    else prevlocal=-1;
                }
            }
        }
        if(fractionspec.hasfractions() && n.g(n2,n.n20))return 3;
        return 0;
    }

 public static class sumpicture extends JWindow{
     public int screenwidth,screenheight;
     BorderLayout layout1=new BorderLayout();
     public runMovers mainPanel;
     public Color background;
     KeyListener kk;
     JCheckBox unitsfirst;
     JComboBox multoptions,divoptions,addoptions;
     Font mf;
     JPanel title=new JPanel(new GridBagLayout());
     static String []actionlist=
              {u.gettext("actions","rods"),u.gettext("actions","grid"),
         u.gettext("actions","abacus"),u.gettext("actions","numberline"),
         u.gettext("actions","objects")};
     String []sortedactionlist=new String[actionlist.length];
     JList actions=new JList();
     char []actionorder;
     boolean dragged,actionok[]=new boolean[actionlist.length];
     int dragfrom,curraction=-1,newaction;
     JSlider view;
     JLabel speedtext;
     onesum ss;
     Color controlbg;
     int savex1,savey1;
     partition showpartition;
     nmover vv;
     String element;

     static String speedl=u.gettext("demospeed","label");
     static String speedt=u.gettext("demospeed","tooltip");
     ListSelectionListener lsl;
     String lastaction;

     public sumpicture(onesum s,int x,int y,String element){
        super(sharkStartFrame.mainFrame);
        this.element=element;
        int i=0;
        savex1=x;
        savey1=y;
        ss=s;
        JLabel mess=null;
        JPanel intro,controlpanel,controlpanel2;
        GridBagConstraints constraints=new GridBagConstraints();

        this.addWindowListener(
            new WindowAdapter(){
              public void windowClosing(WindowEvent e){
                stopall();
              }
            }
        );
                if(shark_2.macOS)
                this.addKeyListener(
                new KeyAdapter(){
                  public void keyPressed(KeyEvent e){
                     int code=e.getKeyCode();
                     if(code==KeyEvent.VK_ESCAPE)stopall();
                     else if(code==KeyEvent.VK_T && e.isMetaDown()){
                         if(sharkStartFrame.mainFrame.playingGames && sharkStartFrame.mainFrame.gameicons)stopall();
                         sharkStartFrame.mainFrame.gameicons=false;sharkStartFrame.mainFrame.switchdisplay();
                     }
                     else if(code==KeyEvent.VK_G && e.isMetaDown()){
                         if(sharkStartFrame.mainFrame.playingGames && !sharkStartFrame.mainFrame.gameicons)stopall();
                         sharkStartFrame.mainFrame.gameicons=true;sharkStartFrame.mainFrame.switchdisplay();
                     }else if(code==KeyEvent.VK_F && e.isMetaDown()){
                         stopall();if(sharkStartFrame.mainFrame.playingGames)new findword(null);
                     }
                  }
                }
           );else
               this.addKeyListener(
                new KeyAdapter(){
                  public void keyPressed(KeyEvent e){
                     int code=e.getKeyCode();
                     if(code==KeyEvent.VK_ESCAPE)stopall();
                     else if(code==KeyEvent.VK_F11){
                         if(sharkStartFrame.mainFrame.playingGames && sharkStartFrame.mainFrame.gameicons)stopall();
                         sharkStartFrame.mainFrame.gameicons=false;sharkStartFrame.mainFrame.switchdisplay();
                     }
                     else if(code==KeyEvent.VK_F12){
                         if(sharkStartFrame.mainFrame.playingGames && !sharkStartFrame.mainFrame.gameicons)stopall();
                         sharkStartFrame.mainFrame.gameicons=true;sharkStartFrame.mainFrame.switchdisplay();
                     }else if(code==KeyEvent.VK_F9){
                         stopall();if(sharkStartFrame.mainFrame.playingGames)new findword(null);
                     }
                  }
                }
           );

        mainPanel=new runMovers();
        mainPanel.usepool=true;
        if(sharkStartFrame.mainFrame.gamePanel!=null){
            sharkStartFrame.mainFrame.gamePanel.stoprun=true;sharkStartFrame.mainFrame.gamePanel.setVisible(false);}
        mainPanel.setBackground(u.backgroundcolor(null).brighter());
        controlbg=mainPanel.getBackground().darker();
        intro=new JPanel(new BorderLayout());
        intro.setBorder(BorderFactory.createLineBorder(Color.black, 2));
        controlpanel=new JPanel(new GridBagLayout());
        controlpanel2=new JPanel(new GridBagLayout());
        controlpanel2.setBorder(BorderFactory.createEtchedBorder());
        controlpanel2.setBackground(controlbg);
        if(!ss.isfraction){
            unitsfirst=u.CheckBox("unitsfirst");
            unitsfirst.setForeground(Color.darkGray);
            unitsfirst.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        unitstart=unitsfirst.isSelected();
                        if(!unitstart){
                            student.setOption("unitsfirst");
                        }else{
                            student.clearOption("unitsfirst");
                        }
                        startup(curraction);
                        requestFocus();
                    }
                }
            );
            unitsfirst.setBackground(controlbg);
            String actionstring;
            boolean hierarchyempty=((actionstring=student.optionstring("actions"))==null||actionstring.length()!=actionlist.length);
            if(!hierarchyempty)for(i=0;i<actionlist.length;i++){
                if(actionstring.indexOf((char)i)<0){
                    hierarchyempty=true;
                    student.removeOption("actions");
                    break;
                }
            }
            if(hierarchyempty){
                actionorder=new char[actionlist.length];
                for(i=0;i<actionlist.length;i++)actionorder[i]=(char)i;
            }else actionorder=actionstring.toCharArray();
            actionok[0]=rod.canaction(wordlist.currOnesum);
            actionok[1]=grid.canaction(wordlist.currOnesum);
            actionok[2]=abacus.canaction(wordlist.currOnesum);
            actionok[3]=numberline.canaction(wordlist.currOnesum);
            actionok[4]=things.canaction(wordlist.currOnesum);
            actions.setSelectionMode(0);
             actions.addListSelectionListener(
                lsl=new ListSelectionListener(){
                    public void valueChanged(ListSelectionEvent e){
                        int chosen,i,pos;
                        String []acts=new String[0];
                        for(i=0;i<actionlist.length;i++)if(actionok[i]){
                            acts=u.addString(acts,actionlist[i]);
                        }
                        pos=actions.getSelectedIndex();
                        String act=(String)actions.getModel().getElementAt(pos);
                        chosen=-1;
                        for(i=0;i<actionlist.length;i++)if(actionok[i]){
                            acts=u.addString(acts,actionlist[i]);
                            if(act.equals(actionlist[i]))chosen=i;
                        }
                        if(pos>=acts.length||chosen<0){
                            actions.removeListSelectionListener(lsl);
                            actions.setSelectedValue(lastaction,false);
                            actions.addListSelectionListener(lsl);
                            return;
                        }else if(actionlist[chosen].equals(lastaction)){
                            actions.removeListSelectionListener(lsl);
                            actions.setSelectedValue(lastaction,false);
                            actions.addListSelectionListener(lsl);
                            return;
                        }
                        lastaction=actionlist[chosen];
                        if(chosen!=actionorder[0]){
                            // move the chosen action to the front of the saved order
                            char []chaction=actionorder.clone();
                            int j=1;
                            for(i=0;i<chaction.length;i++){
                                if(chaction[i]!=chosen)actionorder[j++]=chaction[i];
                            }
                            actionorder[0]=(char)chosen;
                            student.setOption("actions",new String(actionorder));
                        }
                        if(chosen>=0)startup(chosen);
                    }
            });
        }else{actionorder=new char[]{};
            actionok=new boolean[]{false,false,false,true,false};
        }
        constraints.gridy=-1;
        constraints.gridx=0;
        constraints.weightx=1.0;
        constraints.weighty=1.0;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        if(demo_speed<=0){demo_speed=5;student.setOption("demospeed",demo_speed);}
        speedtext=new JLabel(u.edit(speedl,String.valueOf(demo_speed)));
        speedtext.setHorizontalAlignment(JLabel.CENTER);
        speedtext.setForeground(Color.darkGray);
        view=new JSlider(1,8,demo_speed);
        view.setRequestFocusEnabled(false);
        view.setToolTipText(speedt);
        view.setForeground(Color.darkGray);
        view.setBackground(controlbg);
        speedtext.setToolTipText(speedt);
            view.addChangeListener(
                new ChangeListener(){
                    public void stateChanged(ChangeEvent evt){
                        student.setOption("demospeed",demo_speed=view.getValue());
                        speedtext.setText(u.edit(speedl,String.valueOf(view.getValue())));
                    }
                }
        );

        constraints.fill=GridBagConstraints.NONE;
        boolean incontrol2=fractionspec.hasjustratio()||(ss.isfraction &&
                (fractionspec.hasfractions() ||
                fractionspec.haspercent
                ()||fractionspec.hascurrency ()||
                fractionspec.round()>=0||fractionspec.hasunits()
                || fractionspec.hasratio() || fractionspec.hasproportion()));

        if(incontrol2){
            int thingtot=0;
            String t;
            mess=new nlabel(t=demof+' '+currtitle);
            n n1=ss.n_numbers!=null?n.max(ss.n_numbers):null;
            vv=null;Color c1;
            do c1=u.brightcolor();
            while(u.tooclose(c1,nmover.mc1)||
                u.tooclose(c1,mainPanel.getBackground()));
            if(fractionspec.hasjustratio ()){
                new demoratio(this.element,16384,16384,0,0,mainPanel,false,true);
            }else if(ss.n_numbers.length>2){
                vv=new nmover(ss,choosetype(ss));
                vv.w=16384;vv.h=16384;
                mainPanel.addMover(vv,0,0);
            }else if(fractionspec.round()>=0){
                vv=new nmover(ss.n_numbers[0],(byte)1);
                vv.markers=new n[]{ss.n_numbers[0],ss.n_numbers[1]};
                vv.allowfor=Math.max(4,vv.allowfor);
                vv.showall=true;
                vv.w=16384;vv.h=16384;
                mainPanel.addMover(vv,0,0);
            }else if(fractionspec.haspercent()){
                vv=new nmover(ss.n_numbers[0],(byte)0);
                vv.w=16384;vv.h=16384;
                mainPanel.addMover(vv,0,0);
            }else if(fractionspec.hasratio ()){
                new demoratio(
                 ss.n_numbers[0],16384,16384,0,0,mainPanel,false,true);
            }else if(fractionspec.hascurrency()){
                money money1=new money(ss.n_numbers[0],true);
                if(fractionspec.singlecoin())money1.singlecoin();
                money1.w=16384;money1.h=16384;
                mainPanel.addMover(money1,0,0);
            }else if(fractionspec.hasunits()){
                picnmover p=new picnmover(ss.n_numbers[0]);
                mainPanel.setBackground(p.im.getcolor(0));
                p.wantaction=sharkGame.gtime()+500L;
                p.w=16384;p.h=16384;p.wantmarker=true;
                mainPanel.addMover(p,0,0);
            }else{
                int pos2=0,sum=0;
                if(demoopt.objects && n.l(n1,n.n50))sum++;
                if(demoopt.area && n.l(n1,n.n10))sum++;
                if(demoopt.pie)sum++;
                if(demoopt.vert){
                    if(ss.n_numbers.length<3)vv=new nmover(ss.n_numbers[0],(byte)2);
                    else vv=new nmover(ss,(byte)2);
                    vv.fg=c1;
                    if(demoopt.horz)vv.h=14336;
                    else vv.h=16384;
                    if(demoopt.pie || (demoopt.objects && n.l(n1,n.n50))
                        || (demoopt.area && n.l(n1,n.n10))){
                        vv.w=4096;
                        mainPanel.addMover(vv,16384-vv.w,16384-vv.h);
                    }else{
                        vv.w=8192;
                        mainPanel.addMover(vv,4096,16384-vv.h);
                    }
                }
                if(demoopt.horz){
                    if(ss.n_numbers.length<3)vv=new nmover(ss.n_numbers[0],(byte)1);
                    else vv=new nmover(ss,(byte)1);
                    if(vv.showthings){thingtot=vv.thingtot;}
                    vv.fg=c1;
                    vv.h=!ss.gotadd && !ss.gotsub?2048:16384;
                    vv.w=16384;
                    if(demoopt.pie || (demoopt.objects && n.l(n1,n.n50))
                        || (demoopt.area && n.l(n1,n.n10)) || demoopt.vert){
                        mainPanel.addMover(vv,0,pos2);
                        pos2+=vv.h;
                    }else{
                        mainPanel.addMover(vv,0,8192-vv.h/2);
                    }
                }
                int unit=sum>0?(16384-pos2)/sum:0;
                if(demoopt.pie || (sum==0 && !demoopt.vert && !demoopt.horz)){
                    if(sum==0){unit=16384-pos2;}
                    if(ss.n_numbers.length<3)vv=new nmover(ss.n_numbers[0],(byte)0);
                    else vv=new nmover(ss,(byte)0);
                    if(thingtot!=0)vv.thingtot=thingtot;
                    else if(vv.showthings)thingtot=vv.thingtot;
                    vv.fg=c1;
                    if(demoopt.vert)vv.w=12288;
                    else vv.w=16384;
                    vv.h=unit;
                    mainPanel.addMover(vv,0,pos2);
                    pos2+=vv.h;
                }
                if(demoopt.objects && n.l(n1,n.n50)){
                    if(ss.n_numbers.length<3)vv=new nmover(ss.n_numbers[0],(byte)3);
                    else vv=new nmover(ss,(byte)3);
                    if(thingtot!=0){vv.thingtot=thingtot;}else thingtot=vv.thingtot;
                    vv.fg=c1;
                    if(demoopt.vert)vv.w=12288;
                    else vv.w=16384;
                    vv.h=unit;
                    mainPanel.addMover(vv,0,pos2);
                    pos2+=vv.h;
                }
                if(demoopt.area && n.l(n1,n.n10)){
                    if(ss.n_numbers.length<3)vv=new nmover(ss.n_numbers[0],(byte)4);
                    else vv=new nmover(ss,(byte)4);
                    vv.fg=c1;
                    if(demoopt.vert)vv.w=12288;
                    else vv.w=16384;
                    vv.h=unit;
                    mainPanel.addMover(vv,0,pos2);
                }
                if(thingtot!=0 && vv!=null && !vv.specialthings){
                    if(ss.n_numbers.length<3){
                        if(ss.n_numbers[0].v<ss.n_numbers[0].d)
                            mess.setText(t+nmover.oftext.substring(1)+String.valueOf(thingtot));
                        else mess.setText(t+u.mults+' '+String.valueOf(thingtot));
                    }else if(ss.gotmult){
                        if(!wordlist.multoption2(ss)){
                            mess.setText(demof+' '+ss.n_numbers[0].inwords()+u.mults+"("+
                                         ss.n_numbers[1].inwords()+' '+nmover.groupsof(ss.n_numbers[1])+String.valueOf(thingtot)+')'+
                                 " = "+ss.n_numbers[2].inwords()+' '+nmover.groupsof(ss.n_numbers[2])+String.valueOf(thingtot));
                        }else{
                            mess.setText(demof+' '+"("+ss.n_numbers[0].inwords()+' '+nmover.groupsof(ss.n_numbers[0])+String.valueOf(thingtot)+')'+
                                u.mults+ss.n_numbers[1].inwords()+" = "+ ss.n_numbers[2].inwords()+' '+nmover.groupsof(ss.n_numbers[2])+String.valueOf(thingtot));
                        }
                    }
                }
            }
        }else if(wordlist.currOnesum.gotmult){
            String []multoptionsmenu;
            boolean tobig=false;
            if(ss.isfraction){
                    if(ss.gotmult &&
                        fractionspec.curr.activity==5 &&
                        fractionspec.curr.disp[0]>4 &&
                        n.maxdecplaces(new n[]{ss.n_numbers[1],ss.n_numbers[2]})>1
                    ){
                        showpartition=new partition(ss,true);
                        showpartition.w=16384;
                        showpartition.h=16384;
                        mainPanel.addMover(showpartition,0,0);
                    }
            }else{
            multoptionsmenu=u.splitString(u.gettext("multoptions","label"));
            multoption=student.optionint("multoption");
            if(multoption<0)multoption=defmultoption;
            onesum s1=wordlist.currOnesum;
            if(s1.ops.charAt(0)=='='){
                if(s1.numbers[1]>12 || s1.numbers[2]>12)tobig=true;
                multoptionsmenu[1]=u.edit(multoptionsmenu[1],s1.numbers[1],s1.numbers[2]);
                multoptionsmenu[2]=u.edit(multoptionsmenu[2],new int[]{s1.numbers[0],s1.numbers[1],s1.numbers[1],s1.numbers[0]});
            }else{
                if(s1.numbers[0]>12 || s1.numbers[1]>12)tobig=true;
                multoptionsmenu[1]=u.edit(multoptionsmenu[1],s1.numbers[0],s1.numbers[1]);
                multoptionsmenu[2]=u.edit(multoptionsmenu[2],new int[]{s1.numbers[0],s1.numbers[1],s1.numbers[1],s1.numbers[0]});
            }
            if(!tobig){
                multoptions=new JComboBox(multoptionsmenu);
                multoptions.setSelectedIndex(multoption);
                multoptions.addActionListener(
                    new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            int temp=multoptions.getSelectedIndex();
                            if(temp!=multoption){
                                multoption=temp;
                                student.setOption("multoption",temp);
                                startup(curraction);
                            }
                            requestFocus();
                        }
                    }
                );
                controlpanel2.add(multoptions,constraints);
            }
        }}else if(wordlist.currOnesum.gotdiv){
        boolean tobig=false;
            if(ss.isfraction){
                divoption=0;
            }else{
            String []divoptionsmenu;
            onesum s1=wordlist.currOnesum;
            divoptionsmenu=u.splitString(u.gettext("divoptions","label"));
            divoption=student.optionint("divoption");
            if(divoption<0)divoption=0;
            if(s1.ops.charAt(0)=='='){
                divoptionsmenu[0]=u.edit(divoptionsmenu[0],s1.numbers[2],s1.numbers[1]);
                divoptionsmenu[1]=u.edit(divoptionsmenu[1],s1.numbers[1],s1.numbers[2]);
                if(s1.numbers[2]>10 || s1.numbers[0]>10)tobig=true;
            }else{
                divoptionsmenu[0]=u.edit(divoptionsmenu[0],s1.numbers[1],s1.numbers[0]);
                divoptionsmenu[1]=u.edit(divoptionsmenu[1],s1.numbers[0],s1.numbers[1]);
                if(s1.numbers[2]>10 || s1.numbers[1]>10)tobig=true;
            }
            if(!tobig){
                divoptions=new JComboBox(divoptionsmenu);
                divoptions.setSelectedIndex(divoption);
                divoptions.addActionListener(
                    new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            int temp=divoptions.getSelectedIndex();
                            if(temp!=divoption){
                                divoption=temp;
                                student.setOption("divoption",temp);
                                startup(curraction);
                            }
                            requestFocus();
                        }
                    }
                );
                controlpanel2.add(divoptions,constraints);
            }
        }}else if(wordlist.currOnesum.gotadd && !ss.isfraction){
            String []addoptionsmenu;
            addoptionsmenu=u.splitString(u.gettext("addoptions","label"));
            addoption=student.optionint("addoption");
            if(addoption<0)addoption=0;
            addoptions=new JComboBox(addoptionsmenu);
            addoptions.setSelectedIndex(addoption);
            addoptions.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        int temp=addoptions.getSelectedIndex();
                        if(temp!=addoption){
                            addoption=temp;
                            student.setOption("addoption",addoption);
                            startup(curraction);
                        }
                        requestFocus();
                    }
                }
            );

            controlpanel2.add(addoptions,constraints);
        }
        JPanel controlpanel3=new JPanel();
        controlpanel3.setBorder(BorderFactory.createEtchedBorder());
        controlpanel3.setLayout(new GridBagLayout());
        controlpanel3.setBackground(controlbg);
        actions.setBackground(controlbg);
        actions.setSelectionBackground(controlbg.brighter().brighter());
        actions.setBorder(BorderFactory.createEtchedBorder());
        constraints.gridy=-1;
        constraints.gridx=0;
        constraints.weightx=1.0;
        constraints.weighty=0;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        short optionval=student.optionval("demospeed");
        if(optionval<0)optionval=5;
        setspeed(optionval);
        speedtext=new JLabel(u.edit(speedl,String.valueOf(optionval)));
        speedtext.setHorizontalAlignment(JLabel.CENTER);
        speedtext.setForeground(Color.darkGray);
        view=new JSlider(1,8,optionval);
        view.setRequestFocusEnabled(false);
        view.setToolTipText(speedt);
        view.setForeground(Color.darkGray);
        view.setBackground(controlbg);
        speedtext.setToolTipText(speedt);
            view.addChangeListener(new ChangeListener(){
                    public void stateChanged(ChangeEvent evt){
                        student.setOption("demospeed",view.getValue());
                        speedtext.setText(u.edit(speedl,String.valueOf(view.getValue())));
                        setspeed(view.getValue());
                        requestFocus();
                    }
                }
        );
        constraints.fill=GridBagConstraints.BOTH;
        controlpanel3.add(speedtext,constraints);
        controlpanel3.add(view,constraints);
        JPanel panel=new JPanel(new GridBagLayout());
        panel.setBackground(controlbg);
        constraints.fill=GridBagConstraints.BOTH;
        constraints.gridy=0;
        constraints.gridx=-1;
        constraints.weightx=1;
        constraints.weighty=1;

        if(!ss.isfraction){
            if(u.max(wordlist.currOnesum.numbers)>10 && !wordlist.currOnesum.gotdiv){
                panel.add(unitsfirst,constraints);
                unitsfirst.setSelected(unitstart=!student.option("unitsfirst"));
            }
            constraints.fill=GridBagConstraints.NONE;
            constraints.weightx=0;
            constraints.weighty=0;
            for(i=0;i<actionorder.length;i++)if(actionok[actionorder[i]])break;
            if(i==actionorder.length){
                if(!wordlist.currOnesum.gotmult){stopall();
                return;
                }else{mainPanel.removeAll();
                   partition p1=new partition(wordlist.currOnesum,true);
                   p1.w=16384;
                   p1.h=16384;
                   p1.demo=true;
                   mainPanel.addMover(p1,0,0);
                   this.showpartition=p1;
                }
            }
        }
        constraints.fill=GridBagConstraints.BOTH;
        constraints.gridy=-1;
        constraints.gridx=0;
        constraints.weightx=1;
        constraints.weighty=1;
        controlpanel2.add(controlpanel3,constraints);
        if(!this.ss.isfraction)controlpanel2.add(panel,constraints);
        constraints.gridy=0;
        constraints.gridx=-1;
        constraints.weightx=0;
        constraints.weighty=0;
        constraints.weightx=1;
        constraints.weighty=1;
        if(!this.ss.isfraction)controlpanel.add(actions,constraints);
        else {demoopt1 d=new demoopt1(mainPanel.getBackground(),Color.black,ss); d.setClickable(true); controlpanel.add(d,constraints);}
        if(this.ss.ops.length()>1)controlpanel.add(controlpanel2,constraints);
        getContentPane().setLayout(layout1);
        background=mainPanel.getBackground();
        title.setBackground(background.darker().darker());
        constraints.fill=GridBagConstraints.NONE;
        if(mess==null){
            if(this.ss.isfraction)mess=new nlabel(demof+u.strip(ss.display(),'\uff80'));
            else mess=new mlabel_base(demof+ss.display());
        }constraints.weightx=1;
        int inset=10;
        constraints.insets=new Insets(inset,0,inset,0);
        title.add(mess,constraints);
        constraints.insets=new Insets(0,0,0,0);
        constraints.fill=GridBagConstraints.BOTH;
        xbutton exit = new xbutton("demoexit");
        if (showpartition == null && !ss.isfraction) {
            if (sharkStartFrame.mainFrame.gameicons || actionorder[i] == '\u0003') {
                 mess.setFont(mess.getFont().deriveFont(mess.getFont().getSize() * 4 / 3f));
                 exit.setFont(mess.getFont());
            }
         }
        int size=(int)exit.getPreferredSize().getHeight()+inset*2;
        exit.setMinimumSize(new Dimension(size,size));
        exit.setPreferredSize(new Dimension(size,size));
        exit.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){stopall();}});
                constraints.weightx=0;
                title.add(exit,constraints);
                constraints.weightx=1;
                exit.setBackground(background.darker());
                if(shark_2.macOS)exit.setForeground(Color.black);
                else exit.setForeground(Color.white);
                mess.setOpaque(false);mess.setForeground(Color.white);
                constraints.anchor=GridBagConstraints.CENTER;constraints.gridy=0;constraints.gridx=-1;
                intro.setBackground(background.darker());
                intro.add(title,BorderLayout.NORTH);
                intro.add(mainPanel,BorderLayout.CENTER);
                intro.add(controlpanel,BorderLayout.SOUTH);
                getContentPane().add(intro, BorderLayout.CENTER);

                mainPanel.dontrun=true;
                mainPanel.clearWholeScreen=true;
        setbounds((showpartition==null && !incontrol2)?(ss.isfraction?3:(int)actionorder[i]):0);

                setVisible(true);
                validate();
                mainPanel.screenwidth=getWidth();
                mainPanel.screenheight=mainPanel.getHeight();
                mainPanel.start1();
                requestFocus();
                if(!incontrol2 && showpartition==null){
                    String []acts=new String[0];
                    for(i=0;i<actionlist.length;i++)
                        if(actionok[i])acts=u.addString(acts,actionlist[i]);
                    while(acts.length<5)acts=u.addString(acts," ");
                    actions.setListData(acts);
                    for(i=0;i<actionorder.length;i++){
                        String act;
                        if(u.findString(acts,act=actionlist[actionorder[i]])>=0){
                            startup(actionorder[i]);
                            actions.removeListSelectionListener(lsl);
                            actions.setSelectedValue(act,false);
                            lastaction=act;
                            actions.addListSelectionListener(lsl);
                            return;
                        }
                    }
                }
      }

      void setbounds(int what){
          int topy,bottomy, i;
          int vert=((ChangeScreenSize_base.isActive)?sharkStartFrame.originalbounds.height:sharkStartFrame.screendim.height)/18;
          int horiz=((ChangeScreenSize_base.isActive)?sharkStartFrame.originalbounds.width:sharkStartFrame.screendim.width)/28;
          topy=sharkStartFrame.mainFrame.bevelPanel1.getLocationOnScreen().y+vert;
          bottomy=topy+sharkStartFrame.mainFrame.bevelPanel1.getHeight()-vert;
          i=runMovers.leftx+horiz;
          this.setBounds(i,topy,savex1-4-horiz,bottomy-topy-vert);
      }

      void startup(int action){
        if(actionok[action]){
            if(curraction>=0){
                mainPanel.afterDraw=null;
                mainPanel.removeAllMovers();
                // the number line (3) uses a differently sized window
                if(curraction!=3 && action==3 || curraction==3 && action!=3){
                    mainPanel.haltrun=true;
                    u.pause(100);
                    setbounds(action);
                    validate();
                    mainPanel.screenwidth=getWidth();
                    mainPanel.screenheight=mainPanel.getHeight();
                    mainPanel.startrunning();
                }
                mainPanel.setBackground(u.backgroundcolor(null).brighter());
                controlbg=mainPanel.getBackground().darker();
            }
            curraction=action;
            switch(action){
                case 0:
                    ss.actionrods(mainPanel,0,0,16384,16384,true);
                    break;
                case 1:
                    ss.actiongrid(mainPanel,0,0,16384,16384);
                    break;
                case 2:
                    ss.actionabacus(mainPanel,0,0,16384,16384,true);
                    break;
                case 3:
                    ss.actionnumberline(mainPanel,0,0,16384,16384,true);
                    break;
                case 4:
                    ss.actionthings(mainPanel,0,0,16384,16384,true);
                    break;
                default:
                    break;
            }
            curraction=action;
        }
      }

      void stop(){stopall();}

      void stopall(){
        spokenWord.flushspeaker(true);
        if(mainPanel!=null){
            mainPanel.stop();remove(mainPanel);mainPanel=null;dispose();
        }
        currpic=null;
        if(sharkStartFrame.mainFrame.gamePanel!=null){sharkStartFrame.mainFrame.gamePanel.stoprun=false;sharkStartFrame.mainFrame.gamePanel.setVisible(true);
        sharkStartFrame.mainFrame.gamePanel.startrunning();}
        sharkStartFrame.mainFrame.requestFocus();
      }


    class xmover extends mover{
        Font mf;
        FontMetrics mmetrics;

        xmover(){
            super(false);
            w=(sharkStartFrame.screenSize.width/50)*16384/sumpicture.this.mainPanel.screenwidth;
            h=(sharkStartFrame.screenSize.width/50)*16384/sumpicture.this.mainPanel.screenheight;
        }

        public void mouseClicked(int x,int y){
            sumpicture.this.stopall();
        }

        public void paint(Graphics g,int x,int y,int w,int h){
            int w1;
            g.setColor(Color.black);
            g.drawRect(x,y,w,h);
            w1=w/4;
            g.drawLine(x+w1,y+w1,x+w-w1,y+w-w1);
            g.drawLine(x+w-w1,y+w1,x+w1,y+w-w1);
            g.drawLine(x+w1,y+w1-1,x+w-w1,y+w-w1-1);
            g.drawLine(x+w-w1,y+w1-1,x+w1,y+w-w1-1);
            g.drawLine(x+w1,y+w1+1,x+w-w1,y+w-w1+1);
            g.drawLine(x+w-w1,y+w1+1,x+w1,y+w-w1+1);
            if(mf==null){
              mf=sharkGame.sizeFont(new String[]{enddemo},x,h*5/4);
              mmetrics=sumpicture.this.getFontMetrics(mf);
            }
            g.setFont(mf);
            g.setColor(Color.darkGray);
            g.drawString(enddemo,x-mmetrics.stringWidth(enddemo),y+mmetrics.getAscent());
        }}
 }

 static class easyword extends JPanel{
     GridBagLayout gridBagLayout0=new GridBagLayout(),
         gridBagLayout1=new GridBagLayout();
     GridBagLayout gridBagLayout2=new GridBagLayout(),
         gridBagLayout3=new GridBagLayout();
     JList names=new JList();
     boolean started;

     sharklist words=new sharklist(
        new addflags()){
         public void newselection(){easyword.this.setbuttons();}
         public boolean okedit(){if(!easyword.this.ending){String t=easyword.this.words.getSelectionPath().getLastPathComponent().toString();
         if(t!=null && t.length()>30){u.okmess(u.gettext("","title"),u.gettext("","toolong"),sharkStartFrame.mainFrame);return false;}
         if(!easyword.this.iseasy(t)){noise.beep();return false;}}
         easyword.this.started=true;easyword.this.setbuttons();return true;}
     };
     JPanel panel1=new JPanel(),panel2=new JPanel(),panel3=new JPanel();
     JLabel label1=u.label("uwl_oldlist"),label2=u.label("uwl_words");
     String label2Text=label2.getText();
     JButton newbutton=u.Button(""),exitbutton=u.Button("");
     JButton savebutton=u.Button(""),deletebutton=u.Button("uwl_delete");
     String deleteText=deletebutton.getText();
     JButton addwordbutton=u.Button("uwl_addword"),delwordbutton=u.Button("uwl_delword");
     mbutton inswordbutton=u.mbutton("uwl_insword");
     JButton chwordbutton=u.Button("uwl_chword");
     String inswordText=inswordbutton.text,delwordText=delwordbutton.getText();
     String chwordText=chwordbutton.getText();
     String saveText=savebutton.getText();
     String currname,dbname;
     String []currnames=new String[0],startwords;
     boolean ending;

     easyword(){
         if(yoursound==null)yoursound=u.gettext("","yoursound");
         if(nosound==null)nosound=u.gettext("","nosound");
         GridBagConstraints grid1=new GridBagConstraints();
         GridBagConstraints grid2=new GridBagConstraints();
         setLayout(gridBagLayout0);
         panel1.setLayout(gridBagLayout1);
         panel2.setLayout(gridBagLayout2);
         panel3.setLayout(gridBagLayout3);
         dbname=sharkStartFrame.studentList[sharkStartFrame.currStudent].name;
         panel1.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width/4,sharkStartFrame.screenSize.height*7/8));
         panel2.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width/4,sharkStartFrame.screenSize.height*7/8));
         panel3.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width/2,sharkStartFrame.screenSize.height*7/8));
         panel3.setMinimumSize(new Dimension(sharkStartFrame.screenSize.width/2,sharkStartFrame.screenSize.height*7/8));
         String []namelist=db.list(dbname,(byte)1);
         label2.setText(u.edit(label2Text,"a topic"));
         saveTree1 stree;
         for(int i=0;i<namelist.length;i++){
             stree=(saveTree1)db.find(dbname,namelist[i],(byte)1);
             stree.curr.names[0]="aa";
             if(iseasy(stree.curr.names))currnames=u.addString(currnames,namelist[i]);
         }
         names.setListData(currnames);
         names.setSelectionMode(0);
         deletebutton.setEnabled(false);
         grid1.gridy=0;
         grid1.weighty=1;
         grid1.weightx=1;
         grid1.fill=GridBagConstraints.BOTH;
         grid2.gridy=-1;
         grid2.weightx=1;
         grid2.weighty=0;
         grid2.gridx=0;
         grid2.gridy=-1;
         grid2.fill=GridBagConstraints.NONE;
         panel1.add(label1,grid2);
         grid1.weightx=0;
         panel3.add(label2,grid2);
         grid1.weightx=2;
         grid2.gridheight=15;grid2.weighty=15; grid2.fill=GridBagConstraints.BOTH;
         panel1.add(new JScrollPane(names),grid2);
         add(panel1,grid1);
         add(panel2,grid1);
         grid2.gridheight=1;grid2.weighty=1;
         grid2.gridheight=15;grid2.weighty=15;
         panel3.add(new JScrollPane(words),grid2);
         add(panel3,grid1);
         grid2.fill=GridBagConstraints.NONE;
         panel2.add(newbutton,grid2);
         panel2.add(deletebutton,grid2);
         panel2.add(addwordbutton,grid2);
         panel2.add(delwordbutton,grid2);
         panel2.add(inswordbutton,grid2);
         panel2.add(chwordbutton,grid2);
         panel2.add(savebutton,grid2);
         panel2.add(exitbutton,grid2);
         setbuttons();
 	     newbutton.addActionListener(new ActionListener(){
 	     	public void actionPerformed(ActionEvent e){
 		     if(!saveit(true)){
                 return;
                 }
                 currname="";
                 words.clear();
                 setbuttons();
                 String openingnewmessage=u.gettext("","label");
                 JOptionPane pane=new JOptionPane(openingnewmessage,JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
                 pane.setWantsInput(true);
                 JDialog dialog=pane.createDialog(sharkStartFrame.mainFrame,u.gettext("","title"));
                 while(true){
                     dialog.show();
                     Object selectedValue=pane.getValue();
                     String selectedToken=(String)pane.getInputValue();
                     if(selectedValue==null || selectedToken.length()==0 ||(
                        (selectedValue instanceof Integer)
                        && (((Integer)selectedValue).intValue()!=0)))return;
                     else{
                         if(selectedToken.length()>30){
                             u.okmess(u.gettext("","title"),u.gettext("","toolong"),sharkStartFrame.mainFrame);continue;
                         }else{
                            if((db.query(dbname,currname=selectedToken,(byte)1))<0){
                                names.clearSelection();break;
                            }else{
                                boolean ok=false;
                                String[]currnames2=currnames;
                                for(int i=0;i<currnames2.length;i++){
                                    if(currnames2[i].equalsIgnoreCase(currname)){
                                        names.setSelectedIndex(i);
                                        ok=true;
                                        setbuttons();
                                        break;
                                    }
                                }
                                if(ok)break;
                                else u.okmess(u.gettext("","title"),u.edit(u.gettext("","toohard"),currname),sharkStartFrame.mainFrame);
                     }}}}
                 newlist();
                 setbuttons();
             }});
         exitbutton.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent e){
                 if(saveit(true))sharkStartFrame.mainFrame.setupgames();
             }});
         savebutton.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent e){
                 if(!saveit(false))return;
                 currname="";
                 words.clear();
                 setbuttons();
             }});
         deletebutton.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent e){
                 if(currname!=null && !currname.equals("") &&
                     u.yesnomess("Student topic","Do you really want to delete "+currname+" ?",sharkStartFrame.mainFrame)){
                     db.delete(dbname,currname,(byte)1);
                     currnames=u.removeString(currnames,currname);
                     names.setListData(currnames);
                     names.clearSelection();
                     words.removeAll();
                     words.setEditable(false);
                     currname="";
                     setbuttons();
                 }
             }});
         addwordbutton.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent e){
                 words.stopEditing();
                 words.putdata(u.addString(words.getdata(),new String("")));
                 words.startEditingAtPath(new TreePath(((jnode)words.root.getLastChild()).getPath()));
                 setbuttons();
             }});
         delwordbutton.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent e){
                 words.stopEditing();
                 words.delete();
                 setbuttons();
             }});
         inswordbutton.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent e){
                 words.stopEditing();
                 words.insert();
                 words.startEditingAtPath(words.getSelectionPath());
                 setbuttons();
             }});
         chwordbutton.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent e){
                 words.startEditingAtPath(words.getSelectionPath());
                 setbuttons();
             }});
         names.addMouseListener(new MouseAdapter(){
             public void mouseReleased(MouseEvent e){
                 String selection;
                 int sel;
                 if((sel=names.getSelectedIndex())!=-1){
                     selection=currnames[sel];
                     if(!saveit(true))return;
                     currname=selection;
                     newlist();
                     setbuttons();
                 }
             }
         });
     }

     void setbuttons(){
         if(names.getModel().getSize()>0 && names.getSelectedIndex()>=0 && !words.isEditing()){
             deletebutton.setEnabled(true);
             deletebutton.setText(u.edit(deleteText,currname));
         }else{
             deletebutton.setEnabled(false);
             deletebutton.setText(u.edit(deleteText,""));
         }
         newbutton.setEnabled(!words.isEditing());
         addwordbutton.setEnabled(currname!=null && !currname.equals("")
             && (words.getdata().length>0||started));
         jnode nd;
         String s;
         if(currname!=null && !currname.equals("") && !words.isEditing()
            && words.getSelectionPath()!=null
            && (nd=(jnode)words.getSelectionPath().getLastPathComponent())!=null
            && (s=nd.get()).length()>0
        ){
            delwordbutton.setEnabled(true);
            delwordbutton.setText(u.edit(delwordText,s));
            inswordbutton.setEnabled(true);
            inswordbutton.setText(u.edit(inswordText,s));
            chwordbutton.setEnabled(true);
            chwordbutton.setText(u.edit(chwordText,s));
        }else{
            delwordbutton.setEnabled(false);
            delwordbutton.setText(u.edit(delwordText,""));
            inswordbutton.setEnabled(false);
            inswordbutton.setText(u.edit(inswordText,"existing word"));
            chwordbutton.setEnabled(false);
            chwordbutton.setText(u.edit(chwordText,"existing word"));
        }
        if(currname!=null && !currname.equals("")){
            savebutton.setText(u.edit(saveText,currname));
            savebutton.setEnabled(true);
        }else{
            savebutton.setText(saveText);
            savebutton.setEnabled(false);
        }
      }

    void terminate(){
        String []items;
        if(currname==null||currname.length()==0)return;
        if(words.isEditing()){
            ending=true;
             words.stopEditing();
            ending=false;
        }
        items=words.getdata();
        if(items.length>0 && !iseasy(items))u.okmess("Student word list","Not a valid word list - cannot save it",sharkStartFrame.mainFrame);
        else if(items.length>0 && changed()){
            if(u.yesnomess("Student topic","Do you want to save "+currname+" ?",sharkStartFrame.mainFrame))write();
        }
    }

    void newlist(){
        saveTree1 stree;

        stree=(saveTree1)db.find(dbname,currname,(byte)1);
        if(stree!=null){
            startwords=new String[stree.curr.names.length-1];
            System.arraycopy(stree.curr.names,1,startwords,0,stree.curr.names.length-1);
            words.putdata(startwords);
        }else {
            startwords=new String[0];
            words.addItem("");
            words.setSelectionRow(0);
            words.requestFocus();
        }
        label2.setText(u.edit(label2Text,currname));
    }

    boolean saveit(boolean ask){
        String []items;
        int i;

        if(currname==null||currname.length()==0)return true;
        if(words.isEditing()){
            ending=true;
             words.stopEditing();
            ending=false;
        }
        items=words.getdata();
        if(items.length>0 && !iseasy(items)){
            return false;
        }
        else if(items.length>0 && changed()){
            if(ask){
                i=u.yesnocancel("Student wordlist","Do you want to save "+currname+" ?",sharkStartFrame.mainFrame);
                if(i<0)return false;
                else if(i>0)return true;
            }
            write();
            currnames=u.addStringSort(currnames,currname);
            names.setListData(currnames);
            currname=null;
        }
        return true;
    }

    void write(){
        sharkTree stree=new sharkTree();
        stree.set(stree.root,currname);
        String []items=words.getdata();
        for(int i=0;i<items.length;i++)stree.addChild(stree.root,items[i]);
        saveTree1 saved=new saveTree1(stree,stree.root);
        db.update(dbname,currname,saved,(byte)1);
        sharkStartFrame.studentList[sharkStartFrame.currStudent].hastopics=true;
    }

    boolean iseasy(String []t1){
        for(short r=0;r<t1.length;r++){
            if(t1[r].length()==0)return false;
            for(short i=0;i<t1[r].length();i++){if(topic.getTypePos(t1[r])>=0){return false;}}}
        return true;
    }

    boolean iseasy(String t1){
        return iseasy(new String[]{t1});
    }

    boolean changed(){
        if(startwords==null)return false;
        String []items=words.getdata();
        if(startwords.length!=items.length)return true;
        for(int i=0;i<items.length;i++)if(!startwords[i].equals(items[i]))return true;
        return false;
    }
}
}
