package elrefen.code;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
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
import java.util.Calendar;

/**
 * Shows one question of config.demandarepeticion per instance. Answering relaunches this activity
 * with contadorpregunta advanced, or ends at FinPreguntasDemanda.
 */
public class VisorPreguntaDemandaBis extends AppCompatActivity {

    //recibe como parametro la valoracion del dolor si viene de las preguntas de demanda
    int valorpregunta;

    /**
     * Reads question state from static fields, so every instance shares one counter through the
     * lanzamiento object.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        //pantalla completa
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //cambia icono del titulo
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null unless the theme has an action bar, so this screen needs
        // such a theme.
        actionBar.setDisplayShowTitleEnabled(false);

        //inicializar color para que no se quede el verde por defecto.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#333333"));
        actionBar.setBackgroundDrawable(colorDrawable);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.cabeceragris);
        actionBar.setDisplayUseLogoEnabled(true);


        //vista de preguntas
        setContentView(R.layout.fondo);

        final LinearLayout layout = findViewById(R.id.layoutfondo);

        //pone el valor de la variable demanda
        Receiver_BootCompleted.demanda=true;

        Log.d(Utils.appname,"Demanda repeticion");

        //obtiene si viene de las preguntas de demanda
        Bundle b = getIntent().getExtras();
        // Without extras, or without this key, the value is 0, which never passes the >4 check on
        // D66_RescateAgudo.
        valorpregunta = b != null ? b.getInt("valorpregunta",0) : 0;


        //si no carga el fichero xml de configuracion
        if(Receiver_BootCompleted.config.lanzamientos.size()==0 && Receiver_BootCompleted.config.demanda==null){
            // Runs only when no launches and no demand block are loaded. That is the case when
            // nothing has parsed the config in this process yet.
            Utils.parsearficheroconfiguracion("conf",getApplicationContext());

            //parsear fichero de resultados para obtener la variable fecha de proxima alarma
            Utils.parsearfichero("datos");

        }

        //leer lanzamiento directamente del lanzamiento
        final Lanzamiento lanzamiento = Receiver_BootCompleted.config.demandarepeticion;

        //no existe el fichero de resultados
        if (!Utils.existefichero("results2"+Receiver_BootCompleted.var.fecha)) {

            // The file is created once per alarm date. Later questions append to it, and its
            // header gets the first question's timestamp in yyyy-MM-dd_HH-mm-ss form.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String fechaActual = format.format(cal.getTime());

            Utils.creaFichero2("results2"+Receiver_BootCompleted.var.fecha,fechaActual);

        }

        //carga la pregunta
        int contador=lanzamiento.contadorpregunta;
        // The counter must lie within preguntas. The answer branches below decide when it goes
        // back to 0.
        final Pregunta p1 = lanzamiento.preguntas.get(contador);

    /******************************************TIPO RADIO BUTTON**************************/

