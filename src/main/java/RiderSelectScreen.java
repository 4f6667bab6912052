/*
 * Runs the rider selection screen. start loads seven rider models, images, two panels, a stats row
 * and a camera. setValue is the per-frame step and takes the key mask. It measures frame time,
 * cycles the stats row, handles confirm and back, slides the selected model in and draws
 * everything. Once both panels are hidden and the stripe transition has closed, it switches to
 * screens[nextScreen]. stop releases all of it.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * RiderSelectScreen handles the rider selection screen with a 3D preview of the selected rider.
 */
public final class RiderSelectScreen extends Behavior {

    private boolean running = false;
    /**
     * True only from the end of start until stop; setValue does nothing while it is false.
     */
    private boolean active3 = false;
    /**
     * Counts down by frame time. A key action needs it below zero and then resets it to 200, so
     * about 200 ms must pass between accepted presses.
     */
    private int timer;
    private long lastTime;
    private long previousTime;
    private long frameDelta;
    private Image glowBar;
    private Image glowBarDim;
    private Image softPlayDim;
    private Image softPlay;
    private MessageBox leftPanel;
    private MessageBox rightPanel;
    private ItemInfoRow hud;
    private PlayerRider[] riders;
    private Camera scene;
    /**
     * Index into riders, 0 to 6.
     */
    private byte selected;
    /**
     * Depth offset for the slide animation. It starts at 4000 and is halved in phase 0 or doubled
     * in phase 1.
     */
    private int slideOffset;
    /**
     * 0 slides the model in, 2 is idle and accepts confirm, and 1 slides the model out.
     */
    private byte phase;
    private boolean locked;
    /**
     * Value returned by drawWrappedText for string 38; it sizes the locked notice box.
     */
    private int starY;
    private ScrollStripes buffer;
    /**
     * Milliseconds until the next stats-row cycle.
     */
    private long countdown;
    private Image starOn;
    private Image starOff;
    /**
     * Same as starY, but for string 84; it sizes the notice for the last slot.
     */
    private int textY;
    /**
     * Phase of the sway, kept within 0 to 4096.
     */
    private int scrollX = 0;
    /**
     * Index into SaveGame.screens that is opened once the exit transition closes.
     */
    private int nextScreen;

