// Stand-in for Brigadier's dispatcher: commands of one word, run when their requirement holds.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> commands = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) { commands.put(command.getLiteral(), command); }

    /** Runs the command; -1 when it is unknown or its requirement does not hold for the source. */
    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> command = commands.get(input.trim());
        if (command == null || command.getCommand() == null || !command.getRequirement().test(source)) return -1;
        return command.getCommand().run(new CommandContext<>(source));
    }
}
