/*
 * Lets the user move each scheduled launch time one hour earlier or later, or leave it, before the
 * schedule is worked out again. onCreate builds one row per entry of
 * Receiver_BootCompleted.config.lanzamientos, showing the stored "hora"+i time and a spinner
 * restored from "opcionhora"+i. The button saves each chosen position, shifts the in-memory launch
 * time and starts Reprogramar. Its onPostExecute refreshes notifications and then, depending on
 * the origen extra (1, 2 or 4), recomputes the next alarm or opens VisorPregunta or EpisodioAgudo.
 * Index i ties together the spinner array, the stored times, the preference keys and the launch
 * list.
 */
package elrefen.code;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CambioHora extends AppCompatActivity {

    ProgressBar pb;
    int duracion = 0;
    /**
     * Number of rows and spinners, fixed in onCreate from the launch list size; the click handler
     * loops over the same count and indexes the launch list with it.
     */
    int numerolanzamientos;
    /**
     * Which screen opened this one, read from the "origen" int extra (0 when absent); the values
     * 1, 2 and 4 choose the button label, the menu and what follows saving.
     */
    int origen;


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

        //recibimos el code de origen
        origen = getIntent().getExtras().getInt("origen", 0);


        setContentView(R.layout.activity_cambio_hora);


        final LinearLayout layout = findViewById(R.id.layouthora);
        pb =findViewById(R.id.progressBar1);
        pb.setVisibility(View.GONE);

        //obtenemos el número de lanzamientos
        numerolanzamientos = Receiver_BootCompleted.config.lanzamientos.size();
        // ddls and horasorigen share index i with the launch list, so the click handler can pair
        // each spinner with the time shown beside it.
        final Spinner[] ddls = new Spinner[numerolanzamientos];
        final String[] horasorigen = new String[numerolanzamientos];

        // The order of these labels gives the stored position its meaning: 0 is one hour earlier,
        // 1 no change and 2 one hour later, so reordering them changes how saved opcionhora values
        // are read.
        final List<String> list = new ArrayList<String>();
        list.add("- 1 hora");
        list.add("No cambiar");
        list.add("+ 1 hora");

        //recuperamos las opciones seleccionadas para mostrarlas
        final SharedPreferences settings =
                getApplicationContext().getSharedPreferences(Utils.appname, MODE_PRIVATE);

        for(int i=0; i<numerolanzamientos;i++) {

            LinearLayout ll = new LinearLayout(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(lp);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.setPadding(5, 30, 5, 5);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // A missing key yields an empty string, which shows as "A las  horas".
            String hora = settings.getString("hora" + i, "");
            horasorigen[i]=hora;
            TextView ev1 = new TextView(this);
            ev1.setText("A las " + hora + " horas");
            ev1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ev1.setTextColor(Color.parseColor("#676767"));
            ev1.setPadding(0, 0, 15, 0);
            ll.addView(ev1);


            ddls[i] = new Spinner(this);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ddls[i].setMinimumWidth(220);
            ddls[i].setAdapter(adapter);

            //obtenemos las opciones seleccionadas, por defecto es No Cambiar
            int opcion = settings.getInt("opcionhora" + i, 1);
            ddls[i].setSelection(opcion);

            ll.addView(ddls[i]);
            layout.addView(ll);
        }

        Button btn = new Button(this);

        // Only origen values 1, 2 and 4 set a label, and any other value leaves the button without
        // text.
        if (origen==1)
            btn.setText("Finalizar");

        if (origen==2)
            btn.setText("Guardar");

        if (origen==4)
            btn.setText("Guardar");

        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        btn.setBackgroundResource(R.drawable.botonazul);
        btn.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(10, 40, 10, 10);
        btn.setLayoutParams(buttonLayoutParams);

        layout.addView(btn);

        btn.setOnClickListener( new View.OnClickListener(){public void onClick(View v){


            //guardamos las preferencias
            SharedPreferences.Editor editor = settings.edit();

            // Only the opcionhora positions are written to preferences here; the shifted time goes
            // to the in-memory launch entry, not to the "hora" keys.
            for (int i=0;i<numerolanzamientos; i++) {

                int position = ddls[i].getSelectedItemPosition();
                editor.putInt("opcionhora" + i, position);
                //modificamos la hora del lanzamiento
                SimpleDateFormat formato = new SimpleDateFormat("HH:mm:ss");
                // Parsing with "HH:mm:ss" fills in only the time of day, on the epoch date. For
                // example, "08:30:00" with position 0 becomes 07:30:00, and "00:30:00" with
                // position 0 rolls back to 23:30:00 of the previous day.
                Calendar c = Calendar.getInstance();
                try {
                    // If parsing fails, for example on an empty stored time, the stack trace is
                    // printed and this launch keeps its time; only its chosen position is stored.
                    c.setTime(formato.parse(horasorigen[i]));
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }

                // Position 1 leaves the parsed time as it is, but that time is still written back
                // to the launch entry.
                if (position==0)
                    c.add(Calendar.HOUR_OF_DAY, -1);
                else if (position==2)
                    c.add(Calendar.HOUR_OF_DAY, 1);

                Receiver_BootCompleted.config.lanzamientos.get(i).hora=c.getTime();
            }
            // commit() writes synchronously, so the positions are stored before Reprogramar starts.
            editor.commit();

            // Reprogramar does no background work, so everything after saving runs in its
            // onPostExecute on the main thread.
            new Reprogramar().execute("");
        }});

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Origen 2 and 4 share the horas2 menu, and any value other than 1, 2 or 4 adds no items,
     * though true is still returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
         if (origen==1)
            getMenuInflater().inflate(R.menu.horas1, menu);

        if (origen==2)
            getMenuInflater().inflate(R.menu.horas2, menu);

        if (origen==4)
            getMenuInflater().inflate(R.menu.horas2, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Going back this way saves no spinner choice. Origen 2 returns to VisorPregunta at
            // the current config.contador, origen 4 returns to EpisodioAgudo, and every case
            // closes this screen.
            case R.id.action_back:
                if (origen==2) {
                    //Establecemos el momento de la CVMS en el code para que el Visor pueda sacar la pregunta
                    Intent cvms = new Intent(CambioHora.this, VisorPregunta.class);
                    cvms.putExtra("cont", Receiver_BootCompleted.config.contador);
                    startActivity(cvms);
                }

                if (origen==4)
                {
                    Intent cvms = new Intent(CambioHora.this, EpisodioAgudo.class);
                    startActivity(cvms);
                }
                finish();
                return true;
            case R.id.action_exit:
                //Cerramos la pantalla
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        //Para que el boton Back no haga nada
    }

    /**
     * An AsyncTask used only to reach onPostExecute after the click; doInBackground returns null,
     * so result is always null.
     */
    private class Reprogramar extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... arg0) {

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {


            // Notifications are refreshed for every origen, before the step that depends on
            // origen.
            Utils.revisarNotificaciones();

            //se ha accedido desde la pantalla inicial, recalculamos todo porque se han cambiado las horas
            if (origen == 1) {

                Date hoy = new Date();
                // Both comparisons are strict, so a moment exactly at fechainicio or fechafin
                // skips the recalculation and the screen just closes.
                if (hoy.after(Receiver_BootCompleted.config.fechainicio) && hoy.before(Receiver_BootCompleted.config.fechafin)) {

                    //Sacamos la hora actual
                    SimpleDateFormat formato = new SimpleDateFormat("HH:mm:ss");
                    String hora = formato.format(hoy);
                    Log.d(Utils.appname, "Hora actual: " + hora);

                    //comprobamos si es el momento de lanzar alguna pregunta de la CVMS
                    int res=Utils.comprobarpuedodemanda(hora, getApplicationContext());
                    Log.d(Utils.appname, "Resultado puedodemanda" + res);
                    if (res > -1) {
                        Receiver_BootCompleted.demanda=false;
                        pb.setVisibility(View.GONE);
                        //Establecemos el momento de la CVMS en el code para que el Visor pueda sacar la pregunta
                        Intent cvms = new Intent(CambioHora.this, VisorPregunta.class);
                        cvms.putExtra("cont", res);
                        startActivity(cvms);
                        finish();
                    }

                    Utils.obtenerPosicionContador2(hora, getApplicationContext());
                    Log.d(Utils.appname, "Posicion contador: " + Receiver_BootCompleted.config.contador);

                    //Guardamos el momento de lanzar la siguiente alarma
                    String fecha = Utils.obtenerFechaProximaAlarma();
                    Receiver_BootCompleted.var.fecha = fecha;
                    Receiver_BootCompleted.demanda=false;
                    Utils.UpdateResultsXML("datos");
                }

                finish();


            }//cierre origen1


            // Origen 2 goes on to VisorPregunta at the current config.contador rather than at a
            // newly computed counter, the same as the back menu item does.
            if(origen==2) {
                //Establecemos el momento de la CVMS en el code para que el Visor pueda sacar la pregunta
                Intent cvms = new Intent(CambioHora.this, VisorPregunta.class);
                cvms.putExtra("cont", Receiver_BootCompleted.config.contador);
                startActivity(cvms);
                finish();
            }

            if(origen==4)
            {
                Intent ea = new Intent(CambioHora.this, EpisodioAgudo.class);
                startActivity(ea);
                finish();
            }

        }

    }
}
