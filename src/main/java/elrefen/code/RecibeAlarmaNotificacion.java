package elrefen.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Recibe las alarmas que ponen las notificaciones. La alarma diaria de un lanzamiento trae "cont"
 * y avisa con la notificación 0, que abre VisorPregunta en ese lanzamiento. La alarma de repetición
 * de la demanda avisa con la notificación 1, que abre EpisodioAgudoBucle, y pone la alarma del fin
 * de su ventana (RecibeAlarmaFinNotificacionDemanda).
 */
public class RecibeAlarmaNotificacion extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("cont")) {
            //aviso habitual: fuera del periodo del estudio se quitan las alarmas
            Utils.parsearficheroconfiguracion("conf", context);
            Date ahora = new Date();
            if (Receiver_BootCompleted.config.fechainicio == null || !ahora.after(Receiver_BootCompleted.config.fechainicio)
                    || !ahora.before(Receiver_BootCompleted.config.fechafin)) {
                Utils.borrarNotificaciones();
                return;
            }
            Intent pushIntent = new Intent(context, VisorPregunta.class);
            pushIntent.putExtra("cont", intent.getIntExtra("cont", 0));
            RecibeAlarmaFinNotificacionDemanda.Notificar(context, pushIntent, 0);
        } else {
            //repetición de la demanda
            RecibeAlarmaFinNotificacionDemanda.Notificar(context, new Intent(context, EpisodioAgudoBucle.class), 1);
            Utils.ponerAlarmaFinNotificacionDemanda(context);
        }
    }
}
