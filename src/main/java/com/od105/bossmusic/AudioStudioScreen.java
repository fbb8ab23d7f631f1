/*
 * Edits a music pack draft in a paged form with four pages: pack, trigger, audio and mix. Each
 * page shows text fields and cycle buttons for the draft and for the rule chosen by ruleIndex.
 * Text fields are rebuilt from the draft every time the layout is built, so saveCurrentPage must
 * copy the current page's text back before any page change, rule change, validation, preview or
 * save. Cycle buttons instead write straight into the draft or rule from their callbacks. Status
 * messages from loading, validation, saving and preview share the one status line drawn near the
 * bottom.
 */
package com.od105.bossmusic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import org.lwjgl.glfw.GLFW;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public final class AudioStudioScreen extends Screen {
    private enum Page { PACK, TRIGGER, AUDIO, MIX }
    private final Screen previous;
    private final MusicFolder folder;
    private final StudioPackDraft draft;
    /**
     * Holds only the current page's text fields. Insertion order is kept so the first field added
     * can receive focus.
     */
    private final Map<String, EditBox> fields = new LinkedHashMap<>();
    /**
     * Captions drawn 10 pixels above each field or cycle button, rebuilt together with the
     * widgets.
     */
    private final List<Label> labels = new ArrayList<>();
    /**
     * Index into draft.rules; currentRule clamps it before use, so a stale value never reads
     * outside the list.
     */
    private int ruleIndex;
    private Page page = Page.PACK;
    /**
     * The sound started by the last preview, kept so it can be stopped before another starts or
     * when the screen closes.
     */
    @Nullable private StudioPreviewSound preview;
    private Component status = Component.m_237115_("screen.bossmusic.studio.ready").m_130940_(ChatFormatting.GRAY);

    public AudioStudioScreen(@Nullable Screen previous, MusicFolder folder, StudioPackDraft draft) {
        super(Component.m_237115_("screen.bossmusic.studio.title")); this.previous = previous; this.folder = folder; this.draft = draft;
    }

    /**
     * A recording path that is missing or not a regular file opens a blank draft. If loading
     * fails, the blank draft is kept and the failure message replaces the default status.
     */
    public static void open(Minecraft minecraft, MusicFolder folder, @Nullable Path recording) {
        StudioPackDraft draft = new StudioPackDraft(); Component status = null;
        if (recording != null && Files.isRegularFile(recording)) {
            try { draft = StudioPackDraft.load(recording); }
            catch (IOException | RuntimeException exception) {
                status = Component.m_237110_("screen.bossmusic.studio.load_failed", exception.getMessage()).m_130940_(ChatFormatting.RED);
            }
        }
        // The screen that is current at this point becomes the one returned to on close.
        AudioStudioScreen screen = new AudioStudioScreen(minecraft.f_91080_, folder, draft);
        if (status != null) screen.status = status;
        minecraft.m_91152_(screen);
    }

    @Override protected void m_7856_() {
        // Clears the per-build state so a rebuild does not keep entries from the previous page.
        // Field width is half the spare width, clamped to 120..205; for a width of 320 that is
        // (320-36)/2 = 142.
        fields.clear(); labels.clear(); int center = f_96543_ / 2; int fieldWidth = Math.max(120, Math.min(205, (f_96543_ - 36) / 2));
        // Two columns sit 6 pixels either side of the centre, and rows start at y 57 and are 34
        // apart, which leaves room for a caption above each 20-pixel widget.
        int left = center - fieldWidth - 6; int right = center + 6; int y = 57; int gap = 34;
        m_142416_(Button.m_253074_(Component.m_237113_("◀"), button -> changePage(-1)).m_252987_(center - 150, 25, 34, 20).m_253136_());
        // The middle button only displays the page name; it is made inactive on the next line so
        // clicking it does nothing.
        Button title = m_142416_(Button.m_253074_(Component.m_237115_(pageKey()), button -> {}).m_252987_(center - 110, 25, 220, 20).m_253136_());
        title.f_93623_ = false;
        m_142416_(Button.m_253074_(Component.m_237113_("▶"), button -> changePage(1)).m_252987_(center + 116, 25, 34, 20).m_253136_());
        StudioPackDraft.Rule rule = currentRule();
        switch (page) {
            case PACK -> {
                addField("pack_id", left, y, fieldWidth, draft.packId, "screen.bossmusic.studio.pack_id");
                addField("pack_name", right, y, fieldWidth, draft.packName, "screen.bossmusic.studio.pack_name");
                addField("author", left, y + gap, fieldWidth, draft.author, "screen.bossmusic.studio.author");
                addField("license", right, y + gap, fieldWidth, draft.license, "screen.bossmusic.studio.license");
                addField("rule_id", left, y + gap * 2, fieldWidth, rule.id, "screen.bossmusic.studio.rule_id");
                addField("priority", right, y + gap * 2, fieldWidth, rule.priority, "screen.bossmusic.studio.priority");
                addField("group", left, y + gap * 3, fieldWidth, rule.group, "screen.bossmusic.studio.group");
                // The enabled toggle writes draft.enabled immediately, which is why
                // saveCurrentPage has no PACK case for it.
                addCycle(CycleButton.m_168916_(draft.enabled).m_168936_(right, y + gap * 3, fieldWidth, 20,
                    Component.m_237115_("screen.bossmusic.studio.enabled"), (cycle, value) -> draft.enabled = value),
                    right, y + gap * 3, "screen.bossmusic.studio.enabled");
            }
            case TRIGGER -> {
                addField("entity", left, y, fieldWidth, rule.entity, "screen.bossmusic.studio.entity");
                addField("radius", right, y, fieldWidth, rule.radius, "screen.bossmusic.studio.radius");
                addField("health", left, y + gap, fieldWidth, rule.healthBelow, "screen.bossmusic.studio.health");
                addField("data_id", right, y + gap, fieldWidth, rule.dataId, "screen.bossmusic.studio.data_id");
                addField("data_type", left, y + gap * 2, fieldWidth, rule.dataType, "screen.bossmusic.studio.data_type");
                addField("data_value", right, y + gap * 2, fieldWidth, rule.dataValue, "screen.bossmusic.studio.data_value");
            }
            case AUDIO -> {
                addField("intro", left, y, fieldWidth, rule.intro, "screen.bossmusic.studio.intro");
                addField("body", right, y, fieldWidth, rule.body, "screen.bossmusic.studio.body");
                addField("outro", left, y + gap, fieldWidth, rule.outro, "screen.bossmusic.studio.outro");
                addField("stinger", right, y + gap, fieldWidth, rule.stinger, "screen.bossmusic.studio.stinger");
                // Mode choices are every PlaybackSettings.Mode value, labelled by id(), and the
                // callback stores the choice on the current rule at once.
                CycleButton<PlaybackSettings.Mode> mode = CycleButton.<PlaybackSettings.Mode>m_168894_(value -> Component.m_237113_(value.id()))
                    .m_232502_(List.of(PlaybackSettings.Mode.values())).m_168948_(rule.mode)
                    .m_168936_(left, y + gap * 2, fieldWidth, 20, Component.m_237115_("screen.bossmusic.studio.mode"),
                    (cycle, value) -> rule.mode = value);
                addCycle(mode, left, y + gap * 2, "screen.bossmusic.studio.mode");
                addField("interval", right, y + gap * 2, fieldWidth, rule.intervalSeconds, "screen.bossmusic.studio.interval");
            }
            case MIX -> {
                addField("volume", left, y, fieldWidth, rule.volume, "screen.bossmusic.studio.volume");
                // Category choices are every SoundSource, and the selection is written to
                // rule.category as soon as it changes.
                CycleButton<SoundSource> category = CycleButton.<SoundSource>m_168894_(value -> Component.m_237113_(value.m_12676_()))
                    .m_232502_(List.of(SoundSource.values())).m_168948_(rule.category)
                    .m_168936_(right, y, fieldWidth, 20, Component.m_237115_("screen.bossmusic.studio.category"),
                    (cycle, value) -> rule.category = value);
                addCycle(category, right, y, "screen.bossmusic.studio.category");
                addField("fade_in", left, y + gap, fieldWidth, rule.fadeIn, "screen.bossmusic.studio.fade_in");
                addField("fade_out", right, y + gap, fieldWidth, rule.fadeOut, "screen.bossmusic.studio.fade_out");
                addField("subtitle", left, y + gap * 2, fieldWidth, rule.subtitle, "screen.bossmusic.studio.subtitle");
                addCycle(CycleButton.m_168916_(rule.muteOtherMusic).m_168936_(right, y + gap * 2, fieldWidth, 20,
                    Component.m_237115_("screen.bossmusic.studio.mute"), (cycle, value) -> rule.muteOtherMusic = value),
                    right, y + gap * 2, "screen.bossmusic.studio.mute");
            }
        }
        addBottomButtons();
        // Focuses the first text field of the page, or nothing when the page has none.
        m_264313_(fields.values().stream().findFirst().orElse(null));
    }

    private void addBottomButtons() {
        // Rule buttons are a fifth of the width less 20, clamped to 54..86, with 2-pixel gaps. For
        // a width of 320 that gives 60-pixel buttons in a 246-pixel row that starts at x 37.
        int buttonWidth = Math.max(54, Math.min(86, (f_96543_ - 20) / 5)); int rowWidth = buttonWidth * 4 + 6; int x = (f_96543_ - rowWidth) / 2; int y1 = f_96544_ - 47;
        m_142416_(Button.m_253074_(Component.m_237113_("◀ " + (ruleIndex + 1)), button -> changeRule(-1)).m_252987_(x, y1, buttonWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("screen.bossmusic.studio.add"), button -> addRule()).m_252987_(x + buttonWidth + 2, y1, buttonWidth, 20).m_253136_());
        Button remove = m_142416_(Button.m_253074_(Component.m_237115_("screen.bossmusic.studio.remove"), button -> removeRule()).m_252987_(x + (buttonWidth + 2) * 2, y1, buttonWidth, 20).m_253136_());
        // Remove is disabled while only one rule is left, matching the guard in removeRule.
        remove.f_93623_ = draft.rules.size() > 1;
        m_142416_(Button.m_253074_(Component.m_237113_((ruleIndex + 1) + " ▶"), button -> changeRule(1)).m_252987_(x + (buttonWidth + 2) * 3, y1, buttonWidth, 20).m_253136_());
        // The five action buttons touch with no gaps. At a width of 320 each is 60 pixels wide and
        // the row starts at x 10.
        int actions = 5; int actionWidth = Math.max(54, Math.min(92, (f_96543_ - 20) / actions)); int actionX = (f_96543_ - actionWidth * actions) / 2; int y2 = f_96544_ - 23;
        m_142416_(Button.m_253074_(Component.m_237115_("screen.bossmusic.studio.folder"), button -> Util.m_137581_().m_137644_(folder.root().toFile())).m_252987_(actionX, y2, actionWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("screen.bossmusic.studio.validate"), button -> validateDraft()).m_252987_(actionX + actionWidth, y2, actionWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("screen.bossmusic.studio.preview"), button -> preview()).m_252987_(actionX + actionWidth * 2, y2, actionWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("screen.bossmusic.studio.save"), button -> save()).m_252987_(actionX + actionWidth * 3, y2, actionWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_()).m_252987_(actionX + actionWidth * 4, y2, actionWidth, 20).m_253136_());
    }

    private void addField(String id, int x, int y, int width, String value, String labelKey) {
        EditBox field = new EditBox(f_96547_, x, y, width, 20, Component.m_237115_(labelKey));
        // Text is capped at 512 characters, and a null draft value shows as an empty field.
        field.m_94199_(512); field.m_94144_(value == null ? "" : value); m_142416_(field); fields.put(id, field);
        labels.add(new Label(Component.m_237115_(labelKey), x, y - 10));
    }
    private <T> void addCycle(CycleButton<T> button, int x, int y, String labelKey) {
        m_142416_(button); labels.add(new Label(Component.m_237115_(labelKey), x, y - 10));
    }
    private void changePage(int delta) {
        // floorMod wraps both ways, so stepping back from PACK lands on MIX.
        saveCurrentPage(); Page[] values = Page.values(); page = values[Math.floorMod(page.ordinal() + delta, values.length)]; m_232761_();
    }
    /**
     * Wraps around the rule list; with 3 rules, going back from index 0 reaches index 2.
     */
    private void changeRule(int delta) { saveCurrentPage(); ruleIndex = Math.floorMod(ruleIndex + delta, draft.rules.size()); m_232761_(); }
    private void addRule() {
        // The new rule takes entity, radius and group from the current rule. With 2 existing rules
        // it gets id phase_3 and priority 120, and it becomes the selected rule.
        saveCurrentPage(); StudioPackDraft.Rule previous = currentRule(); StudioPackDraft.Rule rule = new StudioPackDraft.Rule();
        rule.entity = previous.entity; rule.radius = previous.radius; rule.group = previous.group; rule.id = "phase_" + (draft.rules.size() + 1);
        rule.priority = Integer.toString(100 + draft.rules.size() * 10); draft.rules.add(rule); ruleIndex = draft.rules.size() - 1; m_232761_();
    }
    /**
     * After removing the last entry the index is clamped; removing index 2 of 3 leaves index 1.
     */
    private void removeRule() { if (draft.rules.size() <= 1) return; saveCurrentPage(); draft.rules.remove(ruleIndex); ruleIndex = Math.min(ruleIndex, draft.rules.size() - 1); m_232761_(); }

    /**
     * Copies only the fields of the page being shown into the draft. Pack id and entity are
     * trimmed and lower-cased, while rule id, group and data type are only trimmed.
     */
    private void saveCurrentPage() {
        StudioPackDraft.Rule rule = currentRule();
        switch (page) {
            case PACK -> {
                draft.packId = value("pack_id", draft.packId).trim().toLowerCase(Locale.ROOT); draft.packName = value("pack_name", draft.packName);
                draft.author = value("author", draft.author); draft.license = value("license", draft.license); rule.id = value("rule_id", rule.id).trim();
                rule.priority = value("priority", rule.priority); rule.group = value("group", rule.group).trim();
            }
            case TRIGGER -> {
                rule.entity = value("entity", rule.entity).trim().toLowerCase(Locale.ROOT); rule.radius = value("radius", rule.radius);
                rule.healthBelow = value("health", rule.healthBelow); rule.dataId = value("data_id", rule.dataId);
                rule.dataType = value("data_type", rule.dataType).trim(); rule.dataValue = value("data_value", rule.dataValue);
            }
            case AUDIO -> {
                rule.intro = value("intro", rule.intro); rule.body = value("body", rule.body); rule.outro = value("outro", rule.outro);
                rule.stinger = value("stinger", rule.stinger); rule.intervalSeconds = value("interval", rule.intervalSeconds);
            }
            case MIX -> {
                rule.volume = value("volume", rule.volume); rule.fadeIn = value("fade_in", rule.fadeIn); rule.fadeOut = value("fade_out", rule.fadeOut);
                rule.subtitle = value("subtitle", rule.subtitle);
            }
        }
    }
    /**
     * A field that is not on the current page keeps the stored value, so reading ids from another
     * page never blanks them.
     */
    private String value(String id, String fallback) { EditBox field = fields.get(id); return field == null ? fallback : field.m_94155_(); }

    private void validateDraft() {
        // The folder is rescanned first so validation sees files added since the screen opened.
        // Only the issue count and the first issue are shown.
        saveCurrentPage(); folder.scan(); List<String> issues = draft.validate(folder);
        status = issues.isEmpty() ? Component.m_237115_("screen.bossmusic.studio.valid").m_130940_(ChatFormatting.GREEN)
            : Component.m_237110_("screen.bossmusic.studio.invalid", issues.size(), issues.get(0)).m_130940_(ChatFormatting.RED);
    }
    private void save() {
        // Validation here only sets the status colour. The draft is written even when issues
        // exist, and the message then turns yellow with the issue count.
        saveCurrentPage(); folder.scan(); List<String> issues = draft.validate(folder);
        try {
            // Resources are reloaded on the client only when BossMusicClient.reload reports that
            // files changed.
            Path saved = draft.save(folder); boolean filesChanged = BossMusicClient.reload();
            if (filesChanged && f_96541_ != null) f_96541_.m_91391_();
            status = Component.m_237110_("screen.bossmusic.studio.saved", saved.getFileName().toString(), issues.size())
                .m_130940_(issues.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
        } catch (IOException exception) {
            status = Component.m_237110_("screen.bossmusic.studio.save_failed", exception.getMessage()).m_130940_(ChatFormatting.RED);
        }
    }
    private void preview() {
        saveCurrentPage(); if (f_96541_ == null) return;
        StudioPackDraft.Rule rule = currentRule();
        // Picks the first non-blank slot in the order body, intro, stinger, outro, then the first
        // non-blank comma-separated entry. For an empty body and an intro of " a.ogg, b.ogg", the
        // file is "a.ogg".
        String candidates = !rule.body.isBlank() ? rule.body : !rule.intro.isBlank() ? rule.intro : !rule.stinger.isBlank() ? rule.stinger : rule.outro;
        String file = Arrays.stream(candidates.split(",")).map(String::trim).filter(value -> !value.isBlank()).findFirst().orElse("");
        folder.scan(); ResourceLocation sound = folder.soundFor(file);
        if (sound == null) {
            status = Component.m_237110_("screen.bossmusic.studio.preview_missing", file).m_130940_(ChatFormatting.RED); return;
        }
        // Stops the earlier preview so that two previews never overlap.
        if (preview != null) f_96541_.m_91106_().m_120399_(preview);
        // A volume that cannot be parsed falls back to full volume 1.
        float volume; try { volume = Float.parseFloat(rule.volume); } catch (NumberFormatException ignored) { volume = 1F; }
        preview = new StudioPreviewSound(sound, rule.category, volume); f_96541_.m_91106_().m_120367_(preview);
        status = Component.m_237110_("screen.bossmusic.studio.previewing", file).m_130940_(ChatFormatting.AQUA);
    }
    /**
     * Clamps ruleIndex into 0..size-1 so a stale index after a removal still reads a valid rule.
     */
    private StudioPackDraft.Rule currentRule() { return draft.rules.get(Math.max(0, Math.min(ruleIndex, draft.rules.size() - 1))); }
    private String pageKey() { return "screen.bossmusic.studio.page." + page.name().toLowerCase(Locale.ROOT); }

    // Ctrl+S saves the draft
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Returning true keeps the key from also reaching super.m_7933_.
        if (keyCode == GLFW.GLFW_KEY_S && m_96637_()) { save(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    /**
     * Stops any running preview before returning to the screen that was open when this one was
     * created.
     */
    @Override public void m_7379_() { if (f_96541_ != null && preview != null) f_96541_.m_91106_().m_120399_(preview); if (f_96541_ != null) f_96541_.m_91152_(previous); }
    @Override public boolean m_7043_() { return false; }
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick); graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        // Shows the loaded draft's file name, or a translated placeholder when the draft has never
        // been saved.
        String file = draft.file() == null ? Component.m_237115_("screen.bossmusic.studio.new_file").getString() : draft.file().getFileName().toString();
        graphics.m_280056_(f_96547_, file, 8, 9, 0x8A8A8A, false);
        graphics.m_280614_(f_96547_, Component.m_237110_("screen.bossmusic.studio.rule_count", ruleIndex + 1, draft.rules.size()), f_96543_ - 105, 9, 0x8A8A8A, false);
        labels.forEach(label -> graphics.m_280614_(f_96547_, label.text, label.x, label.y, 0xB0B0B0, false));
        // The status line sits at height minus 59, just above the row of rule buttons.
        graphics.m_280653_(f_96547_, status, f_96543_ / 2, f_96544_ - 59, 0xFFFFFF);
    }
    private record Label(Component text, int x, int y) {}
}
