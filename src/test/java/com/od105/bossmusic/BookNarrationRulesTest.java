/*
 * Runs the console game with a books.json of seven entries and checks the printed sound log as
 * books are opened, read and closed. Both tests share one static game, so each check begins by
 * closing whatever screen is open. Book lines take the form title|author|page|page.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** books.json played by the running game: which book matches, and how its narration repeats. */
class BookNarrationRulesTest {
    static Game game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // The lengths become ticks at 20 per second: saga is 40 ticks and tock is 5.
        game = new Game(dir).ogg("saga.ogg", 2).ogg("loop.ogg", 1).ogg("tock.ogg", 0.25);
        game.file("books.json", ("{'books':[{'title':'Saga','author':'Ann','audio':'saga','playback_mode':'once','stop_on_close':false},"
            + "{'text_contains':'DRAGON','audio':['loop','missing'],'playback_mode':'loop'},{'title':'Tick','audio':'tock','playback_mode':'interval',"
            + "'playback_interval_seconds':0.5},{'title':'Short','audio':'saga'},{'title':' ','author':'','audio':'saga'},{'title':'Ghost','audio':'missing'},"
            + "{'title':'Bad','audio':'saga','stop_on_close':null}]}").replace('\'', '"'));
        game.start();
    }

    static String open(String book) {
        // The closing tick after read is where a start or stop shows up in the output.
        return game.run("close", "tick", "book " + book, "read", "tick");
    }

    @Test
    void theFirstEntryWhoseFieldsAllMatchNarrates() {
        // The spaces and case here show that title and author matching ignores both.
        assertTrue(open(" saga | ANN |page one").contains("play bossmusic:saga (voice, volume 1.00, 40 ticks)"));
        // Another book stops the narration, whatever stop_on_close says.
        String out = open("Saga|Bob|page one");
        assertTrue(out.contains("stop bossmusic:saga") && !out.contains("play"), out);
        // "dra" and "gon" are on separate pages, so text_contains does not match across a page
        // break.
        assertFalse(open("Tome|Bob|the dra|gon wakes").contains("play"));
        assertTrue(open("Tome|Bob|intro|A Dragon wakes").contains("play bossmusic:loop (voice, volume 1.00, loop)"));
        // This book matches both the first and second entries, and the earlier one in the file
        // wins.
        assertTrue(open("Saga|Ann|a dragon").contains("play bossmusic:saga "));
        for (String skipped : List.of("Ghost|x|p", "Bad|x|p", " | |p")) assertFalse(open(skipped).contains("play"), skipped);
        out = game.run("close", "tick", "lectern Saga|Ann|p", "tick");
        assertTrue(out.contains("play bossmusic:saga "), out);
    }

    @Test
    void onceLoopAndIntervalRepeatAndStopOnClose() {
        // Once without stop_on_close outlives the screen; with it, the close stops it.
        open("Saga|Ann|p");
        String out = game.run("tick 5", "close", "tick 50");
        assertTrue(out.contains("end bossmusic:saga") && !out.contains("stop") && !out.contains("play"), out);
        open("Short|x|p");
        assertTrue(game.run("close", "tick").contains("stop bossmusic:saga"));
        game.run("lectern Short|x|p", "tick");
        assertTrue(game.run("close", "tick").contains("stop bossmusic:saga"));
        open("Tome|x|dragon");
        assertTrue(game.run("tick 30", "close", "tick").contains("stop bossmusic:loop"));
        // A 5-tick file ends on the 6th tick; after 5 ticks of grace the interval of 10 ticks counts down.
        game.run("close", "tick", "book Tick|x|p", "read");
        List<Integer> plays = new ArrayList<>();
        // Each cycle is 5 ticks of the file, 5 ticks of grace and 10 of interval, so plays come 20
        // ticks apart.
        for (int tick = 0; tick < 45; tick++) if (game.run("tick").contains("play bossmusic:tock")) plays.add(tick);
        assertEquals(List.of(0, 20, 40), plays);
        assertTrue(game.run("close", "tick").contains("stop bossmusic:tock"));
    }
}
