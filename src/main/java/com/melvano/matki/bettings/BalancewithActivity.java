/*
 * Hub screen with a back control that closes it and two buttons that open PaymentActivity and
 * WithdrawalActivity; BettingSitaraActivity opens it when its balance text is tapped.
 */
package com.melvano.matki.bettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melvano.matki.PaymentActivity;
import com.melvano.matki.R;
import com.melvano.matki.WithdrawalActivity;

public class BalancewithActivity extends AppCompatActivity {
    public Button balbutton,withbutton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balancewith);
        balbutton = findViewById(R.id.balancebutton);
        withbutton = findViewById(R.id.withbutton);

        // Back only finishes this activity and returns to the screen that started it.
        findViewById(R.id.back).setOnClickListener(v -> finish());

        balbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openPayment();
            }
        });

        withbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openWithdrawal();
            }
        });
    }

    /**
     * Neither opener calls finish(), so back from the payment or withdrawal screen lands here
     * again.
     */
    public void openPayment(){
        startActivity(new Intent(BalancewithActivity.this, PaymentActivity.class));
    }

    public void openWithdrawal(){
        startActivity(new Intent(BalancewithActivity.this, WithdrawalActivity.class));
    }
}
