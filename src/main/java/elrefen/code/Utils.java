package elrefen.code;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Utilidades de la app: la configuración del estudio, los ficheros de respuestas, el horario de
 * los lanzamientos, las alarmas y notificaciones, y las llamadas al servidor del estudio.
 *
 * Los ficheros de configuración ("conf", "confinicial", "conffinal") son XML:
 * <pre>
 * &lt;configuracion fechainicio="2026-01-01 00:00:00" fechafin="2026-12-31 23:59:59"&gt;
 *   &lt;lanzamiento hora="09:00:00"&gt;
 *     &lt;pregunta id="D01_Dolor" tipo="Radio" tiporespuesta="1"&gt;
 *       &lt;texto&gt;¿Cuánto te duele?&lt;/texto&gt;
 *       &lt;respuesta valor="1" imagen=""&gt;Poco&lt;/respuesta&gt;
 *     &lt;/pregunta&gt;
 *   &lt;/lanzamiento&gt;
 *   &lt;demanda&gt; preguntas &lt;/demanda&gt;
 *   &lt;demandarepeticion&gt; preguntas &lt;/demandarepeticion&gt;
 * &lt;/configuracion&gt;
 * </pre>
 * "confinicial" y "conffinal" son un solo &lt;lanzamiento&gt; con sus preguntas.
 */
public class Utils {

    public static final String appname = "ElreFen";

    // Las pantallas dividen el ancho de la pantalla entre este valor para el alto de las imágenes
    public static final float aspectRatio = 4f;

    // Dirección del servidor del estudio
    public static String urlservidor = "http://127.0.0.1:8080/";

    // Conjuntos de preguntas que el estudio pide al principio y al final
    public static String conjuntoinicial = "1";
    public static String conjuntofinal = "1";

    // Minutos desde la hora de un lanzamiento durante los que se puede contestar
    public static final int VENTANA_LANZAMIENTO_MINUTOS = 60;
    // Minutos hasta la siguiente monitorización de un episodio de dolor agudo
    public static final int MINUTOS_REPETICION_DEMANDA = 30;
    // Minutos que la notificación de repetición espera respuesta antes de terminar la demanda
    public static final int VENTANA_NOTIFICACION_DEMANDA_MINUTOS = 30;

    // Código de las alarmas que no son de un lanzamiento
    private static final int ALARMA_REPETICION = 1000;
    private static final int ALARMA_FIN_DEMANDA = 1001;

    private static final String FORMATO_HORA = "HH:mm:ss";
    private static final String FORMATO_SELLO = "yyyy-MM-dd_HH-mm-ss";

    // Contexto de la aplicación, guardado por los métodos que lo reciben
    static Context contexto;

    // Pantallas de ahorro de energía de los fabricantes, donde la app tiene que quedar permitida
    public static final Intent[] POWERMANAGER_INTENTS = {
            componente("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            componente("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            componente("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            componente("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            componente("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            componente("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            componente("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            componente("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")
    };

    private static Intent componente(String paquete, String clase) {
        return new Intent().setComponent(new ComponentName(paquete, clase));
    }

    private static void guardarContexto(Context ctx) {
        contexto = ctx.getApplicationContext();
    }

    private static SharedPreferences preferencias() {
        return contexto.getSharedPreferences(appname, Context.MODE_PRIVATE);
    }

    private static String codigoUsuario() {
        return preferencias().getString("codigousuario", "");
    }

    /******************************** FICHEROS ********************************/

    // Carpeta de la app en el almacenamiento externo
    private static File fichero(String nombre) {
        File carpeta = new File(Environment.getExternalStorageDirectory(), appname);
        carpeta.mkdirs();
        return new File(carpeta, nombre);
    }

    private static void escribir(String nombre, String texto, boolean anadir) {
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(fichero(nombre), anadir), "UTF-8");
            w.write(texto);
            w.close();
        } catch (IOException e) {
            Log.d(appname, "Error escribiendo " + nombre + ": " + e.getMessage());
        }
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    public static boolean existefichero(String nombre) {
        return fichero(nombre).exists();
    }

    // Borra lo que una instalación anterior dejó en la carpeta
    public static void limpiarinstalacion() {
        File[] ficheros = fichero("").listFiles();
        if (ficheros == null) return;
        for (File f : ficheros) f.delete();
    }

    public static Drawable LoadImageFromFile(String imagen) {
        return Drawable.createFromPath(fichero(imagen).getAbsolutePath());
    }

    // La imagen con alto tam y el ancho en proporción
    public static Bitmap LoadBitmapFromFileWithDimensions(String imagen, int tam) {
        Bitmap b = BitmapFactory.decodeFile(fichero(imagen).getAbsolutePath());
        if (b == null) return null;
        return Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() * tam / b.getHeight()), tam, true);
    }

    /******************************** XML ********************************/

    private static Element leerXML(String nombre) {
        File f = fichero(nombre);
        if (!f.exists()) return null;
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        } catch (Exception e) {
            Log.d(appname, "Error leyendo " + nombre + ": " + e.getMessage());
            return null;
        }
    }

