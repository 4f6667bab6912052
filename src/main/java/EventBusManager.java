public final class EventBusManager {}
