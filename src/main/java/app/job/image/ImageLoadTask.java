/*
 * Wraps ImageLoader.load in a Runnable so a background thread or executor can run it for one
 * address.
 */
package app.job.image;

/**
 * Loads one image with an ImageLoader in the background.
 */
public class ImageLoadTask implements Runnable {

    public final ImageLoader loader;
    public final String url;

    public ImageLoadTask(ImageLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    @Override
    public void run() {
        loader.load(url);
    }
}
