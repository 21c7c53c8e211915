/*
 * Lists documents from the server and downloads a tapped one into the public Downloads folder
 * through DownloadManager. onViewCreated configures the list and calls GetOtherDOCS, whose
 * callback either fills DocsAdapter or shows txt_no_record. A row tap stores the file name in
 * filename. If storage permission is missing it asks for it; otherwise it calls DownloadData.
 * DownloadData either offers to open a file that already exists or enqueues a download and records
 * its id in latestDownloadId. downloadReceiver is registered in onResume and removed in onPause;
 * it matches each completion against that id and offers to open the finished file through a
 * FileProvider URI, with getMimeType supplying the type.
 */
package com.miterix.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miterix.inter.AppInterface;
import com.miterix.ktconsultancy.R;
import com.miterix.models.OtherDataModel;
import com.miterix.models.OtherDocModel;
import com.miterix.utils.AppConstant;
import com.miterix.utils.CustomTextView;
import com.miterix.utils.SharedPrefUtil;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImpDocsFragment extends Fragment {

    /**
     * Obtained in DownloadData's download branch and later queried by downloadReceiver, so it
     * stays null until the first download is enqueued.
     */
    private DownloadManager downloadManager;
    /**
     * Only a completion carrying this id is handled, so an older download that finishes after a
     * newer tap gets no dialog. Opening a file that already exists sets this to 0, because
     * DownloadData returns 0 in that case.
     */
    private long latestDownloadId;
    private Context context;
    CustomTextView tool_title;
    /**
     * The permission dialog and the already-downloaded dialog both assign this, and their buttons
     * dismiss through it.
     */
    private AlertDialog adialog;
    private ProgressDialog progressDialog;
    CustomTextView txt_no_record;
    private RecyclerView recycle_recycle_other;
    private static final String EXTRA_TEXT = "text";
    String lname, fname;
    String sub_id;

    /**
     * Returns a new fragment whose arguments bundle holds the given text under EXTRA_TEXT.
     */
    public static ImpDocsFragment createFor(String text) {
        ImpDocsFragment fragment = new ImpDocsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once; used for dialogs, toasts, preferences, system services and the receiver
        // registration.
        context = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize view
        View view = inflater.inflate(R.layout.fragment_imp_docs, null);
        // Both ids must exist in fragment_imp_docs; a missing one leaves the field null.
        txt_no_record = view.findViewById(R.id.txt_no_record);
        recycle_recycle_other = view.findViewById(R.id.recycle_other_docs);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //create layout manager
        final LinearLayoutManager llm = new LinearLayoutManager(context);
        // The layout manager is set before the request goes out, so rows can appear as soon as an
        // adapter is attached.
        recycle_recycle_other.setLayoutManager(llm);
        recycle_recycle_other.setItemAnimator(new DefaultItemAnimator());
        recycle_recycle_other.setNestedScrollingEnabled(false);
        GetOtherDOCS();
    }

    /**
     * Requests the document list with a fixed first argument and the USERCODE preference. Empty
     * data shows no_record, a failed validation shows the server's msg, an exception shows a
     * toast, and a network failure shows check_internet.
     */
    private void GetOtherDOCS() {
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        AppInterface retrofitInterface = AppConstant.getService().create(AppInterface.class);
        Call<OtherDocModel> listCall = retrofitInterface
                .getOtherDocs("77",new SharedPrefUtil(context).getString("USERCODE"));
        listCall.enqueue(new Callback<OtherDocModel>() {
            @Override
            public void onResponse(Call<OtherDocModel> call, Response<OtherDocModel> response) {
                try {

                    // The dialog is dismissed first, so it closes even if the body turns out to be
                    // unusable.
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    OtherDocModel otherDocModel = response.body();
                    // A null body or null validation throws here and is reported by the catch with
                    // a toast, after the dialog has closed.
                    if(otherDocModel.getValidation().equals("true")){
                        if(otherDocModel.getData().size()==0){
                            recycle_recycle_other.setVisibility(View.GONE);
                            txt_no_record.setVisibility(View.VISIBLE);
                            txt_no_record.setText(getString(R.string.no_record));
                        }else {
                            recycle_recycle_other.setVisibility(View.VISIBLE);
                            txt_no_record.setVisibility(View.GONE);
                            // Unlike the notification list, the documents keep the order the
                            // server sent.
                            DocsAdapter docsAdapter = new DocsAdapter(context,otherDocModel.getData());
                            recycle_recycle_other.setAdapter(docsAdapter);
                            docsAdapter.notifyDataSetChanged();
                        }
                    }else {
                        recycle_recycle_other.setVisibility(View.GONE);
                        txt_no_record.setVisibility(View.VISIBLE);
                        txt_no_record.setText(otherDocModel.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OtherDocModel> call, Throwable t) {
                // When context is set, the dialog is closed and the list gives way to the
                // check_internet message.
                if (context!=null){
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    recycle_recycle_other.setVisibility(View.GONE);
                    txt_no_record.setVisibility(View.VISIBLE);
                    txt_no_record.setText(getString(R.string.check_internet));
                }
            }
        });
    }
    /**
     * Shows each document's details in a raw_docs row with the second text line hidden; a tap on a
     * row starts the download flow for that row's file path.
     */
    private class DocsAdapter extends RecyclerView.Adapter<DocsAdapter.DocsHolder> {
        Context context;
        private List<OtherDataModel> docsList;
        DocsAdapter(Context ctx, List<OtherDataModel> docs){
            context = ctx;
            docsList = docs;
        }

        @Override
        public DocsAdapter.DocsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.raw_docs, parent, false);
            return new DocsAdapter.DocsHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DocsAdapter.DocsHolder holder, int position) {
            final OtherDataModel data = docsList.get(position);
            holder.txt_username.setText(data.getDocDetails());
            // Hidden on every bind because rows are recycled and the layout may show it by
            // default.
            holder.txt_useremail.setVisibility(View.GONE);
            holder.linear_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Last path segment. For example, "a/b/report.pdf" gives "report.pdf", and
                    // with no '/' the whole string is kept. Every tap overwrites it.
                    filename = data.getFilePath().substring(data.getFilePath().lastIndexOf('/')+1);

                    // With permission missing, this tap downloads nothing. The dialog's button
                    // closes it and requests the permission, so the user has to tap the row again
                    // after granting.
                    if (lacksPermissions(context, PERMISSIONS)){
                        adialog = new AlertDialog.Builder(context)
                                .setTitle("Please wait...")
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                                .setNegativeButton("Okay",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Reads adialog when the button is pressed, which is
                                                // the permission dialog unless another dialog has
                                                // been built since.
                                                if (adialog.isShowing()){
                                                    adialog.dismiss();
                                                }
                                                // The result goes to the host activity's permission
                                                // callback, tagged with PERMISSION_ALL.
                                                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);
                                            }
                                        }).setCancelable(false).show();
                    }else {
                        // The file path itself is used as the download URL; filename came from its
                        // last segment above.
                        Uri uri = Uri.parse(data.getFilePath());
                        latestDownloadId = DownloadData(uri,filename);
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            // One row per document in the list the response built.
            return docsList.size();
        }

        /**
         * Holds a row's views, found once when the row is created.
         */
        class DocsHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_username,txt_useremail;
            LinearLayout linear_user;
            DocsHolder(View view) {
                super(view);
                txt_username = view.findViewById(R.id.txt_username);
                txt_useremail = view.findViewById(R.id.txt_useremail);
                linear_user = view.findViewById(R.id.linear_user);
            }
        }
    }

    /**
     * Request code sent with the permission request so its result can be told apart from others.
     */
    private int PERMISSION_ALL = 1213;
    /**
     * Only write access to external storage is requested.
     */
    private String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // returns true when any of the permissions is still missing
    public static boolean lacksPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so the loop is skipped and nothing
        // is reported missing; a null context or array also returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * The target is <external storage root>/Download/<name>. For example, "report.pdf" goes to
     * <root>/Download/report.pdf. If a file with that name exists, the method offers to open it
     * and returns 0. Otherwise it enqueues a download and returns its id.
     */
    private long DownloadData(Uri uri, String name) {

        // Stays 0 when the file already exists, and the caller then stores that 0 in
        // latestDownloadId.
        long downloadReference=0;
        // Makes sure the Downloads folder exists before the existence check and before
        // DownloadManager writes into it.
        File myDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File direct = Environment.getExternalStorageDirectory();
        // The existence check goes by name only, so a different document whose path ends in the
        // same segment counts as already downloaded.
        final File myFile = new File(direct.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS+"/"+name);

        if (myFile.exists()) {
            // Offers to open the existing copy instead of downloading it again; Not Now only
            // closes the dialog.
            adialog = new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("File alredy downloaded at : "+ myFile +"\n\nJust Tap on VIEW button to view.")
                    .setNegativeButton("Not Now",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (adialog.isShowing()){
                                        adialog.dismiss();
                                    }
                                }
                            })
                    .setPositiveButton("VIEW",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Rebuilt and checked again when VIEW is pressed, so a file
                                    // deleted while the dialog was open leads to the try_later
                                    // toast.
                                    File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS+"/"+name);
                                    if (myFile.exists()) {
                                        // set dialog
                                        Uri photoURI = FileProvider.getUriForFile(context,
                                                "com.miterix.ktconsultancy.provider",
                                                myFile);
                                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                        // A FileProvider URI has the content scheme, so
                                        // getMimeType asks the ContentResolver, which lets the
                                        // provider decide the type.
                                        viewIntent.setDataAndType(photoURI, getMimeType(context, photoURI));
                                        // Lets the app that handles the intent read the content
                                        // URI without storage permission of its own.
                                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try{
                                            // startActivity throws ActivityNotFoundException when
                                            // no app handles the type; the catch turns that into a
                                            // toast.
                                            context.startActivity(viewIntent);
                                        }catch (ActivityNotFoundException antfe){
                                            Toast.makeText(context,
                                                    "No handler for this type of file.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // failed
                                        Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setCancelable(false)
                    .show();
        }else {
            // start the download
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Allows Wi-Fi or mobile data but not roaming, sets the app name as the title and the
            // file name as the description, and saves to the same Downloads path that myFile
            // checked.
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                            DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            // enqueue returns the id at once; completion arrives later as a broadcast to
            // downloadReceiver.
            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return downloadReference;
    }
    /**
     * Handles DownloadManager completion broadcasts while registered. Only the download in
     * latestDownloadId is considered, and only a successful status produces a dialog; other
     * statuses pass without any message.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // get the refid from the download manager
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            try {
                if (referenceId == latestDownloadId){
                    Bundle extras = intent.getExtras();
                    DownloadManager.Query q = new DownloadManager.Query();
                    // The query selects only that download's row.
                    q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                    Cursor c = downloadManager.query(q);

                    // An empty cursor skips the dialog and goes straight to close.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // Only the last segment of this URI string is used below, to rebuild
                            // the path under Downloads.
                            String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // set dialog
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.download_complate)
                                    .setMessage("File Path : "+filePath+"\n\nJust Tap on VIEW button to view.")
                                    .setNegativeButton("Not Now",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton("VIEW",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // The file is found by the name in the
                                                    // COLUMN_LOCAL_URI read above, so a row tapped
                                                    // since then does not change it.
                                                    File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS+"/"+Uri.parse(filePath).getLastPathSegment());
                                                    if (myFile.exists()) {
                                                        // set dialog
                                                        Uri photoURI = FileProvider.getUriForFile(context,
                                                                "com.miterix.ktconsultancy.provider",
                                                                myFile);
                                                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                                        viewIntent.setDataAndType(photoURI, getMimeType(context, photoURI));
                                                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        try{
                                                            context.startActivity(viewIntent);
                                                        }catch (ActivityNotFoundException antfe){
                                                            Toast.makeText(context,
                                                                    "No handler for this type of file.",
                                                                    Toast.LENGTH_LONG).show();
                                                        }
                                                    } else {
                                                        // failed
                                                        Toast.makeText(context,
                                                                R.string.try_later,
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                    // The dialog keeps only the copied filePath string, so the cursor can be
                    // closed right after it is built.
                    c.close();
                }
            } catch (Exception e) {
                // Failures while handling the broadcast are only logged; no dialog appears.
                e.printStackTrace();
            }
        }
    };
    /**
     * Content URIs ask the ContentResolver. Anything else maps the URL's extension through
     * MimeTypeMap: a path ending in report.PDF gives "PDF", which becomes "pdf" and then
     * application/pdf. Returns null when no type is known.
     */
    public String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }
    @Override
    public void onPause() {
        // Completions are handled only while the fragment is resumed, so a download that finishes
        // while it is paused shows no dialog.
        super.onPause();
        try {
            if (downloadReceiver!=null){
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the catch only logs it.
                context.unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Paired with the unregister in onPause; the receiver listens only for
        // ACTION_DOWNLOAD_COMPLETE.
        context.registerReceiver(downloadReceiver, filter);
    }
    /**
     * Set on each row tap and handed to DownloadData.
     */
    private String filename;
}
