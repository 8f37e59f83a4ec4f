/*
 * Runs one step of an on-device questionnaire: each instance shows a single question from the
 * initial or final configuration and records its answer. The "tipo" extra picks the configuration,
 * the results file and how the run ends, and the "cont" extra is the index of the question to
 * show. The view tree is built in code according to the question type: Radio, Texto, Slider, Check
 * or Tiempo. Each OK handler writes the answer to the phase's results file, advances the shared
 * counter and then either restarts this activity with the next index or, after the last question,
 * runs an AsyncTask. That task closes the file, sets a SharedPreferences flag, uploads the results
 * when online and then opens CambioHora or the system uninstall screen. A missing configuration,
 * or one with no questions, skips straight to the same flag-and-exit endings.
 */
package elrefen.code;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity that keeps no fields of its own. Every piece of state lives in local variables that the
 * anonymous listeners capture, plus the contadorpregunta field of the parsed Lanzamiento. Moving
 * from one question to the next means starting a fresh instance and finishing this one. The index
 * travels through the Intent, so nothing survives in this object between questions.
 */
public class VisorPreguntaInicial extends AppCompatActivity {

    /**
     * Reads "tipo" and "cont" from the launching Intent and takes one of three paths: no
     * configuration, a configuration with no questions, or rendering the question at index "cont".
     * It expects "tipo" to be "inicial" or "final". With any other value the parse is skipped, the
     * result is null and neither ending matches, so the activity is left showing only the header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The full-screen flag is set before setContentView, so the layout is measured without the
        // status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Ponemos cabecera personalizada
        ActionBar actionBar = getSupportActionBar();
        // The action bar header shows a logo drawable on a dark solid background in place of the
        // activity title.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.cabeceragris);
        actionBar.setDisplayUseLogoEnabled(true);

        // Every view created below is appended to this container in creation order. For Radio and
        // Check questions that puts the title and subtitle above the scrolling list, so they stay
        // in place while the options scroll.
        setContentView(R.layout.fondo);
        LinearLayout layout = findViewById(R.id.layoutfondo);

        // getExtras() is dereferenced directly, so this activity must always be started with at
        // least the "tipo" extra. The same string later selects the results file name and the
        // final action.
        String origen = getIntent().getExtras().getString("tipo");
        Lanzamiento leido = null;

        // The two independent ifs mean that exactly one configuration file is parsed for "inicial"
        // or "final", and none for anything else.
        if (origen.equals("inicial"))
            leido = Utils.parsearficheroconfiguracioninicialofinal("confinicial", getApplicationContext());

        // configuración final
        if (origen.equals("final"))
            leido = Utils.parsearficheroconfiguracioninicialofinal("conffinal", getApplicationContext());

        // The parsed configuration is copied into a final local because the anonymous listeners
        // below capture it, and Java only lets them capture final or effectively final locals.
        final Lanzamiento lanzamiento = leido;

        // A null configuration is treated as an already completed phase. The flag is written and
        // the app moves on without creating or writing a results file.
        if (lanzamiento == null) {
            // no hay lanzamiento

            SharedPreferences settings = getApplicationContext().getSharedPreferences(Utils.appname, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // control inicial
            if (origen.equals("inicial")) {
                // commit() writes the flag synchronously, so it is stored before this activity
                // finishes. The Intent to CambioHora with origen 1 is the same one
                // EnvioResultadosIniciales sends after a full questionnaire, so both routes reach
                // that screen in the same way.
                editor.putBoolean("inicial", true);
                editor.commit();
                Intent intent = new Intent(this, CambioHora.class);
                intent.putExtra("origen", 1);
                startActivity(intent);
                finish();
            }

            // control final
            if (origen.equals("final")) {
                editor.putBoolean("final", true);
                editor.commit();
                // borramos la aplicación
                Uri packageUri = Uri.parse("package:elrefen.code");
                // ACTION_DELETE with a "package:" URI for this app's own package asks the system
                // package installer to show its uninstall confirmation. NEW_TASK starts that
                // screen in its own task, and this activity finishes right after.
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(uninstallIntent);
                finish();
            }

        } else if (lanzamiento.preguntas.size() == 0) {
            // no hay preguntas

            SharedPreferences settings = getApplicationContext().getSharedPreferences(Utils.appname, MODE_PRIVATE);
            // This zero-question case repeats the null-configuration handling exactly: same flag,
            // same commit, and the same CambioHora or uninstall ending for each phase.
            SharedPreferences.Editor editor = settings.edit();

            // control inicial
            if (origen.equals("inicial")) {
                editor.putBoolean("inicial", true);
                editor.commit();
                Intent intent = new Intent(this, CambioHora.class);
                intent.putExtra("origen", 1);
                startActivity(intent);
                finish();
            }

            // control final
            if (origen.equals("final")) {
                editor.putBoolean("final", true);
                editor.commit();
                // borramos la aplicación
                Uri packageUri = Uri.parse("package:elrefen.code");
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(uninstallIntent);
                finish();
            }

        } else {


            // obtenemos el número de pregunta recibido en el Bundle
            int numeropregunta = getIntent().getExtras().getInt("cont", 0);

            // Every listener below reads the current question through this shared counter and
            // advances it in place. Setting it from the extra keeps the counter in step with the
            // instance being shown. "cont" defaults to 0, so the first launch of a phase, which
            // carries no index, starts at the first question.
            lanzamiento.contadorpregunta = numeropregunta;

            // comprobamos si se ha definido el fichero de resultados
            // Si no existe, lo incluimos el fichero de resultados
            if (origen.equals("inicial") && Utils.existefichero("resultsinicial") == false) {

                // creamos el fichero de resultados con la fecha del sistema
                Calendar c = Calendar.getInstance();
                // The results file is created only when none exists for the phase, so later
                // questions find it and just append. Its timestamp uses the device's default time
                // zone and a year-month-day_hour-minute-second pattern with no colons or spaces.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                String strDate = sdf.format(c.getTime());

                // Called once per phase run. The initial and final phases each get their own file
                // name, so the two result sets never mix.
                Utils.creaFicheroInicial("resultsinicial", strDate);
            }

            // comprobamos si se ha definido el fichero de resultados
            // Si no existe, lo incluimos el fichero de resultados
            if (origen.equals("final") && Utils.existefichero("resultsfinal") == false) {

                // creamos el fichero de resultados con la fecha del sistema
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                String strDate = sdf.format(c.getTime());

                // Mirror of the initial case for the final phase: same timestamp format, separate
                // "resultsfinal" file.
                Utils.creaFicheroInicial("resultsfinal", strDate);
            }



            // recuperamos la pregunta actual
            final int np = lanzamiento.contadorpregunta;
            // get(np) needs 0 <= np < preguntas.size(). Every OK handler below checks that bound
            // before passing the next index, so only a bad "cont" from elsewhere could fail here.
            // The type checks that follow are separate ifs matched by exact string. A type outside
            // the five handled leaves the screen with only the header and no OK button.
            Pregunta pregunta = lanzamiento.preguntas.get(np);


            // si la pregunta es de tipo Radio...
            if (pregunta.tipo.equals("Radio")) {

                // Definimos título y subtítulo de la pantalla usando Views TextView
                // -----------------------------------------------------------------
                // título
                TextView titulo = new TextView(this);
                // In the Radio layout the title and subtitle go straight into the outer container,
                // outside the ScrollView built next, so they stay visible while a long option list
                // scrolls.
                titulo.setText(pregunta.texto);
                titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
                titulo.setTextColor(Color.parseColor("#676767"));

                layout.addView(titulo);

                // subtítulo
                TextView subtitulo = new TextView(this);
                subtitulo.setText("SELECCIONA UNA OPCIÓN");
                subtitulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                subtitulo.setTextColor(Color.parseColor("#a1a9ab"));
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, not dp, so this spacing changes in visual size with
                // screen density, unlike the dip text sizes.
                params2.setMargins(0, 10, 0, 20);
                subtitulo.setLayoutParams(params2);

                layout.addView(subtitulo);
                // -----------------------------------------------------------------


                // Definimos uso de Scroll view
                // -----------------------------------------------------------------
                final ScrollView scroll = new ScrollView(this);
                // The ScrollView wraps its content height, so a short option list does not stretch
                // to fill the screen.
                scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                // The scrollbar is kept visible instead of fading, which signals that more options
                // lie below the fold.
                scroll.setScrollbarFadingEnabled(false);
                // -----------------------------------------------------------------


                // Definimos uso de Linear layout dentro de Scroll view
                // ---------------------------------------------------------
                final LinearLayout contenedor = new LinearLayout(this);
                contenedor.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                contenedor.setPadding(5, 5, 5, 5);
                contenedor.setOrientation(LinearLayout.VERTICAL);
                // ---------------------------------------------------------


                // Definimos botones
                // ---------------------------------------------------------
                final ToggleButton[] botones = new ToggleButton[pregunta.numrespuestas];

                // Image height is screen width divided by Utils.aspectRatio, rounded; for example
                // a 1080 px wide screen and a ratio of 4 give 270 px. It is computed once and used
                // to size the image of each image answer.
                int altoimagen = Math.round(getApplicationContext().getResources().getDisplayMetrics().widthPixels / Utils.aspectRatio);

                // The loop runs over respuestas while the array is sized by numrespuestas. The
                // rest of this branch assumes the two agree: the listeners and the OK handler walk
                // the whole array.
                for (int i = 0; i < pregunta.respuestas.size(); i++) {

                    botones[i] = new ToggleButton(this);

                    // si las respuestas son de tipo texto...
                    if (pregunta.tiporespuesta == 1) {
                        // setTextOff and setTextOn are given the same label as setText because a
                        // ToggleButton replaces its text with textOn or textOff whenever its state
                        // changes. Without them, tapping an option would swap the answer label for
                        // the default on and off captions.
                        botones[i].setText(pregunta.respuestas.get(i).texto);
                        botones[i].setTextOff(pregunta.respuestas.get(i).texto);
                        botones[i].setTextOn(pregunta.respuestas.get(i).texto);
                    }

                    // si las respuestas son de tipo imagen...
                    if (pregunta.tiporespuesta == 2) {
                        // Image answers use a one-character string whose only character is covered
                        // by an ImageSpan, so the button draws the bitmap, loaded at altoimagen
                        // height, where that character would be. The same span text is set for all
                        // three states so toggling keeps the image.
                        ImageSpan imageSpan = new ImageSpan(this, Utils.LoadBitmapFromFileWithDimensions(pregunta.respuestas.get(i).imagen, altoimagen));
                        SpannableString spanString = new SpannableString("X");
                        spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        botones[i].setText(spanString);
                        botones[i].setTextOff(spanString);
                        botones[i].setTextOn(spanString);
                    }

                    // si las respuestas son de tipo mixto...
                    if (pregunta.tiporespuesta == 3) {
                        ImageSpan imageSpan = new ImageSpan(this, Utils.LoadBitmapFromFileWithDimensions(pregunta.respuestas.get(i).imagen, altoimagen));
                        String sn = pregunta.respuestas.get(i).texto;
                        // Mixed answers put the image span over the first character, then a space,
                        // then the answer text. The span covers only index 0 to 1, so the text
                        // after it still renders normally beside the picture.
                        SpannableString spanString = new SpannableString("X "+sn);
                        spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        botones[i].setText(spanString);
                        botones[i].setTextOff(spanString);
                        botones[i].setTextOn(spanString);
                    }


                    botones[i].setBackgroundResource(R.drawable.botones_style);
                    botones[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                    botones[i].setTextColor(Color.parseColor("#676767"));

                    // A null typeface with NORMAL style resets the button to the default font
                    // without bold, which a ToggleButton otherwise may inherit from its style.
                    botones[i].setTypeface(null,Typeface.NORMAL);

                    //fijamos el ID del botón a la posición que ocupa en el array de botones
                    botones[i].setId(i);
                    botones[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    // Padding is in pixels and asymmetric: 20 on the left, 75 on the right. Label
                    // text is left-aligned and vertically centered by the gravity set just above.
                    botones[i].setPadding(20, 0, 75, 0);

                    // añadimos cada uno de los botones al linear layout dentro de scroll view
                    contenedor.addView(botones[i]);

                    // definimos el listener para cada uno de los botones
                    botones[i].setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                        // Enforces single choice. Checking a button highlights it and unchecks
                        // every other one, and each of those setChecked(false) calls fires that
                        // button's own listener with isChecked false, which resets its colour.
                        // Example with three options and option 1 checked, when the user taps
                        // option 2: option 2 turns blue, the loop unchecks options 0 and 1, and
                        // option 1's listener greys it. Tapping the checked option again unchecks
                        // it and leaves nothing selected, which OK then rejects.
                        // buttonView.getId() works as an array index because each id was set to
                        // the button's position.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // si se está seleccionando el botón...
                            if (isChecked) {
                                // aplicamos estilo resaltado
                                // Obtenemos el id del botón = a la posición del array
                                int posicion = buttonView.getId();
                                botones[posicion].setTextColor(Color.parseColor("#2C88BF"));

                                // desseleccionamos y desresaltamos el resto
                                for (int i=0; i < botones.length; i++) {
                                    if (i != posicion) {
                                        botones[i].setChecked(false);
                                        botones[i].setTextColor(Color.parseColor("#676767"));
                                    }
                                }

                            } else {
                                // quitamos el resaltado al botón
                                // Obtenemos el id del botón = a la posición del array
                                int posicion = buttonView.getId();
                                botones[posicion].setTextColor(Color.parseColor("#676767"));
                            }

                        }
                    });

                }

                // Definimos botón de OK para pasar a la siguiente pregunta
                // --------------------------------------------------------------------
                Button okButton = new Button(this);

                // The OK button goes inside the scrolling container, after the last option, so on
                // long lists the user has to scroll to reach it.
                okButton.setText("OK");
                okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                okButton.setBackgroundResource(R.drawable.botonazul);
                okButton.setTextColor(Color.WHITE);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,50,0,0);
                okButton.setLayoutParams(params);

                // Añadimos el bóton al linear layout dentro de scroll view
                contenedor.addView(okButton);

                // Listener asociado al botón de OK
                okButton.setOnClickListener(new Button.OnClickListener() {
                    // On OK the question id is read through the counter rather than the captured
                    // np. Both hold the same value until this handler increments the counter
                    // further down.
                    @Override
                    public void onClick(View v) {

                        // obtenemos el codigo de la pregunta
                        String key = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;

                        // obtenemos el valor asociado a la respuesta
                        int resultado = -1;
                        // The loop keeps the last checked index. The single-choice listener allows
                        // at most one checked button, so this is the selection, or -1 when nothing
                        // is checked.
                        for (int i=0; i < botones.length; i++)
                            if(botones[i].isChecked())
                                resultado = i;

                        // si hay seleccionada una opción
                        if (resultado != -1) {

                            // obtenemos el valor associado a la respuesta seleccionada
                            int valor = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(resultado).valor;

                            // The stored answer is the configured valor of the chosen respuesta,
                            // not its position. Index 2, for example, records whatever number the
                            // configuration gives that answer. It is written only to the file of
                            // the current phase.
                            Log.d(Utils.appname, "valor seleccionado: " + valor);

                            // almacenamos el resultado
                            if (origen.equals("inicial"))
                                Utils.escribeRespuestaFichero("resultsinicial", key, valor);

                            // almacenamos el resultado
                            if (origen.equals("final"))
                                Utils.escribeRespuestaFichero("resultsfinal", key, valor);

                            // comprobamos si la respuesta afecta al flujo de preguntas
                            if (key.equals("D63_SituacionLaboral"))
                                if (valor != 1)
                                    lanzamiento.contadorpregunta += 1;

                            // Branching: when the answer to "D63_SituacionLaboral" is any valor
                            // other than 1, or the answer to "D83_Radioterapia" is valor 3, the
                            // counter gets an extra +1 before the normal advance. Example: at
                            // index 5, a D63 answer of 2 moves the counter to 7, so the question
                            // at index 6 is never shown and has nothing written for it.
                            if (key.equals("D83_Radioterapia"))
                                if (valor == 3)
                                    lanzamiento.contadorpregunta += 1;


                            // pasamos a la siguiente pregunta
                            lanzamiento.contadorpregunta += 1;

                            // While questions remain, a new instance is started with the advanced
                            // index and the same "tipo", and this one finishes so only one
                            // question screen is alive at a time. After the last question the
                            // counter is reset to 0 and the phase's upload task takes over. This
                            // activity then stays on screen until that task's onPostExecute
                            // finishes it.
                            if (lanzamiento.contadorpregunta < lanzamiento.preguntas.size()) {
                                Intent intent = new Intent(VisorPreguntaInicial.this, VisorPreguntaInicial.class);
                                intent.putExtra("cont", lanzamiento.contadorpregunta);
                                intent.putExtra("tipo", origen);
                                startActivity(intent);
                                finish();

                            } else {
                                // ya no hay más preguntas

                                lanzamiento.contadorpregunta = 0;

                                // subimos resultados iniciales
                                if (origen.equals("inicial"))
                                    new EnvioResultadosIniciales().execute("");

                                // subimos resultados finales
                                if (origen.equals("final"))
                                    new EnvioResultadosFinales().execute("");
                            }

                        } else {
                            // el usuario no ha seleccionado una opción
                            Toast toast1 = Toast.makeText(VisorPreguntaInicial.this,
                                    "Debes seleccionar una opción", Toast.LENGTH_LONG);
                            // Nothing is written and the counter does not move, so the user stays
                            // on the same question until one option is checked.
                            toast1.show();
                        }
                    }
                });
                // --------------------------------------------------------------------


                // añadimos el linear layout (con los botones y el OK) al scroll view
                scroll.addView(contenedor);

                // añadimos el scroll view al layout principal
                layout.addView(scroll);

            }



            // si la pregunta es de tipo Texto...
            if (pregunta.tipo.equals("Texto")) {

                // Definimos uso de Relative layout
                // ---------------------------------------------------------
                RelativeLayout contenedor = new RelativeLayout(this);
                // Free-text questions use a RelativeLayout filling the screen. The title gets no
                // position rule and so sits at the top-left, the text box is centered vertically,
                // and OK is pinned to the bottom.
                contenedor.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                contenedor.setPadding(5, 5, 5, 5);

                // ---------------------------------------------------------
                // título
                TextView titulo = new TextView(this);
                // This title has no id and no rules, and no other view is positioned relative to
                // it.
                titulo.setText(pregunta.texto);
                titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
                titulo.setTextColor(Color.parseColor("#676767"));
                contenedor.addView(titulo);


                // Definimos la caja de texto
                // ---------------------------------------------------------
                final EditText campoTexto = new EditText(this);
                // setSingleLine(false) allows line breaks, and together with top-left gravity and
                // a vertical scrollbar the field behaves as a multi-line box.
                campoTexto.setSingleLine(false);
                campoTexto.setGravity(Gravity.TOP | Gravity.LEFT);
                campoTexto.setBackgroundResource(R.drawable.cuadrotextog);
                campoTexto.setVerticalScrollBarEnabled(true);
                campoTexto.setTextColor(Color.parseColor("#b6b6b6"));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // CENTER_VERTICAL places the box mid-screen whatever the title's height.
                params.addRule(RelativeLayout.CENTER_VERTICAL);

                campoTexto.setLayoutParams(params);
                contenedor.addView(campoTexto);



                // --------------------------------------------------------------------
                final Button okButton = new Button(this);
                // The OK button is set up the same way as in the other branches, but pinned to the
                // bottom of the RelativeLayout.
                okButton.setText("OK");
                okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                okButton.setBackgroundResource(R.drawable.botonazul);
                okButton.setTextColor(Color.WHITE);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(0, 40, 0, 10);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                okButton.setLayoutParams(params2);

                // Añadimos el botón al relative
                contenedor.addView(okButton);

                // Lisener del botón de OK
                okButton.setOnClickListener(new Button.OnClickListener() {
                    // The Texto OK handler has no validation. Whatever is in the box, including an
                    // empty string, is written as the answer, and the flow always advances.
                    @Override
                    public void onClick(View v) {

                        // obtenemos el codigo de la pregunta
                        String key = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;

                        // getText().toString() takes the raw text as typed, with no trimming or
                        // length limit before it is written to the file.
                        String resultado = campoTexto.getText().toString();

                        Log.d(Utils.appname, "texto escrito: " + resultado);

                        // almacenamos el resultado
                        if (origen.equals("inicial"))
                            Utils.escribeRespuestaFichero("resultsinicial", key, resultado);

                        // almacenamos el resultado
                        if (origen.equals("final"))
                            Utils.escribeRespuestaFichero("resultsfinal", key, resultado);

                        // pasamos a la siguiente pregunta
                        lanzamiento.contadorpregunta += 1;

                        // Text answers never trigger a skip: the counter advances by exactly one,
                        // followed by the same next-question-or-upload decision as the other
                        // types.
                        if (lanzamiento.contadorpregunta < lanzamiento.preguntas.size()) {
                            Intent intent = new Intent(VisorPreguntaInicial.this, VisorPreguntaInicial.class);
                            intent.putExtra("cont", lanzamiento.contadorpregunta);
                            intent.putExtra("tipo", origen);
                            startActivity(intent);
                            finish();

                        } else {
                            // ya no hay más preguntas

                            lanzamiento.contadorpregunta = 0;

                            // subimos resultados iniciales
                            if (origen.equals("inicial"))
                                new EnvioResultadosIniciales().execute("");

                            // subimos resultados finales
                            if (origen.equals("final"))
                                new EnvioResultadosFinales().execute("");
                        }

                    }
                });
                // --------------------------------------------------------------------

                // añadimos el contenedor el panel principal
                layout.addView(contenedor);

            }



            // si la pregunta es de tipo Slider...
            if (pregunta.tipo.equals("Slider")) {

                // Definimos uso de Relative layout
                // ---------------------------------------------------------
                final RelativeLayout contenedor = new RelativeLayout(this);
                // The slider screen is a full-size RelativeLayout. The views below are placed
                // relative to one another through the ids assigned from R.id.
                contenedor.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                contenedor.setPadding(5, 5, 5, 5);

                // título
                TextView titulo = new TextView(this);
                // The title needs an id so the value label can be positioned BELOW it.
                titulo.setId(R.id.id1);
                titulo.setText(pregunta.texto);
                titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
                titulo.setTextColor(Color.parseColor("#676767"));
                contenedor.addView(titulo);


                // etiqueta de valor seleccionado
                final TextView labelvalor = new TextView(getApplicationContext());
                // This label starts empty, and that empty text doubles as the "nothing chosen yet"
                // marker that the OK handler checks. It is created with the application context
                // rather than the activity.
                labelvalor.setId(R.id.id5);
                labelvalor.setText("");
                labelvalor.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                labelvalor.setTextColor(Color.parseColor("#2C88BF"));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 50, 0, 10);
                // The label sits centered under the title, and both kinds of end markers below are
                // placed under it.
                params.addRule(RelativeLayout.BELOW, titulo.getId());
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                labelvalor.setLayoutParams(params);
                contenedor.addView(labelvalor);


                // Definimos el slider
                // ------------------------------------------------------------------------------
                final SeekBar barra = new SeekBar(this);
                barra.setId(R.id.id2);
                // max = numrespuestas - 1 makes every progress value a valid index into
                // respuestas. Five answers, for example, give positions 0 to 4.
                barra.setMax(pregunta.numrespuestas-1);
                // The change listener is attached later, so setting the starting position here
                // does not fill the value label. The label stays empty until the user moves the
                // bar.
                barra.setProgress(0);

                barra.setProgressDrawable(getResources().getDrawable( R.drawable.progress_bar ) );


                // si las respuestas son de tipo texto...
                if (pregunta.tiporespuesta == 1) {

                    // etiqueta izquierda
                    TextView labelinizquierda = new TextView(this);
                    labelinizquierda.setId(R.id.id3);
                    // Text sliders show only the two extreme answers: the text of the first at the
                    // left, and further down the last at the right. The answers in between appear
                    // only through the value label.
                    labelinizquierda.setText(pregunta.respuestas.get(0).texto);
                    labelinizquierda.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    labelinizquierda.setTextColor(Color.parseColor("#676767"));

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    // Both end labels sit under the value label with a 40 px top margin, one
                    // aligned to the parent's left edge and the other to its right.
                    params2.setMargins(0, 40, 0, 10);
                    params2.addRule(RelativeLayout.BELOW, labelvalor.getId());
                    params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    labelinizquierda.setLayoutParams(params2);
                    contenedor.addView(labelinizquierda);



                    // etiqueta derecha
                    TextView labelinderecha = new TextView(this);
                    labelinderecha.setId(R.id.id4);
                    // The right-hand label reads index numrespuestas - 1, the answer that matches
                    // the bar's maximum.
                    labelinderecha.setText(pregunta.respuestas.get(pregunta.numrespuestas-1).texto);
                    labelinderecha.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    labelinderecha.setTextColor(Color.parseColor("#676767"));

                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    params3.setMargins(0, 40, 0, 10);
                    params3.addRule(RelativeLayout.BELOW, labelvalor.getId());
                    params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    labelinderecha.setLayoutParams(params3);
                    contenedor.addView(labelinderecha);


                    // barra de deslizamiento
                    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    params4.setMargins(0, 10, 0, 10);
                    // In the text variant the bar goes below the left label, which shares its
                    // vertical position with the right one.
                    params4.addRule(RelativeLayout.BELOW, labelinizquierda.getId());
                    barra.setLayoutParams(params4);

                }


                // si las respuestas son de tipo imagen...
                if (pregunta.tiporespuesta == 2) {

                    // obtenemos el width de la pantalla para calcular el tamaño de las imagenes
                    int screenwidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                    // Image side = screen width / 3 - 100, clamped to 50 to 250 px. For example
                    // 1080 px gives 260, clamped to 250; 480 px gives 60; 300 px gives 0, raised
                    // to 50. The clamp keeps the three images visible on narrow screens and caps
                    // their size on wide ones.
                    int dimlado = screenwidth / 3 - 100;

                    // limitamos el tamaño de las imagenes entre 50 y 250
                    if (dimlado > 250) dimlado = 250;
                    // The lower bound also covers screens so narrow that the formula would give
                    // zero or a negative size.
                    if (dimlado < 50) dimlado = 50;

                    // imagen izquierda
                    ImageView imageinizquierda = new ImageView(this);
                    imageinizquierda.setId(R.id.id6);
                    imageinizquierda.setImageDrawable(Utils.LoadImageFromFile(pregunta.respuestas.get(0).imagen));

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            dimlado,
                            dimlado);
                    params2.setMargins(0, 40, 0, 10);
                    params2.addRule(RelativeLayout.BELOW, labelvalor.getId());
                    params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    imageinizquierda.setLayoutParams(params2);
                    contenedor.addView(imageinizquierda);


                    // imagen central
                    ImageView imagecentral = new ImageView(this);
                    imagecentral.setId(R.id.id7);
                    // The middle image comes from index numrespuestas / 2, using integer division:
                    // 5 answers give index 2, the true middle, and 4 answers give index 2, just
                    // right of centre.
                    imagecentral.setImageDrawable(Utils.LoadImageFromFile(pregunta.respuestas.get(pregunta.numrespuestas/2).imagen));

                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                            dimlado,
                            dimlado);
                    params3.setMargins(0, 40, 0, 10);
                    params3.addRule(RelativeLayout.BELOW, labelvalor.getId());
                    params3.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    imagecentral.setLayoutParams(params3);
                    contenedor.addView(imagecentral);


                    // imagen derecha
                    ImageView imageinderecha = new ImageView(this);
                    imageinderecha.setId(R.id.id8);
                    imageinderecha.setImageDrawable(Utils.LoadImageFromFile(pregunta.respuestas.get(pregunta.numrespuestas-1).imagen));

                    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                            dimlado,
                            dimlado);
                    params4.setMargins(0, 40, 0, 10);
                    params4.addRule(RelativeLayout.BELOW, labelvalor.getId());
                    params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    imageinderecha.setLayoutParams(params4);
                    contenedor.addView(imageinderecha);


                    // barra de deslizamiento
                    RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    params5.setMargins(0, 10, 0, 10);
                    // All three images share the same size and top margin, so placing the bar
                    // below the central one also places it below the other two.
                    params5.addRule(RelativeLayout.BELOW, imagecentral.getId());
                    barra.setLayoutParams(params5);

                }

                // The bar is added after whichever branch ran has given it its layout parameters,
                // so its BELOW rule refers to views already in the container.
                contenedor.addView(barra);
                // ------------------------------------------------------------------------------


                // añadimos un listener para cuando cambie el deslizador
                barra.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Shows the configured valor for the current position. For example, moving to
                    // progress 3 shows respuestas.get(3).valor. The label is detached and
                    // reattached around the text change, and its stored layout parameters return
                    // it to the same place under the title. Once the first move has filled the
                    // label, it stays non-empty for the rest of this screen.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // eliminamos la etiqueta actual
                        contenedor.removeView(labelvalor);

                        // actualizamos el valor seleccionado en la etiqueta
                        int valor = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(progress).valor;
                        labelvalor.setText("Valor seleccionado: "+valor);
                        contenedor.addView(labelvalor);

                    }

                    // The two touch callbacks have empty bodies. Only value changes matter here,
                    // and SeekBar's listener interface requires all three methods.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });


                // Definimos botón de OK para pasar a la siguiente pregunta
                // --------------------------------------------------------------------
                final Button okButton = new Button(this);
                // The slider's OK button is pinned to the bottom like the one on the text screen.
                okButton.setText("OK");
                okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                okButton.setBackgroundResource(R.drawable.botonazul);
                okButton.setTextColor(Color.WHITE);

                RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                params6.setMargins(0, 40, 0, 10);
                params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                okButton.setLayoutParams(params6);

                // añadimos el botón al relative
                contenedor.addView(okButton);

                // Lisener del botono de OK
                okButton.setOnClickListener(new OnClickListener() {
                    // The Slider OK handler accepts the answer only once the value label has text,
                    // which happens after the bar has been moved at least once. Pressing OK before
                    // that shows the toast instead of silently storing the first answer.
                    @Override
                    public void onClick(View v) {

                        String textovalor = labelvalor.getText().toString();

                        if (textovalor.length() > 0) {
                            // obtenemos el codigo de la pregunta
                            String key = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;

                            // obtenemos la posición del slider
                            int posicion = barra.getProgress();

                            // The value is read again from the bar position instead of being
                            // parsed from the label, so the label text is display only.
                            int valor = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(posicion).valor;

                            Log.d(Utils.appname, "slider seleccionado: " + valor);

                            // almacenamos el resultado
                            if (origen.equals("inicial"))
                                Utils.escribeRespuestaFichero("resultsinicial", key, valor);

                            // almacenamos el resultado
                            if (origen.equals("final"))
                                Utils.escribeRespuestaFichero("resultsfinal", key, valor);

                            // pasamos a la siguiente pregunta
                            lanzamiento.contadorpregunta += 1;

                            // Slider answers have no skip rules: a plain +1 advance, then the same
                            // restart-or-upload decision.
                            if (lanzamiento.contadorpregunta < lanzamiento.preguntas.size()) {
                                Intent intent = new Intent(VisorPreguntaInicial.this, VisorPreguntaInicial.class);
                                intent.putExtra("cont", lanzamiento.contadorpregunta);
                                intent.putExtra("tipo", origen);
                                startActivity(intent);
                                finish();

                            } else {
                                // ya no hay más preguntas

                                lanzamiento.contadorpregunta = 0;

                                // subimos resultados iniciales
                                if (origen.equals("inicial"))
                                    new EnvioResultadosIniciales().execute("");

                                // subimos resultados finales
                                if (origen.equals("final"))
                                    new EnvioResultadosFinales().execute("");
                            }

                        } else {
                            // el usuario no ha seleccionado un valor
                            Toast toast1 = Toast.makeText(VisorPreguntaInicial.this,
                                    "Debes seleccionar un valor", Toast.LENGTH_LONG);
                            toast1.show();
                        }
                    }
                });
                // --------------------------------------------------------------------


                // Añadimos RelativeLayout al panel principal
                layout.addView(contenedor);

            }



            // si la pregunta es de tipo Check...
            if (pregunta.tipo.equals("Check")) {

                // Definimos título y subtítulo de la pantalla usando Views TextView
                // -----------------------------------------------------------------
                // título
                TextView titulo = new TextView(this);
                // The Check layout mirrors Radio: title and subtitle go directly into the outer
                // layout, and the toggles and OK sit in a scrolling container.
                titulo.setText(pregunta.texto);
                titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
                titulo.setTextColor(Color.parseColor("#676767"));

                layout.addView(titulo);


                // subtítulo
                TextView subtitulo = new TextView(this);
                subtitulo.setText("SELECCIONA LAS OPCIONES");
                subtitulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                subtitulo.setTextColor(Color.parseColor("#a1a9ab"));
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(0, 10, 0, 20);
                subtitulo.setLayoutParams(params2);

                layout.addView(subtitulo);
                // -----------------------------------------------------------------


                // Definimos uso de Scroll view
                // -----------------------------------------------------------------
                ScrollView scroll = new ScrollView(this);
                scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                // The scrollbar stays visible, as in the Radio list.
                scroll.setScrollbarFadingEnabled(false);
                // -----------------------------------------------------------------


                // Definimos uso de Linear layout dentro de Scroll view
                // ---------------------------------------------------------
                LinearLayout contenedor = new LinearLayout(this);
                contenedor.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                contenedor.setPadding(5, 5, 5, 5);
                contenedor.setOrientation(LinearLayout.VERTICAL);
                // ---------------------------------------------------------


                // Definimos botones
                // ---------------------------------------------------------
                final ToggleButton[] botones = new ToggleButton[pregunta.numrespuestas];

                // Image height for image answers is computed the same way as in Radio: screen
                // width over Utils.aspectRatio.
                int altoimagen = Math.round(getApplicationContext().getResources().getDisplayMetrics().widthPixels / Utils.aspectRatio);

                // Options are built the same way as in Radio, with text, image or mixed span
                // labels and the id set to the array index. Only the listener differs.
                for (int i = 0; i < pregunta.respuestas.size(); i++) {

                    botones[i] = new ToggleButton(this);

                    // si las respuestas son de tipo texto...
                    if (pregunta.tiporespuesta == 1) {
                        botones[i].setText(pregunta.respuestas.get(i).texto);
                        botones[i].setTextOff(pregunta.respuestas.get(i).texto);
                        botones[i].setTextOn(pregunta.respuestas.get(i).texto);
                    }

                    // si las respuestas son de tipo imagen...
                    if (pregunta.tiporespuesta == 2) {
                        ImageSpan imageSpan = new ImageSpan(this, Utils.LoadBitmapFromFileWithDimensions(pregunta.respuestas.get(i).imagen, altoimagen));
                        SpannableString spanString = new SpannableString("X");
                        spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        botones[i].setText(spanString);
                        botones[i].setTextOff(spanString);
                        botones[i].setTextOn(spanString);
                    }

                    // si las respuestas son de tipo mixto...
                    if (pregunta.tiporespuesta == 3) {
                        ImageSpan imageSpan = new ImageSpan(this, Utils.LoadBitmapFromFileWithDimensions(pregunta.respuestas.get(i).imagen, altoimagen));
                        String sn = pregunta.respuestas.get(i).texto;
                        SpannableString spanString = new SpannableString("X "+sn);
                        spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        botones[i].setText(spanString);
                        botones[i].setTextOff(spanString);
                        botones[i].setTextOn(spanString);
                    }


                    botones[i].setBackgroundResource(R.drawable.botones_style);
                    botones[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                    botones[i].setTextColor(Color.parseColor("#676767"));

                    botones[i].setTypeface(null,Typeface.NORMAL);
                    //fijamos el ID del botón a la posición que ocupa en el array de botones
                    botones[i].setId(i);
                    botones[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    botones[i].setPadding(20, 0, 75, 0);

                    // añadimos cada uno de los botones al linear layout dentro de scroll view
                    contenedor.addView(botones[i]);

                    // definimos el listener para cada uno de los botones
                    botones[i].setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                        // Multiple choice: each toggle only recolours itself. Nothing unchecks the
                        // others, so any number of options can be selected at once.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // si se está seleccionando el botón...
                            if (isChecked) {
                                // aplicamos estilo resaltado
                                // Obtenemos el id del botón = a la posición del array
                                int posicion = buttonView.getId();
                                botones[posicion].setTextColor(Color.parseColor("#2C88BF"));

                            } else {
                                // quitamos el resaltado al botón
                                // Obtenemos el id del botón = a la posición del array
                                int posicion = buttonView.getId();
                                botones[posicion].setTextColor(Color.parseColor("#676767"));
                            }

                        }
                    });

                }

                // Definimos botón de OK para pasar a la siguiente pregunta
                // --------------------------------------------------------------------
                Button okButton = new Button(this);

                // The Check OK button sits at the end of the scrolling list, with the same look
                // and spacing as the Radio one.
                okButton.setText("OK");
                okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                okButton.setBackgroundResource(R.drawable.botonazul);
                okButton.setTextColor(Color.WHITE);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,50,0,0);
                okButton.setLayoutParams(params);

                // Añadimos el bóton al linear layout dentro de scroll view
                contenedor.addView(okButton);

                // Listener asociado al botón de OK
                okButton.setOnClickListener(new Button.OnClickListener() {
                    // The Check OK handler gathers every checked position in ascending order and
                    // refuses to continue when the list is empty.
                    @Override
                    public void onClick(View v) {

                        // obtenemos el codigo de la pregunta
                        String key = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;

                        // obtenemos el valor asociado a la respuesta
                        List<Integer> resultados = new ArrayList<Integer>();
                        for (int i=0; i < botones.length; i++)
                            if(botones[i].isChecked())
                                resultados.add(i);

                        // si hay seleccionada una opción
                        if (resultados.size() > 0) {

                            // obtenemos los valores associados a las respuestas seleccionadas
                            String data = "";
                            // The selected answers' valor numbers are joined with "*" in position
                            // order. Checking positions 0 and 2 whose valores are 4 and 10
                            // produces "4*10". A single selection produces the bare number with no
                            // separator.
                            for (int resultado: resultados) {
                                if (data.isEmpty())
                                    data = Integer.toString(lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(resultado).valor);
                                else
                                    data = data + "*" + Integer.toString(lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(resultado).valor);
                            }

                            // The joined string is written as one answer under the question id in
                            // the current phase's file.
                            Log.d(Utils.appname, "valor seleccionado: " + data);

                            // almacenamos el resultado
                            if (origen.equals("inicial"))
                                Utils.escribeRespuestaFichero("resultsinicial", key, data);

                            // almacenamos el resultado
                            if (origen.equals("final"))
                                Utils.escribeRespuestaFichero("resultsfinal", key, data);

                            // comprobamos si la respuesta afecta al flujo de preguntas
                            if (key.equals("D77_TtoBasalDIO") && !data.contains("10"))
                                lanzamiento.contadorpregunta += 1;

                            // Branching on the joined string: under "D77_TtoBasalDIO" the next
                            // question is skipped unless the string contains "10", and under
                            // "D80_TtoIrruptivoDIO" unless it contains "4". contains() tests
                            // substrings of the whole "*"-joined text, not individual values.
                            if (key.equals("D80_TtoIrruptivoDIO") && !data.contains("4"))
                                lanzamiento.contadorpregunta += 1;


                            // pasamos a la siguiente pregunta
                            lanzamiento.contadorpregunta += 1;

                            // The same continuation as the other types: restart with the new index
                            // while questions remain, otherwise reset the counter and upload.
                            if (lanzamiento.contadorpregunta < lanzamiento.preguntas.size()) {
                                Intent intent = new Intent(VisorPreguntaInicial.this, VisorPreguntaInicial.class);
                                intent.putExtra("cont", lanzamiento.contadorpregunta);
                                intent.putExtra("tipo", origen);
                                startActivity(intent);
                                finish();

                            } else {
                                // ya no hay más preguntas

                                lanzamiento.contadorpregunta = 0;

                                // subimos resultados iniciales
                                if (origen.equals("inicial"))
                                    new EnvioResultadosIniciales().execute("");

                                // subimos resultados finales
                                if (origen.equals("final"))
                                    new EnvioResultadosFinales().execute("");
                            }

                        } else {
                            // el usuario no ha seleccionado una opción
                            Toast toast1 = Toast.makeText(VisorPreguntaInicial.this,
                                    "Debes seleccionar al menos una opción", Toast.LENGTH_LONG);
                            toast1.show();
                        }
                    }
                });
                // --------------------------------------------------------------------


                // añadimos el linear layout (con los botones y el OK) al scroll view
                scroll.addView(contenedor);

                // añadimos el scroll view al layout principal
                layout.addView(scroll);

            }



            // si la pregunta es de tipo hora...
            if (pregunta.tipo.equals("Tiempo")) {

                // Definimos uso de Relative layout
                // ---------------------------------------------------------
                RelativeLayout contenedor = new RelativeLayout(this);
                // Duration questions use a RelativeLayout. The title is at the top with the
                // subtitle below it, the picker is centered vertically, a caption sits above the
                // picker, and OK is at the bottom.
                contenedor.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                contenedor.setPadding(5, 5, 5, 5);

                // título
                TextView titulo = new TextView(this);
                // The id lets the subtitle be positioned BELOW the title.
                titulo.setId(R.id.id1);
                titulo.setText(pregunta.texto);
                titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
                titulo.setTextColor(Color.parseColor("#676767"));
                contenedor.addView(titulo);

                // subtítulo
                TextView subtitulo = new TextView(this);
                // Unlike the Radio and Check subtitles, this one is in a RelativeLayout, so it
                // needs an explicit BELOW rule instead of relying on add order.
                subtitulo.setText("DESLIZA HACIA ARRIBA O ABAJO PARA SELECCIONAR");
                subtitulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                subtitulo.setTextColor(Color.parseColor("#a1a9ab"));
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(0, 10, 0, 20);
                params2.addRule(RelativeLayout.BELOW, titulo.getId());

                subtitulo.setLayoutParams(params2);
                contenedor.addView(subtitulo);


                // definimos selector de hora
                ContextThemeWrapper ctw =
                        new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                // The picker is built on a ContextThemeWrapper with a Holo light dialog theme, so
                // it takes its look from that theme rather than from the activity's. It needs an
                // id so the caption can be placed ABOVE it.
                final TimePicker picker = new TimePicker(ctw);
                picker.setId(R.id.id3);

                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Vertical centering keeps the picker mid-screen whatever the title's length.
                params3.addRule(RelativeLayout.CENTER_VERTICAL);

                picker.setLayoutParams(params3);
                // The picker is in 24-hour mode and starts at 1:00. Unlike the slider, OK is
                // accepted without any change, so an untouched picker records one hour.
                picker.setIs24HourView(true);

                picker.setCurrentHour(1);
                picker.setCurrentMinute(0);
                contenedor.addView(picker);


                // etiqueta horas y minutos
                TextView labelhoras = new TextView(this);
                labelhoras.setText("HORAS Y MINUTOS");
                labelhoras.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                labelhoras.setTextColor(Color.parseColor("#676767"));
                labelhoras.setGravity(Gravity.CENTER_HORIZONTAL);

                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // The "hours and minutes" caption is attached ABOVE the picker, so it follows the
                // picker when the picker is re-centered.
                params4.addRule(RelativeLayout.ABOVE, picker.getId());
                labelhoras.setLayoutParams(params4);
                contenedor.addView(labelhoras);


                // --------------------------------------------------------------------
                Button okButton = new Button(this);
                okButton.setText("OK");
                okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                okButton.setBackgroundResource(R.drawable.botonazul);
                okButton.setTextColor(Color.WHITE);

                RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                params5.setMargins(0,40,0,10);
                // OK is pinned to the bottom of the container with a 40 px top margin.
                params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                okButton.setLayoutParams(params5);

                // añadimos el botón al relative
                contenedor.addView(okButton);

                // Listener del botón de OK
                okButton.setOnClickListener(new OnClickListener() {
                    // The Tiempo OK handler stores the picker value as hour, a colon and minute,
                    // each without zero padding: 1 hour 5 minutes becomes "1:5", and 12 hours 30
                    // minutes becomes "12:30".
                    @Override
                    public void onClick(View v) {

                        // obtenemos el codigo de la pregunta
                        String key = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;

                        // getCurrentHour and getCurrentMinute return Integer objects, which
                        // Integer.toString unboxes, so the result is always two plain numbers.
                        String data = Integer.toString(picker.getCurrentHour())+":"+Integer.toString(picker.getCurrentMinute());

                        Log.d(Utils.appname, "tiempo escrito: " + data);

                        // almacenamos el resultado
                        if (origen.equals("inicial"))
                            Utils.escribeRespuestaFichero("resultsinicial", key, data);

                        // almacenamos el resultado
                        if (origen.equals("final"))
                            Utils.escribeRespuestaFichero("resultsfinal", key, data);

                        // pasamos a la siguiente pregunta
                        lanzamiento.contadorpregunta += 1;

                        // Duration answers never skip. The counter advances by one, then the flow
                        // restarts this activity or starts the upload.
                        if (lanzamiento.contadorpregunta < lanzamiento.preguntas.size()) {
                            Intent intent = new Intent(VisorPreguntaInicial.this, VisorPreguntaInicial.class);
                            intent.putExtra("cont", lanzamiento.contadorpregunta);
                            intent.putExtra("tipo", origen);
                            startActivity(intent);
                            finish();

                        } else {
                            // ya no hay más preguntas

                            lanzamiento.contadorpregunta = 0;

                            // subimos resultados iniciales
                            if (origen.equals("inicial"))
                                new EnvioResultadosIniciales().execute("");

                            // subimos resultados finales
                            if (origen.equals("final"))
                                new EnvioResultadosFinales().execute("");
                        }

                    }
                });
                // --------------------------------------------------------------------

                // Añadimos RelativeLayout al panel principal
                layout.addView(contenedor);

            }

        }

    }



    /*
     * Método onUserLeaveHint
     * --------------------------------------------------------------------------------------
     * Este método capta el evento de salir de la aplicación y cierra la actividad.
     */
    @Override 
    protected void onUserLeaveHint() {
    
    	// Leaving the app, for example with Home, finishes this question screen. The index was
    	// only ever kept in the Intent and the counter, so the current question and anything typed
    	// into it are dropped.
    	finish();
    	
    	} 
    // --------------------------------------------------------------------------------------




