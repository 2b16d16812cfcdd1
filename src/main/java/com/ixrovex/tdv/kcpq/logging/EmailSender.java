/*
 * Builds an ACTION_SEND intent of type message/rfc822 carrying recipients, subject, body and an
 * optional file attachment, and opens it through a chooser titled with the subject so the user
 * picks the mail app.
 */
package com.ixrovex.tdv.kcpq.logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands an e-mail, with an optional attachment, to the user's mail app.
 */
public class EmailSender {

    private final Context context;

    public EmailSender(Context context) {
        this.context = context;
    }

    public void sendEmail(String[] to, String subject, String body, String attachmentPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachmentPath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentPath)));
        }
        Intent chooser = Intent.createChooser(intent, subject);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
