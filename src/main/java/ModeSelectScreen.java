/**
 * Steps through a fixed series of pages, each pairing a freshly loaded stage with a text from
 * LanguageLoader. handleState maps the six values 4, 8, 16, 32, 64 and 128 to a level, a text id
 * and a countdown, and resets elapsed so the background restarts. A confirm key checks keyMask
 * bits from 128 down to 4 and requests double the first set bit. From bit 128 it attaches
 * screenRoots[1] instead. While countdown is zero or positive, draw counts it down and hides the
 * text, and a confirm press only cuts the wait short.
 */
public final class ModeSelectScreen extends GameScreen {
   private TextBox2 menu;
   private long countdown;

   public final int start() {
      UiAssets.loadImages();
      this.menu = new TextBox2(10, 10, Display2.screenWidth - 20, Display2.screenHeight >> 1);
      // Starts the sequence on its first page.
      this.changeState(4L, 0L);
      // Music is started only if it is enabled and not already playing, so re-entering this screen
      // does not restart a running track.
      if(Display2.musicOn && !Display2.music.isPlaying()) {
         Display2.music.play();
      }

      return 0;
   }

   public final void stop() {
      UiAssets.releaseImages();
      StageLoader.reset();
      this.menu = null;
   }

   public final void handleKey(int key) {
      switch(key) {
      case 32:
      case 4096:
      case 131072:
         // The highest bit is checked first, so if several bits are set, the highest one decides
         // the next step.
         if((super.keyMask & 128L) != 0L) {
            // During the wait this press only zeroes the countdown. draw then subtracts frameDelta
            // on the next frame, the value goes negative, and the text appears.
            if(this.countdown > 0L) {
               this.countdown = 0L;
               return;
            }

            Display2.screenManager.attach(Display2.screenRoots[1]);
            return;
         }

         if((super.keyMask & 64L) != 0L) {
            if(this.countdown > 0L) {
               this.countdown = 0L;
               return;
            }

            this.changeState(128L, 0L);
            return;
         }

         if((super.keyMask & 32L) != 0L) {
            if(this.countdown > 0L) {
               this.countdown = 0L;
               return;
            }

            this.changeState(64L, 0L);
            return;
         }

         if((super.keyMask & 16L) != 0L) {
            if(this.countdown > 0L) {
               this.countdown = 0L;
               return;
            }

            this.changeState(32L, 0L);
            return;
         }

         if((super.keyMask & 8L) != 0L) {
            if(this.countdown > 0L) {
               this.countdown = 0L;
               return;
            }

            this.changeState(16L, 0L);
            return;
         }

         if((super.keyMask & 4L) != 0L) {
            if(this.countdown > 0L) {
               this.countdown = 0L;
               return;
            }

            this.changeState(8L, 0L);
            return;
         }
         break;
      // This key leaves the sequence at once from any page.
      case 262144:
         Display2.screenManager.attach(Display2.screenRoots[1]);
      }

   }

   public final void draw() {
      // The text box is hidden until the countdown passes below zero. A countdown of 10000 with a
      // frameDelta of 50 takes 201 frames.
      if(this.countdown < 0L) {
         this.menu.draw();
      } else {
         this.countdown -= this.frameDelta;
      }

      Display2.graphics.setColor(-13421773);
      Display2.graphics.fillRect(0, Display2.screenHeight - 18, Display2.screenWidth, 18);
      Display2.graphics.setColor(0);
      Display2.graphics.drawLine(0, Display2.screenHeight - 18, Display2.screenWidth, Display2.screenHeight - 18);
      Display2.graphics.setColor(-11184811);
      Display2.graphics.drawLine(0, Display2.screenHeight - 17, Display2.screenWidth, Display2.screenHeight - 17);
      Display2.graphics.setColor(9145227);
      Display2.graphics.drawString(LanguageLoader.getString(69), 2, Display2.screenHeight - Display2.font.getHeight() - 1, 0);
      // Unlike the high-score bar, this one also carries a right-aligned label.
      Display2.graphics.drawString(LanguageLoader.getString(70), Display2.screenWidth - Display2.font.stringWidth(LanguageLoader.getString(70)) - 2, Display2.screenHeight - Display2.font.getHeight() - 1, 0);
   }

   public final void drawWorld() {
      // The clear colour comes from StageLoader.scrollLimit.
      Display2.graphics.setColor(StageLoader.scrollLimit);
      Display2.graphics.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
      StageLoader.update((int)this.frameDelta, (int)this.elapsed);
      // The world must draw between push and pop of worldTransform on the same graphics.
      Display2.worldTransform.push(Display2.graphics);
      Display2.world.update(this.elapsed);
      Display2.worldTransform.pop(Display2.graphics);
   }

   public final void handleState(long state, long arg) {
      if(state == 4L) {
         // Each page resets StageLoader before loading its own level, so the previous page's stage
         // does not remain.
         StageLoader.reset();
         StageLoader.loadLevel(4);
         this.menu.languageId = 71;
         this.menu.refresh();
         // The first two pages, the fifth and the sixth wait 10000 units; the third and fourth
         // wait 5000.
         this.countdown = 10000L;
         this.elapsed = 0L;
      }

      if(state == 8L) {
         StageLoader.reset();
         StageLoader.loadLevel(5);
         this.menu.languageId = 72;
         this.menu.refresh();
         this.countdown = 10000L;
         this.elapsed = 0L;
      }

      if(state == 16L) {
         StageLoader.reset();
         StageLoader.loadLevel(6);
         this.menu.languageId = 73;
         this.menu.refresh();
         this.countdown = 5000L;
         this.elapsed = 0L;
      }

      if(state == 32L) {
         StageLoader.reset();
         StageLoader.loadLevel(7);
         this.menu.languageId = 74;
         this.menu.refresh();
         this.countdown = 5000L;
         this.elapsed = 0L;
      }

      if(state == 64L) {
         StageLoader.reset();
         StageLoader.loadLevel(8);
         this.menu.languageId = 75;
         this.menu.refresh();
         this.countdown = 10000L;
         this.elapsed = 0L;
      }

      // The last page reuses level 4 with its own text.
      if(state == 128L) {
         StageLoader.reset();
         StageLoader.loadLevel(4);
         this.menu.languageId = 76;
         this.menu.refresh();
         this.countdown = 10000L;
         this.elapsed = 0L;
      }

   }

   public final void syncScore() {
      UiAssets.fadeStep = (int)this.frameDelta;
   }
}
