/**
 * Declares no methods or constants; implementing it only marks a type.
 */
public interface Marker { }
