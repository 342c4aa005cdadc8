/*
 * Stand-in for the camera library com.commonsware.cwac.cam2, which no registry serves: a camera
 * is a device, so this activity takes no picture. It writes a plain grey placeholder image to the
 * output that the IntentBuilder names and returns RESULT_OK, as a taken picture would.
 */
package com.commonsware.cwac.cam2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity {

    private static final String EXTRA_OUTPUT = "output";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra(EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Builds the intent that starts the camera. */
    public static class IntentBuilder {
        private final Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, CameraActivity.class);
        }

        public IntentBuilder skipConfirm() {
            return this;
        }

        public IntentBuilder to(Uri output) {
            mIntent.putExtra(EXTRA_OUTPUT, output);
            return this;
        }

        public IntentBuilder debug() {
            return this;
        }

        public IntentBuilder updateMediaStore() {
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
