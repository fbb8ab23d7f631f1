/*
 * Handles the /bossmusicserver command by turning it into one play or stop cue per call. Both
 * branches parse the same two arguments, a target selector and a rule id, and share cue, which
 * differs only by the play flag. The requires check on permission level 2 hides the whole tree
 * from other sources. The number of players reached becomes both the feedback and the command's
 * result.
 */
package com.od105.bossmusic;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** /bossmusicserver play|stop <targets> <rule>: lets operators cue a rule on players through BossMusicApi. */
public final class BossMusicServerCommand {
    private BossMusicServerCommand() {
    }

    /**
     * Play and stop are built as parallel literal branches, so any argument added to one must be
     * added to the other.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("bossmusicserver")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("play")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("rule", ResourceLocationArgument.m_106984_())
                                        .executes(context -> cue(context, true)))))
                .then(Commands.m_82127_("stop")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("rule", ResourceLocationArgument.m_106984_())
                                        .executes(context -> cue(context, false))))));
    }

    /**
     * Returns how many players the cue was sent to. Players whose client lacks the mod are not
     * counted.
     */
    private static int cue(CommandContext<CommandSourceStack> context, boolean play) throws CommandSyntaxException {
        // Throws a syntax exception, which aborts the command, when the selector matches nothing
        // or is not allowed for this source.
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
        // The rule id is taken as typed; nothing here checks that a loaded rule has it.
        ResourceLocation rule = ResourceLocationArgument.m_107011_(context, "rule");
        // The count comes from BossMusicApi, so a selector matching three players of whom one
        // lacks the mod reports 2.
        int sent = play ? BossMusicApi.play(targets, rule) : BossMusicApi.stop(targets, rule);
        // The message key follows the branch, with the sent count and the rule id as its
        // arguments.
        context.getSource().m_288197_(() -> Component.m_237110_(
                play ? "command.bossmusic.server.play" : "command.bossmusic.server.stop", sent, rule), true);
        // A result of 0 still counts as a completed command.
        return sent;
    }
}
