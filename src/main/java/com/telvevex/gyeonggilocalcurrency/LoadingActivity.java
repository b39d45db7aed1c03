/*
 * Shows a splash screen whose progress bar fills over three seconds, then finishes itself and
 * opens MainSubActivity.
 */
package com.telvevex.gyeonggilocalcurrency;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class LoadingActivity extends AppCompatActivity {
    CountDownTimer countDownTimer;
    ProgressBar mProgressBar;
    /**
     * Tick counter shared by the timer callbacks; it also serves as the progress value.
     */
    int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        try{
            mProgressBar = findViewById(R.id.progressbar);
            mProgressBar.setProgress(i);
            countDownTimer = new CountDownTimer(3000, 30) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Strings concatenate here, so i = 5 with 2850 ms left logs "52850".
                    Log.v("Log_tag", "Tick of Progress " + i + millisUntilFinished);
                    i++;
                    // 3000 / 30 is integer 100, so i = 50 gives 50 percent.
                    mProgressBar.setProgress(i * 100 / (3000 / 30));
                }

                @Override
                public void onFinish() {
                    i++;
                    // Ticks are not guaranteed to reach 100 in three seconds, so the bar is forced
                    // full before leaving.
                    mProgressBar.setProgress(100);
                    Intent intent = new Intent(LoadingActivity.this, MainSubActivity.class);
                    LoadingActivity.this.finish();
                    LoadingActivity.this.startActivity(intent);
                }
            }.start();
        }catch (Exception ignored){
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and the onFinish launch if the screen is closed before
        // the three seconds pass.
        if(countDownTimer != null) countDownTimer.cancel();
    }
}
