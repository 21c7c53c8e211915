/*
 * Lists the GST documents the server returns for one sub_id and lets the user download, view or
 * share each one through the public Downloads folder. onCreate sets up the toolbar and list, then
 * calls GetGSTDOCS. Its Retrofit callback either fills a DocsAdapter or shows a message in
 * txt_no_record. Each row's three buttons check that row's fee and download flags and the storage
 * permission. They then call DownloadData, DownloadDataView or DownloadDataShare, which act on a
 * file already in Downloads or enqueue it with DownloadManager and return the id. That id is kept
 * in latestDownloadId, which downloadReceiver (registered in onResume, unregistered in onPause)
 * checks against each completion broadcast before offering to open the finished file.
 */
package com.miterix.ktconsultancy;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.miterix.inter.AppInterface;
import com.miterix.models.GstItrDataModel;
import com.miterix.models.GstItrModel;
import com.miterix.utils.AppConstant;
import com.miterix.utils.CustomTextView;
import com.miterix.utils.SharedPrefUtil;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds the state that the list callback, the row click handlers and the download receiver share:
 * the last tapped file name, the last download id, the DownloadManager and the most recent dialog.
 */
public class GstActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate before anything else runs; dialogs, toasts, system services
     * and FileProvider lookups all go through it.
     */
    private Context context;
    private RecyclerView recycle_recycle_gst;
    private ProgressDialog progressDialog;
    CustomTextView tool_title;
    CustomTextView txt_no_record;
    /**
     * Assigned only in the enqueue branches of the three Download methods; downloadReceiver uses
     * it to query the finished download.
     */
    private DownloadManager downloadManager;
    /**
     * Written by each tap that reaches a Download method and read by downloadReceiver to decide
     * which completion gets a dialog.
     */
    private long latestDownloadId;
    /**
     * Last path segment of the most recently tapped row's file URL, set by each click handler
     * before it picks a branch, so it changes even when no download starts.
     */
    private String filename;
    /**
     * Points at the most recently shown dialog; the button handlers dismiss through this field
     * rather than through their own dialog argument.
     */
    private AlertDialog adialog;
    /**
     * Request code passed with every storage permission request made from this screen.
     */
    private int PERMISSION_ALL = 1213;
    /**
     * The only permission checked; lacksPermissions and requestPermissions both receive this
     * array.
     */
    private String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Read from the launching intent's extras in onCreate and sent with the user code to getGST;
     * it is null when the extra is absent.
     */
    String sub_id;
    String fname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gst);
        context=this;

        // Installs a VM policy with no checks enabled, which replaces whatever VM policy was
        // active before for the whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must be read before GetGSTDOCS runs at the end of onCreate, since the request sends it.
        sub_id=getIntent().getStringExtra("sub_id");
        fname=getIntent().getStringExtra("fname");
        // getSupportActionBar is non-null here only because setSupportActionBar ran just above.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The icon only changes the look; a tap on it arrives in onOptionsItemSelected, which
        // finishes the activity.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));

        tool_title= findViewById(R.id.tool_title);
        tool_title.setText("GST DOCUMENTS");
        txt_no_record= findViewById(R.id.txt_no_record);
        recycle_recycle_gst= findViewById(R.id.recycle_gst);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        recycle_recycle_gst.setLayoutManager(linearLayoutManager);
        recycle_recycle_gst.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the list does not hand its scroll events to an enclosing
        // scrolling parent.
        recycle_recycle_gst.setNestedScrollingEnabled(false);
        // Called last because the response callback writes to recycle_recycle_gst and
        // txt_no_record, which must already be found.
        GetGSTDOCS();
    }

    /**
     * Fetches the document list for sub_id and the stored user code, then shows either the list,
     * the no-record text, the server's message or the offline text. The progress dialog shown
     * first is dismissed in both callbacks.
     */
    private void GetGSTDOCS() {
        // Not cancelable, so the screen stays blocked until onResponse or onFailure dismisses it.
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context);
        // The user code is read from shared preferences under the key USERCODE.
        String usercode = sharedPrefUtil.getString("USERCODE");
        Retrofit retrofit = AppConstant.getService();
        AppInterface appInterface = retrofit.create(AppInterface.class);
        // enqueue runs the request in the background, and on Android Retrofit delivers both
        // callbacks on the main thread, so they can touch views directly.
        appInterface.getGST(sub_id,usercode).enqueue(new Callback<GstItrModel>() {
            @Override
            public void onResponse(Call<GstItrModel> call, Response<GstItrModel> response) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Retrofit gives a null body for non-2xx responses. The calls below then throw
                    // into the catch, which leaves the views as they were and shows the
                    // something_wrong toast. The dialog was already dismissed above.
                    GstItrModel gstItrModel = response.body();
                    // Validation is a string compared case-sensitively with "true"; "TRUE" or a
                    // missing value takes the else branch or the catch.
                    if (gstItrModel.getValidation().equals("true")) {
                        // An empty data list gives the no-record text instead of an empty
                        // RecyclerView; for example, size 0 hides the list and shows
                        // R.string.no_record.
                        if (gstItrModel.getData().size() == 0) {
                            recycle_recycle_gst.setVisibility(View.GONE);
                            txt_no_record.setVisibility(View.VISIBLE);
                            txt_no_record.setText(getString(R.string.no_record));
                        } else {
                            recycle_recycle_gst.setVisibility(View.VISIBLE);
                            txt_no_record.setVisibility(View.GONE);
                            // A fresh adapter is built for each response, wrapping the list
                            // returned by getData.
                            DocsAdapter docsAdapter = new DocsAdapter(context, gstItrModel.getData());
                            recycle_recycle_gst.setAdapter(docsAdapter);
                            docsAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // When validation fails, the server's own msg text is shown in place of
                        // the list.
                        recycle_recycle_gst.setVisibility(View.GONE);
                        txt_no_record.setVisibility(View.VISIBLE);
                        txt_no_record.setText(gstItrModel.getMsg());
                    }


                } catch (Exception e) {
                    // Any exception in the body, such as a null data list, lands here and shows
                    // the something_wrong toast without changing the views.
                    e.printStackTrace();
                    Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GstItrModel> call, Throwable t) {
                // Called for network errors and for bodies Retrofit cannot convert; both show the
                // check_internet text.
                if (context != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    recycle_recycle_gst.setVisibility(View.GONE);
                    txt_no_record.setVisibility(View.VISIBLE);
                    txt_no_record.setText(getString(R.string.check_internet));
                }
            }
        });
    }

    /**
     * Inflates no menu, so the toolbar's only action is the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every item, the up arrow included, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }


    // Returns true when at least one of the permissions is still missing
    public static boolean lacksPermissions(Context context, String... permissions) {
        // Before API 23 permissions are granted at install, so this returns false; a null context
        // or null array also gives false, and the loop returns at the first permission not
        // granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Used by the download button. If a file of the same name is already in Downloads, it offers
     * to open it. Otherwise it enqueues the URL with DownloadManager and returns the new id, which
     * the caller stores for downloadReceiver.
     */
    private long DownloadData(Uri uri, String name) {
        // Ensures the public Downloads folder exists before the existence check and before
        // DownloadManager writes into it.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Stays 0 when the file already exists. The caller still assigns this value to
        // latestDownloadId.
        long downloadReference = 0;
        File root = Environment.getExternalStorageDirectory();
        // The check is by name only, so any file with this name in Downloads counts as already
        // downloaded, whatever its contents.
        File saveFilePath = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        if (saveFilePath.exists()) {
            // Not cancelable, so the user has to choose Not Now or VIEW; no download is enqueued
            // in this branch.
            adialog = new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.app_name)).setIcon(R.mipmap.ic_launcher)
                    .setMessage("File alredy downloaded at : " + saveFilePath + "\n\n" + "Just Tap on VIEW button to view.")
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (adialog.isShowing()) {
                                adialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton("VIEW", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File root = Environment.getExternalStorageDirectory();
                            // Checked again at tap time, since the file may have been deleted
                            // while the dialog was open.
                            File saveFilePath = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
                            if (saveFilePath.exists()) {
                                // The authority has to name a FileProvider configured for the app,
                                // with Downloads under its paths, or getUriForFile throws
                                // IllegalArgumentException.
                                Uri uri = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", saveFilePath);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // With a content URI, getMimeType asks the ContentResolver, which
                                // lets FileProvider derive the type from the file extension.
                                intent.setDataAndType(uri, getMimeType(context, uri));
                                // Without this flag the receiving app could not read the content
                                // URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // Thrown when no installed app handles this type; a toast
                                    // replaces the crash.
                                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();

                        }
                    })
                    .setCancelable(false)
                    .show();

        } else {
            // The file is not present yet, so the URL is handed to the system download service.
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allows Wi-Fi or mobile data but not roaming; the download waits until an allowed
            // network is available.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

            // The returned id is what downloadReceiver matches against latestDownloadId when the
            // completion broadcast arrives.
            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return downloadReference;
    }

    /**
     * Used by the view button. When the file is already in Downloads, it opens a viewer straight
     * away with no prompt. Otherwise it enqueues the download like DownloadData, and the
     * completion dialog from downloadReceiver offers VIEW.
     */
    private long DownloadDataView(Uri uri, String name) {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
        if (!file.exists()) {
            file.mkdirs();
        }
        long downloadReference = 0;
        File root = Environment.getExternalStorageDirectory();
        File saveFilePath = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        // In this branch downloadReference stays 0, so latestDownloadId is reset to 0 by the
        // caller.
        if (saveFilePath.exists()) {
            if (saveFilePath.exists()) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", saveFilePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri, getMimeType(context, contentUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
            }

        } else {
            // Same request settings as DownloadData; the file is saved to Downloads under the
            // given name.
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return downloadReference;
    }

    /**
     * Used by the share button. If the file is already in Downloads, it opens the system chooser
     * with ACTION_SEND. Otherwise it enqueues the download, and the completion dialog offers only
     * VIEW, so sharing takes another tap once the file exists.
     */
    private long DownloadDataShare(Uri uri, String name) {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
        if (!file.exists()) {
            file.mkdirs();
        }
        long downloadReference = 0;
        File root = Environment.getExternalStorageDirectory();
        File saveFilePath = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        if (saveFilePath.exists()) {
            if (saveFilePath.exists()) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", saveFilePath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The type is guessed from the file name alone and can be null when the extension
                // is not known.
                String type = URLConnection.guessContentTypeFromName(saveFilePath.getName());
                shareIntent.setType(type);
                // The content URI is passed as EXTRA_STREAM, so the receiving app reads the file
                // through FileProvider.
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // createChooser lets the user pick the target app each time, instead of a saved
                // default.
                startActivity(Intent.createChooser(shareIntent, "Share File"));
            } else {
                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
            }
        } else {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return downloadReference;
    }

    /**
     * Resolves the MIME type for the viewer intents; the result may be null when no mapping
     * exists.
     */
    public String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            // For other schemes the extension comes from the URL text, and lowercasing it makes,
            // for example, "PDF" match the same type as "pdf".
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Paired with registration in onResume, so completion broadcasts are heard only while the
     * screen is in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (downloadReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException if the receiver is not
                // registered; the catch keeps onPause from failing.
                context.unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the system's download-complete action.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Handles DownloadManager completion broadcasts. Only the download whose id equals
     * latestDownloadId is looked up; if it succeeded, a dialog shows its local path and offers to
     * open it.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the broadcast carries no id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            try {
                // Only the id last stored in latestDownloadId is matched. Each tap overwrites it,
                // and the branches for an already existing file store 0. After that, an earlier
                // download that finishes no longer gets a dialog.
                if (downloadId == latestDownloadId) {
                    Bundle extras = intent.getExtras();
                    DownloadManager.Query q = new DownloadManager.Query();
                    // Filters the query to the single download named in the broadcast.
                    q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));

                    Cursor c = downloadManager.query(q);
                    // moveToFirst is false when the download row no longer exists, and then no
                    // dialog appears.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Failed or other non-successful downloads end here silently.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // COLUMN_LOCAL_URI holds a file URI string; its last segment is the
                            // saved file name.
                            String mediaPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.download_complate)
                                    .setMessage("File Path : " + mediaPath + "\n\n" + "Just Tap on VIEW button to view.")
                                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("VIEW", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            File root = Environment.getExternalStorageDirectory();
                                            // The path is rebuilt from the name in mediaPath, so a
                                            // row tapped since the download started does not
                                            // change it.
                                            File saveFilePath = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + Uri.parse(mediaPath).getLastPathSegment());
                                            // The file may have been moved or deleted between
                                            // completion and the VIEW tap, so existence is checked
                                            // first.
                                            if (saveFilePath.exists()) {
                                                // Converted to a content URI so the viewer app can
                                                // be granted read access through FileProvider.
                                                Uri uri = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", saveFilePath);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(uri, getMimeType(context, uri));
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                try {
                                                    context.startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setCancelable(false)
                                    .show();

                        }
                    }
                    // Closes the cursor once its row has been read.
                    c.close();
                }
            } catch (Exception e) {
                // Any failure in the lookup or dialog is only logged, so a bad broadcast never
                // crashes the activity.
                e.printStackTrace();
            }
        }
    };

    /**
     * Binds each returned document to a raw_docs row and attaches the download, view and share
     * handlers. These read the row's fee and download flags and write the activity's filename and
     * latestDownloadId fields.
     */
    private class DocsAdapter extends RecyclerView.Adapter<DocsAdapter.DocsHolder> {
        private List<GstItrDataModel> gstList;
        Context context;

        /**
         * The list is held as given, not copied; GetGSTDOCS has already called size on it, so it
         * is non-null here.
         */
        DocsAdapter(Context context, List<GstItrDataModel> gstList) {
            this.context = context;
            this.gstList = gstList;

        }

        @Override
        public DocsAdapter.DocsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_docs, parent, false);
            return new DocsAdapter.DocsHolder(view);
        }

        @Override
        public void onBindViewHolder(final DocsAdapter.DocsHolder holder, int position) {
            // Final so the click listeners below capture this position's model.
            final GstItrDataModel gstItrDataModel = gstList.get(position);
            holder.txt_username.setText(gstItrDataModel.getTitle());
            // The visibility is set in both branches because holders are recycled; otherwise a row
            // reused after an empty type would stay hidden. TextUtils.isEmpty also treats null as
            // empty.
            if (TextUtils.isEmpty(gstItrDataModel.getType())) {
                holder.txt_useremail.setVisibility(View.GONE);
            } else {
                holder.txt_useremail.setVisibility(View.VISIBLE);
                holder.txt_useremail.setText(gstItrDataModel.getType());
            }


            // Listeners are set on every bind, replacing those of the item the holder showed
            // before.
            holder.txt_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fee flag is compared without regard to case. "no" goes on to check
                    // allow_download and then storage permission, and "yes" checks only storage
                    // permission. Any other value does nothing on this tap.
                    if (gstItrDataModel.getFeeStatus().equalsIgnoreCase("no")) {
                        String filePath = gstItrDataModel.getFilePath();
                        filename = filePath.substring(filePath.lastIndexOf('/') + 1);
                        // When the permission is missing, this tap only requests it and starts no
                        // download; a later tap does the download.
                        if (gstItrDataModel.getAllow_download().equalsIgnoreCase("Yes") && lacksPermissions(context, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(GstActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else if (gstItrDataModel.getAllow_download().equalsIgnoreCase("Yes")) {
                            Uri uri = Uri.parse(gstItrDataModel.getFilePath());
                            // Stores the enqueued id, or 0 when the file already exists, so
                            // downloadReceiver follows only this download.
                            latestDownloadId = DownloadData(uri, filename);
                        } else {
                            // Shown when allow_download is anything other than "Yes", in any case.
                            Toast.makeText(context, "Please contact to CA", Toast.LENGTH_SHORT).show();
                        }
                    } else if (gstItrDataModel.getFeeStatus().equalsIgnoreCase("yes")) {
                        String filePath = gstItrDataModel.getFilePath();
                        filename = filePath.substring(filePath.lastIndexOf('/') + 1);
                        if (lacksPermissions(context, PERMISSIONS)) {
                            // Explains the permission first; the system request follows only after
                            // Okay is tapped.
                            adialog = new AlertDialog.Builder(context)
                                    .setTitle("Please wait...").setIcon(R.mipmap.ic_launcher)
                                    .setMessage("Please give permission to app for better performance, " +
                                            "we can't download without Read and Write External Storage permission..")
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (adialog.isShowing()) {
                                                adialog.dismiss();
                                            }
                                            // The request is made after the explanation is
                                            // dismissed, so the two dialogs do not overlap.
                                            ActivityCompat.requestPermissions(GstActivity.this, PERMISSIONS, PERMISSION_ALL);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            Uri uri = Uri.parse(gstItrDataModel.getFilePath());
                            latestDownloadId = DownloadData(uri, filename);
                        }
                    }


                }
            });


            // Same branching as the download button, but an existing file is opened at once
            // through DownloadDataView.
            holder.txt_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gstItrDataModel.getFeeStatus().equalsIgnoreCase("no")) {
                        String filePath = gstItrDataModel.getFilePath();
                        filename = filePath.substring(filePath.lastIndexOf('/') + 1);
                        if (gstItrDataModel.getAllow_download().equalsIgnoreCase("Yes") && lacksPermissions(context, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(GstActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else if (gstItrDataModel.getAllow_download().equalsIgnoreCase("Yes")) {
                            Uri uri = Uri.parse(gstItrDataModel.getFilePath());
                            // Stores the new download id, or 0 when the file was opened directly.
                            latestDownloadId = DownloadDataView(uri, filename);
                        } else {
                            Toast.makeText(context, "Please contact to CA", Toast.LENGTH_SHORT).show();
                        }
                    } else if (gstItrDataModel.getFeeStatus().equalsIgnoreCase("yes")) {
                        String filePath = gstItrDataModel.getFilePath();
                        filename = filePath.substring(filePath.lastIndexOf('/') + 1);
                        if (lacksPermissions(context, PERMISSIONS)) {
                            adialog = new AlertDialog.Builder(context)
                                    .setTitle("Please wait...").setIcon(R.mipmap.ic_launcher)
                                    .setMessage("Please give permission to app for better performance, " +
                                            "we can't download without Read and Write External Storage permission..")
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (adialog.isShowing()) {
                                                adialog.dismiss();
                                            }
                                            ActivityCompat.requestPermissions(GstActivity.this, PERMISSIONS, PERMISSION_ALL);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            Uri uri = Uri.parse(gstItrDataModel.getFilePath());
                            latestDownloadId = DownloadDataView(uri, filename);
                        }
                    }


                }
            });

            // Same branching again, ending in DownloadDataShare, so a file already in Downloads
            // goes straight to the share chooser.
            holder.txt_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gstItrDataModel.getFeeStatus().equalsIgnoreCase("no")) {
                        String filePath = gstItrDataModel.getFilePath();
                        filename = filePath.substring(filePath.lastIndexOf('/') + 1);
                        if (gstItrDataModel.getAllow_download().equalsIgnoreCase("Yes") && lacksPermissions(context, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(GstActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else if (gstItrDataModel.getAllow_download().equalsIgnoreCase("Yes")) {
                            Uri uri = Uri.parse(gstItrDataModel.getFilePath());
                            // Stores the new download id, or 0 when the file went straight to the
                            // share chooser.
                            latestDownloadId = DownloadDataShare(uri, filename);
                        } else {
                            Toast.makeText(context, "Please contact to CA", Toast.LENGTH_SHORT).show();
                        }
                    } else if (gstItrDataModel.getFeeStatus().equalsIgnoreCase("yes")) {
                        String filePath = gstItrDataModel.getFilePath();
                        filename = filePath.substring(filePath.lastIndexOf('/') + 1);
                        if (lacksPermissions(context, PERMISSIONS)) {
                            adialog = new AlertDialog.Builder(context)
                                    .setTitle("Please wait...").setIcon(R.mipmap.ic_launcher)
                                    .setMessage("Please give permission to app for better performance, " +
                                            "we can't download without Read and Write External Storage permission..")
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (adialog.isShowing()) {
                                                adialog.dismiss();
                                            }
                                            ActivityCompat.requestPermissions(GstActivity.this, PERMISSIONS, PERMISSION_ALL);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            Uri uri = Uri.parse(gstItrDataModel.getFilePath());
                            latestDownloadId = DownloadDataShare(uri, filename);
                        }
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            // Reads the list passed to the constructor, so its size is the number of rows shown.
            return gstList.size();
        }

        /**
         * Caches the five text views of one raw_docs row so binding does no view lookups.
         */
        class DocsHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_username, txt_useremail, txt_download, txt_view,txt_share;

            DocsHolder(View itemView) {
                super(itemView);
                txt_username = itemView.findViewById(R.id.txt_username);
                txt_useremail = itemView.findViewById(R.id.txt_useremail);
                txt_download = itemView.findViewById(R.id.txt_download);
                txt_view = itemView.findViewById(R.id.txt_view);
                txt_share = itemView.findViewById(R.id.txt_share);
            }
        }
    }


}
