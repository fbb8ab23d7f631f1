/*
 * Describes a narration rule for books: optional title, author and text filters decide whether a
 * book matches, and a random entry from the audio list is chosen to play.
 */
package com.od105.bossmusic;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public record BookNarration(@Nullable String title, @Nullable String author, @Nullable String textContains,
                            List<Audio> audio, PlaybackSettings playback, float volume, SoundSource source, boolean stopOnClose) {
    /**
     * List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not affect
     * this record.
     */
    public BookNarration { audio = List.copyOf(audio); }

    /**
     * A null filter matches anything. Title and author must equal the trimmed book values,
     * ignoring case, and the text filter must appear, ignoring case, within at least one page.
     */
    public boolean matches(LegacyBookContent content, boolean filtered) {
        String actualTitle = content.title().get(filtered).trim(); String actualAuthor = content.author().trim();
        if (title != null && !title.equalsIgnoreCase(actualTitle)) return false;
        if (author != null && !author.equalsIgnoreCase(actualAuthor)) return false;
        if (textContains != null) {
            String needle = textContains.toLowerCase(Locale.ROOT);
            boolean found = content.getPages(filtered).stream().map(page -> page.getString().toLowerCase(Locale.ROOT))
                .anyMatch(page -> page.contains(needle));
            if (!found) return false;
        }
        return true;
    }

    /**
     * Each entry has an equal chance of being picked.
     */
    public Audio select(RandomSource random) { return audio.get(random.m_188503_(audio.size())); }
    public record Audio(String file, ResourceLocation sound) {}
}
