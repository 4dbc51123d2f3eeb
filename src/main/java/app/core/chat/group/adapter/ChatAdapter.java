/*
 * Adapts a shared list of ChatItem objects to a ListView, building each row in code as a vertical
 * layout of header text, message text and progress bar. The ListView reads only the private
 * snapshot shown. notifyDataChanged refreshes that snapshot and tells the view: it runs at once on
 * the main thread and is posted there from any other thread.
 */
package app.core.chat.group.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.chat.model.ChatMessageDTO;

import com.lantazo.messenger.common.ChatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a group chat's items, one row each: the day header when the section starts, the message
 * text and the item's transfer progress. The list may change on any thread; the adapter shows a
 * copy taken on the UI thread when it is notified.
 */
public class ChatAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatItem> items;
    /**
     * Replaced only on the main thread, so getCount and getItem always agree with what the
     * ListView last saw.
     */
    private List<ChatItem> shown;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ChatAdapter(Context context, List<ChatItem> items) {
        this.context = context;
        this.items = items;
        this.shown = new ArrayList<ChatItem>(items);
    }

    /**
     * Any single-row change refreshes the whole snapshot.
     */
    public void notifyItemChanged(int position) {
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                // Locks the source list while copying, so writers that lock the same list cannot
                // change it mid-copy.
                synchronized (items) {
                    shown = new ArrayList<ChatItem>(items);
                }
                notifyDataSetChanged();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            handler.post(update);
        }
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is one this adapter built, so its three children are in the order used
        // below.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
            row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal));
        }
        ChatItem item = getItem(position);
        // The holder's message, when set, takes the place of the item's own.
        ChatMessageDTO message = item.getHolder().getMessage() != null ? item.getHolder().getMessage() : item.getMessage();

        TextView header = (TextView) row.getChildAt(0);
        // The header shows only where the header id changes: with ids 5, 5, 6 the rows show, hide
        // and show their headers.
        boolean newSection = position == 0 || getItem(position - 1).getMessage().getAdapterHeaderId() != message.getAdapterHeaderId();
        header.setText(message.getAdapterHeaderText());
        header.setVisibility(newSection ? View.VISIBLE : View.GONE);

        ((TextView) row.getChildAt(1)).setText(message.getMessage());

        ProgressBar progress = (ProgressBar) row.getChildAt(2);
        progress.setProgress((int) message.getPercentUploadOrDown());
        // The holder decides whether the progress bar is visible.
        progress.setVisibility(item.getHolder().getVisibility());
        return row;
    }
}
