package com.lantazo.voicesdk;

/**
 * Process-wide setup of the native call SDK. getInstance runs before the first native call of
 * VoiceChat; building the one instance loads the native library.
 */
public class CallProperty {
	private static CallProperty callProperty = null;

	private CallProperty() {
		System.loadLibrary("voicesdk");
	}

	public static synchronized CallProperty getInstance() {
		if (callProperty == null) {
			callProperty = new CallProperty();
		}
		return callProperty;
	}
}
