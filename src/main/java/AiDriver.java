/**
 * Settings of the computer drivers. topSpeed is in HUD units (60 = the top speed of a car).
 */
public final class AiDriver {
    public static float topSpeed = 30.0F;
}
