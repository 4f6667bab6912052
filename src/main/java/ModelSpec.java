public interface ModelSpec {}
