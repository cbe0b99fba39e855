/*
 * Shows a job's comments and posts new ones. refresh queries the first page of up to 50 comments
 * and, on the UI thread, replaces both the comments list and the rows. post sends a non-blank text
 * and, once the server accepts it, clears the input and calls refresh. setup must store the owner
 * id before either call is made.
 */
package com.talvolia.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fleet.ServiceRegistry;
import app.job.detail.BaseFragment;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.objects.TLComment;
import com.talvolia.datamodel.BWComment;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;

/**
 * The comments of a job, read through the SDK, and a field to post a new one.
 */
public class CommentsFragment extends BaseFragment {

    /**
     * What the comments are about.
     */
    public enum CommentType { eJobComment }

    public LinearLayout list;
    public EditText input;
    public int ownerId;
    public int orgId;
    public CommentType type;
    /**
     * Cleared and refilled on each successful refresh, so it holds only the page that was read
     * last.
     */
    public final ArrayList<BWComment> comments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comments;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        list = view.findViewById(R.id.comments_list);
        input = view.findViewById(R.id.comments_input);
        view.findViewById(R.id.comments_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(input.getText().toString());
            }
        });
    }

    public void setup(int ownerId, int orgId, CommentType type) {
        this.ownerId = ownerId;
        this.orgId = orgId;
        this.type = type;
    }

    /**
     * Reads the comments again (the first 50).
     */
    public void refresh() {
        // Asks for page 1 with a page size of 50, so a job with 60 comments shows only 50; the
        // page numbers in the result are not used.
        TLKit.TLFleetManager().QueryJobComments(ownerId, 1, 50, new TLQueryListenerPaginated<ArrayList<TLComment>>() {
            @Override
            public void Result(int page, int pageCount, int count, final ArrayList<TLComment> result) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing inside the callback keeps the old rows visible until the new
                        // page arrives; a failed query leaves them as they were.
                        comments.clear();
                        list.removeAllViews();
                        for (TLComment comment : result) {
                            BWComment bwComment = new BWComment(comment);
                            comments.add(bwComment);
                            TextView row = new TextView(list.getContext());
                            row.setText(bwComment.getBody());
                            list.addView(row);
                        }
                    }
                });
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Posts a comment; an empty text is not sent. The list is read again once it is kept.
     */
    public void post(String text) {
        // The trim only decides whether to send; for example, "  " is skipped, while " hi " goes
        // out with its spaces.
        if (text.trim().isEmpty()) {
            return;
        }
        TLKit.TLFleetManager().PostJobComment(ownerId, text, new TLCompletionListener() {
            @Override
            public void OnSuccess() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // The input is cleared only after the server accepts the comment, so a
                        // failed post keeps the typed text.
                        input.setText("");
                        // Reading the list again from the server shows the new comment as it was
                        // stored, instead of adding a local row.
                        refresh();
                    }
                });
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
            }
        });
    }
}
