/*
 * Holds one answer option: the text or image shown, plus the value recorded when it is chosen.
 */
package elrefen.code;

public class Respuesta {

    /**
     * This value, not the option's position, is written to the results file; a slider at position
     * 3 records respuestas.get(3).valor.
     */
    public int valor;
    public String imagen;
    public String texto;

}
