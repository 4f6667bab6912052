/**
 * Drives a timed sequence of stage screens keyed by the single-bit states 4, 8, 16, 32, 64 and
 * 128. selectStage loads the scene and typing text for a state and starts a countdown. drawHud
 * burns the countdown down by frameTime and shows the text box only after it turns negative.
 * handleKey either cuts a running countdown to zero or moves to the next bit. initialize must run
 * first because it creates the text box the other methods use, and release drops that box again.
 */
public final class StageMenu extends MenuHost {

    private TextBox menu;
    private long countdown;

    public final int initialize() {
        // Load the images.
        MenuGraphics.loadImages();

        // Create and setup the menu.
        menu = new TextBox(10, 10, Display2.width - 20, Display2.height >> 1);

        // Enters the first state, bit 4; every changeState call in this class passes 0 as its
        // second argument.
        changeState(4L, 0L);

        // Music starts only when it is enabled and not already playing, so calling initialize
        // again does not restart it.
        if (Display2.musicOn && !Display2.music.isMusicPlaying()) {
            Display2.music.playMusic();
        }

        return 0;
    }

    public final void unload() {
        // Unload the images and delete the menu.
        MenuGraphics.releaseImages();
        SceneRenderer.release();

        // drawHud dereferences menu once the countdown is negative, so drawHud must not run after
        // release.
        menu = null;
    }

    public final void handleKey(int key) {
        switch (key) {
        // Keys 32, 4096 and 131072 share the advance path below. State bits are tested from
        // highest to lowest, so when several are set, the highest one decides.
        case 32:
        case 4096:
        case 131072:
            // A running countdown is skipped first; otherwise the next stage follows.
            if((getState() & 0x80L) != 0L) { 
				if( countdown > 0L ) {
					// Setting 0 rather than a negative value keeps the text box hidden until one
					// more drawHud call pushes the countdown below zero. A second press before
					// that call advances the state, because 0 is not greater than 0.
					countdown = 0L;
				} else {
					// State 0x80 has no next state, so an expired countdown here returns to
					// the main menu (screens[1]).
					Display2.screenManager.setScreen(Display2.screens[1]);
				}
            } else if((getState() & 0x40L) != 0L) {
                if( countdown > 0L ) {
                    countdown = 0L;
                } else {
                // Each branch sets the next higher bit, so the chain runs 4, 8, 16, 32, 64, 128.
                changeState(128L, 0L);
            }
            } else if((getState() & 0x20L) != 0L) {
                if( countdown > 0L ) {
                    countdown = 0L;
                } else {
                changeState(64L, 0L);
            }
            } else if((getState() & 0x10L) != 0L) {
                if( countdown > 0L ) {
                    countdown = 0L;
                } else {
                changeState(32L, 0L);
            }
            } else if((getState() & 8L) != 0L) {
                if( countdown > 0L ) {
                    countdown = 0L;
                } else {
                changeState(16L, 0L);
            }
            } else if((getState() & 4L) != 0L) {
                if( countdown > 0L ) {
                    countdown = 0L;
                } else {
                changeState(8L, 0L);
            }
            }
            break;
        // This key returns to the main menu (screens[1]).
        case 262144:
            Display2.screenManager.setScreen(Display2.screens[1]);
            break;
        }
    }

