/*
 * Robolectric tests that drive Principal through its public fields (the pager, the buttons,
 * urlFondoActual). They check the effects in the "Ajustes" preferences, the Downloads folder, the
 * shadow WallpaperManager, started intents, toasts and dialogs. abrir decides whether the storage
 * permission is granted before the activity is built. imagen supplies real PNG files as file:
 * URLs. esperar moves the paused main looper's clock forward, and hasta keeps draining it while
 * background work posts results back, so asynchronous saves and wallpaper changes can be awaited.
 */
package calnenia.elitewallpaper.wallpaperseliteserie;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrincipalTest {

    /**
     * The permission the activity requests on opening and again before saving a file; whether
     * abrir grants it decides if download and share go ahead.
     */
    private static final String PERMISO = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The grant must come before setup, because the activity already checks and requests this
     * permission while it is being set up, as pidePermisoYSiSeNiegaExplicaPorQue shows.
     */
    private Principal abrir(boolean conPermiso) {
        if (conPermiso) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISO);
        }
        return Robolectric.buildActivity(Principal.class).setup().get();
    }

    /** A PNG made here, as a file: URL for the page in view. */
    private String imagen(int ancho, int alto) throws Exception {
        // A solid-colour bitmap is enough; the tests only look at whether the file decodes and at
        // its width or height.
        Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = File.createTempFile("imagen", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gives a URI such as file:/tmp/imagen123.png, which the activity loads like any other
        // wallpaper URL.
        return file.toURI().toString();
    }

    /**
     * Runs every task posted to the main looper that falls due within ms of simulated time, for
     * example a 1000 ms menu animation.
     */
    private void esperar(Activity activity, long ms) {
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs what the worker threads post to the UI thread until the condition holds. */
    private void hasta(Activity activity, BooleanSupplier condicion) throws InterruptedException {
        // Allows at most 250 rounds of 20 ms, about 5 s. It does not fail by itself on timeout, so
        // the assertions that follow report the problem. idle() runs only tasks already due and
        // does not advance the clock.
        for (int i = 0; i < 250 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idle();
        }
    }

    /**
     * -1 is returned when the key is absent, which keeps a missing counter apart from a stored 0.
     */
    private int ajuste(Activity activity, String clave) {
        return activity.getSharedPreferences("Ajustes", Context.MODE_PRIVATE).getInt(clave, -1);
    }

    /**
     * Robolectric's public Downloads folder, where downloads and shares are expected to land.
     */
    private File descargas(String nombre) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nombre);
    }

    @Test
    public void elPaseTieneUnaPaginaPorTarjetaYLaVisibleDaLaUrl() {
        Principal principal = abrir(false);
        // One page per card: 38 in total.
        assertEquals(38, principal.viewPager.getAdapter().getCount());
        principal.tarjetas.get(3).setImagen("file:/tarjeta3.png");
        // With smoothScroll false the page change fires at once, and it copies the card's image
        // URL into urlFondoActual.
        principal.viewPager.setCurrentItem(3, false);
        assertEquals("file:/tarjeta3.png", principal.urlFondoActual);
    }

    @Test
    public void elQuintoCambioDePaginaMuestraElIntersticialYReiniciaLaCuenta() {
        Principal principal = abrir(false);
        // Four page changes raise the "Anuncios" counter to 4. The fifth resets it to 0, which is
        // where the interstitial is shown; the InterstitialAd stub reports itself loaded as soon
        // as loadAd is called.
        for (int pagina = 1; pagina <= 4; pagina++) {
            principal.viewPager.setCurrentItem(pagina, false);
        }
        assertEquals(4, ajuste(principal, "Anuncios"));
        principal.viewPager.setCurrentItem(5, false);
        assertEquals(0, ajuste(principal, "Anuncios"));
    }

    @Test
    public void elBotonMasAbreYCierraElMenu() {
        Principal principal = abrir(false);
        // The first click raises the two buttons above the + button, to -195 and -390 px, within
        // 1000 ms. The second click hides them and puts them back at 0 within 300 ms.
        principal.btn_mas.performClick();
        esperar(principal, 1000);
        assertEquals(View.VISIBLE, principal.btn_descargar.getVisibility());
        assertEquals(View.VISIBLE, principal.btn_aplicarFondo.getVisibility());
        assertEquals(-195f, principal.btn_descargar.getTranslationY(), 0.1f);
        assertEquals(-390f, principal.btn_aplicarFondo.getTranslationY(), 0.1f);

        principal.btn_mas.performClick();
        esperar(principal, 300);
        assertEquals(View.INVISIBLE, principal.btn_descargar.getVisibility());
        assertEquals(View.INVISIBLE, principal.btn_aplicarFondo.getVisibility());
        assertEquals(0f, principal.btn_descargar.getTranslationY(), 0.1f);
    }

    @Test
    public void pidePermisoYSiSeNiegaExplicaPorQue() {
        Principal principal = abrir(false);
        // Opening the activity has already requested exactly this one permission.
        assertArrayEquals(new String[]{PERMISO}, shadowOf(principal).getLastRequestedPermission().requestedPermissions);

        PackageManager pm = principal.getPackageManager();
        // When a rationale should be shown, a denial opens the Permisos dialog with
        // dialog_message, and its OK button closes it. When no rationale is due, the same denial
        // uses dialog_permiso instead.
        shadowOf(pm).setShouldShowRequestPermissionRationale(PERMISO, true);
        principal.onRequestPermissionsResult(1, new String[]{PERMISO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(principal.getString(R.string.dialog_message), Permisos.titulo.getText().toString());
        assertTrue(Permisos.dialogSolicitarPermisos.isShowing());
        Permisos.boton_ok.performClick();
        assertFalse(Permisos.dialogSolicitarPermisos.isShowing());

        shadowOf(pm).setShouldShowRequestPermissionRationale(PERMISO, false);
        principal.onRequestPermissionsResult(1, new String[]{PERMISO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(principal.getString(R.string.dialog_permiso), Permisos.titulo.getText().toString());
    }

    @Test
    public void descargarGuardaLaImagenNumerada() throws Exception {
        Principal principal = abrir(true);
        principal.urlFondoActual = imagen(40, 80);
        // A successful download increments NumeroDescargas from 1 to 2, so the test waits for 2.
        // The extra 100 ms lets the media scan and the snackbar run.
        principal.btn_descargar.performClick();
        hasta(principal, () -> ajuste(principal, "NumeroDescargas") == 2);
        esperar(principal, 100);
        File primera = descargas("Wallpaper1.png");
        Bitmap guardada = BitmapFactory.decodeFile(primera.getPath());
        assertEquals(40, guardada.getWidth());
        assertEquals(2, ajuste(principal, "NumeroDescargas"));
        // The saved file is handed to the media scanner, and the snackbar ends with the folder it
        // went to.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(primera.getAbsolutePath()));
        TextView aviso = principal.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(aviso.getText().toString().endsWith(primera.getParent()));

        // An unreadable URL only shows a toast. It writes no Wallpaper2.png and leaves the counter
        // at 2, so numbering advances only on success.
        principal.urlFondoActual = "file:/no/existe.png";
        principal.btn_descargar.performClick();
        hasta(principal, () -> ShadowToast.getLatestToast() != null);
        assertNull(BitmapFactory.decodeFile(descargas("Wallpaper2.png").getPath()));
        assertEquals(2, ajuste(principal, "NumeroDescargas"));
    }

    @Test
    public void sinPermisoDescargarYCompartirLoPiden() {
        Principal principal = abrir(false);
        // Robolectric records a new request object per call, so assertNotSame shows that each
        // click asked for the permission again; without the grant, nothing is written.
        Object alAbrir = shadowOf(principal).getLastRequestedPermission();
        principal.btn_descargar.performClick();
        Object alDescargar = shadowOf(principal).getLastRequestedPermission();
        assertNotSame(alAbrir, alDescargar);
        principal.btn_compartir.performClick();
        assertNotSame(alDescargar, shadowOf(principal).getLastRequestedPermission());
        assertFalse(descargas("Wallpaper1.png").exists());
    }

    @Test
    public void compartirGuardaLaImagenYAbreElSelector() throws Exception {
        // As on a device, Downloads lies inside the external storage folder.
        ShadowEnvironment.setExternalStorageDirectory(descargas("").getParentFile().toPath());
        // Share first saves Wallpaper1.png, then starts a chooser that wraps an ACTION_SEND of
        // image/png.
        Principal principal = abrir(true);
        principal.urlFondoActual = imagen(40, 80);
        principal.btn_compartir.performClick();
        // peek leaves the intent queued, so getNextStartedActivity can still take it.
        hasta(principal, () -> shadowOf(principal).peekNextStartedActivity() != null);
        Intent selector = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/png", envio.getType());
        assertNotNull(BitmapFactory.decodeFile(descargas("Wallpaper1.png").getPath()));
        // The stream is a content: URI that the app's ContentResolver can open; it decodes to the
        // 40 px wide image. The text ends with urlGP, and the counter advances as it does for a
        // download.
        Uri enviada = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", enviada.getScheme());
        assertEquals(40, BitmapFactory.decodeStream(principal.getContentResolver().openInputStream(enviada)).getWidth());
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).endsWith(principal.urlGP));
        assertEquals(2, ajuste(principal, "NumeroDescargas"));
    }

    /**
     * Opens the choice dialog and taps one option. The progress dialog must still be showing at
     * 2499 ms; the work begins at 2500 ms, and hasta then waits for the dialog to close. On
     * success the choice dialog closes and no toast appears. On failure it stays open with an
     * error_imagen toast. The null check holds only because earlier successful calls in the same
     * test showed no toast.
     */
    private void aplicar(Principal principal, String url, int opcion, boolean aplica) throws Exception {
        principal.urlFondoActual = url;
        principal.btn_aplicarFondo.performClick();
        assertTrue(AplicarWallpaper.dialog.isShowing());
        AplicarWallpaper.dialog.findViewById(opcion).performClick();
        Dialog progreso = ShadowDialog.getLatestDialog();
        esperar(principal, 2499);
        assertTrue(progreso.isShowing());
        esperar(principal, 1);
        hasta(principal, () -> !progreso.isShowing());
        assertFalse(progreso.isShowing());
        assertEquals(!aplica, AplicarWallpaper.dialog.isShowing());
        assertEquals(aplica ? null : principal.getString(R.string.error_imagen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aplicarFondoEnCadaPantalla() throws Exception {
        Principal principal = abrir(false);
        WallpaperManager manager = WallpaperManager.getInstance(principal);

        // Option 2 sets only the lock screen, so the system bitmap stays null.
        aplicar(principal, imagen(30, 60), R.id.textoOpcion2, true);
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(30, shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK).getWidth());

        // Option 1 sets only the home screen, scaled to the screen width with the 2:1 ratio kept:
        // 200x100 becomes widthPixels by widthPixels/2. The lock bitmap stays the 30 px one.
        aplicar(principal, imagen(200, 100), R.id.textoOpcion1, true);
        DisplayMetrics pantalla = principal.getResources().getDisplayMetrics();
        Bitmap inicio = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(pantalla.widthPixels, inicio.getWidth());
        assertEquals(pantalla.widthPixels / 2, inicio.getHeight());
        assertEquals(30, shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK).getWidth());

        // Option 3 sets both screens, and both read back 50 px wide.
        aplicar(principal, imagen(50, 50), R.id.textoOpcion3, true);
        assertEquals(50, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals(50, shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK).getWidth());

        // A file that is not an image and a missing file both fail, leaving the 50 px bitmaps from
        // option 3 in place.
        File texto = File.createTempFile("texto", ".png");
        Files.writeString(texto.toPath(), "no es una imagen");
        aplicar(principal, texto.toURI().toString(), R.id.textoOpcion1, false);
        aplicar(principal, "file:/no/existe.png", R.id.textoOpcion2, false);
        assertEquals(50, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals(50, shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK).getWidth());
    }

    @Test
    public void redimensionarConservaLaProporcion() {
        // resize fits the bitmap inside 1080x1920 and keeps its ratio. For 2000x1000 the factor is
        // min(1080/2000, 1920/1000) = 0.54, giving 1080x540. For 1000x2000 it is min(1.08, 0.96) =
        // 0.96, giving 960x1920.
        Bitmap ancha = AplicarWallpaper.resize(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 1080, 1920);
        assertEquals(1080, ancha.getWidth());
        assertEquals(540, ancha.getHeight());
        Bitmap alta = AplicarWallpaper.resize(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888), 1080, 1920);
        assertEquals(960, alta.getWidth());
        assertEquals(1920, alta.getHeight());
    }

    /**
     * Opens the rating dialog, sets the stars and presses the positive button. After 1000 ms,
     * SeHaValorado must be true and the rate button no longer visible, whatever the score.
     */
    private void valorar(Principal principal, int estrellas) {
        principal.btn_valorar.performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        RatingBar barra = buscarEstrellas(dialogo.getWindow().getDecorView());
        assertEquals(5, barra.getNumStars());
        barra.setRating(estrellas);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(principal, 1000);
        assertTrue(principal.getSharedPreferences("Ajustes", Context.MODE_PRIVATE).getBoolean("SeHaValorado", false));
        assertNotEquals(View.VISIBLE, principal.btn_valorar.getVisibility());
    }

    /**
     * Depth-first search that returns the first RatingBar met in preorder, or null if the tree
     * holds none.
     */
    private RatingBar buscarEstrellas(View vista) {
        if (vista instanceof RatingBar) {
            return (RatingBar) vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                RatingBar barra = buscarEstrellas(((ViewGroup) vista).getChildAt(i));
                if (barra != null) {
                    return barra;
                }
            }
        }
        return null;
    }

    @Test
    public void valorarConCincoEstrellasAbreLaTiendaYOcultaElBoton() {
        Principal principal = abrir(false);
        valorar(principal, 5);
        // Five stars open urlMarket. A newly opened activity also starts with the button hidden,
        // because SeHaValorado persists in the preferences.
        assertEquals(Uri.parse(principal.urlMarket), shadowOf(principal).getNextStartedActivity().getData());
        assertNotEquals(View.VISIBLE, abrir(false).btn_valorar.getVisibility());
    }

    @Test
    public void sinTiendaAbreLaWebYConPocasEstrellasDaLasGracias() {
        Principal principal = abrir(false);
        Principal otra = abrir(false);
        // With checkActivities on, startActivity throws for an intent nothing resolves. Only the
        // web URL is given a resolver here, so the store intent fails and the activity falls back
        // to urlGP.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(principal.urlGP));
        ResolveInfo navegador = new ResolveInfo();
        navegador.activityInfo = new ActivityInfo();
        navegador.activityInfo.packageName = "navegador";
        navegador.activityInfo.name = "Navegador";
        shadowOf(principal.getPackageManager()).addResolveInfoForIntent(web, navegador);
        valorar(principal, 4);
        assertEquals(Uri.parse(principal.urlGP), shadowOf(principal).getNextStartedActivity().getData());

        // Clearing the preferences removes the first rating's SeHaValorado, so the check inside
        // valorar reflects the second rating alone.
        otra.getSharedPreferences("Ajustes", Context.MODE_PRIVATE).edit().clear().commit();
        valorar(otra, 3);
        // Three stars start nothing and only show the gracias_valoracion toast.
        assertEquals(otra.getString(R.string.gracias_valoracion), ShadowToast.getTextOfLatestToast());
    }
}
