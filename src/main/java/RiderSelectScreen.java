import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * RiderSelectScreen handles the rider selection screen with a 3D preview of the selected rider.
 */
public final class RiderSelectScreen extends Behavior {

    private boolean running = false;
    private boolean active3 = false;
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
    private byte selected;
    private int slideOffset;
    private byte phase;
    private boolean locked;
    private int starY;
    private ScrollStripes buffer;
    private long countdown;
    private Image starOn;
    private Image starOff;
    private int textY;
    private int scrollX = 0;
    private int nextScreen;

    /**
     * Loads the seven rider previews, images, panels, HUD and camera. An exception part way
     * through is printed, and the screen is still marked active below.
     */
    public final void start() {
        active3 = false;
        TextureLoader.load();
        try {
            buffer = new ScrollStripes(GameData.displayWidth, GameData.displayHeight);
            // Slots 0 to 5 hold ordinary riders. Slot 6 always loads the rider_12 setup.
            riders = new PlayerRider[7];
            int riderId = 0;
            
            for (int i = 0; i < 7; i++) {
                riders[i] = new PlayerRider();
                if (i == 6) {
                    // riderId still holds the slot 5 value here (5, or 11 outside playMode 0).
                    // GameData.paused is passed in place of true.
                    riders[i].load("rider_12_setup", false, 0, 0, 190, 302, riderId, GameData.paused);
                } else {
                    // playMode 0 gives ids 0 to 5. Any other mode gives ids 6 to 11.
                    riderId = i + (GameData.playMode == 0 ? 0 : 6);
                    riders[i].load("rider_" + riderId + "_setup", false, 0, 0, 190, 302, riderId, true);
                }
           
                // Park both models off screen until a rider is shown
                riders[i].body.setPose(-100000, -100000, 0, 0, 0, 0);
                riders[i].head.setPose(-100000, -100000, 0, 0, 0, 0);
            }

            starOn = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/display_star_on.png");
            starOff = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/display_star_off.png");

            glowBar = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/menu/glow_balken.png", false);
            // The dim versions are the same images rotated 180 degrees, not separate files.
            glowBarDim = Image.createImage(glowBar, 0, 0, glowBar.getWidth(), glowBar.getHeight(), Sprite.TRANS_ROT180);

            softPlay = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_play.png");
            softPlayDim = Image.createImage(softPlay, 0, 0, softPlay.getWidth(), softPlay.getHeight(), Sprite.TRANS_ROT180);

            selected = 0;

            // Displays shorter than 176 pixels use the labels table instead of string 18.
            if (GameData.displayHeight < 176) {
                leftPanel = new MessageBox(GameData.labels[0][1], GameData.graphics, true);
            } else {
                leftPanel = new MessageBox(GameData.strings.getString(18), GameData.graphics, true);
            }
            leftPanel.show();

            rightPanel = new MessageBox(riders[selected].displayName, GameData.graphics, false);
            rightPanel.show();
            RiderBase rider;
            // Shown stats are clamped: maxSpeed to 3.6374998..3.75, maxHealth to 30..100. A
            // maxHealth of 120 shows as 100, and 10 shows as 30.
            hud = new ItemInfoRow(selected, riders[selected].displayName, GameData.graphics, (rider = riders[selected]).maxSpeed < 3.6374998F ? 3.6374998F : (rider = riders[selected]).maxSpeed > 3.75f ? 3.75f : (rider = riders[selected]).maxSpeed, riders[selected].getVehicleType(), (rider = riders[selected]).maxHealth < 30 ? 30 : (rider = riders[selected]).maxHealth > 100 ? 100 : (rider = riders[selected]).maxHealth, GameData.riderUnlocked[selected], GameData.riderFavorite[selected]);
            hud.load();

            // Phase 0 halves this each frame: 4000, 2000, 1000 ... 3, 1, 0. It reaches 0 after 12
            // frames and then switches to phase 2.
            slideOffset = 4000;
            phase = 0;
            scene = new Camera(GameData.displayWidth, GameData.displayHeight);
            scene.setFov(800);
            // Displays taller than 160 pixels get a higher camera and a larger second rotation
            // angle.
            if (GameData.displayHeight > 160) {
                scene.setPosition(188, 75, 188);
                scene.setRotation(-75, 60, 0);
            } else {
                scene.setPosition(188, 15, 188);
                scene.setRotation(-75, 20, 0);
            }

            scene.update(0);
            TextManager.selectItem(0);
            starY = 0;
            // starY and textY are measured once here and used later as the heights of the locked
            // box and the slot 6 notice.
            starY = AnchoredDraw.lapTimeFromStrings(GameData.strings.getString(38), 0, 0, 
            		ImageLoader2.scaleWidth(10), 0, TextManager.getFirstItemHeight(0), 0, false, 0xfff666);
            textY = AnchoredDraw.lapTimeFromStrings(GameData.strings.getString(84), 0, 0, 
            		ImageLoader2.scaleWidth(20), 0, TextManager.getFirstItemHeight(0), 0, false, 0xfff666);
            // The first HUD cycle comes after 2666 ms and every later one after 4000 ms.
            countdown = 2666L;
        } catch (Exception e) {
            e.printStackTrace();
        }

        timer = 0;
        // Both stamps start equal, so the first frameDelta is measured from the end of start.
        lastTime = previousTime = System.currentTimeMillis();
        active3 = true;
        locked = false;
    }

