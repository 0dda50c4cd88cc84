/*
 * Prepares picked images for upload and for saving. A caller turns the picked Uri into a file path
 * with getImagePath or getImagePathForKitKat, then decodes the image at a reduced size. It then
 * rotates the image by the file's EXIF data, which needs that same path, and either encodes it as
 * Base64 JPEG text or writes it to the public Pictures folder. Each step accepts a null from the
 * step before and returns null or its input unchanged, so a failure anywhere ends in null rather
 * than an exception. The class holds no state, and all its methods are static.
 */
package com.cyvetia.photostars.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    /**
     * The authority of Uris from the media provider's document picker; only these are resolved
     * through their media id.
     */
    private static final String MEDIA_DOCUMENTS_AUTHORITY = "com.android.providers.media.documents";

    /** File path of a picked image: the path of a "file" Uri, else the media DATA column; null if unknown. */
    public static String getImagePath(Uri uri, ContentResolver contentResolver) {
        if (uri == null) {
            return null;
        }
        // A "file" Uri already carries the path; any other scheme is looked up through the content
        // resolver.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return queryDataColumn(contentResolver, uri, null, null);
    }

    /**
     * Like getImagePath, but a media document Uri (from the document picker, API 19+) is resolved
     * through its media id.
     */
    public static String getImagePathForKitKat(Uri uri, ContentResolver contentResolver) {
        if (uri == null) {
            return null;
        }
        try {
            if (MEDIA_DOCUMENTS_AUTHORITY.equals(uri.getAuthority())) {
                // The document id looks like "image:123".
                String docId = DocumentsContract.getDocumentId(uri);
                // Everything after the first colon is the id, so "image:123" gives "123"; with no
                // colon, indexOf returns -1 and the whole document id is used.
                String id = docId.substring(docId.indexOf(':') + 1);
                return queryDataColumn(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[] { id });
            }
        } catch (Exception e) {
            // Any failure while reading the document id counts as an unknown path.
            return null;
        }
        // Other Uris, including content Uris that are not documents, go through the plain lookup.
        return getImagePath(uri, contentResolver);
    }

    private static String queryDataColumn(ContentResolver contentResolver, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested; for a direct Uri lookup the selection and its
            // arguments are null.
            cursor = contentResolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any provider error gives null; the finally block still closes the cursor.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the cursor is null or empty, or lacks the DATA column.
        return null;
    }

    /** Decodes the image file at path, scaled down by sampleSize; null when it cannot be decoded. */
    public static Bitmap decodeSampledBitmapFromResource(String path, int sampleSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory rounds down to a power of two: 4 gives a quarter of the width and height,
        // so a sixteenth of the pixels, and values of 1 or less decode at full size.
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            // Running out of memory on a large image is reported as null, the same as an
            // undecodable file.
            return null;
        }
    }

    /** Decodes the image behind the descriptor, scaled down by sampleSize; null when it cannot be decoded. */
    public static Bitmap decodeSampledBitmapFromFileDescriptor(FileDescriptor fileDescriptor, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try {
            // The descriptor is read but not closed here; it stays with the caller.
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Rotates the bitmap as the EXIF orientation of the file at path says (90, 180 or 270 degrees).
     * With no path, no rotation or any error the bitmap is returned as it is.
     */
    public static Bitmap fixOrientation(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return bitmap;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal, and the default case returns that bitmap unrotated;
            // flipped orientations are also left as they are.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Width and height swap for 90 and 270 degrees, so 400x300 becomes 300x400; filtering
            // smooths the resampled pixels, and the result is a new bitmap while the input is not
            // recycled.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            return bitmap;
        }
    }

    /** The bitmap as a JPEG (quality 90) in Base64 without line breaks; null on any failure. */
    public static String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // compress returns false when it cannot write the data, and that is reported as null.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            // NO_WRAP keeps the text on one line with no newline characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** Writes the bitmap as a JPEG to Pictures/PhotoStars/fileName and tells the media scanner about it. */
    public static void saveImageToExternalStorage(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoStars");
        // If the folder cannot be created, opening the stream below throws and the method returns
        // without scanning.
        dir.mkdirs();
        // An existing file with the same name is overwritten.
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here skips the media scan; the finally block still closes the stream.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs only after the stream is closed, so the scanner sees the complete file; with a null
        // callback the scan result is not observed.
        MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, new String[] { "image/jpeg" }, null);
    }

}
