/*
 * Text-entry form shown over the main canvas. showDialog clears the old result, adds the prompt, a
 * text field of up to 32 characters and OK and cancel commands, shows the form and sets
 * resultState to 1. commandAction stores the text, or null for cancel or blank input, empties the
 * form, returns to the main canvas and sets resultState back to 0, so callers poll resultState and
 * then read resultText.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form implements CommandListener {

    private TextField textInput;
    public String resultText;
    private Command confirmCommand;
    private Command cancelCommand;
    public int resultState = 0;

    public InputForm() {
        super(GameState.strings.getString(2));

        confirmCommand = null;
        cancelCommand = null;
        resultState = 0;
    }

    public final void showDialog(String hint, String title) {
        resultText = null;

        append(title);
        textInput = new TextField(hint, "", 32, TextField.ANY);
        confirmCommand = new Command("OK", Command.OK, 1);
        this.append(textInput);

        // Type 2 is Command.BACK; any command other than OK is handled as a cancel.
        cancelCommand = new Command(
            GameState.strings.getString(21), 2, 2);

        addCommand(confirmCommand);
        addCommand(cancelCommand);
        setCommandListener(this);

        if (Display.getDisplay(GameState.midlet).getCurrent() != this) {
            Display.getDisplay(GameState.midlet).setCurrent(this);
        }

        resultState = 1;
    }

    public final void commandAction(Command cmd,
        Displayable displayable) {
        if (cmd == confirmCommand) {
            // Blank or whitespace-only input gives null, but accepted text is stored untrimmed.
            if (textInput.getString().trim().length() > 0) {
                resultText = textInput.getString();
            } else {
                resultText = null;
            }
        } else {
            resultText = null;
        }

        textInput = null;

        removeCommand(confirmCommand);
        removeCommand(cancelCommand);

        cancelCommand = null;
        confirmCommand = null;

        // Removing the commands and items lets the next showDialog start from an empty form.
        deleteAll();

        GameState.mainCanvas.clearKeys();

        if (Display.getDisplay(GameState.midlet).getCurrent() != GameState.mainCanvas) {
            Display.getDisplay(GameState.midlet).setCurrent(
                    GameState.mainCanvas);
        }

        resultState = 0;
    }
}
