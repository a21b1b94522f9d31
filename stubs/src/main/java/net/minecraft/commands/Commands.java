// Stand-in for Minecraft's command registry.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        // Unlike Minecraft, no leading slash is stripped here, so commands must be passed without
        // one.
        if (dispatcher.execute(command, source) < 0) source.sendFailure(Component.translatable("command.unknown.command"));
    }
}
