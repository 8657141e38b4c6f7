// Stand-in for the native MTMV engine's com.renvozo.media.mtmvcore.MTMVGroup: one segment of the
// timeline holding its tracks; it lasts its source duration divided by its speed.
package com.renvozo.media.mtmvcore;

import java.util.ArrayList;
import java.util.List;

public class MTMVGroup extends MTITrack {
    final List<MTMVTrack> tracks = new ArrayList<>();
    private float speed = 1f;
    private float volume = 1f;

    private MTMVGroup(long duration) {
        super(0, duration);
    }

    public static MTMVGroup CreateVideoGroup(long duration) {
        return new MTMVGroup(duration);
    }

    public void addTrack(MTMVTrack track) {
        tracks.add(track);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** The group's length on the timeline: its source duration played at its speed. */
    @Override
    public long getDuration() {
        return (long) (duration / speed);
    }
}
