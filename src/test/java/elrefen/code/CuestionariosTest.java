/*
 * Opens questionnaire screens with the intents the app uses and answers them through Entorno. It
 * then reads what the study server stored under Entorno.almacen in "resultados/P0001_2_" plus the
 * local results name. Demanda routes to a screen by state: inside a launch window to
 * VisorPregunta, outside to EpisodioAgudo, after fechafin to the final questionnaire and then
 * uninstall. A "click_action" extra makes it open the screen that extra names. Result bodies are
 * compared after a regex strips everything up to the line carrying usuario="P0001", so only the
 * answer lines and the closing tag are checked.
 */
package elrefen.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Los cuestionarios tal como los abre la app, hasta que sus
 * resultados llegan al servidor del estudio.
 */
@RunWith(RobolectricTestRunner.class)
public class CuestionariosTest {

    /**
     * Robolectric application context used to build intents and reach the alarm service.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void preparar() throws Exception {
        Entorno.preparar();
        // Unlike AlarmasTest, "inicial" is not set here; tests that need it call
        // configuracionInicialHecha.
        Entorno.instalar();
    }

    @After
    public void terminar() {
        Entorno.terminar();
    }

    private void configuracionInicialHecha() {
        // commit() makes the flag visible to the next screen opened in the same test.
        Entorno.preferencias().edit().putBoolean("inicial", true).commit();
    }

    private String recibido(String nombre) throws Exception {
        // For example, "resultsinicial" is read from "resultados/P0001_2_resultsinicial".
        return Entorno.leer(new File(Entorno.almacen, "resultados/P0001_2_" + nombre));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarmas() {
        // Every scheduled alarm, whatever its receiver, so counts include the repetition alarm.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    // Los cinco tipos de pregunta y los saltos de D63, D83, D77 y D80; después CambioHora
    @Test
    public void cuestionarioInicialConSusSaltosLlegaAlServidor() throws Exception {
        // Opened directly with cont 0 and tipo "inicial", without going through Demanda.
        Activity a = Entorno.abrir(new Intent(app, VisorPreguntaInicial.class).putExtra("cont", 0).putExtra("tipo", "inicial"));
        Entorno.responder(a);               // D62 texto
        Entorno.responder(a = Entorno.siguiente(), 1);   // D63 No: salta D64
        Entorno.responder(a = Entorno.siguiente(), 2);   // D83 Nunca: salta D84
        Entorno.responder(a = Entorno.siguiente(), 0);   // D77 sin opioides: salta D78
        Entorno.responder(a = Entorno.siguiente(), 1);   // D80 sin comprimido: salta D81
        Entorno.responder(a = Entorno.siguiente(), 2);   // D82 2 horas
        Entorno.responder(Entorno.siguiente(), 1);       // D85 moderado
        Intent cambioHora = Entorno.siguienteIntent();
        assertEquals(CambioHora.class.getName(), cambioHora.getComponent().getClassName());
        // Origin 1 marks CambioHora as opened from the initial setup.
        assertEquals(1, cambioHora.getIntExtra("origen", 0));
        assertTrue(Entorno.preferencias().getBoolean("inicial", false));
        // Stored codes come from the configuration, not the tapped index. D63 tapped 1 is stored
        // as 2, D83 2 as 3, and D80 1 as 5. The two-hour answer is stored as "2:0".
        assertEquals("  <respuesta id=\"D62_Diagnostico\">Respuesta de prueba</respuesta>\n"
                        + "  <respuesta id=\"D63_SituacionLaboral\">2</respuesta>\n"
                        + "  <respuesta id=\"D83_Radioterapia\">3</respuesta>\n"
                        + "  <respuesta id=\"D77_TtoBasalDIO\">1</respuesta>\n"
                        + "  <respuesta id=\"D80_TtoIrruptivoDIO\">5</respuesta>\n"
                        + "  <respuesta id=\"D82_DuracionEpisodio\">2:0</respuesta>\n"
                        + "  <respuesta id=\"D85_Dolor\">5</respuesta>\n</resultados>\n",
                recibido("resultsinicial").replaceFirst("(?s)^.*?usuario=\"P0001\">\n", ""));
        // The local results file is removed once it has been sent.
        assertFalse(new File(Entorno.carpeta(), "resultsinicial").exists());
    }

    @Test
    public void sinConfiguracionInicialSeSaltaLaEtapa() throws Exception {
        // Without "confinicial" the viewer sets "inicial" and moves on without asking anything.
        new File(Entorno.carpeta(), "confinicial").delete();
        Entorno.abrir(new Intent(app, VisorPreguntaInicial.class).putExtra("cont", 0).putExtra("tipo", "inicial"));
        assertTrue(Entorno.preferencias().getBoolean("inicial", false));
        assertEquals(CambioHora.class.getName(), Entorno.siguienteIntent().getComponent().getClassName());
    }

    // Dentro de la ventana de un lanzamiento la app abre su cuestionario
    @Test
    public void cuestionarioHabitualLlegaAlServidorYDejaLaProximaAlarma() throws Exception {
        // Per the comment below, these hours put the test inside a launch window.
        Entorno.horas(-1, 180, 360);
        configuracionInicialHecha();
        Entorno.abrir(new Intent(app, Demanda.class));
        Activity a = Entorno.siguiente();
        assertTrue(a instanceof VisorPregunta);
        // Captured as soon as the questionnaire is open, before answering changes anything.
        String fichero = "results2" + Receiver_BootCompleted.var.fecha;
        Entorno.responder(a, 7);                          // D01 deslizador
        // Two options are chosen; indices 0 and 2 end up as "1*3", the stored codes joined by '*'.
        Entorno.responder(a = Entorno.siguiente(), 0, 2); // D02 varias opciones
        Entorno.responder(a = Entorno.siguiente(), 1);    // D03 tiempo
        // "No" is tapped at index 1 but stored as 0, as the expected body shows.
        Entorno.responder(a = Entorno.siguiente(), 1);    // D74 No: salta D75
        Entorno.responder(a = Entorno.siguiente(), 1);    // D38 No: salta D39 y D40
        Entorno.responder(Entorno.siguiente());           // D41 texto
        Activity fin = Entorno.siguiente();
        assertTrue(fin instanceof FinPreguntas);
        Entorno.esperar(3);
        // The finish screen closes on its own after the wait.
        assertTrue(fin.isFinishing());

        assertEquals("  <respuesta id=\"D01_Dolor\">7</respuesta>\n"
                        + "  <respuesta id=\"D02_TipoDolor\">1*3</respuesta>\n"
                        + "  <respuesta id=\"D03_Duracion\">1:0</respuesta>\n"
                        + "  <respuesta id=\"D74_Adherencia\">0</respuesta>\n"
                        + "  <respuesta id=\"D38_Rescate\">0</respuesta>\n"
                        + "  <respuesta id=\"D41_Comentarios\">Respuesta de prueba</respuesta>\n</resultados>\n",
                recibido(fichero).replaceFirst("(?s)^.*?usuario=\"P0001\">\n", ""));
        Utils.parsearfichero("datos");
        // Having answered launch 0, the next expected launch is launch 1.
        assertTrue(Receiver_BootCompleted.var.fecha.endsWith("_" + Entorno.preferencias().getString("hora1", "").replace(':', '-')));
    }

    @Test
    public void sinRespuestaLaPreguntaNoAvanza() throws Exception {
        Utils.parsearficheroconfiguracion("conf", app);
        Activity a = Entorno.abrir(new Intent(app, VisorPregunta.class).putExtra("cont", 0));
        // The slider has not been moved, so OK must not advance and shows a toast.
        Entorno.pulsar(a, "OK");                          // D01 deslizador sin mover
        assertEquals("Debes seleccionar un valor", ShadowToast.getTextOfLatestToast());
        Entorno.responder(a, 7);
        Entorno.pulsar(a = Entorno.siguiente(), "OK");    // varias opciones sin elegir
        assertEquals("Debes seleccionar al menos una opción", ShadowToast.getTextOfLatestToast());
        // Neither refused answer started another screen.
        assertNull(Entorno.siguienteIntent());
    }

    // Fuera de la ventana de un lanzamiento, un episodio de dolor agudo
    @Test
    public void episodioAgudoEnviaSusRespuestasYProgramaLaRepeticion() throws Exception {
        Entorno.horas(180, 240, 300);
        configuracionInicialHecha();
        Entorno.abrir(new Intent(app, Demanda.class));
        Activity episodio = Entorno.siguiente();
        assertTrue(episodio instanceof EpisodioAgudo);
        Entorno.pulsar(episodio, "OK");
        // The choice screen also refuses OK with nothing selected.
        assertEquals("Debes seleccionar una opción", ShadowToast.getTextOfLatestToast());
        Entorno.responder(episodio, 1);                   // Si
        Activity a = Entorno.siguiente();
        String fichero = "results2" + Receiver_BootCompleted.var.fecha;
        // In this configuration tapping 2 is expected to be stored as 10.
        Entorno.responder(a, 2);                          // D17 deslizador
        Entorno.responder(a = Entorno.siguiente(), 0);    // D18
        Entorno.responder(Entorno.siguiente(), 3);        // D19
        Activity fin = Entorno.siguiente();
        assertTrue(Entorno.textos(fin).contains("Dentro de 30 minutos monitorizaremos de nuevo"));
        Entorno.esperar(3);

        assertTrue(recibido(fichero).contains("<respuesta id=\"D17_Dolor\">10</respuesta>\n  <respuesta id=\"D18_Desencadenante\">1</respuesta>\n  <respuesta id=\"D19_Inicio\">3:0</respuesta>"));
        // The episode starts a demand, which AlarmasTest continues.
        assertTrue(Entorno.preferencias().getBoolean("demanda", false));
        // Solo queda la alarma de repetición, a 30 minutos
        assertEquals(1, alarmas().size());
        // Must fall between 1740000 ms (exclusive) and 1800000 ms (inclusive), allowing for time
        // spent during the test.
        long dentro = alarmas().get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(dentro > 29 * 60000L && dentro <= 30 * 60000L);
    }

    @Test
    public void episodioAgudoNoSoloRecuerdaYSinDemandaLlevaALasInstrucciones() throws Exception {
        Activity episodio = Entorno.abrir(new Intent(app, EpisodioAgudo.class));
        Entorno.responder(episodio, 0);                   // No
        // "No" only shows a reminder, closes the screen and opens nothing else.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Entra en la aplicación cuando tengas un episodio"));
        assertTrue(episodio.isFinishing());
        assertNull(Entorno.siguienteIntent());

        // Un estudio sin lanzamiento a demanda
        Entorno.fecha("fechainicio", new Date(System.currentTimeMillis() - 86400000L));
        File conf = new File(Entorno.carpeta(), "conf");
        String texto = Entorno.leer(conf);
        // The greedy regex removes from the first <demanda> to the last </demanda>, dropping every
        // demand launch.
        java.nio.file.Files.write(conf.toPath(), texto.replaceFirst("(?s)<demanda>.*</demanda>", "").getBytes("UTF-8"));
        Utils.parsearficheroconfiguracion("conf", app);
        Entorno.responder(Entorno.abrir(new Intent(app, EpisodioAgudo.class)), 1);
        Entorno.siguiente();
        assertEquals("No tienes habilitada la opción de contestar a demanda", ShadowToast.getTextOfLatestToast());
        Intent instrucciones = Entorno.siguienteIntent();
        // Origin 3 marks Instrucciones as opened from this refusal; its "Continuar" then opens
        // nothing.
        assertEquals(3, instrucciones.getIntExtra("origen", 0));
        Entorno.pulsar(Entorno.abrir(instrucciones), "Continuar");
        assertNull(Entorno.siguienteIntent());
    }

    // Las instrucciones vuelven a la pantalla de la que se abrieron
    @Test
    public void instruccionesVuelvenSegunSuOrigen() throws Exception {
        Utils.parsearficheroconfiguracion("conf", app);
        // contador sets the launch that the origin-2 return must reopen.
        Receiver_BootCompleted.config.contador = 2;
        Entorno.pulsar(Entorno.abrir(new Intent(app, Instrucciones.class).putExtra("origen", 2)), "Continuar");
        Intent visor = Entorno.siguienteIntent();
        assertEquals(VisorPregunta.class.getName(), visor.getComponent().getClassName());
        // The questionnaire reopens at cont 2, the contador set above.
        assertEquals(2, visor.getIntExtra("cont", 0));
        Entorno.pulsar(Entorno.abrir(new Intent(app, Instrucciones.class).putExtra("origen", 4)), "Continuar");
        assertEquals(EpisodioAgudo.class.getName(), Entorno.siguienteIntent().getComponent().getClassName());
    }

    // Tras la fecha fin, el cuestionario final y después solo la desinstalación
    @Test
    public void trasElPeriodoElCuestionarioFinalYLaDesinstalacion() throws Exception {
        Entorno.horas(180, 240, 300);
        // fechafin is yesterday, so the study period is over.
        Entorno.fecha("fechafin", new Date(System.currentTimeMillis() - 86400000L));
        configuracionInicialHecha();
        Entorno.abrir(new Intent(app, Demanda.class));
        Activity a = Entorno.siguiente();
        // Demanda opens the final questionnaire rather than a launch or an episode.
        assertEquals("final", a.getIntent().getStringExtra("tipo"));
        Entorno.responder(a, 0);
        Entorno.responder(a = Entorno.siguiente(), 2);
        Entorno.responder(Entorno.siguiente());
        Intent desinstalar = Entorno.siguienteIntent();
        assertEquals(Intent.ACTION_DELETE, desinstalar.getAction());
        // The uninstall request names the app's own package.
        assertEquals("package:elrefen.code", desinstalar.getDataString());
        assertTrue(Entorno.preferencias().getBoolean("final", false));
        assertTrue(recibido("resultsfinal").contains("<respuesta id=\"F02_Dolor\">2</respuesta>"));

        Entorno.abrir(new Intent(app, Demanda.class));
        // With "final" set, Demanda goes straight to the uninstall request.
        assertEquals(Intent.ACTION_DELETE, Entorno.siguienteIntent().getAction());
    }

    // La pregunta de refuerzo que abre una notificación, con el proceso de la app reiniciado
    @Test
    public void preguntaDeRefuerzoLlegaAlServidor() throws Exception {
        // Per the comment above, this runs with the app's process restarted before the
        // notification is opened.
        Entorno.procesoNuevo();
        Entorno.abrir(new Intent(app, Demanda.class).putExtra("click_action", "elrefen.code.VisorPreguntaRefuerzo"));
        Entorno.responder(Entorno.siguiente(), 7);
        Activity fin = Entorno.siguiente();
        assertTrue(fin instanceof FinRefuerzo);
        Entorno.esperar(3);
        assertTrue(fin.isFinishing());
        File[] recibidos = new File(Entorno.almacen, "resultados").listFiles();
        // Exactly one results file must arrive, the reinforcement one.
        assertEquals(1, recibidos.length);
        assertTrue(recibidos[0].getName().startsWith("P0001_2_resultsrefuerzo"));
        // The user id still reaches the server after the restart.
        assertTrue(Entorno.leer(recibidos[0]).contains("usuario=\"P0001\""));
        assertTrue(Entorno.leer(recibidos[0]).contains("<respuesta id=\"Refuerzo\">7</respuesta>"));
    }

    // La pantalla que nombra una notificación se abre con sus datos
    @Test
    public void notificacionAbreLaPantallaQueNombra() throws Exception {
        // The "aviso" extra must reach the named screen unchanged.
        Entorno.abrir(new Intent(app, Demanda.class).putExtra("click_action", "elrefen.code.AvisoCaducado").putExtra("aviso", 5));
        Activity aviso = Entorno.siguiente();
        assertTrue(aviso instanceof AvisoCaducado);
        assertEquals(5, aviso.getIntent().getIntExtra("aviso", 0));
        Entorno.pulsar(aviso, "Aceptar");
        assertTrue(aviso.isFinishing());

        Entorno.abrir(new Intent(app, Demanda.class).putExtra("click_action", "elrefen.code.NoExiste"));
        // An unknown class name opens nothing.
        assertNull(Entorno.siguienteIntent());
    }
}
