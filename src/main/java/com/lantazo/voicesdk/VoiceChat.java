/*
 * Java side of a native call and live-streaming library: apart from the static lifecycle methods
 * and the private constructor, every method here is native. initVoiceChat stores a user id and an
 * event handler; getInstance creates the single instance from them on first use, running the
 * native ctor and registering the handler. CleanUp unregisters the handler, closes the native SDK
 * and drops the instance, so the next getInstance builds a fresh one with the stored values. One
 * lock orders creation against release.
 */
package com.lantazo.voicesdk;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VoiceChat {
	/**
	 * Held while the instance is created in getInstance and while it is dropped and closed in
	 * CleanUp.
	 */
	private static Lock initReleaseLock = new ReentrantLock();
	/**
	 * Null before the first getInstance and after each CleanUp.
	 */
	private static VoiceChat voiceChat = null;
	/**
	 * Zero means initVoiceChat has not yet succeeded; getInstance throws in that state.
	 */
	private static long initUserId = 0;
	/**
	 * Registered with the native side only when getInstance creates a new instance.
	 */
	private static IVoiceChatEventHandler initEventHandler = null;

	/**
	 * Runs once per instance, from the private constructor, with the stored user id.
	 */
	private native void ctor(long userId);

	public native void SetAudioCallParams(int userId, int[] codecs, boolean isPCTP, String name, String phone,
			String key);

	/**
	 * All arguments are positional and go straight to the native side, so their order must match
	 * the native signature.
	 */
	public native ApiStatus Register(int regID, long userId, String userName, int device, String initialStatus,
			int platform, int apiSocket, int voIPSocket, boolean hasCustomNATType, boolean isCrazyProxy,
			int apiMTUSize, String domain, String url, long userTbl, boolean keepALiveOnLAN, long keepALiveInterval,
			int keepALiveIntervalMobile, int tcpMaxMTUSize, int isGroup, boolean isInternational,
			String webSession, long sipCallId, String apiKey, int rankId, float latitude, float longitude,
			int signatureData, int signatureKey, int signatureRandom, long addObject, long customNAT);

	public native ApiStatus Cancel(long userId);

	public native ApiStatus Busy(long userId);

	public native ApiStatus BusyWithMessage(long userId, String subject, String message);

	public native ApiStatus StreamPlayPause(int playType, long playParam);

	public native ApiStatus MediaStreamSeek(long playType);

	public native ApiStatus InCall(long userId, String sdp, int deviceType);

	public native ApiStatus Answer(long userId, int deviceType);

	public native ApiStatus AnswerLiveCall(long phone, int tableId, int bodyType);

	public native ApiStatus Bye(long userId);

	public native ApiStatus ByeLiveCall(long userId);

	public native ApiStatus GeneralGetRequest(long userId, int messageId, int requestType);

	public native ApiStatus TransferBusy(long userId, String sdp);

	public native ApiStatus TransferAnswer(long userId);

	public native ApiStatus VideoStart(long userId);

	public native ApiStatus VideoEnd(long userId);

	public native ApiStatus Hold(long userId);

	public native ApiStatus Unhold(long userId);

	public native ApiStatus Transfer(long userNumber, long TargetNumber);

	public native ApiStatus VideoSenderSideEnd(long userNumber);

	/**
	 * Called by CleanUp before CloseCallSdk.
	 */
	public native void unregisterEventHandler();

	public native byte[] DecodeAudioFrame(byte[] data);

	public native byte[] EncodeAudioFrame(byte[] data);

	public native ApiStatus MediaStreamPause(long param);

	public native ApiStatus MediaStreamRegister(String streamURL, int networkType, String startTime, String endTime,
			long programId, int keepAlive, int requestType);

	public native void NotifyMicrophoneMode(long phone, boolean isOn);

	public native void NotifyCameraMode(long phone, boolean isOn);

	public native int SetVideoEffect(long type, int videoSettingChange);

	public native void setVideoResolution(int width, int height);

	public native int SetDeviceDisplayHeightWidth(int height, int width);

	public native boolean SetSpeakerType(long phone, int deviceType);

	public native boolean SetEchoCanceller(long phone, boolean isTurnedOn);

	public native boolean SetVolume(long phone, int volume, boolean isTurnedOn);

	public native int CheckDeviceCapability(long phone, int deviceType, int mediaPreference, int playerSettings,
			int deviceCodecId);

	public native int setDeviceCapabilityResults(int captureDevice, int playingDevice, int MediaCodecType,
			int veidioBandWidth, int rendererDevice);

	public native void ShowSelfView();

	public native void StopSelfView();

	public native String Version();

	public native ApiStatus SendLiveInfoMessage(long sentTime, String message, int likeCount, int isPresenter,
			int commentId, String jsonResponseString, int performerLevel);

	public native ApiStatus ViewerRegister(long agentId, String address, int viewerPort, String sessionId,
			String signatureData, String reason, int viewerState, String publisherDeviceId, int profileId, int imid,
			int videoBandwidthInUnit, long publisherId);

	public native ApiStatus ViewerRegisterForLiveStreaming(long agentId, String address, int viewerPort,
			String channelID, int category, String signatureData, String presenceText, String reason,
			String publisherDeviceId, int profileId, int imid, int videoBandwidthInUnit, int mediaType,
			long publisherId);

	public native ApiStatus PublisherRegister(String publisherName, int agentId, String address, int publisherPort,
			String sessionId, String reason, int profileId, int videoPublisherPort, int imid, int videoBandwidthInUnit,
			int videoSignatureType, long pageId, int audioPort, float brandedAdID);

	public native ApiStatus PublisherUnregister(int agentId, int pageId, int callEndType);

	public native int StartAudioEncodeDecodeSession();

	public native int CancelAudioData(long userId, short[] minBufSize, int audioCodec);

	public native int sendVideoData(long userNumber, byte[] videoData, int videoFrameLength, int rotateDegree,
			int videoAngle);

	public native int sendAudioData(long userNumber, short[] audioFrame, int audioFrameLength);

	public native int StopAudioEncodeDecodeSession();

	public native String GeneratePacketId();

	public native ApiStatus SendPopUpInfoRequest(int infoType);

	public native ApiStatus SendVoteToPublisher(long voterId, String publisherId, String votePackageId, long pageId,
			int profileId, int voteCount, int imid, int showResponse);

	public native ApiStatus SendViewerContributionToPublisher(long pageId, int sender, int receiver, int contribution,
			int rankId, int total, float sortTime, int agentId, int performanceLevel);

	public native ApiStatus SendViewerInfo(long pageId, long userTableId, String address, String userIdentity,
			int agentId, String utId, String notifType, int contribution, int userIdentityHelper, long userTime,
			int rank, int total, int totalContributionSortTime, int profileId, int imid, int activeUserStatus);

	public native ApiStatus SendLiveGift(long pageId, String jsonResponseString, String presenceText, int agentId,
			int viewerState, long publisherId, String publisherDeviceId, int useCredit, int videoBandwidthInUnit);

	public native ApiStatus SendLike(long pageId, int liveStatus);

	public native ApiStatus InviteFromAdmin(long userIdentity, long userTableId, int audioPort, String address,
			String notifType, long pageId, String userIdentityHelper, String presenceText, int agentId);

	public native ApiStatus StartLiveCall(long pageId, int ringId, String userIdentity, String publisherDeviceId,
			int videoPort);

	public native ApiStatus SendPublisherExtraInfo(int viewerCount, int likeCount, int likeCount1,
			int fundsSumOfPublisher, int onlineUserCount, int roomCapacity, int maxRoomCapacity, int guestCount,
			int respCode, long userTableId, String address, int ringId, float publisherRatio,
			int videoSQCId, float videoMinLatency);

	public native ApiStatus ViewerUnregister(long pageId);

	public native ApiStatus BusyLiveCall(long userId);

	public native ApiStatus LiveViewerBlock(long pageId, long userTableId, String address, String channelState,
			int liveViewerBlockTime, int isBlock, long ringId, String startTime);

	public native ApiStatus SendGeneralEncryptedPacket(long pageId, String jsonRequestString);

	/**
	 * The field is cleared under the lock before the native shutdown, so a getInstance waiting on
	 * the lock afterwards builds a new instance rather than returning the closed one.
	 */
	public static void CleanUp() {
		initReleaseLock.lock();
		VoiceChat localVoiceChat = voiceChat;
		voiceChat = null;
		if (localVoiceChat != null) {
			try {
				localVoiceChat.unregisterEventHandler();
				localVoiceChat.CloseCallSdk();
			} catch (Throwable e) {
				// If either native call throws, the lock is released before rethrowing so later
				// calls are not blocked; the field is already null by then.
				initReleaseLock.unlock();
				throw e;
			}
		}
		initReleaseLock.unlock();
	}

	private VoiceChat(long currentId) {
		ctor(currentId);
	}

	/**
	 * Called by CleanUp after the event handler is unregistered.
	 */
	public native void CloseCallSdk();

	/**
	 * Called only from getInstance, right after the native ctor.
	 */
	private native void registerEventHandler(IVoiceChatEventHandler eventHandler);

	/**
	 * Example: after initVoiceChat(42, h), the first call builds VoiceChat(42) and registers h;
	 * later calls return that object without taking the lock.
	 */
	public static VoiceChat getInstance() {
		if (voiceChat == null) {

			if (initUserId == 0) {
				// Thrown while no nonzero id has been stored by initVoiceChat.
				throw new VoiceChatUninitializedException();
			}

			// Requested before the lock is taken on each path that finds no instance.
			CallProperty.getInstance();
			initReleaseLock.lock();
			try {
				// Checked again under the lock so that threads racing past the first check create
				// only one instance.
				if (voiceChat == null) {
					voiceChat = new VoiceChat(initUserId);
					voiceChat.registerEventHandler(initEventHandler);
				}
			} finally {
				initReleaseLock.unlock();
			}
		}
		return voiceChat;
	}

	/**
	 * Returns 0 when the id is stored and -1 when userId is 0, in which case the stored state stays
	 * as it was. If an instance already exists, it is reinitialized with the new id. The new
	 * handler is only stored, so that instance keeps the handler it was created with.
	 */
	public static int initVoiceChat(long userId, IVoiceChatEventHandler eventHandler) {
		int initVoiceChatResult = 0;
		if (userId != 0) {
			initUserId = userId;
			if ((voiceChat != null) && (userId != 0)) {
				// Only the native side is given the new id; the existing Java object and its
				// registered handler stay in place.
				voiceChat.ReinitializeVoiceChat(userId);
			}
			// Stored as given, null included; it takes effect at the next instance creation.
			initEventHandler = eventHandler;
		} else {
			initVoiceChatResult = -1;
		}
		return initVoiceChatResult;

	}

	/**
	 * Called by initVoiceChat when an instance already exists.
	 */
	public native void ReinitializeVoiceChat(long userId);

}
