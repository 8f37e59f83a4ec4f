package elrefen.code;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import servidor.ServidorEstudio;

/**
 * Ayuda de las pruebas y de Arranque: arranca el servidor del estudio (stubs/) en un puerto libre,
 * apunta la app a él, y sigue de una pantalla a la siguiente como lo hace Android.
 */
class Entorno {

    static ServidorEstudio servidor;
    static File almacen;

    // Un proceso nuevo de la app: el estado compartido vive en estáticos, que sobreviven entre pruebas
    static void procesoNuevo() {
        Receiver_BootCompleted.config = new Configuracion();
        Receiver_BootCompleted.var = new Variables();
        Receiver_BootCompleted.demanda = false;
        Utils.contexto = null;
    }

    static void preparar() throws Exception {
        procesoNuevo();
        almacen = Files.createTempDirectory("almacen").toFile();
        servidor = new ServidorEstudio(0, new File("stubs/datos").getAbsoluteFile(), almacen);
        servidor.arrancar();
        Utils.urlservidor = "http://127.0.0.1:" + servidor.puerto() + "/";
        // Como en un dispositivo real, el sistema tiene un ANDROID_ID
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Las AsyncTask hacen su trabajo en el momento; su onPostExecute espera al hilo principal
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // Instala la app como Conf_inicial (origen 1) con los dos permisos concedidos
    static Intent instalar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        abrir(new Intent(RuntimeEnvironment.getApplication(), Conf_inicial.class).putExtra("origen", 1));
        return siguienteIntent();
    }

    static SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Utils.appname, Context.MODE_PRIVATE);
    }

    // Pone en el "conf" descargado las horas de los lanzamientos a tantos minutos de ahora
    static void horas(int... minutos) throws Exception {
        File conf = new File(carpeta(), "conf");
        Matcher m = Pattern.compile("hora=\"[^\"]*\"").matcher(leer(conf));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < minutos.length && m.find(); i++) {
            Date hora = new Date(System.currentTimeMillis() + minutos[i] * 60000L);
            m.appendReplacement(sb, "hora=\"" + new SimpleDateFormat("HH:mm:ss").format(hora) + "\"");
        }
        m.appendTail(sb);
        Files.write(conf.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // Cambia en el "conf" descargado un atributo del estudio (fechainicio, fechafin)
    static void fecha(String atributo, Date fecha) throws Exception {
        File conf = new File(carpeta(), "conf");
        String texto = new String(Files.readAllBytes(conf.toPath()), StandardCharsets.UTF_8);
        String valor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fecha);
        Files.write(conf.toPath(), texto.replaceFirst(atributo + "=\"[^\"]*\"", atributo + "=\"" + valor + "\"").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Contesta la pregunta de la pantalla y pulsa OK: marca los botones de esos índices, mueve el
     * deslizador a ese índice, escribe un texto o pone esas horas en el selector.
     */
    static void responder(Activity a, int... indices) {
        List<ToggleButton> botones = vistas(a, ToggleButton.class);
        for (int i : indices) if (!botones.isEmpty()) botones.get(i).setChecked(true);
        for (SeekBar s : vistas(a, SeekBar.class)) {
            s.setProgress(indices[0] == 0 ? 1 : 0);
            s.setProgress(indices[0]);
        }
        for (EditText e : vistas(a, EditText.class)) e.setText("Respuesta de prueba");
        for (TimePicker t : vistas(a, TimePicker.class)) t.setHour(indices[0]);
        pulsar(a, "OK");
    }

    static String leer(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void terminar() {
        servidor.parar();
    }

    static File carpeta() {
        return new File(Environment.getExternalStorageDirectory(), Utils.appname);
    }

    static void esperar(int segundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    static Activity abrir(Intent intent) throws Exception {
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    static Intent siguienteIntent() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // Abre la pantalla que la app ha pedido abrir
    static Activity siguiente() throws Exception {
        Intent intent = siguienteIntent();
        assertNotNull("ninguna pantalla nueva", intent);
        return abrir(intent);
    }

    static <T extends View> List<T> vistas(View raiz, Class<T> tipo) {
        List<T> lista = new ArrayList<>();
        if (tipo.isInstance(raiz)) lista.add(tipo.cast(raiz));
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                lista.addAll(vistas(((ViewGroup) raiz).getChildAt(i), tipo));
            }
        }
        return lista;
    }

    static <T extends View> List<T> vistas(Activity a, Class<T> tipo) {
        return vistas(a.findViewById(android.R.id.content), tipo);
    }

    // Los textos visibles de la pantalla, en orden
    static String textos(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : vistas(a, TextView.class)) {
            if (t.getVisibility() == View.VISIBLE && t.isShown() && t.getText().length() > 0) sb.append(t.getText()).append('\n');
        }
        return sb.toString();
    }

    // Los botones de un diálogo responden a través del hilo principal
    static void pulsar(android.app.Dialog dialogo, int boton) {
        (dialogo instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialogo).getButton(boton)
                : ((android.app.AlertDialog) dialogo).getButton(boton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pulsar(Activity a, String texto) {
        for (TextView t : vistas(a, TextView.class)) {
            if (t.getText().toString().equals(texto)) {
                t.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no hay botón " + texto + " en " + a.getClass().getSimpleName());
    }
}
