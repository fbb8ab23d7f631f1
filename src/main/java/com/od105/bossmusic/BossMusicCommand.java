/*
 * Registers a client-side "bossmusic" command tree whose handlers read or drive BossMusicClient
 * state (tracks, rule packs, the rule manager, the recorder) and print their results as chat lines
 * through reply. Record start, debug scan and debug values all pick their target through
 * lookedAtEntity, a ray cast from the camera. Debug scan keeps a static baseline snapshot between
 * invocations, so consecutive scans of one entity type show which synchronized values changed;
 * debug clear drops that baseline. Handlers return 1 on success and 0 when a required precondition
 * or the underlying operation fails, though several failure messages still return 1.
 */
package com.od105.bossmusic;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder for the command registration and its handlers; the private constructor
 * prevents instances.
 */
public final class BossMusicCommand {
    /**
     * Radius in blocks for the "here" listing, compared against the square-rooted distance and
     * also printed, truncated to an int, in its messages.
     */
    private static final double SCAN_RADIUS = 32.0;
    /**
     * Length of the look ray used by lookedAtEntity, and the distance quoted to the user when no
     * target is found.
     */
    private static final double DEBUG_RAY_DISTANCE = 64.0;
    private static final Gson GSON = new Gson();
    /**
     * Baseline for debugScan diffs, kept across command runs because it is static; set by
     * debugScan, cleared by debugClear, and null until the first scan.
     */
    @Nullable private static DebugSnapshot previousDebugSnapshot;

    private BossMusicCommand() {
    }

    /**
     * "debug" with no further word runs the same handler as "debug scan". Rule-id suggestions for
     * "simulate" are read from the rule packs each time suggestions are requested, so they follow
     * the latest reload.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("bossmusic")
                .then(Commands.m_82127_("reload").executes(BossMusicCommand::reload))
                .then(Commands.m_82127_("here").executes(BossMusicCommand::here))
                .then(Commands.m_82127_("book").executes(BossMusicCommand::book))
                .then(Commands.m_82127_("structure").executes(BossMusicCommand::structure))
                .then(Commands.m_82127_("validate").executes(BossMusicCommand::validate))
                .then(Commands.m_82127_("studio").executes(BossMusicCommand::studio))
                .then(Commands.m_82127_("record")
                        .then(Commands.m_82127_("start").executes(BossMusicCommand::recordStart))
                        .then(Commands.m_82127_("mark").executes(BossMusicCommand::recordMark))
                        .then(Commands.m_82127_("status").executes(BossMusicCommand::recordStatus))
                        .then(Commands.m_82127_("stop").executes(BossMusicCommand::recordStop))
                        .then(Commands.m_82127_("cancel").executes(BossMusicCommand::recordCancel)))
                .then(Commands.m_82127_("simulate")
                        .then(Commands.m_82129_("rule", ResourceLocationArgument.m_106984_())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82926_(
                                        BossMusicClient.rulePacks().byId().keySet(), builder))
                                .executes(BossMusicCommand::simulate)))
                .then(Commands.m_82127_("stoprule").executes(BossMusicCommand::stopRule))
                .then(Commands.m_82127_("debug")
                        .executes(BossMusicCommand::debugScan)
                        .then(Commands.m_82127_("audio").executes(BossMusicCommand::debugAudio))
                        .then(Commands.m_82127_("scan").executes(BossMusicCommand::debugScan))
                        .then(Commands.m_82127_("values").executes(BossMusicCommand::debugValues))
                        .then(Commands.m_82127_("clear").executes(BossMusicCommand::debugClear))));
    }

    /**
     * Reloads configuration before stopping music, so anything still playing from the previous
     * configuration is halted, then reports how many entity tracks are now loaded.
     */
    private static int reload(CommandContext<CommandSourceStack> context) {
        boolean filesChanged = BossMusicClient.reload();
        BossMusicClient.stopMusic();
        int count = BossMusicClient.tracks().byEntity().size();
        reply(context, Component.m_237113_(count + " track(s) loaded").m_130940_(ChatFormatting.GREEN));
        // The follow-up step after the gray message runs only when the reload reported changed
        // music files.
        if (filesChanged) {
            reply(context, Component.m_237113_("Music files changed, reloading resources...").m_130940_(ChatFormatting.GRAY));
            Minecraft.m_91087_().m_91391_();
        }
        return 1;
    }

