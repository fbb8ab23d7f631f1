/*
 * Server-side calls that send a play or stop cue for a rule to one player or to a group; group
 * versions return how many sends went through. A player that PortPlatform reports as unable to
 * receive cues is skipped and counts as not sent.
 */
package com.od105.bossmusic;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Server-side API for mods/scripts that already know which player should hear a cue. */
public final class BossMusicApi {
    private BossMusicApi() {
    }

    public static boolean play(ServerPlayer player, ResourceLocation rule) {
        // The start time is the player's level game time plus 2 ticks, so the cue carries a start
        // slightly in the future; stop cues send 0.
        return send(player, rule, true, player.m_284548_().m_46467_() + 2L);
    }

    public static boolean stop(ServerPlayer player, ResourceLocation rule) {
        return send(player, rule, false, 0L);
    }

    public static int play(Collection<ServerPlayer> players, ResourceLocation rule) {
        int sent = 0;
        // One start time, taken from the first player's level, is shared by the whole group, so
        // every player gets the same start tick; an empty collection yields 0 and sends nothing.
        long start = players.stream().findFirst()
            .map(player -> player.m_284548_().m_46467_() + 2L)
            .orElse(0L);
        for (ServerPlayer player : players) {
            if (send(player, rule, true, start)) {
                sent++;
            }
        }
        return sent;
    }

    public static int stop(Collection<ServerPlayer> players, ResourceLocation rule) {
        int sent = 0;
        for (ServerPlayer player : players) {
            if (send(player, rule, false, 0L)) {
                sent++;
            }
        }
        return sent;
    }

    private static boolean send(
        ServerPlayer player,
        ResourceLocation rule,
        boolean play,
        long startGameTime
    ) {
        if (!PortPlatform.canSendCue(player)) {
            return false;
        }
        PortPlatform.sendCue(player, new ServerAudioCuePayload(rule, play, startGameTime));
        return true;
    }
}
