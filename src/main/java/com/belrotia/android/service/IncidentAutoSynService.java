package com.belrotia.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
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
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;
import com.belrotia.android.util.InternetDetect;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The incident twin of ResultAutoSynService: sends the stored incidents marked ready (isReady 1) one after another,
 * each with its photo or video uploaded to the cloud storage first (when it has one), and deletes the row on 200, 400
 * or 409. It stops itself once the queue is empty; offline, or on any other answer, it waits with the row kept.
 */
public class IncidentAutoSynService extends Service {

    static String TAG = IncidentAutoSynService.class.getName();

    private Context context;
    private ApiInterface apiInterface;
    private DataBaseHelper dataBaseHelper;
    private AppSession appSession;
    private TransferUtility transferUtility;
    private Call<ResponseBody> callRAW;
    private TransferObserver uploadObserver;
    private Queue<CreateIncident> createIncidentQueue;
    private boolean startAgain;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "--Service started--");

        context = getApplicationContext();
        dataBaseHelper = new DataBaseHelper(context);

        //AWS mobile client initialization
        AWSMobileClient.getInstance().initialize(context).execute();

        //region foreground service notification (a channel from Android O; its own id beside the result service's 1337)
        String NOTIFICATION_CHANNEL_ID = "com.belrotia.android";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Background Service", NotificationManager.IMPORTANCE_NONE);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Syncing Incidents")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(1338, notification);
        //endregion
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ONSTART Command", "YES");

        // A start while a sync runs waits for that sync to end, so no incident is sent twice.
        if (createIncidentQueue != null) {
            startAgain = true;
            return super.onStartCommand(intent, flags, startId);
        }
        appSession = AppSession.getMySession(context);
        // The queue is rebuilt from the database on every start.
        createIncidentQueue = new ArrayDeque<>(dataBaseHelper.getAllIncident());

        if (createIncidentQueue.size() > 0) {
            apiInterface = ApiClientOffline.getClient(context).create(ApiInterface.class);
            prepareCall();
        } else {
            createIncidentQueue = null;
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Takes the next queued incident; drafts (isReady not 1) and incidents that could not be sent are skipped and stay
     * in the database. Once the queue is empty the database is read again if the service was started in the meantime.
     */
    private void prepareCall() {
        CreateIncident createIncident = createIncidentQueue.poll();
        if (createIncident != null) {
            if (createIncident.getIsReady() == 1) {
                addFormAPI(createIncident);
            } else {
                prepareCall();
            }
        } else {
            createIncidentQueue = null;
            if (startAgain) {
                startAgain = false;
                onStartCommand(null, 0, 0);
            } else {
                stopSelf();
            }
        }
    }

    private void addFormAPI(CreateIncident createIncident) {
        if (InternetDetect.isConnected(context)) {
            // The media is optional: without one (or when its file is gone) the incident goes without keys.
            if (createIncident.getMedia_type() != 0 && new File(createIncident.getMedia_path()).exists()) {
                uploadWithTransferUtility(new File(createIncident.getMedia_path()), createIncident);
            } else {
                createRequest("", createIncident);
            }
        } else {
            prepareCall();
        }
    }

    private void uploadWithTransferUtility(File mediaFile, final CreateIncident createIncident) {

        // The object key is prefixed with the session key id, so uploads are grouped per user.
        final String mediaKey = appSession.getKeyId() + "/" + mediaFile.getName();
        Log.e("mediaKey", mediaKey);

        transferUtility = TransferUtility.builder()
                .context(context)
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();

        uploadObserver = transferUtility.upload(mediaKey, mediaFile);

        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // The incident is sent only after its media is fully uploaded.
                if (TransferState.COMPLETED == state) {
                    createRequest(mediaKey, createIncident);
                } else if (TransferState.FAILED == state) {
                    prepareCall();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.d(TAG, "ID:" + id + " bytesCurrent: " + bytesCurrent + " bytesTotal: " + bytesTotal);
            }

            @Override
            public void onError(int id, Exception ex) {

            }
        });
    }

    private void createRequest(String mediaKey, final CreateIncident createIncident) {

        JsonObject jsonLocation = new JsonObject();
        jsonLocation.addProperty("state", createIncident.getState_name());
        jsonLocation.addProperty("lga", createIncident.getLga_name());
        jsonLocation.addProperty("ward", createIncident.getWard_name());

        JsonArray jsonArrayImages = new JsonArray();
        JsonArray jsonArrayVideo = new JsonArray();
        if (!mediaKey.equals("")) {
            (createIncident.getMedia_type() == AppConstants.IMAGE ? jsonArrayImages : jsonArrayVideo).add(mediaKey);
        }

        JsonObject jsonObjectIncident = new JsonObject();
        jsonObjectIncident.addProperty("incident_type", createIncident.getIncident_type_id());
        jsonObjectIncident.addProperty("sub_categorie_id", createIncident.getSub_incident_type_id());
        jsonObjectIncident.add("location", jsonLocation);
        jsonObjectIncident.addProperty("short_description", createIncident.getNote());
        jsonObjectIncident.addProperty("isAnonymous", createIncident.getIsAnnonymous() == 1);
        jsonObjectIncident.add("images", jsonArrayImages);
        jsonObjectIncident.add("video", jsonArrayVideo);

        Log.e("JsonObject", "=" + jsonObjectIncident.toString());

        callRAW = apiInterface.reportIncident(appSession.getKeyBearerToken(), jsonObjectIncident);
        callRAW.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                int statusCode = response.code();
                Log.e("Response Code", ">>" + statusCode);

                // As for results: 200, 400 and 409 delete the row so it is not tried again; any other status leaves
                // it in place and moves on.
                if (statusCode == AppConstants.SUCCESS || statusCode == AppConstants.INVALID || statusCode == AppConstants.RESULT_LOCKED) {
                    dataBaseHelper.deleteIncident(createIncident.getId());
                }
                prepareCall();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (!call.isCanceled()) {
                    prepareCall();
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (createIncidentQueue != null) {
            createIncidentQueue.clear();
        }
        if (uploadObserver != null) {
            transferUtility.cancel(uploadObserver.getId());
        }
        // Cancels the last request issued, so its callback does not delete rows or advance the queue after the
        // service is gone.
        if (callRAW != null) {
            callRAW.cancel();
        }
    }
}
