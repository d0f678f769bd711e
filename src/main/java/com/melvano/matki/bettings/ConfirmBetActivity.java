/*
 * Shows the pending selection passed by Bettingshri as a receipt: market, game title, total, and a
 * three-column table of number and amount pairs. Confirm returns RESULT_OK with submit_confirmed
 * true and finishes; leaving any other way returns no confirmation, so no bet is posted. A
 * separate button draws the scroll view's content into a PNG and saves it under Pictures/Receipts.
 * On Android 10 and later it uses MediaStore; on older versions it writes the file directly once
 * storage permission is granted.
 */
package com.melvano.matki.bettings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvano.matki.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConfirmBetActivity extends AppCompatActivity {


    public TextView marketGame, totalText,dateTime;

    public TableLayout betTable;
    public Button confirmSubmit, savereciept;
    public ScrollView scrollView;
    public String market, game;
    public int total;
    /**
     * Read from the "from_crossing" extra and false when the sender omits it; when true it
     * overrides the game-based title.
     */
    public boolean fromCrossing = false;
    /**
     * Parallel to fillamount by index; onCreate needs both lists present, and fillamount at least
     * as long as this one.
     */
    public ArrayList fillnumber;
    public ArrayList fillamount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_bet);

        betTable = findViewById(R.id.bet_table);
        totalText = findViewById(R.id.total_bet);
        marketGame = findViewById(R.id.market_game);
        confirmSubmit = findViewById(R.id.confirm_submit);
        savereciept = findViewById(R.id.savereciept);
        scrollView = findViewById(R.id.scrollView);
        dateTime = findViewById(R.id.date_time);

        // Set current date and time
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        String currentTime = sdf.format(new Date());
        dateTime.setText("Date & Time: " + currentTime);

// Receive data from intent
        Intent intent = getIntent();
        market = intent.getStringExtra("market");
        game = intent.getStringExtra("game");
        total = intent.getIntExtra("total", 0);
        fromCrossing = intent.getBooleanExtra("from_crossing", false);
        fillnumber = intent.getStringArrayListExtra("fillnumber");
        fillamount = intent.getStringArrayListExtra("fillamount");
        // Set game title based on type
        String gameTitle = "";
        // Unknown game codes match no branch, so the raw game string is shown instead.
        if (fromCrossing) {
            gameTitle = "Crossing";
        } else if ("triplepatti".equalsIgnoreCase(game)) {
            gameTitle = "Bahar";
        } else if ("single".equalsIgnoreCase(game)) {
            gameTitle = "Ander";
        } else if ("jodi".equalsIgnoreCase(game)) {
            gameTitle = "Jodi";
        }

// Display market name + game title on one line with new line
        marketGame.setText("Market: " + market + " \nGame: " + (gameTitle.isEmpty() ? game : gameTitle));
        // Display total
        totalText.setText("Total Bet: \u20b9" + total);

        // Fill table dynamically three numbers per row
        for (int i = 0; i < fillnumber.size(); i += 3) {
            TableRow row = new TableRow(this);

            for (int j = 0; j < 3; j++) {
                if (i + j < fillnumber.size()) {
                    TextView cell = new TextView(this);
                    cell.setPadding(16, 16, 16, 16);
                    cell.setTextSize(16);
                    String displayText = fillnumber.get(i + j) + " \u20b9 " + fillamount.get(i + j);
                    cell.setText(displayText);
                    cell.setTextColor(ContextCompat.getColor(this, R.color.green));
                    row.addView(cell);
                } else {
                    // Empty placeholders keep three cells in every row, so the columns stay
                    // aligned.
                    TextView emptyCell = new TextView(this);
                    emptyCell.setPadding(16, 16, 16, 16);
                    row.addView(emptyCell);
                }
            }

            betTable.addView(row);
        }

        // Confirm button logic
        confirmSubmit.setOnClickListener(view -> {
            // Send result back to Bettingshri activity
            Intent resultIntent = new Intent();
            resultIntent.putExtra("submit_confirmed", true);
            // Bettingshri's launcher checks this flag before it posts the bet.
            setResult(RESULT_OK, resultIntent);
            finish();
        });

        savereciept.setOnClickListener(view -> {
            // Before Android 10, writing to the shared Pictures folder needs
            // WRITE_EXTERNAL_STORAGE; request code 100 is matched in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    // Stops here; the save resumes from onRequestPermissionsResult if the user
                    // grants the permission.
                    return;
                }
            }
            takeScreenshotAndSave();
        });

    }



    // Function to take and save screenshot
    public final void takeScreenshotAndSave() {
        Bitmap bitmap = getBitmapFromView(scrollView);
        saveImage(bitmap);
    }

    // Get bitmap from ScrollView
    public final android.graphics.Bitmap getBitmapFromView(android.view.View view) {
        // The view parameter is not used; the scroll view's first child is measured at its full
        // height, so off-screen rows are captured too.
        int totalHeight = scrollView.getChildAt(0).getHeight();
        int totalWidth = scrollView.getChildAt(0).getWidth();

        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(totalWidth, totalHeight, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // The white fill comes first, so transparent parts of the layout do not come out
        // transparent in the PNG.
        canvas.drawColor(android.graphics.Color.WHITE);
        scrollView.getChildAt(0).draw(canvas);

        return bitmap;
    }

    // Save bitmap to gallery
    public final void saveImage(Bitmap bitmap) {
        // The millisecond timestamp gives each receipt its own file name.
        String fileName = "receipt_" + System.currentTimeMillis() + ".png";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The relative path places the image in a Receipts folder under Pictures.
            values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES + "/Receipts");

            android.net.Uri uri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                java.io.OutputStream outputStream = getContentResolver().openOutputStream(uri);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                Toast.makeText(this, "Receipt saved in Pictures/Receipts", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Failed to save image", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        } else {
            // Older versions write to the external storage root path directly, creating the folder
            // if needed.
            File dir = new File(android.os.Environment.getExternalStorageDirectory() + "/Pictures/Receipts");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, fileName);
            try {
                java.io.OutputStream outputStream = new java.io.FileOutputStream(file);
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                Toast.makeText(this, "Receipt saved: " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Error saving receipt", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    // Handle storage permission result for Android 9 and below
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the code used when the save button requested permission; other request codes are
        // ignored.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeScreenshotAndSave();
            } else {
                Toast.makeText(this, "Storage permission is required to save receipt", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
