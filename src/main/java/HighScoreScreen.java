/**
 * Lets the player enter a name for the high-score table and then shows that table. findRankIndex
 * computes the current score as the sum of Display2.counts[i] * Display2.weights[i] and finds
 * where it would rank among the shared Display2.scores. If the score ranks, a prompt is typed out
 * and each key feeds a MultiTapTextInput until a confirm key; otherwise flag 4 is requested at
 * once. On a state change with set equal to 4, handleState inserts the name and score into the
 * static Display2.names and Display2.scores arrays and rebuilds the box text as the full table.
 * While flag bit 4 is clear, paint also draws the name field and its cursor.
 */
public final class HighScoreScreen extends MenuHost {
   private MultiTapTextInput nameInput;
   private TextBox scoreBox;

   public final void unload() {
      this.nameInput = null;
      MenuGraphics.releaseImages();
      SceneRenderer.release();
      this.scoreBox = null;
   }

   public final int initialize() {
      // The input and images must exist before paint and handleKey run, because both use them
      // without null checks.
      this.nameInput = new MultiTapTextInput();
      MenuGraphics.loadImages();
      SceneRenderer.setStage(0);
      this.scoreBox = new TextBox(10, 10, Display2.screenWidth - 20, Display2.screenHeight >> 1);
      // A rank equal to scores.length means the score beat no entry, so name entry is skipped and
      // only the table is shown.
      if(this.findRankIndex() < Display2.scores.length) {
         this.scoreBox.setStringId(80);
         this.scoreBox.restartTyping();
      } else {
         this.changeState(4L, 0L);
      }

      return 0;
   }

   public final void handleKey(int key) {
      switch(key) {
      // With flag 4 already set the table is on screen, so this key leaves to screens[1];
      // otherwise it ends name entry and saves.
      case 4096:
      case 131072:
         if((super.flags & 4L) != 0L) {
            Display2.screenManager.setScreen(Display2.screens[1]);
         } else {
            this.changeState(4L, 0L);
            Display2.save();
         }
         break;
      case 32768:
         this.scoreBox.scrollDown();
         break;
      case 65536:
         this.scoreBox.scrollUp();
      }

      // Every key, including the confirm and scroll keys above, still reaches the name input while
      // entry is active.
      if((super.flags & 4L) == 0L) {
         this.nameInput.pressKey(key);
      }

   }

