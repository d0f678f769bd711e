/*
 * The same grid as adapterbetting, but each edit passes the whole amounts list to the host's
 * recalculateTotalAmount instead of calling updateTotal.
 */
package com.melvano.matki.bettings;

import android.content.Context;

import com.melvano.matki.adapterbetting;

import java.util.ArrayList;

/** The bet grid for the Gali (delhi) bet screens: only the host notified on each edit differs. */
public class adapter_betting_delhi extends adapterbetting {

    public adapter_betting_delhi(Context context, ArrayList<String> numbers) {
        super(context, numbers);
    }

    @Override
    public void changed() {
        // The three host types are tried in turn, and a context of any other type is not told
        // about the edit.
        if (context instanceof Bettingdelhi) ((Bettingdelhi) context).recalculateTotalAmount(amounts);
        else if (context instanceof BettinganderdelhiActivity) ((BettinganderdelhiActivity) context).recalculateTotalAmount(amounts);
        else if (context instanceof BettingbahardelhiActivity) ((BettingbahardelhiActivity) context).recalculateTotalAmount(amounts);
    }
}
