/*
 * Stand-in for what the Connatix player SDK's two players share: a video renderer with ads. It
 * renders nothing; it keeps the state the commands set (config, playback, volume, quality, ad
 * settings), answers from that state, tells each listener when a command fails, and raises the
 * player events it has been asked to listen for.
 */
package com.cnx.connatixplayersdk.external;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class BasePlayer<C> extends View {

    private C config;
    private Function1<PlayerEvent, Unit> onPlayerEvent;
    // Each event type listened for, and whether it stays after firing once
    private final Map<EventType, Boolean> listening = new EnumMap<>(EventType.class);
    private boolean playing;
    private long playedMillis;
    private long playingSince;
    private float volume = 1f;
    private VideoQuality quality = VideoQuality.AUTO;
    private boolean advertising = true;
    private JSONObject macros = new JSONObject();
    private int preRollBreak;
    private int postRollBreak;

    protected BasePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public C getConfig() {
        return config;
    }

    // A new config loads the player afresh: stopped, at the start
    public void setConfig(C config) {
        this.config = config;
        stopPlayer();
    }

    public Function1<PlayerEvent, Unit> getOnPlayerEvent() {
        return onPlayerEvent;
    }

    public void setOnPlayerEvent(Function1<PlayerEvent, Unit> onPlayerEvent) {
        this.onPlayerEvent = onPlayerEvent;
    }

    public void stopPlayer() {
        playing = false;
        playedMillis = 0;
    }

    public void play(PlayListener listener) {
        if (config == null) {
            listener.onException(new BaseAPIException("No config set"));
        } else if (!playing) {
            // A video played from its start is first given its pre-roll ad break, when ads are on
            if (advertising && preRollBreak > 0 && playedMillis == 0) {
                raise(EventType.AD_START, "break", preRollBreak, "macros", macros.toString());
            }
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            raise(EventType.PLAY, "position", position());
        }
    }

    public void pause(PauseListener listener) {
        if (config == null) {
            listener.onException(new BaseAPIException("No config set"));
        } else if (playing) {
            playedMillis += SystemClock.uptimeMillis() - playingSince;
            playing = false;
            raise(EventType.PAUSE, "position", position());
        }
    }

    public void setVolume(float volume, SetVolumeListener listener) {
        if (volume < 0f || volume > 1f) {
            listener.onException(new BaseAPIException("Volume " + volume + " is not between 0 and 1"));
            return;
        }
        this.volume = volume;
        raise(EventType.VOLUME_CHANGE, "volume", (double) volume);
    }

    public void setQuality(VideoQuality quality, SetQualityListener listener) {
        changeQuality(quality);
    }

    public void getQuality(GetQualityListener listener) {
        listener.onResult(quality);
    }

    public void disableAdvertising(DisableAdvertisingListener listener) {
        advertising = false;
    }

    public void enableAdvertising(EnableAdvertisingListener listener) {
        advertising = true;
    }

    public void setMacros(JSONObject macros, SetMacrosListener listener) {
        this.macros = macros;
    }

    public void setPreRollBreak(int seconds, SetPreRollBreakListener listener) {
        if (seconds < 0) {
            listener.onException(new BaseAPIException("Pre-roll break " + seconds + " is negative"));
        } else {
            preRollBreak = seconds;
        }
    }

    public void setPostRollBreak(int seconds, SetPostRollBreakListener listener) {
        if (seconds < 0) {
            listener.onException(new BaseAPIException("Post-roll break " + seconds + " is negative"));
        } else {
            postRollBreak = seconds;
        }
    }

    public void listenFor(EventType eventType, boolean recurrent) {
        listening.put(eventType, recurrent);
    }

    public void listenForMore(List<EventType> eventTypes) {
        for (EventType eventType : eventTypes) {
            listening.put(eventType, true);
        }
    }

    public void listenForAllEvents() {
        listenForMore(List.of(EventType.values()));
    }

    public void remove(EventType eventType) {
        listening.remove(eventType);
    }

    public void removeAllEvents() {
        listening.clear();
    }

    protected void changeQuality(VideoQuality quality) {
        this.quality = quality;
        raise(EventType.QUALITY_CHANGE, "quality", quality.getValue());
    }

    // Seconds played of the current video or story
    protected double position() {
        long millis = playedMillis + (playing ? SystemClock.uptimeMillis() - playingSince : 0);
        return millis / 1000.0;
    }

    // Starts the next video or story from its beginning, playing on if playing
    protected void restart() {
        playedMillis = 0;
        playingSince = SystemClock.uptimeMillis();
    }

    protected void raise(EventType eventType, Object... keysAndValues) {
        Boolean recurrent = listening.get(eventType);
        if (recurrent == null || onPlayerEvent == null) {
            return;
        }
        if (!recurrent) {
            listening.remove(eventType);
        }
        Map<String, Object> eventMap = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            eventMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        onPlayerEvent.invoke(new PlayerEvent(eventType, eventMap));
    }
}
