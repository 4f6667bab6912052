public final class EntityFactory {}
