/*
 * Sustituto del servidor del estudio (stand-in): el servidor real no se puede tener aquí. Hace su
 * trabajo con el HttpServer del propio JDK: registra dispositivos y les da un código de usuario,
 * guarda la fecha de nacimiento, sirve los ficheros de configuración y las imágenes de su carpeta de
 * datos, guarda los ficheros de resultados bien formados y las alertas, y contesta la versión
 * actual de la app.
 *
 * Arranque: java stubs/servidor/ServidorEstudio.java [puerto] [carpeta de datos] [carpeta de almacén]
 * (por defecto 8080, stubs/datos y target/almacen). La versión que contesta es la propiedad
 * -Dversion (por defecto 1).
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorEstudio {

    private final File datos;
    private final File almacen;
    private final HttpServer http;
    // La versión actual de la app que contesta /version
    public volatile String versionActual = System.getProperty("version", "1");

    public ServidorEstudio(int puerto, File datos, File almacen) throws IOException {
        this.datos = datos;
        this.almacen = almacen;
        new File(almacen, "resultados").mkdirs();
        new File(almacen, "alertas").mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/", this::atender);
    }

    public void arrancar() {
        http.start();
    }

    public void parar() {
        http.stop(0);
    }

    public int puerto() {
        return http.getAddress().getPort();
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            Map<String, String> p = parametros(ex.getRequestBody());
            if (ruta.equals("/version")) {
                responder(ex, 200, versionActual.getBytes(StandardCharsets.UTF_8));
            } else if (ruta.startsWith("/ficheros/")) {
                File f = new File(datos, ruta.substring("/ficheros/".length()));
                if (!f.getParentFile().equals(datos) || !f.isFile()) {
                    responder(ex, 404, "No existe".getBytes(StandardCharsets.UTF_8));
                } else {
                    responder(ex, 200, Files.readAllBytes(f.toPath()));
                }
            } else if (ruta.equals("/registro") && p.containsKey("imei")) {
                // Cada registro recibe un código nuevo
                File registros = new File(almacen, "registros.txt");
                int n = registros.exists() ? Files.readAllLines(registros.toPath()).size() : 0;
                String codigo = String.format("P%04d", n + 1);
                anadir(registros, codigo + ";" + p.get("imei") + ";" + p.get("fecha"));
                responder(ex, 200, ("\"" + codigo + "\"").getBytes(StandardCharsets.UTF_8));
            } else if (ruta.equals("/datosusuario") && p.containsKey("imei")) {
                anadir(new File(almacen, "datosusuario.txt"), p.get("imei") + ";" + p.get("fechanacimiento"));
                responder(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
            } else if (ruta.equals("/resultados") && p.containsKey("nombre") && p.containsKey("contenido")) {
                byte[] contenido = p.get("contenido").getBytes(StandardCharsets.UTF_8);
                String nombre = new File(p.get("nombre")).getName();
                if (!bienFormado(contenido) || nombre.isEmpty()) {
                    responder(ex, 400, "XML mal formado".getBytes(StandardCharsets.UTF_8));
                } else {
                    File carpeta = new File(almacen, "resultados");
                    String usuario = p.containsKey("usuario") ? p.get("usuario").replaceAll("[^A-Za-z0-9]", "") : "";
                    Files.write(new File(carpeta, usuario + "_" + p.get("tipo") + "_" + nombre).toPath(), contenido);
                    responder(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
                }
            } else if (ruta.equals("/alarma") && p.containsKey("imei")) {
                File carpeta = new File(almacen, "alertas");
                File alerta = new File(carpeta, "alerta" + (carpeta.list().length + 1) + ".txt");
                Files.write(alerta.toPath(), (p.get("imei") + ";" + p.get("fecha") + "\n").getBytes(StandardCharsets.UTF_8));
                responder(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
            } else {
                responder(ex, 404, "No existe".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            responder(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean bienFormado(byte[] xml) {
        try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> parametros(InputStream cuerpo) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = cuerpo.read(buf)) > 0) out.write(buf, 0, n);
        Map<String, String> p = new HashMap<>();
        for (String par : out.toString("UTF-8").split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                p.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void anadir(File f, String linea) throws IOException {
        Files.write(f.toPath(), (linea + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void responder(HttpExchange ex, int codigo, byte[] cuerpo) throws IOException {
        ex.sendResponseHeaders(codigo, cuerpo.length);
        OutputStream out = ex.getResponseBody();
        out.write(cuerpo);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File datos = new File(args.length > 1 ? args[1] : "stubs/datos").getAbsoluteFile();
        File almacen = new File(args.length > 2 ? args[2] : "target/almacen").getAbsoluteFile();
        ServidorEstudio servidor = new ServidorEstudio(puerto, datos, almacen);
        servidor.arrancar();
        System.out.println("Servidor del estudio en http://127.0.0.1:" + servidor.puerto() + "/ (datos " + datos + ", almacén " + almacen + ")");
    }
}