    /**
     * The null checks let stop run after a start that failed part way. System.gc runs after every
     * reference is dropped.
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
     * Runs once per frame with the key bitmask, and does input, the exit transition, the preview
     * animation and drawing.
     */
    public final void setValue(int keyMask) {
        if (!active3) return;

        previousTime = lastTime;
        lastTime = System.currentTimeMillis();
        frameDelta = lastTime - previousTime;
        // timer counts down in ms. After an accepted key it is set to 200, and keys count again
        // only once it is below 0.
        timer=(int) (timer-frameDelta);

        // Countdown for cycling the HUD state
        countdown -= frameDelta;
        if (countdown < 0L) {
            hud.cycleState();
 
            countdown = 4000L;
        }

        // Confirm the selected rider
        if (phase == 2 && rightPanel.isShown() && (hud.isActive() || GameData.displayHeight < 176)) {
            // In playMode 1 a rider that is not unlocked is locked. Slot 6 is never locked by this
            // rule.
            locked = GameData.playMode == 1 && !GameData.riderUnlocked[selected];
            if (selected == 6) locked = false;

            if (timer<0&&((keyMask & 0x100) != 0 || (keyMask & 0x2000) != 0)) {
                timer = 200;

                // Slot 6 can be confirmed only while GameData.paused is set. Otherwise the
                // selection is marked locked.
                if (selected != 6 || GameData.paused) {
                    if (!locked) {
                        if ((GameData.playMode == 1 && GameData.riderUnlocked[selected]) || GameData.playMode == 0) {
							
                            // Map selected rider to index
                            if (selected == 6) {
                                // These ids match the ones used when the riders were loaded in
                                // start.
                                GameData.selectedRider = 12;
                            } else {
                                GameData.selectedRider = selected + (GameData.playMode == 0 ? 0 : 6);
                            }

                            // With resetRiders set, every rider state is cleared before the screen
                            // is left.
                            if (GameData.resetRiders) {
                                for (int i = 0; i < GameData.riderStates.length; i++) {
                                    GameData.riderStates[i] = 0;
                                }
                            }

                            if (GameData.gameMode == 2) {
                                // Half the display height plus half the item height: a height of
                                // 208 and an item of 20 give 104 + 10 = 114.
                                GameData.scrollTarget = (GameData.displayHeight >> 1) + (TextManager.getCurrentItemHeight() >> 1);
                                nextScreen = 6;
							
                            } else {
                                if (GameData.resetRiders) {
                                    GameData.pendingSave = true;
                                    nextScreen = 3;
                                } else {
                                    nextScreen = 0;
                                }
                            }

                            // Hiding both panels starts the exit. The transition below waits until
                            // both are hidden.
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
            if (GameData.gameMode == 2 && ((RaceScene) GameData.raceScenes[6]).playerSide == 1) {
                nextScreen = 2;
            }
            nextScreen = 3;
        }

        // The stripes close first. The scene switch happens only once they report closed, which
        // can be on a later frame.
        if (rightPanel.isHidden() && leftPanel.isHidden()) {
            if (buffer.isOpen()) {
                buffer.startClosing();
            }
            if (buffer.isClosed()) {
                GameData.sceneManager.setScene(GameData.raceScenes[nextScreen]);
                GameData.startRace();
            }
        }

        // stop clears active3 and nulls riders. This check keeps the rest of the frame from
        // touching them after that.
        if (!active3) return;

        // Update 3D riders and render
        if (leftPanel.isShown()) {
            // scrollX stays within 0..4096 in steps of 100. The sway widens the head's x and z
            // scale around 4096 while y stays at 4096.
            int sway = MathUtil.sine(scrollX) / 50;

            if (phase == 0) {
            	riders[selected].body.setPose(0, sway / 10, -slideOffset, 0, 0, 0);
                riders[selected].head.setPose(0, -30, -slideOffset, 0, 0, 0);
                riders[selected].head.scale(4096 + sway, 4096, 4096 + sway);
                slideOffset >>= 1;
                if (slideOffset == 0) phase = 2;
            }

            // This runs after the phase 0 block, so the frame on which slideOffset reaches 0 also
            // poses the rider here.
            if (phase == 2) {
                riders[selected].body.setPose(0, sway / 10, 0, 0, 0, 0);
                riders[selected].head.setPose(0, -30, 0, 0, 0, 0);
                riders[selected].head.scale(4096 + sway, 4096, 4096 + sway);
                scrollX += 100;
                if (scrollX > 4096) scrollX -= 4096;
            }

            if (phase == 1) {
                riders[selected].body.setPose(0, sway / 10, slideOffset, 0, 0, 0);
                riders[selected].head.setPose(0, -30, slideOffset, 0, 0, 0);
                riders[selected].head.scale(4096 + sway, 4096, 4096 + sway);
                // Doubling moves the rider away. Past 4000 it returns to phase 0 with the
                // selection reset to 0.
                slideOffset <<= 1;
                if (slideOffset > 4000) {
                    phase = 0;
                    selected = 0;
                }
            }

            // Only the body's animation is advanced. The head keeps its pose.
            riders[selected].body.update(frameDelta);
        }
        
        // Draw background
        GameData.graphics.setColor(0x217894);
        GameData.graphics.fillRect(0,0,GameData.displayWidth, GameData.displayHeight);
        

        AnchoredDraw.drawAnchoredImage(glowBar, 0, 0, 0x555000);
        AnchoredDraw.drawAnchoredImage(glowBarDim, 0, 0, 0x999000);

        // Head and body are flushed separately with different effects. Render errors are dropped,
        // and release in finally always hands the graphics back for 2D drawing.
        try {
            GameData.renderer3d.bind(GameData.graphics);
            riders[selected].head.render(scene, GameData.renderer3d, GameData.effect3d);
            GameData.renderer3d.flush();

            riders[selected].body.render(scene, GameData.renderer3d, GameData.renderFlags);
            GameData.renderer3d.flush();
        } catch (Exception ignore) {
        } finally {
            GameData.renderer3d.release(GameData.graphics);
        }

        try {
            // The condition reduces to: the stripes are closing or open, and the display is taller
            // than 160 pixels.
            if ((buffer.isClosing() || (buffer.isOpen() && leftPanel.isShown()) || buffer.isOpen())
                    && GameData.displayHeight > 160) {
                hud.draw();
            }

            //Draw screen
            try {
                GameData.renderer3d.bind(GameData.graphics);
                buffer.draw(GameData.graphics);
                GameData.renderer3d.flush();
            } catch (Exception ignore) {
            } finally {
                GameData.renderer3d.release(GameData.graphics);
            }


            leftPanel.draw();
            rightPanel.draw();

            //Star rating display
            if (phase == 2 && !buffer.isClosing() && !buffer.isClosed()) {
                // Short displays put the stars at y 42, taller ones just below the HUD. The second
                // star is offset by the star width plus 2 pixels.
                if (GameData.displayHeight < 176) {
                    AnchoredDraw.drawAnchoredImage(GameData.riderUnlocked[selected] ? starOn : starOff, 29, 42, 0);
                    AnchoredDraw.drawAnchoredImage(GameData.riderFavorite[selected] ? starOn : starOff, 29 + starOn.getWidth() + 2, 42, 0);
                } else {
                    AnchoredDraw.drawAnchoredImage(GameData.riderUnlocked[selected] ? starOn : starOff, 29, hud.getHeight() + 5, 0);
                    AnchoredDraw.drawAnchoredImage(GameData.riderFavorite[selected] ? starOn : starOff, 29 + starOn.getWidth() + 2, hud.getHeight() + 5, 0);
                }
            }

            //Locked info display
            if (locked && buffer.isOpen()) {
                TextManager.selectItem(1);
                GameData.graphics.setColor(0x880000);
                AnchoredDraw.fillAnchoredRect(0, 0, ImageLoader2.scaleWidth(10), starY + TextManager.getCurrentItemHeight(), 0xfff666);
                GameData.graphics.setColor(0xffffff);
                AnchoredDraw.drawAnchoredRect(0, 0, ImageLoader2.scaleWidth(10), starY + TextManager.getCurrentItemHeight(), 0xfff666);
                AnchoredDraw.lapTimeFromStrings(GameData.strings.getString(38), 0, 0, 
                		ImageLoader2.scaleWidth(20), starY, TextManager.getCurrentItemHeight(), 0, false, 0xfff666);
            }

            //Notice shown while the last rider cannot be chosen
            if (selected == 6 && (hud.isActive() || GameData.displayHeight < 176) && !GameData.paused) {
                TextManager.selectItem(1);
                GameData.graphics.setColor(0x880000);
                AnchoredDraw.fillAnchoredRect(0, -2, ImageLoader2.scaleWidth(10), textY + 4, 0xfff666);
                GameData.graphics.setColor(0xffffff);
                AnchoredDraw.drawAnchoredRect(0, -2, ImageLoader2.scaleWidth(10), textY + 4, 0xfff666);
                AnchoredDraw.lapTimeFromStrings(GameData.strings.getString(84), 0, 0, 
                		ImageLoader2.scaleWidth(20), textY, TextManager.getCurrentItemHeight(), 0, false, 0xfff666);
            }

    

    
         //Soft Play Indicator
            if (softPlayDim != null && softPlay != null) {
                // For slot 6 the dim icon is always drawn, and the bright one is layered on top
                // only while paused. Other riders get the bright icon only when not locked.
                if (selected == 6) {
               
                        AnchoredDraw.drawAnchoredImage(softPlayDim, ImageLoader2.scaleWidth(5), 5, 0x999000);
                    if (GameData.paused) {
                  
            
                            AnchoredDraw.drawAnchoredImage(softPlay, ImageLoader2.scaleWidth(5), 5, 0xaaa000);
                    
                    }
                } else {
                    if ((GameData.playMode == 1 && GameData.riderUnlocked[selected]) || locked || GameData.playMode == 0) {
                
                            AnchoredDraw.drawAnchoredImage(softPlayDim, ImageLoader2.scaleWidth(5), 5, 0x999000);
                    
                    }
                    if (!locked) {
                   
                            AnchoredDraw.drawAnchoredImage(softPlay, ImageLoader2.scaleWidth(5), 5, 0xaaa000);
                    
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
    }
}
