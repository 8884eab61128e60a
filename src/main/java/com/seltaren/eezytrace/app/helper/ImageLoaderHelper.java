/*
 * Loads an image from a path into an ImageView with Glide and a cross-fade, through one lazily
 * created shared instance. A non-null hash becomes the cache signature, so a new hash makes Glide
 * fetch the image again instead of reusing the cached one for that path.
 */
package com.seltaren.eezytrace.app.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

public class ImageLoaderHelper {

    /**
     * Instance unique preexistante
     */
    private static ImageLoaderHelper instance = null;

    /**
     * Point d'acces pour l'instance unique du singleton
     */
    public static ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    public void loadImage(Context ctx, ImageView imageView, String imagePath, String hash) {
        // With a null hash, Glide keys its cache on the path alone.
        if(hash != null) {
            // Signature invalidates the cached image when the hash changes
            Glide.with(ctx)
                    .load(imagePath)
                    .crossFade()
                    .signature(new StringSignature(hash))
                    .into(imageView);
        } else {
            Glide.with(ctx)
                    .load(imagePath)
                    .crossFade()
                    .into(imageView);
        }
    }
}
