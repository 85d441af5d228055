/*
 * Displays a help image looked up by index, and, when the current game's visible keypad names a
 * help image, a second image stacked beneath it; show calls keypadadj, whose afterDraw hook sizes
 * and places the second image and shrinks the first to fit, and clicks go to whichever image is
 * under the mouse.
 */
package shark;

public class helppanel extends runMovers {

	sharkImage im;
	sharkImage im2;

	void show(String index) {
		// Any earlier image is dropped first, so a null index just clears the panel.
		if (im != null) {
			mtot = 0;
			im = null;
		}
		if (index == null) return;
		if (runthread == null) start1();
		im = sharkImage.find(index);
		if (im != null) {
			im.w = 16384;
			im.h = 16384;

			im.cansay = true;
			addMover(im, 0, 0);
			keypadadj();
			copyall = true;

		}
	}

	void keypadadj() {
		if (im2 != null) {
			im2.kill = true;
			im2 = null;
			if (im != null) im.h = 16384;
		}
		if (runningGame.currGameRunner.game == null) {
			copyall = true;
			return;
		}
		keypad.usekeypad kp = keypad.find(runningGame.currGameRunner.game);
		if (kp == null || !kp.isVisible() || kp.help == null) {
			copyall = true;
			return;
		}
		im2 = sharkImage.find(kp.help);
		if (im2 == null) {
			copyall = true;
			return;
		}

		// keypad help image is laid out at the bottom whenever the screen height changes
		afterDraw = new afterDraw[]{new afterDraw() {
			int oldheight = 0;

			@Override
			public void execute(long l) {
				// Runs only when the height differs from the last one seen, so the layout is
				// redone once per change.
				if (im2 == null || oldheight == screenheight) return;
				oldheight = screenheight;

				im2.w = 16384;
				im2.h = 16384;
				im2.adjustSize(screenwidth, screenheight);
				if (im != null) im.h = 16384 - im2.h;
				im2.cansay = true;
				if (!isMover(im2)) {
					addMover(im2, 0, 16384 - im2.h);
				} else {
					im2.y = im2.toy = 16384 - im2.h;
				}
				copyall = true;
			}

		}};
		copyall = true;
	}

	@Override
	public void mouseclick(int x, int y) {
		if (im != null && (im2 == null || im.mouseOver)) im.saytext(mousexs, mouseys);
		else if (im2 != null && im2.mouseOver) im2.saytext(mousexs, mouseys);
	}
}
