/*
 * Shows a full-screen start screen with a banner ad, a remote background image and a start button
 * that opens Principal, and preloads an interstitial ad for that moment. onCreate sets up the ads,
 * the image, the button and a delayed reveal of the button. It then calls cargarDatos, which
 * reduces the device language to a supported code and passes it to ActualizarIdioma.
 * ActualizarIdioma applies that language, saves it under "Ajustes"/"Idioma" and relabels the
 * button.
 */
package calnenia.elitewallpaper.wallpaperseliteserie;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class Splash extends AppCompatActivity {

    AdView mAdView;
    Button Empezar;
    ImageView Fondo;
    String idiomaMovil = "";
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Hides the status bar so the splash covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Ads are initialized with the app id from resources before any banner or interstitial
        // request is made.
        MobileAds.initialize(this,getResources().getString(R.string.AnunciosIdAplicacion));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The interstitial is requested here so it has time to load before the user taps the
        // button; onClick only shows it if it is already loaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AnuncioIntersticial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        Fondo = findViewById(R.id.fondo);
        // fit and centerCrop scale the downloaded image to the view's size and crop the overflow
        // instead of distorting it.
        Picasso.with(this).load("https://wallpapercave.com/wp/wp4116426.jpg").fit().centerCrop().into(Fondo);

        //------------------- Intersticial
        mInterstitialAd.setAdListener(new AdListener() {
            // Only onAdClosed does anything, so a failed load is silent: isLoaded stays false and
            // a click just opens Principal without an ad.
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
                // Load the next interstitial once this one is closed.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        //Proceso del boton--------------------
        Empezar = findViewById(R.id.Empezar);
        Empezar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Principal is started before the interstitial is shown, so closing the ad leaves
                // the user on Principal; Splash is not finished and stays on the back stack.
                Intent i = new Intent(Splash.this,Principal.class);
                startActivity(i);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
        //Mostrar el boton tras 1,5 segundos ----------------
        Handler handler = new Handler();
        // After 1500 ms the button is made visible; the Runnable runs on the main thread through
        // the Handler created in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Empezar.setVisibility(View.VISIBLE);
            }
        }, 1500);

        // This must run after Empezar is found, because ActualizarIdioma sets its text and would
        // otherwise hit a null reference.
        cargarDatos(this);
    }
    /**
     * getLanguage gives only the language part, which the switch maps to a supported code. For
     * example, "fr" stays "fr", while "ja" falls through to the default "en".
     */
    public void cargarDatos(Context context){
        idiomaMovil = Locale.getDefault().getLanguage();
        switch (idiomaMovil){
            case "es":
            case "es-rPE":
            case "es-rRU":
            case "es-rCR":
            case "es-rUY":
            case "es-rPA":
            case "es-rES":
            case "es-rAR":
            case "es-rUS":
            case "es-rPY":
            case "es-rMX":
            case "es-rSV":
            case "es-rVE":
            case "es-rDO":
            case "es-rEC":
            case "es-rPR":
            case "es-rBO":
            case "es-rCO":
                idiomaMovil = "es";
                break;
            case "de":
            case "de-rDE":
            case "de-rLU":
            case "de-rLI":
            case "de-rCH":
            case "de-rAT":
            case "de-rBE":
                idiomaMovil = "de";
                break;
            case "fr":
            case "fr-rMC":
            case "fr-rMA":
            case "fr-rFR":
            case "fr-rCA":
                idiomaMovil = "fr";
                break;
            case "it":
            case "it-rIT":
            case "it-rCH":
            case "it-rSM":
                idiomaMovil = "it";
                break;
            case "da":
            case "da-rDK":
            case "da-rGL":
                idiomaMovil = "da";
                break;
            case "se":
            case "se-rSE":
            case "se-rFI":
            case "se-rNO":
                idiomaMovil = "se";
                break;
            case "fi":
            case "fi-rFI":
                idiomaMovil = "fi";
                break;
            case "nl":
            case "nl-rBE":
            case "nl-rNL":
                idiomaMovil = "nl";
                break;
            case "ru":
            case "ru-rUA":
            case "ru-rRU":
            case "ru-rBY":
                idiomaMovil = "ru";
                break;
            case "pt":
            case "pt-rBR":
            case "pt-rPT":
                idiomaMovil = "pt";
                break;
            default:{idiomaMovil = "en";}
        }
        ActualizarIdioma(context,idiomaMovil);
    }
    /**
     * Sets both the default Locale and this context's resource configuration, so later getString
     * calls resolve in idiomaNuevo; apply saves the preference asynchronously. The button text is
     * reloaded at the end because it was first set from resources before the change.
     */
    public void ActualizarIdioma (Context context, String idiomaNuevo){
        Locale locale = new Locale(idiomaNuevo);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        SharedPreferences preferences = context.getSharedPreferences("Ajustes", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Idioma", idiomaNuevo);
        editor.apply();
        Empezar.setText(getResources().getString(R.string.Comenzar));
    }
}
