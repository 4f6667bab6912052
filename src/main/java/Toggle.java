/**
 * Menu action with an on/off state, shown by TypewriterLabel as a toggle image.
 */
public interface Toggle extends Overlay2 {
    boolean isOn();
}
