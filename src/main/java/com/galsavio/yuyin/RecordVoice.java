/*
 * Wraps a SpeechRecognizer created for the activity and acts as its listener. start adds
 * free-form, zh-CN recognition extras to the caller's intent, marks the session as listening and
 * begins. onResults writes the first hypothesis into top_view_search and clicks
 * top_setting_wukuang to run the search, while onError resets and asks the user to repeat. Results
 * only fill the box while status is 1, which start sets.
 */
package com.galsavio.yuyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.tufang.R;

import java.util.ArrayList;

/**
 * Speech input for the search box on Android's SpeechRecognizer: the first result fills the box
 * and runs the search. status 0 = idle, 1 = listening.
 */
public class RecordVoice implements RecognitionListener {
	public int status;
	public SpeechRecognizer speechRecognizer;
	private Activity activity;

	public RecordVoice(Activity activity) {
		this.activity = activity;
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
		speechRecognizer.setRecognitionListener(this);
	}

	/** A tap while listening ends the speech; the results follow. */
	public void changeStatus(boolean api) {
		// api is ignored; when idle, the tap does nothing.
		if (status == 1) {
			speechRecognizer.stopListening();
		}
	}

	/**
	 * Changes the caller's intent in place, overwriting its action and these extras.
	 */
	public void start(Intent intent) {
		intent.setAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		// Set before startListening so that onResults accepts this session.
		status = 1;
		speechRecognizer.startListening(intent);
		Toast.makeText(activity, "请说话", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// Results are ignored when idle or when the list is null or empty, and status returns to 0
		// either way.
		if (status == 1 && words != null && words.size() > 0) {
			((TextView) activity.findViewById(R.id.top_view_search)).setText(words.get(0));
			// Clicking the view reuses that button's own handler instead of calling the search
			// directly.
			activity.findViewById(R.id.top_setting_wukuang).performClick();
		}
		status = 0;
	}

	@Override
	public void onError(int error) {
		// Resets status, so a late result after an error is ignored.
		status = 0;
		Toast.makeText(activity, "没有听清，请再说一遍", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Required by RecognitionListener; readiness, levels, audio buffers, partial results and
	 * events go unused.
	 */
	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