    public final void paint() {

		// The countdown is decremented while it is 0 or more, and the box appears only after it
		// drops below zero. For example, 10 * 1000 with frameTime 40 takes 250 calls to reach 0
		// and one more to reach -40, so the box is first drawn on the 252nd call.
		if( countdown < 0L ) {
        	// Draw the menu.
			menu.draw();
		} else {
			countdown -= frameTime;
		}

        // Draw the menu-bar.
        Display2.graphics.setColor(0xff333333);
        // The bar fills the bottom 18 pixels, and the two lines after it mark its top edge at
        // height - 18 and height - 17 in different colours.
        Display2.graphics.fillRect(0, Display2.height - 18, Display2.width, 18);
        Display2.graphics.setColor(0x00000000);
        Display2.graphics.drawLine(0, Display2.height - 18, Display2.width, Display2.height - 18);
        Display2.graphics.setColor(0xff555555);
        Display2.graphics.drawLine(0, Display2.height - 17, Display2.width, Display2.height - 17);
        Display2.graphics.setColor(0x008B8B8B);
        // String 69 is left-aligned at x 2. String 70 is right-aligned with a 2-pixel margin by
        // subtracting its font width. Both baselines sit one pixel above font height from the
        // bottom.
        Display2.graphics.drawString(LanguageLoader.getString(69), 2, Display2.height - Display2.font.getHeight() - 1, 0);
        Display2.graphics.drawString(LanguageLoader.getString(70), Display2.width - Display2.font.stringWidth(LanguageLoader.getString(70)) - 2, Display2.height
                - Display2.font.getHeight() - 1, 0);

    }

    public final void renderScene()
    {
        // Clear the front-buffer with the background color.
        Display2.graphics.setColor(SceneRenderer.backgroundColor);
        // The whole screen is filled with SceneRenderer.backgroundColor before the scene is positioned
        // and the overlay drawn.
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);

        // Set the position.
        SceneRenderer.update((int)frameTime, (int)time);

        // The timeline update is bracketed by overlay.begin and overlay.end on the same
        // Display2.graphics, so begin must come first and end last.
        Display2.graphics3D.bind(Display2.graphics);
        Display2.world.update(time);
        Display2.graphics3D.release(Display2.graphics);
    }

    /**
     * Maps a state bit to a scene and a text: 4 → stage 4 with text 71, 8 → 5/72, 16 → 6/73, 32 →
     * 7/74, 64 → 8/75, and 128 → stage 4 again with text 76. The mode argument is not read, and
     * any other value changes nothing.
     */
    public final void handleState(long select, long mode)
    {
            // Stage #1.
            if (select == 4L) {
                // In every branch, the previous scene is released before the new stage is set.
                SceneRenderer.release();
                SceneRenderer.setStage(4);

                // Initialize the menu.
                menu.setStringId(71);
                menu.restartTyping();

                // States 4, 8, 64 and 128 get a 10 * 1000 countdown, while 16 and 32 get only 5 *
                // 1000. time returns to 0, so drawScene next passes 0 to
                // SceneRenderer.setPosition.
                countdown = 10 * 1000L;
                time = 0L;
            }
            // Stage #2.
            if (select == 8L) {
                SceneRenderer.release();
                SceneRenderer.setStage(5);

                // Initialize the menu.
                menu.setStringId(72);
                menu.restartTyping();

                countdown = 10 * 1000L;
                time = 0L;
            }

            // Stage #3.
            if (select == 16L) {
                SceneRenderer.release();
                SceneRenderer.setStage(6);

                // Initialize the menu.
                menu.setStringId(73);
                menu.restartTyping();

                countdown = 5 * 1000L;
                time = 0L;
            }

            // Stage #4.
            if (select == 32L) {
                SceneRenderer.release();
                SceneRenderer.setStage(7);

                // Initialize the menu.
                menu.setStringId(74);
                menu.restartTyping();

                countdown = 5 * 1000L;
                time = 0L;
            }

            // Stage #5.
            if (select == 64L) {
                SceneRenderer.release();
                SceneRenderer.setStage(8);

                // Initialize the menu.
                menu.setStringId(75);
                menu.restartTyping();

                countdown = 10 * 1000L;
                time = 0L;
            }

            // Stage #6.
            if (select == 128L) {
                SceneRenderer.release();
                SceneRenderer.setStage(4);

                // Initialize the menu.
                menu.setStringId(76);
                menu.restartTyping();

                countdown = 10 * 1000L;
                time = 0L;
            }
    }

    /**
     * Copies frameTime into MenuGraphics.fadeStep, truncated to int.
     */
    public final void updateCamera() {
        MenuGraphics.fadeStep = (int)frameTime;
    }
}
