package g0;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options shared by the banner and avatar images.
 */
public class h_2 {

    /** Crops the image to a circle, so the banner and avatar images show round. */
    public static RequestOptions i0() {
        return RequestOptions.circleCropTransform();
    }
}
