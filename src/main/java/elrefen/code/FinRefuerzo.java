/*
 * Shows a thank-you message and an indeterminate blue progress bar on the shared background
 * layout. A delayed callback on the main thread then uploads any pending reinforcement result
 * files when a network is available. The activity closes itself whether or not they were sent.
 */
package elrefen.code;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Cierre de la pregunta de refuerzo: da las gracias y, a los 2 s, envía el fichero de resultados
 * del refuerzo y se cierra.
 */
public class FinRefuerzo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.cabeceragris);
        actionBar.setDisplayUseLogoEnabled(true);
        setContentView(R.layout.fondo);
        LinearLayout layout = findViewById(R.id.layoutfondo);

        TextView textView = new TextView(this);
        textView.setText("Muchas gracias por tu colaboración");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        textView.setTextColor(Color.parseColor("#2C88BF"));
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);

        ProgressBar pb = new ProgressBar(this);
        pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#2C88BF"), PorterDuff.Mode.MULTIPLY);
        layout.addView(pb);

        // This Handler is bound to the main thread's looper, so run() executes on the UI thread
        // 2000 ms later. That is why the network call below needs the StrictMode policy relaxed
        // first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isOnline(getApplicationContext())) {
                    // Enviar al servidor
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                    // Sends every file in the app folder whose name starts with "resultsrefuerzo",
                    // tagged as type "2", and deletes each one the server answers with HTTP 200,
                    // while failed ones stay on disk. Without the permitAll policy set just
                    // before, this request on the UI thread would throw
                    // NetworkOnMainThreadException.
                    Utils.almacenarResultados("resultsrefuerzo", "2");
                }
                // This also runs offline, so the screen closes after the delay either way.
                finish();
            }
        }, 2000);
    }
}
