/*
 * Builds, in code, a full-screen screen that asks the user to rate today's health on a slider from
 * 0 to 10, then records the choice and moves on. onCreate styles the action bar, shows the fondo
 * layout, and reloads the configuration when the static config looks empty. It then stacks the
 * question, a live value label, the two end labels, the slider and an OK button inside a
 * RelativeLayout, placing them with rules keyed on view ids. The slider listener only refreshes
 * the label. Only the OK button reads the progress, passes it to Utils.escribirFicheroRefuerzo,
 * starts FinRefuerzo and closes this activity.
 */
package elrefen.code;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class VisorPreguntaRefuerzo extends AppCompatActivity {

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

        // Si el proceso se reinició, la configuración se vuelve a leer: así Utils tiene el contexto
        // y la cabecera del fichero de resultados lleva el código de usuario
        if (Receiver_BootCompleted.config.lanzamientos.size()==0 && Receiver_BootCompleted.config.demanda==null)
            Utils.parsearficheroconfiguracion("conf",getApplicationContext());

        // The RelativeLayout built below is attached to this container only at the end of
        // onCreate.
        LinearLayout global = findViewById(R.id.layoutfondo);


        final RelativeLayout root = new RelativeLayout(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setPadding(5, 5, 5, 5);

        // add question to view
        final TextView question = new TextView(this);
        // Each view gets a resource id before other views refer to it, because the RelativeLayout
        // BELOW rules anchor on getId(); a view without an id has nothing to anchor to.
        question.setId(R.id.id1);
        question.setText("Cómo calificarías tu estado de salud hoy?");
        question.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        question.setTextColor(Color.parseColor("#676767"));
        root.addView(question);

        final TextView parcial = new TextView(getApplicationContext());
        parcial.setId(R.id.id5);
        // The label starts empty and is filled only by the slider listener.
        parcial.setText("");
        parcial.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        parcial.setTextColor(Color.parseColor("#2C88BF"));
        RelativeLayout.LayoutParams lpParcial = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, not dp, so these gaps look smaller on denser screens.
        lpParcial.setMargins(0, 50, 0, 10);
        lpParcial.addRule(RelativeLayout.BELOW, question.getId());
        lpParcial.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parcial.setLayoutParams(lpParcial);
        root.addView(parcial);

        final SeekBar seekBar = new SeekBar(this);
        seekBar.setId(R.id.id2);
        // The range is 0 to 10 inclusive, so there are 11 positions; if the user presses OK
        // without moving the slider, 0 is recorded.
        seekBar.setMax(10);
        seekBar.setProgress(0);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));

        final TextView muymalo = new TextView(this);
        muymalo.setId(R.id.id3);
        muymalo.setText("Muy malo");
        muymalo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        muymalo.setTextColor(Color.parseColor("#676767"));
        RelativeLayout.LayoutParams lpMalo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpMalo.setMargins(0, 40, 0, 10);
        lpMalo.addRule(RelativeLayout.BELOW, parcial.getId());
        // Both end labels sit on the same row under the value label, at the left and right edges,
        // over the two ends of the slider.
        lpMalo.addRule( RelativeLayout.ALIGN_PARENT_LEFT);
        muymalo.setLayoutParams(lpMalo);
        root.addView(muymalo);

        final TextView muybueno = new TextView(this);
        muybueno.setId(R.id.id4);
        muybueno.setText("Muy bueno");
        muybueno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        muybueno.setTextColor(Color.parseColor("#676767"));
        RelativeLayout.LayoutParams lpBueno = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpBueno.setMargins(0, 40, 0, 10);
        lpBueno.addRule(RelativeLayout.BELOW, parcial.getId());
        lpBueno.addRule( RelativeLayout.ALIGN_PARENT_RIGHT);
        muybueno.setLayoutParams(lpBueno);
        root.addView(muybueno);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 0, 10);
        // The slider hangs below the left label, and because both labels share the same margins
        // and row, it lies beneath both of them.
        lp.addRule(RelativeLayout.BELOW, muymalo.getId());
        seekBar.setLayoutParams(lp);
        root.addView(seekBar);

        // The listener is attached after setProgress(0), so that initial value does not fill the
        // label.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // parcial is removed and added again, which puts it last among root's children.
                // Its layout params stay with the view, so it is still placed under the question.
                // Dragging the slider to 7 shows "Valor seleccionado: 7".
                root.removeView(parcial);
                parcial.setText("Valor seleccionado: " + progresValue);
                root.addView(parcial);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Button ok = new Button(this);
        ok.setText("OK");
        ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        ok.setBackgroundResource(R.drawable.botonazul);
        ok.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams lpOk = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpOk.setMargins(0, 40, 0, 10);
        // The button is pinned to the bottom of root, separate from the chain of BELOW rules above
        // it.
        lpOk.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM);
        ok.setLayoutParams(lpOk);


        root.addView(ok);
        ok.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The value comes from getProgress() at the moment of the click, not from the
                // label text, so it matches the slider even if the label lagged.
                Utils.escribirFicheroRefuerzo(seekBar.getProgress());
                startActivity(new Intent(VisorPreguntaRefuerzo.this, FinRefuerzo.class));
                // Calling finish() drops this screen, so going back from FinRefuerzo does not show
                // the question again.
                finish();
            }
        });

        global.addView(root);

    }

    }
