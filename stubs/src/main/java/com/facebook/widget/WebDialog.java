// Stand-in for Facebook's WebDialog: not the real SDK; a plain dialog with "Send" and "Cancel"
// buttons. Send does the action on the in-memory Graph ("feed" posts the params, "apprequests"
// sends the requests) and completes with its values; Cancel completes with a
// FacebookOperationCanceledException; Back completes with empty values.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Graph;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.action = action;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    private final Builder builder;

    WebDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(builder.context);
        text.setText(builder.action + ": " + builder.parameters.getString("message", ""));
        layout.addView(text);
        Button send = new Button(builder.context);
        send.setText("Send");
        send.setOnClickListener(v -> send());
        layout.addView(send);
        Button cancel = new Button(builder.context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> complete(null, new FacebookOperationCanceledException("User canceled the dialog.")));
        layout.addView(cancel);
        setContentView(layout);
        // Back gives an empty Bundle and no error here, unlike the Facebook SDK's WebDialog, which
        // reports a cancel from Back with a FacebookOperationCanceledException.
        setOnCancelListener(d -> complete(new Bundle(), null));
    }

    private void send() {
        Session session = builder.session;
        try {
            complete(Graph.dialog(session == null ? null : session.getAccessToken(), builder.action, builder.parameters), null);
        } catch (FacebookException e) {
            complete(null, e);
        }
    }

    private void complete(Bundle values, FacebookException error) {
        dismiss();
        if (builder.listener != null)
            builder.listener.onComplete(values, error);
    }
}
