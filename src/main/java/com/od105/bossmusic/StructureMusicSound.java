/*
 * Music sound whose volume is driven each tick. It rises from zero to the track volume over fadeIn
 * ticks, and after fadeOut() it falls from its current level to zero over a share of fadeOut
 * ticks. StructureMusicManager reads isStopping to tell a fading sound from a live one.
 */
package com.od105.bossmusic;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public final class StructureMusicSound extends AbstractTickableSoundInstance{
    private final StructureTrack track; private int fadeInLeft,fadeOutLeft; private boolean stopping;
    public StructureMusicSound(StructureTrack track,StructureTrack.Audio audio){
        super(SoundEvent.m_262824_(audio.sound()),track.source(),RandomSource.m_216327_());
        this.track=track; this.f_119578_=track.musicPlayback().mode()==PlaybackSettings.Mode.LOOP; this.f_119579_=0; this.f_119582_=true;
        // A fadeIn of zero or less starts at full track volume.
        this.f_119580_=SoundInstance.Attenuation.NONE; fadeInLeft=Math.max(0,track.fadeIn()); f_119573_=fadeInLeft>0?0.0f:track.volume();
    }
    @Override public boolean m_7784_(){return true;} public boolean isStopping(){return stopping;}
    /**
     * The fade length is scaled by how far the volume got. With volume 1.0, current volume 0.5 and
     * fadeOut 40, the result is 20 ticks; it is never less than 1. A track volume of 0 or less
     * gives a 1-tick fade.
     */
    public void fadeOut(){if(stopping)return;stopping=true;float progress=track.volume()<=0.0f?0.0f:f_119573_/track.volume();fadeOutLeft=Math.max(1,Math.round(track.fadeOut()*progress));}
    @Override public void m_7788_(){
        if(stopping){
            if(--fadeOutLeft<=0){f_119573_=0.0f;m_119609_();}
            else f_119573_=track.volume()*((float)fadeOutLeft/Math.max(1,track.fadeOut()));
            return;
        }
        if(fadeInLeft<=0)return;
        // With fadeIn 20, the first tick gives done = 0.05 and the twentieth gives 1.0; the clamp
        // keeps the value within 0 to 1.
        fadeInLeft--; float done=1.0f-(float)fadeInLeft/Math.max(1,track.fadeIn());
        f_119573_=track.volume()*Mth.m_14036_(done,0.0f,1.0f);
    }
}
