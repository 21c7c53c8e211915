/*
 * Shows a greeting, today's date and the amount due, then a list of notifications for the user
 * whose code is kept in shared preferences. After the view exists, onViewCreated fills the
 * greeting and date and calls GetDue. Only a successful due response configures the list and calls
 * GetNotifications, so the two requests run one after the other and never overlap. Both requests
 * reuse the single progressDialog field. The notification result decides whether the list or the
 * txt_no_record message is visible, and NotiAdapter turns each notification into a row that opens
 * its full text in a dialog when tapped.
 */
package com.miterix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miterix.inter.AppInterface;
import com.miterix.ktconsultancy.R;
import com.miterix.models.DueModel;
import com.miterix.models.NotiDataModel;
import com.miterix.models.NotiModel;
import com.miterix.utils.AppConstant;
import com.miterix.utils.CustomTextView;
import com.miterix.utils.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {
    /**
     * Found in onCreateView and first written in onViewCreated, so any code touching them must run
     * after the view has been inflated.
     */
    CustomTextView txt_date,txt_username,txt_due_amount;
    /**
     * The host activity, captured once in onCreate. It serves as the context for dialogs, toasts,
     * preferences and the layout manager, and nothing in this class clears it.
     */
    private Activity context;
    /**
     * GetDue and GetNotifications each assign a new dialog here, so a dismiss in a callback acts
     * on whichever dialog was shown last.
     */
    private ProgressDialog progressDialog;
    private RecyclerView recycle_recycle_users;
    private CustomTextView txt_no_record;
    /**
     * Argument key under which createFor stores its text.
     */
    private static final String EXTRA_TEXT = "text";

    /**
     * Returns a new fragment whose arguments bundle holds the given text under EXTRA_TEXT.
     */
    public static HomeFragment createFor(String text) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before any view exists so that later network callbacks can use the activity.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize view
        View view = inflater.inflate(R.layout.fragment_home, null);
        // Each id must exist in fragment_home; findViewById returns null for a missing id, and the
        // first setText on that view would then fail.
        txt_date = view.findViewById(R.id.txt_date);
        txt_username = view.findViewById(R.id.txt_username);
        txt_due_amount = view.findViewById(R.id.txt_due_amount);
        recycle_recycle_users = view.findViewById(R.id.recycle_users);
        txt_no_record = view.findViewById(R.id.txt_no_record);
        return view;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Date c = Calendar.getInstance().getTime();
        // The pattern gives a two-digit day, the month's short name in the default locale and a
        // four-digit year, separated by spaces.
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
        String formattedDate = df.format(c);
        // The greeting is built from the FIRST_NAME preference; what an unset key yields is
        // decided by SharedPrefUtil.
        txt_username.setText("Hello "+new SharedPrefUtil(context).getString("FIRST_NAME"));
        txt_date.setText(formattedDate);
        // Starts the chain. The notification list loads only if this due request succeeds.
        GetDue();
    }
    /**
     * Fetches the amount due for the USERCODE preference. The dialog it shows cannot be cancelled
     * by the user and stays up until a callback dismisses it. Every outcome other than success
     * ends with a toast and stops the chain.
     */
    private void GetDue(){

        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        AppInterface retrofitInterface = AppConstant.getService().create(AppInterface.class);
        Call<DueModel> listCall = retrofitInterface.getDue(new SharedPrefUtil(context).getString("USERCODE"));
        listCall.enqueue(new Callback<DueModel>() {
            @Override
            public void onResponse(Call<DueModel> call, Response<DueModel> response) {
                try {
                    // Dismissed before the body is examined, so the dialog closes even when
                    // parsing fails.
                    progressDialog.dismiss();
                    DueModel dueModel = response.body();
                    if(dueModel!=null){
                        // Validation must be exactly the text "true"; any other value counts as
                        // failure, and a null value throws into the catch below. On success a due
                        // amount of 1500 is shown as "INR 1500/-".
                        if (dueModel.getValidation().equals("true")){
                            // success
                            txt_due_amount.setText("INR "+dueModel.getDue_amount()+"/-");
                            // The list is configured only on success. A failed due call leaves the
                            // list with no layout manager, and GetNotifications never runs.
                            final LinearLayoutManager llm = new LinearLayoutManager(context);
                            recycle_recycle_users.setLayoutManager(llm);
                            recycle_recycle_users.setItemAnimator(new DefaultItemAnimator());
                            recycle_recycle_users.setNestedScrollingEnabled(false);
                            // GetNotifications opens its own dialog, and the first one is already
                            // dismissed at this point, so the two never show together.
                            GetNotifications();
                        }else {
                            // failed
                            Toast.makeText(context,R.string.something_wrong,Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // failed
                        Toast.makeText(context,R.string.something_wrong,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Any exception from the body or the view updates ends in the same toast as a
                    // failed validation.
                    e.printStackTrace();
                    Toast.makeText(context,R.string.something_wrong,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DueModel> call, Throwable t) {
                t.printStackTrace();
                // Dismissed only if still showing, so a dialog that has already closed is not
                // touched again.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(context,R.string.check_internet,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fetches notifications for USERCODE and chooses between the list and txt_no_record: empty
     * data shows no_record, failed validation shows the server's msg, and a network failure shows
     * check_internet.
     */
    private void GetNotifications() {

        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        AppInterface retrofitInterface = AppConstant.getService().create(AppInterface.class);
        Call<NotiModel> listCall = retrofitInterface.getNotification(new SharedPrefUtil(context).getString("USERCODE"));
        listCall.enqueue(new Callback<NotiModel>() {
            @Override
            public void onResponse(Call<NotiModel> call, Response<NotiModel> response) {
                try {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    NotiModel notiModel = response.body();
                    // A null body throws here. The catch shows the something_wrong toast, and the
                    // list keeps whatever it showed before.
                    if(notiModel.getValidation().equals("true")){
                        // A null data list throws here and goes to the catch, like a null body.
                        if(notiModel.getData().size()==0){
                            recycle_recycle_users.setVisibility(View.GONE);
                            txt_no_record.setVisibility(View.VISIBLE);
                            txt_no_record.setText(getString(R.string.no_record));
                        }else {
                            recycle_recycle_users.setVisibility(View.VISIBLE);
                            txt_no_record.setVisibility(View.GONE);
                            // The adapter reverses the list it is given in place, so notiModel's
                            // list ends up reversed too.
                            NotiAdapter notiAdapter = new NotiAdapter(context,notiModel.getData());
                            // Each successful response installs a fresh adapter, replacing any
                            // earlier one.
                            recycle_recycle_users.setAdapter(notiAdapter);
                            notiAdapter.notifyDataSetChanged();
                        }
                    }else {
                        recycle_recycle_users.setVisibility(View.GONE);
                        txt_no_record.setVisibility(View.VISIBLE);
                        txt_no_record.setText(notiModel.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context,R.string.something_wrong,Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<NotiModel> call, Throwable t) {
                // isAdded is checked because getString needs the fragment to be attached, and this
                // callback can arrive after it has been detached.
                if (context!=null && isAdded()){
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    recycle_recycle_users.setVisibility(View.GONE);
                    txt_no_record.setVisibility(View.VISIBLE);
                    txt_no_record.setText(getString(R.string.check_internet));
                }
            }
        });
    }

    /**
     * Binds each notification's title and description to a raw_noti row. Rows appear in the
     * reverse of the order the server sent.
     */
    private class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.NotiHolder> {
        /**
         * Shadows the fragment's field; the dialogs this adapter builds use the context passed to
         * the constructor.
         */
        Context context;
        private List<NotiDataModel> notiDataModels;
        NotiAdapter(Context ctx, List<NotiDataModel> _notiDataModels){
            context = ctx;
            notiDataModels = _notiDataModels;
            // reverse notification list
            Collections.reverse(notiDataModels);
        }
        @Override
        public NotiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.raw_noti, parent, false);
            return new NotiHolder(itemView);
        }

        @Override
        public void onBindViewHolder(NotiHolder holder, int position) {
            // Indexes the reversed list, so position 0 is the last item the server sent.
            final NotiDataModel data = notiDataModels.get(position);
            holder.txt_username.setText(data.getNotiTitle());
            holder.txt_useremail.setText(data.getNotiDesc());
            // The listener is set again on every bind, replacing the one left by the row's
            // previous item, so a recycled row opens the dialog for its current data.
            holder.linear_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the full title and description; the only button, Cancel, just closes
                    // the dialog.
                    new AlertDialog.Builder(context)
                            .setTitle(data.getNotiTitle())
                            .setMessage(data.getNotiDesc())
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return notiDataModels.size();
        }
        /**
         * Holds a row's views, looked up once when the row is created rather than on every bind.
         */
        class NotiHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_username,txt_useremail;
            LinearLayout linear_info;
            NotiHolder(View view) {
                super(view);
                linear_info = view.findViewById(R.id.linear_info);
                txt_username = view.findViewById(R.id.txt_username);
                txt_useremail = view.findViewById(R.id.txt_useremail);
            }
        }
    }
}
