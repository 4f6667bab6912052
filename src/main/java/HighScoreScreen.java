public final class HighScoreScreen extends GameScreen {
   private NameInput nameInput;
   private TextBox2 scoreBox;

   public final void stop() {
      this.nameInput = null;
      UiAssets.releaseImages();
      StageLoader.reset();
      this.scoreBox = null;
   }

   public final int start() {
      this.nameInput = new NameInput();
      UiAssets.loadImages();
      StageLoader.loadLevel(0);
      this.scoreBox = new TextBox2(10, 10, Display2.screenWidth - 20, Display2.screenHeight >> 1);
      // A rank below the table length means the current score qualifies, so a name is asked for.
      // Otherwise the screen goes straight to the table.
      if(this.findRankIndex() < Display2.scores.length) {
         this.scoreBox.languageId = 80;
         this.scoreBox.refresh();
      } else {
         this.changeState(4L, 0L);
      }

      return 0;
   }

   public final void handleKey(int key) {
      switch(key) {
      case 4096:
      case 131072:
         // Bit 4 marks that the table is already shown, so confirming leaves. Before that,
         // confirming enters the name and saves the scores.
         if((super.keyMask & 4L) != 0L) {
            Display2.screenManager.attach(Display2.screenRoots[1]);
         } else {
            this.changeState(4L, 0L);
            Display2.saveScores();
         }
         break;
      case 32768:
         this.scoreBox.scrollDown();
         break;
      case 65536:
         this.scoreBox.scrollUp();
      }

      // Keys still reach the name input after the confirm above, in the same call.
      if((super.keyMask & 4L) == 0L) {
         this.nameInput.handleKey(key);
      }

   }

   public final void draw() {
      this.scoreBox.draw();
      if((super.keyMask & 4L) == 0L) {
         TextPainter.drawBox(Display2.screenWidth - 20, Display2.font.getHeight() << 1, true, 0, 25, (byte)20);
         Display2.graphics.setColor(-12303292);
         Display2.graphics.fillRect(30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1), Display2.screenWidth - 60, Display2.font.getHeight());
         Display2.graphics.setColor(-10066330);
         Display2.graphics.drawLine(30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + Display2.font.getHeight(), Display2.screenWidth - 30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + Display2.font.getHeight());
         Display2.graphics.drawLine(Display2.screenWidth - 30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + Display2.font.getHeight(), Display2.screenWidth - 30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1));
         Display2.graphics.setColor(-14540254);
         Display2.graphics.drawLine(30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1), Display2.screenWidth - 30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1));
         Display2.graphics.drawLine(30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + Display2.font.getHeight(), 30, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1));
         Display2.graphics.setColor(-12287);
         Display2.graphics.drawString(this.nameInput.name, (Display2.screenWidth >> 1) - (Display2.font.stringWidth(this.nameInput.name) >> 1), Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1), 0);
         if(this.nameInput.isCursorVisible()) {
            UiAssets.drawFade((Display2.screenWidth >> 1) + (Display2.font.stringWidth(this.nameInput.name) >> 1) - Display2.font.stringWidth("_") - 1, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + 2);
         } else {
            UiAssets.drawFade((Display2.screenWidth >> 1) + (Display2.font.stringWidth(this.nameInput.name) >> 1) - 1, Display2.screenHeight - 40 - (Display2.font.getHeight() >> 1) + 2);
         }
      }

      Display2.graphics.setColor(-13421773);
      Display2.graphics.fillRect(0, Display2.screenHeight - 18, Display2.screenWidth, 18);
      Display2.graphics.setColor(0);
      Display2.graphics.drawLine(0, Display2.screenHeight - 18, Display2.screenWidth, Display2.screenHeight - 18);
      Display2.graphics.setColor(-11184811);
      Display2.graphics.drawLine(0, Display2.screenHeight - 17, Display2.screenWidth, Display2.screenHeight - 17);
      Display2.graphics.setColor(9145227);
      Display2.graphics.drawString(LanguageLoader.getString(69), 2, Display2.screenHeight - Display2.font.getHeight() - 1, 0);
   }

   public final void drawWorld() {
      Display2.graphics.setColor(StageLoader.scrollLimit);
      Display2.graphics.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
      Display2.worldTransform.push(Display2.graphics);
      StageLoader.update((int)this.frameDelta, (int)this.elapsed);
      Display2.world.update(this.elapsed);
      Display2.worldTransform.pop(Display2.graphics);
   }

   /**
    * This score sum must match findRankIndex, or the rank found will not fit the score stored.
    */
   public final void handleState(long state, long arg) {
      if(state == 4L) {
         int score = 0;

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

            // A trailing underscore is taken as the input cursor and dropped from the stored name.
            Display2.names[rank] = this.nameInput.name.endsWith("_")?this.nameInput.name.substring(0, this.nameInput.name.length() - 1):this.nameInput.name;
            Display2.scores[rank] = score;
         }

         String table = (new StringBuffer()).append(LanguageLoader.getString(79)).append("\n").toString();

         int i;
         // The last row is appended separately, so the table has no trailing newline.
         // Display2.names and Display2.scores must be the same length.
         for(i = 0; i < Display2.names.length - 1; ++i) {
            table = (new StringBuffer()).append(table).append(i + 1).append(". ").append(Display2.scores[i]).append(" - ").append(Display2.names[i]).append("\n").toString();
         }

         table = (new StringBuffer()).append(table).append(Display2.names.length).append(". ").append(Display2.scores[Display2.names.length - 1]).append(" - ").append(Display2.names[Display2.names.length - 1]).toString();
         this.scoreBox.setText(table);
         this.scoreBox.setY(Display2.screenHeight - 30);
         this.scoreBox.refresh();
      }
   }

   private int findRankIndex() {
      int score = 0;

      for(int i = 0; i < Display2.counts.length; ++i) {
         score += Display2.counts[i] * Display2.weights[i];
      }

      int rank;
      // Ties rank below existing entries, because an equal score does not stop the scan. Example:
      // scores 50, 40, 30 with a score of 40 gives index 2.
      for(rank = 0; rank < Display2.scores.length && Display2.scores[rank] >= score; ++rank) {
         ;
      }

      return rank;
   }

   public final void syncScore() {
      if((super.keyMask & 4L) == 0L) {
         this.nameInput.update(this.elapsed);
      }

      UiAssets.fadeStep = (int)this.frameDelta;
   }
}
