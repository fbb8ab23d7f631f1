/*
 * Runs rule-driven music on each client tick. It evaluates every rule's condition, picks one
 * winning rule per exclusive group and swaps the per-group playback states to match. Each active
 * group holds an ActivePlayback that steps from intro to body tracks. Sounds left behind by
 * deactivated rules, along with stingers and outros, are kept as tails until the engine stops
 * reporting them. Forced ids, server triggers and delayed server cues enter evaluation as external
 * passes, while cooldowns and consecutive-match counts persist per rule id across ticks. After the
 * swap, the tick advances playbacks, prunes tails, applies ducking and silences outside music
 * while any muting rule or tail remains.
 */
package com.od105.bossmusic;

import com.mojang.logging.LogUtils;
import com.od105.bossmusic.mixin.GuiAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.slf4j.Logger;

public final class UnifiedAudioManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Number of consecutive ticks a sound may be reported as not playing before it is treated as
     * finished, which gives the engine time to start a newly queued sound.
     */
    private static final int ENGINE_GRACE_TICKS = 5;

    private final RulePackList packs;
    private final RandomSource random = RandomSource.m_216327_();
    private final OtherMusicSilencer silencer = new OtherMusicSilencer();
    /**
     * Keyed by exclusive group, so at most one rule plays per group; insertion order makes
     * iteration follow activation order.
     */
    private final Map<String, ActivePlayback> active = new LinkedHashMap<>();
    /**
     * Sounds still tracked after leaving the active state: faded-out bodies, stingers and outros.
     */
    private final List<Tail> tails = new ArrayList<>();
    /**
     * Remaining cooldown ticks per rule id, set on deactivation and counted down to zero each
     * tick; entries are never removed.
     */
    private final Map<ResourceLocation, Integer> cooldowns = new HashMap<>();
    /**
     * Consecutive ticks each rule has matched; the entry is removed on the first non-matching tick
     * and cleared by stopNow.
     */
    private final Map<ResourceLocation, Integer> matchingTicks = new HashMap<>();
    private final Map<ResourceLocation, RuleEvaluation> evaluations = new LinkedHashMap<>();
    private final Set<ResourceLocation> forcedRules = new LinkedHashSet<>();
    private final Set<ResourceLocation> serverTriggers = new LinkedHashSet<>();
    /**
     * Server cues waiting for their start game time before they become triggers.
     */
    private final Map<ResourceLocation, Long> pendingServerStarts = new LinkedHashMap<>();
    /**
     * Ids activated at least once by this manager; on later activations they may skip the intro.
     */
    private final Set<ResourceLocation> activatedBefore = new HashSet<>();

    public UnifiedAudioManager(RulePackList packs) {
        this.packs = packs;
    }

    public boolean controlsMusic() {
        // True if any active group's current sound or any tail plays in the MUSIC or RECORDS
        // source.
        return active.values().stream().anyMatch(state -> state.current != null
                && (state.current.m_8070_() == SoundSource.MUSIC
                || state.current.m_8070_() == SoundSource.RECORDS))
                || tails.stream().anyMatch(tail -> tail.sound.m_8070_() == SoundSource.MUSIC
                || tail.sound.m_8070_() == SoundSource.RECORDS);
    }

    /** True while an active rule or a tail of a rule mutes other music. */
    public boolean mutesOtherMusic() {
        return active.values().stream().anyMatch(state -> state.rule.audio().muteOtherMusic())
                || tails.stream().anyMatch(tail -> tail.sound.rule().audio().muteOtherMusic());
    }

    public boolean hasActiveGroup(String group) {
        return active.containsKey(group);
    }

    public Set<ResourceLocation> activeRuleIds() {
        Set<ResourceLocation> result = new LinkedHashSet<>();
        active.values().forEach(state -> result.add(state.rule.id()));
        return result;
    }

    public Map<ResourceLocation, RuleEvaluation> evaluations() {
        // Returns a copy, because the live map is cleared and refilled on every evaluation.
        return Map.copyOf(evaluations);
    }

    public Map<String, DebugGroup> debugGroups() {
        Map<String, DebugGroup> result = new LinkedHashMap<>();
        active.forEach((group, state) -> result.put(group, state.debug()));
        return result;
    }

    public int cooldown(ResourceLocation id) {
        return cooldowns.getOrDefault(id, 0);
    }

    public int matchingTicks(ResourceLocation id) {
        return matchingTicks.getOrDefault(id, 0);
    }

    public boolean force(ResourceLocation id) {
        // Unknown ids are rejected. A known id passes its condition on every tick until unforce or
        // clearForced, and it also ignores cooldown.
        if (!packs.byId().containsKey(id)) return false;
        forcedRules.add(id);
        return true;
    }

    public void unforce(ResourceLocation id) {
        forcedRules.remove(id);
    }

    public void clearForced() {
        forcedRules.clear();
    }

    public void serverPlay(ResourceLocation id) {
        serverTriggers.add(id);
    }

    public void serverStop(ResourceLocation id) {
        serverTriggers.remove(id);
    }

    /**
     * A play cue schedules a start, replacing any earlier pending time for that id. A stop cue
     * cancels both the pending start and a trigger that is already running.
     */
    public void serverCue(ResourceLocation id, boolean play, long startGameTime) {
        if (!play) {
            pendingServerStarts.remove(id);
            serverTriggers.remove(id);
        } else {
            pendingServerStarts.put(id, startGameTime);
        }
    }

    public void clearServerTriggers() {
        serverTriggers.clear();
        pendingServerStarts.clear();
    }

    public void tick(Minecraft minecraft, Set<ResourceLocation> structures) {
        silencer.attach(minecraft);
        // With either checked client field null or no rules loaded, everything playing is stopped
        // and evaluations are emptied, so the debug view shows nothing.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || packs.rules().isEmpty()) {
            stopNow(minecraft);
            evaluations.clear();
            return;
        }

        // Cooldowns tick down before evaluation. For example, cooldownTicks 3 set on tick T reads
        // 2, 1 and 0 on ticks T+1 to T+3, so the rule is eligible again on T+3.
        cooldowns.replaceAll((id, ticks) -> Math.max(0, ticks - 1));
        Iterator<Map.Entry<ResourceLocation, Long>> pending = pendingServerStarts.entrySet().iterator();
        while (pending.hasNext()) {
            Map.Entry<ResourceLocation, Long> cue = pending.next();
            // Cues whose time has arrived move into serverTriggers and stay there until
            // serverStop, a stop cue or clearServerTriggers.
            if (minecraft.f_91073_.m_46467_() >= cue.getValue()) {
                serverTriggers.add(cue.getKey());
                pending.remove();
            }
        }
        RuleContext context = new RuleContext(minecraft, structures, serverTriggers);
        Map<String, AudioRule> winners = evaluate(context);
        // While a rule is within its minimum active time, only a higher-priority rule may replace it.
        for (Map.Entry<String, ActivePlayback> entry : List.copyOf(active.entrySet())) {
            ActivePlayback state = entry.getValue();
            AudioRule winner = winners.get(entry.getKey());
            // Example: with minimumActiveTicks 40 and activeTicks 10, a vanished winner or a
            // winner of equal or lower priority is overridden by the current rule; only a strictly
            // higher priority replaces it.
            boolean minimumHold = state.activeTicks < state.rule.minimumActiveTicks();
            if (winner == null && minimumHold) {
                winners.put(entry.getKey(), state.rule);
            } else if (winner != null && !winner.id().equals(state.rule.id())
                    && minimumHold && winner.priority() <= state.rule.priority()) {
                winners.put(entry.getKey(), state.rule);
            }
        }

        // Takes the union of both key sets, so groups that lost every winner are also visited and
        // deactivated.
        Set<String> groups = new LinkedHashSet<>(active.keySet());
        groups.addAll(winners.keySet());
        for (String group : groups) {
            ActivePlayback current = active.get(group);
            AudioRule next = winners.get(group);
            // A different rule in the same group deactivates the old state before the new one
            // starts in the same tick. The same rule id keeps playing untouched.
            if (current != null && (next == null || !current.rule.id().equals(next.id()))) {
                deactivate(minecraft, current);
                active.remove(group);
            }
            if (next != null && !active.containsKey(group)) {
                activate(minecraft, next);
            }
        }

        // Playbacks advance only after the swap, so a state created this tick gets its first tick
        // at once.
        active.values().forEach(state -> state.tick(minecraft));
        tickTails(minecraft);
        applyDucking();
        policeOtherMusic(minecraft);
    }

    private Map<String, AudioRule> evaluate(RuleContext context) {
        evaluations.clear();
        Map<String, AudioRule> winners = new LinkedHashMap<>();
        for (AudioRule rule : packs.rules()) {
            RuleEvaluation result = rule.condition().evaluate(context);
            // External forcing turns the result into a match and appends a trace line. The rule
            // still goes through the activation delay.
            boolean forced = forcedRules.contains(rule.id()) || serverTriggers.contains(rule.id());
            if (forced) {
                List<String> trace = new ArrayList<>(result.trace());
                trace.add("PASS externally forced rule");
                result = new RuleEvaluation(true, trace);
            }
            evaluations.put(rule.id(), result);
            if (!result.matches()) {
                matchingTicks.remove(rule.id());
                continue;
            }
            // Example: activationDelayTicks 20 needs 21 consecutive matching ticks before the rule
            // can win. The counter keeps growing while the rule matches.
            int matched = matchingTicks.merge(rule.id(), 1, Integer::sum);
            if (matched <= rule.activationDelayTicks()) continue;
            // Cooldown blocks only rules that are not forced.
            if (cooldown(rule.id()) > 0 && !forced) continue;
            AudioRule existing = winners.get(rule.exclusiveGroup());
            if (existing == null || better(rule, existing)) {
                winners.put(rule.exclusiveGroup(), rule);
            }
        }
        return winners;
    }

    /**
     * The higher priority wins, then the higher order, then the lexicographically smaller id
     * string. For example, a:x beats a:y at equal priority and order.
     */
    private static boolean better(AudioRule candidate, AudioRule existing) {
        if (candidate.priority() != existing.priority()) return candidate.priority() > existing.priority();
        if (candidate.order() != existing.order()) return candidate.order() > existing.order();
        return candidate.id().toString().compareTo(existing.id().toString()) < 0;
    }

    private void activate(Minecraft minecraft, AudioRule rule) {
        if (rule.audio().muteOtherMusic()) {
            minecraft.m_91397_().m_120186_();
            // The silencer sweeps everything only when this is the first live sound source of the
            // manager; otherwise policeOtherMusic handles newly started music.
            if (active.isEmpty() && tails.isEmpty()) silencer.silenceAll(minecraft);
        }
        // A rule seen before resumes directly at its body unless its audio asks for a restart.
        boolean skipIntro = activatedBefore.contains(rule.id()) && !rule.audio().restartAfterPreempt();
        ActivePlayback state = new ActivePlayback(rule, skipIntro);
        // The state is registered before starting, so a stinger played next sits alongside a live
        // group.
        active.put(rule.exclusiveGroup(), state);
        activatedBefore.add(rule.id());
        state.start(minecraft);
        playTail(minecraft, rule, rule.audio().stinger(), RuleSound.Stage.STINGER);
        LOGGER.info("[{}] Activated rule {} in group '{}' (priority {})",
                "bossmusic", rule.id(), rule.exclusiveGroup(), rule.priority());
    }

    private void deactivate(Minecraft minecraft, ActivePlayback state) {
        if (state.current != null) {
            // The fading sound moves to tails so it still counts for controlsMusic and muting
            // while it fades out.
            state.current.fadeOut();
            tails.add(new Tail(state.current));
        }
        playTail(minecraft, state.rule, state.rule.audio().outro(), RuleSound.Stage.OUTRO);
        // Cooldown starts from the rule's full cooldownTicks on every deactivation, including one
        // caused by preemption.
        cooldowns.put(state.rule.id(), state.rule.cooldownTicks());
        LOGGER.info("[{}] Deactivated rule {}", "bossmusic", state.rule.id());
    }

    private void playTail(Minecraft minecraft, AudioRule rule, AudioRule.AudioStage stage, RuleSound.Stage kind) {
        if (stage.files().isEmpty()) return;
        // Picks one file uniformly at random from the stage; a stage with no files plays nothing
        // and shows no subtitle.
        AudioRule.AudioFile file = stage.files().get(random.m_188503_(stage.files().size()));
        RuleSound sound = new RuleSound(rule, file, stage, kind, false);
        minecraft.m_91106_().m_120367_(sound);
        tails.add(new Tail(sound));
        showSubtitle(minecraft, stage);
    }

    private void tickTails(Minecraft minecraft) {
        Iterator<Tail> iterator = tails.iterator();
        while (iterator.hasNext()) {
            Tail tail = iterator.next();
            // Any tick the sound is reported resets the idle count, so only more than
            // ENGINE_GRACE_TICKS consecutive silent ticks drop the tail.
            if (minecraft.m_91106_().m_120403_(tail.sound)) {
                tail.inactiveTicks = 0;
            } else if (++tail.inactiveTicks > ENGINE_GRACE_TICKS) {
                iterator.remove();
            }
        }
    }

    /**
     * Each group's volume multiplier is the minimum duckVolume among active rules listing that
     * group in duckGroups, or 1 if none do. For example, sources with 0.5 and 0.3 give 0.3. Tails
     * are never ducked.
     */
    private void applyDucking() {
        for (Map.Entry<String, ActivePlayback> target : active.entrySet()) {
            float multiplier = 1F;
            for (Map.Entry<String, ActivePlayback> source : active.entrySet()) {
                if (source.getValue().rule.audio().duckGroups().contains(target.getKey())) {
                    multiplier = Math.min(multiplier, source.getValue().rule.audio().duckVolume());
                }
            }
            if (target.getValue().current != null) {
                target.getValue().current.setMixMultiplier(multiplier);
            }
        }
    }

    private void policeOtherMusic(Minecraft minecraft) {
        // Once nothing mutes, the silencer forgets its state. Otherwise, this manager's own
        // current and tail sounds are passed to silenceNew.
        if (!mutesOtherMusic()) {
            silencer.forget();
            return;
        }
        List<RuleSound> owned = new ArrayList<>();
        active.values().forEach(state -> {
            if (state.current != null) owned.add(state.current);
        });
        tails.forEach(tail -> owned.add(tail.sound));
        silencer.silenceNew(minecraft, owned);
    }

    /**
     * Cooldowns, evaluations, forced ids, server triggers and activatedBefore survive this call.
     */
    public void stopNow(Minecraft minecraft) {
        active.values().forEach(state -> {
            if (state.current != null) minecraft.m_91106_().m_120399_(state.current);
        });
        tails.forEach(tail -> minecraft.m_91106_().m_120399_(tail.sound));
        active.clear();
        tails.clear();
        matchingTicks.clear();
        silencer.forget();
    }

    private void showSubtitle(Minecraft minecraft, AudioRule.AudioStage stage) {
        // Null or blank subtitles are skipped; otherwise the overlay message is shown for the
        // stage's subtitleTicks.
        if (stage.subtitle() == null || stage.subtitle().isBlank()) return;
        minecraft.f_91065_.m_93063_(Component.m_237113_(stage.subtitle()), false);
        ((GuiAccessor) minecraft.f_91065_).bossmusic$setOverlayMessageTime(stage.subtitleTicks());
    }

    public record DebugGroup(ResourceLocation rule, int priority, String stage, String file,
                             String mode, int intervalTicks, int activeTicks) {}

    /**
     * Per-group playback state: an optional intro, then body tracks chosen in order or from a
     * shuffle bag and replayed by loop or interval mode.
     */
    private final class ActivePlayback {
        private final AudioRule rule;
        private final boolean skipIntro;
        private final Deque<Integer> shuffleBag = new ArrayDeque<>();
        private @Nullable RuleSound current;
        /**
         * Starts at INTRO; once playBody runs, the stage stays BODY for the life of this state.
         */
        private RuleSound.Stage stage = RuleSound.Stage.INTRO;
        private int inactiveTicks;
        private int intervalLeft;
        private int activeTicks;
        private int lastBodyIndex = -1;

        private ActivePlayback(AudioRule rule, boolean skipIntro) {
            this.rule = rule;
            this.skipIntro = skipIntro;
        }

        private void start(Minecraft minecraft) {
            if (skipIntro || rule.audio().intro().files().isEmpty()) playBody(minecraft);
            else playIntro(minecraft);
        }

        private void tick(Minecraft minecraft) {
            activeTicks++;
            if (current != null && minecraft.m_91106_().m_120403_(current)) {
                inactiveTicks = 0;
                return;
            }
            // A sound not reported playing gets ENGINE_GRACE_TICKS ticks of grace before it counts
            // as finished.
            if (current != null && ++inactiveTicks <= ENGINE_GRACE_TICKS) return;

            if (current != null) {
                current = null;
                inactiveTicks = 0;
                // A finished intro hands straight over to the body in the same tick.
                if (stage == RuleSound.Stage.INTRO) {
                    playBody(minecraft);
                    return;
                }
                if (stage == RuleSound.Stage.BODY && rule.audio().playback().mode() == PlaybackSettings.Mode.INTERVAL) {
                    // In interval mode, the countdown begins on the tick the body ends.
                    intervalLeft = rule.audio().playback().intervalTicks();
                }
            }
            // Nothing more happens while still in the intro stage or when the body has no files.
            if (stage != RuleSound.Stage.BODY || rule.audio().body().files().isEmpty()) return;
            switch (rule.audio().playback().mode()) {
                case LOOP -> playBody(minecraft);
                case INTERVAL -> {
                    // Example: intervalTicks 100 is set and then decremented to 99 on the
                    // finishing tick, so the next body starts after 100 decrements. An interval of
                    // 0 replays at once.
                    if (intervalLeft <= 0 || --intervalLeft <= 0) playBody(minecraft);
                }
                default -> {
                }
            }
        }

        private void playIntro(Minecraft minecraft) {
            AudioRule.AudioStage intro = rule.audio().intro();
            AudioRule.AudioFile file = intro.files().get(random.m_188503_(intro.files().size()));
            stage = RuleSound.Stage.INTRO;
            current = new RuleSound(rule, file, intro, stage, false);
            minecraft.m_91106_().m_120367_(current);
            showSubtitle(minecraft, intro);
        }

        private void playBody(Minecraft minecraft) {
            AudioRule.AudioStage body = rule.audio().body();
            if (body.files().isEmpty()) {
                current = null;
                stage = RuleSound.Stage.BODY;
                return;
            }
            int index = nextBodyIndex(body.files().size());
            AudioRule.AudioFile file = body.files().get(index);
            stage = RuleSound.Stage.BODY;
            // The engine loops the sound itself only for a single-file LOOP; multi-file loops
            // advance through tick when each track ends.
            boolean engineLoop = rule.audio().playback().mode() == PlaybackSettings.Mode.LOOP
                    && body.files().size() == 1;
            if (rule.audio().muteOtherMusic()) minecraft.m_91397_().m_120186_();
            current = new RuleSound(rule, file, body, stage, engineLoop);
            minecraft.m_91106_().m_120367_(current);
            inactiveTicks = 0;
            // Resetting the interval here makes the debug view show 0 while a body plays.
            intervalLeft = 0;
            showSubtitle(minecraft, body);
        }

        /**
         * Sequential mode cycles from index 0, since lastBodyIndex starts at -1. In shuffle mode,
         * the bag is refilled with every other index in random order and the last played index
         * goes at the end, which avoids an immediate repeat. Example: size 3 and last 2 gives a
         * bag like [1, 0, 2].
         */
        private int nextBodyIndex(int size) {
            if (size <= 1) return 0;
            if (!rule.audio().shuffle()) {
                lastBodyIndex = (lastBodyIndex + 1) % size;
                return lastBodyIndex;
            }
            if (shuffleBag.isEmpty()) {
                List<Integer> values = new ArrayList<>();
                for (int i = 0; i < size; i++) if (i != lastBodyIndex) values.add(i);
                while (!values.isEmpty()) shuffleBag.add(values.remove(random.m_188503_(values.size())));
                if (lastBodyIndex >= 0) shuffleBag.add(lastBodyIndex);
            }
            lastBodyIndex = shuffleBag.removeFirst();
            return lastBodyIndex;
        }

        private DebugGroup debug() {
            // The file is shown as "-" when no sound is current.
            return new DebugGroup(rule.id(), rule.priority(), stage.name().toLowerCase(),
                    current == null ? "-" : current.file().file(), rule.audio().playback().mode().id(),
                    intervalLeft, activeTicks);
        }
    }

    /**
     * A sound outside any active group, kept with its own idle counter until the engine stops
     * reporting it.
     */
    private static final class Tail {
        private final RuleSound sound;
        private int inactiveTicks;

        private Tail(RuleSound sound) {
            this.sound = sound;
        }
    }
}