    /**
     * active3 stays false while loading, so frames that arrive during loading are ignored.
     */
    public final void start() {
        active3 = false;
        TextureLoader.load();
        try {
            buffer = new ScrollStripes(SaveGame.screenWidth, SaveGame.screenHeight);
            riders = new PlayerRider[7];
            int riderId = 0;
            
            for (int i = 0; i < 7; i++) {
                riders[i] = new PlayerRider();
                if (i == 6) {
                    // riderId still holds the slot 5 value here (5, or 11 outside playMode 0).
                    // SaveGame.paused is passed in place of true.
                    riders[i].load("rider_12_setup", false, 0, 0, 190, 302, riderId, SaveGame.paused);
                } else {
                    // Slots 0 to 5 load rider_0 to rider_5 when planetSet is 0, else rider_6 to
                    // rider_11; e.g. i = 2 with planetSet 1 loads rider_8_setup.
                    riderId = i + (SaveGame.planetSet == 0 ? 0 : 6);
                    riders[i].load("rider_" + riderId + "_setup", false, 0, 0, 190, 302, riderId, true);
                }
           
                // Park both models off screen until a rider is shown
                riders[i].body.setPose(-100000, -100000, 0, 0, 0, 0);
                riders[i].head.setPose(-100000, -100000, 0, 0, 0, 0);
            }

            starOn = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/display_star_on.png");
            starOff = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/display_star_off.png");

            glowBar = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/menu/glow_balken.png", false);
            // A copy of the glow bar rotated 180 degrees, drawn at a second anchor.
            glowBarDim = Image.createImage(glowBar, 0, 0, glowBar.getWidth(), glowBar.getHeight(), Sprite.TRANS_ROT180);

            softPlay = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_play.png");
            softPlayDim = Image.createImage(softPlay, 0, 0, softPlay.getWidth(), softPlay.getHeight(), Sprite.TRANS_ROT180);

            selected = 0;

            // Screens under 176 pixels tall show pilots[0][1] in the left panel instead of string
            // 18.
            if (SaveGame.screenHeight < 176) {
                leftPanel = new MessageBox(SaveGame.pilots[0][1], SaveGame.graphics, true);
            } else {
                leftPanel = new MessageBox(SaveGame.strings.getString(18), SaveGame.graphics, true);
            }
            leftPanel.show();

            rightPanel = new MessageBox(riders[selected].displayName, SaveGame.graphics, false);
            rightPanel.show();
            Hovercraft rider;
            // maxSpeed is clamped to 3.6374998 to 3.75 and maxHealth to 30 to 100 before they
            // reach the stats row; e.g. a maxHealth of 120 is passed as 100 and 20 as 30.
            hud = new ItemInfoRow(selected, riders[selected].displayName, SaveGame.graphics, (rider = riders[selected]).maxSpeed < 3.6374998F ? 3.6374998F : (rider = riders[selected]).maxSpeed > 3.75f ? 3.75f : (rider = riders[selected]).maxSpeed, riders[selected].getVehicleType(), (rider = riders[selected]).maxHealth < 30 ? 30 : (rider = riders[selected]).maxHealth > 100 ? 100 : (rider = riders[selected]).maxHealth, SaveGame.unlockedLevels[selected], SaveGame.completedLevels[selected]);
            hud.load();

            // Halving from 4000 gives 2000, 1000, ..., 3, 1, 0, so the slide-in lasts 12 frames
            // before phase 2.
            slideOffset = 4000;
            phase = 0;
            scene = new Camera(SaveGame.screenWidth, SaveGame.screenHeight);
            scene.setFov(800);
            // Screens over 160 pixels tall get a higher eye and a steeper pitch.
            if (SaveGame.screenHeight > 160) {
                scene.setPosition(188, 75, 188);
                scene.setRotation(-75, 60, 0);
            } else {
                scene.setPosition(188, 15, 188);
                scene.setRotation(-75, 20, 0);
            }

            scene.update(0);
            TextManager.selectItem(0);
            starY = 0;
            starY = AnchorGraphics.drawWrappedText(SaveGame.strings.getString(38), 0, 0, 
            		ImageLoader2.scaleWidth(10), 0, TextManager.getFirstItemHeight(0), 0, false, 0xfff666);
            textY = AnchorGraphics.drawWrappedText(SaveGame.strings.getString(84), 0, 0, 
            		ImageLoader2.scaleWidth(20), 0, TextManager.getFirstItemHeight(0), 0, false, 0xfff666);
            // The first cycle comes after 2666 ms and later ones every 4000 ms.
            countdown = 2666L;
        } catch (Exception e) {
            e.printStackTrace();
        }

        timer = 0;
        // Both stamps are set to now, so the first frameDelta is measured from the end of start.
        lastTime = previousTime = System.currentTimeMillis();
        active3 = true;
        locked = false;
    }

    /**
     * Clears active3 first, so any later setValue call returns at once. Each rider is released
     * before its slot is nulled.
     */
    public final void stop() {
        active3 = false;
        TextureLoader.unload();

        if (riders != null) {
            for (int i = 0; i < 7; i++) {
                if (riders[i] != null) {
                    riders[i].release();
                }
                riders[i] = null;
            }
        }

        riders = null;
        scene = null;

        glowBar = null;
        glowBarDim = null;

        softPlay = null;
        softPlayDim = null;

        if (leftPanel != null) leftPanel.dispose();
        leftPanel = null;

        if (rightPanel != null) rightPanel.dispose();
        rightPanel = null;

        if (hud != null) hud.unload();
        hud = null;

        starOn = null;
        starOff = null;

        buffer = null;
        System.gc();
    }

