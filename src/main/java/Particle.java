public class Particle {}
