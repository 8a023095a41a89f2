package com.jalleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jakewharton.processphoenix.ProcessPhoenix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's side of a restart through ProcessPhoenix: the test JVM is the app's only process and
 * can't end it, so the restart's intents start in this process (AppDriver follows them) and the
 * caller finishes, with no Runtime.exit. A test clears the statics it needs new (Paper, AppBuilder).
 */
@Implements(ProcessPhoenix.class)
public class ShadowProcessPhoenix {
    /** The intents of each restart asked for, oldest first. */
    public static final List<Intent> rebirths = new ArrayList<>();

    @Implementation
    protected static void triggerRebirth(Context context, Intent... nextIntents) {
        for (Intent intent : nextIntents) {
            rebirths.add(intent);
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (context instanceof Activity) ((Activity) context).finish();
    }
}