    /**
     * Per-frame step. keyMask bit 0x100 or 0x2000 confirms and 0x4000 goes back.
     */
    public final void setValue(int keyMask) {
        if (!active3) return;

        previousTime = lastTime;
        lastTime = System.currentTimeMillis();
        frameDelta = lastTime - previousTime;
        timer=(int) (timer-frameDelta);

        // Countdown for cycling the HUD state
        countdown -= frameDelta;
        if (countdown < 0L) {
            hud.cycleState();
 
            countdown = 4000L;
        }

        // Confirm the selected rider
        if (phase == 2 && rightPanel.isShown() && (hud.isActive() || SaveGame.screenHeight < 176)) {
            // With planetSet 1, a rider whose unlockedLevels entry is false is locked. Slot 6 is
            // never locked by this rule.
            locked = SaveGame.planetSet == 1 && !SaveGame.unlockedLevels[selected];
            if (selected == 6) locked = false;

            if (timer<0&&((keyMask & 0x100) != 0 || (keyMask & 0x2000) != 0)) {
                timer = 200;

                // Slot 6 can be confirmed only while SaveGame.paused is set. Otherwise the
                // selection is marked locked.
                if (selected != 6 || SaveGame.paused) {
                    if (!locked) {
                        // Confirm goes through only with planetSet 0, or with planetSet 1 and the
                        // rider unlocked; any other case marks the selection locked.
                        if ((SaveGame.planetSet == 1 && SaveGame.unlockedLevels[selected]) || SaveGame.planetSet == 0) {
							
                            // Map selected rider to index
                            if (selected == 6) {
                                SaveGame.pilotIndex = 12;
                            } else {
                                // For example, selected 3 with planetSet 1 gives pilotIndex 9.
                                SaveGame.pilotIndex = selected + (SaveGame.planetSet == 0 ? 0 : 6);
                            }

                            if (SaveGame.careerMode) {
                                // Career mode starts each confirmed run with every score at zero.
                                for (int i = 0; i < SaveGame.scores.length; i++) {
                                    SaveGame.scores[i] = 0;
                                }
                            }

                            // Network role 2 goes to screen 6 and first sets lineHeight to half
                            // the screen height plus half the item height. Otherwise career mode
                            // goes to screen 3 and other modes go to screen 0.
                            if (SaveGame.networkRole == 2) {
                                SaveGame.lineHeight = (SaveGame.screenHeight >> 1) + (TextManager.getCurrentItemHeight() >> 1);
                                nextScreen = 6;
							
                            } else {
                                if (SaveGame.careerMode) {
                                    SaveGame.inGame = true;
                                    nextScreen = 3;
                                } else {
                                    nextScreen = 0;
                                }
                            }

                            // Hiding both panels begins the exit; the stripe transition below
                            // finishes it.
                            leftPanel.hide();
                            rightPanel.hide();
                        } else {
                            locked = true;
                        }
                    }
                } else {
                    locked = true;
                }
            }
        }

        //  Exit screen
        if (rightPanel.isShown() && timer<0&&(keyMask & 0x4000) != 0) {
            timer = 200;
            leftPanel.hide();
            rightPanel.hide();
            // The cast expects screens[6] to be a RaceScene whenever networkRole is 2. Side 1
            // returns to screen 2, and every other case returns to screen 3.
            if (SaveGame.networkRole == 2 && ((RaceScene) SaveGame.screens[6]).playerSide == 1) {
                nextScreen = 2;
            } else
            nextScreen = 3;
        }

        // The stripes start closing once both panels are hidden, and the screen switches only
        // after they report closed. The level name is drawn only when planetIndex is above 0.
        if (rightPanel.isHidden() && leftPanel.isHidden()) {
            if (buffer.isOpen()) {
                buffer.startClosing();
            }
            if (buffer.isClosed()) {
                SaveGame.screenManager.setScreen(SaveGame.screens[nextScreen]);
                if (SaveGame.planetIndex > 0) SaveGame.drawLevelName();
            }
        }

        // Checked again after the possible switch, so nothing is drawn once stop has cleared
        // active3.
        if (!active3) return;

        // Update 3D riders and render
        if (leftPanel.isShown()) {
            // The body bobs by sway / 10, and the head's x and z scale is 4096 + sway, where 4096
            // is 1.0.
            int sway = MathUtil.sin(scrollX) / 50;

            if (phase == 0) {
            	riders[selected].body.setPose(0, sway / 10, -slideOffset, 0, 0, 0);
                riders[selected].head.setPose(0, -30, -slideOffset, 0, 0, 0);
                riders[selected].head.scale(4096 + sway, 4096, 4096 + sway);
                slideOffset >>= 1;
                if (slideOffset == 0) phase = 2;
            }

            // scrollX moves 100 per frame and wraps by 4096 once it passes 4096.
            if (phase == 2) {
                riders[selected].body.setPose(0, sway / 10, 0, 0, 0, 0);
                riders[selected].head.setPose(0, -30, 0, 0, 0, 0);
                riders[selected].head.scale(4096 + sway, 4096, 4096 + sway);
                scrollX += 100;
                if (scrollX > 4096) scrollX -= 4096;
            }

            // Doubling grows slideOffset, e.g. from 1 to 4096 in 12 frames. Passing 4000 restarts
            // the slide-in with slot 0.
            if (phase == 1) {
                riders[selected].body.setPose(0, sway / 10, slideOffset, 0, 0, 0);
                riders[selected].head.setPose(0, -30, slideOffset, 0, 0, 0);
                riders[selected].head.scale(4096 + sway, 4096, 4096 + sway);
                slideOffset <<= 1;
                if (slideOffset > 4000) {
                    phase = 0;
                    selected = 0;
                }
            }

            // Only the selected rider's body animation advances.
            riders[selected].body.update(frameDelta);
        }
        
        // Draw background
        SaveGame.graphics.setColor(0x217894);
        SaveGame.graphics.fillRect(0,0,SaveGame.screenWidth, SaveGame.screenHeight);
        

        AnchorGraphics.drawAnchoredImage(glowBar, 0, 0, 0x555000);
        AnchorGraphics.drawAnchoredImage(glowBarDim, 0, 0, 0x999000);

        try {
            // The head and the body each use their own effect and are flushed separately. The
            // finally block releases the 2D Graphics even when rendering throws.
            SaveGame.graphics3D.bind(SaveGame.graphics);
            riders[selected].head.render(scene, SaveGame.graphics3D, SaveGame.effect3D);
            SaveGame.graphics3D.flush();

            riders[selected].body.render(scene, SaveGame.graphics3D, SaveGame.secondaryEffect);
            SaveGame.graphics3D.flush();
        } catch (Exception ignore) {
        } finally {
            SaveGame.graphics3D.release(SaveGame.graphics);
        }

        try {
            // The condition comes down to the stripes being open or closing on screens over 160
            // pixels tall.
            if ((buffer.isClosing() || (buffer.isOpen() && leftPanel.isShown()) || buffer.isOpen())
                    && SaveGame.screenHeight > 160) {
                hud.paint();
            }

            //Draw screen
            try {
                SaveGame.graphics3D.bind(SaveGame.graphics);
                buffer.drawStripes(SaveGame.graphics);
                SaveGame.graphics3D.flush();
            } catch (Exception ignore) {
            } finally {
                SaveGame.graphics3D.release(SaveGame.graphics);
            }


            leftPanel.draw();
            rightPanel.draw();

            //Star rating display
            if (phase == 2 && !buffer.isClosing() && !buffer.isClosed()) {
                if (SaveGame.screenHeight < 176) {
                    AnchorGraphics.drawAnchoredImage(SaveGame.unlockedLevels[selected] ? starOn : starOff, 29, 42, 0);
                    AnchorGraphics.drawAnchoredImage(SaveGame.completedLevels[selected] ? starOn : starOff, 29 + starOn.getWidth() + 2, 42, 0);
                } else {
                    AnchorGraphics.drawAnchoredImage(SaveGame.unlockedLevels[selected] ? starOn : starOff, 29, hud.getHeight() + 5, 0);
                    AnchorGraphics.drawAnchoredImage(SaveGame.completedLevels[selected] ? starOn : starOff, 29 + starOn.getWidth() + 2, hud.getHeight() + 5, 0);
                }
            }

            //Locked info display
            if (locked && buffer.isOpen()) {
                // The box height is starY plus the current item height, so the panel fits the
                // wrapped string 38.
                TextManager.selectItem(1);
                SaveGame.graphics.setColor(0x880000);
                AnchorGraphics.fillAnchoredRect(0, 0, ImageLoader2.scaleWidth(10), starY + TextManager.getCurrentItemHeight(), 0xfff666);
                SaveGame.graphics.setColor(0xffffff);
                AnchorGraphics.drawAnchoredRect(0, 0, ImageLoader2.scaleWidth(10), starY + TextManager.getCurrentItemHeight(), 0xfff666);
                AnchorGraphics.drawWrappedText(SaveGame.strings.getString(38), 0, 0, 
                		ImageLoader2.scaleWidth(20), starY, TextManager.getCurrentItemHeight(), 0, false, 0xfff666);
            }

            //Notice shown while the last rider cannot be chosen
            if (selected == 6 && (hud.isActive() || SaveGame.screenHeight < 176) && !SaveGame.paused) {
                // Shown for slot 6 while SaveGame.paused is false, which is when confirm marks it
                // locked.
                TextManager.selectItem(1);
                SaveGame.graphics.setColor(0x880000);
                AnchorGraphics.fillAnchoredRect(0, -2, ImageLoader2.scaleWidth(10), textY + 4, 0xfff666);
                SaveGame.graphics.setColor(0xffffff);
                AnchorGraphics.drawAnchoredRect(0, -2, ImageLoader2.scaleWidth(10), textY + 4, 0xfff666);
                AnchorGraphics.drawWrappedText(SaveGame.strings.getString(84), 0, 0, 
                		ImageLoader2.scaleWidth(20), textY, TextManager.getCurrentItemHeight(), 0, false, 0xfff666);
            }

    

    
         //Soft Play Indicator
            if (softPlayDim != null && softPlay != null) {
                // Slot 6 always shows the dim icon and adds the bright one only while paused.
                // Other slots add the bright icon whenever they are not locked.
                if (selected == 6) {
               
                        AnchorGraphics.drawAnchoredImage(softPlayDim, ImageLoader2.scaleWidth(5), 5, 0x999000);
                    if (SaveGame.paused) {
                  
            
                            AnchorGraphics.drawAnchoredImage(softPlay, ImageLoader2.scaleWidth(5), 5, 0xaaa000);
                    
                    }
                } else {
                    if ((SaveGame.planetSet == 1 && SaveGame.unlockedLevels[selected]) || locked || SaveGame.planetSet == 0) {
                
                            AnchorGraphics.drawAnchoredImage(softPlayDim, ImageLoader2.scaleWidth(5), 5, 0x999000);
                    
                    }
                    if (!locked) {
                   
                            AnchorGraphics.drawAnchoredImage(softPlay, ImageLoader2.scaleWidth(5), 5, 0xaaa000);
                    
                    }
                }
            }
        } catch (Exception e) {
            // Any drawing failure is printed, and the frame ends without rethrowing.
            e.printStackTrace();
        }
        
        
    }
}