        if (p1.tipo.equals("Radio")){

            //tituloo pregunta
            TextView tv1 = new TextView(this);
            tv1.setText(p1.texto);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv1.setTextColor(Color.parseColor("#676767"));

            layout.addView(tv1);

            TextView tv5 =new TextView(this);
            tv5.setText("SELECCIONA UNA OPCIÓN");
            tv5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv5.setTextColor(Color.parseColor("#a1a9ab"));

            LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll2.setMargins(0, 10, 0, 20);
            tv5.setLayoutParams(ll2);

            layout.addView(tv5);


            //linear layout para meter los radiobuttons

            ScrollView sv = new ScrollView(this);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            sv.setLayoutParams(params);
            sv.setScrollbarFadingEnabled(false);


            LinearLayout ll = new LinearLayout(this);


            ll.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            ll.setPadding(5, 5, 5, 5);
            ll.setOrientation(LinearLayout.VERTICAL);

            //rellenar radio buttons
            final ToggleButton[] botones=new ToggleButton[p1.numrespuestas];
            //cálculo del ancho de la imagen en función del dispositivo
            int ancho_pantalla = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            // Icon width scales with the screen, e.g. 1080 px wide with a ratio of 4 gives 270 px.
            int ancho_icono=Math.round(ancho_pantalla/Utils.aspectRatio);

            // numrespuestas must equal respuestas.size(). More answers overflow botones; fewer leave
            // null slots that the listener and OK loop dereference.
            for(int i=0;i<p1.respuestas.size();i++){

                botones[i]= new ToggleButton(this);

                //tipo con texto
                if(p1.tiporespuesta==1){
                    //metemos el texto
                    botones[i].setText(p1.respuestas.get(i).texto);
                    botones[i].setTextOff(p1.respuestas.get(i).texto);
                    botones[i].setTextOn(p1.respuestas.get(i).texto);

                }

                //tipo con imagen
                if(p1.tiporespuesta==2){
                    //metemos icono
                    ImageSpan icono=new ImageSpan(this,Utils.LoadBitmapFromFileWithDimensions(p1.respuestas.get(i).imagen, ancho_icono));
                    // "X" is a one-character placeholder that the ImageSpan draws over (span
                    // 0..1). In type 3 the answer text follows after a space.
                    SpannableString spannableString = new SpannableString("X");
                    spannableString.setSpan(icono, 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    botones[i].setText(spannableString);
                    botones[i].setTextOff(spannableString);
                    botones[i].setTextOn(spannableString);
                }

                //tipo con imagen y texto
                if(p1.tiporespuesta==3){
                    //metemos icono

                    ImageSpan icono=new ImageSpan(this,Utils.LoadBitmapFromFileWithDimensions(p1.respuestas.get(i).imagen, ancho_icono));

                    //añade texto

                    String texto=p1.respuestas.get(i).texto;
                    SpannableString spannableString = new SpannableString("X "+ texto);
                    spannableString.setSpan(icono, 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    botones[i].setText(spannableString);
                    botones[i].setTextOff(spannableString);
                    botones[i].setTextOn(spannableString);


                }

                //nuevo estilo
                botones[i].setBackgroundResource(R.drawable.botones_style);
                botones[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                botones[i].setTextColor(Color.parseColor("#676767"));
                botones[i].setTypeface(null, Typeface.NORMAL);


                // Ids 0..n-1 let the listener map buttonView back to its index in botones.
                botones[i].setId(i);

                //definir la gravedad para que se vea centrado verticalmente el circulito del boton y el texto
                botones[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                botones[i].setPadding(20, 0, 75, 0);


                ll.addView(botones[i]);

                //creo el evento onCheckedChange para cada radiobutton
                botones[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Toggles behave as radio buttons. Checking one unchecks all others, and
                        // each uncheck re-enters this listener's else branch, which only
                        // recolours.
                        if (isChecked){
                            //que ponga el texto en azul del checkbox seleccionado
                            int button=buttonView.getId();

                            botones[button].setTextColor(Color.parseColor("#2C88BF"));

                            // Unchecking never re-enters the isChecked branch, so this loop cannot
                            // recurse.
                            for (int j=0;j< botones.length;j++) {

                                if (j!=button)
                                {
                                    //se quite el check de todos los botones menos el seleccionado

                                    botones[j].setChecked(false);

                                    //que vuelva a poner el color gris a los demas botones que no estan seleccionados
                                    botones[j].setTextColor(Color.parseColor("#676767"));

                                }

                            }

                        }else{

                            //que vuelva a poner el color gris al que se deselecciona
                            int button=buttonView.getId();

                            botones[button].setTextColor(Color.parseColor("#676767"));


                        }

                    }
                });
            }



            Button btn = new Button(this);
            btn.setText("OK");
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            btn.setBackgroundResource(R.drawable.botonazul);
            btn.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll3.setMargins(0, 50, 0, 0);
            btn.setLayoutParams(ll3);

            ll.addView(btn);

            //evento del boton OK
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    //comprobar si se ha seleccionado algun checkbox
                    int seleccionado=-1;

                    //obtiene el id de la pregunta id
                    String id=lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;

                    // The listener keeps at most one button checked, so seleccionado is that one
                    // index or -1.
                    for (int j=0;j< botones.length;j++) {

                        if (botones[j].isChecked()) {
                            //guarda el boton seleccionado
                            seleccionado=j;

                        }
                    }

                    // seleccionado indexes respuestas directly, because button i was built from
                    // answer i.
                    if (seleccionado!=-1){

                        int valorseleccionado=lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(seleccionado).valor;

                        Log.d(Utils.appname,"valor seleccionado: "+valorseleccionado);

                        Utils.escribeRespuestaFichero("results2"+Receiver_BootCompleted.var.fecha,id,valorseleccionado);

                        // Advanced before branching, so the relaunched instance shows the next
                        // question.
                        lanzamiento.contadorpregunta++;

                        // Only a pain value above 4, carried from D17_Dolor, ends the sequence
                        // here. Otherwise the counter keeps its increment and questions continue.
                        if(id.equals("D66_RescateAgudo") && valorpregunta>4){

                            //reiniciar contador
                            lanzamiento.contadorpregunta=0;

                            //termina el lanzamiento
                            Intent intent=new Intent(VisorPreguntaDemandaBis.this, FinPreguntasDemanda.class);
                            intent.putExtra("valorpregunta",valorpregunta);
                            startActivity(intent);
                            finish();


                        }else{


                            // valorpregunta is forwarded so later questions can still test it.
                            Intent intent=new Intent(VisorPreguntaDemandaBis.this, VisorPreguntaDemandaBis.class);
                            intent.putExtra("valorpregunta",valorpregunta);
                            startActivity(intent);
                            finish();

                        }




                    }else{

                        Toast toast2 = Toast.makeText(VisorPreguntaDemandaBis.this,"Debes seleccionar una opción",Toast.LENGTH_LONG);
                        toast2.show();

                    }

                }
            });

