/*
 * Sends results saved in the local database to the server as a foreground service, one at a time.
 * onStartCommand copies every stored row into a queue, and prepareCall takes items from it. For a
 * ready item, addFormAPI downscales and rotates its photo, uploadWithTransferUtilityForImage sends
 * the photo to S3, and createRequest posts a JSON result to an endpoint chosen by the user's role
 * and the election type. Each step is asynchronous and hands control back to prepareCall when it
 * is done with an item, so only one item is in flight at a time. The queue, createResultList,
 * index and startAgain are shared across these callbacks.
 */
package com.belrotia.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belrotia.android.R;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;
import com.belrotia.android.util.InternetDetect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResultAutoSynService extends Service {

    /**
     * Log tag, taken from the fully qualified class name.
     */
    static String TAG = ResultAutoSynService.class.getName();

    private Context context;
    private ApiInterface apiInterface;
    private DataBaseHelper dataBaseHelper;
    private AppSession appSession;
    private TransferUtility transferUtility;
    private Call<ResponseBody> callRAW;
    private TransferObserver uploadObserver;
    private List<CreateResult> createResultList;
    /**
     * Non-null only while a sync run is under way, which is how onStartCommand tells that a run is
     * active; prepareCall sets it back to null once it is drained.
     */
    private Queue<CreateResult> createResultQueue;
    /**
     * Position in createResultList of the item being processed. It starts at -1 so the first poll
     * makes it 0, and it drops by one after each delete. For example, with [A,B,C], A is polled at
     * index 0 and deleted, leaving [B,C] and index -1; B is then polled at index 0 again.
     */
    private int index = -1;
    /**
     * Set when a start request arrives during a run, so the database is read again once the
     * current queue is empty.
     */
    private boolean startAgain;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "--Service started--");

        // The application context is used so that helpers built from it are not tied to this
        // service instance.
        context = getApplicationContext();

        dataBaseHelper = new DataBaseHelper(context);

        //AWS mobile client initialization
        AWSMobileClient.getInstance().initialize(context).execute();

        //region foreground service notification
        //To make Foreground service notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification needs a channel, so the channel is registered
            // before the notification is built.
            final NotificationManager mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = "com.belrotia.android";

            // IMPORTANCE_NONE keeps the required foreground notification as unobtrusive as the
            // platform allows.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Background Service", NotificationManager.IMPORTANCE_NONE);

            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            mNotifyManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("Syncing Results")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            // Passing a notification id and notification promotes the service to the foreground
            // for as long as the sync runs; the same id is used in both branches.
            startForeground(1337, notification);
        } else {
            // Before O there are no channels; instead, tapping the notification opens HomeActivity
            // through this PendingIntent.
            Intent notificationIntent = new Intent(this, HomeActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("Syncing Results")
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(1337, notification);
        }
        //endregion
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ONSTART Command", "YES");

        // A start while a sync runs waits for that sync to end, so no result is sent twice.
        if (createResultQueue != null) {
            startAgain = true;
            return super.onStartCommand(intent, flags, startId);
        }
        // The helper and session are read again on each fresh run, so rows and credentials saved
        // since the last run are picked up.
        dataBaseHelper = new DataBaseHelper(context);
        appSession = AppSession.getMySession(context);
        // A snapshot of all stored rows; rows added after this point wait for the next run, or for
        // startAgain.
        createResultList = dataBaseHelper.getAllResult();

        // With no rows there is nothing to send, so the service stops right away.
        if (createResultList.size() > 0) {

            apiInterface = ApiClientOffline.getClient(context).create(ApiInterface.class);

            // The queue is filled in list order, so each polled item sits at position index in
            // createResultList.
            createResultQueue = new ArrayDeque<>();
            index = -1;

            for (int i = 0; i < createResultList.size(); i++) {
                createResultQueue.add(createResultList.get(i));
            }

            // Starts the chain and returns at once; the rest of the work goes on in upload and
            // network callbacks.
            prepareCall();
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Takes the next queued result and advances index whether or not the item is sent. Items whose
     * isReady is not 1 are skipped by recursion and stay in the database, as do items that could not
     * be sent. Once the queue is empty the service reads the database again if it was started in the
     * meantime, and otherwise stops itself.
     */
    private void prepareCall() {
        CreateResult createResult = createResultQueue.poll();
        if (createResult != null) {
            index++;

            // Only rows with isReady equal to 1 are sent.
            if (createResult.getIsReady() == 1) {
                addFormAPI(createResult);
            } else {
                // Each skipped item adds one stack frame, so a long run of items that are not
                // ready recurses that many levels deep.
                prepareCall();
            }
        } else {
            createResultQueue = null;
            if (startAgain) {
                startAgain = false;
                // Re-enters the start path with a null intent, which that method never reads, so
                // the database is read and queued again.
                onStartCommand(null, 0, 0);
            } else {
                stopSelf();
            }
        }
    }

    /**
     * An item is attempted only with a network connection and an existing media file; otherwise it
     * is skipped and its row stays for a later run.
     */
    private void addFormAPI(CreateResult createResult) {
        if (InternetDetect.isConnected(context)) {
            String mediaPath = createResult.getMedia_path();
            File file = new File(mediaPath);

            if (file.exists()) {
                // The authority is the package name plus ".provider", so it must match a
                // FileProvider declared with that authority, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(context, getApplicationContext().getPackageName() + ".provider", file);

                File imageCompressedFile;
                try {
                    // Gives a downscaled bitmap, corrected for EXIF orientation, of the stored
                    // photo.
                    Bitmap resizedBitmap = handleSamplingAndRotationBitmap(context, photoURI, createResult);

                    String imagePath = AppConstants.createImageFromBitmap(resizedBitmap);
                    // A null path is turned into an IOException so it takes the same skip path as
                    // a decode failure.
                    if (imagePath == null) throw new IOException("image not saved");

                    imageCompressedFile = new File(imagePath);

                    // The upload runs in the background; this method returns and the chain resumes
                    // from the transfer listener.
                    uploadWithTransferUtilityForImage(imageCompressedFile, createResult);

                } catch (IOException e) {
                    e.printStackTrace();
                    prepareCall();
                }
            } else {
                prepareCall();
            }
        } else {
            prepareCall();
        }
    }

    private void uploadWithTransferUtilityForImage(File imageKeyFile, final CreateResult formRequest) {

        // The object key is the session key id, a slash and the file name, for example
        // "42/img_1.jpg"; the same key is later sent as the result's image field.
        final String imageKey = appSession.getKeyId() + "/" + imageKeyFile.getName();
        Log.e("imageKey", imageKey);

        // A new TransferUtility is built for each upload and overwrites the field, so onDestroy
        // only sees the latest transfer.
        transferUtility = TransferUtility.builder()
                .context(context)
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();

        uploadObserver = transferUtility.upload(imageKey, imageKeyFile);

        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only after the image is fully stored is the result posted, so the server record
                // refers to an object that exists.
                if (TransferState.COMPLETED == state) {
                    createRequest(imageKey, formRequest);
                } else if (TransferState.FAILED == state) {
                    // A failed upload leaves the row in the database and moves on to the next
                    // item.
                    prepareCall();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Percentage for logging, for example 512 of 2048 bytes gives 25. With a zero
                // bytesTotal the float division gives NaN or infinity rather than throwing.
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int) percentDonef;

                Log.d(TAG, "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {

            }

        });
    }

    /**
     * Builds the request body and endpoint from the session role and the item's election type,
     * then sends it; the response decides whether the row is deleted.
     */
    private void createRequest(String imageKey, CreateResult createResult) {

        if (appSession.getKeyRole() == AppConstants.ROLE_APP_USER) {

            JsonArray jsonArrayResultsDataAddForm = new JsonArray();
            JsonObject jsonObjectResultsDataAddForm = new JsonObject();

            JsonObject jsonLocationAddForm = new JsonObject();
            // Location is sent as names, as stored on the row.
            jsonLocationAddForm.addProperty("state", createResult.getState_name());
            jsonLocationAddForm.addProperty("lga", createResult.getLga_name());
            jsonLocationAddForm.addProperty("ward", createResult.getWard_name());

            try {
                // Party values are turned into strings and votes into longs. A malformed entry
                // keeps the row and moves on to the next item, so no partial result is sent.
                JSONArray jsonArrayPartiesData = new JSONArray(createResult.getParties_data());
                for (int i = 0; i < jsonArrayPartiesData.length(); i++) {
                    JSONObject jsonObject = jsonArrayPartiesData.getJSONObject(i);
                    String party = jsonObject.get("party").toString();
                    long vote = jsonObject.getLong("vote");

                    JsonObject jsonObjectDataItems = new JsonObject();
                    jsonObjectDataItems.addProperty("party", party);
                    jsonObjectDataItems.addProperty("vote", vote);
                    jsonArrayResultsDataAddForm.add(jsonObjectDataItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                prepareCall();
                return;
            }

            jsonObjectResultsDataAddForm.add("results", jsonArrayResultsDataAddForm); //JsonArray
            jsonObjectResultsDataAddForm.add("location", jsonLocationAddForm);//JsonObject
            // Accredited and valid counts are stored as text and parsed as longs; non-numeric text
            // throws NumberFormatException here.
            jsonObjectResultsDataAddForm.addProperty("accredited", Long.parseLong(createResult.getAccredited_voters()));
            jsonObjectResultsDataAddForm.addProperty("valid", Long.parseLong(createResult.getTotal_votes()));
            jsonObjectResultsDataAddForm.addProperty("note", createResult.getNote());
            jsonObjectResultsDataAddForm.addProperty("image", imageKey);

            Log.e("JsonObject", "=" + jsonObjectResultsDataAddForm.toString());

            // The election type picks between the presidential and governorship endpoints; both
            // get the bearer token from the session.
            if (createResult.getElection_type() == AppConstants.PRESIDENTIAL) {

                callRAW = apiInterface.postResultPresidential(appSession.getKeyBearerToken(), jsonObjectResultsDataAddForm);//JsonObject

            } else if (createResult.getElection_type() == AppConstants.GOVERNORSHIP) {

                callRAW = apiInterface.postResultGovernorship(appSession.getKeyBearerToken(), jsonObjectResultsDataAddForm);//JsonObject

            }
        } else if (appSession.getKeyRole() == AppConstants.ROLE_SUPER_AGENT) {

            // The level follows the most specific location given: 3 when a ward is set, else 2
            // with an LGA, 1 with only a state, 0 with none. For example, an empty ward with LGA
            // "X" gives 2.
            int level = 3;
            if (createResult.getWard_name().equalsIgnoreCase("")) {
                if (!createResult.getLga_name().equalsIgnoreCase("")) {
                    level = 2;
                } else if (!createResult.getState_name().equalsIgnoreCase("")) {
                    level = 1;
                } else {
                    level = 0;
                }
            }

            JsonArray jsonArrayResultsDataAddForm = new JsonArray();
            JsonObject jsonObjectResultsDataAddForm = new JsonObject();

            JsonObject jsonLocationAddForm = new JsonObject();
            jsonLocationAddForm.addProperty("state", createResult.getState_name());
            jsonLocationAddForm.addProperty("lga", createResult.getLga_name());
            jsonLocationAddForm.addProperty("ward", createResult.getWard_name());

            jsonObjectResultsDataAddForm.add("location", jsonLocationAddForm);//JsonObject

            try {
                JSONArray jsonArrayPartiesData = new JSONArray(createResult.getParties_data());
                for (int i = 0; i < jsonArrayPartiesData.length(); i++) {
                    JSONObject jsonObject = jsonArrayPartiesData.getJSONObject(i);
                    String party = jsonObject.get("party").toString();
                    long vote = jsonObject.getLong("vote");

                    JsonObject jsonObjectDataItems = new JsonObject();
                    jsonObjectDataItems.addProperty("party", party);
                    jsonObjectDataItems.addProperty("vote", vote);
                    jsonArrayResultsDataAddForm.add(jsonObjectDataItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                prepareCall();
                return;
            }

            // result_level is sent only in the super-agent body; the app-user body has no such
            // field.
            jsonObjectResultsDataAddForm.addProperty("result_level", level);
            jsonObjectResultsDataAddForm.add("results", jsonArrayResultsDataAddForm); //JsonArray
            jsonObjectResultsDataAddForm.addProperty("accredited", Long.parseLong(createResult.getAccredited_voters()));
            jsonObjectResultsDataAddForm.addProperty("valid", Long.parseLong(createResult.getTotal_votes()));
            jsonObjectResultsDataAddForm.addProperty("note", createResult.getNote());

            jsonObjectResultsDataAddForm.addProperty("image", imageKey);

            Log.e("JsonObject", "=" + jsonObjectResultsDataAddForm.toString());

            if (createResult.getElection_type() == AppConstants.PRESIDENTIAL) {

                callRAW = apiInterface.postResultPresidentialByAgent(appSession.getKeyBearerToken(), jsonObjectResultsDataAddForm);//JsonObject

            } else if (createResult.getElection_type() == AppConstants.GOVERNORSHIP) {

                callRAW = apiInterface.postResultGovernorshipByAgent(appSession.getKeyBearerToken(), jsonObjectResultsDataAddForm);//JsonObject
            }
        }


        // The call runs asynchronously; its callbacks decide whether the row is removed before the
        // chain goes on.
        callRAW.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                int statusCode = response.code();

                // Status 200, 400 and 409 all delete the row, so the result is not tried again on
                // the next start. Any other status leaves the row in place and moves on to the next
                // item.
                if (statusCode == AppConstants.SUCCESS) {
                    //region Result create process............
                    //Result id delete from DB
                    dataBaseHelper.deleteResult(createResult.getId());
                    // remove(int) removes by position, keeping createResultList aligned with
                    // index; the decrement cancels the increment that the next poll makes.
                    createResultList.remove(index);
                    --index;

                    //Call
                    prepareCall();
                    //endregion

                } else if (statusCode == AppConstants.INVALID) {
                    //region Result error...............................................................
                    //Result id delete from DB
                    dataBaseHelper.deleteResult(createResult.getId());
                    // Same cleanup as on success: the row is deleted and the list and index are
                    // kept aligned.
                    createResultList.remove(index);
                    --index;

                    //Call
                    prepareCall();
                    //endregion

                } else if (statusCode == AppConstants.RESULT_LOCKED) {
                    //region Result error...............................................................
                    //Result id delete from DB
                    dataBaseHelper.deleteResult(createResult.getId());
                    // Same cleanup as on success: the row is deleted and the list and index are
                    // kept aligned.
                    createResultList.remove(index);
                    --index;

                    //Call
                    prepareCall();
                    //endregion
                } else {
                    // Any other status keeps the row for a later run and moves on.
                    prepareCall();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A cancelled call comes from onDestroy, so the chain is not continued for a
                // service that is stopping.
                if (!call.isCanceled()) {
                    prepareCall();
                }
            }
        });
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes a
     * subsampled bitmap sized toward about 256 by 256, which is then rotated.
     */
    public Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage, CreateResult createResult)
            throws IOException {
        int MAX_TARGET_WIDTH = 256;
        int TARGET_HEIGHT = 256;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, MAX_TARGET_WIDTH, TARGET_HEIGHT);

        options.inJustDecodeBounds = false;
        // The first stream was consumed by the bounds pass, so a new one is opened for the real
        // decode.
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        // Orientation is read from the original file path rather than the URI, since ExifInterface
        // is given the path.
        img = rotateImageIfRequired(context, img, selectedImage, createResult);
        return img;
    }

    /**
     * Starts from the rounded ratio of the image size to the requested size, then raises it until
     * the decoded pixel count is at most twice the requested area. Example: for 4000x3000 with
     * 256x256, the ratios round to 12 and 16, giving 12; 12,000,000 divided by 144 is about
     * 83,333, under the cap of 131,072, so 12 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSizeN = 1;
        // Images already within the requested size decode at full scale with a factor of 1; this
        // includes unreadable bounds, where both sizes are -1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            int inSampleSize = Math.min(halfHeight, halfWidth);
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
                inSampleSize++;

            inSampleSizeN = inSampleSize;
        }
        return inSampleSizeN;
    }

    /**
     * Only the three plain rotation tags produce a rotated bitmap; normal, undefined, mirrored and
     * missing tags return the input as it is.
     */
    private Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage, CreateResult createResult) throws IOException {
        ExifInterface ei = new ExifInterface(createResult.getMedia_path());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Bitmap rotatedImg;

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedImg = rotateImage(img, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedImg = rotateImage(img, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedImg = rotateImage(img, 270);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                rotatedImg = img;
        }
        return rotatedImg;
    }

    /**
     * The filter flag smooths the rotated pixels. The source is recycled, so callers must use only
     * the returned bitmap.
     */
    private static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        source.recycle();
        return rotatedBitmap;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The queue is only created when there were results to sync
        if (createResultQueue != null) {
            // Drops any items not yet processed so no further ones are taken.
            createResultQueue.clear();
        }

        //OFF service handle
        if (transferUtility != null) {
            //Cancels a transfer by ID
            transferUtility.cancel(uploadObserver.getId());
        }
        if (callRAW != null) {
            // Cancelling makes onFailure see isCanceled, which stops the chain from calling
            // prepareCall again.
            callRAW.cancel();
        }
    }
}
