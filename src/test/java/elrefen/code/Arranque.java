package elrefen.code;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ejemplo de arranque (mvn -q test -Dtest=Arranque): con el servidor del estudio de stubs/ en
 * marcha, hace lo que haría el lanzador de Android: abre la pantalla MAIN/LAUNCHER del manifiesto,
 * la deja trabajar y muestra la pantalla a la que lleva y sus textos.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Before
    public void preparar() throws Exception {
        Entorno.preparar();
    }

    @After
    public void terminar() {
        Entorno.terminar();
    }

    @Test
    public void arrancar() throws Exception {
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lanzador, 0);
        lanzador.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        System.out.println("Lanzador: " + info.activityInfo.name);
        Entorno.abrir(lanzador);
        Activity pantalla = Entorno.siguiente();
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
        System.out.println(Entorno.textos(pantalla));
    }
}
