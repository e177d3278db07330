package calnenia.elitewallpaper.wallpaperseliteserie;

/**
 * Holds one image URL as a mutable value, read through getImagen and replaced through setImagen.
 */
public class Tarjeta {

    private String urlImagen;

    public Tarjeta(String urlImagen) {
        this.urlImagen = urlImagen;
    }
    public String getImagen() {
        return urlImagen;
    }
    public void setImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }
}