    /**
     * Lists each entity type within SCAN_RADIUS of the player, excluding the player itself,
     * nearest first. Returns 0 without output when there is no world or player.
     */
    private static int here(CommandContext<CommandSourceStack> context) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return 0;
        }

        Map<ResourceLocation, Double> nearest = new LinkedHashMap<>();
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity != minecraft.f_91074_ && entity.m_6084_()) {
                double distance = Math.sqrt(entity.m_20280_(minecraft.f_91074_));
                if (distance <= SCAN_RADIUS) {
                    ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
                    // Entities are grouped by type id, keeping the smallest distance: two zombies
                    // at 10.2 and 5.7 blocks leave one entry of 5.7.
                    nearest.merge(id, distance, Math::min);
                }
            }
        }

        if (nearest.isEmpty()) {
            reply(context, Component.m_237113_("Nothing within " + (int) SCAN_RADIUS + " blocks").m_130940_(ChatFormatting.GRAY));
            return 1;
        }

        reply(context, Component.m_237113_("Entities within " + (int) SCAN_RADIUS + " blocks:").m_130940_(ChatFormatting.GOLD));
        // Sorted ascending by that minimum distance; Math.round prints 5.7 as "6m". Types that
        // have a configured track are shown in green and tagged.
        nearest.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEach(entry -> {
            boolean configured = BossMusicClient.tracks().byEntity().containsKey(entry.getKey());
            reply(context, Component.m_237113_("  " + entry.getKey())
                    .m_130940_(configured ? ChatFormatting.GREEN : ChatFormatting.WHITE)
                    .m_7220_(Component.m_237113_("  " + Math.round(entry.getValue()) + "m" + (configured ? "  (has a track)" : ""))
                            .m_130940_(ChatFormatting.DARK_GRAY)));
        });
        return 1;
    }

    /**
     * Summarises rule-pack validation. Every issue that is not an ERROR counts as a warning.
     */
    private static int validate(CommandContext<CommandSourceStack> context) {
        RulePackList packs = BossMusicClient.rulePacks();
        List<RuleValidationIssue> issues = packs.issues();
        long errors = issues.stream().filter(issue -> issue.severity() == RuleValidationIssue.Severity.ERROR).count();
        long warnings = issues.size() - errors;
        // Summary colour is red when any error exists, yellow when there are only warnings, and
        // green when there are no issues.
        reply(context, Component.m_237110_("command.bossmusic.validate.summary",
                        packs.rules().size(), errors, warnings)
                .m_130940_(errors == 0 ? warnings == 0 ? ChatFormatting.GREEN : ChatFormatting.YELLOW : ChatFormatting.RED));
        // At most 40 issues are printed; with 55 issues, 40 lines appear followed by "...and 15
        // more".
        for (RuleValidationIssue issue : issues.stream().limit(40).toList()) {
            reply(context, Component.m_237113_("  " + issue)
                    .m_130940_(issue.severity() == RuleValidationIssue.Severity.ERROR ? ChatFormatting.RED : ChatFormatting.YELLOW));
        }
        if (issues.size() > 40) {
            reply(context, Component.m_237113_("  ...and " + (issues.size() - 40) + " more; see latest.log")
                    .m_130940_(ChatFormatting.GRAY));
        }
        if (issues.isEmpty()) {
            reply(context, Component.m_237115_("command.bossmusic.validate.ok").m_130940_(ChatFormatting.GRAY));
        }
        return 1;
    }

    /**
     * Forces the named rule through the rule manager; force returning false is reported as an
     * unknown id and the command returns 0.
     */
    private static int simulate(CommandContext<CommandSourceStack> context) {
        ResourceLocation id = ResourceLocationArgument.m_107011_(context, "rule");
        if (!BossMusicClient.ruleManager().force(id)) {
            reply(context, Component.m_237110_("command.bossmusic.simulate.unknown", id).m_130940_(ChatFormatting.RED));
            return 0;
        }
        reply(context, Component.m_237110_("command.bossmusic.simulate.started", id).m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Clears any forced rule and always reports success, whether or not one was active.
     */
    private static int stopRule(CommandContext<CommandSourceStack> context) {
        BossMusicClient.ruleManager().clearForced();
        reply(context, Component.m_237115_("command.bossmusic.simulate.stopped").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Opening the studio is handed to the client's execute call rather than run directly inside
     * the command handler.
     */
    private static int studio(CommandContext<CommandSourceStack> context) {
        Minecraft.m_91087_().execute(BossMusicClient::openStudio);
        return 1;
    }

    /**
     * Starts recording the entity under the crosshair; with no target it prints the standard hint
     * and returns 0.
     */
    private static int recordStart(CommandContext<CommandSourceStack> context) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity entity = lookedAtEntity(minecraft);
        if (entity == null) {
            noDebugTarget(context);
            return 0;
        }
        BossRecordingManager.StartResult result = BossMusicClient.recorder().start(minecraft, entity);
        // The message argument is the recorded entity when the result carries one, otherwise the
        // result's message text.
        reply(context, Component.m_237110_(result.started() ? "command.bossmusic.record.started"
                        : "command.bossmusic.record.start_failed",
                        result.entity() == null ? result.message() : result.entity())
                .m_130940_(result.started() ? ChatFormatting.GREEN : ChatFormatting.RED));
        return result.started() ? 1 : 0;
    }

    private static int recordMark(CommandContext<CommandSourceStack> context) {
        boolean marked = BossMusicClient.recorder().mark(Minecraft.m_91087_());
        reply(context, Component.m_237115_(marked ? "command.bossmusic.record.marked" : "command.bossmusic.record.not_active")
                .m_130940_(marked ? ChatFormatting.GREEN : ChatFormatting.RED));
        return marked ? 1 : 0;
    }

    /**
     * Inactive recording is reported in gray but still returns 1. Ticks are divided by 20 for
     * seconds: 130 ticks prints "6.5".
     */
    private static int recordStatus(CommandContext<CommandSourceStack> context) {
        BossRecordingManager.Status status = BossMusicClient.recorder().status(Minecraft.m_91087_());
        if (!status.active()) {
            reply(context, Component.m_237115_("command.bossmusic.record.not_active").m_130940_(ChatFormatting.GRAY));
            return 1;
        }
        reply(context, Component.m_237110_("command.bossmusic.record.status", status.entity(),
                        String.format(Locale.ROOT, "%.1f", status.ticks() / 20.0), status.transitions(),
                        status.markers(), status.events())
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * A null result means no recording was active; a non-null error means stopping failed. Only a
     * clean stop reports the written pack file's name and then opens the studio.
     */
    private static int recordStop(CommandContext<CommandSourceStack> context) {
        BossRecordingManager.Result result = BossMusicClient.recorder().stop(Minecraft.m_91087_());
        if (result == null) {
            reply(context, Component.m_237115_("command.bossmusic.record.not_active").m_130940_(ChatFormatting.RED));
            return 0;
        }
        if (result.error() != null) {
            reply(context, Component.m_237110_("command.bossmusic.record.failed", result.error())
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        reply(context, Component.m_237110_("command.bossmusic.record.finished", result.entity(),
                        result.suggestions(), result.packFile().getFileName().toString())
                .m_130940_(ChatFormatting.GREEN));
        Minecraft.m_91087_().execute(BossMusicClient::openStudio);
        return 1;
    }

    /**
     * Unlike mark and stop, cancel returns 1 even when no recording was active.
     */
    private static int recordCancel(CommandContext<CommandSourceStack> context) {
        boolean cancelled = BossMusicClient.recorder().cancel();
        reply(context, Component.m_237115_(cancelled ? "command.bossmusic.record.cancelled" : "command.bossmusic.record.not_active")
                .m_130940_(cancelled ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
        return 1;
    }

    /**
     * Prints the active group states first, then the per-rule evaluation details for up to 30
     * rules.
     */
    private static int debugAudio(CommandContext<CommandSourceStack> context) {
        UnifiedAudioManager manager = BossMusicClient.ruleManager();
        Map<String, UnifiedAudioManager.DebugGroup> groups = manager.debugGroups();
        reply(context, Component.m_237115_("command.bossmusic.debug_audio.header").m_130940_(ChatFormatting.AQUA));
        if (groups.isEmpty()) {
            reply(context, Component.m_237115_("command.bossmusic.debug_audio.none").m_130940_(ChatFormatting.GRAY));
        } else {
            // The interval part is shown only for a positive tick count, converted to seconds: 50
            // ticks prints "interval_left=2.5s".
            groups.forEach((group, state) -> reply(context, Component.m_237113_("  [" + group + "] "
                            + state.rule() + " p=" + state.priority() + " stage=" + state.stage()
                            + " file=" + state.file() + " mode=" + state.mode()
                            + (state.intervalTicks() > 0 ? " interval_left="
                            + String.format(Locale.ROOT, "%.1fs", state.intervalTicks() / 20.0) : ""))
                    .m_130940_(ChatFormatting.GREEN)));
        }

        Map<ResourceLocation, RuleEvaluation> evaluations = manager.evaluations();
        // Without any evaluations, the candidate list is skipped entirely.
        if (evaluations.isEmpty()) {
            reply(context, Component.m_237115_("command.bossmusic.debug_audio.no_rules").m_130940_(ChatFormatting.DARK_GRAY));
            return 1;
        }
        reply(context, Component.m_237115_("command.bossmusic.debug_audio.candidates").m_130940_(ChatFormatting.GOLD));
        // Rules are walked in rule-pack order and limited to 30; a rule with no evaluation entry
        // is shown as not matching and "not evaluated".
        for (AudioRule rule : BossMusicClient.rulePacks().rules().stream().limit(30).toList()) {
            RuleEvaluation evaluation = evaluations.get(rule.id());
            boolean matches = evaluation != null && evaluation.matches();
            // Evidence is the first trace line not starting with "PASS ", i.e. the first
            // non-passing entry; when every line passes, a fixed text chosen by the match result
            // is used.
            String evidence = evaluation == null ? "not evaluated"
                    : evaluation.trace().stream().filter(line -> !line.startsWith("PASS ")).findFirst()
                    .orElse(matches ? "all conditions pass" : "condition failed");
            // "delay" shows the manager's matching tick count against the rule's activation delay,
            // e.g. 12/40, followed by the current cooldown.
            reply(context, Component.m_237113_("  " + (matches ? "✓ " : "× ") + rule.id()
                            + " [" + rule.exclusiveGroup() + "] p=" + rule.priority()
                            + " delay=" + manager.matchingTicks(rule.id()) + "/" + rule.activationDelayTicks()
                            + " cooldown=" + manager.cooldown(rule.id()) + " — " + evidence)
                    .m_130940_(matches ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY));
        }
        return 1;
    }

    /**
     * Shows title, author and page count of the book held in either hand; a missing book prints an
     * instruction but still returns 1.
     */
    private static int book(CommandContext<CommandSourceStack> context) {
        Minecraft minecraft = Minecraft.m_91087_();
        var content = BookNarrationManager.heldBook(minecraft);
        if (content == null) {
            reply(context, Component.m_237113_("Hold a signed/written book in either hand and run this command again.")
                    .m_130940_(ChatFormatting.RED));
            return 1;
        }
        // The title is resolved with this flag from the client, so the displayed title follows
        // that client setting.
        boolean filtered = minecraft.m_167974_();
        reply(context, Component.m_237113_("Written book configuration values:").m_130940_(ChatFormatting.GOLD));
        reply(context, Component.m_237113_("  title: " + content.title().get(filtered)).m_130940_(ChatFormatting.WHITE));
        reply(context, Component.m_237113_("  author: " + content.author()).m_130940_(ChatFormatting.WHITE));
        reply(context, Component.m_237113_("  pages: " + content.pages().size()).m_130940_(ChatFormatting.GRAY));
        return 1;
    }

    /**
     * Requires the server-side structure support reported by structureServerAvailable; otherwise
     * it only explains why detection is unavailable.
     */
    private static int structure(CommandContext<CommandSourceStack> context) {
        if (!BossMusicClient.structureServerAvailable()) {
            reply(context, Component.m_237113_("Exact structure detection is unavailable: the server also needs Boss Music.")
                    .m_130940_(ChatFormatting.RED));
            return 1;
        }
        ResourceLocation current = BossMusicClient.currentStructure();
        if (current == null) {
            reply(context, Component.m_237113_("You are not inside any structure listed in your active Boss Music config.")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            reply(context, Component.m_237113_("Current configured structure: " + current).m_130940_(ChatFormatting.AQUA));
        }
        return 1;
    }

    /**
     * On the first scan, or when the looked-at entity's type differs from the baseline's, the
     * current snapshot becomes the baseline and nothing is compared.
     */
    private static int debugScan(CommandContext<CommandSourceStack> context) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity entity = lookedAtEntity(minecraft);
        if (entity == null) {
            noDebugTarget(context);
            return 1;
        }

        DebugSnapshot current = snapshot(entity);
        printEntitySummary(context, entity);
        if (previousDebugSnapshot == null || !previousDebugSnapshot.entityType().equals(current.entityType())) {
            if (previousDebugSnapshot != null) {
                reply(context, Component.m_237113_("The entity type changed; the old baseline was replaced.")
                        .m_130940_(ChatFormatting.YELLOW));
            }
            previousDebugSnapshot = current;
            reply(context, Component.m_237113_("Baseline saved. Scan this entity again after its phase changes.")
                    .m_130940_(ChatFormatting.GREEN));
            reply(context, Component.m_237113_("Use /bossmusic debug values to inspect every current value.")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return 1;
        }
        // Same type but a different UUID is still compared, only with a warning, since values are
        // matched by data id alone.
        if (!previousDebugSnapshot.uuid().equals(current.uuid())) {
            reply(context, Component.m_237113_("Comparing a different instance of the same entity type.")
                    .m_130940_(ChatFormatting.YELLOW));
        }

        // Values are compared by id; ids present only in the current scan, or only in the
        // baseline, are not reported.
        Map<Integer, SyncedDataInspector.Value> before = byId(previousDebugSnapshot.values());
        int changes = 0;
        reply(context, Component.m_237113_("Synchronized values changed since the previous scan:").m_130940_(ChatFormatting.GOLD));
        for (SyncedDataInspector.Value value : current.values()) {
            SyncedDataInspector.Value old = before.get(value.id());
            // A value counts as changed when either its type text or its value text differs from
            // the baseline entry with the same id.
            if (old != null && (!old.type().equals(value.type()) || !old.value().equals(value.value()))) {
                changes++;
                reply(context, copyableValue(value,
                        "  data[" + value.id() + "] " + value.type() + ": " + old.value() + " -> " + value.value()));
            }
        }
        if (changes == 0) {
            reply(context, Component.m_237113_("  No synchronized value changed. The phase may be health-based or server-only.")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            reply(context, Component.m_237113_("Click a changed line to copy a ready-to-paste phase JSON block.")
                    .m_130940_(ChatFormatting.GREEN));
            reply(context, Component.m_237113_("Choose a value that stays fixed throughout the phase; animation counters are poor detectors.")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        // The baseline is replaced after each comparison, so every scan diffs against the
        // immediately preceding scan rather than the first one.
        previousDebugSnapshot = current;
        return 1;
    }

    /**
     * Prints every current synchronized value of the target without touching the debug baseline.
     */
    private static int debugValues(CommandContext<CommandSourceStack> context) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity entity = lookedAtEntity(minecraft);
        if (entity == null) {
            noDebugTarget(context);
            return 1;
        }
        printEntitySummary(context, entity);
        reply(context, Component.m_237113_("Current synchronized values (click one to copy JSON):")
                .m_130940_(ChatFormatting.GOLD));
        for (SyncedDataInspector.Value value : SyncedDataInspector.snapshot(entity)) {
            reply(context, copyableValue(value,
                    "  data[" + value.id() + "] " + value.type() + " = " + value.value()));
        }
        return 1;
    }

    private static int debugClear(CommandContext<CommandSourceStack> context) {
        previousDebugSnapshot = null;
        reply(context, Component.m_237113_("Boss phase debug baseline cleared.").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Prints the entity's id, name and class, its health when it is a living entity, and the
     * configured phase when a track exists.
     */
    private static void printEntitySummary(CommandContext<CommandSourceStack> context, Entity entity) {
        ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        reply(context, Component.m_237113_("Boss Music debug: " + entityId).m_130940_(ChatFormatting.AQUA));
        reply(context, Component.m_237113_("  Name: " + entity.m_7755_().getString()
                        + " | class: " + entity.getClass().getName())
                .m_130940_(ChatFormatting.GRAY));
        // Health is printed only when the maximum is above zero, which keeps the ratio from
        // dividing by zero; 150 of 300 prints "(50.00%)".
        if (entity instanceof LivingEntity living && living.m_21233_() > 0.0F) {
            double ratio = living.m_21223_() / living.m_21233_();
            reply(context, Component.m_237113_(String.format(Locale.ROOT,
                            "  Health: %.1f / %.1f (%.2f%%)",
                            living.m_21223_(), living.m_21233_(), ratio * 100.0))
                    .m_130940_(ChatFormatting.GRAY));
        }

        Track track = BossMusicClient.tracks().byEntity().get(entityId);
        if (track == null) {
            reply(context, Component.m_237113_("  Configured phase: no track configured for this entity")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            // phaseFor's result is shifted by 2 and the count by 1: a result of 0 with two
            // configured phases prints "2 of 3".
            int phase = BossMusicManager.phaseFor(entity, track);
            reply(context, Component.m_237113_("  Configured phase detected now: " + (phase + 2)
                            + " of " + (track.phases().size() + 1))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /**
     * Wraps a label so that clicking copies the generated phase JSON to the clipboard and hovering
     * previews that same JSON.
     */
    private static Component copyableValue(SyncedDataInspector.Value value, String label) {
        String json = phaseJson(value);
        return Component.m_237113_(label)
                .m_130938_(style -> style.m_131140_(ChatFormatting.WHITE)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, json))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("Copy phase JSON:\n" + json))));
    }

    /**
     * Builds a phase object whose "when" block matches this data id, type and exact value, with
     * fixed file names in the "music" and "voice" arrays.
     */
    private static String phaseJson(SyncedDataInspector.Value value) {
        JsonObject when = new JsonObject();
        when.addProperty("data_id", value.id());
        when.addProperty("type", value.type());
        when.addProperty("equals", value.value());

        JsonObject phase = new JsonObject();
        phase.add("when", when);
        JsonArray music = new JsonArray();
        music.add("phase_music.ogg");
        phase.add("music", music);
        JsonArray voice = new JsonArray();
        voice.add("phase_intro.ogg");
        phase.add("voice", voice);
        return GSON.toJson(phase);
    }

    @Nullable
    static Entity lookedAtEntity(Minecraft minecraft) {
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return null;
        }
        // The camera entity is preferred so the ray follows the current view; the player is used
        // when there is no camera entity.
        Entity camera = minecraft.m_91288_();
        if (camera == null) {
            camera = minecraft.f_91074_;
        }
        Vec3 start = camera.m_20299_(1.0F);
        Vec3 view = camera.m_20252_(1.0F);
        Vec3 end = start.m_82549_(view.m_82490_(DEBUG_RAY_DISTANCE));
        // When the block ray hits something, the ray's end is pulled back to that point, so
        // entities behind a wall are not picked.
        HitResult blockHit = camera.m_19907_(DEBUG_RAY_DISTANCE, 1.0F, false);
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            end = blockHit.m_82450_();
        }
        // The search box spans the camera's bounds stretched along the whole ray and grown by one
        // block on every side.
        AABB search = camera.m_20191_().m_82369_(end.m_82546_(start)).m_82400_(1.0);
        // The filter skips the local player and applies the candidate checks; the final argument
        // bounds hits by the start-to-end measure.
        EntityHitResult hit = ProjectileUtil.m_37287_(camera, start, end, search,
                candidate -> candidate != minecraft.f_91074_ && candidate.m_6084_()
                        && !candidate.m_5833_() && candidate.m_6087_(),
                start.m_82557_(end));
        if (hit == null) {
            return null;
        }
        // Resolve a hit on a multipart hitbox to the entity that owns it.
        return PortPlatform.parentEntity(hit.m_82443_());
    }

    /**
     * Captures type id, UUID and current synchronized values, which debugScan compares against the
     * stored baseline.
     */
    private static DebugSnapshot snapshot(Entity entity) {
        return new DebugSnapshot(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()),
                entity.m_20148_(), SyncedDataInspector.snapshot(entity));
    }

    /**
     * Indexes values by id; if an id appears twice, the later value overwrites the earlier one.
     */
    private static Map<Integer, SyncedDataInspector.Value> byId(List<SyncedDataInspector.Value> values) {
        Map<Integer, SyncedDataInspector.Value> result = new HashMap<>();
        values.forEach(value -> result.put(value.id(), value));
        return result;
    }

    /**
     * Shared hint for the handlers that need a looked-at entity, quoting DEBUG_RAY_DISTANCE as
     * whole blocks.
     */
    private static void noDebugTarget(CommandContext<CommandSourceStack> context) {
        reply(context, Component.m_237113_("Look directly at an entity within " + (int) DEBUG_RAY_DISTANCE
                        + " blocks and run the command again.")
                .m_130940_(ChatFormatting.RED));
    }

    /**
     * Every chat line goes through the command source, with the message wrapped in a supplier and
     * false passed as the second argument.
     */
    private static void reply(CommandContext<CommandSourceStack> context, Component message) {
        context.getSource().m_288197_(() -> message, false);
    }

    /**
     * Baseline for debugScan: the type id decides whether to compare at all, and the UUID only
     * triggers a warning when it differs.
     */
    private record DebugSnapshot(ResourceLocation entityType, UUID uuid, List<SyncedDataInspector.Value> values) {
    }
}
