/*
 * Wraps one shared TextToSpeech engine for the app. The engine is created with the first instance
 * but is usable only after its asynchronous onInit reports success and sets bound; until then
 * speak returns -1 and isSpeaking returns false. Once ready, the engine is set to US English at a
 * slower rate and logs each finished utterance. cleanTTS shuts the engine down and drops the
 * shared instance, so the next getInstance or prepareInstance builds a new engine.
 */
package com.weltefen.digital.vwt.tracking;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.weltefen.digital.vwt.dbhandler.DBHandlerLog;
import com.weltefen.digital.vwt.utils.TraceHelper;

import java.util.Locale;

public class TTSHelper {

    /**
     * Stays false until onInit succeeds; after a failed init it stays false, so speak, stopTTS and
     * cleanTTS do nothing on this instance.
     */
    private boolean bound = false;
    private TextToSpeech textToSpeech;
    private static TTSHelper theInstance;
    private Context context;

    private TTSHelper(Context context){
        this.context = context;
        configureTTSEngine();
        theInstance = this;
    }

    /**
     * The first context passed is kept for the engine and logging; later contexts are ignored
     * until cleanTTS resets the instance.
     */
    public static TTSHelper getInstance(Context context){
        if(theInstance == null){
            theInstance = new TTSHelper(context);
        }
        return theInstance;
    }

    /**
     * Works like getInstance without returning the instance, so the engine can begin its setup
     * before the first speak.
     */
    public static void prepareInstance(Context context){
        if(theInstance == null){
            theInstance = new TTSHelper(context);
        }
    }

    /**
     * Returns -1 when the engine is missing or not ready, otherwise the engine's own result code;
     * TextToSpeech.ERROR is also logged.
     */
    public int speak(String message){
        if(this.textToSpeech == null) {
            return -1;
        }

        if(!bound){
            return -1;
        }
        int result = TextToSpeech.SUCCESS;
        // The four-argument speak exists from LOLLIPOP on; older versions use the three-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // QUEUE_FLUSH drops anything queued or being spoken, so a new message cuts off the
            // previous one.
            result = this.textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, null);
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "TTS: Started speaking.");

        } else {
            result = this.textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null);
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "TTS: Started speaking.");
        }
        if(result == TextToSpeech.ERROR){
            Log.e("TTS", "Error in converting Text to Speech!");
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "TTS:****** Error in converting Text to Speech");
        }
        return result;
    }

    public boolean isSpeaking(){
        if(this.textToSpeech == null) {
            return false;
        }

        if(!bound){
            return false;
        }

        // Exceptions from the engine are logged and reported as not speaking.
        try {
            return this.textToSpeech.isSpeaking();
        } catch (Exception e){
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "TTS: Exception occurred in textToSpeech.isSpeaking(). " + e.getClass().toString());
        }

        return false;
    }

    private void configureTTSEngine(){
        // The callback reads the textToSpeech field, which holds the engine once this constructor
        // call has returned.
        this.textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status == TextToSpeech.SUCCESS){

                    bound = true;

                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onDone(String utteranceId) {
                            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "TTS: Finished speaking.");
                        }

                        @Override
                        public void onError(String utteranceId) {

                        }

                        @Override
                        public void onStart(String utteranceId) {

                        }
                    });

                    // An unsupported language is only logged; bound stays true and speak still
                    // goes ahead.
                    int result = textToSpeech.setLanguage(Locale.US);

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "The Language is not supported!");
                    } else {
                        Log.i("TTS", "Language Supported.");
                    }
                    textToSpeech.setSpeechRate(0.8f); // values below 1 (normal) speak slower
                    Log.i("TTS", "Initialization success.");
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "TTS: Initialization success.");

                } else {
                    // A failed init leaves bound false, so the instance stays unusable.
                    Toast.makeText(context, "TTS Initialization failed!", Toast.LENGTH_SHORT).show();
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "TTS: Initialization failed.");
                }
            }
        });
    }

    protected void log(String fileName, String methodName, String what){
        new DBHandlerLog(context).addLog(fileName, methodName, what);
    }

    /**
     * Does nothing before the engine is ready; otherwise it only interrupts current speech and
     * keeps the engine for later use.
     */
    public void stopTTS(){

        if(!bound){
            return;
        }

        if(this.textToSpeech != null) {
            if (this.textToSpeech.isSpeaking()) {
                this.textToSpeech.stop();
            }
        }
    }

    /**
     * Returns false and keeps everything when the engine never became ready; otherwise it stops
     * and shuts down the engine, forgets it and the shared instance, and returns true.
     */
    public boolean cleanTTS(){

        if(!bound){
            return false;
        }

        if(this.textToSpeech != null) {
            if (this.textToSpeech.isSpeaking()) {
                this.textToSpeech.stop();
            }
            try {
                this.textToSpeech.shutdown();
            } catch (Exception e){
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "TTS: Exception occurred in textToSpeech.isSpeaking(). " + e.getClass().toString());
            }
        }

        this.textToSpeech = null;
        // Clearing the shared instance makes the next getInstance build a fresh engine instead of
        // returning this shut-down one.
        theInstance = null;

        return true;
    }
}
