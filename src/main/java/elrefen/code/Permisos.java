/*
 * Builds a one-step notice screen in code on top of the shared background layout: a grey
 * explanatory text and a full-width button. The only action is the click handler, which hands
 * control to the installation flow and removes this screen from the back stack.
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Primera pantalla de un dispositivo sin registrar: explica los permisos que se van a pedir y
 * abre la instalación (Conf_inicial con origen 1).
 */
public class Permisos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same full-screen and grey action-bar header setup as the other study screens, so they
        // look alike.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.cabeceragris);
        actionBar.setDisplayUseLogoEnabled(true);
        setContentView(R.layout.fondo);
        LinearLayout layout = findViewById(R.id.layoutfondo);

        TextView texto = new TextView(this);
        texto.setText("Para registrarte en el estudio, la aplicación te pedirá permiso para acceder al estado del teléfono "
                + "y al almacenamiento del dispositivo. Acepta ambos permisos para continuar.");
        texto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        texto.setTextColor(Color.parseColor("#676767"));
        layout.addView(texto);

        Button btn = new Button(this);
        btn.setText("Continuar");
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        btn.setBackgroundResource(R.drawable.botonazul);
        btn.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width stretches the button across the layout, and the 50 px top margin is
        // in raw pixels, not dip.
        parametros.setMargins(0, 50, 0, 0);
        btn.setLayoutParams(parametros);
        layout.addView(btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Permisos.this, Conf_inicial.class);
                // Instrucciones treats origen 1 as the installation route and sends its own button
                // on to Conf_inicial with origen 2.
                i.putExtra("origen", 1);
                startActivity(i);
                // Without finish(), Back from Conf_inicial would return to this notice.
                finish();
            }
        });
    }
}
