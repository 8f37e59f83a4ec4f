/*
 * Robolectric tests that call `Utils` routines directly after a full install in `@Before`. The
 * configuration and images are therefore already downloaded, and the device is registered as P0001
 * on a fresh server. Each test sets preferences or the static `Receiver_BootCompleted` state, runs
 * one routine and checks what it leaves behind. Times are passed in as HH:mm:ss strings, so the
 * results don't depend on the clock, except where the next alarm is compared with now.
 */
package elrefen.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Las reglas en que descansan los trabajos: el cambio de hora, la ventana de respuesta, el
 * siguiente lanzamiento, el fichero datos y los resultados que el servidor rechaza.
 * El estudio descargado tiene lanzamientos a las 09:00, 15:00 y 21:00.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void preparar() throws Exception {
        Entorno.preparar();
        // The install grants both permissions and runs `Conf_inicial`, so `conf` exists in the app
        // folder before each test.
        Entorno.instalar();
    }

    @After
    public void terminar() {
        Entorno.terminar();
    }

    private String hora(int lanzamiento) {
        // Reads the static config, so the value reflects the last `parsearficheroconfiguracion`
        // call.
        return new SimpleDateFormat("HH:mm:ss").format(Receiver_BootCompleted.config.lanzamientos.get(lanzamiento).hora);
    }

    @Test
    public void elCambioDeHoraSeAplicaAlVolverALeerLaConfiguracion() {
        // opcionhora0=0 moves launch 0 from 09:00 to 08:00, and opcionhora2=2 moves launch 2 from
        // 21:00 to 22:00. Launch 1 has no option and stays at 15:00, while the hora0 preference
        // keeps the downloaded 09:00:00.
        Entorno.preferencias().edit().putInt("opcionhora0", 0).putInt("opcionhora2", 2).commit();
        Utils.parsearficheroconfiguracion("conf", app);
        assertEquals("08:00:00", hora(0));
        assertEquals("15:00:00", hora(1));
        assertEquals("22:00:00", hora(2));
        assertEquals("09:00:00", Entorno.preferencias().getString("hora0", ""));
        assertEquals(Entorno.preferencias().getString("imei", "-"), Receiver_BootCompleted.config.imei);
    }

    @Test
    public void soloSeContestaDentroDeLaVentanaYUnaVezAlDia() {
        Utils.parsearficheroconfiguracion("conf", app);
        // The 09:00 launch accepts answers from 09:00:00 to 09:59:59; one second either side gives
        // -1. A time inside the 21:00 window returns that launch's index, 2.
        assertEquals(-1, Utils.comprobarpuedodemanda("08:59:59", app));
        assertEquals(0, Utils.comprobarpuedodemanda("09:00:00", app));
        assertEquals(0, Utils.comprobarpuedodemanda("09:59:59", app));
        assertEquals(-1, Utils.comprobarpuedodemanda("10:00:00", app));
        assertEquals(2, Utils.comprobarpuedodemanda("21:30:00", app));
        String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The answered flag key is "contestado" plus today's date as dd/MM/yyyy plus the launch
        // index, and once set it closes that window for the day.
        Entorno.preferencias().edit().putBoolean("contestado" + hoy + "0", true).commit();
        assertEquals(-1, Utils.comprobarpuedodemanda("09:30:00", app));
    }

    @Test
    public void trasElUltimoLanzamientoVieneElPrimeroDeManana() throws Exception {
        Utils.parsearficheroconfiguracion("conf", app);
        // At 10:00 the next launch is 15:00 (index 1). At exactly 15:00 it is already the one
        // after (index 2), and after 21:00 it wraps to index 0 for tomorrow.
        Utils.obtenerPosicionContador2("10:00:00", app);
        assertEquals(1, Receiver_BootCompleted.config.contador);
        Utils.obtenerPosicionContador2("15:00:00", app);
        assertEquals(2, Receiver_BootCompleted.config.contador);
        Utils.obtenerPosicionContador2("22:00:00", app);
        assertEquals(0, Receiver_BootCompleted.config.contador);
        String fecha = Utils.obtenerFechaProximaAlarma();
        assertTrue(fecha.endsWith("_09-00-00"));
        // The next alarm must be tomorrow's 09:00 and must fall less than a day ahead of now.
        long hasta = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").parse(fecha).getTime() - System.currentTimeMillis();
        assertTrue(hasta > 0 && hasta <= 86400000L);
    }

    @Test
    public void elFicheroDatosSeLeeComoSeEscribio() {
        Receiver_BootCompleted.var.fecha = "2026-12-17_21-00-00";
        // Writing a null `fecha_inicio` and then reading into fresh `Variables` preset to "antes"
        // shows that null round-trips and overwrites the old value instead of leaving it.
        Receiver_BootCompleted.var.fecha_inicio = null;
        Utils.UpdateResultsXML("datos");
        Receiver_BootCompleted.var = new Variables();
        Receiver_BootCompleted.var.fecha_inicio = "antes";
        Utils.parsearfichero("datos");
        assertEquals("2026-12-17_21-00-00", Receiver_BootCompleted.var.fecha);
        assertNull(Receiver_BootCompleted.var.fecha_inicio);
    }

    // Un fichero que el servidor rechaza (aún abierto) se queda para el siguiente envío
    @Test
    public void unFicheroRechazadoSeQuedaParaElSiguienteEnvio() throws Exception {
        // results2A is never closed, so its XML is not well formed and the server answers 400. The
        // file must stay on the device, while the closed results2B is sent and deleted.
        Utils.creaFichero2("results2A", "2026-12-17_09-00-00");
        Utils.escribeRespuestaFichero("results2A", "D01_Dolor", "<5 & más>");
        Utils.creaFichero2("results2B", "2026-12-17_15-00-00");
        Utils.cerrarFicheroResultados("results2B");
        Utils.almacenarResultados("results2", "2");
        assertTrue(Utils.existefichero("results2A"));
        assertFalse(Utils.existefichero("results2B"));
        assertFalse(new File(Entorno.almacen, "resultados/P0001_2_results2A").exists());

        Utils.cerrarFicheroResultados("results2A");
        Utils.almacenarResultados("results2", "2");
        assertFalse(Utils.existefichero("results2A"));
        // After closing, the file is stored as usuario_tipo_nombre, and the answer's <, & and >
        // arrive escaped as XML entities.
        assertTrue(Entorno.leer(new File(Entorno.almacen, "resultados/P0001_2_results2A"))
                .contains("<respuesta id=\"D01_Dolor\">&lt;5 &amp; más&gt;</respuesta>"));
    }
}
