package com.bradania;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bradania.constants.Constants;

public class SponsorSplash {

    private ImageView defaultImage;
    private ImageView sponsorImage;


    boolean sponsorImageLoaded;

    public SponsorSplash(ImageView defaultImage, ImageView sponsorImage) {
        this.defaultImage = defaultImage;
        this.sponsorImage = sponsorImage;

    }

    /**
     * Show the splash screen.
     */
    public void showSplashScreen() {
        // Set to true before decoding, whether or not the cached file loads.
        sponsorImageLoaded = true;

        // Load the sponsor image if it was locally cached
        Bitmap bitMapSponsorImage = BitmapFactory.decodeFile(Constants.DOWNLOADED_INFORMATION + "/splashInfo/downloaded_splash_image.png");
        // decodeFile returns null when the file is missing or cannot be decoded; the default
        // background is used then.
        if (bitMapSponsorImage != null) {
            sponsorImage.setImageBitmap(bitMapSponsorImage);
        } else {
            // Otherwise use the default image
            sponsorImage.setBackgroundDrawable(defaultImage.getBackground());
            Log.e("SponsorSplash", "Problem reading in the sponsor image, using default instead.");
        }
        // The sponsor image covers the screen until the splash is hidden.
        defaultImage.setVisibility(View.GONE);
        sponsorImage.setVisibility(View.VISIBLE);

    }

    public boolean isHidden() {
        // INVISIBLE and GONE both count as hidden.
        return !(sponsorImage.getVisibility() == View.VISIBLE);
    }

    public void updateAssets() {

    }

    public ImageView getSponsorImage() {
        return sponsorImage;
    }

}
