/*
 * Lists the users returned for the stored USERCODE in a vertical RecyclerView, one row per user
 * with the fname value and the email, and opens GstItrActivity when a row is tapped. onViewCreated
 * sets up the list and calls GetUsers. GetUsers either installs a new UsersAdapter over the
 * returned data or hides the list and puts a message in txt_no_record. The adapter passes the
 * tapped user's id as sub_id and the fname value as fname to the next screen.
 */
package com.miterix.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.miterix.ktconsultancy.GstItrActivity;
import com.miterix.ktconsultancy.R;
import com.miterix.models.UserDataModel;
import com.miterix.models.UsersModel;
import com.miterix.utils.AppConstant;
import com.miterix.utils.CustomTextView;
import com.miterix.utils.SharedPrefUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UsersFragment extends Fragment {


    private static final String EXTRA_TEXT = "text";
    private ProgressDialog progressDialog;
    /**
     * Captured in onCreate and used for the dialog, the layout manager, the adapter and the
     * toasts.
     */
    private Activity context;
    private RecyclerView recycle_recycle_users;
    private CustomTextView txt_no_record;
    /**
     * Builds the fragment with the given text stored in its arguments under EXTRA_TEXT.
     */
    public static UsersFragment createFor(String text) {
        UsersFragment fragment = new UsersFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_users, null);
        recycle_recycle_users = view.findViewById(R.id.recycle_users);
        txt_no_record = view.findViewById(R.id.txt_no_record);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recycle_recycle_users.setLayoutManager(layoutManager);
        recycle_recycle_users.setItemAnimator(new DefaultItemAnimator());
        recycle_recycle_users.setNestedScrollingEnabled(false);
        // Called after the layout manager is set, because the response callback installs an
        // adapter on this list.
        GetUsers();
    }

    private void GetUsers() {

        // Not cancelable, so the list stays blocked until one of the callbacks dismisses it.
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        AppInterface mService = AppConstant.getService().create(AppInterface.class);
        mService.getUsers(new SharedPrefUtil(context).getString("USERCODE")).enqueue(new Callback<UsersModel>() {
            @Override
            public void onResponse(Call<UsersModel> call, Response<UsersModel> response) {

                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    UsersModel resModel = response.body();
                    // A null body throws on this call and ends in the catch with a toast, leaving
                    // both views as they were.
                    if (resModel.getValidation().equals("true")) {
                        if (resModel.getData().size() == 0) {
                            // empty
                            recycle_recycle_users.setVisibility(View.GONE);
                            txt_no_record.setVisibility(View.VISIBLE);
                            // The empty case and the rejected case share one layout, with the list
                            // hidden and the message shown. Only the text differs: here it is the
                            // no-record string, and in the rejected case it is the server's msg.
                            txt_no_record.setText(getString(R.string.no_record));
                        } else {
                            recycle_recycle_users.setVisibility(View.VISIBLE);
                            txt_no_record.setVisibility(View.GONE);
                            // Each response builds a new adapter over the returned list, which the
                            // adapter keeps by reference.
                            UsersAdapter usersAdapter = new UsersAdapter(context, resModel.getData());
                            recycle_recycle_users.setAdapter(usersAdapter);
                            usersAdapter.notifyDataSetChanged();
                        }
                    } else {
                        recycle_recycle_users.setVisibility(View.GONE);
                        txt_no_record.setVisibility(View.VISIBLE);
                        txt_no_record.setText(resModel.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UsersModel> call, Throwable t) {
                // Skipped once the fragment is detached, because getString needs an attached
                // fragment.
                if (context != null && isAdded()) {
                    if (progressDialog.isShowing()) {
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
     * Binds each UserDataModel to a raw_users row. It reads usersList directly, so its item count
     * follows that list.
     */
    private class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UsersHolder> {
        Context context;
        private List<UserDataModel> usersList;

        UsersAdapter(Context context, List<UserDataModel> usersList) {
            this.context = context;
            this.usersList = usersList;
        }

        @Override
        public UsersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_users, parent, false);
            return new UsersHolder(v);
        }

        @Override
        public void onBindViewHolder(final UsersHolder holder, int position) {

            final UserDataModel userDataModel = usersList.get(position);

            holder.txt_username.setText(userDataModel.getFname());
            holder.txt_useremail.setText(userDataModel.getEmailid());

            // A new listener is set on each bind and captures that row's model, so a recycled row
            // opens the user it now shows.
            holder.linear_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Activity passed in as context starts GstItrActivity, with sub_id
                    // carrying the user's id and fname carrying the fname value.
                    context.startActivity(new Intent(context, GstItrActivity.class).putExtra("sub_id", userDataModel.getId()).putExtra("fname", userDataModel.getFname()));

                }
            });

        }

        @Override
        public int getItemCount() {
            return usersList.size();
        }

        /**
         * Holds the two text views and the clickable row container, looked up once per inflated
         * row.
         */
        class UsersHolder extends RecyclerView.ViewHolder {

            private CustomTextView txt_username, txt_useremail;
            private LinearLayout linear_user;

            UsersHolder(View itemView) {
                super(itemView);


                txt_username = itemView.findViewById(R.id.txt_username);
                txt_useremail = itemView.findViewById(R.id.txt_useremail);
                linear_user = itemView.findViewById(R.id.linear_user);

            }

        }
    }

}
