package elrefen.code;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fires when a demand notification's window ends. It clears the demand state and either notifies
 * the next question set or moves on to the next alarm.
 */
public class RecibeAlarmaFinNotificacionDemanda extends BroadcastReceiver {
    private Context ctx;


    @Override

    public void onReceive(Context context, Intent intent) {

        // Kept in a field; Notificar is handed it.
        ctx=context;

        //anota que ya no ha habido demanda
        SharedPreferences settings = ctx.getSharedPreferences(Utils.appname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("demanda",false);

        // commit() writes synchronously, so the cleared flag is on disk before the config is
        // parsed again below.
        editor.commit();

        //cancela la notificacion
        Utils.cancelarNotificacion(context,1);

        //parsea el fichero de configuración
        Utils.parsearficheroconfiguracion("conf", context);

        //subcribir notificaciones
        Utils.subscribirNotificaciones();

        // Config is parsed just above, so fechainicio and fechafin are current here. Both ends are
        // exclusive: an instant equal to either bound sends nothing.
        Date datecompararfecha = new Date();

        //si todavía está dentro del periodo de muestreo es posible que se tenga que lanzar una alarma
        if(datecompararfecha.after(Receiver_BootCompleted.config.fechainicio) && datecompararfecha.before(Receiver_BootCompleted.config.fechafin)){

            // 24-hour clock with no date, e.g. "14:05:09". comprobarpuedodemanda and
            // obtenerPosicionContador2 both get this same string.
            SimpleDateFormat formato=new SimpleDateFormat("HH:mm:ss");
            String horabase=formato.format(datecompararfecha);
            Log.d(Utils.appname,"Hora actual: "+horabase);

            int puedodemanda=Utils.comprobarpuedodemanda(horabase,context);
            Log.d(Utils.appname,"Resultado puedodemanda"+puedodemanda);


            // -1 means no demand slot fits horabase. Any other value is passed on as the "cont"
            // extra.
            if (puedodemanda>-1){

                //pone a false la variable puedo demanda
                Receiver_BootCompleted.demanda=false;

                //envia notificación
                Intent pushIntent = new Intent(context,VisorPregunta.class);
                pushIntent.putExtra("cont", puedodemanda);

                Notificar(ctx, pushIntent, 1);


            }else{

                //obtiene posicion del contador
                Utils.obtenerPosicionContador2(horabase,context);
                // The position is logged after obtenerPosicionContador2 runs, so it shows the
                // value that call left in config.contador.
                Log.d(Utils.appname,"Posicion contador: "+Receiver_BootCompleted.config.contador);

                //obtiene fecha proxima alarma

                String nuevafecha=Utils.obtenerFechaProximaAlarma();
                // Set before UpdateResultsXML so the results file stores the new next-alarm date.
                Receiver_BootCompleted.var.fecha = nuevafecha;

                //actualiza el fichero de resultados
                Utils.UpdateResultsXML("datos");


            }


        }

    }
    /**
     * Posts with the given id. onReceive posts with id 1, the same id it cancels first, so only one
     * of these notifications is shown at a time. RecibeAlarmaNotificacion posts its alarms here too.
     */
    static void Notificar(Context ctx, Intent push, int id) {
        NotificationManager mManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Older devices use the defaults and LED fields set
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the decimal text of the resource id, not the string resource's
            // content. The builder below must use the identical expression.
            if (mManager.getNotificationChannel(String.valueOf(R.string.default_notification_channel_id)) == null) {
                NotificationChannel mChannel = new NotificationChannel(String.valueOf(R.string.default_notification_channel_id), "Canal de notificaciones", NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                mChannel.setLightColor(Color.GREEN);
                mManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx, String.valueOf(R.string.default_notification_channel_id));
        Notification notificacion = builder
                .setContentIntent(PendingIntent.getActivity(ctx, 0, push, Intent.FLAG_ACTIVITY_NEW_TASK))
                .setWhen(System.currentTimeMillis())
                .setTicker(ctx.getResources().getString(R.string.ticker_notificacion))
                .setContentTitle(ctx.getResources().getString(R.string.app_name))
                .setContentText(ctx.getResources().getString(R.string.texto_notificacion))
                .setSmallIcon(R.drawable.corazontiza)
                .setColor(Color.RED)
                .build();


        // OR keeps whatever defaults the builder already set.
        notificacion.defaults |= Notification.DEFAULT_SOUND;
        notificacion.defaults |= Notification.DEFAULT_VIBRATE;
        notificacion.defaults |= Notification.DEFAULT_LIGHTS;

        // Plain assignment replaces any flags the builder set. FLAG_SHOW_LIGHTS is ORed back in
        // below.
        notificacion.flags = Notification.FLAG_AUTO_CANCEL;
        //hay versiones de Android donde no lo soporta
        try {
            // Opaque green, matching the channel light colour. It blinks 300 ms on and 1000 ms
            // off.
            notificacion.ledARGB = Color.GREEN;
            notificacion.ledOnMS = 300;
            notificacion.ledOffMS = 1000;
            notificacion.flags |= Notification.FLAG_SHOW_LIGHTS;

        } catch (Exception e)
        {

        }
        // With id 1, the same id as the cancel in onReceive, so that cancel removes this notification.
        mManager.notify(id, notificacion);

    }
}
