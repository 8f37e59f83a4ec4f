package elrefen.code;

import java.util.ArrayList;
import java.util.Date;

/**
 * Un cuestionario: su hora de aviso y sus preguntas. contadorpregunta es la pregunta en curso.
 */
public class Lanzamiento {

    public Date hora;
    public int contadorpregunta = 0;
    public ArrayList<Pregunta> preguntas = new ArrayList<Pregunta>();

}
