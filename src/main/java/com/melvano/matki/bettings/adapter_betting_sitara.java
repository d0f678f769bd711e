/*
 * The same grid as adapterbetting, but each edit passes the whole amounts list to the host's
 * recalculateTotalAmount instead of calling updateTotal.
 */
package com.melvano.matki.bettings;

import android.content.Context;

import com.melvano.matki.adapterbetting;

import java.util.ArrayList;

/** The bet grid for the Sitara bet screens: only the host notified on each edit differs. */
public class adapter_betting_sitara extends adapterbetting {

    public adapter_betting_sitara(Context context, ArrayList<String> numbers) {
        super(context, numbers);
    }

    @Override
    public void changed() {
        // The three host types are tried in turn, and a context of any other type is not told
        // about the edit.
        if (context instanceof BettingSitaraActivity) ((BettingSitaraActivity) context).recalculateTotalAmount(amounts);
        else if (context instanceof BettingSitaraAnderActivity) ((BettingSitaraAnderActivity) context).recalculateTotalAmount(amounts);
        else if (context instanceof BettingSitaraBaharActivity) ((BettingSitaraBaharActivity) context).recalculateTotalAmount(amounts);
    }
}
