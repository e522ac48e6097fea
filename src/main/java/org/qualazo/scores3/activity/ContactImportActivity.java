/*
 * Activity that only sets the contact import layout as its content view and adds no behaviour of
 * its own.
 */
package org.qualazo.scores3.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.qualazo.scores3.R;

public class ContactImportActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_contact);
    }
}
