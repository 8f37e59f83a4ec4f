package elrefen.code;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Date;
import java.util.List;

public class VisorPregunta extends AppCompatActivity {
    /**
     * Builds the screen for the current question of the current launch. The screen is built
     * entirely in code on R.layout.fondo, and each answered question starts a new instance of this
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);



        // Fullscreen is requested before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.cabeceragris);
        actionBar.setDisplayUseLogoEnabled(true);


        setContentView(R.layout.fondo);

        final LinearLayout layout = findViewById(R.id.layoutfondo);

        Log.d(Utils.appname, "Demanda: " + Receiver_BootCompleted.demanda);

        // Configuration and question data live in static fields. An empty launch list together
        // with no on-demand launch means they were lost, for example after the process restarted,
        // so both files are parsed again before use.
        if (Receiver_BootCompleted.config.lanzamientos.size()==0 && Receiver_BootCompleted.config.demanda==null) {

            Utils.parsearficheroconfiguracion("conf",getApplicationContext());
            Utils.parsearfichero("datos");
        }

        //buscamos el lanzamiento correspondiente
        final Lanzamiento lanzamiento;
        // In on-demand mode the single configured on-demand launch is used and "cont" is ignored.
        // Otherwise the launch is chosen by the index passed in the intent.
        if (Receiver_BootCompleted.demanda) {
            lanzamiento = Receiver_BootCompleted.config.demanda;

        } else {

            // The launch index arrives as the "cont" extra and defaults to 0 when the key is
            // absent.
            final int contador = getIntent().getExtras().getInt("cont",0);
            //ponemos que el lanzamiento ha sido contestado=true en la shared preferences
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(Utils.appname, android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Date ahora = new Date();
            // The key is "contestado" + the date as dd/MM/yyyy + the launch index. The launch is
            // marked answered as soon as any of its questions opens, not when the questionnaire
            // ends. Each re-launch for the next question writes the same key again.
            String hoy = new SimpleDateFormat("dd/MM/yyyy").format(ahora);
            editor.putBoolean("contestado" + hoy + contador, true);
            editor.commit();
            // The index is kept in the shared config so the OK handlers can pass the same launch
            // index to the next instance of this activity.
            Receiver_BootCompleted.config.contador = contador;

            lanzamiento = Receiver_BootCompleted.config.lanzamientos.get(contador);
        }

        // A null launch here comes from on-demand mode with no on-demand launch configured. The
        // flag is cleared so later openings take the scheduled path, and the user is sent to
        // Instrucciones with origen 3.
        if (lanzamiento == null) {
            Toast.makeText(VisorPregunta.this, "No tienes habilitada la opción de contestar a demanda", Toast.LENGTH_SHORT).show();

            Receiver_BootCompleted.demanda = false;
            final Intent instrucciones = new Intent(this, Instrucciones.class);
            instrucciones.putExtra("origen", 3);
            startActivity(instrucciones);
            finish();
        } else {

            //comprobamos si existe el fichero de resultados2 para hoy y si no existe lo creamos con la cabecera
            if (!Utils.existefichero("results2" + Receiver_BootCompleted.var.fecha)) {
                //creamos el fichero con la cabecera

                final Calendar c = Calendar.getInstance();

                // The format has no time zone set, so the header time is in the device's default
                // zone.
                SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                String hora = formato.format(c.getTime());
                Utils.creaFichero2("results2" + Receiver_BootCompleted.var.fecha, hora);
            }

            // contadorpregunta lives on the shared launch object, not in this activity. It is what
            // carries progress from one instance to the next, and every OK handler re-reads it
            // instead of using this local copy.
            int cont = lanzamiento.contadorpregunta;
            Pregunta pregunta = lanzamiento.preguntas.get(cont);

            // Question types are matched by exact, case-sensitive string. A type that matches none
            // of the five branches shows only the action bar and an empty layout.
            if (pregunta.tipo.equals("Radio")) {

                //Definimos el titulo
                TextView titulo = new TextView(VisorPregunta.this);
                titulo.setText(pregunta.texto);
                titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                titulo.setTextColor(Color.parseColor("#676767"));
                layout.addView(titulo);

                //definimos el subtitulo
                TextView subtitulo = new TextView(VisorPregunta.this);
                subtitulo.setText("SELECCIONA UNA OPCIÓN");
                subtitulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                subtitulo.setTextColor(Color.parseColor("#a1a9ab"));

                // Creamos un objeto para los parametros del subtitulo
                LinearLayout.LayoutParams parametros_subtitulo = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametros_subtitulo.setMargins(0, 10, 0, 20);
                subtitulo.setLayoutParams(parametros_subtitulo);

                layout.addView(subtitulo);

                // definimos el sitio donde vamos a meter los botones
                final ScrollView scrollView = new ScrollView(VisorPregunta.this);
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                scrollView.setScrollbarFadingEnabled(false);


                final LinearLayout layoutradio = new LinearLayout(VisorPregunta.this);
                layoutradio.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layoutradio.setPadding(5, 5, 5, 5);
                layoutradio.setOrientation(LinearLayout.VERTICAL);


                //creamos los botones
                final ToggleButton[] botones = new ToggleButton[pregunta.numrespuestas];

                //estimamos un tama;o para la imagen. En principio usamos el ancho disponible / el aspectRatio.
                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                int anchopantalla = displayMetrics.widthPixels;
                // Image height for answer buttons is the screen width in pixels divided by
                // Utils.aspectRatio and rounded. For example, 1080 px with a ratio of 2 gives 540.
                int tamimagen = Math.round(anchopantalla / Utils.aspectRatio);

                //creamos los botones y le ponemos el texto o la imagen
                for (int i = 0; i < pregunta.respuestas.size(); i++) {
                    // creamos el boton
                    botones[i] = new ToggleButton(VisorPregunta.this);

                    // tiporespuesta 1 is text only, 2 is image only, and 3 is an image followed by
                    // the answer text.
                    if (pregunta.tiporespuesta == 1) {
                        //en este caso es texto
                        botones[i].setText(pregunta.respuestas.get(i).texto);
                        // ToggleButton replaces its label with textOn or textOff when toggled.
                        // Setting both to the answer keeps the label from changing on tap.
                        botones[i].setTextOff(pregunta.respuestas.get(i).texto);
                        botones[i].setTextOn(pregunta.respuestas.get(i).texto);
                    }

                    if (pregunta.tiporespuesta == 2) {
                        //en este caso es una imagen
                        Bitmap bitmap = Utils.LoadBitmapFromFileWithDimensions(pregunta.respuestas.get(i).imagen,tamimagen);
                        //Creamos un ImageSpan a partir del Bitmap
                        ImageSpan imageSpan = new ImageSpan(VisorPregunta.this, bitmap);

                        //Creamos un SpannableString con un texto a título informativo que se mostrará cuando la imagen no se pueda cargar
                        SpannableString spannableString = new SpannableString("X");
                        // The image span covers only the placeholder "X" at index 0. The X is
                        // visible only if the span cannot draw.
                        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // ponemos la imagen y la cadena
                        botones[i].setText(spannableString);
                        botones[i].setTextOff(spannableString);
                        botones[i].setTextOn(spannableString);
                    }

                    if (pregunta.tiporespuesta == 3) {
                        //en este caso es una imagen con texto

                        Bitmap bitmap = Utils.LoadBitmapFromFileWithDimensions(pregunta.respuestas.get(i).imagen,tamimagen);
                        //Creamos un ImageSpan a partir del Bitmap
                        ImageSpan imageSpan = new ImageSpan(VisorPregunta.this, bitmap);

                        //Creamos un SpannableString con un texto a título informativo que se mostrará cuando la imagen no se pueda cargar
                        String nombreimagen = pregunta.respuestas.get(i).texto;
                        // The space after the placeholder separates the image from the answer
                        // text. The span still covers only the first character.
                        SpannableString spannableString = new SpannableString("X " + nombreimagen);
                        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // ponemos la imagen y la cadena
                        botones[i].setText(spannableString);
                        botones[i].setTextOff(spannableString);
                        botones[i].setTextOn(spannableString);

                    }

                    //le decimos que ponga el fondo del boton
                    botones[i].setBackgroundResource(R.drawable.botones_style);
                    //ponemos fuente, color texto
                    botones[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    botones[i].setTextColor(Color.parseColor("#676767"));
                    botones[i].setTypeface(null, Typeface.NORMAL);
                    //ponemos identificador
                    botones[i].setId(i);
                    //alineamos el texto a la izquierda y centrado verticalmente
                    botones[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    //añadimos relleno dentro del boton
                    botones[i].setPadding(20, 0, 75, 0);

                    //añadimos el boton al layout
                    layoutradio.addView(botones[i]);
                    // ToggleButtons have no radio group, so single choice is kept by hand.
                    // Checking one unchecks all the others. Tapping the checked one again unchecks
                    // it, so the OK handler can still find no selection.
                    botones[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // This will get called when toggle Switch ON or OFF

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Do what when button is ON
                                // This code will turn OFF
                                // all other toggle button
                                int editableid = buttonView.getId();
                                botones[editableid].setTextColor(Color.parseColor("#2C88BF"));
                                for (int i = 0; i < botones.length; i++) {
                                    // Make sure we are toggling other than
                                    // current on button
                                    if (i != editableid) {
                                        // If it is not equal to current ck button
                                        // make it OFF/unchecked
                                        botones[i].setChecked(false);
                                        botones[i].setTextColor(Color.parseColor("#676767"));
                                    }
                                }
                            } else {
                                int editableid = buttonView.getId();
                                botones[editableid].setTextColor(Color.parseColor("#676767"));
                                // Do when button is OFF
                            }
                        }
                    });
                }

                //añadimos el boton OK
                final Button ok = new Button(VisorPregunta.this);
                ok.setText("OK");
                ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                ok.setBackgroundResource(R.drawable.botonazul);
                ok.setTextColor(Color.WHITE);
                // Creamos un objeto para los parametros del boton.
                LinearLayout.LayoutParams parametrosboton = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametrosboton.setMargins(0, 50, 0, 0);
                ok.setLayoutParams(parametrosboton);
                layoutradio.addView(ok);

                // añadimos el layaout al scrollview
                scrollView.addView(layoutradio);
                //añadimos el scrollview al layout principal
                layout.addView(scrollView);


                //accion cuando seleccionan el boton OK --> guardamos respuesta, comprobamos si hay otra pregunta o acabamos el cuestionario
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i;
                        String Id = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;
                        int seleccion = -1;
                        // Keeps the last checked index. Because of the exclusion in the listener,
                        // at most one button is checked here.
                        for (i = 0; i < botones.length; i++) {
                            if (botones[i].isChecked()) {
                                seleccion = i;
                            }
                        }
                        if (seleccion != -1) {
                            String nombreregistro = "results2" + Receiver_BootCompleted.var.fecha;
                            int valor = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(seleccion).valor;
                            Log.d(Utils.appname, "valor seleccionado: " + valor);
                            Utils.escribeRespuestaFichero(nombreregistro, Id, valor);

                            // For "D74_Adherencia", any answer value other than 1 skips one extra
                            // question. With the +1 below, the counter moves by 2 instead of 1, so
                            // with contadorpregunta 4 and value 0 the next question shown is index
                            // 6.
                            if (Id.equals("D74_Adherencia")) {
                                if (valor != 1) {
                                    lanzamiento.contadorpregunta = lanzamiento.contadorpregunta + 1;
                                }
                            }

                            // For "D38_Rescate", any value other than 1 skips two extra questions.
                            // The counter moves by 3, so from index 4 with value 0 the next index
                            // is 7. If a skip passes the end of the list, the size check below
                            // sends the user to FinPreguntas.
                            if (Id.equals("D38_Rescate")) {
                                if (valor != 1) {
                                    lanzamiento.contadorpregunta = lanzamiento.contadorpregunta + 2;
                                }
                            }

                            //incrementamos el  contador de preguntas
                            lanzamiento.contadorpregunta = lanzamiento.contadorpregunta + 1;

                            //comprobamos si hay mas preguntas y hay metemos el siguiente layout o --> lanzamos la ventana de finpreguntas.
                            if (lanzamiento.contadorpregunta < lanzamiento.preguntas.size()) {
                                Intent intent = new Intent(VisorPregunta.this, VisorPregunta.class);
                                intent.putExtra("cont", Receiver_BootCompleted.config.contador);
                                startActivity(intent);
                                finish();
                            } else {

                                // The counter is reset so the launch starts from its first
                                // question the next time it runs.
                                lanzamiento.contadorpregunta = 0;
                                final Intent intent = new Intent(VisorPregunta.this, FinPreguntas.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(VisorPregunta.this, "Debes seleccionar una opción", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }


            if (pregunta.tipo.equals("Texto")) {
                //definimos layout principal de esta parte
                RelativeLayout layout1 = new RelativeLayout(VisorPregunta.this);
                layout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout1.setPadding(5, 5, 5, 5);

                //Definimos el titulo
                TextView titulo = new TextView(VisorPregunta.this);
                titulo.setText(pregunta.texto);
                titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                titulo.setTextColor(Color.parseColor("#676767"));
                layout1.addView(titulo);

                // definimos el sitio donde vamos a meter el campo de texto centrado
                final EditText vtext = new EditText(VisorPregunta.this);
                vtext.setSingleLine(false);
                vtext.setGravity(Gravity.TOP | Gravity.LEFT);
                vtext.setBackgroundResource(R.drawable.cuadrotextog);
                vtext.setVerticalScrollBarEnabled(true);
                vtext.setTextColor(Color.parseColor("#b6b6b6"));

                // Creamos un objeto para los parametros del cuadro de texto.
                RelativeLayout.LayoutParams parametrostexto = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametrostexto.addRule(RelativeLayout.CENTER_VERTICAL);
                vtext.setLayoutParams(parametrostexto);

                // añadimos el campo de texto al layout
                layout1.addView(vtext);

                //añadimos el boton OK
                final Button ok = new Button(VisorPregunta.this);
                ok.setText("OK");
                ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                ok.setBackgroundResource(R.drawable.botonazul);
                ok.setTextColor(Color.WHITE);
                // Creamos un objeto para los parametros del boton.
                RelativeLayout.LayoutParams parametrosboton = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametrosboton.setMargins(0, 40, 0, 10);
                parametrosboton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ok.setLayoutParams(parametrosboton);
                layout1.addView(ok);

                //añadimos el layout al layout principal
                layout.addView(layout1);


                //accion cuando seleccionan el boton OK --> guardamos respuesta, comprobamos si hay otra pregunta o acabamos el cuestionario
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String Id = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;
                        String texto = vtext.getText().toString();
                        Log.d(Utils.appname, "texto escrito: " + texto);
                        String nombreregistro = "results2" + Receiver_BootCompleted.var.fecha;
                        // Text is saved without any check, so an empty answer is written as an
                        // empty string.
                        Utils.escribeRespuestaFichero(nombreregistro, Id, texto);

                        //incrementamos el  contador de preguntas
                        lanzamiento.contadorpregunta = lanzamiento.contadorpregunta + 1;

                        //comprobamos si hay mas preguntas y hay metemos el siguiente layout o --> lanzamos la ventana de finpreguntas.
                        if (lanzamiento.contadorpregunta < lanzamiento.preguntas.size()) {
                            Intent intent = new Intent(VisorPregunta.this, VisorPregunta.class);
                            intent.putExtra("cont", Receiver_BootCompleted.config.contador);
                            startActivity(intent);
                            finish();
                        } else {
                            lanzamiento.contadorpregunta = 0;
                            final Intent intent = new Intent(VisorPregunta.this, FinPreguntas.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });

            }

            if (pregunta.tipo.equals("Slider")) {
                //definimos layout principal de esta parte
                RelativeLayout layout1 = new RelativeLayout(VisorPregunta.this);
                layout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout1.setPadding(5, 5, 5, 5);

                //Definimos el titulo
                TextView titulo = new TextView(VisorPregunta.this);
                // The ids R.id.id1 to id8 are used as anchors for RelativeLayout rules, so each
                // must be unique within layout1.
                titulo.setId(R.id.id1);
                titulo.setText(pregunta.texto);
                titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                titulo.setTextColor(Color.parseColor("#676767"));
                layout1.addView(titulo);

                //definimos el textview que mostrará el valor del slide
                final TextView vtext = new TextView(getApplicationContext());
                vtext.setId(R.id.id5);
                vtext.setText("");
                vtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                vtext.setTextColor(Color.parseColor("#2C88BF"));
                // Creamos un objeto para los parametros del texto.
                RelativeLayout.LayoutParams parametrostexto = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametrostexto.setMargins(0, 50, 0, 10);
                parametrostexto.addRule(RelativeLayout.BELOW, titulo.getId());
                parametrostexto.addRule(RelativeLayout.CENTER_HORIZONTAL);
                vtext.setLayoutParams(parametrostexto);

                layout1.addView(vtext);

                // definimos el slider
                final SeekBar sb = new SeekBar(VisorPregunta.this);
                sb.setId(R.id.id2);
                // Max is numrespuestas - 1 so every progress value is a direct index into
                // respuestas. For example, 5 answers give positions 0 to 4.
                sb.setMax(pregunta.numrespuestas - 1);
                sb.setProgress(0);
                sb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));

                //si usan textos ponemos los textos
                if (pregunta.tiporespuesta == 1) {
                    //definimos la respuesta 1
                    TextView vtext1 = new TextView(VisorPregunta.this);
                    vtext1.setId(R.id.id3);
                    vtext1.setText(pregunta.respuestas.get(0).texto);
                    vtext1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    vtext1.setTextColor(Color.parseColor("#676767"));
                    // Creamos un objeto para los parametros del texto.
                    RelativeLayout.LayoutParams parametrostexto1 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, // Ancho
                            ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                    parametrostexto1.setMargins(0, 40, 0, 10);
                    // Both end labels hang below the value text, one on each side. They show the
                    // first and last answers only.
                    parametrostexto1.addRule(RelativeLayout.BELOW, vtext.getId());
                    parametrostexto1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    vtext1.setLayoutParams(parametrostexto1);

                    //definimos la respuesta 2
                    TextView vtext2 = new TextView(VisorPregunta.this);
                    vtext2.setId(R.id.id4);
                    vtext2.setText(pregunta.respuestas.get(pregunta.numrespuestas - 1).texto);
                    vtext2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    vtext2.setTextColor(Color.parseColor("#676767"));
                    // Creamos un objeto para los parametros del texto.
                    RelativeLayout.LayoutParams parametrostexto2 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, // Ancho
                            ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                    parametrostexto2.setMargins(0, 40, 0, 10);
                    parametrostexto2.addRule(RelativeLayout.BELOW, vtext.getId());
                    parametrostexto2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    vtext2.setLayoutParams(parametrostexto2);

                    //añadimos los textos
                    layout1.addView(vtext1);
                    layout1.addView(vtext2);

                    //definimos y colocamos el slide
                    RelativeLayout.LayoutParams parametrosslider = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                            ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                    parametrosslider.setMargins(0, 10, 0, 10);
                    // For text answers the slider sits below the left end label. Only types 1 and
                    // 2 set layout params on the slider, so other types leave it with no position
                    // rule.
                    parametrosslider.addRule(RelativeLayout.BELOW, vtext1.getId());
                    sb.setLayoutParams(parametrosslider);
                }

                //si usan imagenes ponemos las imagenes
                if (pregunta.tiporespuesta == 2) {
                    //definimos la respuesta 1
                    //calculamos el tamaño de la imagen a partir del ancho de la pantalla
                    DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                    int anchopantalla = displayMetrics.widthPixels;
                    // Image size is a third of the screen width minus 100 px, kept between 50 and
                    // 250. For example, 1080 px gives 260, which becomes 250, and 480 px gives 60.
                    int tamimagen = anchopantalla / 3 - 100;
                    if (tamimagen > 250) {
                        tamimagen = 250;
                    }
                    if (tamimagen < 50) {
                        tamimagen = 50;
                    }

                    final ImageView imagen1 = new ImageView(VisorPregunta.this);
                    imagen1.setId(R.id.id6);
                    imagen1.setImageDrawable(Utils.LoadImageFromFile(pregunta.respuestas.get(0).imagen));
                    // Creamos un objeto para los parametros de la imagen.
                    RelativeLayout.LayoutParams parametrosimagen1 = new RelativeLayout.LayoutParams(
                            tamimagen, // Ancho
                            tamimagen); // Alto
                    parametrosimagen1.setMargins(0, 40, 0, 10);
                    parametrosimagen1.addRule(RelativeLayout.BELOW, vtext.getId());
                    parametrosimagen1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imagen1.setLayoutParams(parametrosimagen1);

                    //definimos la respuesta 2
                    final ImageView imagen2 = new ImageView(VisorPregunta.this);
                    imagen2.setId(R.id.id7);
                    // The middle image is the answer at numrespuestas / 2 using integer division.
                    // Both 4 and 5 answers give index 2.
                    imagen2.setImageDrawable(Utils.LoadImageFromFile(pregunta.respuestas.get(pregunta.numrespuestas / 2).imagen));
                    // Creamos un objeto para los parametros de la imagen.
                    RelativeLayout.LayoutParams parametrosimagen2 = new RelativeLayout.LayoutParams(
                            tamimagen, // Ancho
                            tamimagen); // Alto
                    parametrosimagen2.setMargins(0, 40, 0, 10);
                    parametrosimagen2.addRule(RelativeLayout.BELOW, vtext.getId());
                    parametrosimagen2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imagen2.setLayoutParams(parametrosimagen2);

                    //definimos la respuesta 3
                    final ImageView imagen3 = new ImageView(VisorPregunta.this);
                    imagen3.setId(R.id.id8);
                    imagen3.setImageDrawable(Utils.LoadImageFromFile(pregunta.respuestas.get(pregunta.numrespuestas - 1).imagen));
                    // Creamos un objeto para los parametros de la imagen.
                    RelativeLayout.LayoutParams parametrosimagen3 = new RelativeLayout.LayoutParams(
                            tamimagen, // Ancho
                            tamimagen); // Alto
                    parametrosimagen3.setMargins(0, 40, 0, 10);
                    parametrosimagen3.addRule(RelativeLayout.BELOW, vtext.getId());
                    parametrosimagen3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imagen3.setLayoutParams(parametrosimagen3);

                    //añadimos las imagenes
                    layout1.addView(imagen1);
                    layout1.addView(imagen2);
                    layout1.addView(imagen3);

                    //definimos y colocamos el slide
                    RelativeLayout.LayoutParams parametrosslider = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                            ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                    parametrosslider.setMargins(0, 10, 0, 10);
                    // For image answers the slider is placed below the middle image.
                    parametrosslider.addRule(RelativeLayout.BELOW, imagen2.getId());
                    sb.setLayoutParams(parametrosslider);
                }

                //añadimos el slider
                layout1.addView(sb);

                //añadimos un listener al slide para mostrar el valor
                sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // updated continuously as the user slides the thumb
                        layout1.removeView(vtext);
                        // Progress is used as an answer index. The value shown is the answer's
                        // valor, not the slider position.
                        int valor = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(progress).valor;
                        vtext.setText("Valor seleccionado: " + valor);
                        layout1.addView(vtext);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // called when user first touches SeekBar
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // called after user finishes
                    }
                });

                //añadimos el boton OK
                final Button ok = new Button(VisorPregunta.this);
                ok.setText("OK");
                ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                ok.setBackgroundResource(R.drawable.botonazul);
                ok.setTextColor(Color.WHITE);
                // Creamos un objeto para los parametros del boton.
                RelativeLayout.LayoutParams parametrosboton = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametrosboton.setMargins(0, 40, 0, 10);
                parametrosboton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ok.setLayoutParams(parametrosboton);
                layout1.addView(ok);

                //añadimos el layout al layout principal
                layout.addView(layout1);


                //accion cuando seleccionan el boton OK --> guardamos respuesta, comprobamos si hay otra pregunta o acabamos el cuestionario
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // vtext is empty until onProgressChanged has fired at least once. The
                        // initial setProgress(0) runs before the listener is attached, so the user
                        // must move the thumb before OK is accepted. Moving it back to 0 still
                        // counts.
                        if (vtext.getText().length() > 0) {
                            String Id = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;
                            //obtenemos la posicion del slide
                            int progreso = sb.getProgress();
                            int valor = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(progreso).valor;
                            Log.d(Utils.appname, "slider seleccionado: " + valor);
                            String nombreregistro = "results2" + Receiver_BootCompleted.var.fecha;
                            Utils.escribeRespuestaFichero(nombreregistro, Id, valor);

                            //incrementamos el  contador de preguntas
                            lanzamiento.contadorpregunta = lanzamiento.contadorpregunta + 1;

                            //comprobamos si hay mas preguntas y hay metemos el siguiente layout o --> lanzamos la ventana de finpreguntas.
                            if (lanzamiento.contadorpregunta < lanzamiento.preguntas.size()) {
                                Intent intent = new Intent(VisorPregunta.this, VisorPregunta.class);
                                intent.putExtra("cont", Receiver_BootCompleted.config.contador);
                                startActivity(intent);
                                finish();
                            } else {
                                lanzamiento.contadorpregunta = 0;
                                final Intent intent = new Intent(VisorPregunta.this, FinPreguntas.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(VisorPregunta.this, "Debes seleccionar un valor", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }


            if (pregunta.tipo.equals("Check")) {

                //Definimos el titulo
                TextView titulo = new TextView(VisorPregunta.this);
                titulo.setText(pregunta.texto);
                titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                titulo.setTextColor(Color.parseColor("#676767"));
                layout.addView(titulo);

                //definimos el subtitulo
                TextView subtitulo = new TextView(VisorPregunta.this);
                subtitulo.setText("SELECCIONA LAS OPCIONES");
                subtitulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                subtitulo.setTextColor(Color.parseColor("#a1a9ab"));

                // Creamos un objeto para los parametros del subtitulo
                LinearLayout.LayoutParams parametros_subtitulo = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametros_subtitulo.setMargins(0, 10, 0, 20);
                subtitulo.setLayoutParams(parametros_subtitulo);

                layout.addView(subtitulo);

                // definimos el sitio donde vamos a meter los botones
                final ScrollView scrollView = new ScrollView(VisorPregunta.this);
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                scrollView.setScrollbarFadingEnabled(false);


                final LinearLayout layoutradio = new LinearLayout(VisorPregunta.this);
                layoutradio.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layoutradio.setPadding(5, 5, 5, 5);
                layoutradio.setOrientation(LinearLayout.VERTICAL);


                //creamos los botones
                final ToggleButton[] botones = new ToggleButton[pregunta.numrespuestas];

                //estimamos un tama;o para la imagen. En principio usamos el ancho disponible / el aspectRatio.
                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                int anchopantalla = displayMetrics.widthPixels;
                int tamimagen = Math.round(anchopantalla / Utils.aspectRatio);

                //creamos los botones y le ponemos el texto o la imagen
                for (int i = 0; i < pregunta.respuestas.size(); i++) {
                    // creamos el boton
                    botones[i] = new ToggleButton(VisorPregunta.this);

                    if (pregunta.tiporespuesta == 1) {
                        //en este caso es texto
                        botones[i].setText(pregunta.respuestas.get(i).texto);
                        botones[i].setTextOff(pregunta.respuestas.get(i).texto);
                        botones[i].setTextOn(pregunta.respuestas.get(i).texto);
                    }

                    if (pregunta.tiporespuesta == 2) {
                        //en este caso es una imagen
                        Bitmap bitmap = Utils.LoadBitmapFromFileWithDimensions(pregunta.respuestas.get(i).imagen,tamimagen);
                        //Creamos un ImageSpan a partir del Bitmap
                        ImageSpan imageSpan = new ImageSpan(VisorPregunta.this, bitmap);

                        //Creamos un SpannableString con un texto a título informativo que se mostrará cuando la imagen no se pueda cargar
                        SpannableString spannableString = new SpannableString("X");
                        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // ponemos la imagen y la cadena
                        botones[i].setText(spannableString);
                        botones[i].setTextOff(spannableString);
                        botones[i].setTextOn(spannableString);
                    }

                    if (pregunta.tiporespuesta == 3) {
                        //en este caso es una imagen con texto

                        Bitmap bitmap = Utils.LoadBitmapFromFileWithDimensions(pregunta.respuestas.get(i).imagen,tamimagen);
                        //Creamos un ImageSpan a partir del Bitmap
                        ImageSpan imageSpan = new ImageSpan(VisorPregunta.this, bitmap);

                        //Creamos un SpannableString con un texto a título informativo que se mostrará cuando la imagen no se pueda cargar
                        String nombreimagen = pregunta.respuestas.get(i).texto;
                        SpannableString spannableString = new SpannableString("X " + nombreimagen);
                        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // ponemos la imagen y la cadena
                        botones[i].setText(spannableString);
                        botones[i].setTextOff(spannableString);
                        botones[i].setTextOn(spannableString);

                    }

                    //le decimos que ponga el fondo del boton
                    botones[i].setBackgroundResource(R.drawable.botones_style);
                    //ponemos fuente, color texto
                    botones[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    botones[i].setTextColor(Color.parseColor("#676767"));
                    botones[i].setTypeface(null, Typeface.NORMAL);
                    //ponemos identificador
                    botones[i].setId(i);
                    //alineamos el texto a la izquierda y centrado verticalmente
                    botones[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    //añadimos relleno dentro del boton
                    botones[i].setPadding(20, 0, 75, 0);

                    //añadimos el boton al layout
                    layoutradio.addView(botones[i]);
                    botones[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // This will get called when toggle Switch ON or OFF

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Unlike the single-choice branch, checking a button here leaves the
                            // others as they are, so several can be on at once.
                            if (isChecked) {
                                // Do what when button is ON
                                int editableid = buttonView.getId();
                                botones[editableid].setTextColor(Color.parseColor("#2C88BF"));

                            } else {
                                int editableid = buttonView.getId();
                                botones[editableid].setTextColor(Color.parseColor("#676767"));
                                // Do when button is OFF
                            }
                        }
                    });
                }

                //añadimos el boton OK
                final Button ok = new Button(VisorPregunta.this);
                ok.setText("OK");
                ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                ok.setBackgroundResource(R.drawable.botonazul);
                ok.setTextColor(Color.WHITE);
                // Creamos un objeto para los parametros del boton.
                LinearLayout.LayoutParams parametrosboton = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametrosboton.setMargins(0, 50, 0, 0);
                ok.setLayoutParams(parametrosboton);
                layoutradio.addView(ok);

                // añadimos el layaout al scrollview
                scrollView.addView(layoutradio);
                //añadimos el scrollview al layout principal
                layout.addView(scrollView);


                //accion cuando seleccionan el boton OK --> guardamos respuesta, comprobamos si hay otra pregunta o acabamos el cuestionario
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i;
                        String Id = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;
                        List<Integer> seleccion = new ArrayList<>();
                        for (i = 0; i < botones.length; i++) {
                            if (botones[i].isChecked()) {
                                seleccion.add(i);
                            }
                        }
                        if (seleccion.size() > 0) {
                            String nombreregistro = "results2" + Receiver_BootCompleted.var.fecha;
                            String valor = "";
                            // Values are joined with "*" in button order, not in the order they
                            // were tapped. For example, checking answers whose values are 1 and 3
                            // writes "1*3".
                            for (int s : seleccion) {
                                if (valor.isEmpty()) {
                                    valor = Integer.toString(lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(s).valor);
                                } else {
                                    valor = valor + "*" + Integer.toString(lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(s).valor);
                                }
                            }
                            Log.d(Utils.appname, "valor seleccionado: " + valor);
                            Utils.escribeRespuestaFichero(nombreregistro, Id, valor);

                            //incrementamos el  contador de preguntas
                            lanzamiento.contadorpregunta = lanzamiento.contadorpregunta + 1;

                            //comprobamos si hay mas preguntas y hay metemos el siguiente layout o --> lanzamos la ventana de finpreguntas.
                            if (lanzamiento.contadorpregunta < lanzamiento.preguntas.size()) {
                                Intent intent = new Intent(VisorPregunta.this, VisorPregunta.class);
                                intent.putExtra("cont", Receiver_BootCompleted.config.contador);
                                startActivity(intent);
                                finish();
                            } else {

                                lanzamiento.contadorpregunta = 0;
                                final Intent intent = new Intent(VisorPregunta.this, FinPreguntas.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(VisorPregunta.this, "Debes seleccionar al menos una opción", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }


            if (pregunta.tipo.equals("Tiempo")) {
                //definimos layout principal de esta parte
                RelativeLayout layout1 = new RelativeLayout(VisorPregunta.this);
                layout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout1.setPadding(5, 5, 5, 5);

                //Definimos el titulo
                TextView titulo = new TextView(VisorPregunta.this);
                titulo.setId(R.id.id1);
                titulo.setText(pregunta.texto);
                titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                titulo.setTextColor(Color.parseColor("#676767"));
                layout1.addView(titulo);

                //definimos el subtitulo
                TextView subtitulo = new TextView(VisorPregunta.this);
                subtitulo.setText("DESLIZA HACIA ARRIBA O ABAJO PARA SELECCIONAR");
                subtitulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                subtitulo.setTextColor(Color.parseColor("#a1a9ab"));

                // Creamos un objeto para los parametros del subtitulo
                RelativeLayout.LayoutParams parametros_subtitulo = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametros_subtitulo.setMargins(0, 10, 0, 20);
                parametros_subtitulo.addRule(RelativeLayout.BELOW, titulo.getId());
                subtitulo.setLayoutParams(parametros_subtitulo);

                layout1.addView(subtitulo);

                // generamos el timepicker
                final TimePicker timepicker = new TimePicker(new ContextThemeWrapper(VisorPregunta.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
                timepicker.setId(R.id.id3);
                RelativeLayout.LayoutParams parametrostimepicker = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametrostimepicker.addRule(RelativeLayout.CENTER_VERTICAL);
                timepicker.setLayoutParams(parametrostimepicker);
                timepicker.setIs24HourView(true);
                // The picker starts at 1:00 in 24-hour view. Pressing OK without touching it
                // stores "1:0".
                timepicker.setCurrentHour(1);
                timepicker.setCurrentMinute(0);
                layout1.addView(timepicker);

                //ponemos un rotulo
                final TextView vtext1 = new TextView(VisorPregunta.this);
                vtext1.setText("HORAS Y MINUTOS");
                vtext1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                vtext1.setTextColor(Color.parseColor("#676767"));
                vtext1.setGravity(Gravity.CENTER_HORIZONTAL);
                // Creamos un objeto para los parametros del texto.
                RelativeLayout.LayoutParams parametrostexto1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                // The caption is anchored above the picker, which is centred vertically in
                // layout1.
                parametrostexto1.addRule(RelativeLayout.ABOVE, timepicker.getId());
                vtext1.setLayoutParams(parametrostexto1);
                layout1.addView(vtext1);


                //añadimos el boton OK
                final Button ok = new Button(VisorPregunta.this);
                ok.setText("OK");
                ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                ok.setBackgroundResource(R.drawable.botonazul);
                ok.setTextColor(Color.WHITE);

                // Creamos un objeto para los parametros del boton.
                RelativeLayout.LayoutParams parametrosboton = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                        ViewGroup.LayoutParams.WRAP_CONTENT); // Alto
                parametrosboton.setMargins(0, 40, 0, 10);
                parametrosboton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ok.setLayoutParams(parametrosboton);
                layout1.addView(ok);

                //añadimos el layout al layout principal
                layout.addView(layout1);

                //accion cuando seleccionan el boton OK --> guardamos respuesta, comprobamos si hay otra pregunta o acabamos el cuestionario
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            String Id = lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;
                            //obtenemos la hora y los minutos seleccionados
                            String tiempo = timepicker.getCurrentHour() + ":" + timepicker.getCurrentMinute();
                            Log.d(Utils.appname, "tiempo escrito: " + tiempo);
                            String nombreregistro = "results2" + Receiver_BootCompleted.var.fecha;
                            Utils.escribeRespuestaFichero(nombreregistro, Id, tiempo);
                            //incrementamos el  contador de preguntas
                            lanzamiento.contadorpregunta = lanzamiento.contadorpregunta + 1;
                            //comprobamos si hay mas preguntas y hay metemos el siguiente layout o --> lanzamos la ventana de finpreguntas.
                            if (lanzamiento.contadorpregunta < lanzamiento.preguntas.size()) {
                                Intent intent = new Intent(VisorPregunta.this, VisorPregunta.class);
                                intent.putExtra("cont", Receiver_BootCompleted.config.contador);
                                startActivity(intent);
                                finish();
                            } else {
                                lanzamiento.contadorpregunta = 0;
                                final Intent intent = new Intent(VisorPregunta.this, FinPreguntas.class);
                                startActivity(intent);
                                finish();
                            }

                    }
                });

            }

        }
    }

    /**
     * Only on-demand sessions close when the user leaves with Home. Scheduled sessions stay open
     * so the user can come back to the same question.
     */
    @Override
    protected void onUserLeaveHint(){

        if (Receiver_BootCompleted.demanda) {
            Log.d(Utils.appname, "Cerrando ventana preguntas");
            //  Operciones a realizar al pulsar minimizar

        finish();
        }
    }

    /**
     * The stored user code is added as an extra, id-less menu entry with double quotes stripped.
     * Selecting it falls through to the default case.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preguntas, menu);
        //añadimos el usuario
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences(Utils.appname, MODE_PRIVATE);
        String usuario = prefs.getString("codigousuario", "");
        if (usuario.length() > 0) {
            menu.add("Usuario: " + usuario.replaceAll("\"", ""));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Leaving through the menu finishes this screen without saving an answer. contadorpregunta is
     * not reset, so the launch resumes at the same question.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(this, CambioHora.class);
                // origen 2 tells the target screen that it was opened from the question viewer.
                intent.putExtra("origen", 2);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_instructions:
                intent = new Intent(this, Instrucciones.class);
                intent.putExtra("origen", 2);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The empty body disables the back button. The screen can only be left with OK, the menu, or
     * Home.
     */
    @Override
    public void onBackPressed() {
        // NO DEJAMOS QUE SE CIERRE
    }


}
