/*
 * Lists the attachments of a job or an identity and keeps that list in step with the server. setup
 * stores the owner and the list and draws the rows. A picked file is read, Base64 encoded and
 * sent. A removal asks the server first. Both server calls change the shared attachments list and
 * redraw only in their success callback, on the UI thread; a failure is ignored and leaves the
 * list as it was. setup must run before a file is picked, or attach returns without sending
 * anything.
 */
package com.talvolia.fragments;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.fleet.ServiceRegistry;
import app.job.detail.BaseFragment;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLAttachment;
import com.mivaren.apis.objects.TLId;
import com.talvolia.datamodel.BWAttachment;
import com.tourmalinelabs.TLFleet.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The files attached to a job or an identity, one row each: the button attaches a picked file,
 * a long press on a row removes that file.
 */
public class AttachmentsFragment extends BaseFragment {

    /**
     * What the files are attached to.
     */
    public enum OwnerType { eJob, eIdentity }

    public LinearLayout list;
    public int ownerId;
    public OwnerType ownerType;
    public List<BWAttachment> attachments;
    /**
     * Registered while the fragment is constructed, since the Activity Result API needs
     * registration before the fragment starts. The picked Uri, or null when the pick is cancelled,
     * goes to attach.
     */
    public final ActivityResultLauncher<String> picker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::attach);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_attachments;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        list = view.findViewById(R.id.section_list);
        view.findViewById(R.id.attachments_add).setOnClickListener(v -> picker.launch("*/*"));
    }

    /**
     * attachments is kept by reference, so the later adds and removes change the caller's list
     * too.
     */
    public void setup(int ownerId, OwnerType ownerType, List<BWAttachment> attachments) {
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.attachments = attachments;
        show();
    }

    /**
     * Rebuilds every row from attachments on each call, so the rows always match the list.
     */
    private void show() {
        list.removeAllViews();
        for (final BWAttachment attachment : attachments) {
            TextView row = new TextView(requireContext());
            row.setText(attachment.getTitle());
            // Each listener captures its own attachment, so a long press removes the file shown in
            // that row.
            row.setOnLongClickListener(v -> {
                remove(attachment);
                return true;
            });
            list.addView(row);
        }
    }

    /** Sends the picked file's content, Base64 encoded, and lists the attachment the server made. */
    private void attach(Uri uri) {
        // A cancelled pick gives a null Uri; a null list means setup has not run yet.
        if (uri == null || attachments == null) {
            return;
        }
        ContentResolver resolver = requireContext().getContentResolver();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // try-with-resources closes the stream even when a read fails; after an IOException
        // nothing is sent.
        try (InputStream in = resolver.openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            // Reads in chunks of up to 8192 bytes until read returns -1; for example, a 20000-byte
            // file takes reads of 8192, 8192 and 3616 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return;
        }
        // NO_WRAP keeps the Base64 text on a single line, with no line breaks inserted.
        String content = Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP);
        TLQueryListener<ArrayList<TLAttachment>> listener = new TLQueryListener<ArrayList<TLAttachment>>() {
            @Override
            public void Result(ArrayList<TLAttachment> result) {
                // The list and the rows change only on the UI thread, so this callback cannot
                // interleave with show.
                runOnUi(() -> {
                    for (TLAttachment attachment : result) {
                        attachments.add(new BWAttachment(attachment));
                    }
                    show();
                });
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
            }
        };
        if (ownerType == OwnerType.eJob) {
            // The file name is the Uri's last path segment and the MIME type comes from the
            // resolver; either of them can be null.
            TLKit.TLFleetManager().SetAttachmentJob(uri.getLastPathSegment(), content, resolver.getType(uri), ownerId, listener);
        } else {
            TLKit.TLFleetManager().SetAttachmentIdentity(uri.getLastPathSegment(), content, resolver.getType(uri), ownerId, listener);
        }
    }

    private void remove(final BWAttachment attachment) {
        // The owner id is passed as a one-key JSON object {"id": ownerId}, which is read back by
        // the key "id".
        TLId owner = new TLId(new JSONObject(Collections.singletonMap("id", ownerId)), "id");
        TLCompletionListener listener = new TLCompletionListener() {
            @Override
            public void OnSuccess() {
                runOnUi(() -> {
                    attachments.remove(attachment);
                    show();
                });
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
            }
        };
        if (ownerType == OwnerType.eJob) {
            // The server is asked first, and the row stays until OnSuccess, so a failed delete
            // leaves the file shown.
            TLKit.TLFleetManager().DeleteAttachmentJob(owner, attachment.getId(), listener);
        } else {
            TLKit.TLFleetManager().DeleteAttachmentIdentity(owner, attachment.getId(), listener);
        }
    }
}
