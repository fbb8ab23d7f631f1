// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Shows "label: value"; a click moves to the next value (wrapping) and then calls the callback. */
public class CycleButton<T> extends AbstractWidget {
    private final Component label;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component label, List<T> values, T value,
                        Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, label);
        this.label = label;
        this.values = values;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        setValue(value);
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    /** Values true then false, shown as ON and OFF. */
    public static Builder<Boolean> m_168916_(boolean initialValue) {
        // These are literal ON and OFF texts, where the real button shows the translated option
        // texts.
        return new Builder<Boolean>(value -> Component.m_237113_(value ? "ON" : "OFF")).m_232502_(List.of(true, false)).m_168948_(initialValue);
    }

    @Override
    public void onClick() {
        // This always steps forward. The real button steps back through the values when shift is
        // held.
        setValue(values.get(Math.floorMod(values.indexOf(value) + 1, values.size())));
        onValueChange.onValueChange(this, value);
    }

    private void setValue(T value) {
        this.value = value;
        message = Component.m_237113_(label.getString() + ": " + valueStringifier.apply(value).getString());
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        public Builder<T> m_232502_(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> m_168948_(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        /** Without an initial value the first value is shown. */
        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component label, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, label, values, initialValue != null ? initialValue : values.get(0), valueStringifier, onValueChange);
        }
    }
}
