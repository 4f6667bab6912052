public class Lane {}
