/*
 * Plays music and narration for the structure the player is in, driven once per client tick by
 * tick(). tick() compares the id given to setCurrentStructure with the one last handled. A new id
 * goes through enter(), which stops everything and starts sounds from the StructureTrackList
 * entry. A null id, a missing player or level, or active boss music goes through leave(), which
 * fades the music and cuts the narration. maintainMusic and maintainNarration replay finished
 * sounds according to each track's playback mode. The silencer is attached, fed and cleared on the
 * same tick.
 */
package com.od105.bossmusic;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.slf4j.Logger;

// Plays a structure's music and narration while the player is inside it, each repeating on its own schedule.
public final class StructureMusicManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Source for the random pick of the next music or narration entry.
     */
    private final StructureTrackList tracks; private final RandomSource random=RandomSource.m_216327_();
    private final OtherMusicSilencer silencer=new OtherMusicSilencer();
    /**
     * currentStructure is what the caller asks for; activeStructure is what enter last handled,
     * and a mismatch between them triggers enter.
     */
    @Nullable private ResourceLocation currentStructure, activeStructure;
    @Nullable private StructureTrack activeTrack;
    /**
     * playing stays set after leave so its fade-out can finish; isPlaying then reports false
     * because the sound is stopping.
     */
    @Nullable private StructureMusicSound playing; @Nullable private StructureNarrationSound narration;
    /**
     * Set once the first sound has played since the last reset, so ONCE mode does not replay.
     */
    private boolean musicStarted, narrationStarted;
    /**
     * The inactive counters count consecutive ticks a sound was not reported active; the interval
     * counters count down ticks before an INTERVAL replay.
     */
    private int musicIntervalLeft, narrationIntervalLeft, musicInactiveTicks, narrationInactiveTicks;

    public StructureMusicManager(StructureTrackList tracks){this.tracks=tracks;}
    public boolean isPlaying(){return playing!=null&&!playing.isStopping();}
    @Nullable public ResourceLocation currentStructure(){return currentStructure;}
    public void setCurrentStructure(@Nullable ResourceLocation id){currentStructure=id;}

    public void tick(Minecraft client, boolean bossMusicActive){
        silencer.attach(client);
        if(client.f_91074_==null||client.f_91073_==null||bossMusicActive){leave(client);return;}
        // Moving straight from one structure to another goes through enter, which stops the old
        // music at once with no fade.
        if(currentStructure==null)leave(client);else if(!currentStructure.equals(activeStructure))enter(client,currentStructure);
        maintainMusic(client); maintainNarration(client);
        // The silencer is cleared while no music plays or it is fading out; new sounds are only
        // silenced when the active track asks to mute other music.
        if(playing==null||playing.isStopping()){silencer.forget();}else if(activeTrack!=null&&activeTrack.muteOtherMusic())silencer.silenceNew(client,playing,narration);
    }

    private void enter(Minecraft client, ResourceLocation id){
        // activeStructure is set before the lookup, so a structure with no track entry is not
        // looked up again every tick.
        stopNow(client); activeStructure=id; StructureTrack track=tracks.entries().get(id); if(track==null)return;
        activeTrack=track; resetRepeatState(); playMusic(client); playNarration(client);
        LOGGER.info("[{}] Entered structure {}","bossmusic",id);
    }

    private void playMusic(Minecraft client){
        if(activeTrack==null)return;
        // selectMusic returns null only for an empty music list, and then nothing is started.
        StructureTrack.Audio audio=activeTrack.selectMusic(random); if(audio==null)return;
        client.m_91397_().m_120186_(); if(activeTrack.muteOtherMusic())silencer.silenceAll(client);
        playing=new StructureMusicSound(activeTrack,audio); client.m_91106_().m_120367_(playing); musicStarted=true; musicInactiveTicks=0;
    }

    private void playNarration(Minecraft client){
        if(activeTrack==null)return;
        StructureTrack.Audio audio=activeTrack.selectNarration(random); if(audio==null)return;
        narration=new StructureNarrationSound(activeTrack,audio); client.m_91106_().m_120367_(narration); narrationStarted=true; narrationInactiveTicks=0;
    }

    private void leave(Minecraft client){
        if(activeStructure==null)return; activeStructure=null; activeTrack=null;
        if(playing!=null&&!playing.isStopping())playing.fadeOut(); // Let the fade finish naturally.
        if(narration!=null){client.m_91106_().m_120399_(narration);narration=null;}
    }

    public void stopNow(Minecraft client){
        if(playing!=null){client.m_91106_().m_120399_(playing);playing=null;}
        if(narration!=null){client.m_91106_().m_120399_(narration);narration=null;}
        activeStructure=null; activeTrack=null; resetRepeatState(); silencer.forget();
    }

    private void maintainMusic(Minecraft client){
        StructureTrack track=activeTrack; if(track==null||track.music().isEmpty())return;
        if(playing!=null&&client.m_91106_().m_120403_(playing)){musicInactiveTicks=0;return;}
        // The sound is only dropped on the sixth inactive tick in a row.
        if(playing!=null&&++musicInactiveTicks<=5)return; // Wait a few ticks before treating the sound as finished.
        // In INTERVAL mode, dropping a finished sound reloads the countdown from intervalTicks.
        if(playing!=null){playing=null;musicInactiveTicks=0;if(track.musicPlayback().mode()==PlaybackSettings.Mode.INTERVAL)musicIntervalLeft=track.musicPlayback().intervalTicks();}
        // For INTERVAL with intervalTicks 40: the drop tick reloads 40 and decrements it to 39,
        // and the music starts again 39 ticks later, when the count reaches 0. An interval of 0 or
        // less replays at once. LOOP replays as soon as the sound is dropped, and ONCE never
        // replays after the first start.
        boolean ready=!musicStarted||switch(track.musicPlayback().mode()){case LOOP->true;case ONCE->false;case INTERVAL->musicIntervalLeft<=0||--musicIntervalLeft<=0;};
        if(ready)playMusic(client);
    }

    /**
     * Mirrors maintainMusic, using the narration counters and the narration playback settings.
     */
    private void maintainNarration(Minecraft client){
        StructureTrack track=activeTrack; if(track==null||track.narration().isEmpty())return;
        if(narration!=null&&client.m_91106_().m_120403_(narration)){narrationInactiveTicks=0;return;}
        if(narration!=null&&++narrationInactiveTicks<=5)return;
        if(narration!=null){narration=null;narrationInactiveTicks=0;if(track.narrationPlayback().mode()==PlaybackSettings.Mode.INTERVAL)narrationIntervalLeft=track.narrationPlayback().intervalTicks();}
        boolean ready=!narrationStarted||switch(track.narrationPlayback().mode()){case LOOP->true;case ONCE->false;case INTERVAL->narrationIntervalLeft<=0||--narrationIntervalLeft<=0;};
        if(ready)playNarration(client);
    }

    /**
     * Clears all start flags and counters, so the next structure starts from a clean state.
     */
    private void resetRepeatState(){musicStarted=false;narrationStarted=false;musicIntervalLeft=0;narrationIntervalLeft=0;musicInactiveTicks=0;narrationInactiveTicks=0;}
}
