// Stand-in for Dhaval2404's ImagePicker, which the app calls as picker.PhotoPicker (library not
// served here): with(fragment) builds a request (crop, largest size, largest file size) and start()
// opens PhotoPickerActivity for the fragment's onActivityResult. The result is RESULT_OK with the
// file: Uri of the processed image as data, RESULT_ERROR (64) with a message for getError, or
// RESULT_CANCELED.
package picker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class PhotoPicker {

    static final int REQUEST_CODE = 2404;
    static final int RESULT_ERROR = 64;

    static final String EXTRA_ERROR = "extra.error";
    static final String EXTRA_CROP = "extra.crop";
    static final String EXTRA_MAX_WIDTH = "extra.max_width";
    static final String EXTRA_MAX_HEIGHT = "extra.max_height";
    static final String EXTRA_MAX_SIZE_KB = "extra.max_size_kb";

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public Builder with(Fragment fragment) {
            return new Builder(fragment);
        }

        /** The message of a RESULT_ERROR result. */
        public String getError(Intent data) {
            return data.getStringExtra(EXTRA_ERROR);
        }
    }

    public static final class Builder {

        private final Fragment fragment;
        private boolean crop;
        private int maxWidth;
        private int maxHeight;
        private int maxSizeKb;

        private Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /** Lets the user crop the picked image before it is returned. */
        public Builder crop() {
            crop = true;
            return this;
        }

        /** Scales the image down, keeping its proportions, to fit width x height pixels. */
        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        /** Lowers the JPEG quality until the file is at most maxSizeKb kilobytes. */
        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public void start() {
            Intent intent = new Intent(fragment.requireContext(), PhotoPickerActivity.class);
            intent.putExtra(EXTRA_CROP, crop);
            intent.putExtra(EXTRA_MAX_WIDTH, maxWidth);
            intent.putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            intent.putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb);
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
