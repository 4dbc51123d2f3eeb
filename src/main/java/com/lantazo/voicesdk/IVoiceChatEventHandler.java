package com.lantazo.voicesdk;

/**
 * Receiver of the native call SDK's events, handed to VoiceChat.initVoiceChat.
 */
public interface IVoiceChatEventHandler {
}
