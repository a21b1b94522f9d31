// Stand-in for Brigadier's command.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    int SINGLE_SUCCESS = 1;

    /**
     * Unlike Brigadier, run declares no CommandSyntaxException.
     */
    int run(CommandContext<S> context);
}
