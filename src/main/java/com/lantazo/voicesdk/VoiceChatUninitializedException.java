package com.lantazo.voicesdk;

/**
 * Thrown by VoiceChat.getInstance while initVoiceChat has not been given a user id.
 */
public class VoiceChatUninitializedException extends RuntimeException {

	public VoiceChatUninitializedException() {
		super("VoiceChat.initVoiceChat has not been called");
	}
}
