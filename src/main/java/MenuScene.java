/**
 * A menu panel whose update first finishes a typing label and otherwise ends the panel with state
 * 2 and result 1; pause and resume press the left and right soft keys, respectively, before the
 * base handling.
 */
public final class MenuScene
        extends MenuPanel {
    public final void update() {
        if (content != null) {
            if (content.getCurrent() instanceof TypewriterLabel) {
                content.complete();
            } else {
                state = 2;
                result = 1;
            }
        }
    }

    public final void onPause() {
        if (leftSoftKey != null) {
            ((SoftKey) leftSoftKey).press();
        }
        super.onPause();
    }

    public final void onResume() {
        if (rightSoftKey != null) {
            ((SoftKey) rightSoftKey).press();
        }
        super.onResume();
    }
}
