/*
 * Shows a fixed list of image URLs in a swipeable pager, with floating buttons to save, share, set
 * as wallpaper or rate. The page listener keeps urlFondoActual pointing at the image under the
 * pager, and the download, share and wallpaper actions all read that field. Saving and sharing
 * fetch the image on worker threads and write a PNG into the public Downloads folder. The file is
 * named from a counter in the "Ajustes" preferences, which advances after each write, and both
 * paths lock the activity's monitor. A second preference counter tallies page selections to pace
 * interstitials, and a boolean preference hides the rating button once the rating dialog's
 * positive button is pressed.
 */
package calnenia.elitewallpaper.wallpaperseliteserie;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements RatingDialogListener so that the dialog built with create(Principal.this) in the
 * rating button's handler reports its buttons back to this activity.
 */
public class Principal extends AppCompatActivity implements RatingDialogListener {

    Adaptador adaptador;
    FloatingActionButton btn_mas, btn_descargar, btn_aplicarFondo, btn_compartir, btn_valorar;
    /**
     * True while the download and wallpaper buttons are shown; only showFABMenu and closeFABMenu
     * change it, and the main button's click reads it to pick one of them.
     */
    boolean estaFABAbierto = false;
    /**
     * Starts empty and is set only by onPageScrolled; download, share and setWallpaper all read it
     * at the moment they run.
     */
    String urlFondoActual ="";
    ViewPager viewPager;
    AdView mAdView;
    /**
     * Static, so every instance shares one ad object; each onCreate replaces it with a new one
     * tied to the current activity.
     */
    static InterstitialAd mInterstitialAd;
    List<Tarjeta> tarjetas;
    Animation animacion;
   /**
    * Built in onCreate: urlMarket is tried first when opening the store page, urlGP is the web
    * fallback and is also appended to the share text.
    */
   String urlGP, urlMarket, urlDeveloper;
    /**
     * Handle to the "Ajustes" file, which holds the keys NumeroDescargas, Anuncios and
     * SeHaValorado; several methods reassign it to the same file before reading.
     */
    SharedPreferences preferences;


    /**
     * Translation Y that closeFABMenu animates the two buttons back to; with their float default
     * of 0 that is the buttons' layout position.
     */
    float posicionInicialDescargar, posicionInicialAplicarFondo;

    /**
     * Next file number, loaded from NumeroDescargas at the start of each save or share and written
     * back, one higher, after a successful write; both writers hold the activity monitor while
     * using it.
     */
    static int numDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        urlGP = "https://play.google.com/store/apps/details?id=" + getPackageName();
        urlMarket = "market://details?id=" + getPackageName();
        urlDeveloper = "https://play.google.com/store/apps/developer?id=Sample+Studio";

        // MODE_PRIVATE keeps this preferences file readable only by this app.
        preferences = getSharedPreferences("Ajustes", Context.MODE_PRIVATE);

        //BANNER
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner request carries no extra targeting; the view loads it once per onCreate.
        mAdView.loadAd(adRequest);

        //Ad Intersitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AnuncioIntersticial));
        // Loaded right away so the first isLoaded() check has a chance to find an ad ready.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //Listener para intersitial
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

                // An interstitial can be shown only once, so a fresh request starts as soon as one
                // closes; without it every later isLoaded() check would stay false.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        // List order is page order: the pager's position index is used directly as an index into
        // this list.
        tarjetas = new ArrayList<>();

