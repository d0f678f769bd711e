/*
 * Shows the Dubai market home screen: a play button that opens MainActivity, and a slide-out menu
 * built with the MaterialDrawer library, most of whose items open another screen, a WhatsApp link
 * or the share sheet, or log the user out. onCreate sets everything up in order: layout, play
 * button, scroll view, preferences, the drawer, and last the back view that toggles the drawer,
 * which has to come after the drawer exists because its listener captures it. The drawer's click
 * listener picks its action by comparing the clicked item with the numeric identifiers given to
 * the items. The listener clears the shared preferences handle on logout, and reads is_gateway to
 * decide where Deposit leads.
 */
package com.melvano.matki.dubai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvano.matki.MainActivity;
import com.melvano.matki.R;
import com.melvano.matki.constant;
import com.melvano.matki.PaymentActivity;
import com.melvano.matki.earn;
import com.melvano.matki.howot;
import com.melvano.matki.ledger;
import com.melvano.matki.login;
import com.melvano.matki.notice;
import com.melvano.matki.played;
import com.melvano.matki.profile;
import com.melvano.matki.rate;
import com.melvano.matki.transactions;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class DubaiActivity extends AppCompatActivity {

    public String url;
    /**
     * Set by initViews, so it stays null until onCreate has called that method.
     */
    public ScrollView scrollView;
    /**
     * Opened on the file named by constant.prefs; the Logout item wipes every key in it.
     */
    public SharedPreferences preferences;
    /**
     * Deposit opens PaymentActivity only when this equals "1". This class starts it at "0" and never
     * changes it, so unless something else sets it, Deposit opens the WhatsApp link.
     */
    public String is_gateway = "0";

    public Button playDubai;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubai);


        // This assumes activity_dubai holds a Button with id playdubai. If the id is missing,
        // this returns null and the setOnClickListener call below throws.
        playDubai = findViewById(R.id.playdubai);

        // Each tap starts MainActivity on top of this screen without finishing this one, so Back
        // comes back here.
        playDubai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(DubaiActivity.this, MainActivity.class));
            }
        });

        // Has to follow setContentView, because findViewById only finds views in the layout
        // already set.
        initViews();
        url = constant.prefix + getString(R.string.home);


        // MODE_PRIVATE keeps this preferences file readable only by this app.
        preferences = getSharedPreferences(constant.prefs, MODE_PRIVATE);


        // createFromAsset throws if Oxygen-Bold.ttf is not in the assets folder, and then onCreate
        // fails before the drawer is built. Every item below uses this one typeface.
        Typeface fonts = Typeface.createFromAsset(getAssets(), "Oxygen-Bold.ttf");
        // Home has identifier 999, and the listener has no branch for it, so tapping Home runs
        // none of the actions.
        IDrawerItem home = new PrimaryDrawerItem().withName("Home").withIcon(R.drawable.house).withIdentifier(999).withTypeface(fonts);
        IDrawerItem account = new PrimaryDrawerItem().withName("My Profile").withIcon(R.drawable.user_icon).withIdentifier(1).withTypeface(fonts);
        IDrawerItem charts = new PrimaryDrawerItem().withName("Charts").withIdentifier(101).withIcon(R.drawable.chart_icon).withTypeface(fonts);


        IDrawerItem rate = new PrimaryDrawerItem().withName("Game Rate").withIdentifier(2).withIcon(R.drawable.rupee_icon).withTypeface(fonts);
        IDrawerItem referAndEarn = new PrimaryDrawerItem().withName("Refer and Earn").withIcon(R.drawable.refer_icon).withIdentifier(21).withTypeface(fonts);
        IDrawerItem notice = new PrimaryDrawerItem().withName("Notice").withIcon(R.drawable.info_icon).withIdentifier(3).withTypeface(fonts);
        IDrawerItem deposit = new PrimaryDrawerItem().withName("Deposit").withIcon(R.drawable.rupee_icon).withIdentifier(4).withTypeface(fonts);
        IDrawerItem withdrawal = new PrimaryDrawerItem().withName("Withdrawal").withIcon(R.drawable.rupee_icon).withIdentifier(41).withTypeface(fonts);
        // The numbers in the click listener are these identifiers: Game Ledger is 6, Balance
        // Enquiry is 8 and Logout is 7.
        IDrawerItem gameLedger = new PrimaryDrawerItem().withName("Game Ledger").withIcon(R.drawable.two_arraw).withIdentifier(6).withTypeface(fonts);
        IDrawerItem balanceEnquiry = new PrimaryDrawerItem().withName("Balance Enquiry").withIcon(R.drawable.wallet_icon).withIdentifier(8).withTypeface(fonts);
        IDrawerItem playedMatch = new PrimaryDrawerItem().withName("Played Match").withIcon(R.drawable.play_icon).withIdentifier(9).withTypeface(fonts);
        IDrawerItem howtoplay = new PrimaryDrawerItem().withName("How to Play").withIcon(R.drawable.question).withIdentifier(10).withTypeface(fonts);
        IDrawerItem share = new PrimaryDrawerItem().withName("Share").withIcon(R.drawable.share_icon).withIdentifier(11).withTypeface(fonts);
        IDrawerItem logout = new PrimaryDrawerItem().withName("Logout").withIcon(R.drawable.logout_icon).withIdentifier(7).withTypeface(fonts);

        // The header layout sits above the items, and the built-in action bar toggle is turned
        // off, so the drawer opens and closes only through the back view set up below. The order
        // passed to addDrawerItems is the order on screen, not the identifier order.
        final Drawer drawer = new DrawerBuilder().withHeaderDivider(true).withActivity(this).withSliderBackgroundColor(getResources().getColor(android.R.color.white)).withTranslucentStatusBar(true)
                .withHeader(R.layout.header)
                .withActionBarDrawerToggle(false)

                .addDrawerItems(home, playedMatch, gameLedger, referAndEarn, account, rate, notice, deposit, withdrawal, howtoplay, balanceEnquiry, share, logout).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Each check is a separate if rather than an else-if, so all of them are
                        // tested on every click, whichever item was tapped.
                        if (drawerItem.equals(1)) {
                            // FLAG_ACTIVITY_NEW_TASK is set here and on the next three screen
                            // launches, but not on How to Play, Game Ledger, Balance Enquiry or
                            // Played Match.
                            startActivity(new Intent(DubaiActivity.this, profile.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        if (drawerItem.equals(2)) {
                            startActivity(new Intent(DubaiActivity.this, rate.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }

                        if (drawerItem.equals(21)) {
                            startActivity(new Intent(DubaiActivity.this, earn.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }

                        if (drawerItem.equals(3)) {
                            startActivity(new Intent(DubaiActivity.this, notice.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }

                        if (drawerItem.equals(4)) {
                            // This is a string comparison, so only exactly "1" opens
                            // PaymentActivity. Any other value, including null-free variants like "
                            // 1", goes to WhatsApp.
                            if (is_gateway.equals("1")) {
                                startActivity(new Intent(DubaiActivity.this, PaymentActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } else {
                                openWhatsApp();
                            }
                        }


                        // Withdrawal ignores is_gateway and opens the WhatsApp link in every case.
                        if (drawerItem.equals(41)) {
                            openWhatsApp();
                        }


                        if (drawerItem.equals(10)) {
                            startActivity(new Intent(DubaiActivity.this, howot.class));
                        }

                        if (drawerItem.equals(11)) {
                            // The share intent is sent as is, without Intent.createChooser. Its
                            // text joins the app name from resources with constant.link.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name) + " and earn money at home, Download link - " + constant.link);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        }


                        if (drawerItem.equals(7)) {

                            // apply() writes the cleared file in the background, but the in-memory
                            // copy is empty at once, so the login screen started next already sees
                            // no stored values.
                            preferences.edit().clear().apply();
                            Intent in = new Intent(getApplicationContext(), login.class);
                            // CLEAR_TOP removes activities above an existing login instance in its
                            // task. finish() then drops this screen so that Back cannot return to
                            // it.
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                            finish();


                        }

                        if (drawerItem.equals(6)) {
                            startActivity(new Intent(DubaiActivity.this, ledger.class));
                        }

                        if (drawerItem.equals(8)) {
                            // Balance Enquiry, identifier 8, opens the transactions screen.
                            startActivity(new Intent(DubaiActivity.this, transactions.class));
                        }

                        if (drawerItem.equals(9)) {
                            startActivity(new Intent(DubaiActivity.this, played.class));
                        }


                        // Returning false leaves the click unconsumed, so the drawer's own default
                        // handling still runs after these branches.
                        return false;
                    }
                }).build();

        // The view with id back works as a toggle: it closes the drawer when it is open and opens
        // it otherwise. The drawer local is final so that this anonymous listener can capture it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawer.isDrawerOpen()) {
                    drawer.closeDrawer();
                } else {
                    drawer.openDrawer();
                }
            }
        });


    }


    /**
     * Opens constant.whatsapplink with ACTION_VIEW. If no installed app handles that URI,
     * startActivity throws ActivityNotFoundException, and nothing here catches it.
     */
    public final void openWhatsApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
    }


    /**
     * Looks up only the scroll view. The content view has to be set first, or this returns null.
     */
    public final void initViews() {
        scrollView = findViewById(R.id.scrollView);
    }


}
