/*
 * Builds a screen that asks whether the user is having an acute pain episode right now, with "No"
 * and "Si" toggle buttons that act as a single-choice group, and an OK button below them. On OK,
 * "No" shows a hint and closes the screen. "Si" sets the shared static
 * Receiver_BootCompleted.demanda, stores the current time in Receiver_BootCompleted.var.fecha,
 * persists it with Utils.UpdateResultsXML("datos") and opens VisorPregunta. The options menu adds
 * the stored user code and can open the settings or instructions screens. Leaving the app closes
 * this screen, and Back is ignored.
 */
package elrefen.code;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EpisodioAgudo extends AppCompatActivity {

    Button btnok;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The theme must supply an action bar, because the result is used without a null check.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.cabeceragris);
        actionBar.setDisplayUseLogoEnabled(true);
        // The fondo layout supplies layoutfondo; the title, the subtitle and the scroll view are
        // appended to it in that order.
        setContentView(R.layout.fondo);
        final LinearLayout layout = findViewById(R.id.layoutfondo);

        final TextView tituloview = new TextView(this);
        tituloview.setText("¿Tienes en este momento un episodio de dolor agudo?");
        tituloview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        tituloview.setTextColor(Color.parseColor("#676767"));
        layout.addView(tituloview);

        final TextView subtituloview = new TextView(this);
        subtituloview.setText("SELECCIONA UNA OPCIÓN");
        subtituloview.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        subtituloview.setTextColor(Color.parseColor("#a1a9ab"));

        final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // setMargins takes raw pixels, so the 10 and 20 gaps vary with screen density.
        params1.setMargins(0, 10, 0, 20);
        subtituloview.setLayoutParams(params1);
        layout.addView(subtituloview);

        // Scrollview
        ScrollView scrollview = new ScrollView(this);
        // A ScrollView holds only one direct child, so the choices and OK are put in layoutWidgets
        // and that layout is wrapped here, which keeps OK reachable on short screens.
        ViewGroup.LayoutParams scrollviewParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollview.setLayoutParams(scrollviewParam);
        scrollview.setScrollbarFadingEnabled(false);

        //Layout de widgets
        LinearLayout layoutWidgets = new LinearLayout(this);
        ViewGroup.LayoutParams layoutWidgetsParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutWidgets.setLayoutParams(layoutWidgetsParam);
        layoutWidgets.setPadding(5, 5, 5, 5);
        layoutWidgets.setOrientation(LinearLayout.VERTICAL);

        // Botones
        final ToggleButton botones[] = new ToggleButton[2];

        // Fixed at 2 to match the array length, so the following condition holds and button 0
        // always gets the "No" labels.
        final int num_botones = 2;
        botones[0] = new ToggleButton(this);
        if (num_botones > 1) {
            botones[0].setText("No");
            // The on and off labels are the same, so toggling never changes the text; the text
            // colour set by the listener is what shows the selection.
            botones[0].setTextOff("No");
            botones[0].setTextOn("No");
        }
        botones[1] = new ToggleButton(this);
        botones[1].setText("Si");
        botones[1].setTextOff("Si");
        botones[1].setTextOn("Si");

        // Each button's id is set to its array index, and the listener depends on this to find its
        // own slot in botones.
        for (int i = 0; i < num_botones; i++) {
            botones[i].setBackgroundResource(R.drawable.botones_style);
            botones[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            botones[i].setTextColor(Color.parseColor("#676767"));
            botones[i].setTypeface(null, Typeface.NORMAL);
            //ids de los botones
            botones[i].setId(i);
            //grabity de los botones
            botones[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            botones[i].setPadding(20, 0, 75, 0);
            layoutWidgets.addView(botones[i]);
            // Solo puede quedar marcado un botón a la vez
            botones[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        // getId() returns the index set in the loop. For example, checking "Si"
                        // gives id 1, turns it blue and unchecks button 0, so at most one stays
                        // checked.
                        int id = buttonView.getId();
                        botones[id].setTextColor(Color.parseColor("#2C88BF"));
                        for (int j = 0; j < botones.length; j++) {
                            if (j != id) {
                                // Unchecking button j calls this listener again for j with
                                // isChecked false, and its else branch greys that button as well.
                                botones[j].setChecked(false);
                                botones[j].setTextColor(Color.parseColor("#676767"));
                            }
                        }
                    } else {
                        int id = buttonView.getId();
                            // Tapping the checked button again leaves neither button checked, so
                            // OK then shows the "select an option" toast.
                            botones[id].setTextColor(Color.parseColor("#676767"));

                    }
                }
            });
        }

        //Boton OK

        final Button btnok = new Button(this);
        btnok.setText("OK");
        btnok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        btnok.setBackgroundResource(R.drawable.botonazul);
        btnok.setTextColor(Color.WHITE);
        final LinearLayout.LayoutParams layoutParamsbtnok = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // A 50 px top margin separates OK from the two choices.
        layoutParamsbtnok.setMargins(0, 50, 0, 0);
        btnok.setLayoutParams(layoutParamsbtnok);
        layoutWidgets.addView(btnok);

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // c stays -1 when nothing is checked. Since the listener keeps at most one button
                // checked, c ends as 0 for "No" or 1 for "Si".
                int c=-1;
                for (int j = 0; j < botones.length; j++) {
                    if (botones[j].isChecked()) c=j;
                }
                if (c != -1) {
                    // "No" writes nothing and only closes the screen after the long toast.
                    if (c==0){
                        Toast toast=Toast.makeText(EpisodioAgudo.this, "Entra en la aplicación cuando tengas un episodio de dolor agudo o cuando tengas un aviso para monitorizar tu dolor", Toast.LENGTH_LONG);
                        toast.show();
                        finish();
                    }
                    // FinPreguntas later reads Receiver_BootCompleted.demanda to choose its longer
                    // message and to set the repeat alarm, so the flag is set before the questions
                    // start.
                    if (c==1){
                        // Establecemos demanda
                        Receiver_BootCompleted.demanda=true;

                        // Escribir fecha en fichero resultados
                        Date dNow2 = new Date();
                        // The pattern gives a stamp with no colons or spaces. FinPreguntas appends
                        // this fecha to "results2" when it closes the results file.
                        SimpleDateFormat ft2 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                        String fecha = ft2.format(dNow2);
                        Receiver_BootCompleted.var.fecha=fecha;
                        Utils.UpdateResultsXML("datos");

                        // Lanzar activity preguntas
                        Intent preguntas = new Intent(EpisodioAgudo.this, VisorPregunta.class);
                        startActivity(preguntas);
                        // Finishing keeps this screen from showing again when the questions end.
                        finish();
                    }
                }else{
                    // With nothing chosen, the screen stays open so the user can pick.
                    Toast toast=Toast.makeText(EpisodioAgudo.this, "Debes seleccionar una opción", Toast.LENGTH_LONG);
                    toast.show();
                }

            }

        });



        scrollview.addView(layoutWidgets);
        layout.addView(scrollview);

    }
    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves by choice, for example with Home, so the question is not left
        // waiting in the background.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.preguntas, menu);
        // The code is read from the app's private preferences under Utils.appname. The empty
        // default adds no menu item, and quote characters are stripped before display.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                Utils.appname, Context.MODE_PRIVATE);
        String codigo = preferences.getString("codigousuario", "");
        if (codigo.length() > 0) {
            // Added without an item id, so selecting it falls through to the default branch of
            // onOptionsItemSelected.
            menu.add("Usuario: " + codigo.replaceAll("\"",""));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                Intent settings = new Intent(EpisodioAgudo.this, CambioHora.class);
                // Both menu targets get origen 4, and this screen finishes so it is not left
                // underneath them.
                settings.putExtra("origen", 4);
                startActivity(settings);
                finish();
                return true;
            case R.id.action_instructions:
                Intent instrucciones = new Intent(EpisodioAgudo.this, Instrucciones.class);
                instrucciones.putExtra("origen", 4);
                startActivity(instrucciones);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With Back disabled, the screen can only be left through OK, the menu or leaving the app.
     */
    @Override
    public void onBackPressed() {
        // La tecla Volver no hace nada en esta pantalla
    }
}