   public final void paint() {
      this.scoreBox.draw();
      if((super.flags & 4L) == 0L) {
         // The name field is centred vertically on screenHeight - 40 and spans x = 30 to
         // screenWidth - 30, one font height tall.
         TextPainter.drawBox(Display2.screenWidth - 20, Display2.font.getHeight() << 1, true, 0, 25, (byte)20);
         Display2.graphics.setColor(-12303292);
         Display2.graphics.fillRect(30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1), Display2.screenWidth - 60, Display2.font.getHeight());
         // The bottom and right edges get one colour and the top and left edges another, giving
         // the field a framed look.
         Display2.graphics.setColor(-10066330);
         Display2.graphics.drawLine(30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + Display2.font.getHeight(), Display2.screenWidth - 30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + Display2.font.getHeight());
         Display2.graphics.drawLine(Display2.screenWidth - 30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + Display2.font.getHeight(), Display2.screenWidth - 30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1));
         Display2.graphics.setColor(-14540254);
         Display2.graphics.drawLine(30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1), Display2.screenWidth - 30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1));
         Display2.graphics.drawLine(30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + Display2.font.getHeight(), 30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1));
         Display2.graphics.setColor(-12287);
         // The text is centred: with screenWidth 240 and a text width of 40, it starts at x = 120
         // - 20 = 100.
         Display2.graphics.drawString(this.nameInput.getText(), (Display2.screenWidth >> 1) - (Display2.font.stringWidth(this.nameInput.getText()) >> 1), Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1), 0);
         // The cursor sits at the right end of the text (x = 139 in the example above); while a
         // multi-tap key is pending it moves left by the width of "_".
         if(this.nameInput.isPending()) {
            MenuGraphics.drawPulse((Display2.screenWidth >> 1) + (Display2.font.stringWidth(this.nameInput.getText()) >> 1) - Display2.font.stringWidth("_") - 1, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + 2);
         } else {
            MenuGraphics.drawPulse((Display2.screenWidth >> 1) + (Display2.font.stringWidth(this.nameInput.getText()) >> 1) - 1, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + 2);
         }
      }

      // The 18-pixel softkey bar and its label are drawn in both states.
      Display2.graphics.setColor(-13421773);
      Display2.graphics.fillRect(0, Display2.screenHeight - 18, Display2.screenWidth, 18);
      Display2.graphics.setColor(0);
      Display2.graphics.drawLine(0, Display2.screenHeight - 18, Display2.screenWidth, Display2.screenHeight - 18);
      Display2.graphics.setColor(-11184811);
      Display2.graphics.drawLine(0, Display2.screenHeight - 17, Display2.screenWidth, Display2.screenHeight - 17);
      Display2.graphics.setColor(9145227);
      Display2.graphics.drawString(LanguageLoader.getString(69), 2, Display2.screenHeight - Display2.font.getHeight() - 1, 0);
   }

   public final void renderScene() {
      Display2.graphics.setColor(SceneRenderer.backgroundColor);
      Display2.graphics.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
      // Graphics3D has to be bound to the 2D graphics before the scene and world draw, and
      // released afterwards.
      Display2.graphics3D.bind(Display2.graphics);
      SceneRenderer.update((int)this.frameTime, (int)this.time);
      Display2.world.update(this.time);
      Display2.graphics3D.release(Display2.graphics);
   }

   public final void handleState(long set, long clear) {
      if(set == 4L) {
         int score = 0;

         // The same score sum as findRankIndex; the two loops must stay in step, or the stored
         // score will differ from the rank it was placed at.
         for(int i = 0; i < Display2.counts.length; ++i) {
            score += Display2.counts[i] * Display2.weights[i];
         }

         int rank;
         if((rank = this.findRankIndex()) < Display2.scores.length) {
            // shift lower entries down to make room
            for(int i = Display2.scores.length - 1; i > rank; --i) {
               Display2.names[i] = Display2.names[i - 1];
               Display2.scores[i] = Display2.scores[i - 1];
            }

            // A trailing "_" is cut off so it is not stored as part of the name.
            Display2.names[rank] = this.nameInput.getText().endsWith("_")?this.nameInput.getText().substring(0, this.nameInput.getText().length() - 1):this.nameInput.getText();
            Display2.scores[rank] = score;
         }

         String table = (new StringBuffer()).append(LanguageLoader.getString(79)).append("\n").toString();

         int i;
         // Lines follow the pattern "n. score - name". names.length also indexes scores, so both
         // arrays must be the same length.
         for(i = 0; i < Display2.names.length - 1; ++i) {
            table = (new StringBuffer()).append(table).append(i + 1).append(". ").append(Display2.scores[i]).append(" - ").append(Display2.names[i]).append("\n").toString();
         }

         // The last row is added separately so the text has no trailing newline.
         table = (new StringBuffer()).append(table).append(Display2.names.length).append(". ").append(Display2.scores[Display2.names.length - 1]).append(" - ").append(Display2.names[Display2.names.length - 1]).toString();
         this.scoreBox.setText(table);
         // The box grows to almost full height to fit the whole table.
         this.scoreBox.setHeight(Display2.screenHeight - 30);
         this.scoreBox.restartTyping();
      }
   }

   private int findRankIndex() {
      int score = 0;

      for(int i = 0; i < Display2.counts.length; ++i) {
         score += Display2.counts[i] * Display2.weights[i];
      }

      int rank;
      // Stops at the first stored score strictly lower than the new one, so a tie ranks below the
      // existing entry. For scores {500, 300, 100} and a score of 300, rank is 2.
      for(rank = 0; rank < Display2.scores.length && Display2.scores[rank] >= score; ++rank) {
         ;
      }

      return rank;
   }

   public final void updateCamera() {
      if((super.flags & 4L) == 0L) {
         // The input only needs the clock while a name is being typed.
         this.nameInput.updateTime(this.time);
      }

      MenuGraphics.fadeStep = (int)this.frameTime;
   }
}
