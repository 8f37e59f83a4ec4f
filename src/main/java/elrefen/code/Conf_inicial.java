/*
 * Runs first-time setup as one of two modes chosen by the integer extra origen. With origen 1 it
 * asks for phone-state permission and then storage permission, one request at a time. After that
 * the Registro task registers the device if no id is stored, downloads and parses configuration,
 * and prepares the next alarm when the current time lies inside the study period. It then offers a
 * power-manager settings screen before moving on to Instrucciones. With origen 2 it shows a birth
 * date form filled by a date picker; EnvioFechaNacimiento sends that date and opens
 * VisorPreguntaInicial. Both background tasks use the progress bars looked up in onCreate, so
 * onCreate must run first.
 */
package elrefen.code;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Conf_inicial extends AppCompatActivity {

    /**
     * Birth date text box, written by mDateSetListener as day/month/year plus a trailing space and
     * read back by EnvioFechaNacimiento.
     */
    EditText fecha;
    ImageButton calendario;
    Button btncontinuar;
    Context ctx;
    /**
     * rl1 is made visible for origen 1 and rl2 for origen 2; each mode hides the other.
     */
    RelativeLayout rl1,rl2;
    /**
     * pb is shown while Registro runs and pb2 while EnvioFechaNacimiento runs; onCreate tints both
     * the same blue.
     */
    ProgressBar pb,pb2;
    private StringBuilder sb = new StringBuilder();
    /**
     * Device id, loaded from preferences or newly obtained by Registro on its background thread.
     */
    String imei;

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

        ctx=this;
        setContentView(R.layout.conf_inicial);

        // A missing origen key reads as 0, which matches neither branch below, so both layouts
        // keep the visibility set in the XML.
        Bundle bundle = getIntent().getExtras();
        int origen = bundle.getInt("origen",0);

        btncontinuar=findViewById(R.id.instalacionaceptar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-field check happens inside the task, and its onPostExecute reports an
                // empty date with a toast.
                new EnvioFechaNacimiento().execute("");
            }
         });

        fecha= findViewById(R.id.fecha);
        calendario = findViewById(R.id.calendar);
        calendario.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only today's month and day reach the picker, which always opens on year 1970;
                // tapping on day 14 of month 6 opens it at day 14, month 6, 1970.
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DAY_OF_MONTH);
                System.out.println("the selected "+day);
                int style = 0;
                // style stays 0 before Honeycomb, so DatePickerDialog falls back to the activity's
                // default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    style = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
                }
                // On API 24 only, FixedHoloDatePickerDialog is shown in a Holo light context
                // instead of the stock dialog; every other version uses the stock dialog with
                // style.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    ContextThemeWrapper ctw = new ContextThemeWrapper( Conf_inicial.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    Conf_inicial.mDateSetListener dateListener = new Conf_inicial.mDateSetListener();
                    new FixedHoloDatePickerDialog(ctw,dateListener,1970,month,day).show();
                }
                else {
                    new DatePickerDialog(Conf_inicial.this,style, new Conf_inicial.mDateSetListener(), 1970, month, day).show();
                }

            }
        });

        rl1 = findViewById(R.id.layoutinstalacion1);
        rl2 = findViewById(R.id.layoutinstalacion2);
        pb = findViewById(R.id.pbinstalacion);
        pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#2C88BF"), PorterDuff.Mode.MULTIPLY);
        pb2 = findViewById(R.id.pbinstalacion2);
        pb2.getIndeterminateDrawable().setColorFilter(Color.parseColor("#2C88BF"), PorterDuff.Mode.MULTIPLY);

        // If both permissions are already granted, Registro starts here at once; otherwise it
        // starts from onRequestPermissionsResult once the requests are answered.
        if(origen==1) {
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.GONE);
            // Permissions are asked one at a time: 123 for phone state, then 124 for storage, then
            // Registro runs. These codes must match the cases in onRequestPermissionsResult.
            if(!CheckPermission(this,Manifest.permission.READ_PHONE_STATE)){
                RequestPermission(Conf_inicial.this, Manifest.permission.READ_PHONE_STATE, 123);
            }
            else{
                if(!CheckPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    RequestPermission(Conf_inicial.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 124);
                }
                else {
                    new Registro().execute("");
                }
            }

        }

        // Both progress bars stay hidden until the continue button starts EnvioFechaNacimiento,
        // which shows pb2.
        if(origen==2){
            pb.setVisibility(View.GONE);
            rl1.setVisibility(View.GONE);
            rl2.setVisibility(View.VISIBLE);
            pb2.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for PERMISSION_GRANTED; every other result gives false.
     */
    public boolean CheckPermission(Context context, String permission){
        int result = ContextCompat.checkSelfPermission(context, permission);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests a single permission. The answer arrives asynchronously in
     * onRequestPermissionsResult, with Code as requestCode.
     */
    public void RequestPermission(Activity thisActivity, String Permission, int Code){
        ActivityCompat.requestPermissions(thisActivity, new String[] {Permission}, Code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults) {
        // Any denial of phone state shows a toast and finishes the activity, so setup cannot go on
        // without it. Request codes other than 123 and 124 are ignored.
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    RequestPermission(Conf_inicial.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 124);
                } else {
                    Toast.makeText(this, "La app no tiene los permisos necesarios para ejecutarse", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
            // Registro starts here whatever the storage grant result is. This is the last case, so
            // nothing falls through.
            case 124: {
                new Registro().execute("");
            }
        }
    }

    /**
     * Runs registration, downloads and alarm preparation off the main thread. doInBackground
     * returns null, which onPostExecute ignores before moving on to the power-manager check.
     */
    private  class Registro extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }
        @Override
        protected Integer doInBackground(String... arg0) {
            SharedPreferences mPrefs = getApplicationContext().getSharedPreferences(Utils.appname, MODE_PRIVATE);
            // An empty stored id means the device has not registered yet. A stored id skips
            // registration and goes straight to the downloads.
            imei = mPrefs.getString("imei", "");
            if(imei.length()==0) {
                imei = Utils.getIMEI(getApplicationContext());
                Date dat= new Date();
                // The date is zero-padded, so day 3 of month 7 becomes 03/07 followed by the
                // four-digit year.
                SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                String fecha = formateador.format(dat);
                // Quote characters are removed from the reply before its length is tested.
                String codigousuario=Utils.almacenarUsuario(imei, fecha).replaceAll("\"", "");
                // Values are saved only when the stripped code is longer than two characters. A
                // reply of "12" becomes 12, length 2, so nothing is stored, and the id still being
                // empty makes the next run register again. commit writes synchronously before
                // limpiarinstalacion runs.
                if(codigousuario.length()>2) {
                    SharedPreferences.Editor ed = mPrefs.edit();
                    ed.putString("imei",imei);
                    ed.putString("codigousuario",codigousuario);
                    ed.commit();
                    Utils.limpiarinstalacion();
                }
            }

            //Descargar ficheros de configuracion inicial
            try {
                // When offline, no downloads are made. Exceptions from the downloads are only
                // logged, so the parsing step below still runs.
                if(Utils.isOnline(ctx)) {
                    Utils.descargarConfInicial(Utils.conjuntoinicial);
                    Utils.descargarConf();
                    Utils.descargarConfFinal(Utils.conjuntofinal);

                    Utils.descargarimagenesfichero("confinicial");
                    Utils.descargarimagenesfichero("conf");
                    Utils.descargarimagenesfichero("conffinal");
                }

            }catch(Exception e){
                Log.d(Utils.appname, "Error almacenando resultados al iniciar aplicación" + e.getMessage());
            }

            //Parsear fichero de configuracion y preparar la proxima alarma si estamos dentro del periodo

            try {
                Log.d(Utils.appname, "Parseo fichero configuracion");
                // The period check below reads Receiver_BootCompleted.config after this call.
                Utils.parsearficheroconfiguracion("conf",ctx);

                Date dat= new Date();
                // Both bounds are strict, so a time exactly equal to fechainicio or fechafin
                // prepares nothing. Inside the period, shared variables are reset, the counter
                // position comes from the current HH:mm:ss time, and the next alarm date is stored
                // as both fecha and fecha_inicio before the results are written.
                if(dat.after(Receiver_BootCompleted.config.fechainicio) && dat.before(Receiver_BootCompleted.config.fechafin)) {
                    Receiver_BootCompleted.var.limpiarVariables();
                    Utils.subscribirNotificaciones();
                    SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
                    String horaactual = formateador.format(dat);
                    Log.d(Utils.appname, "Hora actual: " + horaactual);
                    Utils.obtenerPosicionContador2(horaactual,ctx);
                    Log.d(Utils.appname, "Posicion contador: " + Receiver_BootCompleted.config.contador);
                    String fecha = Utils.obtenerFechaProximaAlarma();
                    Receiver_BootCompleted.var.fecha = fecha;
                    Receiver_BootCompleted.var.fecha_inicio=fecha;
                    Utils.UpdateResultsXML("datos");
                }

            } catch (Exception e) {
                Log.d(Utils.appname,"Exception:"+e.getMessage());
            }

            return null;

        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread, where ComprobarAhorroBateria can show its dialog and start
            // activities.
            ComprobarAhorroBateria();
        }
    }


    /**
     * Sends the birth date together with the device id from the shared configuration. It returns 1
     * when the field had text and 0 when it was empty.
     */
    private  class EnvioFechaNacimiento extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            pb2.setVisibility(View.VISIBLE);
        }
        @Override
        protected Integer doInBackground(String... arg0) {
            // The text is read as the picker wrote it, trailing space included.
            String fecha = Conf_inicial.this.fecha.getText().toString();
            if(fecha.length()>0){
                // Si el proceso se reinició, la configuración (con el id del dispositivo guardado)
                // ya no está en memoria y se vuelve a leer
                if (Receiver_BootCompleted.config.lanzamientos.size()==0 && Receiver_BootCompleted.config.demanda==null)
                    Utils.parsearficheroconfiguracion("conf",ctx);
                Utils.almacenarDatosUsuario(Receiver_BootCompleted.config.imei, fecha);
                return 1;
            }
            else
                return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        // On success the form is replaced by VisorPreguntaInicial with cont 0 and tipo inicial. On
        // an empty date the form stays open for another try.
        if(result>0) {
            pb2.setVisibility(View.GONE);
            Intent i = new Intent(Conf_inicial.this, VisorPreguntaInicial.class);
            i.putExtra("cont", 0);
            i.putExtra("tipo", "inicial");
            startActivity(i);
            finish();
        }
        else{
                pb2.setVisibility(View.GONE);
                Toast.makeText(Conf_inicial.this, "Debes introducir la fecha de nacimiento", Toast.LENGTH_LONG).show();
            }
        }
    }





    /**
     * Shows at most one dialog: the first entry of Utils.POWERMANAGER_INTENTS that resolves to an
     * activity triggers it, and the loop stops. Each button path ends on Instrucciones with origen
     * 1 and finishes this activity: Cancelar, a failed launch, or the return through
     * onActivityResult. When nothing resolves, it goes there directly.
     */
    private void ComprobarAhorroBateria(){
        String manufacturer = Build.MANUFACTURER;
        String brand= Build.BRAND;
        Log.d(Utils.appname,"Fabricante: "+manufacturer+" Brand: "+brand);

        boolean teinteres=false;
        for (final Intent POWERMANAGER_INTENT : Utils.POWERMANAGER_INTENTS) {
            if (getPackageManager().resolveActivity(POWERMANAGER_INTENT, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                teinteres=true;
                AlertDialog.Builder builder = new AlertDialog.Builder(Conf_inicial.this);
                builder.setTitle("Configuración Adicional");
                builder.setMessage("Es necesario que realice una acción adicional de configuración para el correcto funcionamiento." +
                        " A continuación le redirigimos a la pantalla de permisos de notificaciones. Busque en el listado la APP Monitor de Dolor y pulse el interruptor junto al nombre");
                builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Request code 2 links the return from the settings screen to
                            // onActivityResult. If the intent cannot be started, the user is sent
                            // straight to Instrucciones.
                            startActivityForResult(POWERMANAGER_INTENT, 2);
                        } catch (Exception e) {
                            Intent i = new Intent(Conf_inicial.this, Instrucciones.class);
                            i.putExtra("origen", 1);
                            startActivity(i);
                            finish();
                        }
                    }
                } )
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Conf_inicial.this, Instrucciones.class);
                                i.putExtra("origen", 1);
                                startActivity(i);
                                finish();
                            }
                        });

                builder.create().show();
                break;
            }
        }

        if(teinteres==false) {
            Intent i = new Intent(Conf_inicial.this, Instrucciones.class);
            i.putExtra("origen", 1);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any resultCode is accepted, so leaving the settings screen in any way continues setup.
        if(requestCode==2){
            Intent i = new Intent(Conf_inicial.this, Instrucciones.class);
            i.putExtra("origen", 1);
            startActivity(i);
            finish();
        }
    }

    /**
     * Empty body, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * monthOfYear is zero-based and gets 1 added. dayOfMonth 5, monthOfYear 2, year 1990 gives the
     * unpadded text 5/3/1990 followed by a space.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            fecha.setText(new StringBuilder().append(dayOfMonth).append("/")
                    .append((monthOfYear + 1)).append("/").append(year)
                    .append(" "));
        }
    }


}