    private static String textoHijo(Element e, String nombre) {
        NodeList l = e.getElementsByTagName(nombre);
        return l.getLength() > 0 ? l.item(0).getTextContent() : null;
    }

    private static String elemento(String nombre, String valor) {
        return valor == null ? "" : "<" + nombre + ">" + TextUtils.htmlEncode(valor) + "</" + nombre + ">";
    }

    private static Lanzamiento leerLanzamiento(Element e) {
        Lanzamiento lanzamiento = new Lanzamiento();
        NodeList preguntas = e.getElementsByTagName("pregunta");
        for (int i = 0; i < preguntas.getLength(); i++) {
            Element pe = (Element) preguntas.item(i);
            Pregunta p = new Pregunta();
            p.id = pe.getAttribute("id");
            p.tipo = pe.getAttribute("tipo");
            p.texto = textoHijo(pe, "texto");
            p.tiporespuesta = pe.hasAttribute("tiporespuesta") ? Integer.parseInt(pe.getAttribute("tiporespuesta")) : 1;
            NodeList respuestas = pe.getElementsByTagName("respuesta");
            for (int j = 0; j < respuestas.getLength(); j++) {
                Element re = (Element) respuestas.item(j);
                Respuesta r = new Respuesta();
                r.valor = Integer.parseInt(re.getAttribute("valor"));
                r.imagen = re.getAttribute("imagen");
                r.texto = re.getTextContent();
                p.respuestas.add(r);
            }
            p.numrespuestas = p.respuestas.size();
            lanzamiento.preguntas.add(p);
        }
        return lanzamiento;
    }

