/*
 * Final screen of a demand follow-up round. onCreate counts the round in the "demandabucle"
 * preference, resetting it on the third round, and reads the valorpregunta extra to choose a
 * message. After two seconds, guardardatos closes and reloads the results and uploads them when
 * online. Then it either arms another repeat alarm, when fewer than 3 rounds have run and
 * valorpregunta is above 4, or ends the demand. Ending the demand resubscribes notifications and,
 * inside the configured date range, opens VisorPregunta for a free counter slot or schedules the
 * next regular alarm. On the last round, a valorpregunta above 4 also sends an alert to the
 * server.
 */
package elrefen.code;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FinPreguntasDemanda extends AppCompatActivity {
    double latitude=0, longitude=0;
    LocationManager manager = null;
    LocationListener listener = null;
    int MILISEGUNDOS_ESPERA = 240000;
    boolean tiempocalculado = false;
    Context ctx;
    public ProgressBar pb;
    int demandabucle, valorpregunta;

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
        ctx=this;

        // Contador de repeticiones de la demanda; vuelve a 0 al llegar a 3
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                Utils.appname, Context.MODE_PRIVATE);
        // Trace: a stored 0 becomes 1 and stores 1, and a stored 1 becomes 2 and stores 2. A
        // stored 2 becomes 3 and stores 0, and this third round takes the maximum-repeats branch
        // of guardardatos.
        demandabucle = preferences.getInt("demandabucle", 0);
        demandabucle = demandabucle + 1;
        SharedPreferences.Editor editor = preferences.edit();
        if (demandabucle<3)
            editor.putInt("demandabucle", demandabucle);
        else
            editor.putInt("demandabucle", 0);
        editor.commit();

        // The activity must be started with extras, because the bundle is used without a null
        // check; a missing valorpregunta key reads as 0.
        Bundle bundle = getIntent().getExtras();
        valorpregunta = bundle.getInt("valorpregunta", 0);

        final LinearLayout layout = findViewById(R.id.layoutfondo);

        //Layout de widgets
        RelativeLayout layoutWidgets = new RelativeLayout(this);
        ViewGroup.LayoutParams layoutWidgetsParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutWidgets.setLayoutParams(layoutWidgetsParam);
        layoutWidgets.setPadding(5, 5, 5, 5);

        //Mensaje
        final TextView textView = new TextView(this);
        // Trace: valorpregunta 4 or less always shows the sending message. Otherwise round 1 or 2
        // shows the 30-minute message, and round 3 shows the sending message. The last two
        // conditions cover every remaining case, so some text is always set.
        if (valorpregunta<5)
            textView.setText("Enviando los datos a su médico");
        else if (demandabucle<3){
            textView.setText("Gracias por tu colaboración. Dentro de 30 minutos monitorizaremos de nuevo la evolución de este episodio de dolor.");
        }else if (demandabucle > 2){
            textView.setText("Enviando los datos a su médico");
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
        textView.setTextColor(Color.parseColor("#2C88BF"));
        textView.setGravity(Gravity.CENTER);
        final RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(params1);
        layoutWidgets.addView(textView);
        //Round progress bar
        pb = new ProgressBar(this);
        pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#2C88BF"), PorterDuff.Mode.MULTIPLY);
        final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        pb.setLayoutParams(params2);
        layoutWidgets.addView(pb);

        layout.addView(layoutWidgets);
        pb.setVisibility(View.VISIBLE);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Do something after 2000ms
                guardardatos();
            }
        }, 2000);

    }

    protected void guardardatos(){
        // The file name is taken from var.fecha before that value is replaced later in this
        // method.
        Utils.cerrarFicheroResultados("results2" + Receiver_BootCompleted.var.fecha);
        Utils.parsearfichero("datos");

        if (Utils.isOnline(getApplicationContext())) {
            // Enviar al servidor
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Utils.almacenarResultados("results2", "2");
        }

        // Only rounds 1 and 2 reach this branch, because onCreate has already counted this round.
        if (demandabucle<3) {
            // si el valor de pregunta es mayor de 4 ponemos alarma de repetición
            if (valorpregunta > 4) {
                // programar nueva alarma de repetición de la demanda
                Utils.ponerAlarmaRepeticionDemanda(ctx);
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                        Utils.appname, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("demanda", true);
                editor.commit();
            }else{
                // si el valor de pregunta no es mayor de 4, no ponemos alarma de demanda
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                        Utils.appname, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Ending the demand writes demanda false, so the next FinPreguntas or demand round
                // starts from the regular state.
                editor.putBoolean("demanda", false);
                editor.commit();
                Utils.subscribirNotificaciones();
                //si no entramos en demanda reprogramar siguiente llamada normal
                Date dNow = new Date();
                if (dNow.after(Receiver_BootCompleted.config.fechainicio) && dNow.before(Receiver_BootCompleted.config.fechafin)) {
                    SimpleDateFormat ft = new SimpleDateFormat("HH:mm:ss");
                    String hora = ft.format(dNow);
                    Log.d(Utils.appname, "Hora actual: " + hora);
                    // Comprobar que no coincidimos con un contador anterior
                    int c = Utils.comprobarpuedodemanda(hora,getApplicationContext());
                    Log.d(Utils.appname,"Resultado puedodemanda" + c);
                    // finish() does not return from guardardatos, so the counter position and next
                    // alarm date below are still computed after VisorPregunta has been started.
                    if (c > -1) {
                        Receiver_BootCompleted.demanda = false;
                        pb.setVisibility(View.GONE);
                        // Lanzar el activity demanda
                        Intent pregunta = new Intent(FinPreguntasDemanda.this, VisorPregunta.class);
                        pregunta.putExtra("cont",c);
                        startActivity(pregunta);
                        finish();
                    }
                    Utils.obtenerPosicionContador2(hora, ctx);
                    Log.d(Utils.appname, "Posicion contador: " + Receiver_BootCompleted.config.contador);

                    // Escribir fecha en fichero datos
                    String fecha = Utils.obtenerFechaProximaAlarma();
                    Receiver_BootCompleted.var.fecha = fecha;
                    Utils.UpdateResultsXML("datos");
                }

            }


        }else{
            // Alcanzado el máximo de repeticiones: no se genera alarma de siguiente demanda
            // y se carga la siguiente alarma normal
            if (valorpregunta > 4) {
                //Enviamos alarma al servidor
                final Handler handler2 = new Handler();
                // post() with no delay queues the call on the main thread, so the alert to the
                // server runs after guardardatos has returned.
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.enviarAlarmaDIO(Receiver_BootCompleted.config.imei);
                    }
                });
            }
            // On the last round, both outcomes end the demand: notifications are resubscribed and
            // demanda is stored as false.
            Utils.subscribirNotificaciones();
            Date dNow = new Date();
            SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                    Utils.appname, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("demanda", false);
            editor.commit();
            //si no entramos en demanda reprogramar siguiente llamada normal
            if (dNow.after(Receiver_BootCompleted.config.fechainicio) && dNow.before(Receiver_BootCompleted.config.fechafin)) {
                SimpleDateFormat ft = new SimpleDateFormat("HH:mm:ss");
                String hora = ft.format(dNow);
                Log.d(Utils.appname, "Hora actual: " + hora);
                // Comprobar que no coincidimos con un contador anterior
                int c = Utils.comprobarpuedodemanda(hora,getApplicationContext());
                Log.d(Utils.appname,"Resultado puedodemanda" + c);
                if (c > -1) {
                    Receiver_BootCompleted.demanda = false;
                    pb.setVisibility(View.GONE);
                    // Lanzar el activity demanda
                    Intent pregunta = new Intent(FinPreguntasDemanda.this, VisorPregunta.class);
                    pregunta.putExtra("cont",c);
                    startActivity(pregunta);
                    finish();
                }
                Utils.obtenerPosicionContador2(hora, ctx);
                Log.d(Utils.appname, "Posicion contador: " + Receiver_BootCompleted.config.contador);

                // Escribir fecha en fichero datos
                String fecha = Utils.obtenerFechaProximaAlarma();
                Receiver_BootCompleted.var.fecha = fecha;
                Utils.UpdateResultsXML("datos");
            }

        }



        // Clearing the static flag leaves the "demanda" preference as the only record that a
        // demand is still running.
        Receiver_BootCompleted.demanda = false;

        finish();
    }


}
