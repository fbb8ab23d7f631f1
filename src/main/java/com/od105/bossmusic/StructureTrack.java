/*
 * Settings for one structure: candidate music and narration entries, their playback modes,
 * volumes, sound sources, fade lengths in ticks, and whether other music is muted. The lists are
 * copied on construction. selectMusic and selectNarration return the entry at index
 * random.m_188503_(size), or null when the list is empty.
 */
package com.od105.bossmusic;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public record StructureTrack(ResourceLocation structure, List<StructureTrack.Audio> music, List<StructureTrack.Audio> narration,
    PlaybackSettings musicPlayback, PlaybackSettings narrationPlayback, float volume, SoundSource source,
    float narrationVolume, SoundSource narrationSource, int fadeIn, int fadeOut, boolean muteOtherMusic) {
    public StructureTrack{music=List.copyOf(music);narration=List.copyOf(narration);}
    @Nullable public Audio selectMusic(RandomSource random){return music.isEmpty()?null:music.get(random.m_188503_(music.size()));}
    @Nullable public Audio selectNarration(RandomSource random){return narration.isEmpty()?null:narration.get(random.m_188503_(narration.size()));}
    public record Audio(String file,ResourceLocation sound){}
}
