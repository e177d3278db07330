/*
 * Feeds a ViewPager one page per Tarjeta. Each page inflates the item layout and has Picasso load
 * that card's image into its ImageView, fitted and center-cropped. Pages are added to and removed
 * from the pager's container when the pager asks.
 */
package calnenia.elitewallpaper.wallpaperseliteserie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

public class Adaptador extends PagerAdapter{

    private List<Tarjeta> tarjetas_list;
    Context contexto;
    LayoutInflater layoutInflater;

    public Adaptador(List<Tarjeta> tarjetas_list, Context contexto) {
        this.tarjetas_list = tarjetas_list;
        this.contexto = contexto;
    }

    @Override
    public int getCount() {
        return tarjetas_list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so a page matches its
        // key only when both are the same view.
        return view.equals(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        layoutInflater = LayoutInflater.from(contexto);
        View view = layoutInflater.inflate(R.layout.item,container,false);

        //Declaramos el objeto

        ImageView imageView;

        imageView = view.findViewById(R.id.imagen);

        Picasso.with(contexto).load(tarjetas_list.get(position).getImagen()).fit().centerCrop().into(imageView);

        container.addView(view,0);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // The key object is the view added in instantiateItem, so the cast to View holds.
        container.removeView((View) object);

    }

}
