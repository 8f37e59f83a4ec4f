/*
 * Shows the episodio_agudo layout, whose single OK button starts a demand follow-up round. The tap
 * reloads the configuration and removes the pending demand alarm and its notification. It then
 * stamps the current time into Receiver_BootCompleted.var.fecha, persists it to "datos", clears
 * the static demanda flag and opens VisorPreguntaDemandaBis with valorpregunta 0. Back is ignored.
 */
package elrefen.code;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EpisodioAgudoBucle extends AppCompatActivity {

    Button btnok;
    Context ctx;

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
        setContentView(R.layout.episodio_agudo);
        // Kept so the click listener can pass this activity as a Context, since this inside the
        // anonymous listener is the listener itself.
        ctx=this;
        btnok = findViewById(R.id.agudook);

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The configuration is reloaded before the alarm calls so they use current
                // settings. The pending demand alarm and notification are removed before the new
                // session is recorded.
                Utils.parsearficheroconfiguracion("conf",ctx);
                Utils.eliminarAlarmaCancelarNotificacionDemanda(ctx);
                Date dNow2 = new Date();
                // The stamp uses the same pattern as EpisodioAgudo, so the results file name built
                // from fecha has the same shape in both flows.
                SimpleDateFormat ft2 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                String fecha = ft2.format(dNow2);
                Receiver_BootCompleted.var.fecha=fecha;
                Utils.UpdateResultsXML("datos");
                // The static flag is cleared here, unlike the "Si" path in EpisodioAgudo.
                Receiver_BootCompleted.demanda=false;

                // Lanzar activity preguntas
                Intent preguntas = new Intent(EpisodioAgudoBucle.this, VisorPreguntaDemandaBis.class);
                preguntas.putExtra("valorpregunta", 0);
                startActivity(preguntas);
                finish();
            }
        });
    }

    /**
     * Back is ignored, so the only way forward is OK.
     */
    @Override
    public void onBackPressed() {
        // La tecla Volver no hace nada en esta pantalla
    }
}
