/*
 * Every method here is native, so the work happens in the loaded library and the Java side only
 * passes values across. The friend, session, file and chat requests have matching callbacks in
 * EventHandler, which is supplied through registerEventHandler.
 */
package com.elmeTix;

/**
 * Java bindings for the native iTransfer library.
 */
public class iTransferSDK {

    static {
        // Runs once when the class is initialised; if the library cannot be loaded, loadLibrary
        // throws UnsatisfiedLinkError and the class fails to initialise.
        System.loadLibrary("iTransfer");
    }

    public native void init(boolean debug, int userState, long mobileNumber, long sessionId, String userName, String homeFolder, FilePath[] incomingFilesArray);

    public native void setFileTransferSettings(boolean fileDistributionEnableValue);

    public native void releaseiTransfer();

    public native void setUserState(boolean statusAvailable);

    public native int getUserState();

    public native void getSdkVersion();

    public native void findFriend();

    public native void terminateCurrentSession();

    public native void sendBye();

    public native boolean sendCreateSessionRequest(long friendNumberOfEmployee);

    public native boolean sendCreateSessionResponse(long friendNumberOfEmployee, boolean sessionAccepted);

    public native boolean sendCreateSessionCancelRequest(long friendNumberOfEmployee);

    public native boolean sendChatMessage(long friendNumberOfEmployee, String messageId);

    public native boolean sendFile(long friendNumberOfEmployee, FilePath[] friendFileInfo);

    public native boolean cancelSendingTheFile(int sentFileIndexNo, boolean allSentFilesAreAllCancelled);

    public native long getPresentSessionInfo();

    public native void registerEventHandler(EventHandler inboundServer);


}
