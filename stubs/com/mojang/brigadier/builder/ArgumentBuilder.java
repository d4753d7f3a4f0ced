// Stand-in for Brigadier (not served by any registry here): only what the mod and its host call.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A node of the command tree: how it matches a word, its children, who may use it and what it runs. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    protected abstract T getThis();

    /** True when the word matches; an argument node also stores its parsed value. */
    protected abstract boolean match(String word, Map<String, Object> arguments);

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** Follows the words from this node, literals before arguments, and runs the last node's command. */
    public Command<S> find(S source, List<String> words, Map<String, Object> arguments) throws CommandSyntaxException {
        if (words.isEmpty()) {
            if (command == null) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            return command;
        }
        List<ArgumentBuilder<S, ?>> ordered = new ArrayList<>(children);
        ordered.sort((a, b) -> Boolean.compare(b instanceof LiteralArgumentBuilder, a instanceof LiteralArgumentBuilder));
        for (ArgumentBuilder<S, ?> child : ordered) {
            if (child.requirement.test(source) && child.match(words.get(0), arguments)) {
                return child.find(source, words.subList(1, words.size()), arguments);
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }
}