    /* Anulamos el botón de back */
	@Override
	  public void onBackPressed() {
		    // Back does nothing, so the user cannot step back to an earlier question or leave the
		    // questionnaire this way. Each earlier question screen has already finished, so there
		    // would be nothing to return to anyway.
		    return;
		}




    /*
     * EnvioResultadosIniciales
	 * --------------------------------------------------------------------------------------
	 * Esta clase cierra el fichero de resultados inicial, actualiza en el SharedPreferences el
     * estado inicial, sube los resultados si hay conexión y muestra la pantalla CambioHora
	 */
	private class EnvioResultadosIniciales extends AsyncTask<String, Void, Integer>  {

		/**
		 * Runs on the UI thread before the background step. The results file is closed first, so
		 * the upload in doInBackground reads a finished file. The "inicial" flag is then
		 * committed, marking the phase done whether or not the upload later succeeds.
		 */
		protected void onPreExecute () {

            // ya hemos superado el tratamiento inicial

            // cerramos el fichero de resultados inicial
            Utils.cerrarFicheroResultados("resultsinicial");

            // Escribimos en las preferencias del sistema para indicar que ya está todo OK
            SharedPreferences settings = getApplicationContext().getSharedPreferences(Utils.appname, MODE_PRIVATE);
            // Same preferences name and key as the no-question shortcut in onCreate, so both
            // routes leave the same completion marker.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("inicial", true);
            editor.commit();

		}

