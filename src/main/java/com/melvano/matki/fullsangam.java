/*
 * Runs halfsangam's setup, then changes the first field's rule to three digits and relabels the
 * screen. The new rule takes effect because submit reads firstRule on each tap.
 */
package com.melvano.matki;

import android.os.Bundle;
import android.widget.TextView;

/** Full sangam: halfsangam with a three-digit open patti in place of the digit. */
public class fullsangam extends halfsangam {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstRule = "[0-9]{3}";
        firstError = "Enter a three-digit patti";
        ((TextView) findViewById(R.id.title)).setText("Full Sangam");
        first.setHint("Open patti (3 digits)");
    }
}
