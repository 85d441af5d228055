/*
 * Demo options panel whose change() always re-adds the current picture, without the gametot check
 * or setting waschange.
 */
package shark;

import java.awt.Color;

class demoopt1 extends demoopt {
    public demoopt1(Color thingcolor, Color fontcolor, onesum sm) {
        super();
    }

	@Override
	public void change() {
		wordlist.addPicture(wordlist.currpic.ss,wordlist.currpic.savex1,wordlist.currpic.savey1,null);
	}

}
