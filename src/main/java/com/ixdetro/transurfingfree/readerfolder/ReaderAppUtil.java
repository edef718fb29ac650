package com.ixdetro.transurfingfree.readerfolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.MediaType;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.service.MediatypeService;

/**
 * Static helpers of the reader: unit conversions, screen and system bar sizes, and writing a
 * book's images and styles next to its chapters.
 */
public class ReaderAppUtil {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Rounds to the nearest half: 37.3 gives 37.5 and 37.2 gives 37.0.
     */
    public static double roundToHalf(double d) {
        return Math.round(d * 2) / 2.0;
    }

    /**
     * The folder FragmentChapter uses as the base URL of a book's chapters.
     */
    private static File getBookFolder(int bookId) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.IxdeTro/transurfing/" + bookId);
    }

    /**
     * Writes every image and style sheet of the book into its folder under its bare file name,
     * which is what the chapter HTML refers to once FragmentChapter strips the folder prefixes.
     * Files already there are kept.
     */
    public static void extractBookIfNeeded(Book book, int bookId) {
        File folder = getBookFolder(bookId);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        for (Resource resource : book.getResources().getAll()) {
            MediaType mediaType = resource.getMediaType();
            if (mediaType == null || resource.getHref() == null) {
                continue;
            }
            if (!MediatypeService.isBitmapImage(mediaType)
                    && !MediatypeService.SVG.equals(mediaType)
                    && !MediatypeService.CSS.equals(mediaType)) {
                continue;
            }
            String href = resource.getHref();
            File file = new File(folder, href.substring(href.lastIndexOf('/') + 1));
            if (file.exists()) {
                continue;
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                outputStream.write(resource.getData());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Full height of the display in pixels, system bars included.
     */
    public static int getDisplayHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * Height of the navigation bar, or 0 when the display has none at the bottom.
     */
    public static int getNavigationBarHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        Point appSize = new Point();
        display.getRealSize(realSize);
        display.getSize(appSize);
        if (realSize.y <= appSize.y) {
            return 0;
        }
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
