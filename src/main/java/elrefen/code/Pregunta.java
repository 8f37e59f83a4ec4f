package elrefen.code;

import java.util.ArrayList;

/**
 * Una pregunta de un lanzamiento. tipo es "Radio", "Texto", "Slider", "Check" o "Tiempo";
 * tiporespuesta 1 texto, 2 imagen, 3 imagen y texto.
 */
public class Pregunta {

    public String id;
    public String tipo;
    public String texto;
    public int tiporespuesta;
    public int numrespuestas;
    public ArrayList<Respuesta> respuestas = new ArrayList<Respuesta>();

}
