/*
 * Shows the study instructions in a scrollable column with a Continue button, and routes the
 * button by the integer "origen" read from the launching intent. The back key is disabled, so the
 * button is the only way out. After starting the next screen, if there is one, the activity always
 * finishes.
 */
package elrefen.code;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Instrucciones de la app. El botón sigue según "origen": 1 desde la instalación, a la fecha de
 * nacimiento (Conf_inicial con origen 2); 2 desde el menú de una pregunta, de vuelta a ella; 3 sin
 * lanzamiento a demanda, solo cierra; 4 desde el menú de EpisodioAgudo, de vuelta a él.
 */
public class Instrucciones extends AppCompatActivity {

    int origen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.cabeceragris);
        actionBar.setDisplayUseLogoEnabled(true);
        setContentView(R.layout.fondo);
        LinearLayout layout = findViewById(R.id.layoutfondo);

        origen = getIntent().getIntExtra("origen", 0);

        // A ScrollView accepts a single direct child, so the text and the button share this
        // vertical container.
        LinearLayout contenido = new LinearLayout(this);
        contenido.setOrientation(LinearLayout.VERTICAL);

        TextView texto = new TextView(this);
        texto.setText("Instrucciones\n\n"
                + "La aplicación te avisará a las horas fijadas por el estudio para que contestes unas preguntas sobre tu dolor. "
                + "Cada aviso se puede contestar durante un tiempo limitado.\n\n"
                + "Si tienes un episodio de dolor agudo, entra en la aplicación y contesta a las preguntas. "
                + "Mientras dure el episodio te volveremos a preguntar cada 30 minutos.\n\n"
                + "Desde el menú puedes adelantar o retrasar una hora cada aviso y volver a leer estas instrucciones.");
        texto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        texto.setTextColor(Color.parseColor("#676767"));
        contenido.addView(texto);

        Button btn = new Button(this);
        btn.setText("Continuar");
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        btn.setBackgroundResource(R.drawable.botonazul);
        btn.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, unlike the dip text sizes, and 50 px separates the button from
        // the text.
        parametros.setMargins(0, 50, 0, 0);
        btn.setLayoutParams(parametros);
        contenido.addView(btn);

        // Wrapping the column keeps the button reachable when the text is taller than the screen.
        ScrollView scrollview = new ScrollView(this);
        scrollview.addView(contenido);
        layout.addView(scrollview);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // i stays null when origen is 0 (the extra was missing) or 3, so nothing is
                // started and only finish() runs.
                Intent i = null;
                if (origen == 1) {
                    i = new Intent(Instrucciones.this, Conf_inicial.class);
                    i.putExtra("origen", 2);
                }
                if (origen == 2) {
                    i = new Intent(Instrucciones.this, VisorPregunta.class);
                    // Passes the current lanzamiento index from the shared config so VisorPregunta
                    // reopens that questionnaire. It reads whatever contador holds at click time,
                    // not at creation.
                    i.putExtra("cont", Receiver_BootCompleted.config.contador);
                }
                if (origen == 4) {
                    i = new Intent(Instrucciones.this, EpisodioAgudo.class);
                }
                if (i != null) startActivity(i);
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        });
    }

    /**
     * This empty override keeps Back from closing the screen, which would skip the routing above,
     * for example leaving the installation route (origen 1) before the birth-date step.
     */
    @Override
    public void onBackPressed() {
        // La tecla Volver no hace nada en esta pantalla
    }
}
