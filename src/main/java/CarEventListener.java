/**
 * Told about a car's events; CarLoader hands it to the car when one is given.
 */
public interface CarEventListener {
}
