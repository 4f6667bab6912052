/*
 * Runs the animated main menu: init loads a randomly chosen 3D scene file, the logo, bar and
 * soft-key images, and builds a MenuController from twelve ScreenManager groups of buttons,
 * toggles and text boxes. Each handleInput call advances timing, the scene and the camera, turns
 * the key bitmask into at most one throttled menu action and redraws. A frame is drawn as scene,
 * then curtain effect, then overlay; an intro first lowers the bottom bar and then slides the two
 * logo halves together, after which the live menu is updated and drawn. Button actions choose a
 * page, set slidingIn and a logo offset of 1, which pushes the logos back out, starts the curtain
 * and, once it covers the screen, attaches that page from Game.pages.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends GameScreen3 {

  /**
   * Constructing the screen sets the static skipFade, so the next init plays the bar-and-logo
   * intro and resets the curtain effect.
   */
  public MainMenuScreen() {
    skipFade = true;
    introStartTime = System.currentTimeMillis();
  }

  /**
   * Builds everything the screen draws and reacts to; active stays false until the very last step,
   * so handleInput ignores calls made while the menu is half built.
   */
  public void init() {
    active = false;
    Game.networkRole = 0;
    Game.saveDirty = false;

    SoundManager.init();

    // frameCount is fixed at 2 just above the switch, so only case 2 runs and frameDelay becomes
    // 5; the other cases map 1 to 2 and 3 to 1000.
    GameState.frameCount = 2;
    switch (GameState.frameCount) {
      default:
        break;

      case 1:
        frameDelay = 2;
        break;

      case 2:
        frameDelay = 5;
        break;

      case 3:
        frameDelay = 1000;
        break;
    }

    Renderer.clear();
    Random random = new Random();

    // nextInt(10) + 1 gives 1 to 10; values 1 to 9 get a leading zero, so i = 7 loads dataPath +
    // "07.prt", while i = 10 loads "10.prt".
    int i = random.nextInt(10) + 1;
    if (i == 10)
      Renderer.load((new StringBuffer()).append(Game.dataPath).append("10").append(".prt").toString(), false);
    else
      Renderer.load((new StringBuffer()).append(Game.dataPath).append("0").append(i).append(".prt").toString(), false);

    // With frameCount at 2 this test is false, so the camera is built with 20000 rather than 32000
    // as its second argument.
    if (GameState.frameCount > 2)
      cameraPos = new ChaseCamera(10, 32000, 619, Game.screenWidth, Game.screenHeight,
          Renderer.viewport);
    else
      cameraPos = new ChaseCamera(10, 20000, 619, Game.screenWidth, Game.screenHeight,
          Renderer.viewport);

    // An update with zero elapsed time places the camera before the first frame is drawn.
    cameraPos.update(0L);
    try {
      effect = new CurtainEffect(Game.screenWidth, Game.screenHeight);
      if (skipFade) {
        effect.reset();
      }

      Image image;
      image = Assets.loadImage("/Planet_Riders_3D/content/interface/menu/balken_unten.png", false);
      bottomBar = image;
      // Transform 1 is Sprite.TRANS_MIRROR_ROT180, a vertical flip, so the bar is drawn upside
      // down; the flipped copy replaces the loaded image.
      bottomBar = Image.createImage(bottomBar, 0, 0, bottomBar.getWidth(), bottomBar.getHeight(), 1);
      image = Assets.loadImage("/Planet_Riders_3D/content/interface/logo/logo_part1.png", true);
      logo1 = image;
      image = Assets.loadImage("/Planet_Riders_3D/content/interface/logo/logo_part2.png", true);
      logo2 = image;
      // The extra pixel matches the drawing positions, logo1 at y 1 and logo2 directly below it;
      // the text boxes below start measuring from logoHeight.
      Game.logoHeight = logo1.getHeight() + logo2.getHeight() + 1;
      spImage = Assets.loadPlain("/Planet_Riders_3D/content/interface/soft_play.png");
      // Transform 3 is Sprite.TRANS_ROT180; the rotated copy is what every soft-key ImageButton3
      // below shows, while the unrotated spImage is drawn by drawOverlay.
      spImageScaled = Image.createImage(spImage, 0, 0, spImage.getWidth(), spImage.getHeight(), 3);
    } catch (Exception exception) {
    }
    menu = new MenuController();

    // Each ScreenManager holds one menu page; the order in which they are passed to addGroup at
    // the end, not their names, decides their position in the controller.
    ScreenManager groupMain = new ScreenManager();
    ScreenManager groupLang = new ScreenManager();
    ScreenManager group3 = new ScreenManager();
    ScreenManager group4 = new ScreenManager();
    ScreenManager group5 = new ScreenManager();
    ScreenManager group6 = new ScreenManager();
    ScreenManager group7 = new ScreenManager();
    ScreenManager group8 = new ScreenManager();
    ScreenManager groupAlt = new ScreenManager();
    ScreenManager group10 = new ScreenManager();
    ScreenManager group11 = new ScreenManager();
    ScreenManager mainPanel = new ScreenManager();
    // First page: four buttons, each sending a MenuCommand with its own number to the controller.
    TreeNode panel = new Menu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    panel.addChild(new Button2(
        Game.camera, 0, Game.graphics, new MenuCommand(menu, 1)));
    panel.addChild(new Button2(
        Game.camera, 3, Game.graphics, new MenuCommand(menu, 3)));
    panel.addChild(new Button2(
        Game.camera, 10, Game.graphics, new MenuCommand(menu, 4)));
    panel.addChild(new Button2(
        Game.camera, 54, Game.graphics, new MenuCommand(menu, 11)));
    groupMain.attach(panel);
    panel = new Menu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    // In the full version entry 82 is the first item; otherwise the same entry is added after
    // entry 16, so its place in the list depends on fullVersion.
    if (Game.fullVersion)
      panel.addChild(new Button2(
          Game.camera, 82, Game.graphics, new Resettable() {

            // Chooses page 8, then sets slidingIn and a logo offset of 1 so animateLogo starts
            // pushing the logos out; the offset must be nonzero because it is doubled each frame.
            @Override
            public void reset() {
              setSelectedIndex(MainMenuScreen.this, 8);
              setSlidingIn(MainMenuScreen.this, true);
              setLogoOffset(MainMenuScreen.this, 1);
            }

            @Override
            public boolean isDone() {
              return true;
            }
          }));
    // Entries whose reset is empty and whose isDone returns false, like this one, carry no action
    // of their own.
    if (Game.bluetoothAvailable)
      panel.addChild(new Button2("BLUETOOTH", Game.graphics, new Resettable() {

        @Override
        public void reset() {
        }

        @Override
        public boolean isDone() {
          return false;
        }
      }));
    panel.addChild(new Button2(
        Game.camera, 55, Game.graphics, new Resettable() {

          @Override
          public void reset() {
          }

          @Override
          public boolean isDone() {
            return false;
          }
        }));
    panel.addChild(new Button2(
        Game.camera, 17, Game.graphics, new Resettable() {

          @Override
          public void reset() {
          }

          @Override
          public boolean isDone() {
            return false;
          }
        }));
    panel.addChild(new Button2(
        Game.camera, 16, Game.graphics, new Resettable() {

          @Override
          public void reset() {
            // Clears gameActive before choosing page 3, whereas the load and new-race entries set
            // it.
            Game.gameActive = false;
            setSelectedIndex(MainMenuScreen.this, 3);
            setSlidingIn(MainMenuScreen.this, true);
            setLogoOffset(MainMenuScreen.this, 1);
          }

          @Override
          public boolean isDone() {
            return true;
          }
        }));
    if (!Game.fullVersion)
      panel.addChild(new Button2(
          Game.camera, 82, Game.graphics, new Resettable() {

            @Override
            public void reset() {
              setSelectedIndex(MainMenuScreen.this, 8);
              setSlidingIn(MainMenuScreen.this, true);
              setLogoOffset(MainMenuScreen.this, 1);
            }

            @Override
            public boolean isDone() {
              return true;
            }
          }));
    ((Menu) panel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 0)));
    // Each group gets two ImageButton3 instances with the same MenuCommand: one added inside the
    // panel, and one attached straight to the group ahead of the panel.
    mainPanel.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 0)));
    mainPanel.attach(panel);
    panel = new Menu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    panel.addChild(new Button2(
        Game.camera, 32, Game.graphics, new Resettable() {

          @Override
          public void reset() {
            // This entry only locks Game.screens and chooses no page, so no slide-out or curtain
            // follows.
            Game.screens.lock();
          }

          @Override
          public boolean isDone() {
            return true;
          }
        }));
    panel.addChild(new Button2(
        Game.camera, 33, Game.graphics, new MenuCommand(menu, 0)));
    panel.addChild(new Button2(
        Game.camera, 0, Game.graphics, new Resettable() {

          @Override
          public void reset() {
          }

          @Override
          public boolean isDone() {
            return false;
          }
        }));
    ((Menu) panel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 0)));
    groupLang.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 0)));
    groupLang.attach(panel);
    panel = new Menu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    // savedData[0] of -1 means no saved progress; otherwise this entry clears the session,
    // restores the saved level and race ids and chooses page 3.
    if (Game.savedData[0] != -1)
      panel.addChild(new Button2(
          Game.camera, 40, Game.graphics, new Resettable() {

            @Override
            public void reset() {
              Game.clearSession();
              Game.currentLevelId = Game.savedData[0];
              Game.currentRaceId = Game.savedData[1];
              Game.gameActive = true;
              Game.continueAvailable = true;
              setSelectedIndex(MainMenuScreen.this, 3);
              setSlidingIn(MainMenuScreen.this, true);
              setLogoOffset(MainMenuScreen.this, 1);
            }

            @Override
            public boolean isDone() {
              // The save slot is read again here rather than relying on the check made when the
              // button was built.
              if (Game.savedData[0] == -1) {
                return false;
              }
              return true;
            }
          }));
    // Without a save, entry 39 starts a race directly with level and race ids of -1; with a save
    // it only sends MenuCommand 9.
    if (Game.savedData[0] == -1)
      panel.addChild(new Button2(
          Game.camera, 39, Game.graphics, new Resettable() {

            @Override
            public void reset() {
              Game.gameActive = true;
              setSelectedIndex(MainMenuScreen.this, 3);
              setSlidingIn(MainMenuScreen.this, true);
              setLogoOffset(MainMenuScreen.this, 1);
              // Both ids are set to -1 and page 3 with the slide-out is already chosen before
              // Game.startRace is called.
              Game.currentLevelId = -1;
              Game.currentRaceId = -1;
              Game.startRace();
            }

            @Override
            public boolean isDone() {
              return true;
            }
          }));
    else
      panel.addChild(new Button2(
          Game.camera, 39, Game.graphics, new MenuCommand(menu, 9)));
    ((Menu) panel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 11)));
    group3.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 11)));
    group3.attach(panel);
    panel = new Menu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    panel.addChild(new Button2(
        Game.camera, 8, Game.graphics, new MenuCommand(menu, 6)));
    panel.addChild(new Button2(
        Game.camera, 6, Game.graphics, new MenuCommand(menu, 7)));
    panel.addChild(new Button2(
        Game.camera, 4, Game.graphics, new MenuCommand(menu, 8)));
    ((Menu) panel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 0)));
    group4.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 0)));
    group4.attach(panel);
    panel = new Menu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    // The toggle is added only while toggleState is below 3; for 2 its labels are 14 then 15, for
    // any other value 15 then 14, so the shown label follows the current state.
    if (Game.toggleState < 3) {
      if (Game.toggleState == 2) {
        panel.addChild(new ToggleButton(Game.camera, 14, 15,
            Game.graphics, new Resettable() {

              @Override
              public void reset() {
                // Flips between 2 and 1; any value other than 2, including 0, becomes 2.
                if (Game.toggleState == 2)
                  Game.toggleState = 1;
                else
                  Game.toggleState = 2;
              }

              @Override
              public boolean isDone() {
                return true;
              }
            }));
      } else {
        panel.addChild(new ToggleButton(Game.camera, 15, 14,
            Game.graphics, new Resettable() {

              @Override
              public void reset() {
                if (Game.toggleState == 2)
                  Game.toggleState = 1;
                else
                  Game.toggleState = 2;
              }

              @Override
              public boolean isDone() {
                return true;
              }
            }));
      }
    }
    // As with the toggle above, the order of labels 12 and 13 follows the current musicEnabled
    // value, and in both branches reset just inverts the flag.
    if (Game.musicEnabled) {
      panel.addChild(new ToggleButton(Game.camera, 12, 13,
          Game.graphics, new Resettable() {

            @Override
            public void reset() {
              if (Game.musicEnabled)
                Game.musicEnabled = false;
              else
                Game.musicEnabled = true;
            }

            @Override
            public boolean isDone() {
              return true;
            }
          }));
    } else {
      panel.addChild(new ToggleButton(Game.camera, 13, 12,
          Game.graphics, new Resettable() {

            @Override
            public void reset() {
              if (Game.musicEnabled)
                Game.musicEnabled = false;
              else
                Game.musicEnabled = true;
            }

            @Override
            public boolean isDone() {
              return true;
            }
          }));
    }
    if (Game.soundEnabled) {
      panel.addChild(new ToggleButton(Game.camera, 85, 86,
          Game.graphics, new Resettable() {

            @Override
            public void reset() {
              // Disabling stops playback; enabling first stops whatever plays, then sets menuMusic
              // to the menu MIDI file and starts it.
              if (Game.soundEnabled) {
                Game.soundEnabled = false;
                Game.sound.stop();
              } else {
                Game.soundEnabled = true;
                Game.sound.stop();
                Game.menuMusic = "/Planet_Riders_3D/content/sound/menu.mid";
                Game.sound.play(Game.menuMusic);
              }
            }

            @Override
            public boolean isDone() {
              return true;
            }
          }));
    } else {
      panel.addChild(new ToggleButton(Game.camera, 86, 85,
          Game.graphics, new Resettable() {

            @Override
            public void reset() {
              if (Game.soundEnabled) {
                Game.soundEnabled = false;
                Game.sound.stop();
              } else {
                Game.soundEnabled = true;
                Game.sound.stop();
                Game.menuMusic = "/Planet_Riders_3D/content/sound/menu.mid";
                Game.sound.play(Game.menuMusic);
              }
            }

            @Override
            public boolean isDone() {
              return true;
            }
          }));
    }
    ((Menu) panel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 0)));
    group5.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 0)));
    group5.attach(panel);
    panel = new Menu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    panel.addChild(new Button2("Espa\361ol", Game.graphics, new Resettable() {

      // value is the language code this entry applies: 4 here, then 3, 2, 1 and 0 for the entries
      // that follow.
      public int value = 4;

      @Override
      public void reset() {
        Game.language = value;
        Game.camera.setLanguage(value);
        // After the language is switched on both Game and the camera, the controller is set to
        // state 4.
        getMenu(MainMenuScreen.this).setState(4);
      }

      @Override
      public boolean isDone() {
        return true;
      }

    }));
    panel.addChild(new Button2("Italiano", Game.graphics, new Resettable() {

      public int value = 3;

      @Override
      public void reset() {
        Game.language = value;
        Game.camera.setLanguage(value);
        getMenu(MainMenuScreen.this).setState(4);
      }

      @Override
      public boolean isDone() {
        return true;
      }

    }));
    panel.addChild(new Button2("Fran\347ais", Game.graphics, new Resettable() {

      public int value = 2;

      @Override
      public void reset() {
        Game.language = value;
        Game.camera.setLanguage(value);
        getMenu(MainMenuScreen.this).setState(4);
      }

      @Override
      public boolean isDone() {
        return true;
      }

    }));
    panel.addChild(new Button2("English", Game.graphics, new Resettable() {

      public int value = 1;

      @Override
      public void reset() {
        Game.language = value;
        Game.camera.setLanguage(value);
        getMenu(MainMenuScreen.this).setState(4);
      }

      @Override
      public boolean isDone() {
        return true;
      }

    }));
    panel.addChild(new Button2("Deutsch", Game.graphics, new Resettable() {

      public int value = 0;

      @Override
      public void reset() {
        Game.language = value;
        Game.camera.setLanguage(value);
        getMenu(MainMenuScreen.this).setState(4);
      }

      @Override
      public boolean isDone() {
        return true;
      }
    }));
    ((Menu) panel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 4)));
    groupAlt.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 4)));
    groupAlt.attach(panel);
    // Three text pages share one layout: each box starts at logoHeight + 13 + 5, so a logoHeight
    // of 41 puts it at y 59, and its height is screenHeight - 10.
    TextMenu textpanel = new TextMenu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    TextBox textbox = new TextBox(Game.graphics, Game.camera, 7, -2, Game.logoHeight + 13 + 5, 13, Game.screenWidth, Game.screenHeight - 10);
    textpanel.addChild(textbox);
    ((TextMenu) textpanel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 3)));
    group7.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 3)));
    group7.attach(textpanel);
    textpanel = new TextMenu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    // This box also gets the MIDlet-Version application property, placed on a new line after "v.".
    textbox = new TextBox(Game.graphics, Game.camera, 9, (new StringBuffer()).append("\nv.").append(
        Game.midlet.getAppProperty("MIDlet-Version")).toString(), -2, Game.logoHeight + 13 + 5, 13, Game.screenWidth, Game.screenHeight - 10);
    textpanel.addChild(textbox);
    ((TextMenu) textpanel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 3)));
    group8.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 3)));
    group8.attach(textpanel);
    textpanel = new TextMenu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    textbox = new TextBox(Game.graphics, Game.camera, 5, -2, Game.logoHeight + 13 + 5, 13, Game.screenWidth, Game.screenHeight - 10);
    textpanel.addChild(textbox);
    ((TextMenu) textpanel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 3)));
    group6.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 3)));
    group6.attach(textpanel);
    // This page offers a direct race start with level and race ids of -1, the same action as the
    // no-save entry above.
    panel = new Menu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    panel.addChild(new Button2(
        Game.camera, 33, Game.graphics, new MenuCommand(menu, 2)));
    panel.addChild(new Button2(
        Game.camera, 32, Game.graphics, new Resettable() {

          @Override
          public void reset() {
            Game.gameActive = true;
            setSelectedIndex(MainMenuScreen.this, 3);
            setSlidingIn(MainMenuScreen.this, true);
            setLogoOffset(MainMenuScreen.this, 1);
            Game.currentLevelId = -1;
            Game.currentRaceId = -1;
            Game.startRace();
          }

          @Override
          public boolean isDone() {
            return true;
          }
        }));
    panel.addChild(new Button2(
        Game.camera, 43, Game.graphics, new Resettable() {

          @Override
          public void reset() {
          }

          @Override
          public boolean isDone() {
            return false;
          }
        }));
    panel.addChild(new Button2(
        Game.camera, 42, Game.graphics, new Resettable() {

          @Override
          public void reset() {
          }

          @Override
          public boolean isDone() {
            return false;
          }
        }));
    panel.addChild(new Button2(
        Game.camera, 41, Game.graphics, new Resettable() {

          @Override
          public void reset() {
          }

          @Override
          public boolean isDone() {
            return false;
          }
        }));
    ((Menu) panel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 2)));
    group10.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 2)));
    group10.attach(panel);
    panel = new Menu(13, Game.screenWidth, Game.screenHeight, Game.graphics);
    panel.addChild(new Button2("Client", Game.graphics, new Resettable() {

      // Client passes mode 1 to the Connection page and chooses page 4; Server below passes mode 0
      // and chooses page 3.
      public int value = 1;

      @Override
      public void reset() {
        // networkRole 2 is set for both client and server; init resets it to 0.
        Game.networkRole = 2;
        // Game.pages[6] must be a Connection, or this cast throws ClassCastException.
        Connection connection = (Connection) Game.pages[6];
        connection.setMode(value);
        if (this.value == 0)
          setSelectedIndex(MainMenuScreen.this, 3);
        else
          setSelectedIndex(MainMenuScreen.this, 4);
        setSlidingIn(MainMenuScreen.this, true);
        setLogoOffset(MainMenuScreen.this, 1);
      }
      @Override
      public boolean isDone() {
        return true;
      }
    }));
    panel.addChild(new Button2("Server", Game.graphics, new Resettable() {

      public int value = 0;

      @Override
      public void reset() {
        Game.networkRole = 2;
        Connection connection = (Connection) Game.pages[6];
        connection.setMode(value);
        if (this.value == 0)
          setSelectedIndex(MainMenuScreen.this, 3);
        else
          setSelectedIndex(MainMenuScreen.this, 4);
        setSlidingIn(MainMenuScreen.this, true);
        setLogoOffset(MainMenuScreen.this, 1);
      }

      @Override
      public boolean isDone() {
        return true;
      }

    }));
    panel.addChild(new Button2("BLUETOOTH", Game.graphics, new Resettable() {

      @Override
      public void reset() {
      }

      @Override
      public boolean isDone() {
        return false;
      }

    }));
    ((Menu) panel).addChild(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 11)));
    group11.attach(new ImageButton3(spImageScaled, Assets.sprite(5), 5, 0x999000,
        (short) 0, new MenuCommand(menu, 11)));
    group11.attach(panel);
    // Twelve groups are added in this order; group8, group7 and group6 take positions 6, 7 and 8,
    // the same numbers as the menu states in which drawOverlay leaves out spImage.
    menu.addGroup(groupMain);
    menu.addGroup(groupLang);
    menu.addGroup(group3);
    menu.addGroup(group4);
    menu.addGroup(group5);
    menu.addGroup(groupAlt);
    menu.addGroup(group8);
    menu.addGroup(group7);
    menu.addGroup(group6);
    menu.addGroup(group10);
    menu.addGroup(group11);
    menu.addGroup(mainPanel);

    menu.open();

    // In the intro the bar starts raised by its full height; otherwise it starts in place and the
    // intro goes straight to the logos.
    if (skipFade) {
      bottomBarOffset = bottomBar.getHeight();
    } else {
      bottomBarOffset = 0;
    }
    // Both logo halves start off screen by screenWidth plus the logo width, and the gap between
    // them starts at 15 pixels.
    logoOffset = Game.screenWidth + logo1.getWidth();
    logoGap = 15;
    repeatDelay = 0L;
    // The timers restart here, so the first handleInput measures elapsed time from the end of init
    // and the intro fraction starts at 0.
    currentTime = previousTime = System.currentTimeMillis();
    introStartTime = System.currentTimeMillis();
    slidingIn = false;
    // selectedIndex -1 means no page is chosen, which keeps renderFrame from starting the curtain.
    selectedIndex = -1;
    active = true;
  }

  /**
   * i1 is a bitmask of pressed keys; each call is one frame that advances time, the scene and the
   * camera, performs at most one menu action and redraws.
   */
  public void handleInput(int i1) {
    if (!active) {
      return;
    }

    // elapsedTime is the time between consecutive calls and also counts repeatDelay down, even
    // while paused.
    previousTime = currentTime;
    currentTime = System.currentTimeMillis();
    elapsedTime = currentTime - previousTime;
    repeatDelay -= elapsedTime;

    // While paused neither the scene, the camera nor the screen is updated.
    if (paused) {
      previousTime = currentTime;
      return;
    }

    Renderer.update(elapsedTime);
    cameraPos.update(elapsedTime);

    // An accepted key sets repeatDelay to 200 ms, and the next key counts only once later frames
    // push it below zero, for example after frames of 100, 100 and 1 ms; the else-if chain ranks
    // up first, then down, then select, then key bit 0x4000.
    if (repeatDelay < 0L && (i1 & Game.keyUp) != 0) {
      repeatDelay = 200L;
      menu.moveUp();
    } else if (repeatDelay < 0L && (i1 & Game.keyDown) != 0) {
      repeatDelay = 200L;
      menu.moveDown();
    } else if (repeatDelay < 0L && ((i1 & 0x100) != 0 || (i1 & 0x2000) != 0)) {
      repeatDelay = 200L;
      menu.select();
    } else if (repeatDelay < 0L && (i1 & 0x4000) != 0) {
      repeatDelay = 200L;
      menu.pressKey((short) 0);
    } else if (repeatDelay < 0L && (i1 & 0x2000) != 0) {
      repeatDelay = 200L;
      menu.pressKey((short) 2);
    }

    if (active) {
      render();
    }
  }

  /**
   * Draws one frame, then checks a chosen page: once the logos have left the screen the curtain
   * starts, and once it covers the screen that page from Game.pages is attached.
   */
  private void renderFrame(boolean isAnimation) {
    animateLogo();
    drawScene();
    drawOverlay();

    if (logo1 != null && selectedIndex != -1) {
      // The curtain is started only once; later frames find it moving or covering and skip start.
      if (logoOffset > Game.screenWidth + logo1.getWidth()
          && !effect.isMoving() && !effect.isCovered()) {
        effect.start();
      }
      if (effect.isCovered()) {
        // Page 0 is attached only after Game.pauseGame has run.
        if (selectedIndex == 0) {
          Game.pauseGame();
        }

        Game.screens.attach(Game.pages[selectedIndex]);
      }
    }
  }

  private void render() {
    renderFrame(true);
  }

  /**
   * Advances the intro or the slide-out; fp is the fraction of the first second since
   * introStartTime, clamped to 1 so the factor 1 - fp never goes negative.
   */
  private void animateLogo() {
    float fp;

    fp = (float) (currentTime - introStartTime)
        / 1000F;
    if (fp > 1.0F) {
      fp = 1.0F;
    }

    // While sliding out, the offset doubles each frame until it passes screenWidth plus the logo
    // width; with 240 + 200 = 440 it goes 1, 2, 4 up to 256, then 512 and stops, which is the
    // condition renderFrame waits for.
    if (slidingIn) {
      if (logo1 != null && logoOffset <= Game.screenWidth + logo1.getWidth()) {
        logoOffset <<= 1;
      }
      return;
    }

    if (bottomBarOffset != 0) {
      // The offset is scaled by 1 - fp from its own last value, so it shrinks faster as fp grows:
      // 40 at fp 0.5 becomes 20, and an fp of 1 makes it 0.
      bottomBarOffset = (int) ((1.0F - fp) * (float) bottomBarOffset);
    }

    // The logos move only after the bar has settled; when logoOffset reaches 0 skipFade is
    // cleared, which switches drawOverlay to the live menu.
    if (bottomBarOffset == 0) {
      if (logoOffset != 0)
        logoOffset = (int) ((1.0F - fp) * (float) logoOffset);
      else
        skipFade = false;

      // Unlike the offsets, the gap is recomputed from its starting 15 each time rather than
      // scaled from its last value.
      if (logoGap != 0)
        logoGap = (int) ((1.0F - fp) * 15F);
    }
  }

  /**
   * Clears to black, renders the 3D scene through the shared Graphics3D, then draws the curtain
   * effect on top.
   */
  private void drawScene() {
    // Draw background
    Game.graphics.setColor(0);
    Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

    try {
      // A Graphics3D must be released before it is bound again, so the catch flushes and releases
      // as well; without that the next frame's bind would fail.
      Game.graphics3d.bind(Game.graphics);
      Renderer.render(cameraPos, Game.graphics3d, Game.cameraPos, frameDelay, cameraPos.currentFrame);
      Game.graphics3d.flush();
      Game.graphics3d.release(Game.graphics);
    } catch (Exception ex) {
      ex.printStackTrace();
      Game.graphics3d.flush();
      Game.graphics3d.release(Game.graphics);
    }

    try {
      Game.graphics3d.bind(Game.graphics);
      // The curtain is drawn inside its own bind and release, after the scene's pair has been
      // closed.
      effect.render(Game.graphics);
      Game.graphics3d.flush();
      Game.graphics3d.release(Game.graphics);
    } catch (Exception ex) {
      return;
    }
  }

  /**
   * During the intro or a slide-out it draws Menu's static top bar, two digit images, shadow and
   * ribbon, raised by bottomBarOffset; otherwise it updates the menu and draws spImage. The bottom
   * bar and both logo halves are drawn afterwards in either case, so they sit on top.
   */
  private void drawOverlay() {
    if (skipFade || slidingIn) {
      if (Menu.topBar != null) {
        // The y position is 13 - height + 11, raised by bottomBarOffset; a 10-pixel bar at offset
        // 0 lands at y 14.
        Draw.drawImage(Menu.topBar, 0, -bottomBarOffset + (13 - Menu.topBar.getHeight() + 9 + 2),
            0xbbb000);
      }
      // The two digit images sit at minus and plus Assets.sprite(46) from x 0, both placed by the
      // height of digits[0].
      Draw.drawImage(Menu.digits[0], -Assets.sprite(46), -bottomBarOffset +
        (13 - Menu.digits[0].getHeight() + 6 + 2), 0xbbb000);
      Draw.drawImage(Menu.digits[4], Assets.sprite(46), -bottomBarOffset +
        (13 - Menu.digits[0].getHeight() + 6 + 2), 0xbbb000);
      if (Menu.shadow != null)
      {
        Draw.drawImage(Menu.shadow, 0, -bottomBarOffset + (13 - (Menu.shadow.getHeight() >> 1) - 2), 0xbbb000);
      }
      if (Menu.ribbon != null)
      {
        Draw.drawImage(Menu.ribbon, 0, -bottomBarOffset, 0xbbb000);
      }
    } else {
      if (menu != null) {
        menu.update();
      }

      // spImage is left out while the menu state is 6, 7 or 8.
      if (active
          && spImage != null
          && menu.state != 6
          && menu.state != 7
          && menu.state != 8) {
        Draw.drawImage(spImage, Assets.sprite(5), 5, 0xaaa000);
      }
    }

    if (logo1 != null && logo2 != null && bottomBar != null) {
      // logo1 comes from the left and logo2 from the right: their x values are -(logoOffset -
      // logoGap) and +(logoOffset - logoGap), so both meet at x 0 when offset and gap reach 0.
      Draw.drawImage(bottomBar, 0, -bottomBarOffset, 0x555000);
      Draw.drawImage(logo1, -logoOffset + logoGap, 1, 0x777000);
      Draw.drawImage(logo2, logoOffset - logoGap, 1 + logo1.getHeight(), 0x777000);
    }
  }

  /**
   * Sound, scene, images and the menu are dropped before System.gc, and active is cleared last, so
   * any later handleInput returns at once.
   */
  public void release() {
    SoundManager.release();
    Renderer.clear();
    effect = null;
    logo1 = null;
    logo2 = null;
    menu = null;
    spImage = null;
    spImageScaled = null;
    bottomBar = null;
    System.gc();
    active = false;
  }

  /**
   * Gates handleInput and the redraw at its end; false during init and after release.
   */
  private boolean active;

  // true until the intro animation of bar and logo has finished
  private static boolean skipFade;

  /**
   * Milliseconds still to wait before another key is accepted; a negative value means ready.
   */
  private long repeatDelay;
  private long previousTime;
  private long currentTime;
  private long elapsedTime;
  /**
   * Start of the intro timing used for fp in animateLogo; set by the constructor and again at the
   * end of init.
   */
  private long introStartTime;

  private Image bottomBar;
  private Image logo1;
  private Image logo2;
  private Image spImageScaled;
  private Image spImage;

  public boolean paused = false;

  /**
   * Pixels by which the bottom bar and the top decorations are raised; shrinks to 0 during the
   * intro.
   */
  private int bottomBarOffset;
  /**
   * Horizontal distance of each logo half from its resting place: 0 when settled, doubled past the
   * screen edge while sliding out.
   */
  private int logoOffset;
  /**
   * Subtracted from logoOffset when the logos are drawn; starts at 15 and falls to 0 during the
   * intro.
   */
  private int logoGap;

  private CurtainEffect effect;

  /**
   * Set by button actions so animateLogo pushes the logos off screen instead of running the intro.
   */
  private boolean slidingIn;
  /**
   * Index into Game.pages of the page to show once the curtain covers the screen; -1 while none is
   * chosen.
   */
  private int selectedIndex;
  private MenuController menu;
  private ChaseCamera cameraPos;
  /**
   * Frame delay passed to Renderer.render on each draw.
   */
  private int frameDelay;

  /**
   * These static accessors let the anonymous button actions in init read and set this screen's
   * private fields; each setter returns the value it stored.
   */
  public static final MenuController getMenu(MainMenuScreen instance) {
    return instance.menu;
  }

  public static final int setSelectedIndex(MainMenuScreen instance, int i) {
    return instance.selectedIndex = i;
  }

  public static final boolean setSlidingIn(MainMenuScreen instance, boolean flag) {
    return instance.slidingIn = flag;
  }

  public static final int setLogoOffset(MainMenuScreen instance, int i) {
    return instance.logoOffset = i;
  }
}
