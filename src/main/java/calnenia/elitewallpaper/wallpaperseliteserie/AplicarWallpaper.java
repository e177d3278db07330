/*
 * Shows a dialog with three ways to apply an image as the wallpaper: home screen, lock screen or
 * both. Each option shows a non-cancelable progress dialog and waits 2.5 seconds. It then uses the
 * given bitmap or, when that is null, downloads and decodes the image on a new thread. Back on the
 * UI thread it either reports an error or calls setWallpaper with the screens to change, closes
 * both dialogs and shows the interstitial ad if it is loaded. Static fields hold the dialog, its
 * options and the last image, and every call shares them.
 */
package calnenia.elitewallpaper.wallpaperseliteserie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@SuppressLint("Registered")
public class AplicarWallpaper extends AppCompatActivity {

    /**
     * Replaced on each call of MostrarDialogoAplicar; the option handlers read it when they
     * finish, so they dismiss whichever dialog it holds then.
     */
    public static Dialog dialog;
    @SuppressLint("StaticFieldLeak")
    public static TextView aplicar_ambas_pantallas;
    @SuppressLint("StaticFieldLeak")
    public static TextView aplicar_pantalla_bloqueo;
    @SuppressLint("StaticFieldLeak")
    public static TextView aplicar_pantalla_principal;
    static URL urlImagen;
    /**
     * Written on the worker thread and read on the UI thread; all three options share it, so it
     * holds the image of whichever option ran last.
     */
    static Bitmap imagen;
    /**
     * Set to false once a wallpaper has been applied.
     */
    static Boolean SeEstaMostrando= true;
    static DisplayMetrics metricas;

