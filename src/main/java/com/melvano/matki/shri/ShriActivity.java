/*
 * Sets up the home screen: a Play button starts MainActivity, and a MaterialDrawer side menu,
 * opened and closed by the back view, holds the navigation entries. onCreate runs the whole setup
 * in a fixed order: layout, Play listener, views, URL, prefs, drawer items, the drawer, and
 * finally the back view's toggle, which needs the built drawer. The drawer's click listener tests
 * the clicked item with equals against numeric identifiers. Its branches start screens, open the
 * WhatsApp link, send a share text, or log out by clearing prefs and returning to login.
 */
package com.melvano.matki.shri;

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

public class ShriActivity extends AppCompatActivity {

	/**
	 * Assigned by initViews; it stays null if the layout has no view with that id.
	 */
	public ScrollView scrollView;
	public Button playShri;
	public SharedPreferences preferences;
	/**
	 * Built in onCreate by appending the home string resource to constant.prefix.
	 */
	public String url;
	/**
	 * Deposit opens PaymentActivity only when this is "1". It starts at "0", so Deposit opens the
	 * WhatsApp link until it is set otherwise.
	 */
	public String is_gateway="0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shri);
		playShri=findViewById(R.id.playshri);
		// Play starts MainActivity on top of this activity, which stays on the back stack beneath
		// it.
		playShri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShriActivity.this,MainActivity.class);
				startActivity(intent);
			}
		});
		// Must come after setContentView, because findViewById only searches the layout that has
		// already been inflated.
		initViews();
		url = constant.prefix + getString(R.string.home);
		// This is the same prefs file that Logout clears.
		preferences = getSharedPreferences(constant.prefs, MODE_PRIVATE);
		// One Typeface is loaded from assets and shared by every item below; createFromAsset
		// throws if the font file is not in assets.
		Typeface ox_bold = Typeface.createFromAsset(getAssets(), "Oxygen-Bold.ttf");
		// Each item's identifier is the number that a branch of the click listener below tests
		// for.
		final PrimaryDrawerItem home = new PrimaryDrawerItem()
				.withName("Home")
				.withIcon(R.drawable.house)
				.withIdentifier(999)
				.withTypeface(ox_bold);

		PrimaryDrawerItem account = new PrimaryDrawerItem()
				.withName("My Profile")
				.withIcon(R.drawable.user_icon)
				.withIdentifier(1)
				.withTypeface(ox_bold);

		PrimaryDrawerItem charts = new PrimaryDrawerItem()
				.withName("Charts")
				.withIdentifier(101)
				.withIcon(R.drawable.chart_icon)
				.withTypeface(ox_bold);

		PrimaryDrawerItem rate = new PrimaryDrawerItem()
				.withName("Game Rate")
				.withIdentifier(2)
				.withIcon(R.drawable.rupee_icon)
				.withTypeface(ox_bold);
		PrimaryDrawerItem referAndEarn = new PrimaryDrawerItem()
				.withName("Refer and Earn")
				.withIcon(R.drawable.refer_icon)
				.withIdentifier(21)
				.withTypeface(ox_bold);

		PrimaryDrawerItem notice = new PrimaryDrawerItem()
				.withName("Notice")
				.withIcon(R.drawable.info_icon)
				.withIdentifier(3)
				.withTypeface(ox_bold);

		PrimaryDrawerItem deposit = new PrimaryDrawerItem()
				.withName("Deposit")
				.withIcon(R.drawable.rupee_icon)
				.withIdentifier(4)
				.withTypeface(ox_bold);

		PrimaryDrawerItem withdrawal = new PrimaryDrawerItem()
				.withName("Withdrawal")
				.withIcon(R.drawable.rupee_icon)
				.withIdentifier(41)
				.withTypeface(ox_bold);

		PrimaryDrawerItem gameLedger = new PrimaryDrawerItem()
				.withName("Game Ledger")
				.withIcon(R.drawable.two_arraw)
				.withIdentifier(6)
				.withTypeface(ox_bold);

		PrimaryDrawerItem balanceEnquiry = new PrimaryDrawerItem()
				.withName("Balance Enquiry")
				.withIcon(R.drawable.wallet_icon)
				.withIdentifier(8)
				.withTypeface(ox_bold);

		PrimaryDrawerItem playedMatch = new PrimaryDrawerItem()
				.withName("Played Match")
				.withIcon(R.drawable.play_icon)
				.withIdentifier(9)
				.withTypeface(ox_bold);

		PrimaryDrawerItem howtoplay = new PrimaryDrawerItem()
				.withName("How to Play")
				.withIcon(R.drawable.question)
				.withIdentifier(10)
				.withTypeface(ox_bold);

		PrimaryDrawerItem share = new PrimaryDrawerItem()
				.withName("Share")
				.withIcon(R.drawable.share_icon)
				.withIdentifier(11)
				.withTypeface(ox_bold);

		PrimaryDrawerItem logout = new PrimaryDrawerItem()
				.withName("Logout")
				.withIcon(R.drawable.logout_icon)
				.withIdentifier(7)
				.withTypeface(ox_bold);

		// The order of addDrawerItems is the order the entries appear under the header layout;
		// withActionBarDrawerToggle(false) means there is no action-bar toggle, so the back view
		// below does the opening.
		final Drawer drawer = new DrawerBuilder()
				.withHeaderDivider(true)
				.withActivity(this)
				.withSliderBackgroundColor(getResources().getColor(android.R.color.white))
				.withTranslucentStatusBar(true)
				.withHeader(R.layout.header)
				.withActionBarDrawerToggle(false)
				.addDrawerItems(
						home,
						playedMatch,
						gameLedger, referAndEarn, account, rate, notice, deposit, withdrawal, howtoplay, balanceEnquiry,
						share, logout
				).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
						// These are separate if statements, not else-if, so the clicked item is
						// compared against every identifier in turn.
						if (iDrawerItem.equals(1)) {
							startActivity(new Intent(ShriActivity.this, profile.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
						if (iDrawerItem.equals(2)) {
							startActivity(new Intent(ShriActivity.this, rate.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
						if (iDrawerItem.equals(21)) {
							startActivity(new Intent(ShriActivity.this, earn.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
						if (iDrawerItem.equals(3)) {
							startActivity(new Intent(ShriActivity.this, notice.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
						if (iDrawerItem.equals(4)) {
							if(is_gateway.equals("1")) {
								startActivity(new Intent(ShriActivity.this, PaymentActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							}else {
								openWhatsApp();
							}
						}

						// Withdrawal's branch calls openWhatsApp directly, with no is_gateway
						// check.
						if (iDrawerItem.equals(41)) {
							openWhatsApp();
						}

						if (iDrawerItem.equals(10)) {
							Intent intent = new Intent(ShriActivity.this, howot.class);
							startActivity(intent);
						}

						// Sends plain text made of the app name and constant.link; the intent has
						// no explicit target, so the system resolves which app receives it.
						if (iDrawerItem.equals(11)){
							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.putExtra(Intent.EXTRA_TEXT,"Download "+getString(R.string.app_name)+" and earn money at home, Download link - "+constant.link);
							sendIntent.setType("text/plain");
							startActivity(sendIntent);
						}

						// Clears every key in the prefs, starts login with CLEAR_TOP and NEW_TASK,
						// then finishes this activity so Back does not return to it.
						if (iDrawerItem.equals(7)) {
							preferences.edit().clear().apply();
							Intent in = new Intent(getApplicationContext(), login.class);
							in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(in);
							finish();
						}
						// The Ledger, Balance Enquiry and Played Match branches start their
						// screens without the NEW_TASK flag used by the earlier branches.
						if (iDrawerItem.equals(6)) {
							startActivity(new Intent(ShriActivity.this, ledger.class));
						}
						if (iDrawerItem.equals(8)) {
							startActivity(new Intent(ShriActivity.this, transactions.class));
						}
						if (iDrawerItem.equals(9)) {
							startActivity(new Intent(ShriActivity.this, played.class));
						}
						// Returning false leaves the click unconsumed, so the drawer closes itself
						// after a selection.
						return false;
					}
				}).build();

		// drawer is declared final so this anonymous listener can capture it; each tap flips the
		// drawer to the opposite of its current open state.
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
	 * Opens constant.whatsapplink with ACTION_VIEW, in whichever app handles that URI.
	 */
	public final void openWhatsApp() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
	}
	/**
	 * Called from onCreate after setContentView, so the lookup finds views in activity_shri.
	 */
	public final void initViews() {
		scrollView = findViewById(R.id.scrollView);
	}

}
