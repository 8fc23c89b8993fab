/*
 * Scans the device media store in the background and groups photos into albums by bucket id,
 * pairing each photo with a mini thumbnail path when one is known. It then hands the album list to
 * a callback on the main thread. A caller gets the shared instance, calls attachContext and
 * setCallback, and then runs execute with one Boolean telling whether to rescan. Thumbnails are
 * read before photos because each photo record looks up its thumbnail by image id.
 */
package com.cyrero.movetrack.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cyrero.movetrack.ui.feedback.FeedbackImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageBucketLoader extends AsyncTask<Object, Object, Object> {

    /**
     * The shared instance. An AsyncTask can run only once, so after it has executed, release must
     * be called before getInstance can return one that can run again.
     */
    private static ImageBucketLoader instance;

    private ContentResolver contentResolver;
    private Context context;
    /**
     * Maps an image id, as decimal text, to its mini thumbnail file path. readThumbnails fills it
     * and loadBuckets reads it.
     */
    private HashMap<String, String> thumbnailPaths = new HashMap<>();
    /**
     * Albums keyed by bucket id. Because this is a HashMap, the returned list has no defined album
     * order.
     */
    HashMap<String, ImageBucket> bucketMap = new HashMap<>();
    private BucketCallback callback;
    /**
     * Set only after a non-empty photo scan, so an empty store is queried again on the next call
     * that does not ask for a refresh.
     */
    private boolean loaded = false;

    private void loadBuckets() {
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.PICASA_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        // Rows come newest-modified first, so each album's images list ends up in that order.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");

        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            int _id;
            int image_path;
            int bucket_display_name;
            int bucket_id;
            _id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            image_path = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            bucket_display_name =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            bucket_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);

            Logger.info("AlbumHelper", "totalNum:" + cursor.getCount());
            do {
                String _id_data = cursor.getString(_id);
                String path = cursor.getString(image_path);
                String bucketName = cursor.getString(bucket_display_name);
                String bucketId = cursor.getString(bucket_id);
                ImageBucket bucketItem = bucketMap.get(bucketId);
                // The first photo of a bucket creates the album, named from that row's bucket
                // display name.
                if (bucketItem == null) {
                    bucketItem = new ImageBucket();
                    bucketItem.images = new ArrayList<>();
                    bucketItem.name = bucketName;
                    bucketMap.put(bucketId, bucketItem);
                }

                File file = new File(path);
                // Rows whose file no longer exists on disk are skipped, but their album is still
                // created, so an album can have a count of 0 and an empty list.
                if (file.exists()) {
                    bucketItem.count += 1;

                    FeedbackImage image = new FeedbackImage();
                    image.setImagePath(path);
                    // A photo with no mini thumbnail gets a null thumbnail path.
                    String thumbnail = thumbnailPaths.get(_id_data);
                    image.setThumbnailPath(thumbnail);
                    bucketItem.images.add(image);
                }
            } while (cursor.moveToNext());
            cursor.close();
            loaded = true;
            // Logs every album and image path; this runs on the background thread.
            for (Map.Entry<String, ImageBucket> item : bucketMap.entrySet()) {
                ImageBucket bucket = item.getValue();
                Logger.info("AlbumHelper", item.getKey() + ", " + bucket.name + ", " + bucket.count);
                for (int i = 0; i < bucket.images.size(); i++) {
                    FeedbackImage image = bucket.images.get(i);
                    Logger.info("AlbumHelper", image.getImagePath() + ", " + image.getThumbnailPath());
                }
            }
        }

    }

    public static ImageBucketLoader getInstance() {
        if (instance == null) {
            instance = new ImageBucketLoader();
        }
        return instance;
    }

    private void loadThumbnails() {
        String[] projection = new String[]{
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA
        };
        // Only MINI_KIND thumbnails are queried.
        Cursor c = MediaStore.Images.Thumbnails.queryMiniThumbnails(contentResolver, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.MINI_KIND, projection);
        readThumbnails(c);
        if (c != null) {
            c.close();
        }
    }

    private void loadAll() {
        long startTime = System.currentTimeMillis();
        Logger.info("AlbumHelper", "loadImagesBucketList,startTime:" + startTime);
        loadThumbnails();
        loadBuckets();
        long endTime = System.currentTimeMillis();
        long useTime = endTime - startTime;
        Logger.info("AlbumHelper", "loadImagesBucketList,use time:" + useTime + "ms");
    }

    /**
     * Must be called before execute, because both scans use the resolver taken here and it is null
     * otherwise.
     */
    public void attachContext(Context context) {
        this.context = context;
        this.contentResolver = this.context.getContentResolver();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be a Boolean refresh flag; a missing or non-Boolean argument throws here
        // on the background thread.
        return getBuckets((Boolean) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        Logger.info("AlbumHelper", "onPostExecute,result:" + o);
        if (callback != null) {
            // Runs on the main thread. The unchecked cast holds because doInBackground returns the
            // list built by getBuckets.
            callback.onBucketsLoaded((List<ImageBucket>) o);
        }
    }

    private List<ImageBucket> getBuckets(boolean isRefresh) {
        Logger.info("AlbumHelper", "getImageBucketList isRefresh:" + isRefresh);
        Logger.info("AlbumHelper", "getImageBucketList hasLoadImageBucketList:" + loaded);
        // Equivalent to isRefresh || !loaded: a scan runs on refresh or when no earlier scan found
        // photos; otherwise the cached maps are reused.
        if (isRefresh || (!isRefresh && !loaded)) {
            loadAll();
        }
        // A new list is built on each call, but its ImageBucket objects are the same ones held in
        // bucketMap.
        List<ImageBucket> imageBucketList = new ArrayList<>();
        Iterator<Map.Entry<String, ImageBucket>> iter = bucketMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ImageBucket> entry = iter.next();
            Logger.info("AlbumHelper", "getImageBucketList, key= " + entry.getKey() + " and value= " + entry.getValue());
            imageBucketList.add(entry.getValue());
        }
        return imageBucketList;
    }

    private void readThumbnails(Cursor curThumb) {
        if (curThumb == null) {
            return;
        }
        if (!curThumb.moveToFirst()) {
            return;
        }
        int image_idColumn = curThumb.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
        int dataColumn = curThumb.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
        do {
            int iid = curThumb.getInt(image_idColumn);
            String curData = curThumb.getString(dataColumn);
            // The integer id is turned into text to match the string _ID read in loadBuckets, so
            // id 42 becomes key 42.
            thumbnailPaths.put("" + iid, curData);
        } while (curThumb.moveToNext());
        Logger.info("AlbumHelper", "getThumbnailData,size:" + thumbnailPaths.size());
    }

    public void setCallback(BucketCallback callback) {
        this.callback = callback;
    }

    public interface BucketCallback {
        void onBucketsLoaded(List<ImageBucket> items);
    }

    public void release() {
        // Clearing the static instance lets the next getInstance create a fresh task. The callback
        // is dropped, so a task still running delivers its result to no one.
        this.callback = null;
        instance = null;
    }
}
