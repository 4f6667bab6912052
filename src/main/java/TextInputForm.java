/*
 * Collects one line of text. show fills the form with a label, a 32-character field and OK and
 * cancel commands, then makes it current. commandAction stores the result in text, strips the
 * form, resumes the main screen and shows it again. active is 1 while the form is up and 0 after a
 * command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TextInputForm extends Form implements CommandListener {
   private TextField input;
   public String text;
   private Command okCommand = null;
   private Command cancelCommand = null;
   public int active = 0;

   public TextInputForm() {
      super(Game2.strings.get(2));
   }

   /**
    * show is intended to be paired with commandAction, which tears the form down again.
    */
   public final void show(String title, String label) {
      // text stays null until a command arrives, so a caller polling it sees no result yet.
      this.text = null;
      this.append(label);
      this.input = new TextField(title, "", 32, TextField.ANY);
      this.append(this.input);
      this.okCommand = new Command("OK", Command.OK, 1);
      this.cancelCommand = new Command(Game2.strings.get(21), 2, 2);
      this.addCommand(this.okCommand);
      this.addCommand(this.cancelCommand);
      this.setCommandListener(this);
      if(Display.getDisplay(Game2.midlet).getCurrent() != this) {
         Display.getDisplay(Game2.midlet).setCurrent(this);
      }

      this.active = 1;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.okCommand) {
         // Blank or whitespace-only input gives null, but non-blank input is stored untrimmed.
         if(this.input.getString().trim().length() > 0) {
            this.text = this.input.getString();
         } else {
            this.text = null;
         }
      } else {
         this.text = null;
      }

      this.input = null;
      this.removeCommand(this.okCommand);
      this.removeCommand(this.cancelCommand);
      this.cancelCommand = null;
      this.okCommand = null;
      // Emptying the form lets the next show start clean instead of stacking another label and
      // field.
      this.deleteAll();
      ((GameScreen)Game2.mainScreen).resume();
      if(Display.getDisplay(Game2.midlet).getCurrent() != Game2.mainScreen) {
         Display.getDisplay(Game2.midlet).setCurrent(Game2.mainScreen);
      }

      this.active = 0;
   }
}
