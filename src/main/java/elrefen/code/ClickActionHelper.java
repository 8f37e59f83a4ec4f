/*
 * Opens an activity named at runtime by its fully qualified class name, passing on the given
 * extras, when a notification is tapped; the two constants hold a notification channel's name and
 * description.
 */
package elrefen.code;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ClickActionHelper {
    public static final String CHANNEL_NAME = "Canal de notificaciones";
    public static final String CHANNEL_DESCRIPTION = "Descripción del canal";

    public static void startActivity(String className, Bundle acc, Context context) {
        Log.d(Utils.appname, "Estoy en ClickActionHelper");

        try {
            // An unknown class name is only logged, so no activity starts and nothing is thrown to
            // the caller.
            Class clase = Class.forName(className);
            Log.d(Utils.appname, "Clase a abrir desde la notificación:" + className);
            Intent iact = new Intent(context, clase);
            iact.putExtras(acc);
            context.startActivity(iact);
        } catch (ClassNotFoundException e) {
            Log.d(Utils.appname, "Error abriendo clase desde la notificacion:" + className);
        }

    }
}
