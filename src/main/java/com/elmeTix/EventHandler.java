/*
 * A caller implements this callback contract and passes it to iTransferSDK.registerEventHandler.
 * Each method reports one event rather than returning data. The events cover friend presence and
 * departure, the session request, response and cancel handshake, SDK version checks, progress,
 * completion and cancellation for single files and for directories, and chat messages.
 */
package com.elmeTix;

public interface EventHandler {
    /**
     * Carries both a session id and a friend id, whereas the session handshake callbacks below
     * carry only the session id along with the same version, status, name and package values.
     */
    void onFriendPresents(long sessionId, long friendId, int friendSdkVersion, int friendStatus, String friendName, String friendPackage);

    void onFriendBye(long friendId);

    void onSdkVersion(String sdkVersion);

    void onNetworkChanged();

    /**
     * Lists the files of a batch as FileInfo entries, each with an index, a size and a directory
     * file count.
     */
    void onUpcomingReceivingFilesInfo(FileInfo[] incomingFilesArray);

    void onUpcomingSendingFilesInfo(FileInfo[] outgoingFilesArray);

    void onCreateSessionRequestReceived(long sessionId, int friendSdkVersion, int friendStatus, String friendName, String friendPackage);

    void onCreateSessionResponseReceived(long sessionId, int friendSdkVersion, int friendStatus, String friendName, String friendPackage, boolean responseType, boolean sessionIsAvailable);

    void onCreateSessionCancelRequestReceived(long sessionId, int friendSdkVersion, int friendStatus, String friendName, String friendPackage);

    void onWritePermissionFailed();

    void onSessionIsCreatedByFriend(long sessionId, int friendSdkVersion, int friendStatus, String friendName, String friendPackage);

    void onCloseExistingSession(long sessionId);

    void onSdkRestartRequired();

    void onSdkUpgradeRequiredToSupportTheFeature(int requiredVersion);

    void onComparedVersionStatusWithFriend(int versionStatus);

    void onCancelledFileIndexNo(int fileIndex);

    void onReasonCodeReceived(int cancelReasonCode);

    /**
     * Sending callbacks identify the transfer by sessionId, while receiving callbacks use friendId
     * and also report a fileType.
     */
    void onFileSendingInfo(long sessionId, int fileIndex, int progress, String fileName, int remainingSeconds);

    /**
     * The finished and cancelled callbacks report the total size alongside the amount actually
     * sent or received.
     */
    void onFileSendingFinished(long sessionId, int fileIndex, int fileType, String fileName, long fileSize, long sentSize);

    void onFileSendingCancelled(long sessionId, int fileIndex, int reasonCode, String fileName, long fileSize, long sentSize);

    void onFileReceivingInfo(long friendId, int fileIndex, int fileType, int progress, String fileName, int remainingSeconds);

    void onFileReceivingFinished(long friendId, int fileIndex, int senderBatchId, int fileType, String fileName, long fileSize, long receivedSize);

    void onFileReceivingCancelled(long friendId, int fileIndex, int reasonCode, int fileType, String fileName, long fileSize, long receivedSize);

    /**
     * Directory callbacks add a senderBatchId and a running count of files handled, and the info
     * variants also name the file currently in progress.
     */
    void onDirectorySendingInfo(long sessionId, int directoryIndex, int senderBatchId, String directoryName, int numberOfSentFiles, String fileName, int progress);

    void onDirectorySendingFinished(long sessionId, int directoryIndex, int senderBatchId, String directoryName, int numberOfSentFiles, long directorySize, long sentSize);

    void onDirectorySendingCancelled(long sessionId, int directoryIndex, int senderBatchId, String directoryName, int numberOfSentFiles, int reasonCode);

    void onDirectoryReceivingInfo(long friendId, int directoryIndex, int senderBatchId, int fileType, String directoryName, int numberOfReceivedFiles, String fileName, int progress);

    void onDirectoryReceivingFinished(long friendId, int directoryIndex, int senderBatchId, int fileType, String directoryName, int numberOfReceivedFiles, long directorySize, long receivedSize);

    void onDirectoryReceivingCancelled(long friendId, int directoryIndex, int senderBatchId, int fileType, String directoryName, int numberOfReceivedFiles, int reasonCode);

    void onChatMessageReceived(long sessionId, String message);
}
