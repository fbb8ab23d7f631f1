/*
 * Watches one entity chosen at start and turns what it sees into two files: a pack JSON marked
 * disabled and a Markdown report. start opens a Session, and tick is then called repeatedly to
 * sample synced data, entity state, nearby entities and queued sounds. stop, cancel or the
 * automatic endings inside tick close the session. Sounds arrive through the listener callback
 * into a concurrent queue and are moved into the session only by tick. finish groups the debounced
 * synced-data transitions into suggestions, adds manual markers, and writes the pack under packs
 * and the report under recordings in the music folder.
 */
package com.od105.bossmusic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEventListener;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;

/**
 * Records a tracked entity's synced data, state changes and nearby cues into a disabled pack draft
 * and a Markdown report.
 */
public final class BossRecordingManager implements SoundEventListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    /**
     * A synced value must show the same new type and value on this many consecutive tick calls
     * before it counts as a transition.
     */
    private static final int STABLE_TICKS = 20;
    /**
     * A transition no more than this many ticks after the previous one joins that group, and each
     * group yields one suggestion.
     */
    private static final int GROUP_WINDOW_TICKS = 30;
    /**
     * Caps the pending sound queue in the listener, and drainSounds stops adding sounds once the
     * event list reaches this size.
     */
    private static final int MAX_EVENTS = 500;
    /**
     * A radius of 48, kept squared so it can be compared against squared distances; used for both
     * sounds and nearby entities.
     */
    private static final double OBSERVATION_RADIUS_SQUARED = 48.0 * 48.0;

    private final MusicFolder folder;
    /**
     * Filled by the sound callback and emptied only by drainSounds, or cleared when a session
     * starts or ends.
     */
    private final Queue<SoundObservation> pendingSounds = new ConcurrentLinkedQueue<>();
    /**
     * Non-null exactly while recording; active() reports this.
     */
    @Nullable private Session session;
    /**
     * Kept after the session ends so the saved paths or the error of the last recording can still
     * be read.
     */
    @Nullable private Result lastResult;
    /**
     * Ensures the manager registers itself as a sound listener only once.
     */
    private boolean soundListenerAttached;
    /**
     * Copies of the target's coordinates, refreshed on each tick where the target is found, so the
     * sound callback can measure distance without touching Session.
     */
    private volatile double targetX;
    private volatile double targetY;
    private volatile double targetZ;

    public BossRecordingManager(MusicFolder folder) { this.folder = folder; }

    public boolean active() { return session != null; }

    @Nullable
    public Result lastResult() { return lastResult; }

    /**
     * Refuses when no world is loaded or a session already exists, returning the running entity id
     * in the second case. The coordinates are seeded at once so sounds heard before the first tick
     * are measured against the target, and queued sounds from before the start are dropped.
     */
    public StartResult start(Minecraft minecraft, Entity target) {
        if (minecraft.f_91073_ == null) return new StartResult(false, "No world is loaded", null);
        if (session != null) return new StartResult(false, "A recording is already active", session.entityId);
        attach(minecraft);
        session = new Session(target, minecraft.f_91073_.m_46467_());
        targetX = target.m_20185_();
        targetY = target.m_20186_();
        targetZ = target.m_20189_();
        pendingSounds.clear();
        return new StartResult(true, "Recording started", session.entityId);
    }

    /**
     * Adds a manual marker at the current offset from startTick with the target's health ratio;
     * returns false when nothing is recording or the target cannot be found. Each marker later
     * becomes its own suggestion and a health-based rule.
     */
    public boolean mark(Minecraft minecraft) {
        Session current = session;
        Entity target = current == null ? null : findTarget(minecraft, current.uuid);
        if (current == null || target == null || minecraft.f_91073_ == null) return false;
        current.markers.add(new Marker(
                (int) (minecraft.f_91073_.m_46467_() - current.startTick),
                healthRatio(target),
                "manual"));
        return true;
    }

    @Nullable
    public Result stop(Minecraft minecraft) {
        if (session == null) return null;
        return finish(minecraft, false, "stopped by creator");
    }

    /**
     * Drops the session without writing anything, leaving lastResult from any earlier recording
     * untouched.
     */
    public boolean cancel() {
        if (session == null) return false;
        session = null;
        pendingSounds.clear();
        return true;
    }

    public Status status(Minecraft minecraft) {
        Session current = session;
        if (current == null) return new Status(false, null, 0, 0, 0, 0);
        // Without a loaded world, now falls back to startTick, so the elapsed ticks read as 0.
        long now = minecraft.f_91073_ == null ? current.startTick : minecraft.f_91073_.m_46467_();
        return new Status(
                true,
                current.entityId,
                (int) (now - current.startTick),
                current.transitions.size(),
                current.markers.size(),
                current.events.size());
    }

    /**
     * Registers the listener even when idle, then samples the target once. Position is refreshed
     * first for the sound callback, then health bounds are updated and the four observers run. The
     * end check comes last so the final tick's changes reach the report before finish.
     */
    public void tick(Minecraft minecraft) {
        attach(minecraft);
        Session current = session;
        if (current == null || minecraft.f_91073_ == null) return;

        Entity target = findTarget(minecraft, current.uuid);
        // The target may be absent briefly; only the 101st consecutive miss ends the recording,
        // and any sighting resets the counter.
        if (target == null) {
            if (++current.missingTicks > 100) {
                Result result = finish(minecraft, true, "entity left client tracking range");
                notifyFinished(minecraft, result);
            }
            return;
        }
        current.missingTicks = 0;
        targetX = target.m_20185_();
        targetY = target.m_20186_();
        targetZ = target.m_20189_();
        final int tick = (int) (minecraft.f_91073_.m_46467_() - current.startTick);
        final double health = healthRatio(target);
        // NaN health from a non-living target is left out of the range, so min and max keep their
        // infinite starting values, which the report prints as n/a.
        if (!Double.isNaN(health)) {
            current.minimumHealth = Math.min(current.minimumHealth, health);
            current.maximumHealth = Math.max(current.maximumHealth, health);
        }

        observeSyncedData(current, target, tick, health);
        observeEntityState(current, target, tick, health);
        observeNearbyEntities(minecraft, current, target, tick, health);
        drainSounds(current, tick, health);

        // When m_6084_() returns false, a defeated event is appended and the recording is finished
        // and announced.
        if (!target.m_6084_()) {
            current.events.add(new TimelineEvent(tick, health, "defeated", target.m_7755_().getString()));
            Result result = finish(minecraft, true, "entity defeated");
            notifyFinished(minecraft, result);
        }
    }

    @Override
    public void m_6985_(SoundInstance instance, WeighedSoundEvents weighedSoundEvents) {
        // Keeps only sounds within the observation radius of the last known target position and
        // stores their distance; Session is not touched here, and the sounds are drained in tick.
        if (session == null || pendingSounds.size() >= MAX_EVENTS) return;
        double dx = instance.m_7772_() - targetX;
        double dy = instance.m_7780_() - targetY;
        double dz = instance.m_7778_() - targetZ;
        if (dx * dx + dy * dy + dz * dz <= OBSERVATION_RADIUS_SQUARED) {
            pendingSounds.add(new SoundObservation(instance.m_7904_(), Math.sqrt(dx * dx + dy * dy + dz * dz)));
        }
    }

    private void attach(Minecraft minecraft) {
        if (!soundListenerAttached) {
            minecraft.m_91106_().m_120374_(this);
            soundListenerAttached = true;
        }
    }

    /**
     * Debounces each synced value. A differing value becomes a candidate and must be seen
     * unchanged on STABLE_TICKS consecutive calls to replace the committed one. A return to the
     * committed value clears the candidate, and a different new value restarts the count at 1.
     * Example: a value changes at tick 40 and holds; at tick 59 the count reaches 20, and the
     * transition is stamped 59 - 20 + 1 = 40, the tick it first appeared.
     */
    private void observeSyncedData(Session current, Entity target, int tick, double health) {
        for (SyncedDataInspector.Value state : SyncedDataInspector.snapshot(target)) {
            // An id first seen after the session began starts out committed at its current value,
            // so it never produces a transition on arrival.
            StableValue stable = current.values.computeIfAbsent(state.id(), ignored -> new StableValue(state));
            if (same(stable.committed, state)) {
                stable.candidate = null;
                stable.candidateTicks = 0;
                continue;
            }

            if (stable.candidate != null && same(stable.candidate, state)) {
                stable.candidateTicks++;
            } else {
                stable.candidate = state;
                stable.candidateTicks = 1;
            }

            if (stable.candidateTicks >= STABLE_TICKS) {
                current.transitions.add(new Transition(
                        tick - STABLE_TICKS + 1, health, state.id(), state.type(), stable.committed.value(), state.value()));
                stable.committed = state;
                stable.candidate = null;
                stable.candidateTicks = 0;
                // Counts how often this id changed, which score uses to penalise ids that flip
                // often.
                stable.committedChanges++;
            }
        }
    }

    /**
     * Compares the stored pose, the invulnerable flag and the effect set with their previous
     * values, logs an event for each one that differs, then stores the new value.
     */
    private void observeEntityState(Session current, Entity target, int tick, double health) {
        String pose = target.m_20089_().name().toLowerCase(Locale.ROOT);
        if (!pose.equals(current.pose)) {
            current.events.add(new TimelineEvent(tick, health, "pose", current.pose + " -> " + pose));
            current.pose = pose;
        }

        boolean invulnerable = target.m_20147_();
        if (invulnerable != current.invulnerable) {
            current.events.add(new TimelineEvent(tick, health, "invulnerable", current.invulnerable + " -> " + invulnerable));
            current.invulnerable = invulnerable;
        }

        if (target instanceof LivingEntity living) {
            Set<ResourceLocation> effects = new LinkedHashSet<>();
            for (MobEffectInstance effect : living.m_21220_()) {
                effects.add(BuiltInRegistries.f_256974_.m_7981_(effect.m_19544_()));
            }
            // The session starts with an empty set, so a target that already has effects logs them
            // on its first tick.
            if (!effects.equals(current.effects)) {
                current.events.add(new TimelineEvent(tick, health, "effects", effects.toString()));
                current.effects = effects;
            }
        }
    }

    /**
     * Logs a spawn event for each entity that enters the radius around the target, skipping the
     * target itself and the entity held in minecraft.f_91074_.
     */
    private void observeNearbyEntities(Minecraft minecraft, Session current, Entity target, int tick, double health) {
        Set<UUID> seen = new HashSet<>();
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity == target || entity == minecraft.f_91074_ || entity.m_20280_(target) > OBSERVATION_RADIUS_SQUARED) continue;
            seen.add(entity.m_20148_());
            // add returns true only for an entity not already known. During the first five ticks
            // newcomers are remembered silently, so entities already nearby at the start are not
            // reported as spawns.
            if (current.nearbyKnown.add(entity.m_20148_()) && tick > 5) {
                ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
                current.events.add(new TimelineEvent(tick, health, "spawn", id.toString()));
            }
        }
        // Forgets entities that are no longer in range, so one that leaves and returns is logged
        // again.
        current.nearbyKnown.retainAll(seen);
    }

    private void drainSounds(Session current, int tick, double health) {
        SoundObservation sound;
        while ((sound = pendingSounds.poll()) != null && current.events.size() < MAX_EVENTS) {
            String detail = sound.id + " (" + Math.round(sound.distance) + "m)";
            TimelineEvent last = current.events.isEmpty() ? null : current.events.get(current.events.size() - 1);
            // Only the immediately preceding event is compared: the same sound at the same rounded
            // distance within 5 ticks is dropped, so a sound repeated over several ticks yields
            // one row.
            if (last != null && last.kind.equals("sound") && last.detail.equals(detail) && tick - last.tick <= 5) continue;
            current.events.add(new TimelineEvent(tick, health, "sound", detail));
        }
    }

    /**
     * Clears session and the sound queue before any file work, so an IO failure still ends the
     * recording. The base name joins the sanitised namespace, the path and a local timestamp, and
     * both files share it. Failures are logged and returned as a Result carrying the message
     * rather than thrown.
     */
    private Result finish(Minecraft minecraft, boolean automatic, String reason) {
        Session completed = session;
        session = null;
        pendingSounds.clear();
        if (completed == null) throw new IllegalStateException("No recording session");
        long endTick = minecraft.f_91073_ == null ? completed.startTick : minecraft.f_91073_.m_46467_();
        List<Suggestion> suggestions = suggestions(completed);
        String base = "recording_" + sanitize(completed.entityId.m_135827_()) + "_"
                + sanitize(completed.entityId.m_135815_()) + "_" + STAMP.format(LocalDateTime.now());
        Path packDir = folder.root().resolve("packs");
        Path reportDir = folder.root().resolve("recordings");
        Path pack = packDir.resolve(base + ".json");
        Path report = reportDir.resolve(base + ".md");
        try {
            Files.createDirectories(packDir);
            Files.createDirectories(reportDir);
            writeAtomic(pack, GSON.toJson(draft(completed, suggestions, base)) + System.lineSeparator());
            writeAtomic(report, report(completed, suggestions, endTick, reason));
            lastResult = new Result(pack, report, completed.entityId, completed.transitions.size(), suggestions.size(), automatic, null);
        } catch (IOException exception) {
            LOGGER.error("[{}] Could not save boss recording", "bossmusic", exception);
            lastResult = new Result(pack, report, completed.entityId, completed.transitions.size(), suggestions.size(), automatic, exception.getMessage());
        }
        return lastResult;
    }

    /**
     * Splits transitions into groups where each one is at most GROUP_WINDOW_TICKS after the
     * previous one in its group. It keeps the top-scoring transition of each group, adds every
     * manual marker, and sorts everything by tick. Example: transitions at ticks 100, 120 and 160
     * form groups {100, 120} and {160}, since 120 - 100 = 20 but 160 - 120 = 40.
     */
    private static List<Suggestion> suggestions(Session completed) {
        List<List<Transition>> groups = new ArrayList<>();
        for (Transition transition : completed.transitions) {
            if (groups.isEmpty() || transition.tick - groups.get(groups.size() - 1).get(groups.get(groups.size() - 1).size() - 1).tick > GROUP_WINDOW_TICKS) {
                groups.add(new ArrayList<>());
            }
            groups.get(groups.size() - 1).add(transition);
        }

        List<Suggestion> result = new ArrayList<>();
        for (List<Transition> group : groups) {
            Transition best = group.stream().max(Comparator.comparingInt(transition -> score(transition, completed))).orElse(null);
            if (best != null) result.add(new Suggestion(best.tick, best.health, best, "stable synced-data change"));
        }
        for (Marker marker : completed.markers) result.add(new Suggestion(marker.tick, marker.health, null, "manual marker"));
        result.sort(Comparator.comparingInt(Suggestion::tick));
        return result;
    }

    /**
     * Ranks boolean types first, then integral types, then pose, string or component types. It
     * subtracts 12 for each committed change of that id beyond the first. Example: a boolean id
     * that changed 3 times scores 100 - 2 * 12 = 76, so an int that changed once (80) outranks it.
     */
    private static int score(Transition transition, Session completed) {
        final int typeScore = switch (transition.type.toLowerCase(Locale.ROOT)) {
            case "boolean" -> 100;
            case "int", "integer", "byte", "short", "long" -> 80;
            case "pose", "string", "component" -> 55;
            default -> 35;
        };
        StableValue state = completed.values.get(transition.dataId);
        int changes = state == null ? 1 : state.committedChanges;
        return typeScore - Math.max(0, changes - 1) * 12;
    }

    /**
     * The first rule, phase_1, has no detector. Each suggestion then becomes phase_2, phase_3 and
     * so on with priority 100 + phase * 10, so phase_2 is 120 and phase_3 is 130. Transition
     * suggestions get a synced-data detector, and markers get a health threshold.
     */
    private static JsonObject draft(Session completed, List<Suggestion> suggestions, String base) {
        JsonObject root = new JsonObject();
        root.addProperty("$schema", "../bossmusic-pack.schema.json");
        JsonObject pack = new JsonObject();
        pack.addProperty("id", base);
        pack.addProperty("name", "Recorded " + completed.entityId);
        pack.addProperty("author", "Boss Music Audio Studio");
        pack.addProperty("version", "1.0.0");
        pack.addProperty("description", "Generated from a live recording. Review audio paths and phase detectors before enabling.");
        pack.addProperty("license", "Set the license for your audio files");
        pack.addProperty("enabled", false);
        root.add("pack", pack);

        JsonArray rules = new JsonArray();
        rules.add(rule(completed.entityId, "phase_1", 100, null, null, "recorded/" + sanitize(completed.entityId.m_135815_()) + "/phase_1.ogg"));
        int phase = 2;
        for (Suggestion suggestion : suggestions) {
            rules.add(rule(
                    completed.entityId,
                    "phase_" + phase,
                    100 + phase * 10,
                    suggestion.transition,
                    suggestion.transition == null ? suggestion.health : null,
                    "recorded/" + sanitize(completed.entityId.m_135815_()) + "/phase_" + phase + ".ogg"));
            phase++;
        }
        root.add("rules", rules);
        return root;
    }

    /**
     * health_below is the health plus 0.01, clamped to the range 0.01 to 0.99: a marker at 0.50
     * gives 0.51, and one at 0.995 gives 0.99. NaN health leaves the threshold out. Every rule
     * except phase_1 also names an intro stinger file.
     */
    private static JsonObject rule(ResourceLocation entity, String id, int priority, @Nullable Transition transition, @Nullable Double healthBelow, String audioFile) {
        JsonObject rule = new JsonObject();
        rule.addProperty("id", id);
        rule.addProperty("priority", priority);
        rule.addProperty("exclusive_group", "main_music");
        rule.addProperty("activation_delay_seconds", 1);
        JsonObject when = new JsonObject();
        when.addProperty("entity", entity.toString());
        when.addProperty("radius", 64);
        if (healthBelow != null && !Double.isNaN(healthBelow)) when.addProperty("health_below", Math.min(0.99, Math.max(0.01, healthBelow + 0.01)));
        if (transition != null) {
            JsonObject data = new JsonObject();
            data.addProperty("data_id", transition.dataId);
            data.addProperty("type", transition.type);
            data.addProperty("equals", transition.to);
            when.add("synced_data", data);
        }
        rule.add("when", when);
        JsonObject audio = new JsonObject();
        audio.addProperty("body", audioFile);
        if (!id.equals("phase_1")) audio.addProperty("stinger", "recorded/" + sanitize(entity.m_135815_()) + "/" + id + "_intro.ogg");
        audio.addProperty("mode", "loop");
        audio.addProperty("fade_in", 40);
        audio.addProperty("fade_out", 60);
        audio.addProperty("mute_other_music", true);
        audio.addProperty("subtitle", entity + " — " + id.replace('_', ' '));
        rule.add("audio", audio);
        return rule;
    }

    /**
     * Builds a summary, then tables for suggestions, all transitions and timeline events. Duration
     * is ticks / 20, so 1200 ticks print as 60.0 seconds, and the health range is shown from
     * maximum to minimum. Free text goes through escape so it cannot break the table columns.
     */
    private static String report(Session completed, List<Suggestion> suggestions, long endTick, String reason) {
        StringBuilder out = new StringBuilder();
        out.append("# Boss Music recording — `").append(completed.entityId).append("`\n\n");
        out.append("- Duration: ").append(String.format(Locale.ROOT, "%.1f", (endTick - completed.startTick) / 20.0)).append(" seconds\n");
        out.append("- Completion: ").append(reason).append('\n');
        out.append("- Health range observed: ").append(percent(completed.maximumHealth)).append(" → ").append(percent(completed.minimumHealth)).append('\n');
        out.append("- Stable synchronized transitions: ").append(completed.transitions.size()).append('\n');
        out.append("- Suggested phases: ").append(suggestions.size()).append("\n\n");
        out.append("The generated pack is disabled intentionally. Replace every placeholder `.ogg`, review the detectors in Audio Studio, then enable it.\n\n");
        out.append("## Suggested phases\n\n| Time | Health | Detector | Confidence basis |\n|---:|---:|---|---|\n");
        for (Suggestion suggestion : suggestions) {
            out.append('|').append(seconds(suggestion.tick)).append('|').append(percent(suggestion.health)).append('|');
            if (suggestion.transition == null) out.append("health threshold");
            else out.append("data[").append(suggestion.transition.dataId).append("] ").append(escape(suggestion.transition.type)).append(" = `").append(escape(suggestion.transition.to)).append('`');
            out.append('|').append(suggestion.reason).append("|\n");
        }
        out.append("\n## All stable synchronized changes\n\n| Time | Health | Data | Type | From | To |\n|---:|---:|---:|---|---|---|\n");
        for (Transition transition : completed.transitions) {
            out.append('|').append(seconds(transition.tick)).append('|').append(percent(transition.health)).append('|')
                    .append(transition.dataId).append('|').append(escape(transition.type)).append('|')
                    .append('`').append(escape(transition.from)).append("`|`").append(escape(transition.to)).append("`|\n");
        }
        out.append("\n## Timeline observations\n\n| Time | Health | Kind | Detail |\n|---:|---:|---|---|\n");
        for (TimelineEvent event : completed.events) {
            out.append('|').append(seconds(event.tick)).append('|').append(percent(event.health)).append('|').append(event.kind).append('|').append(escape(event.detail)).append("|\n");
        }
        return out.toString();
    }

    /**
     * Writes a .tmp sibling first and moves it over the target, so the target is replaced whole.
     * When the file system cannot move atomically, it falls back to a plain replacing move.
     */
    private static void writeAtomic(Path target, String content) throws IOException {
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.writeString(temp, content, StandardCharsets.UTF_8);
        try {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Nullable
    private static Entity findTarget(Minecraft minecraft, UUID uuid) {
        if (minecraft.f_91073_ == null) return null;
        for (Entity entity : minecraft.f_91073_.m_104735_()) if (entity.m_20148_().equals(uuid)) return entity;
        return null;
    }

    /**
     * Divides the current value by the maximum using the two LivingEntity getters. Non-living
     * entities or a non-positive maximum give NaN, so callers can tell that health is missing.
     */
    private static double healthRatio(Entity entity) {
        if (entity instanceof LivingEntity living && living.m_21233_() > 0.0f) return living.m_21223_() / living.m_21233_();
        return Double.NaN;
    }

    /**
     * Two values match only when both their type and value strings are equal.
     */
    private static boolean same(SyncedDataInspector.Value first, SyncedDataInspector.Value second) {
        return first.type().equals(second.type()) && first.value().equals(second.value());
    }
    /**
     * Lowercases the text and replaces each run of characters outside a-z, 0-9, underscore, dot
     * and hyphen with one underscore, so Ender Dragon becomes ender_dragon.
     */
    private static String sanitize(String value) { return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]+", "_"); }
    /**
     * NaN and infinities print as n/a, covering non-living targets and a health range that was
     * never updated.
     */
    private static String percent(double value) { return Double.isNaN(value) || Double.isInfinite(value) ? "n/a" : String.format(Locale.ROOT, "%.1f%%", value * 100.0); }
    private static String seconds(int ticks) { return String.format(Locale.ROOT, "%.1fs", ticks / 20.0); }
    /**
     * Escapes pipes, flattens newlines and turns backticks into apostrophes so each value fits in
     * one table cell and one inline code span.
     */
    private static String escape(String value) { return value.replace("|", "\\|").replace("\n", " ").replace("`", "'"); }

    /**
     * Sends nothing when minecraft.f_91074_ is null. Otherwise it sends a translatable finished
     * message with the entity, suggestion count and pack file name, or a failure message with the
     * error.
     */
    private static void notifyFinished(Minecraft minecraft, Result result) {
        if (minecraft.f_91074_ == null) return;
        if (result.error == null) {
            minecraft.f_91074_.m_5661_(Component.m_237110_(
                    "command.bossmusic.record.finished", result.entity, result.suggestions, result.packFile.getFileName().toString()), false);
        } else {
            minecraft.f_91074_.m_5661_(Component.m_237110_("command.bossmusic.record.failed", result.error), false);
        }
    }

    public record StartResult(boolean started, String message, @Nullable ResourceLocation entity) {}
    public record Status(boolean active, @Nullable ResourceLocation entity, int ticks, int transitions, int markers, int events) {}
    public record Result(Path packFile, Path reportFile, ResourceLocation entity, int transitions, int suggestions, boolean automatic, @Nullable String error) {}
    /**
     * tick is when the new value first appeared, not the tick it was confirmed.
     */
    private record Transition(int tick, double health, int dataId, String type, String from, String to) {}
    private record Marker(int tick, double health, String reason) {}
    private record TimelineEvent(int tick, double health, String kind, String detail) {}
    /**
     * transition is null for manual markers, which the draft turns into health thresholds.
     */
    private record Suggestion(int tick, double health, @Nullable Transition transition, String reason) {}
    private record SoundObservation(ResourceLocation id, double distance) {}

    /**
     * Debounce state for one synced-data id: the accepted value, a pending different value with
     * its run length, and how many times the accepted value was replaced.
     */
    private static final class StableValue {
        private SyncedDataInspector.Value committed;
        @Nullable private SyncedDataInspector.Value candidate;
        private int candidateTicks;
        private int committedChanges;
        private StableValue(SyncedDataInspector.Value committed) { this.committed = committed; }
    }

    /**
     * Per-recording state, seeded from the target in the constructor so the first tick logs only
     * real changes. The health bounds start at opposite infinities so the first finite ratio sets
     * both.
     */
    private static final class Session {
        private final ResourceLocation entityId;
        private final UUID uuid;
        private final long startTick;
        private final Map<Integer, StableValue> values = new LinkedHashMap<>();
        private final List<Transition> transitions = new ArrayList<>();
        private final List<Marker> markers = new ArrayList<>();
        private final List<TimelineEvent> events = new ArrayList<>();
        private final Set<UUID> nearbyKnown = new HashSet<>();
        private Set<ResourceLocation> effects = Set.of();
        private String pose;
        private boolean invulnerable;
        private int missingTicks;
        private double minimumHealth = Double.POSITIVE_INFINITY;
        private double maximumHealth = Double.NEGATIVE_INFINITY;
        private Session(Entity target, long startTick) {
            this.entityId = BuiltInRegistries.f_256780_.m_7981_(target.m_6095_());
            this.uuid = target.m_20148_();
            this.startTick = startTick;
            this.pose = target.m_20089_().name().toLowerCase(Locale.ROOT);
            this.invulnerable = target.m_20147_();
            // Baseline synced values become committed without producing transitions.
            for (SyncedDataInspector.Value state : SyncedDataInspector.snapshot(target)) {
                this.values.put(state.id(), new StableValue(state));
            }
        }
    }
}
