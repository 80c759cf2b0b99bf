/*
 * Writes bitmaps as JPEG files into app-private directories, reads them back as RGB_565 bitmaps
 * and deletes them by path. saveImage writes the file and then records its path in the
 * publication_local_image_path column of the given table through the MUNDatabaseAdapter helper.
 * storeImageInFolderAndPathInTable only writes the file and hands the path back for the caller to
 * store. File names take the form <table>_<publication name>, so saving the same publication twice
 * into one table overwrites the earlier file.
 */
package com.zendatro.egazeti.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * This class handles the interactions of the image and the database by taking images stored internally
 * and stored paths and saving them in the database.
 *
 * @see MUNDatabaseAdapter
 * @see Bitmap
 * @see Context
 * @see FileOutputStream
 * @see BitmapFactory
 * @see File
 * @see Log
 */

public class ImageHandler {

    private Context context;
    private static final String ITEM_NAME = "image_name";
    /**
     * Created in the constructor; its helper supplies the writable database that the path update
     * uses.
     */
    MUNDatabaseAdapter adapter;

    public ImageHandler(Context context){
        adapter = new MUNDatabaseAdapter(context);
        this.context = context;
    }

    /**
     * Writes the bitmap as a full-quality JPEG named <tableName>_<publicationName> inside the
     * private directory, then records that path on the item's row; a failed write records
     * nothing. For example, table "purchases" and name "daily" give "purchases_daily".
     */
    public void saveImage(String pictureLocationInInternalStorage, CategoryItem item, Bitmap bitmap, String tableName){

        File pictureLocationInInternalStorageDir = context.getDir(pictureLocationInInternalStorage, Context.MODE_PRIVATE);
        File imagePath = new File(pictureLocationInInternalStorageDir, tableName + "_" + item.getPublicationName());
        String imagePathSavedString = imagePath.toString();

        FileOutputStream fileOutputStream;
        try{
            fileOutputStream = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();

        }catch (Exception e){
            Log.i("DATABASE", "Problem saving picture", e);
            return;
        }
        updatePublicationLocalImagePath(tableName, item, imagePathSavedString);
    }

    public Bitmap loadImageStoredLocally(String imagePath){
        return getStoredImage(imagePath);
    }

    /**
     * Unlike saveImage, this touches no table and returns the path even when the write failed, so
     * a caller may store a path whose file is missing or incomplete.
     */
    public String storeImageInFolderAndPathInTable(Bitmap image, String publicationName,
                                                   String targetFolderName,
                                                   String tableName){


        File fileStorage = context.getDir(targetFolderName, Context.MODE_PRIVATE);

        File imagePath = new File(fileStorage, tableName + "_" + publicationName);
        String imagePathString = imagePath.toString();

        FileOutputStream fileOutputStream;
        try{
            fileOutputStream = new FileOutputStream(imagePath);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();

        }catch (Exception e){
            Log.i("DATABASE", "Problem saving picture", e);
        }

        return imagePathString;
    }

    /**
     * Builds the WHERE clause from the item id, so only the row whose publication_id matches is
     * changed. The return value is the number of rows updated, which is 0 when none matches;
     * saveImage ignores it.
     */
    private long updatePublicationLocalImagePath(String tableName, CategoryItem categoryItem,
                                                 String pictureLocalPath){
        ContentValues contentValues =  new ContentValues();
        contentValues.put("publication_local_image_path", pictureLocalPath);
        String where = "publication_id= " + categoryItem.getItemId();
        SQLiteDatabase database = adapter.helper.getWritableDatabase();
        return database.update(tableName, contentValues, where , null  );
    }

    public Bitmap getStoredImage(String pictureName){
        if (pictureName == null || pictureName.length() == 0) {
            return null;
        }
        Bitmap imageBitmap = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel instead of four, halving memory at the cost of alpha
        // and colour depth. decodeFile returns null when the file is missing or cannot be decoded.
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bmOptions.inDither = true;
        imageBitmap = BitmapFactory.decodeFile(pictureName, bmOptions);

        return imageBitmap;
    }

    public void deleteStoredImage(String imageFile){
        try {
            if (imageFile == null || imageFile.isEmpty()){
                //do nothing
            } else {
                File file = new File(imageFile);
                // The boolean result of delete is ignored, so a missing or undeletable file goes
                // unreported.
                file.delete();
            }

        }catch (NullPointerException e){

        }

    }
}