        /**
         * Uploads only when Utils.isOnline reports connectivity. Offline, nothing is sent here and
         * the closed file is all that remains of the answers.
         */
        protected Integer doInBackground (String... params) {

            // si hay conectividad con internet
            if (Utils.isOnline(getApplicationContext())) {

                // cargamos en el servidor los resultados
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                // The StrictMode policy is relaxed to permit everything on the thread running this
                // method before the upload call.
                StrictMode.setThreadPolicy(policy);

                // Sends the closed initial results file through Utils.almacenarResultados, passing
                // the fixed second argument "2".
                Utils.almacenarResultados("resultsinicial", "2");

            }

            // The result value carries no information: it is always null and onPostExecute ignores
            // it.
            return null;
        }

		/**
		 * Runs on the UI thread after the background step, whether the device was online or the
		 * upload succeeded. It opens CambioHora with origen 1, exactly like the shortcut for a
		 * missing configuration, and finishes the last question screen.
		 */
		protected void onPostExecute (Integer result) {

            // Mostramos la pantalla de cambio de hora
            Intent intent = new Intent(VisorPreguntaInicial.this, CambioHora.class);
            intent.putExtra("origen", 1);
            startActivity(intent);
            finish();


		}
	
	}




    /*
     * EnvioResultadosFinales
     * --------------------------------------------------------------------------------------
     * Esta clase actualiza en el SharePreferences el estado de la app duspués de un
     * tratamiento final y muestra la pantalla del sistema para desinstalar la aplicación
     */
    private class EnvioResultadosFinales extends AsyncTask<String, Void, Integer>  {

        /**
         * Same order as the initial task: the final results file is closed and the "final" flag
         * committed on the UI thread before any upload is attempted.
         */
        protected void onPreExecute () {
            // cerramos el fichero de resultados final
            Utils.cerrarFicheroResultados("resultsfinal");

            SharedPreferences settings = getApplicationContext().getSharedPreferences(Utils.appname, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("final", true);
            editor.commit();

        }

        /**
         * Connectivity-gated upload of "resultsfinal", with the same StrictMode relaxation and the
         * same argument as the initial upload.
         */
        protected Integer doInBackground (String... params) {

            // si hay conectividad con internet
            if (Utils.isOnline(getApplicationContext())) {

                // cargamos en el servidor los resultados
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                // Like the initial case, with no connection this step is skipped and the flow
                // continues straight to onPostExecute.
                Utils.almacenarResultados("resultsfinal", "2");

            }

            return null;
        }

        /**
         * Ends the final phase by asking the system to uninstall this app's own package, the same
         * request onCreate makes when no final questions exist. The activity finishes right after
         * launching that screen.
         */
        protected void onPostExecute (Integer result) {

            // borramos la aplicación
            Uri packageUri = Uri.parse("package:elrefen.code");
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(uninstallIntent);
            finish();

        }

    }



}
