// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.network.chat;

public final class HoverEvent {
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.value = value; }

    public Object value() { return value; }

    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>();
    }
}
