/*
 * Shows a full-width dialog with a given message and an OK button that closes it. The dialog, its
 * text views and the loaded bounce animation are kept in static fields, and each call replaces
 * them.
 */
package calnenia.elitewallpaper.wallpaperseliteserie;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("Registered")
public class Permisos extends AppCompatActivity {

    public static Dialog dialogSolicitarPermisos;
    @SuppressLint("StaticFieldLeak")
    public static TextView boton_ok;
    @SuppressLint("StaticFieldLeak")
    public static TextView titulo;
    static Animation animacion;

    //Estamos solicitando una ventana de advertencia
    public static void MostrarDialogPermisos(Context contexto, String mensaje){

        dialogSolicitarPermisos = new Dialog(contexto);
        dialogSolicitarPermisos.setContentView(R.layout.solicitar_permisos);

        dialogSolicitarPermisos.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titulo = dialogSolicitarPermisos.findViewById(R.id.texto);
        titulo.setText(mensaje);

        boton_ok = dialogSolicitarPermisos.findViewById(R.id.OK);

        animacion = AnimationUtils.loadAnimation(contexto,R.anim.bounce);

        boton_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // dismiss is called through the static field, so it closes the dialog from the
                // latest call.
                dialogSolicitarPermisos.dismiss();

            }
        });

        // A transparent window background lets only the layout's own drawing show around the
        // content.
        dialogSolicitarPermisos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSolicitarPermisos.show();

    }

}
