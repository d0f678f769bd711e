/*
 * Replaces crossing's digit crossing with two checked fields joined into a single number, then
 * hands off to crossing's amount and confirm.
 */
package com.melvano.matki;

import android.os.Bundle;
import android.widget.EditText;

/**
 * Half sangam: one bet on an open digit and a close patti, sent as number "digit-patti". Limits,
 * confirmation and posting come from crossing.
 */
public class halfsangam extends crossing {

    public EditText first, second;
    /** What the first part must be; fullsangam asks for a patti there. */
    public String firstRule = "[0-9]", firstError = "Enter one digit";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout from layout(), so first and second can only be found
        // after it.
        super.onCreate(savedInstanceState);
        first = findViewById(R.id.first);
        second = findViewById(R.id.second);
    }

    @Override
    public int layout() {
        return R.layout.activity_sangam;
    }

    @Override
    public void submit() {
        String a = first.getText().toString().trim();
        String b = second.getText().toString().trim();
        // The whole text must fit the rule, so "5" passes and "55" fails.
        if (!a.matches(firstRule)) {
            first.setError(firstError);
            return;
        }
        if (!b.matches("[0-9]{3}")) {
            second.setError("Enter a three-digit patti");
            return;
        }
        int each = amount();
        if (each < 0) return;
        fillnumber.clear();
        // Exactly one entry, so the total equals the stake. A first value of "5" and a second of
        // "123" give "5-123".
        fillnumber.add(a + "-" + b);
        confirm(each, false);
    }
}
