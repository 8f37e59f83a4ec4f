package elrefen.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Guarda el estado compartido de la app y, al arrancar el dispositivo, vuelve a poner las alarmas
 * que el reinicio ha borrado.
 */
public class Receiver_BootCompleted extends BroadcastReceiver {

    public static Configuracion config = new Configuracion();
    public static Variables var = new Variables();
    public static boolean demanda = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;
        Log.d(Utils.appname, "Dispositivo reiniciado: se reprograman las alarmas");
        Utils.parsearficheroconfiguracion("conf", context);
        Utils.parsearfichero("datos");
        Utils.subscribirNotificaciones();
        SharedPreferences prefs = context.getSharedPreferences(Utils.appname, Context.MODE_PRIVATE);
        // Un episodio agudo en seguimiento sigue con su alarma de repetición
        if (prefs.getBoolean("demanda", false)) {
            Utils.ponerAlarmaRepeticionDemanda(context);
        }
    }
}