            sv.addView(ll);

            layout.addView(sv);
        }

        /*******************************PREGUNTAS TIPO SLIDER******************************************/

        if (p1.tipo.equals("Slider")){

            final RelativeLayout rl = new RelativeLayout(this);

            rl.setLayoutParams(new ViewGroup.LayoutParams(


                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            rl.setPadding(5,5,5,5);

            //titulo pregunta
            TextView tv1 = new TextView(this);

            //coger por paso el valor del codigo
            tv1.setId(R.id.id1);
            tv1.setText(p1.texto);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv1.setTextColor(Color.parseColor("#676767"));


            rl.addView(tv1);

            final TextView tv3 = new TextView(getApplicationContext());
            tv3.setId(R.id.id5);

            //pone el valor seleccionado como vacio
            tv3.setText("");
            tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv3.setTextColor(Color.parseColor("#2C88BF"));

            RelativeLayout.LayoutParams tv3params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

            tv3params.setMargins(0, 50, 0, 10);

            tv3params.addRule(RelativeLayout.BELOW, tv1.getId());
            tv3params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tv3.setLayoutParams(tv3params);
            rl.addView(tv3);


            //slider

            final SeekBar sb = new SeekBar(this);
            sb.setId(R.id.id2);
            // Progress runs 0..numrespuestas-1 and maps straight to respuestas indexes. For
            // example, 11 answers give a max of 10.
            int num=p1.numrespuestas-1;
            sb.setMax(num);


            //posicion inicial
            sb.setProgress(0);

            sb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));


            if(p1.tiporespuesta==1){

                //texto mínimo
                TextView tv2a = new TextView(this);
                //coger por paso el valor del código

                //id
                tv2a.setId(R.id.id3);


                tv2a.setText(p1.respuestas.get(0).texto);
                tv2a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv2a.setTextColor(Color.parseColor("#676767"));

                RelativeLayout.LayoutParams tvparams2a=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

                tvparams2a.setMargins(0, 40, 0, 10);
                tvparams2a.addRule(RelativeLayout.BELOW, tv3.getId());
                tvparams2a.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                tv2a.setLayoutParams(tvparams2a);



                rl.addView(tv2a);



                //texto máximo
                TextView tv2b = new TextView(this);
                //coger por paso el valor del código

                //id
                tv2b.setId(R.id.id4);

                // Last answer labels the right end and the first answer labels the left end.
                int posicion= p1.numrespuestas-1;

                tv2b.setText(p1.respuestas.get(posicion).texto);
                tv2b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv2b.setTextColor(Color.parseColor("#676767"));

                RelativeLayout.LayoutParams tvparams2b=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

                tvparams2b.setMargins(0, 40, 0, 10);

                tvparams2b.addRule(RelativeLayout.BELOW, tv3.getId());
                tvparams2b.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                tv2b.setLayoutParams(tvparams2b);
                rl.addView(tv2b);

                RelativeLayout.LayoutParams s1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                s1.setMargins(0, 10, 0, 10);
                s1.addRule(RelativeLayout.BELOW, tv2a.getId());
                sb.setLayoutParams(s1);


            }

            //si el slider es de tipo imagen
            if(p1.tiporespuesta==2){

                //cálculo del ancho de la imagen en función del dispositivo
                int ancho_real = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                // A third of the width minus a 100 px margin, clamped to 50..250. 1080 px gives
                // 260, clamped to 250; 480 px gives 60.
                int margen=100;
                int ancho_imagen=(ancho_real/3)-margen;

                //dar un tope al ancho maximo de imagen
                if(ancho_imagen>250){
                    ancho_imagen=250;

                }

                if (ancho_imagen<50){
                    //poner un valor mínimo de imagen
                    ancho_imagen=50;

                }
                //imagen minimo
                ImageView iv2a = new ImageView(this);
                //coger por paso el valor del código

                //id
                iv2a.setId(R.id.id6);

                iv2a.setImageDrawable(Utils.LoadImageFromFile(p1.respuestas.get(0).imagen));

                //añadir layout params al imageview
                RelativeLayout.LayoutParams ivparams2a=new RelativeLayout.LayoutParams(ancho_imagen,ancho_imagen);

                ivparams2a.setMargins(0, 40, 0, 10);

                ivparams2a.addRule(RelativeLayout.BELOW, tv3.getId());
                ivparams2a.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iv2a.setLayoutParams(ivparams2a);

                rl.addView(iv2a);


                //imagen central
                ImageView iv2b = new ImageView(this);
                //coger por paso el valor del código

                //id
                iv2b.setId(R.id.id7);

                // Integer division: 11 answers give index 5, the true middle. 10 answers give
                // index 5, the upper of the two middles.
                int posicion=p1.numrespuestas/2;      //posicion central

                iv2b.setImageDrawable(Utils.LoadImageFromFile(p1.respuestas.get(posicion).imagen));

                //añadir layout params al imageview
                RelativeLayout.LayoutParams ivparams2b=new RelativeLayout.LayoutParams(ancho_imagen,ancho_imagen);

                ivparams2b.setMargins(0, 40, 0, 10);

                ivparams2b.addRule(RelativeLayout.BELOW, tv3.getId());
                ivparams2b.addRule(RelativeLayout.CENTER_HORIZONTAL);
                iv2b.setLayoutParams(ivparams2b);

                rl.addView(iv2b);

                //imagen máximo
                ImageView iv2c = new ImageView(this);
                //coger por paso el valor del código

                //id
                iv2c.setId(R.id.id8);

                int posicion2=p1.numrespuestas-1;

                iv2c.setImageDrawable(Utils.LoadImageFromFile(p1.respuestas.get(posicion2).imagen));

                //añadir layout params al imageview
                RelativeLayout.LayoutParams ivparams2c=new RelativeLayout.LayoutParams(ancho_imagen,ancho_imagen);

                ivparams2c.setMargins(0, 40, 0, 10);

                ivparams2c.addRule(RelativeLayout.BELOW, tv3.getId());
                ivparams2c.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                iv2c.setLayoutParams(ivparams2c);

                rl.addView(iv2c);


                //cambia la disposicion de la barra
                RelativeLayout.LayoutParams s2 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                s2.setMargins(0, 10, 0, 10);
                s2.addRule(RelativeLayout.BELOW, iv2b.getId());
                sb.setLayoutParams(s2);

            }


            // The listener is attached after setProgress(0), so the starting position never fills
            // tv3. The user must move the bar, and landing back on 0 then counts.
            rl.addView(sb);

            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    //poner el texto seleccionado debajo de la pregunta
                    rl.removeView(tv3);

                    // The text shows valor, not the bar position, so the labels may differ from
                    // 0..n-1.
                    int valorseleccionado=lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(progress).valor;
                    tv3.setText("Valor seleccionado: "+valorseleccionado);


                    rl.addView(tv3);

                }
            });

            Button btn = new Button(this);
            btn.setText("OK");
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            btn.setBackgroundResource(R.drawable.botonazul);
            btn.setTextColor(Color.WHITE);

            RelativeLayout.LayoutParams ll3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll3.setMargins(0, 40, 0, 10);
            ll3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btn.setLayoutParams(ll3);
            rl.addView(btn);



            //evento del boton OK
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    //si se puede continuar
                    if (tv3.getText().length()>0){

                        // A non-empty tv3 proves onProgressChanged ran, so getProgress is a value
                        // the user chose.
                        String id=lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;
                        //obtener el valor del slider
                        int posicion=sb.getProgress();
                        //obtiene el valor de la posicion

                        int valorseleccionado=lanzamiento.preguntas.get(lanzamiento.contadorpregunta).respuestas.get(posicion).valor;

                        Log.d(Utils.appname,"slider seleccionado: "+valorseleccionado);

                        //guardarlo en el fichero
                        Utils.escribeRespuestaFichero("results2"+Receiver_BootCompleted.var.fecha,id,valorseleccionado);

                        // Advanced before relaunch so the new instance shows the next question.
                        lanzamiento.contadorpregunta++;

                        // After D17_Dolor this intent carries the value just chosen; after any
                        // other slider it forwards the one received.
                        Intent intent=new Intent(VisorPreguntaDemandaBis.this, VisorPreguntaDemandaBis.class);

                        //si se responde a la pregunta de demanda...

                        if(id.equals("D17_Dolor")){
                            //pasa el valor del dolor a la siguiente pregunta
                            intent.putExtra("valorpregunta",valorseleccionado);

                        }else{
                            intent.putExtra("valorpregunta",valorpregunta);
                        }

                        startActivity(intent);
                        finish();

                    }else{

                        Toast toast2 = Toast.makeText(VisorPreguntaDemandaBis.this,"Debes seleccionar un valor",Toast.LENGTH_LONG);
                        toast2.show();

                    }
                }

            });

            layout.addView(rl);


        }

        /*******************************PREGUNTAS TIPO TIEMPO******************************************************/

        if (p1.tipo.equals("Tiempo")) {

            final RelativeLayout rl = new RelativeLayout(this);

            rl.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            rl.setPadding(5,5,5,5);

            TextView tv1 = new TextView(this);

            //coger por paso el valor del codigo
            tv1.setId(R.id.id1);
            tv1.setText(p1.texto);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv1.setTextColor(Color.parseColor("#676767"));


            rl.addView(tv1);

            TextView tv5 =new TextView(this);
            tv5.setText("DESLIZA HACIA ARRIBA O ABAJO PARA SELECCIONAR");
            tv5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv5.setTextColor(Color.parseColor("#a1a9ab"));

            RelativeLayout.LayoutParams ll2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll2.setMargins(0, 10, 0, 20);

            ll2.addRule(RelativeLayout.BELOW, tv1.getId());
            tv5.setLayoutParams(ll2);

            rl.addView(tv5);

            // The Holo dialog theme wrapper picks the TimePicker's look, independent of the
            // activity theme.
            final TimePicker time2 = new TimePicker(new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
            time2.setId(R.id.id3);
            RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            rl1.addRule(RelativeLayout.CENTER_VERTICAL);

            ///añadirlo
            time2.setLayoutParams(rl1);
            //formato 24 horas no tiene AM o PM
            time2.setIs24HourView(true);

            // Starts at 1:00. OK needs no interaction, so 1:00 is written if the user doesn't
            // change it.
            time2.setCurrentHour(1);
            time2.setCurrentMinute(0);


            rl.addView(time2);

            TextView horas=new TextView(this);
            horas.setText("HORAS Y MINUTOS");
            horas.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            horas.setTextColor(Color.parseColor("#676767"));
            horas.setGravity(Gravity.CENTER_HORIZONTAL);


            RelativeLayout.LayoutParams h1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            h1.addRule(RelativeLayout.ABOVE, time2.getId());
            horas.setLayoutParams(h1);
            rl.addView(horas);

            Button btn = new Button(this);
            btn.setText("OK");
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            btn.setBackgroundResource(R.drawable.botonazul);
            btn.setTextColor(Color.WHITE);

            RelativeLayout.LayoutParams ll3 = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll3.setMargins(0, 40, 0, 10);
            ll3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btn.setLayoutParams(ll3);
            rl.addView(btn);

            //evento del boton OK
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {


                    // D76_DuracionDolor ends the sequence and returns the counter to 0; any other
                    // id advances to the next question.
                    String id=lanzamiento.preguntas.get(lanzamiento.contadorpregunta).id;
                    //obtiene la hora seleccionada
                    String horaseleccionada=time2.getCurrentHour()+":"+time2.getCurrentMinute();
                    // Hour and minute are concatenated unpadded, so 1:05 is written as "1:5" and
                    // 13:30 as "13:30".
                    Log.d(Utils.appname,"tiempo escrito: "+horaseleccionada);
                    //guardarlo en el fichero
                    Utils.escribeRespuestaFichero("results2"+Receiver_BootCompleted.var.fecha,id,horaseleccionada);



                    //en este caso al tratarse de preguntas de demanda..

                    if(id.equals("D76_DuracionDolor")){

                        //un vez se contesta a la pregunta final regresa al inicio
                        lanzamiento.contadorpregunta=0;

                        //termina el lanzamiento
                        Intent intent=new Intent(VisorPreguntaDemandaBis.this, FinPreguntasDemanda.class);

                        intent.putExtra("valorpregunta",valorpregunta);

                        startActivity(intent);

                        finish();


                    }else{

                        //pasa a la siguiente pregunta
                        lanzamiento.contadorpregunta++;
                        Intent intent=new Intent(VisorPreguntaDemandaBis.this, VisorPreguntaDemandaBis.class);
                        intent.putExtra("valorpregunta",valorpregunta);
                        startActivity(intent);
                        finish();
                    }

                }

            });


            layout.addView(rl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Aquí se añaden los items al ActionBar
        getMenuInflater().inflate(R.menu.preguntas, menu);

        //se añade icono del codigo de usuario en función de lo introducido
        SharedPreferences preferencias=getApplicationContext().getSharedPreferences(Utils.appname, Context.MODE_PRIVATE);
        // Defaults to empty, and then no user item is added.
        String nombre=preferencias.getString("codigousuario","");

        if (nombre.length()>0)
        {
            // Stored code may include double quotes. They are stripped before display.
            String nombrecorrecto=nombre.replaceAll("\"","");
            menu.add("Usuario: "+nombrecorrecto);

        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //cuando se selecciona un item del menú:
        switch (item.getItemId())
        {
            // Both targets get origen=2 and this activity finishes, so Back from them doesn't
            // return to this question.
            case R.id.action_instructions:
                //se vuelven a cargar las indicaciones
                Intent intent=new Intent(VisorPreguntaDemandaBis.this, Instrucciones.class);
                intent.putExtra("origen",2);
                startActivity(intent);
                finish();

                return true;

            case R.id.action_settings:
                //se carga vista de selección de tiempo
                intent=new Intent(VisorPreguntaDemandaBis.this, CambioHora.class);

                //origen desde
                intent.putExtra("origen",2);
                startActivity(intent);
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
