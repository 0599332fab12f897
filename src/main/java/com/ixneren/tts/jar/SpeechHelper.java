package com.ixneren.tts.jar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Read-aloud on Android's TextToSpeech. A text given to speak() is spoken in sentences; the listener
 * hears (on the main thread) when it starts, how far it got, when it is done, and about errors, pause,
 * resume and release. Speed (1 to 9, 5 is normal) and voice are kept in preferences.
 */
public class SpeechHelper {
    private static final SpeechHelper INSTANCE = new SpeechHelper();
    private static final int MIN_SPEED = 1, MAX_SPEED = 9, NORMAL_SPEED = 5;
    private static final String SENTENCE_END = "。！？!?；;…\n";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private TTSListener listener;
    private TextToSpeech tts;
    private boolean working, paused;
    private List<String> parts = Collections.emptyList();
    /**
     * utterance counts speak calls; with part it forms the ids "utterance_part" that the progress
     * callbacks are matched against.
     */
    private int part, utterance, sampleRate;

    public static SpeechHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Sets who hears the callbacks. The resource path and the credentials are those of a cloud
     * engine; Android's engine needs none of them.
     */
    public void setTTSParams(Context context, TTSListener listener, String resourcePath, String appId, String apiKey,
                             String secretKey) {
        // Must run before init, which uses context and listener unchecked; the application context
        // keeps the singleton from holding an Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Starts the engine with this voice (null: the first Chinese voice, an on-device one when offline)
     * and speed; when it already runs, only the voice and speed change. onInitFinish tells the result.
     */
    public void init(final boolean offline, final Speaker speaker, final int speed) {
        // Saved first because apply reads both back; a null speaker removes the key.
        prefs(context).edit().putInt("speed", speed).putString("speaker", speaker == null ? null : speaker.getId()).apply();
        if (tts != null) {
            // Still starting: its own onInitFinish follows.
            if (working) {
                apply(offline);
                listener.onInitFinish(true, null);
            }
            return;
        }
        listener.onInit();
        // The result is posted to the main thread so every change to tts, working and paused
        // happens on one thread.
        tts = new TextToSpeech(context, status -> handler.post(() -> {
            if (tts == null) {
                return;
            }
            if (status != TextToSpeech.SUCCESS || tts.setLanguage(Locale.CHINESE) < TextToSpeech.LANG_AVAILABLE) {
                tts.shutdown();
                tts = null;
                listener.onInitFinish(false, "语音引擎不可用");
                return;
            }
            tts.setOnUtteranceProgressListener(progressListener);
            apply(offline);
            working = true;
            paused = false;
            listener.onInitFinish(true, null);
        }));
    }

    private void apply(boolean offline) {
        // Speed over 5 gives the rate: 1 is 0.2, 5 is 1.0, 9 is 1.8.
        tts.setSpeechRate(getNowSpeed(context) / (float) NORMAL_SPEED);
        Speaker speaker = getNowSpeaker(context);
        for (Voice voice : voices()) {
            // With a saved voice only that name matches; without one, the first voice by name, or
            // offline the first needing no network. No match keeps the engine's voice.
            if (speaker != null ? voice.getName().equals(speaker.getId()) : !offline || !voice.isNetworkConnectionRequired()) {
                tts.setVoice(voice);
                break;
            }
        }
    }

    /** Speaks the text sentence by sentence; onSpeechFinish comes after the last one. */
    public void speak(String text) {
        if (!working) {
            return;
        }
        parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            // A part ends at a sentence mark (kept in it), after 201 characters, or at the text's
            // end; "你好。再见" gives "你好。" and "再见".
            if (SENTENCE_END.indexOf(text.charAt(i)) >= 0 || i - start >= 200 || i == text.length() - 1) {
                String s = text.substring(start, i + 1).trim();
                if (!s.isEmpty()) {
                    parts.add(s);
                }
                start = i + 1;
            }
        }
        part = 0;
        // A new number makes late callbacks of the previous text fail the id check in onDone.
        utterance++;
        // Null or blank text still reports onSpeechFinish, posted so it comes after speak returns.
        if (parts.isEmpty()) {
            final String id = id();
            handler.post(() -> listener.onSpeechFinish(id));
        } else if (!paused) {
            speakPart();
        }
    }

