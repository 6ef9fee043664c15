/*
 * Turns a view tree into an indented text outline, one line per visible view with its class,
 * resource name, text and size. It also renders the same view into an ARGB bitmap and writes it as
 * a PNG. Drawing real pixels needs Robolectric's native graphics mode.
 */
package com.beldevel.beldevel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Prints what a window shows and saves it as a PNG (needs @GraphicsMode(NATIVE)). */
final class Screen {
    private Screen() {}

    static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        describe(view, 0, sb);
        return sb.toString();
    }

    private static void describe(View v, int depth, StringBuilder sb) {
        // A view that is not VISIBLE is skipped with its whole subtree; each level of depth
        // indents by two spaces.
        if (v.getVisibility() != View.VISIBLE) return;
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id without a resource entry, e.g. a generated
                // one, and the name is then left out.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // generated id without a name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), depth + 1, sb);
        }
    }

    static boolean savePng(View view, File png) throws IOException {
        // A view that has not been laid out has zero width or height, which createBitmap rejects
        // with an exception.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect; the result is compress's
            // success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
