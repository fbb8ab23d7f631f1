/*
 * Narration sound built from the track's narration source, narration volume and narration playback
 * mode. Its tick method is empty, so the volume never changes, and StructureMusicManager cuts the
 * sound off directly rather than fading it.
 */
package com.od105.bossmusic;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

// Plays at a fixed volume without fading.
public final class StructureNarrationSound extends AbstractTickableSoundInstance{
    public StructureNarrationSound(StructureTrack track,StructureTrack.Audio audio){
        super(SoundEvent.m_262824_(audio.sound()),track.narrationSource(),RandomSource.m_216327_());
        f_119578_=track.narrationPlayback().mode()==PlaybackSettings.Mode.LOOP; f_119579_=0; f_119582_=true;
        f_119580_=SoundInstance.Attenuation.NONE; f_119573_=track.narrationVolume();
    }
    @Override public void m_7788_(){}
}