    private void speakPart() {
        // QUEUE_FLUSH drops whatever is still queued; one part is given at a time and onDone sends
        // the next.
        tts.speak(parts.get(part), TextToSpeech.QUEUE_FLUSH, null, id());
    }

    private String id() {
        return utterance + "_" + part;
    }

    public void pause() {
        if (working && !paused) {
            paused = true;
            tts.stop();
            listener.onPause();
        }
    }

    /** Goes on from the start of the sentence that was being spoken. */
    public void resume() {
        if (working && paused) {
            paused = false;
            listener.onResume();
            if (part < parts.size()) {
                speakPart();
            }
        }
    }

    public void stop() {
        if (working) {
            working = false;
            paused = false;
            tts.stop();
            tts.shutdown();
            tts = null;
            listener.onReleased();
        }
    }

    public boolean isWorking() {
        return working;
    }

    public boolean isPlaying() {
        return working && !paused;
    }

    public boolean isPaused() {
        return working && paused;
    }

    public int getNowSpeed(Context context) {
        return prefs(context).getInt("speed", NORMAL_SPEED);
    }

    public Pair<Integer, Integer> getSpeedRange() {
        return Pair.create(MIN_SPEED, MAX_SPEED);
    }

    /** The Chinese voices of the running engine (none before init). */
    public List<Speaker> getSpeakers() {
        List<Speaker> speakers = new ArrayList<>();
        for (Voice voice : voices()) {
            speakers.add(new Speaker(voice.getName(), "语音" + (speakers.size() + 1)
                    + (voice.isNetworkConnectionRequired() ? "（在线）" : "")));
        }
        return speakers;
    }

    /** The chosen voice, or null when the engine's default is used. */
    public Speaker getNowSpeaker(Context context) {
        String id = prefs(context).getString("speaker", null);
        if (id == null) {
            return null;
        }
        for (Speaker speaker : getSpeakers()) {
            if (speaker.getId().equals(id)) {
                return speaker;
            }
        }
        // A saved voice the engine does not list now still comes back, named by its id.
        return new Speaker(id, id);
    }

    private List<Voice> voices() {
        List<Voice> list = new ArrayList<>();
        if (tts != null && tts.getVoices() != null) {
            for (Voice voice : tts.getVoices()) {
                if ("zho".equals(voice.getLocale().getISO3Language())) {
                    list.add(voice);
                }
            }
            // getVoices is a set with no order; sorting by name keeps the choice and the numbering
            // the same each time.
            Collections.sort(list, (a, b) -> a.getName().compareTo(b.getName()));
        }
        return list;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tts", Context.MODE_PRIVATE);
    }

    private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String id) {
            handler.post(() -> {
                if (id.equals(utterance + "_0")) {
                    listener.onSpeechStart(id);
                }
            });
        }

        @Override
        public void onBeginSynthesis(String id, int sampleRateInHz, int audioFormat, int channelCount) {
            handler.post(() -> {
                sampleRate = sampleRateInHz;
                listener.onSynthesizeStart(id);
            });
        }

        @Override
        public void onAudioAvailable(String id, byte[] audio) {
            handler.post(() -> listener.onSynthesizeDataArrived(id, audio, sampleRate));
        }

        @Override
        public void onDone(String id) {
            handler.post(() -> {
                // Utterances cut off by a pause or a newer text are not counted.
                if (!working || paused || !id.equals(id())) {
                    return;
                }
                listener.onSynthesizeFinish(id);
                part++;
                // Percent of parts done; with 3 parts: 33, 66, 100.
                listener.onSpeechProgressChanged(id, part * 100 / parts.size());
                if (part < parts.size()) {
                    speakPart();
                } else {
                    listener.onSpeechFinish(id);
                }
            });
        }

        @Override
        public void onError(String id) {
            onError(id, TextToSpeech.ERROR);
        }

        @Override
        public void onError(String id, int errorCode) {
            // Reported for any id, older texts too; part does not advance, so no further part is
            // sent until speak or resume.
            handler.post(() -> listener.onError(id, errorCode, "语音合成失败"));
        }
    };
}
