// Stand-in for Mojang's brigadier (not served here): only the members the mod and the console host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** A literal named like a registered one is merged into it. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** getRoot().getChild(name) tells whether a first word is known. */
    public ArgumentBuilder<S, ?> getRoot() {
        return root;
    }

    /** input has no leading slash. Runs the command of the last word's node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            node = step(node, reader, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Suggestions for the last (possibly empty) word of input, which has no leading slash. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        List<Suggestion> result = new ArrayList<>();
        try {
            while (reader.getRemaining().indexOf(' ') >= 0) {
                node = step(node, reader, source, arguments);
            }
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (!child.getRequirement().test(source)) {
                    continue;
                }
                SuggestionsBuilder builder = new SuggestionsBuilder(input, reader.getCursor());
                if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    @SuppressWarnings("unchecked")
                    SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
                    if (provider != null) {
                        result.addAll(provider.getSuggestions(context, builder).join().getList());
                    }
                } else if (child.getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    result.addAll(builder.suggest(child.getName()).build().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            // Words that do not parse have nothing to complete.
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }

    /**
     * Reads one word and the space after it: a visible literal child with that name wins, else
     * the first visible argument child whose type parses up to a space or the end.
     */
    private ArgumentBuilder<S, ?> step(ArgumentBuilder<S, ?> node, StringReader reader, S source,
                                      Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        ArgumentBuilder<S, ?> next = node.getChild(reader.readUnquotedString());
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command");
        if (!(next instanceof LiteralArgumentBuilder) || !next.getRequirement().test(source)) {
            next = null;
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                    reader.setCursor(start);
                    try {
                        Object value = argument.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw new CommandSyntaxException("Expected whitespace to end one argument");
                        }
                        arguments.put(argument.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
            }
            if (next == null) {
                throw error;
            }
        }
        if (reader.canRead()) {
            reader.skip();
        }
        return next;
    }
}
