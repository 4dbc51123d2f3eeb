/*
 * Drives one run of the app under Robolectric. It signs in, registers the owner and two contacts
 * in UserHelper and opens the group chat screen for GROUP. It then hands four messages to
 * ChatMessageHandler as the connection would, and prints what the screen's list and the
 * notification manager hold afterwards. The screen is set up before the messages arrive, and the
 * main looper is idled before anything is read, so work posted by the deliveries has run. profile
 * and message build the inputs with only the fields the run needs.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.chat.ChatMessageHandler;
import app.chat.ChatMessageHandler.ChatTarget;
import app.chat.model.ChatMessageDTO;
import app.user.UserHelper;

import com.lantazo.messenger.common.ChatItem;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.models.Profile;
import com.lantazo.ringmessenger.App;
import com.lantazo.ringmessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.signin.SignInService;

/**
 * Starts the app in its host, Robolectric: App is created from the manifest, the user signs in
 * through the sign-in stand-in from stubs/ and the group chat screen opens for group 500. The
 * host's own part is the chat connection: it delivers friend and group messages through ChatMessageHandler.onMessage.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * User table ids of the signed-in owner and the two contacts, and the tag id of the group
     * whose screen is opened.
     */
    private static final long OWNER = 1, ALICE = 2, BOB = 3, GROUP = 500;

    @Test
    public void start() throws Exception {
        Context context = App.getContext();

        SignInService.signIn("2110000000001", "secret");
        // Logs in as OWNER with the same identity used for sign-in, so messages addressed to OWNER
        // belong to this account.
        UserHelper.handleLogin(context, profile(OWNER, "2110000000001", "Owner"), null);
        UserHelper users = UserHelper.getInstance(context);
        // Alice and Bob go into the user cache so the printout below can resolve each shown
        // sender's first name.
        users.updateUser(profile(ALICE, "2110000000002", "Alice"));
        users.updateUser(profile(BOB, "2110000000003", "Bob"));

        Intent intent = new Intent(context, GroupChatActivity.class).putExtra(GroupChatActivity.EXTRA_TAG_ID, GROUP);
        // setup() takes the activity through create, start and resume, so the screen is showing
        // when the messages arrive.
        GroupChatActivity screen = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();

        // The chat connection's part: messages of this device's conversation.
        String conversation = users.getUserId();
        ChatMessageHandler connection = new ChatMessageHandler();
        // Four deliveries follow: a friend message to the owner, two messages for GROUP, and one
        // for tag 600, a group whose screen is not open.
        connection.onMessage(message(ALICE, 0, "f1", "Hi Owner", 1000), ChatTarget.FRIEND, conversation, 1, OWNER);
        connection.onMessage(message(ALICE, GROUP, "g1", "Hello team", 2000), ChatTarget.GROUP, conversation, 1, OWNER);
        connection.onMessage(message(BOB, GROUP, "g2", "Meeting at 10", 3000), ChatTarget.GROUP, conversation, 1, OWNER);
        connection.onMessage(message(BOB, 600, "g3", "Other group", 4000), ChatTarget.GROUP, conversation, 1, OWNER);
        // Runs every task queued on the main looper, such as posted list refreshes, before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.findViewById(R.id.chat_list);
        System.out.println("Group " + GROUP + " screen lists " + list.getAdapter().getCount() + " messages:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatMessageDTO shown = ((ChatItem) list.getAdapter().getItem(i)).getMessage();
            // getUserById resolves the senders registered above; an unregistered sender id would
            // give no profile to read a name from.
            System.out.println("  " + users.getUserById(shown.getUserId()).getFirstName() + ": " + shown.getMessage());
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Notifications posted:");
        // Robolectric's notification manager keeps each posted notification, so its title and text
        // can be read back.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private static Profile profile(long utId, String uId, String name) {
        Profile p = new Profile();
        p.setUserTableId(utId);
        p.setUserIdentity(uId);
        p.setFirstName(name);
        return p;
    }

    /**
     * Every message is addressed to OWNER, and date becomes the message time.
     */
    private static ChatMessageDTO message(long from, long tagId, String packetId, String text, long date) {
        ChatMessageDTO dto = new ChatMessageDTO();
        dto.setUserId(from);
        dto.setFriendId(OWNER);
        dto.setTagId(tagId);
        // A tag id above zero marks a group message and gets a group name; a friend message, with
        // tag 0, has no tag name.
        dto.setTagName(tagId > 0 ? "Group " + tagId : null);
        dto.setPacketId(packetId);
        dto.setMessage(text);
        dto.setMessageType(2);
        dto.setMessageDate(date);
        // Marked online, which is what ChatNotifier checks before setting the group notification
        // flag.
        dto.setOnlineMsz(true);
        return dto;
    }
}
