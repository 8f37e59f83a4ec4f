/*
 * Shows a full-screen notice under a gray action bar with the header logo, and its single button
 * closes it.
 */
package elrefen.code;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AvisoCaducado extends AppCompatActivity {


    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.cabeceragris);
        actionBar.setDisplayUseLogoEnabled(true);

        setContentView(R.layout.activity_aviso_caducado);
        btn = findViewById(R.id.caducado);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                finish();
            }
        });
    }

    /**
     * Leaving with Home or by switching to another app also closes the notice, so it does not stay
     * in the background.
     */
    @Override
    protected  void onUserLeaveHint() {

        finish();
    }

    /**
     * Without a call to super the back key does nothing, so only the button or leaving the app
     * closes the notice.
     */
    @Override
    public void onBackPressed() {

    }
}
