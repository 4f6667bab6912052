/*
 * Shows a two-option mode choice and then two logos in turn. load fetches both images, resets
 * phase and selection, records the start time and sets textOffset. handleInput both reads key bits
 * and draws the screen. In phase 0, bits 2 and 0x40 move selection between its two values. Bit
 * 0x100 sets demoMode from selection, switches to layer 0, restarts the timer and enters phase 1.
 * Phase 1 shows each logo for 3000 ms and then hands over to scenes[0].
 */
import javax.microedition.lcdui.Image;

public final class IntroScreen extends GameState3 {
	private Image firstLogo;
	private Image secondLogo;
	private long startTime;
	private int phase, selection;
	private int textOffset;

	public final void load() {
		try {
			firstLogo = Utils.loadImage("/GOF/data/interface/fishlabs_logo.png");
			secondLogo = Utils.loadImage("/GOF/data/interface/abyss_logo.png");
		} catch (Exception ex) {
			// A failed load is only printed, so the logo fields can stay null.
			ex.printStackTrace();
		}

		startTime = System.currentTimeMillis();
		phase = 0;
		selection = 0;
		// textOffset feeds the highlight height in drawBlink: it is scaled from 16 by Utils.scale
		// when fontHeight is under 240, and is a fixed 16 otherwise.
		if(GameContext.fontHeight < 240) {
			textOffset = Utils.scale(16, GameContext.timeStep);
		} else textOffset = 16;
	}

	public final void unload() {
		firstLogo = null;
		secondLogo = null;
	}

	public final void handleInput(int keys) {
		// Each move happens only from the other end, which keeps selection within 0 and 1.
		if((keys & 2) != 0 && selection == 1) {
			selection--;
		}
		if((keys & 0x40) != 0 && selection == 0) {
			selection++;
		}
		// Confirming works only in phase 0, so later presses do not restart the intro.
		if((keys & 0x100) != 0 && phase == 0) {
			GameContext.demoMode = selection == 0;
			GameContext.canvas.setLayer(0);
			startTime = System.currentTimeMillis();
			phase = 1;
		}

		if(phase == 0) {
			// Mode Selection
			GameContext.graphics.setColor(0);
			// fontHeight and timeStep serve as the width and height here, the same pair used to
			// centre the logos.
			GameContext.graphics.fillRect(0, 0, GameContext.fontHeight, GameContext.timeStep);
			GameContext.renderer.drawText(GameContext.graphics, 10,
					GameContext.timeStep >> 1,
					GameContext.settings.getText(6) + " "
							+ GameContext.settings.getText(18), 1);
			GameContext.renderer.drawText(GameContext.graphics, 10,
					(GameContext.timeStep >> 1) + GameContext.renderer.getLineHeight() + 2,
					GameContext.settings.getText(6) + " "
							+ GameContext.settings.getText(19), 1);

			if(selection == 0) {
				UiDraw.drawBlink(
						5,
						(GameContext.timeStep >> 1) - 2,
						GameContext.renderer.getTextWidth(GameContext.settings.getText(6) + " "
								+ GameContext.settings.getText(18)) + 5, textOffset
								+ (GameContext.timeStep > 128 ? 1 : 2));
			} else {
				// The second highlight is one line height plus 2 lower, matching the second text
				// line.
				UiDraw.drawBlink(5,
						(GameContext.timeStep >> 1) - 2 + GameContext.renderer.getLineHeight()
								+ 2,
						GameContext.renderer.getTextWidth(GameContext.settings.getText(6) + " "
								+ GameContext.settings.getText(19)) + 5, textOffset
								+ (GameContext.timeStep > 128 ? 1 : 2));
			}
		} else {
			// Intro
			GameContext.graphics.setColor(0xffffff);
			GameContext.graphics.fillRect(0, 0, GameContext.fontHeight, GameContext.timeStep);

			if(System.currentTimeMillis() - startTime < 3000) {
				// Anchor 3 is HCENTER combined with VCENTER in MIDP Graphics, so the logo is
				// centred on the point.
				GameContext.graphics.drawImage(firstLogo, GameContext.fontHeight / 2,
						GameContext.timeStep / 2, 3);
			} else if(System.currentTimeMillis() - startTime < 6000) {
				GameContext.graphics.drawImage(secondLogo, GameContext.fontHeight / 2,
						GameContext.timeStep / 2, 3);
			} else {
				// After 6000 ms this runs again on every handleInput call.
				GameContext.soundManager.setScene(GameContext.scenes[0]);
			}
		}
	}
}
