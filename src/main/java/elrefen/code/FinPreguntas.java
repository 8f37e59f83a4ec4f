/*
 * Final screen of a question session. It shows a thank-you message, longer when
 * Receiver_BootCompleted.demanda is set, and a spinner, then runs guardardatos two seconds later.
 * guardardatos closes the results file named "results2" plus var.fecha and reloads "datos". A
 * regular session also records fecha as fecha_inicio. Results are uploaded when online. A demand
 * session then arms the repeat alarm and resets the demand preferences. A regular session inside
 * the configured date range instead works out and stores the next regular alarm time. Last, the
 * static demanda flag is cleared and the screen closes.
 */
package elrefen.code;

import android.content.Context;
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

public class FinPreguntas extends AppCompatActivity {
    double latitude=0, longitude=0;
    LocationManager manager = null;
    LocationListener listener = null;
    int MILISEGUNDOS_ESPERA = 240000;
    boolean tiempocalculado = false;
    Context ctx;
    /**
     * The spinner is shown during the two-second wait and hidden just before the activity
     * finishes.
     */
    public ProgressBar pb;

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
        // The flag comes from the "Si" choice in EpisodioAgudo, so only a demand session gets the
        // 30-minute follow-up message.
        if (Receiver_BootCompleted.demanda){
            textView.setText("Muchas gracias por tu colaboración. Dentro de 30 minutos monitorizaremos de nuevo la evolución de este episodio de dolor");
        }else {
            textView.setText("Muchas gracias por tu colaboración");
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

        // The Handler is bound to the main thread's looper, so guardardatos runs there 2000 ms
        // later, after the message and spinner have been drawn.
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
        // The file name is "results2" followed by the stamp taken when the session began. It has
        // to be built before var.fecha is replaced by the next alarm date further down.
        Utils.cerrarFicheroResultados("results2" + Receiver_BootCompleted.var.fecha);
        Utils.parsearfichero("datos");
        // Only a regular session copies fecha into fecha_inicio and saves it; a demand session
        // leaves the previous value.
        if (!Receiver_BootCompleted.demanda) {
            Receiver_BootCompleted.var.fecha_inicio = Receiver_BootCompleted.var.fecha;
            Utils.UpdateResultsXML("datos");
        }

        if (Utils.isOnline(getApplicationContext())) {
                // Enviar al servidor
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                Utils.almacenarResultados("results2", "2");
            }

            // Si estamos dentro de una demanda entonces hay que programar la siguiente alarma de repetición
            if (Receiver_BootCompleted.demanda){
                // A new demand starts its repeat count at 0 and stores demanda true.
                // FinPreguntasDemanda reads demandabucle back and adds one each round.
                Utils.ponerAlarmaRepeticionDemanda(ctx);
                Utils.borrarNotificaciones();
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                        Utils.appname, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("demandabucle", 0);
                editor.putBoolean("demanda", true);
                // commit() writes synchronously, so the values are on disk before the activity
                // finishes.
                editor.commit();

            }else {
                //Si no estamos en demanda reprogramar siguiente llamada normal
                Date dNow = new Date();
                // Scheduling only happens strictly between fechainicio and fechafin; at or outside
                // either bound no next alarm is stored.
                if (dNow.after(Receiver_BootCompleted.config.fechainicio) && dNow.before(Receiver_BootCompleted.config.fechafin)) {
                    SimpleDateFormat ft = new SimpleDateFormat("HH:mm:ss");
                    String hora = ft.format(dNow);
                    Log.d(Utils.appname, "Hora actual: " + hora);
                    // The counter position is found from the current time of day first; the next
                    // alarm date is then obtained and saved as var.fecha.
                    Utils.obtenerPosicionContador2(hora, ctx);
                    Log.d(Utils.appname, "Posicion contador: " + Receiver_BootCompleted.config.contador);
                    // Escribir fecha en fichero datos
                    String fecha = Utils.obtenerFechaProximaAlarma();
                    Receiver_BootCompleted.var.fecha = fecha;
                    Utils.UpdateResultsXML("datos");
                }
            }

        // The static flag is cleared whichever branch ran, so the next session starts as regular
        // unless something sets it again.
        Receiver_BootCompleted.demanda = false;
        pb.setVisibility(View.GONE);
        finish();
    }


}
