/*
 * Robolectric tests for Splash, checking that it picks its language from the default Locale,
 * stores that choice under "Idioma" in "Ajustes", keeps the Empezar button invisible until about
 * 1500 ms have passed, and starts Principal when Empezar is clicked.
 */
package calnenia.elitewallpaper.wallpaperseliteserie;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Splash arrancar(String idioma) {
        // The default Locale must be set before setup, since Splash reads it while it is being
        // created.
        Locale.setDefault(new Locale(idioma));
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    @Test
    public void eligeElIdiomaDelMovilYMuestraElBotonTrasLaEspera() {
        Splash splash = arrancar("es");
        assertEquals("Empezar", splash.Empezar.getText().toString());
        assertEquals("es", splash.getSharedPreferences("Ajustes", Context.MODE_PRIVATE).getString("Idioma", null));
        assertEquals(View.INVISIBLE, splash.Empezar.getVisibility());
        // After 1500 ms of simulated time the delayed task has made Empezar visible.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, splash.Empezar.getVisibility());

        // Japanese is not among the chosen languages, so Splash shows the English text and stores
        // "en".
        splash = arrancar("ja");
        assertEquals("Start", splash.Empezar.getText().toString());
        assertEquals("en", splash.getSharedPreferences("Ajustes", Context.MODE_PRIVATE).getString("Idioma", null));
    }

    @Test
    public void empezarAbrePrincipal() {
        Splash splash = arrancar("en");
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1500));
        splash.Empezar.performClick();
        // Robolectric only records the started intent; Principal itself is not launched.
        Intent siguiente = shadowOf(splash).getNextStartedActivity();
        assertEquals(Principal.class.getName(), siguiente.getComponent().getClassName());
    }
}
