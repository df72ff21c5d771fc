/*
 * Shows the user's controller groups as tabs over a ViewPager, loading the group list from the
 * server with Retrofit and reloading it every 20 seconds. onCreateView shows a progress dialog and
 * calls getData, which enqueues the request. The callback builds a GroupFragmentPager from the
 * returned groups, attaches it to the pager and tabs, and calls autoRefresh. Its delayed run calls
 * getData again with atRefresh set, so the last selected page is restored. The chain stops when
 * the view is gone, when the connectivity flag cached in initView is false, or when onDestroyView
 * clears the handler.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.smart.drip.R;
import com.smart.drip.adapter.GroupFragmentPager;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.mservice.ApiInterface;
import com.smart.drip.mservice.NiagaraApi;
import com.smart.drip.mservice.response.GroupListDetails;
import com.smart.drip.mservice.response.ResGroupDetails;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentMyDevicesWithTabs extends Fragment {

    private ApiInterface apiCall;

    private ResGroupDetails res;

    private ViewPager viewPager;
    private TabLayout tabs;

    private String userId;

    private Activity mActivity;

    private ProgressDialog mProgressDialog;

    /**
     * Groups from the latest successful response; each refresh replaces it and builds a new pager
     * adapter from it.
     */
    private ArrayList<GroupListDetails> unitList;

    private Handler handler;

    private ConnectionDetector mConnectionDetector;

    /**
     * atRefresh starts false so the first load opens page 0, and autoRefresh sets it true before
     * reloading; isInternetPresent is read once in initView.
     */
    private boolean backpress = false, isInternetPresent = false, atRefresh;

    /**
     * Last page the user selected, restored after each refresh.
     */
    private int mPosition;

    public FragmentMyDevicesWithTabs() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_devices_with_tabs, container, false);

        mActivity = getActivity();

        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Null when no user id is stored; the value is sent unchanged in the group list request.
        userId = PreferenceConnector.readString(getActivity(),"user_id",null);
        mProgressDialog = ProgressUtil.showDialog(getActivity(),"Please Wait");

        // getData only enqueues the request. Its callbacks use viewPager, tabs and handler, which
        // initView assigns next, because Retrofit delivers the response later on the main thread.
        getData();
        initView(view);

        return view;
    }


    private void initView(View v)
    {
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        tabs = (TabLayout) v.findViewById(R.id.tabs);
        handler = new Handler();
        mConnectionDetector = new ConnectionDetector(getActivity());

        isInternetPresent = mConnectionDetector.isConnectingToInternet();
    }

    private void getData(){


        // After the first load mProgressDialog still refers to the dismissed dialog, so refresh
        // calls go straight to the request without showing it again; the else branch creates the
        // dialog and then retries.
        if (mProgressDialog != null){

            apiCall = NiagaraApi.getRetroService();

            Call<ResGroupDetails> call = apiCall.getGroupList(userId);

            call.enqueue(new Callback<ResGroupDetails>() {
                @Override
                public void onResponse(Call<ResGroupDetails> call, Response<ResGroupDetails> response) {

                    // Stops if the view was destroyed before the response arrived; no refresh is
                    // posted then, so the cycle ends.
                    if (getView() == null) return;

                    // A refresh is scheduled after a success, an HTTP error or an onFailure, so
                    // the 20 s cycle continues.
                    if(response.isSuccessful()){

                        unitList = new ArrayList<GroupListDetails>();

                        res = new ResGroupDetails();
                        res = response.body();

                        unitList = res.getData();

                        // A new listener is added on every successful response, refreshes
                        // included, and each one records the selected page in mPosition.
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                mPosition = position;
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });

                        // ViewPager raises limits below 1 to its default of 1, so neighbouring
                        // pages are still created.
                        viewPager.setOffscreenPageLimit(0);

                        for(int i =0; i<unitList.size(); i++)
                        {
                            tabs.addTab(tabs.newTab().setText(unitList.get(i).getGroupName()));
                        }

                        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });

                        // On a refresh the page saved in mPosition is reselected; on the first
                        // load the pager opens at page 0.
                        if (atRefresh){
                                GroupFragmentPager adapter = new GroupFragmentPager(   // create a new adapter
                                        getChildFragmentManager(),unitList);
                            viewPager.setAdapter(adapter);
                            viewPager.setCurrentItem(mPosition);
                            // setupWithViewPager rebuilds the tab row from the new adapter's
                            // pages, so it has to follow setAdapter.
                            tabs.setupWithViewPager(viewPager);
                            autoRefresh();
                        }else {
                            GroupFragmentPager adapter = new GroupFragmentPager(   // create a new adapter
                                    getChildFragmentManager(),unitList);
                            viewPager.setAdapter(adapter);
                            viewPager.setCurrentItem(0);
                            tabs.setupWithViewPager(viewPager);
                            autoRefresh();
                        }

                        mProgressDialog.dismiss();

                    }else {

                        mProgressDialog.dismiss();
                        Toast.makeText(getActivity(),"Failer",Toast.LENGTH_SHORT).show();
                        autoRefresh();
                    }

                }

                @Override
                public void onFailure(Call<ResGroupDetails> call, Throwable t) {
                    // Same guard as onResponse: a destroyed view ends the refresh cycle.
                    if (getView() == null) return;
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(),"Failer",Toast.LENGTH_SHORT).show();
                    autoRefresh();
                }
            });
        }else {
            mProgressDialog = ProgressUtil.showDialog(getActivity(),"Please Wait");
            getData();
        }

    }

    /**
     * Posts one run after 20000 ms. The next run is posted only after the request it starts
     * completes. If the connectivity flag cached in initView is false, the run clears the handler
     * instead and refreshing stops.
     */
    private void autoRefresh(){
        if (!backpress){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!backpress){

                        if(isInternetPresent){
                            atRefresh = true;
                            getData();
                        }else {
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                }
            },20000);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // Cancels the pending refresh before the views are released; a response already in flight
        // is dropped by the getView() check.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
