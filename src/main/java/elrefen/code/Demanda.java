/*
 * Decides where the user goes each time this screen opens. On API 26 and later it first makes sure
 * a notification channel exists. An intent carrying click_action is handed to ClickActionHelper,
 * and the activity closes. Otherwise ComprobarVersion compares the installed version code with the
 * server's, then on the main thread either asks for an update or routes by stored preferences. The
 * routes are: the permission screen when no id is stored, Conf_inicial in birth date mode until
 * the inicial flag is set, and otherwise a scheduled question, the end-of-period steps or the
 * acute episode screen.
 */
package elrefen.code;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Demanda extends AppCompatActivity {
    /**
     * Looked up lazily in setupChannels.
     */
    NotificationManager notificationManager;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fondo);
        // NotificationChannel exists only from API 26, so older versions skip channel setup.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setupChannels();
        }

        // With click_action present, both the version check and the preference routing are
        // skipped.
        if (getIntent().hasExtra("click_action")) {
            ClickActionHelper.startActivity(getIntent().getStringExtra("click_action"), getIntent().getExtras(), this);
            finish();
        }
        else {
            new ComprobarVersion().execute("");
        }

    }


    /**
     * Returns 0 only when the device is online and the installed versionCode is below the
     * server's. Being offline or missing package info both give 1, and routing goes on normally.
     */
    private  class ComprobarVersion extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Integer doInBackground(String... arg0) {
            if(Utils.isOnline(getApplicationContext())) {
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String versionName = pinfo.versionName;
                    int versionCode = pinfo.versionCode;
                    Log.d(Utils.appname, "Datos de la versión. Name: " + versionName + " Code: " + versionCode);

                    String version=Utils.obtenerVersionActual();
                    // The server value is parsed as a plain integer. With "7" from the server and
                    // installed code 5, the task returns 0 and the update dialog appears.
                    int versionactual=Integer.parseInt(version);
                    if(versionCode<versionactual){
                        return 0;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(Utils.appname,"Error obteniendo versión de la app");
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(result==0){
                // This branch does not finish right away; the activity stays open until one of the
                // buttons is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(Demanda.this);
                builder.setTitle("Atención");
                builder.setMessage("Hay una actualización de la aplicación disponible. Por favor actualice la app");
                builder.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=elrefen.code"));
                        startActivity(intent);
                        finish();
                    }
                } )
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                builder.create().show();

            }
            if(result==1){
                SharedPreferences mPrefs = getApplicationContext().getSharedPreferences(Utils.appname, MODE_PRIVATE);
                String imei = mPrefs.getString("imei", "");
                // An empty stored id sends the user to Permisos, which starts the setup chain.
                if(imei.length()==0){
                    Intent i=new Intent(Demanda.this, Permisos.class);
                    startActivity(i);
                    finish();
                }
                else {
                    // While inicial is false, Conf_inicial reopens with origen 2, its birth date
                    // mode.
                    boolean estadoinicial=mPrefs.getBoolean("inicial",false);
                    if(!estadoinicial) {
                        //Falta completar la configuracion inicial
                        Intent i = new Intent(Demanda.this, Conf_inicial.class);
                        i.putExtra("origen", 2);
                        startActivity(i);
                        finish();
                    }
                    else {

                        boolean estadodemanda = mPrefs.getBoolean("demanda", false);
                        if (!estadodemanda) {
                            Date dat = new Date();
                            SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
                            String horaactual = formateador.format(dat);
                            Log.d(Utils.appname, "Hora actual: " + horaactual);
                            // Both files are parsed on the main thread. comprobarpuedodemanda then
                            // runs with the current HH:mm:ss time.
                            Utils.parsearficheroconfiguracion("conf", getApplicationContext());
                            Utils.parsearfichero("datos");
                            int resultado = Utils.comprobarpuedodemanda(horaactual, getApplicationContext());
                            Log.d(Utils.appname, "Resultado puedodemanda" + resultado);
                            // A non-negative result cancels notification 0, clears the static
                            // demanda flag and passes the result to VisorPregunta as cont. A
                            // negative result falls through to the period-end and acute episode
                            // checks.
                            if (resultado > -1) {
                                //Se analiza el episodio habitual
                                Utils.cancelarNotificacion(getApplicationContext(), 0);
                                Receiver_BootCompleted.demanda = false;
                                Intent i = new Intent(Demanda.this, VisorPregunta.class);
                                if (resultado > -1)
                                    i.putExtra("cont", resultado);
                                startActivity(i);
                            } else { //No es alarma habitual, comprobamos si ha terminado el periodo
                                // The static flag is set before the period check, so both the
                                // end-of-period and acute episode paths run with it true.
                                Receiver_BootCompleted.demanda = true;
                                Date dat2 = new Date();
                                SimpleDateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                                // Formatted only for the log line.
                                String strd2 = dateFor.format(Receiver_BootCompleted.config.fechafin);
                                Log.d(Utils.appname, "Fecha fin: " + strd2);
                                if (dat2.after(Receiver_BootCompleted.config.fechafin)) { //Si es posterior a la fecha fin del periodo
                                    // The final preference chooses the path. While it is false,
                                    // VisorPreguntaInicial opens with cont 0 and tipo final. Once
                                    // it is true, an ACTION_DELETE request for package
                                    // elrefen.code is started instead.
                                    if (!mPrefs.getBoolean("final", false)) {
                                        Context context = getApplicationContext();
                                        Intent i = new Intent(context, VisorPreguntaInicial.class);
                                        i.putExtra("cont", 0);
                                        i.putExtra("tipo", "final");
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    } else {
                                        Log.d(Utils.appname, "Fin periodo ElreFen. Intento desinstalar");
                                        Uri packageUri = Uri.parse("package:elrefen.code");
                                        Intent i = new Intent(Intent.ACTION_DELETE, packageUri);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                } else { //episodio de dolor agudo
                                    Intent i2 = new Intent(Demanda.this, EpisodioAgudo.class);
                                    startActivity(i2);
                                }
                            }
                        } else {
                            //Ya hay un episodio agudo en seguimiento
                            Toast.makeText(Demanda.this, "Ya estamos monitorizando tu episodio de dolor agudo,en breve te avisaremos", Toast.LENGTH_LONG).show();
                            // When an episode is already being tracked, only the toast is shown,
                            // and the static flag is cleared before finish.
                            Receiver_BootCompleted.demanda = false;
                        }
                        // Every branch with initial setup complete reaches this line, so this
                        // screen closes behind whatever it opened.
                        finish();
                    }
                }
            }
        }
    }

    /**
     * The channel is created only when none exists with this id. An existing channel keeps its
     * settings, so later runs do not change them.
     */
    private void setupChannels(){
        if (notificationManager == null){
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // create android channel
        if (notificationManager.getNotificationChannel(String.valueOf(R.string.default_notification_channel_id)) == null) {
            // The id is String.valueOf of the resource's integer id, meaning its decimal digits
            // rather than the resource's text. Anything that posts to this channel must build the
            // id the same way.
            NotificationChannel androidChannel = new NotificationChannel(String.valueOf(R.string.default_notification_channel_id),
                    "Canal de notificaciones",
                    NotificationManager.IMPORTANCE_HIGH);

            androidChannel.setDescription("Descripción del canal");
            // Sets whether notifications posted to this channel should display notification lights
            androidChannel.enableLights(true);
            // Sets whether notification posted to this channel should vibrate.
            androidChannel.enableVibration(true);
            // Sets the notification light color for notifications posted to this channel
            androidChannel.setLightColor(Color.GREEN);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(androidChannel);
            }
        }
    }



}
