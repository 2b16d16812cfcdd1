/*
 * Checks the voice command path. A long press on the story's top area must pause playback and
 * speak a prompt through TextToSpeech, after which a SpeechRecognizer starts listening. Feeding it
 * the result "next" through the Robolectric shadow must move the player off the first story.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;

public class J12VoiceCommandTest extends AppTestBase {

    @Test
    public void longPressPromptsListensAndActsOnTheCommand() {
        startPlaying();
        String first = manager().getCurrentNews().id;
        page().findViewById(R.id.news_detail_top_ll).performLongClick();
        assertFalse(manager().isPlaying());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Speak your Newsbeat command.", shadowOf(tts).getLastSpokenText());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Results are triggered only after the recognizer has received its intent, so they reach a
        // recognizer that has started listening.
        await("listening", () -> shadowOf(recognizer).getLastRecognizerIntent() != null);
        Bundle results = new Bundle();
        // RESULTS_RECOGNITION carries the candidate phrases; a single candidate "next" is given,
        // and the test passes once the current story id differs from the one saved before the long
        // press.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("next")));
        shadowOf(recognizer).triggerOnResults(results);
        await("next story", () -> !first.equals(manager().getCurrentNews().id));
    }
}
