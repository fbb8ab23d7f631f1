/*
 * Runs book narration on the client, one call per tick. Each tick it detects a book or lectern
 * screen, works out which book is open, looks up a matching narration and plays, repeats or stops
 * its audio. State carries across ticks in three groups: openScreen and openBook record what is
 * showing, activeNarration and playing record what is heard, and started, intervalLeft and
 * inactiveTicks track repeats. A change of screen or of book content restarts from scratch.
 * Leaving the book screen goes through closeBook, which can let a once-mode narration keep
 * playing.
 */
package com.od105.bossmusic;

import com.mojang.logging.LogUtils;
import com.od105.bossmusic.mixin.BookViewScreenAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.LecternScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

public final class BookNarrationManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A sound that the sound manager stops reporting as active gets up to this many ticks before
     * it counts as finished, so a brief not-active report does not trigger a replay.
     */
    private static final int MISSING_SOUND_GRACE_TICKS = 5;

    private final BookNarrationList narrations;
    private final RandomSource random = RandomSource.m_216327_();
    @Nullable
    private BookViewScreen openScreen;
    @Nullable
    private BookKey openBook;
    @Nullable
    private BookNarration activeNarration;
    @Nullable
    private BookNarrationSound playing;
    /**
     * Set by the first play for the current book; ONCE mode relies on it to never play again.
     */
    private boolean started;
    /**
     * Ticks left before an INTERVAL narration plays again; 0 means no wait is pending.
     */
    private int intervalLeft;
    /**
     * Consecutive ticks the current sound has not been reported active, reset whenever it is.
     */
    private int inactiveTicks;

    public BookNarrationManager(BookNarrationList narrations) {
        this.narrations = narrations;
    }

    /**
     * Every path leaves the state consistent. No book screen or no player closes the book, and a
     * screen whose book cannot be identified changes nothing. The same screen and content only
     * keeps the sound going; anything else stops the old sound and looks up a new narration.
     */
    public void tick(Minecraft minecraft) {
        if (!(minecraft.f_91080_ instanceof BookViewScreen screen) || minecraft.f_91074_ == null) {
            closeBook(minecraft);
            return;
        }

        OpenedBook opened = findOpenBook(minecraft, screen);
        if (opened == null) {
            return;
        }
        BookKey key = BookKey.of(opened.content());
        // Both the screen instance and the content key must be equal, so reopening the book, or
        // its pages changing while open, restarts the narration.
        if (screen == openScreen && key.equals(openBook)) {
            maintainSound(minecraft);
            return;
        }

        stopSound(minecraft);
        openScreen = screen;
        openBook = key;
        // The same flag is passed to find and used for the logged title, so matching sees the same
        // text variant the player sees.
        boolean filtered = minecraft.m_167974_();
        activeNarration = narrations.find(opened.content(), filtered);
        // With no match, activeNarration stays null, so later ticks on this screen return early in
        // maintainSound and the lookup is not repeated.
        if (activeNarration == null) {
            LOGGER.debug("[{}] No narration configured for book '{}' by '{}'",
                BossMusic.MODID, opened.content().title().get(filtered), opened.content().author());
            return;
        }
        resetRepeatState();
        playSound(minecraft);
    }

    /**
     * Unlike closeBook, this always silences the narration, whatever stop_on_close or the playback
     * mode say.
     */
    public void stopNow(Minecraft minecraft) {
        stopSound(minecraft);
        openScreen = null;
        openBook = null;
        activeNarration = null;
    }

    @Nullable
    static LegacyBookContent heldBook(Minecraft minecraft) {
        if (minecraft.f_91074_ == null) {
            return null;
        }
        LegacyBookContent main = LegacyBookContent.read(minecraft.f_91074_.m_21205_());
        if (main != null) {
            return main;
        }
        return LegacyBookContent.read(minecraft.f_91074_.m_21206_());
    }

    private void closeBook(Minecraft minecraft) {
        if (openScreen == null) {
            return;
        }
        // A ONCE narration with stop_on_close false keeps playing after close. Loop and interval
        // narrations are always stopped because, once activeNarration is cleared, nothing manages
        // them, and a LOOP sound instance repeats on its own.
        if (activeNarration != null && (activeNarration.stopOnClose()
            || activeNarration.playback().mode() != PlaybackSettings.Mode.ONCE)) {
            stopSound(minecraft);
        }
        openScreen = null;
        openBook = null;
        activeNarration = null;
    }

    private void stopSound(Minecraft minecraft) {
        if (playing != null) {
            minecraft.m_91106_().m_120399_(playing);
            playing = null;
        }
        // Resetting here means the next narration starts with no leftover interval or grace count.
        resetRepeatState();
    }

    private void maintainSound(Minecraft minecraft) {
        if (activeNarration == null) {
            return;
        }
        if (playing != null && minecraft.m_91106_().m_120403_(playing)) {
            inactiveTicks = 0;
            return;
        }
        // Up to MISSING_SOUND_GRACE_TICKS consecutive inactive ticks are ignored before the sound
        // is treated as finished.
        if (playing != null && ++inactiveTicks <= MISSING_SOUND_GRACE_TICKS) {
            return;
        }

        if (playing != null) {
            playing = null;
            inactiveTicks = 0;
            if (activeNarration.playback().mode() == PlaybackSettings.Mode.INTERVAL) {
                intervalLeft = activeNarration.playback().intervalTicks();
            }
        }

        boolean ready;
        // Plays right away if nothing has started yet for this narration.
        if (!started) {
            ready = true;
        } else {
            ready = switch (activeNarration.playback().mode()) {
                case LOOP -> true;
                // ONCE never replays, so after one play the book stays silent while it remains
                // open.
                case ONCE -> false;
                case INTERVAL -> {
                    // Take intervalTicks 40: on the tick the finish is confirmed, intervalLeft is
                    // set to 40 and decremented to 39. Each following tick decrements it, and the
                    // sound plays on the tick it reaches 0, 40 ticks counting that first one. An
                    // interval of 0 plays on the same tick.
                    if (intervalLeft > 0 && --intervalLeft > 0) {
                        yield false;
                    }
                    yield true;
                }
            };
        }
        if (ready) {
            playSound(minecraft);
        }
    }

    /**
     * A random audio file is picked on every call, so repeats may choose a different file from the
     * entry's list.
     */
    private void playSound(Minecraft minecraft) {
        if (activeNarration == null) {
            return;
        }
        BookNarration.Audio audio = activeNarration.select(random);
        playing = new BookNarrationSound(activeNarration, audio);
        minecraft.m_91106_().m_120367_(playing);
        started = true;
        inactiveTicks = 0;
        LOGGER.info("[{}] Playing book narration '{}' ({})",
            BossMusic.MODID, audio.file(), activeNarration.playback().mode().id());
    }

    private void resetRepeatState() {
        started = false;
        intervalLeft = 0;
        inactiveTicks = 0;
    }

    @Nullable
    private static OpenedBook findOpenBook(Minecraft minecraft, BookViewScreen screen) {
        // A lectern screen reads its book straight from the lectern menu; other book screens must
        // infer which carried stack is being shown.
        if (screen instanceof LecternScreen lectern) {
            return fromStack(lectern.m_6262_().m_39835_());
        }
        if (minecraft.f_91074_ == null) {
            return null;
        }

        // The main hand, then the off hand, then the inventory items are tried. The first stack
        // whose page text equals the screen's pages wins. If none matches, the first readable book
        // found is returned, and null only when no candidate holds a readable book.
        BookViewScreen.BookAccess access = ((BookViewScreenAccessor) screen).bossmusic$getBookAccess();
        List<ItemStack> candidates = new ArrayList<>();
        candidates.add(minecraft.f_91074_.m_21205_());
        candidates.add(minecraft.f_91074_.m_21206_());
        candidates.addAll(minecraft.f_91074_.m_150109_().f_35974_);

        OpenedBook fallback = null;
        for (ItemStack stack : candidates) {
            OpenedBook candidate = fromStack(stack);
            if (candidate == null) {
                continue;
            }
            if (fallback == null) {
                fallback = candidate;
            }
            // Pages are compared as plain strings, so text that differs only in styling still
            // counts as equal.
            List<String> shownPages = IntStream.range(0, access.m_5732_())
                .mapToObj(page -> access.m_7303_(page).getString())
                .toList();
            List<String> stackPages = candidate.content().getPages(minecraft.m_167974_()).stream()
                .map(Component::getString)
                .toList();
            if (stackPages.equals(shownPages)) {
                return candidate;
            }
        }
        return fallback;
    }

    @Nullable
    private static OpenedBook fromStack(ItemStack stack) {
        LegacyBookContent content = LegacyBookContent.read(stack);
        return content == null ? null : new OpenedBook(content);
    }

    private record OpenedBook(LegacyBookContent content) {
    }

    /**
     * Built from the raw title, the author and a hash of the pages, so two separate stacks with
     * identical content count as the same open book.
     */
    private record BookKey(String title, String author, int pagesHash) {
        static BookKey of(LegacyBookContent content) {
            return new BookKey(content.title().raw(), content.author(), Objects.hash(content.pages()));
        }
    }
}
