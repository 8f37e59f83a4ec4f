/*
 * Robolectric tests that drive the app's first-run screens the way Android would. Before each
 * test, `Entorno.preparar` resets the app's static state, creates a new temporary storage folder
 * and starts a study server on a free port. The test then opens activities from intents and feeds
 * in permission results and dialog clicks by hand. It checks which screen the app asks to open
 * next. Effects are checked on both sides: in the app's preferences and downloaded folder, and in
 * the text files the server writes to its storage folder. Every test starts with an empty
 * `registros.txt`, so the first registration is expected to get code P0001.
 */
package elrefen.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Abrir la app, instalarla y registrarse, las instrucciones, la
 * fecha de nacimiento y el aviso de actualización.
 */
@RunWith(RobolectricTestRunner.class)
public class InstalacionTest {

    /**
     * Application context, used to build the intents and to reach the package manager and alarm
     * service shadows.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void preparar() throws Exception {
        Entorno.preparar();
    }

    @After
    public void terminar() {
        // Stopping the server releases its port.
        Entorno.terminar();
    }

    // En una instalación nueva la app lleva a Permisos
    @Test
    public void abrirLaAppSinRegistrarLlevaAPermisos() throws Exception {
        Entorno.abrir(new Intent(app, Demanda.class));
        // `siguienteIntent` idles the main looper before reading the next started activity, so a
        // `startActivity` that the app posted to the looper is still seen.
        assertEquals(Permisos.class.getName(), Entorno.siguienteIntent().getComponent().getClassName());
    }

    // Permisos, los dos permisos pedidos y concedidos, registro, descargas, próxima alarma
    @Test
    public void instalarRegistraElDispositivoYDescargaElEstudio() throws Exception {
        Activity permisos = Entorno.abrir(new Intent(app, Permisos.class));
        Entorno.pulsar(permisos, "Continuar");
        Intent alConf = Entorno.siguienteIntent();
        // The install path carries origen 1; the update test expects origen 2 from `Demanda` once
        // the device is installed.
        assertEquals(1, alConf.getIntExtra("origen", 0));
        Conf_inicial conf = (Conf_inicial) Entorno.abrir(alConf);

        // Robolectric shows no permission prompt, so the test answers with
        // `onRequestPermissionsResult` itself. Granting phone state (code 123) makes the app ask
        // for storage under code 124.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(conf).getLastRequestedPermission().requestedPermissions[0]);
        conf.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(124, shadowOf(conf).getLastRequestedPermission().requestCode);
        conf.onRequestPermissionsResult(124, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent instrucciones = Entorno.siguienteIntent();
        assertEquals(Instrucciones.class.getName(), instrucciones.getComponent().getClassName());
        assertEquals(1, instrucciones.getIntExtra("origen", 0));
        // The code comes from the server: with an empty `registros.txt` it counts 0 lines and
        // answers P0001, and it writes the line as code;imei;fecha.
        assertEquals("P0001", Entorno.preferencias().getString("codigousuario", ""));
        String imei = Entorno.preferencias().getString("imei", "");
        assertTrue(Files.readAllLines(new File(Entorno.almacen, "registros.txt").toPath()).get(0).startsWith("P0001;" + imei + ";"));
        // Configuration files and images served from the server's data folder must land in the app
        // folder on external storage.
        for (String f : new String[]{"conf", "confinicial", "conffinal", "cara0.png", "cara10.png", "pastilla.png", "parche.png"}) {
            assertTrue(f, new File(Entorno.carpeta(), f).exists());
        }
        Utils.parsearfichero("datos");
        // The `datos` file written during install holds the next launch, on the hour at 09, 15 or
        // 21, in yyyy-MM-dd_HH-mm-ss form.
        assertTrue(Receiver_BootCompleted.var.fecha.matches("\\d{4}-\\d\\d-\\d\\d_(09|15|21)-00-00"));
        assertEquals(3, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void sinPermisoDeTelefonoLaInstalacionSeCierra() throws Exception {
        Conf_inicial conf = (Conf_inicial) Entorno.abrir(new Intent(app, Conf_inicial.class).putExtra("origen", 1));
        // Denying the first permission must show the toast, finish the activity and download
        // nothing, so no `conf` appears.
        conf.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("La app no tiene los permisos necesarios para ejecutarse", ShadowToast.getTextOfLatestToast());
        assertTrue(conf.isFinishing());
        assertFalse(new File(Entorno.carpeta(), "conf").exists());
    }

    // Sin servidor no hay registro ("imei" vacío, se reintenta), pero la instalación sigue
    @Test
    public void sinServidorNoSeRegistraYLaInstalacionSigue() throws Exception {
        // Nothing is expected to listen on loopback port 1, so every request fails to connect.
        Utils.urlservidor = "http://127.0.0.1:1/";
        assertEquals(Instrucciones.class.getName(), Entorno.instalar().getComponent().getClassName());
        // With no answer from the server the imei stays empty, so the device counts as
        // unregistered, and a later `Demanda` sends it back to `Permisos`.
        assertEquals("", Entorno.preferencias().getString("imei", ""));
        assertFalse(new File(Entorno.carpeta(), "conf").exists());
        Entorno.abrir(new Intent(app, Demanda.class));
        assertEquals(Permisos.class.getName(), Entorno.siguienteIntent().getComponent().getClassName());
    }

    // La pantalla de ahorro de energía de un fabricante, si existe, se ofrece antes de seguir
    @Test
    public void conPantallaDeAhorroDeEnergiaSeOfreceAntesDeLasInstrucciones() throws Exception {
        // A fake `ResolveInfo` makes the package manager report an activity for the first
        // power-manager intent. The app takes that as a reason to offer the extra settings dialog.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.miui.securitycenter";
        info.activityInfo.name = "com.miui.permcenter.autostart.AutoStartManagementActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(Utils.POWERMANAGER_INTENTS[0], info);
        Entorno.instalar();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Configuración Adicional", ((TextView) dialogo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button skips the vendor screen, and the flow goes on to `Instrucciones`.
        Entorno.pulsar(dialogo, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Instrucciones.class.getName(), Entorno.siguienteIntent().getComponent().getClassName());
    }

    // De las instrucciones (origen 1) a la fecha de nacimiento, que llega al servidor con
    // el id del dispositivo aunque el proceso de la app se haya reiniciado entre medias
    @Test
    public void laFechaDeNacimientoLlegaAlServidorYAbreElCuestionarioInicial() throws Exception {
        Entorno.instalar();
        // Resetting the statics here imitates the process being killed, so the device id sent
        // later must come from state that survives the reset, not from the static configuration.
        Entorno.procesoNuevo();
        Activity instrucciones = Entorno.abrir(new Intent(app, Instrucciones.class).putExtra("origen", 1));
        Entorno.pulsar(instrucciones, "Continuar");
        Activity conf = Entorno.siguiente();
        assertTrue(conf instanceof Conf_inicial);

        Entorno.pulsar(conf, "Aceptar");
        // With no date entered, Aceptar only shows a toast and opens no screen.
        assertEquals("Debes introducir la fecha de nacimiento", ShadowToast.getTextOfLatestToast());
        assertNull(Entorno.siguienteIntent());

        conf.findViewById(R.id.calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument of `updateDate` is zero-based, so 2 is March; the field then shows
        // "5/3/1980 ", trailing space included.
        picker.updateDate(1980, 2, 5);
        Entorno.pulsar(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("5/3/1980 ", ((EditText) conf.findViewById(R.id.fecha)).getText().toString());
        Entorno.pulsar(conf, "Aceptar");

        Intent inicial = Entorno.siguienteIntent();
        assertEquals(VisorPreguntaInicial.class.getName(), inicial.getComponent().getClassName());
        assertEquals("inicial", inicial.getStringExtra("tipo"));
        String imei = Entorno.preferencias().getString("imei", "");
        // The server stores imei;fechanacimiento exactly as received, so the trailing space from
        // the date field must appear in its file.
        assertEquals(imei + ";5/3/1980 ", Files.readAllLines(new File(Entorno.almacen, "datosusuario.txt").toPath()).get(0));
    }

    // Una versión del servidor mayor que la instalada pide actualizar
    @Test
    public void unaVersionNuevaEnElServidorPideActualizar() throws Exception {
        Entorno.instalar();
        // `versionActual` is read on each request, so changing it here affects the next /version
        // call.
        Entorno.servidor.versionActual = "2";
        Demanda demanda = (Demanda) Entorno.abrir(new Intent(app, Demanda.class));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hay una actualización de la aplicación disponible. Por favor actualice la app",
                ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        // While the update dialog is open, `Demanda` must not open any other screen.
        assertNull(Entorno.siguienteIntent());
        Entorno.pulsar(dialogo, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(demanda.isFinishing());

        Entorno.servidor.versionActual = "1";
        Entorno.abrir(new Intent(app, Demanda.class));
        Intent siguiente = Entorno.siguienteIntent();
        assertEquals(Conf_inicial.class.getName(), siguiente.getComponent().getClassName());
        // Once the versions match, an installed device goes to `Conf_inicial` with origen 2
        // instead of the install path's 1.
        assertEquals(2, siguiente.getIntExtra("origen", 0));
    }
}
