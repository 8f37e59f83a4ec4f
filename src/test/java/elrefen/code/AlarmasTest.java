/*
 * Checks the app's alarm and notification flow through Robolectric's shadow AlarmManager and
 * NotificationManager. A test fires a scheduled PendingIntent and idles the main looper so the
 * receiver runs. It then taps a notification by sending its content intent and checks the screen
 * that opens. The helper alarmas tells the per-launch alarms (saved intent has "cont") from the
 * demand-repetition alarm (no "cont"). The demand tests share demandaEmpezada and repeticion, and
 * the preferences "demanda" and "demandabucle" carry state from one round to the next. Each test
 * starts with Entorno.preparar and instalar and ends with Entorno.terminar.
 */
package elrefen.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Las alarmas y notificaciones, disparadas con el AlarmManager y el
 * NotificationManager de Robolectric como lo haría Android.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmasTest {

    /**
     * Robolectric application context, used for system services, broadcasts and explicit intents.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void preparar() throws Exception {
        Entorno.preparar();
        Entorno.instalar();
        // Sets the same "inicial" flag that CuestionariosTest sees set when the initial
        // questionnaire ends. commit() writes synchronously, so the flag is in place before the
        // test body runs.
        Entorno.preferencias().edit().putBoolean("inicial", true).commit();
    }

    @After
    public void terminar() {
        Entorno.terminar();
    }

    private ShadowAlarmManager alarmManager() {
        // Looked up on every call, so it always shows the current schedule, including after
        // ShadowAlarmManager.reset().
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notificaciones() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // Las alarmas puestas para ese receptor; con "cont" solo las de lanzamiento, sin él la de repetición
    private List<ShadowAlarmManager.ScheduledAlarm> alarmas(Class<?> receptor, Boolean conCont) {
        // With conCont null the "cont" extra is not checked. With true only intents carrying it
        // are kept, and with false only those without it. Every scheduled intent must name a
        // component, or getClassName() cannot be reached.
        List<ShadowAlarmManager.ScheduledAlarm> lista = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // conCont is unboxed here, which is safe because the null case is short-circuited
            // first. For example, alarmas(RecibeAlarmaNotificacion.class, false) returns only the
            // repetition alarm.
            if (i.getComponent().getClassName().equals(receptor.getName()) && (conCont == null || conCont == i.hasExtra("cont"))) lista.add(a);
        }
        return lista;
    }

    private void disparar(ShadowAlarmManager.ScheduledAlarm alarma) {
        // fireAlarm only sends the PendingIntent. The broadcast is delivered on the main looper,
        // so idle() must follow before anything is asserted.
        alarmManager().fireAlarm(alarma);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Pulsar la notificación abre la pantalla a la que lleva
    private Activity tocar(int id) throws Exception {
        // Returns null when no notification with that id is posted, which the assertion turns into
        // a readable failure.
        Notification n = shadowOf(notificaciones()).getNotification(id);
        assertNotNull("sin notificación " + id, n);
        n.contentIntent.send();
        return Entorno.siguiente();
    }

    // La alarma de un lanzamiento avisa con la notificación 0, que abre su cuestionario
    @Test
    public void alarmaDeUnLanzamientoAbreSuCuestionario() throws Exception {
        List<ShadowAlarmManager.ScheduledAlarm> lanzamientos = alarmas(RecibeAlarmaNotificacion.class, true);
        // Three launch alarms are expected, each carrying its own "cont".
        assertEquals(3, lanzamientos.size());
        ShadowAlarmManager.ScheduledAlarm alarma = lanzamientos.get(0);
        // The -1 default cannot be hit, because alarmas kept only intents that have "cont".
        int cont = shadowOf(alarma.operation).getSavedIntent().getIntExtra("cont", -1);
        assertEquals(AlarmManager.INTERVAL_DAY, alarma.interval);
        // The trigger time, formatted in the default time zone, must equal the stored launch hour;
        // for cont 0 that is the preference "hora0".
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(alarma.triggerAtTime)), Entorno.preferencias().getString("hora" + cont, ""));
        disparar(alarma);
        Activity visor = tocar(0);
        assertTrue(visor instanceof VisorPregunta);
        assertEquals(cont, visor.getIntent().getIntExtra("cont", -1));
    }

    // Lo que deja FinPreguntas al empezar una demanda
    private void demandaEmpezada() throws Exception {
        // Uses the same hour arguments that CuestionariosTest uses for an acute episode outside
        // any launch window.
        Entorno.horas(180, 240, 300);
        Utils.parsearficheroconfiguracion("conf", app);
        Utils.borrarNotificaciones();
        Utils.ponerAlarmaRepeticionDemanda(app);
        // demandabucle 0 means no repetition has been answered yet; each high-pain round raises it
        // by one.
        Entorno.preferencias().edit().putBoolean("demanda", true).putInt("demandabucle", 0).commit();
    }

    private Activity repeticion(int dolor) throws Exception {
        return repeticion(dolor, false);
    }

    // Una repetición: la alarma, la notificación 1, EpisodioAgudoBucle y sus preguntas; con otras,
    // también D18_Molestia (deslizador) tras el dolor y D75_Inicio (tiempo) antes de la duración
    private Activity repeticion(int dolor, boolean otras) throws Exception {
        // get(0) fails if no repetition alarm is scheduled, so every round needs one left by the
        // previous step.
        disparar(alarmas(RecibeAlarmaNotificacion.class, false).get(0));
        // Firing the repetition also schedules exactly one end-of-window alarm.
        assertEquals(1, alarmas(RecibeAlarmaFinNotificacionDemanda.class, null).size());
        Activity bucle = tocar(1);
        assertTrue(bucle instanceof EpisodioAgudoBucle);
        Entorno.pulsar(bucle, "OK");
        // Answering OK must both remove notification 1 and cancel the end-of-window alarm.
        assertNull(shadowOf(notificaciones()).getNotification(1));
        assertTrue(alarmas(RecibeAlarmaFinNotificacionDemanda.class, null).isEmpty());
        Entorno.responder(Entorno.siguiente(), dolor);       // D17_Dolor
        if (otras) Entorno.responder(Entorno.siguiente(), 2); // D18_Molestia
        Entorno.responder(Entorno.siguiente(), 1);           // D66_RescateAgudo: No
        Activity a = Entorno.siguiente();
        // With pain of 4 or less the test expects the duration questions; higher pain goes
        // straight to FinPreguntasDemanda. For example, 8 skips D76 and 3 answers it.
        if (dolor <= 4) {
            if (otras) {
                Entorno.responder(a, 2);                     // D75_Inicio
                a = Entorno.siguiente();
            }
            Entorno.responder(a, 1);                         // D76_DuracionDolor
            a = Entorno.siguiente();
        }
        assertTrue(a instanceof FinPreguntasDemanda);
        // In CuestionariosTest the finish screen is finishing after this same wait, so its work is
        // done before the caller checks state.
        Entorno.esperar(3);
        return a;
    }

    // Con dolor alto se repite, y a la tercera vez la alerta llega al servidor
    @Test
    public void conDolorAltoSeRepiteYALaTerceraSeAvisaAlServidor() throws Exception {
        demandaEmpezada();
        for (int ronda = 1; ronda <= 2; ronda++) {
            repeticion(8);
            assertEquals(ronda, Entorno.preferencias().getInt("demandabucle", -1));
            assertTrue(Entorno.preferencias().getBoolean("demanda", false));
            // While the demand lasts, only the repetition alarm is scheduled and no launch alarms
            // are.
            assertEquals(1, alarmas(RecibeAlarmaNotificacion.class, false).size());
            assertTrue(alarmas(RecibeAlarmaNotificacion.class, true).isEmpty());
        }
        // Read before the third round, because var.fecha can change afterwards (the other tests
        // see it move after parsing "datos").
        String fichero = "results2" + Receiver_BootCompleted.var.fecha;
        repeticion(8);
        assertTrue(Entorno.leer(new File(Entorno.almacen, "resultados/P0001_2_" + fichero)).contains("<respuesta id=\"D17_Dolor\">8</respuesta>"));
        // substring(0, 17) assumes a 16-character imei followed by ';' as the first 17 characters
        // of the alert.
        assertEquals(Entorno.preferencias().getString("imei", "") + ";",
                Entorno.leer(new File(Entorno.almacen, "alertas/alerta1.txt")).substring(0, 17));
        // After the third high round the demand ends, the counter is back at 0, and the three
        // launch alarms replace the repetition alarm.
        assertFalse(Entorno.preferencias().getBoolean("demanda", true));
        assertEquals(0, Entorno.preferencias().getInt("demandabucle", -1));
        assertTrue(alarmas(RecibeAlarmaNotificacion.class, false).isEmpty());
        assertEquals(3, alarmas(RecibeAlarmaNotificacion.class, true).size());
    }

    // Otro deslizador tras el dolor conserva su valor, y otra pregunta de tiempo lleva a la siguiente
    @Test
    public void otrasPreguntasEnLaRepeticionNoLaCortan() throws Exception {
        demandaEmpezada();
        File conf = new File(Entorno.carpeta(), "conf");
        String texto = Entorno.leer(conf);
        // Cuts from the last D17_Dolor question up to the first D66 question, so the copy is
        // exactly the pain question that precedes D66.
        String dolor = texto.substring(texto.lastIndexOf("<pregunta id=\"D17_Dolor\""), texto.indexOf("<pregunta id=\"D66"));
        // Inserts that copy, renamed D18_Molestia, before D66, and inserts a Tiempo question
        // D75_Inicio before D76.
        Files.write(conf.toPath(), texto.replace("<pregunta id=\"D66", dolor.replace("D17_Dolor", "D18_Molestia") + "<pregunta id=\"D66")
                .replace("<pregunta id=\"D76", "<pregunta id=\"D75_Inicio\" tipo=\"Tiempo\" tiporespuesta=\"1\"><texto>¿Cuándo empezó?</texto></pregunta><pregunta id=\"D76")
                .getBytes(StandardCharsets.UTF_8));
        repeticion(8, true);
        // A high round with the extra questions still counts once.
        assertEquals(1, Entorno.preferencias().getInt("demandabucle", -1));
        // A low round with the extra questions still ends the demand.
        repeticion(3, true);
        assertFalse(Entorno.preferencias().getBoolean("demanda", true));
    }

    @Test
    public void conDolorBajoSeVuelveALasAlarmasHabituales() throws Exception {
        demandaEmpezada();
        repeticion(3);
        assertFalse(Entorno.preferencias().getBoolean("demanda", true));
        assertTrue(alarmas(RecibeAlarmaNotificacion.class, false).isEmpty());
        assertEquals(3, alarmas(RecibeAlarmaNotificacion.class, true).size());
        // A single low-pain round sends no alert file.
        assertFalse(new File(Entorno.almacen, "alertas/alerta1.txt").exists());
        Utils.parsearfichero("datos");
        // After parsing "datos", var.fecha ends with launch 0's hour with ':' turned into '-'. For
        // example, "09:00:00" gives a suffix of "_09-00-00".
        assertTrue(Receiver_BootCompleted.var.fecha.endsWith("_" + Entorno.preferencias().getString("hora0", "").replace(':', '-')));
    }

    // Sin respuesta a la repetición, al acabar su ventana termina la demanda
    @Test
    public void alAcabarLaVentanaSinRespuestaTerminaLaDemanda() throws Exception {
        demandaEmpezada();
        disparar(alarmas(RecibeAlarmaNotificacion.class, false).get(0));
        assertNotNull(shadowOf(notificaciones()).getNotification(1));
        // Fired while notification 1 is still unanswered, which closes the repetition window.
        disparar(alarmas(RecibeAlarmaFinNotificacionDemanda.class, null).get(0));
        assertFalse(Entorno.preferencias().getBoolean("demanda", true));
        assertNull(shadowOf(notificaciones()).getNotification(1));
        assertEquals(3, alarmas(RecibeAlarmaNotificacion.class, true).size());
        Utils.parsearfichero("datos");
        assertTrue(Receiver_BootCompleted.var.fecha.endsWith("_" + Entorno.preferencias().getString("hora0", "").replace(':', '-')));
    }

    @Test
    public void alAcabarLaVentanaConUnLanzamientoAbiertoSeAvisaDeEl() throws Exception {
        demandaEmpezada();
        // Moves the launch hours after the demand began, so a launch window is open when the end
        // alarm fires.
        Entorno.horas(-5, 240, 300);
        // Schedules the end alarm directly, without firing a repetition first.
        Utils.ponerAlarmaFinNotificacionDemanda(app);
        disparar(alarmas(RecibeAlarmaFinNotificacionDemanda.class, null).get(0));
        // Here notification 1 leads to the open launch's questionnaire, cont 0, instead of
        // EpisodioAgudo.
        Activity visor = tocar(1);
        assertTrue(visor instanceof VisorPregunta);
        assertEquals(0, visor.getIntent().getIntExtra("cont", -1));
    }

    // Al reiniciar el dispositivo vuelven las alarmas
    @Test
    public void alReiniciarVuelvenLasAlarmas() throws Exception {
        demandaEmpezada();
        // Clears every shadow alarm, and the fresh Configuracion drops the parsed one, so the boot
        // receiver must rebuild both.
        ShadowAlarmManager.reset();
        Receiver_BootCompleted.config = new Configuracion();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, alarmas(RecibeAlarmaNotificacion.class, true).size());
        // The repetition alarm comes back too, because "demanda" is still true.
        assertEquals(1, alarmas(RecibeAlarmaNotificacion.class, false).size());
    }

    // Fuera del periodo del estudio no hay alarmas habituales
    @Test
    public void fueraDelPeriodoNoHayAlarmasHabituales() throws Exception {
        // 86400000 ms is one day, so the study starts tomorrow.
        Entorno.fecha("fechainicio", new Date(System.currentTimeMillis() + 86400000L));
        Utils.parsearficheroconfiguracion("conf", app);
        // Even with the configuration parsed, no launch alarm is set before the start date.
        Utils.subscribirNotificaciones();
        assertTrue(alarmas(RecibeAlarmaNotificacion.class, true).isEmpty());
    }

    // Una hora adelantada se guarda, mueve su alarma y la próxima alarma, y sigue tras reiniciar
    @Test
    public void cambiarUnaHoraMueveSuAlarmaYSeMantiene() throws Exception {
        Entorno.horas(120, 240, 360);
        Utils.parsearficheroconfiguracion("conf", app);
        String hora0 = Entorno.preferencias().getString("hora0", "");
        Activity cambio = Entorno.abrir(new Intent(app, CambioHora.class).putExtra("origen", 1));
        List<Spinner> selectores = Entorno.vistas(cambio, Spinner.class);
        // One selector is expected for each of the three launch hours.
        assertEquals(3, selectores.size());
        // Index 2 is the option that the assertions below expect to move launch 0 one hour later.
        selectores.get(0).setSelection(2);
        Entorno.pulsar(cambio, "Finalizar");
        assertTrue(cambio.isFinishing());

        // The default of 1 makes the assertion fail if the option was never stored.
        assertEquals(2, Entorno.preferencias().getInt("opcionhora0", 1));
        // 3600000 ms is one hour, so "10:00:00" becomes "11:00:00" and "23:30:00" wraps to
        // "00:30:00".
        String movida = new SimpleDateFormat("HH:mm:ss").format(new Date(new SimpleDateFormat("HH:mm:ss").parse(hora0).getTime() + 3600000L));
        for (ShadowAlarmManager.ScheduledAlarm a : alarmas(RecibeAlarmaNotificacion.class, true)) {
            // Only launch 0's alarm must move; the others are not checked.
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("cont", -1) == 0) {
                assertEquals(movida, new SimpleDateFormat("HH:mm:ss").format(new Date(a.triggerAtTime)));
            }
        }
        Utils.parsearfichero("datos");
        assertTrue(Receiver_BootCompleted.var.fecha.endsWith("_" + movida.replace(':', '-')));

        Utils.parsearficheroconfiguracion("conf", app);
        // Re-parsing the configuration keeps the moved hour instead of restoring the configured
        // one.
        assertEquals(movida, new SimpleDateFormat("HH:mm:ss").format(Receiver_BootCompleted.config.lanzamientos.get(0).hora));
    }

    @Test
    public void cambiarHorasDesdeUnaPreguntaOElEpisodioVuelveAEllos() throws Exception {
        Utils.parsearficheroconfiguracion("conf", app);
        // contador is the launch that the origin-2 screen must return to.
        Receiver_BootCompleted.config.contador = 1;
        Entorno.pulsar(Entorno.abrir(new Intent(app, CambioHora.class).putExtra("origen", 2)), "Guardar");
        Intent visor = Entorno.siguienteIntent();
        assertEquals(VisorPregunta.class.getName(), visor.getComponent().getClassName());
        // The questionnaire reopens at cont 1, the contador set above.
        assertEquals(1, visor.getIntExtra("cont", -1));
        Activity cambio = Entorno.abrir(new Intent(app, CambioHora.class).putExtra("origen", 4));
        // With origin 4 the back menu item, not a button, leads back to EpisodioAgudo.
        shadowOf(cambio).clickMenuItem(R.id.action_back);
        assertEquals(EpisodioAgudo.class.getName(), Entorno.siguienteIntent().getComponent().getClassName());
    }
}