    /**
     * If bitmap is non-null it is used as is and urlAplicar is never read; otherwise urlAplicar
     * must point to a downloadable image. activity supplies the UI thread and the display size.
     */
    public static void MostrarDialogoAplicar(final Activity activity, final Context contexto, final String urlAplicar, final Bitmap bitmap){

        dialog = new Dialog(contexto);
        dialog.setContentView(R.layout.aplicar_fondo);

        // Stretches the dialog across the screen width while its height follows its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        aplicar_pantalla_principal = dialog.findViewById(R.id.textoOpcion1);
        aplicar_pantalla_bloqueo = dialog.findViewById(R.id.textoOpcion2);
        aplicar_ambas_pantallas = dialog.findViewById(R.id.textoOpcion3);

        metricas = new DisplayMetrics();

        aplicar_pantalla_principal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final ProgressDialog progress = new ProgressDialog(contexto);
                progress.setMessage(contexto.getString(R.string.aplicando_wallpaper));
                // Neither a touch outside nor the back key closes it; only progressRunnable does,
                // after either success or failure.
                progress.setCanceledOnTouchOutside(false);
                progress.setCancelable(false);

                progress.show();

                final Runnable progressRunnable = new Runnable() {
                    public void run() {

                        progress.dismiss();
                        progress.cancel();

                    }
                };

                // Created inside onClick on the UI thread, so the delayed task below runs on the
                // UI thread's looper.
                final Handler handler = new Handler();

                final Runnable apply = new Runnable() {
                    public void run() {
                        // Runs on a worker thread, so the image is downloaded off the UI
                        // thread; the wallpaper is then set on the UI thread.
                        try {

                            // A bitmap passed in by the caller skips the download altogether.
                            if (bitmap!=null)
                            {
                                imagen=bitmap;
                            }
                            else
                            {
                                urlImagen = new URL(urlAplicar);
                                InputStream entrada = urlImagen.openConnection().getInputStream();
                                // decodeStream returns null when the data is not an image, and the
                                // UI-thread check treats that like a failed download.
                                imagen = BitmapFactory.decodeStream(entrada);
                                entrada.close();
                            }
                        }
                        catch(IOException e)
                        {
                            imagen = null;
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // A failed download, or data that does not decode, leaves
                                // no image: the progress dialog closes and the user is told.
                                if (imagen == null) {
                                    progressRunnable.run();
                                    Toast.makeText(contexto, R.string.error_imagen, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                DisplayMetrics metrics = new DisplayMetrics();
                                // Takes the display size in pixels from the activity's window.
                                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                                int yPantalla=metrics.heightPixels;
                                int xPantalla=metrics.widthPixels;

                                // Only the home-screen option scales the image; resize fits it
                                // inside the display size while keeping its proportions, so one
                                // side matches the screen.
                                Bitmap wallpaperResized = resize(imagen,xPantalla,yPantalla);

                                // {true, false} asks for the home screen only.
                                setWallpaper(activity, wallpaperResized, new boolean[]{true, false});
                                SeEstaMostrando=false;

                                dialog.dismiss();

                                progressRunnable.run();

                                // The ad is shown only if it has already finished loading;
                                // otherwise nothing more happens.
                                if (Principal.mInterstitialAd.isLoaded()){
                                    Principal.mInterstitialAd.show();
                                }


                            }
                        });
                    }
                };
                // Waits 2500 ms on the UI thread before starting the worker, so the progress
                // dialog stays up at least that long.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        new Thread(apply).start();
                    }
                }, 2500);

            }
        });

        aplicar_pantalla_bloqueo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final ProgressDialog progress = new ProgressDialog(contexto);
                progress.setMessage(contexto.getString(R.string.aplicando_wallpaper));
                progress.setCanceledOnTouchOutside(false);
                progress.setCancelable(false);

                progress.show();

                final Runnable progressRunnable = new Runnable() {
                    public void run() {

                        progress.dismiss();
                        progress.cancel();

                    }
                };

                final Handler handler = new Handler();

                final Runnable apply = new Runnable() {
                    public void run() {
                        try {

                            if (bitmap!=null)
                            {
                                imagen=bitmap;
                            }
                            else
                            {
                                urlImagen = new URL(urlAplicar);
                                InputStream entrada = urlImagen.openConnection().getInputStream();
                                imagen = BitmapFactory.decodeStream(entrada);
                                entrada.close();
                            }
                        }
                        catch(IOException e)
                        {
                            imagen = null;
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (imagen == null) {
                                    progressRunnable.run();
                                    Toast.makeText(contexto, R.string.error_imagen, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // The lock-screen option applies the image at its own size,
                                // unscaled; {false, true} becomes FLAG_LOCK in setWallpaper.
                                setWallpaper(activity, imagen, new boolean[]{false, true});
                                SeEstaMostrando=false;

                                dialog.dismiss();

                                progressRunnable.run();

                                if (Principal.mInterstitialAd.isLoaded()){
                                    Principal.mInterstitialAd.show();
                                }


                            }
                        });
                    }
                };
                handler.postDelayed(new Runnable() {
                    public void run() {
                        new Thread(apply).start();
                    }
                }, 2500);

            }
        });

        aplicar_ambas_pantallas.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {

                final ProgressDialog progress = new ProgressDialog(contexto);
                progress.setMessage(contexto.getString(R.string.aplicando_wallpaper));
                progress.setCanceledOnTouchOutside(false);
                progress.setCancelable(false);

                progress.show();

                final Runnable progressRunnable = new Runnable() {
                    public void run() {

                        progress.dismiss();
                        progress.cancel();

                    }
                };

                final Handler handler = new Handler();

                final Runnable wallpaperPhone = new Runnable() {
                    public void run() {
                        // Unlike the other two options, only the download sits inside the try, and
                        // the exception is also printed.
                        if (bitmap!=null)
                        {
                            imagen=bitmap;
                        }
                        else
                        {
                            try
                            {
                                urlImagen = new URL(urlAplicar);
                                InputStream entrada = urlImagen.openConnection().getInputStream();
                                imagen = BitmapFactory.decodeStream(entrada);
                                entrada.close();
                            }
                            catch(IOException e)
                            {
                                e.printStackTrace();
                                imagen = null;
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                // As in the other two options, a failed download leaves no
                                // image, so nothing is applied and the user is told.
                                if (imagen == null) {
                                    progressRunnable.run();
                                    Toast.makeText(contexto, R.string.error_imagen, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // {true, true} takes the branch in setWallpaper that sets both
                                // screens, again with the unscaled image.
                                setWallpaper(activity, imagen, new boolean[]{true,true});
                                SeEstaMostrando=false;

                                dialog.dismiss();

                                progressRunnable.run();

                                if (Principal.mInterstitialAd.isLoaded()){
                                    Principal.mInterstitialAd.show();
                                }

                            }
                        });
                    }
                };
                handler.postDelayed(new Runnable() {
                    public void run() {
                        new Thread(wallpaperPhone).start();
                    }
                }, 2500);

            }
        });

        // A transparent window background lets only the layout's own drawing show around its
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

    }

    /**
     * Applies imagen to the screens chosen in screens, where screens[0] means home and screens[1]
     * means lock; null means both. A null image does nothing. Below Android N (API 24), the single
     * setBitmap call is made whatever screens holds.
     */
    public static void setWallpaper(Activity activity, Bitmap imagen, @Nullable boolean[] screens)
    {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        int flag = 0;

        if(imagen != null)
        {
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    boolean home = true, lock = true;

                    // When not null, screens must have at least two elements.
                    if(screens != null)
                    {
                        home = screens[0];
                        lock = screens[1];
                    }

                    // flag starts at 0, so each line adds its flag only when that screen is
                    // chosen: {true, false} gives FLAG_SYSTEM and {false, true} gives FLAG_LOCK.
                    flag |= home ? WallpaperManager.FLAG_SYSTEM : flag;
                    flag |= lock ? WallpaperManager.FLAG_LOCK : flag;

                    // Both screens are set in two calls: the plain setBitmap first, then again
                    // with FLAG_LOCK.
                    if(home && lock)
                    {
                        wallpaperManager.setBitmap(imagen);
                        wallpaperManager.setBitmap(imagen, null, true, WallpaperManager.FLAG_LOCK);

                    } else {

                        // One call with the combined flag covers the single chosen screen; the
                        // null crop hint means the whole image is used.
                        wallpaperManager.setBitmap(imagen, null, true, flag);
                    }
                }
                else {
                    wallpaperManager.setBitmap(imagen);
                }
            }
            catch(OutOfMemoryError | IOException | NullPointerException e)
            {
            }
        }
    }

    /**
     * Scales image to fit inside maxWidth by maxHeight while keeping its aspect ratio. The side
     * that limits the fit gets the maximum, and the other side is scaled to match. If either
     * maximum is zero or negative, the image is returned unchanged. Example: a 2000x1000 image on
     * a 1080x1920 screen has ratio 2.0 against 0.5625, so the width stays 1080 and the height
     * becomes 1080 / 2.0 = 540.
     */
    static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / height;
            float ratioMax = (float) maxWidth / maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A box that is wider in proportion than the image means height limits the fit: a
            // 1000x2000 image (ratio 0.5) in 1080x1920 (0.5625) gets width (int)(1920 * 0.5) =
            // 960.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) (maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) (maxWidth / ratioBitmap);
            }
            // The int casts truncate, so a computed side may come out one pixel short; filter set
            // to true smooths the scaled pixels.
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }
}
