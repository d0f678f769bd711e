/*
 * Passes every list straight to adapter_market, then replaces its jodi, ander and bahar class
 * fields with the Shri betting screens. Superclass code that uses those fields then targets these
 * screens instead.
 */
package com.melvano.matki.shri;

import android.content.Context;

import com.melvano.matki.adapter_market;
import com.melvano.matki.bettings.BettingandershriActivity;
import com.melvano.matki.bettings.BettingbaharshriActivity;
import com.melvano.matki.bettings.Bettingshri;

import java.util.ArrayList;

/** The Desawar market list: adapter_market routing to the Desawar bet screens. */
public class adapter_market_shri extends adapter_market {

    public adapter_market_shri(Context context, String game, ArrayList numresult, ArrayList name, ArrayList is_open, ArrayList time, ArrayList numbers) {
        super(context, game, numresult, name, is_open, time, numbers);
        jodi = Bettingshri.class;
        ander = BettingandershriActivity.class;
        bahar = BettingbaharshriActivity.class;
    }
}
