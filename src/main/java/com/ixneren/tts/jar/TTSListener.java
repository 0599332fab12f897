/*
 * SpeechHelper's callback hooks; every method is an empty default, so a subclass overrides only
 * what it needs.
 */
package com.ixneren.tts.jar;

/** Callbacks of SpeechHelper, all on the main thread; override the ones needed. */
public abstract class TTSListener {
    public void onInit() {
    }

    public void onInitFinish(boolean success, String message) {
    }

    public void onError(String utteranceId, int errorCode, String message) {
    }

    public void onSynthesizeStart(String utteranceId) {
    }

    /**
     * audioData is one chunk of synthesized audio; sampleRate is the rate reported when synthesis
     * began.
     */
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int sampleRate) {
    }

    public void onSynthesizeFinish(String utteranceId) {
    }

    public void onSpeechStart(String utteranceId) {
    }

    /**
     * progress is the percent of sentences done: the third of 4 finished gives 75.
     */
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    public void onSpeechFinish(String utteranceId) {
    }

    public void onReleased() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onInstalled(boolean success, String message) {
    }

    public void onInstalling() {
    }
}
