/*
 * Plain holder for configuration values: device id, period start and end, demand launches, launch
 * list and a counter.
 */
package elrefen.code;

import java.util.ArrayList;
import java.util.Date;

public class Configuracion {

    public String imei;
    public Date fechainicio;
    public Date fechafin;
    public Lanzamiento demanda;
    public Lanzamiento demandarepeticion;
    public ArrayList<Lanzamiento> lanzamientos = new ArrayList<Lanzamiento>();
    public int contador=0;


}
