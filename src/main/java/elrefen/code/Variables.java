package elrefen.code;

/**
 * fecha also forms the results file name "results2"+fecha.
 */
public class Variables {

    public String fecha_inicio;         //fecha de inicio del ensayo
    public String fecha;               // fecha de la proxima alarma

    public String nombrefichero;

    //limpia la fecha anterior
    public void limpiarVariables(){

        fecha=null;
        fecha_inicio=null;
    };

}
