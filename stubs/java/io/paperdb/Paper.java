// Stand-in for the Paper key-value library (io.paperdb), which no registry serves: a "book" is a
// folder in the app's files dir holding one Kryo-serialized file per key.
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {

    private static final String DEFAULT_BOOK = "io.paperdb";

    private static Context sContext;
    private static Book sDefaultBook;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        sDefaultBook = null;
    }

    public static synchronized Book book() {
        if (sContext == null) {
            throw new IllegalStateException("Paper.init(context) must be called first");
        }
        if (sDefaultBook == null) {
            sDefaultBook = new Book(new File(sContext.getFilesDir(), DEFAULT_BOOK));
        }
        return sDefaultBook;
    }
}
