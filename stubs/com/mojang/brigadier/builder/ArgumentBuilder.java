// Stand-in for Mojang's brigadier (not served here): only the members the mod and the console host call.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** The builder is also the tree node: the dispatcher walks the builders it was given. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final Map<String, ArgumentBuilder<S, ?>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    /** A child with the name of an existing one is merged into it, as the game merges nodes. */
    public T then(ArgumentBuilder<S, ?> child) {
        ArgumentBuilder<S, ?> old = children.putIfAbsent(child.getName(), child);
        if (old != null && old != child) {
            if (child.command != null) {
                old.command = child.command;
            }
            child.children.values().forEach(old::then);
        }
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public ArgumentBuilder<S, ?> getChild(String name) {
        return children.get(name);
    }

    public Collection<ArgumentBuilder<S, ?>> getChildren() {
        return children.values();
    }

    public abstract String getName();

    protected abstract T getThis();
}