    /**
     * Lee el fichero de configuración en Receiver_BootCompleted.config. Guarda la hora configurada
     * de cada lanzamiento como "hora"+i y aplica el cambio "opcionhora"+i que se eligió en
     * CambioHora (0 una hora antes, 1 sin cambio, 2 una hora después).
     */
    public static void parsearficheroconfiguracion(String nombre, Context ctx) {
        guardarContexto(ctx);
        SharedPreferences prefs = preferencias();
        Configuracion config = new Configuracion();
        config.imei = prefs.getString("imei", "");
        Element raiz = leerXML(nombre);
        if (raiz != null) {
            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                config.fechainicio = formato.parse(raiz.getAttribute("fechainicio"));
                config.fechafin = formato.parse(raiz.getAttribute("fechafin"));
            } catch (ParseException e) {
                Log.d(appname, "Error en las fechas del estudio: " + e.getMessage());
            }
            NodeList lanzamientos = raiz.getElementsByTagName("lanzamiento");
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < lanzamientos.getLength(); i++) {
                Element le = (Element) lanzamientos.item(i);
                Lanzamiento l = leerLanzamiento(le);
                String hora = le.getAttribute("hora");
                editor.putString("hora" + i, hora);
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(new SimpleDateFormat(FORMATO_HORA).parse(hora));
                } catch (ParseException e) {
                    Log.d(appname, "Hora de lanzamiento no válida: " + hora);
                }
                int opcion = prefs.getInt("opcionhora" + i, 1);
                if (opcion == 0) c.add(Calendar.HOUR_OF_DAY, -1);
                else if (opcion == 2) c.add(Calendar.HOUR_OF_DAY, 1);
                l.hora = c.getTime();
                config.lanzamientos.add(l);
            }
            editor.commit();
            NodeList demanda = raiz.getElementsByTagName("demanda");
            if (demanda.getLength() > 0) config.demanda = leerLanzamiento((Element) demanda.item(0));
            NodeList repeticion = raiz.getElementsByTagName("demandarepeticion");
            if (repeticion.getLength() > 0) config.demandarepeticion = leerLanzamiento((Element) repeticion.item(0));
        }
        Receiver_BootCompleted.config = config;
    }

    // Las preguntas del cuestionario inicial o final, o null si no hay fichero
    public static Lanzamiento parsearficheroconfiguracioninicialofinal(String nombre, Context ctx) {
        guardarContexto(ctx);
        Element raiz = leerXML(nombre);
        return raiz == null ? null : leerLanzamiento(raiz);
    }

    // Guarda la fecha de la próxima alarma y la de inicio en el fichero datos
    public static void UpdateResultsXML(String nombre) {
        Variables var = Receiver_BootCompleted.var;
        escribir(nombre, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<datos>"
                + elemento("fecha", var.fecha) + elemento("fecha_inicio", var.fecha_inicio) + "</datos>\n", false);
    }

    public static void parsearfichero(String nombre) {
        Element raiz = leerXML(nombre);
        if (raiz == null) return;
        Receiver_BootCompleted.var.fecha = textoHijo(raiz, "fecha");
        Receiver_BootCompleted.var.fecha_inicio = textoHijo(raiz, "fecha_inicio");
    }

    /******************************** RESULTADOS ********************************/

    public static void creaFichero2(String nombre, String fecha) {
        escribir(nombre, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resultados fecha=\""
                + TextUtils.htmlEncode(fecha) + "\" usuario=\"" + TextUtils.htmlEncode(codigoUsuario()) + "\">\n", false);
    }

    public static void creaFicheroInicial(String nombre, String fecha) {
        creaFichero2(nombre, fecha);
    }

    public static void escribeRespuestaFichero(String nombre, String id, int valor) {
        escribeRespuestaFichero(nombre, id, String.valueOf(valor));
    }

    public static void escribeRespuestaFichero(String nombre, String id, String valor) {
        escribir(nombre, "  <respuesta id=\"" + TextUtils.htmlEncode(id) + "\">" + TextUtils.htmlEncode(valor) + "</respuesta>\n", true);
    }

    public static void cerrarFicheroResultados(String nombre) {
        if (existefichero(nombre)) escribir(nombre, "</resultados>\n", true);
    }

    // La respuesta de la pregunta de refuerzo (0 a 10), en un fichero de resultados propio
    public static void escribirFicheroRefuerzo(int valor) {
        String fecha = new SimpleDateFormat(FORMATO_SELLO).format(new Date());
        String nombre = "resultsrefuerzo" + fecha;
        creaFichero2(nombre, fecha);
        escribeRespuestaFichero(nombre, "Refuerzo", valor);
        cerrarFicheroResultados(nombre);
    }

    /******************************** HORARIO ********************************/

    private static int segundosDelDia(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    private static int segundosDelDia(String hora) {
        try {
            return segundosDelDia(new SimpleDateFormat(FORMATO_HORA).parse(hora));
        } catch (ParseException e) {
            Log.d(appname, "Hora no válida: " + hora);
            return -1;
        }
    }

    // La próxima vez, hoy o mañana, que el reloj marca la hora del día de hora
    private static Calendar proximaVez(Date hora) {
        Calendar h = Calendar.getInstance();
        h.setTime(hora);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, h.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, h.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, 0);
        if (!c.getTime().after(new Date())) c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    /**
     * El lanzamiento cuya ventana de respuesta contiene hora (HH:mm:ss) y que no se ha contestado
     * hoy, o -1.
     */
    public static int comprobarpuedodemanda(String hora, Context ctx) {
        guardarContexto(ctx);
        int ahora = segundosDelDia(hora);
        if (ahora < 0) return -1;
        String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        ArrayList<Lanzamiento> lanzamientos = Receiver_BootCompleted.config.lanzamientos;
        for (int i = 0; i < lanzamientos.size(); i++) {
            int desde = (ahora - segundosDelDia(lanzamientos.get(i).hora) + 86400) % 86400;
            if (desde < VENTANA_LANZAMIENTO_MINUTOS * 60 && !preferencias().getBoolean("contestado" + hoy + i, false)) {
                return i;
            }
        }
        return -1;
    }

    // Pone config.contador en el siguiente lanzamiento después de hora; tras el último, el primero
    public static void obtenerPosicionContador2(String hora, Context ctx) {
        guardarContexto(ctx);
        int ahora = segundosDelDia(hora);
        ArrayList<Lanzamiento> lanzamientos = Receiver_BootCompleted.config.lanzamientos;
        int siguiente = -1, primero = 0;
        for (int i = 0; i < lanzamientos.size(); i++) {
            int s = segundosDelDia(lanzamientos.get(i).hora);
            if (s > ahora && (siguiente == -1 || s < segundosDelDia(lanzamientos.get(siguiente).hora))) siguiente = i;
            if (s < segundosDelDia(lanzamientos.get(primero).hora)) primero = i;
        }
        Receiver_BootCompleted.config.contador = siguiente != -1 ? siguiente : primero;
    }

    // Fecha y hora del lanzamiento config.contador, hoy o mañana, como yyyy-MM-dd_HH-mm-ss
    public static String obtenerFechaProximaAlarma() {
        Configuracion config = Receiver_BootCompleted.config;
        Calendar c = proximaVez(config.lanzamientos.get(config.contador).hora);
        return new SimpleDateFormat(FORMATO_SELLO).format(c.getTime());
    }

    /******************************** ALARMAS Y NOTIFICACIONES ********************************/

    private static AlarmManager alarmas() {
        return (AlarmManager) contexto.getSystemService(Context.ALARM_SERVICE);
    }

    // La alarma diaria del lanzamiento i, o la de repetición de la demanda si i es null
    private static PendingIntent alarmaAviso(Integer i) {
        Intent intent = new Intent(contexto, RecibeAlarmaNotificacion.class);
        if (i != null) intent.putExtra("cont", i.intValue());
        return PendingIntent.getBroadcast(contexto, i != null ? i : ALARMA_REPETICION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent alarmaFinDemanda() {
        Intent intent = new Intent(contexto, RecibeAlarmaFinNotificacionDemanda.class);
        return PendingIntent.getBroadcast(contexto, ALARMA_FIN_DEMANDA, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Pone la alarma diaria de cada lanzamiento a su hora, si estamos dentro del periodo del estudio
    public static void subscribirNotificaciones() {
        borrarNotificaciones();
        Configuracion config = Receiver_BootCompleted.config;
        Date ahora = new Date();
        if (config.fechainicio == null || !ahora.after(config.fechainicio) || !ahora.before(config.fechafin)) {
            Log.d(appname, "Fuera del periodo del estudio: no se ponen alarmas");
            return;
        }
        for (int i = 0; i < config.lanzamientos.size(); i++) {
            alarmas().setRepeating(AlarmManager.RTC_WAKEUP, proximaVez(config.lanzamientos.get(i).hora).getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, alarmaAviso(i));
        }
    }

    public static void borrarNotificaciones() {
        for (int i = 0; i < Receiver_BootCompleted.config.lanzamientos.size(); i++) {
            alarmas().cancel(alarmaAviso(i));
        }
    }

    // Las horas han cambiado: se vuelven a poner las alarmas
    public static void revisarNotificaciones() {
        subscribirNotificaciones();
    }

    public static void cancelarNotificacion(Context ctx, int id) {
        guardarContexto(ctx);
        ((NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void ponerAlarmaRepeticionDemanda(Context ctx) {
        guardarContexto(ctx);
        alarmas().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MINUTOS_REPETICION_DEMANDA * 60000L, alarmaAviso(null));
    }

    // Fin de la ventana de la notificación de repetición: la lanza RecibeAlarmaFinNotificacionDemanda
    static void ponerAlarmaFinNotificacionDemanda(Context ctx) {
        guardarContexto(ctx);
        alarmas().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + VENTANA_NOTIFICACION_DEMANDA_MINUTOS * 60000L, alarmaFinDemanda());
    }

    // El paciente contesta a la repetición: fuera la notificación 1 y la alarma de fin de ventana
    public static void eliminarAlarmaCancelarNotificacionDemanda(Context ctx) {
        cancelarNotificacion(ctx, 1);
        alarmas().cancel(alarmaFinDemanda());
    }

    /******************************** SERVIDOR ********************************/

    public static boolean isOnline(Context ctx) {
        guardarContexto(ctx);
        NetworkInfo red = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return red != null && red.isConnected();
    }

    // El identificador del dispositivo; si el sistema no da el IMEI (desde Android 10, o sin
    // teléfono) se usa ANDROID_ID
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context ctx) {
        guardarContexto(ctx);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (imei != null) return imei;
        }
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String parametros(String... claveValor) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < claveValor.length; i += 2) {
            if (sb.length() > 0) sb.append('&');
            sb.append(claveValor[i]).append('=').append(URLEncoder.encode(String.valueOf(claveValor[i + 1]), "UTF-8"));
        }
        return sb.toString();
    }

    // Petición al servidor: GET sin parámetros, POST con ellos. La respuesta, o null si falla.
    private static byte[] peticion(String ruta, String... claveValor) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlservidor + ruta).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            if (claveValor.length > 0) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(parametros(claveValor).getBytes("UTF-8"));
                out.close();
            }
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(appname, "El servidor no acepta " + ruta + ": " + con.getResponseCode());
                return null;
            }
            return leer(con.getInputStream());
        } catch (Exception e) {
            Log.d(appname, "Error en la petición " + ruta + ": " + e.getMessage());
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    private static String peticionTexto(String ruta, String... claveValor) {
        byte[] r = peticion(ruta, claveValor);
        return r == null ? null : new String(r, StandardCharsets.UTF_8).trim();
    }

    // Registra el dispositivo; devuelve el código de usuario, o "" si no se llega al servidor
    public static String almacenarUsuario(String imei, String fecha) {
        String codigo = peticionTexto("registro", "imei", imei, "fecha", fecha);
        return codigo == null ? "" : codigo;
    }

    public static void almacenarDatosUsuario(String imei, String fechanacimiento) {
        peticion("datosusuario", "imei", imei, "fechanacimiento", fechanacimiento);
    }

    private static void descargar(String origen, String destino) {
        byte[] contenido = peticion("ficheros/" + origen);
        if (contenido == null) return;
        try {
            FileOutputStream out = new FileOutputStream(fichero(destino));
            out.write(contenido);
            out.close();
        } catch (IOException e) {
            Log.d(appname, "Error guardando " + destino + ": " + e.getMessage());
        }
    }

    public static void descargarConfInicial(String conjunto) {
        descargar("confinicial" + conjunto, "confinicial");
    }

    public static void descargarConf() {
        descargar("conf", "conf");
    }

    public static void descargarConfFinal(String conjunto) {
        descargar("conffinal" + conjunto, "conffinal");
    }

    // Descarga cada imagen que nombra el fichero de configuración
    public static void descargarimagenesfichero(String nombre) {
        Element raiz = leerXML(nombre);
        if (raiz == null) return;
        NodeList respuestas = raiz.getElementsByTagName("respuesta");
        for (int i = 0; i < respuestas.getLength(); i++) {
            String imagen = ((Element) respuestas.item(i)).getAttribute("imagen");
            if (imagen.length() > 0) descargar(imagen, imagen);
        }
    }

    // Envía cada fichero de resultados que empieza por prefijo; borra los que el servidor acepta
    public static void almacenarResultados(String prefijo, String tipo) {
        File[] ficheros = fichero("").listFiles();
        if (ficheros == null) return;
        for (File f : ficheros) {
            if (!f.getName().startsWith(prefijo)) continue;
            try {
                String contenido = new String(leer(new FileInputStream(f)), "UTF-8");
                if (peticion("resultados", "usuario", codigoUsuario(), "tipo", tipo, "nombre", f.getName(), "contenido", contenido) != null) {
                    f.delete();
                }
            } catch (IOException e) {
                Log.d(appname, "Error leyendo " + f.getName() + ": " + e.getMessage());
            }
        }
    }

    // Versión actual de la app según el servidor; "0" si no se puede saber
    public static String obtenerVersionActual() {
        String version = peticionTexto("version");
        return version == null ? "0" : version;
    }

    // Avisa al servidor de que el dolor sigue alto tras las repeticiones
    public static void enviarAlarmaDIO(String imei) {
        peticion("alarma", "imei", imei, "fecha", new SimpleDateFormat(FORMATO_SELLO).format(new Date()));
    }
}
