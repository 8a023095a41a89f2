/*
 * Lists the text of each message held in the Norveno singleton's _Messages, one row per message,
 * in a plain ListView.
 */
package io.norveno;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/** The support screen: the user's messages as the last list request returned them. */
public class NorvenoSupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> rows = new ArrayList<>();
        // Every element is cast to IE_Message, and only its text goes into the row. The rows are
        // copied once, so later changes to _Messages do not reach this list.
        for (Object m : Norveno.get()._Messages) rows.add(((IE_Message) m).text);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
