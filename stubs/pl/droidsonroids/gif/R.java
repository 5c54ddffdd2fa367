// Stand-in for the android-gif-drawable library's R class: the GifView attributes the app's files
// read, which the app's resources define (src/main/res/values/imageloader.xml).
package pl.droidsonroids.gif;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] GifView = com.gallavik.xdrop.R.styleable.GifView;
        public static final int GifView_freezesAnimation = com.gallavik.xdrop.R.styleable.GifView_freezesAnimation;
        public static final int GifView_loopCount = com.gallavik.xdrop.R.styleable.GifView_loopCount;

        private styleable() {
        }
    }
}