        //Lista con link de imagenes
        tarjetas.add(new Tarjeta("https://i.pinimg.com/originals/5f/e2/e0/5fe2e09f9b3f616200ffe31de9caceb6.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/564x/15/c5/a3/15c5a31fdb72e9176a884eeb10b33b16.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/564x/c9/72/6a/c9726a6e3217377ab274157e92907bb8.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/originals/12/a6/bc/12a6bce8512e942086b986f31004db0d.jpg"));
        tarjetas.add(new Tarjeta("https://pbs.twimg.com/media/EFAlETcUcAEgxtC.jpg"));
        tarjetas.add(new Tarjeta("https://pbs.twimg.com/media/EFAlC2XUYAAuBXY.jpg"));
        tarjetas.add(new Tarjeta("https://data.whicdn.com/images/335504518/original.jpg"));
        tarjetas.add(new Tarjeta("https://pbs.twimg.com/media/EFAlCHoUcAA4do1.jpg"));
        tarjetas.add(new Tarjeta("https://pbs.twimg.com/media/EFAlDj_UEAE7_0p.jpg"));
        tarjetas.add(new Tarjeta("https://data.whicdn.com/images/335545224/original.jpg"));
        tarjetas.add(new Tarjeta("https://s.yimg.com/ny/api/res/1.2/HkWZ5xu_LJRc6f9eDlnH5w--~A/YXBwaWQ9aGlnaGxhbmRlcjtzbT0xO3c9ODAw/http://media.zenfs.com/es-ES/homerun/woman.es/d822d3a75034300c8b261d7dc1161836"));
        tarjetas.add(new Tarjeta("https://img2.rtve.es/i/?w=1600&i=1583841988722.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/736x/7f/66/7a/7f667af852b9d458d022111958872566.jpg"));
        tarjetas.add(new Tarjeta("https://1.bp.blogspot.com/-Mj7u30T1pHI/XYpOxBuQ_zI/AAAAAAAAd4I/iQ4_e_cfZxg30lcdYwqcc3gVVZmH-Bn3gCLcBGAsYHQ/s1600/Elite.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/originals/44/6e/70/446e70470781b927c3e55154a4011d13.jpg"));
        tarjetas.add(new Tarjeta("https://wallpaperaccess.com/full/1982545.jpg"));
        tarjetas.add(new Tarjeta("https://wallpaperaccess.com/full/1982555.jpg"));
        tarjetas.add(new Tarjeta("https://wallpapercave.com/wp/wp4116422.jpg"));
        tarjetas.add(new Tarjeta("https://wallpapercave.com/wp/wp4116431.jpg"));
        tarjetas.add(new Tarjeta("https://wallpaperaccess.com/full/1982552.jpg"));
        tarjetas.add(new Tarjeta("https://wallpaperaccess.com/full/1982542.jpg"));
        tarjetas.add(new Tarjeta("https://wallpapercave.com/wp/wp4116410.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/474x/de/15/9c/de159cd67695a18352f7ab8defcfbbc3.jpg"));
        tarjetas.add(new Tarjeta("https://cdn.wallpapersafari.com/25/96/b0cg1B.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/736x/a2/50/23/a2502330ed54cc6830e8601686edd2e0.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/736x/c7/9e/9b/c79e9bff961a09311238205d1846a8d5.jpg"));
        tarjetas.add(new Tarjeta("https://cdn.wallpapersafari.com/8/23/Zatbn4.jpg"));
        tarjetas.add(new Tarjeta("https://66.media.tumblr.com/655f17af23329fe2b7df98e9267f6e63/tumblr_py6yw63OIZ1yvea3jo3_1280.png"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/564x/23/38/62/23386204a22b37c49a578999392bd44d.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/474x/1c/fc/d3/1cfcd320a870e48ac1f6610a9b5e185b.jpg"));
        tarjetas.add(new Tarjeta("https://wallpaperaccess.com/full/2281949.jpg"));
        tarjetas.add(new Tarjeta("https://66.media.tumblr.com/ac9c49190baf08731e8adfa5a154f830/tumblr_pju7oraJh21r8yvof_540.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/564x/eb/4e/11/eb4e11fdbbf0bdbf9c5fcea798909d28.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/736x/f1/2b/e0/f12be0582ed1d7dcc5a936a2c2cefe6f.jpg"));
        tarjetas.add(new Tarjeta("https://vignette.wikia.nocookie.net/elite-netflix/images/6/64/Rebeca_Season_3.jpg/revision/latest?cb=20200305203719"));
        tarjetas.add(new Tarjeta("https://66.media.tumblr.com/858aa21f8c4b4c6bf0afa1ded3b108eb/tumblr_pt0dde3oBy1v3pieu_540.jpg"));
        tarjetas.add(new Tarjeta("https://m.media-amazon.com/images/M/MV5BMjAxODE1MzI3Ml5BMl5BanBnXkFtZTgwOTQ5NDAzNjM@._V1_SY1000_CR0,0,677,1000_AL_.jpg"));
        tarjetas.add(new Tarjeta("https://i.pinimg.com/originals/fa/cd/f2/facdf25c20a09657f95d3d53d412a570.jpg"));


        //botones
        btn_mas = findViewById(R.id.BTN_Mas);
        btn_mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main button toggles the secondary buttons on each tap.
                if (!estaFABAbierto) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
            }
        });
        btn_descargar = findViewById(R.id.BTN_Descargar);
        btn_aplicarFondo = findViewById(R.id.BTN_AplicarFondo);
        btn_compartir = findViewById(R.id.BTN_Compartir);
        btn_valorar = findViewById(R.id.BTN_Valorar);

        animacion = AnimationUtils.loadAnimation(this, R.anim.moving);
        // The animation keeps playing on the rating button until onPositiveButtonClicked cancels
        // it.
        btn_valorar.startAnimation(animacion);

        preferences = getSharedPreferences("Ajustes", MODE_PRIVATE);
        // The flag defaults to false, so on a first run the rating button is visible.
        if(!preferences.getBoolean("SeHaValorado", false)){
            btn_valorar.show();
        }else{
            btn_valorar.hide();
        }

        btn_valorar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {

                preferences = getSharedPreferences("Ajustes", MODE_PRIVATE);
                // Read again at click time, so once a rating has been recorded the click opens
                // nothing.
                if(!preferences.getBoolean("SeHaValorado", false)){
                    // Starts at five stars and cannot be dismissed by back or an outside touch;
                    // the positive button calls onPositiveButtonClicked and the negative one calls
                    // onNegativeButtonClicked.
                    new AppRatingDialog.Builder()
                            .setStarColor(R.color.color2)
                            .setTitleTextColor(R.color.color4)
                            .setNoteDescriptionTextColor(R.color.color4)
                            .setHintTextColor(R.color.color4)
                            .setDescriptionTextColor(R.color.color4)
                            .setCommentTextColor(R.color.color1)
                            .setWindowAnimation(R.anim.slide_down)
                            .setPositiveButtonText(getString(R.string.enviar_valoracion))
                            .setNegativeButtonText(getString(R.string.mas_tarde))
                            .setNoteDescriptions(Arrays.asList(getString(R.string.rate1), getString(R.string.rate2),
                                    getString(R.string.rate3), getString(R.string.rate4), getString(R.string.rate5)))
                            .setDefaultRating(5)
                            .setTitle(getString(R.string.valorar_titulo))
                            .setDescription(getString(R.string.valorar_comentario))
                            .setHint(getString(R.string.valorar_texto))
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .create(Principal.this)
                            .show();
                }

            }
        });

        //CLICK DESCARGAR
        btn_descargar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view) {


                // Only API 23 and above take either branch; on older releases this handler runs
                // neither branch.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Downloads on a worker thread; the ad is shown on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // DescargarImagen is synchronized on the activity, so it waits
                                    // while a share holds the same lock.
                                    DescargarImagen(view);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // MostrarError posts its toast to the UI thread, which this
                                    // worker thread needs.
                                    MostrarError();
                                }
                                // Runs after the attempt, whether it succeeded or failed, and
                                // shows the interstitial only if one has finished loading.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mInterstitialAd.isLoaded()){
                                            mInterstitialAd.show();
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // Request code 1; onRequestPermissionsResult does not restart the
                        // download, so the user taps again after granting.
                        ActivityCompat.requestPermissions(Principal.this, new String[]
                                {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }


            }
        });

        //CLICK APLICAR FONDO
        btn_aplicarFondo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Hands the current URL to the wallpaper dialog.
               setWallpaper();

            }
        });

        btn_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        //COMPARTIR
                        final Intent compartir = new Intent(Intent.ACTION_SEND);
                        // Declared as PNG to match the format the bitmap is compressed to below.
                        compartir.setType("image/png");

                        // Numbers, fetches and writes on a worker thread, one download or share
                        // at a time; the chooser and the ad open on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Same monitor as the synchronized DescargarImagen, so a share and
                                // a download never read or advance numDesc at the same time.
                                synchronized (Principal.this) {
                                    preferences = getSharedPreferences("Ajustes", MODE_PRIVATE);

                                    // Defaults to 1, so the first file is Wallpaper1.png; with 3
                                    // stored, this share writes Wallpaper3.png and stores 4.
                                    numDesc = preferences.getInt("NumeroDescargas", 1);

                                    String FileName = "Wallpaper" + numDesc;

                                    Bitmap imagen = null;
                                    try {

                                        // urlFondoActual is read when the thread runs, so it is
                                        // the page shown at that moment, not at the tap.
                                        URL url = new URL(urlFondoActual);
                                        InputStream entrada = url.openConnection().getInputStream();
                                        imagen = BitmapFactory.decodeStream(entrada);
                                        entrada.close();
                                    } catch(IOException e) {
                                        System.out.println(e);
                                    }

                                    File path = Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS);
                                    // Same folder and naming as DescargarImagen, so shared and
                                    // downloaded images draw from one number sequence.
                                    final File file = new File(path,  FileName +".png");

                                    FileOutputStream out = null;

                                    try {
                                        // On failure out stays null and the error is only printed;
                                        // the next try block then lands in its catch.
                                        out = new FileOutputStream(file);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    try {

                                        // PNG is lossless, so the quality value of 100 is ignored
                                        // by the encoder.
                                        imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                        out.close();
                                        // The stream extra is a content URI for the file just written,
                                        // which the receiving app is allowed to read.
                                        compartir.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                                                Principal.this, getPackageName() + ".fileprovider", file));
                                        // Lets the app picked in the chooser read the content URI
                                        // without needing storage permission itself.
                                        compartir.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // The text extra is the share string followed by the store
                                        // web link.
                                        compartir.putExtra(Intent.EXTRA_TEXT,
                                                getResources().getString(R.string.textoCompartir)
                                                        + urlGP);
                                        // The chooser is posted to the UI thread; the counter
                                        // update below runs without waiting for it.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                startActivity(Intent.createChooser(compartir, "Share Image"));
                                            }
                                        });

                                        //Sumar nuevo Wallpaper descargado:

                                        numDesc++;

                                        // Advancing only after the write and the chooser have been
                                        // set up means a failed share reuses the same number next
                                        // time.
                                        SharedPreferences.Editor editor = getSharedPreferences("Ajustes",
                                                MODE_PRIVATE).edit();
                                        editor.putInt("NumeroDescargas", numDesc);
                                        // apply() writes to disk asynchronously, but the in-memory
                                        // value is updated at once, so the next read under the
                                        // lock sees it.
                                        editor.apply();

                                    } catch (Exception e) {

                                        // Any exception from compressing, flushing or building the
                                        // URI lands here; the stream is closed if it was opened,
                                        // and the IOException thrown is caught by the next clause,
                                        // so it only prints a stack trace before the toast.
                                        try {
                                            if (out != null) {
                                                out.close();
                                            }
                                            throw new IOException();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        MostrarError();
                                    }
                                }

                                // Posted after the lock is released, whether the share succeeded
                                // or not.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mInterstitialAd.isLoaded()){
                                            mInterstitialAd.show();
                                        }
                                    }
                                });
                            }
                        }).start();

                    } else {
                        ActivityCompat.requestPermissions(Principal.this, new String[]
                                {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }



            }
        });

        // The adapter receives the same list the page listener indexes into.
        adaptador = new Adaptador(tarjetas, this);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adaptador);
        // Padding is in pixels and leaves a 30-pixel strip on each side.
        viewPager.setPadding(30, 0, 30, 0);


        //ESCUCHADORES
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // During a drag, position is the leftmost visible page, so while a swipe toward
                // the next page is underway the URL still names the earlier one until the scroll
                // settles.
                urlFondoActual = tarjetas.get(position).getImagen();

            }

            @Override
            public void onPageSelected(int position) {

                // Incremented first, so this selection counts toward the threshold checked below.
                SumarAnuncios();

                preferences = getSharedPreferences("Ajustes", Context.MODE_PRIVATE);

                // The counter resets only when an ad is actually shown; at 5 with no ad loaded it
                // keeps rising (6, 7, ...) and the first selection after an ad loads shows it.
                if(preferences.getInt("Anuncios", 0) >= 5){
                    if(mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();

                        //CONTAR ANUNCION MOSTRADO
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("Anuncios", 0);
                        editor.apply();
                    }

                 }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Asks for storage access at startup so the first download or share can usually run
        // without a prompt.
        SolicitarPermisos();

    }

    @SuppressLint("RestrictedApi")
    private void showFABMenu() {
        // Made visible before animating, since closeFABMenu leaves them invisible.
        estaFABAbierto = true;
        btn_descargar.setVisibility(View.VISIBLE);
        btn_aplicarFondo.setVisibility(View.VISIBLE);
        // Translation is in pixels; negative values move the buttons up, stacking them 195 and 390
        // pixels above their resting spot.
        btn_descargar.animate().translationY(-195);
        btn_aplicarFondo.animate().translationY(-390);
    }

    @SuppressLint("RestrictedApi")
    private void closeFABMenu() {
        estaFABAbierto = false;
        btn_descargar.animate().translationY(posicionInicialDescargar);
        btn_aplicarFondo.animate().translationY(posicionInicialAplicarFondo);
        // Hides the buttons 300 ms later so they can slide back first; INVISIBLE keeps their
        // layout space.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_descargar.setVisibility(View.INVISIBLE);
                btn_aplicarFondo.setVisibility(View.INVISIBLE);
            }
        }, 300);
    }


    //Descargar la imagen actual en Descargas
    public synchronized void DescargarImagen(final View view) throws IOException {

        // Runs on a worker thread while holding the activity monitor, the same lock the share
        // thread uses around the counter.
        preferences = getSharedPreferences("Ajustes", MODE_PRIVATE);

         // Default 1: with nothing stored the file is Wallpaper1.png and 2 is stored afterwards.
         numDesc = preferences.getInt("NumeroDescargas", 1);

         String FileName = "Wallpaper" + numDesc;

        Bitmap imagen = null;
        try {

            URL url = new URL(urlFondoActual);
            // Blocking network read, so callers run this off the UI thread; the decoded bitmap
            // stays null when the fetch fails or the data cannot be decoded.
            InputStream entrada = url.openConnection().getInputStream();
            imagen = BitmapFactory.decodeStream(entrada);
            entrada.close();
        } catch(IOException e) {
            System.out.println(e);
        }

        final File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        // Creates the Downloads folder if it does not exist yet, so the file can be opened.
        path.mkdirs();
        File file = new File(path,  FileName +".png");

         // Opened outside the try, so a FileNotFoundException goes straight to the caller, whose
         // catch shows the error toast.
         FileOutputStream out = new FileOutputStream(file);

        try{

            // A null bitmap from a failed fetch or decode throws here and is handled by the catch
            // below.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The snackbar shows the folder path; its action handler is empty, and tapping
                    // the action just dismisses the snackbar.
                    Snackbar.make(view, getResources().getString(R.string.imagenDescargada) + " " + path, Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.color2)).setAction(getResources().getString(R.string.OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                }
            });

            //Sumar nuevo Wallpaper descargado:

            numDesc++;

            // Stored only after a successful write, so a failed download reuses the same file
            // number.
            SharedPreferences.Editor editor = getSharedPreferences("Ajustes", MODE_PRIVATE).edit();
            editor.putInt("NumeroDescargas", numDesc);
            editor.apply();

            //Hacer visible la imagen en la galeria
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

        }catch(Exception e){

            // Closes the stream and rethrows as a plain IOException, which the caller turns into
            // the error toast.
            out.close();
            throw new IOException();

        }

    }


    /** Tells the user, on the UI thread, that the image could not be saved or shared. */
    private void MostrarError(){
        // Safe to call from worker threads, since the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Principal.this, getString(R.string.error_imagen), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On API 23 and above, requests write access with code 1 only when it is not already granted;
     * older releases grant it at install.
     */
    public  void SolicitarPermisos(){
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only one permission is ever requested, so only the first result is checked; an empty
        // array, as after a cancelled request, is ignored.
        if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
            explicarUsoPermiso();
        }
    }

    private  void explicarUsoPermiso(){
        // Returns true when the user denied without choosing not to be asked again, and selects
        // which of two messages Permisos.MostrarDialogPermisos receives.
        if(ActivityCompat.shouldShowRequestPermissionRationale(Principal.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            Permisos.MostrarDialogPermisos(this, getResources().getString(R.string.dialog_message));
        }else{
            Permisos.MostrarDialogPermisos(this, getResources().getString(R.string.dialog_permiso));
        }
    }

    //Aplicar Fondo en el Movil
    private void setWallpaper() {
        // Passes the URL of the page currently shown, with null as the last argument.
        AplicarWallpaper.MostrarDialogoAplicar(Principal.this, this, urlFondoActual, null);
    }


    //Sumar anuncions para mostrar intersitial
    private void SumarAnuncios(){
        // Read, add one and write back; e.g. 4 becomes 5, which the page listener then treats as
        // due for an ad.
        preferences = getSharedPreferences("Ajustes", Context.MODE_PRIVATE);
        int anunciosAnteriores = preferences.getInt("Anuncios", 0);
        int anuncios = anunciosAnteriores + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Anuncios", anuncios);
        editor.apply();

    }

    @Override
    public void onPositiveButtonClicked(int rating, String comment) {
        // Ratings of 4 or 5 open the store page, first through the market: scheme and then through
        // the web URL if no app handles it; lower ratings get a thank-you toast.
        if(rating >= 4){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlGP)));
            }
        }else{
            Toast.makeText(this, getString(R.string.gracias_valoracion), Toast.LENGTH_SHORT).show();
        }
        //Marcar ya valorado
        SharedPreferences.Editor editor = getSharedPreferences("Ajustes", MODE_PRIVATE).edit();
        editor.putBoolean("SeHaValorado", true);
        editor.apply();
        //Ocultar boton
        animacion.cancel();
        btn_valorar.hide();
    }

    /**
     * Does nothing, so the rating button stays visible and the dialog can be opened again.
     */
    @Override
    public void onNegativeButtonClicked() {

    }

    @Override
    public void onNeutralButtonClicked() {

    }
}
