/*
 * Shows the active controller's programs as expandable headers with their zones as child rows, and
 * opens the screens for editing or adding zones and for common id settings. Data comes from the
 * web service when online or from a string the local database returns when offline; both go
 * through callbackReturn, so the offline string is parsed as the same code, message and data
 * reply. For code 200, LoadigPrograms builds listDataHeader and listDataChild off the main thread
 * and, when online, writes program names and zones back into the database before binding the
 * adapter. Returning from a zone screen with RESULT_OK loads everything again.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smart.drip.AddZone;
import com.smart.drip.CommonIdSetting;
import com.smart.drip.EditZone;
import com.smart.drip.R;
import com.smart.drip.adapter.ProgramExpListAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPrograms extends Fragment implements ServiceConnector.ServiceCallBack {
	ExpandableListView mExpandableListView;
	List<String> listDataHeader;
	/**
	 * Maps each header text to its child rows, so children are looked up by program name; two
	 * programs with the same name share one key and the later zone list replaces the earlier one.
	 */
	HashMap<String, ArrayList<HashMap<String, String>>> listDataChild;
	ProgramExpListAdapter mProgramExpListAdapter;
	StartApplication mStartApplication;
	ProgressDialog mProgressDialog;
	ServiceConnector mServiceConnector;
	DataBaseHelper mDataBaseHelper;
	CommonMethods mCommonMethods;
	TextView noPrograms;
	ConnectionDetector mConnectionDetector;
	/**
	 * API_TYPE records which request is in flight; both loaders set it to API_GET_PROGRAMS, the
	 * only type callbackReturn acts on. API_REQUEST_CODE is the separate activity request code
	 * used by both zone screens and happens to share the value 1.
	 */
	public final int API_GET_PROGRAMS = 1;
	public final int API_REQUEST_CODE = 1;
	public int API_TYPE = API_GET_PROGRAMS;
	int programCount = 8;
	int zoneCount = 5;
	String mProgramId = "0";
	ScrollView mScrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_customer_program_detail,
				null);

		getWidgetConfiguration(mView);

		getObjectCreation();

		clickEvents();

		getPrograms();

		// Assigned after loading starts but before any adapter exists: the adapter is built in
		// LoadigPrograms.onPostExecute, which runs on the main thread only after onCreateView has
		// returned.
		getAdapterCallBack();
		return mView;
	}

	private void getAdapterCallBack() {
		programCallBack = new ProgramExpListAdapter.ProgramCallBack() {
			
			@Override
			public void doZoneEdit(String programId, String zoneName,
					String zoneId) {
				// programNo is one more than the last clicked header position; clicking the header
				// at position 2 and then editing a zone sends programNo 3.
				Intent intent = new Intent(getActivity(), EditZone.class);
				intent.putExtra("programId", programId);
				intent.putExtra("ZoneName", zoneName);
				intent.putExtra("ZoneId", zoneId);
				intent.putExtra("programNo", mGroupPosition + 1);
				startActivityForResult(intent, API_REQUEST_CODE);
			}
			
			@Override
			public void doZoneAdd(String programId) {
				// Adding a zone needs a connection, so offline a warning is shown instead of
				// opening AddZone; editing has no such check.
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
				Intent intent = new Intent(getActivity(), AddZone.class);
				intent.putExtra("programId", programId);
				intent.putExtra("programNo", mGroupPosition + 1);
				startActivityForResult(intent, API_REQUEST_CODE);
				} else {
					new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
				}
				
			}

			@Override
			public void doCollapseProgram() {
				// Collapses the header last clicked, as recorded by onGroupClick.
				mExpandableListView.collapseGroup(mGroupPosition);
			}
		};
		
	}

	private void getPrograms() {

		// An inactive or unset controller flag never reaches the service or database; a warning
		// replaces the list.
		if (PreferenceConnector.readBoolean(getActivity(), "controllerActive",
				false)) {
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				new GetPrograms().execute();
			} else {
				new OffLinePrograms().execute();
			}
		} else {
			mScrollView.setVisibility(View.GONE);
			noPrograms.setVisibility(View.VISIBLE);
			noPrograms.setText(R.string.warning_inactive_controller);
		}

	}

	private void getWidgetConfiguration(View mView) {
		mExpandableListView = (ExpandableListView) mView
				.findViewById(R.id.exp_listview);
		mScrollView = (ScrollView) mView.findViewById(R.id.scrollview);
		noPrograms = (TextView) mView.findViewById(R.id.no_programs);
	}

	private void getObjectCreation() {
		mCommonMethods = new CommonMethods();
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mStartApplication = new StartApplication();
		mDataBaseHelper = new DataBaseHelper(getActivity());
		mConnectionDetector = new ConnectionDetector(getActivity());
		listDataChild = new HashMap<>();
		listDataHeader = new ArrayList<>();
		// An unset preference gives "0"; GetPrograms and LoadigPrograms may later overwrite
		// mUserId with the shared user id.
		mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mControllerId = PreferenceConnector.readString(getActivity(),
				"controllerId", "0");
	}

	private void clickEvents() {
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				// Recorded before the check so the zone callbacks and doCollapseProgram know which
				// program was opened.
				mGroupPosition = groupPosition;
				if (listDataHeader.get(groupPosition).equals(
						"COMMON ID SETTINGS")) {
					Intent intent = new Intent(getActivity(),
							CommonIdSetting.class);
					startActivity(intent);
					// Returning true consumes the click, so the COMMON ID SETTINGS header, whose
					// child list is empty, opens its own screen and never expands.
					return true;
				}
				return false;
			}
		});
		
		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				mCommonMethods.setDynamicHeight(mExpandableListView);
			}
		});

		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// Kept per listener so at most one program stays expanded: opening header 1 and then
			// header 3 collapses 1. Each expand or collapse recomputes the list height through
			// setDynamicHeight because the visible row count changes.
			int lastExpandedPosition = -1;
			@Override
			public void onGroupExpand(int groupPosition) {
				if (lastExpandedPosition != -1
						&& groupPosition != lastExpandedPosition) {
					mExpandableListView.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
				mCommonMethods.setDynamicHeight(mExpandableListView);
			}
		});
	}

	ProgramExpListAdapter.ProgramCallBack programCallBack;

	private class GetPrograms extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
			API_TYPE = API_GET_PROGRAMS;
		}

		@Override
		protected Void doInBackground(String... params) {
			// A shared controller is listed under the owner's id stored as shareUserId, which
			// replaces the mUserId field and stays there for later calls.
			if (PreferenceConnector.readString(getActivity(), "controllerType",
					"OWN").equals("OWN")) {
				mServiceConnector.getProgramList(mUserId, mControllerId);
			} else {
				mUserId = PreferenceConnector.readString(getActivity(),
						"shareUserId", "0");
				mServiceConnector.getProgramList(mUserId, mControllerId);
			}
			return null;
		}
	}

	@Override
	public void callbackReturn(String result) {
		// Replies are ignored unless API_TYPE is API_GET_PROGRAMS.
		if (API_TYPE == API_GET_PROGRAMS) {
			getPrograms(result);
		}
	}

	int mGroupPosition = 0;

	private void getPrograms(String result) {
		// New collections each time, so a reload never appends to the previous headers.
		listDataChild = new HashMap<>();
		listDataHeader = new ArrayList<>();
		JSONObject json;
		try {
			json = new JSONObject(result);
			int code = json.getInt(mStartApplication.code);
			String message = json.getString(mStartApplication.message);
			switch (code) {
			case 200:
				String mData = json.getString(mStartApplication.data);
				    // The dialog stays open here and LoadigPrograms dismisses it when done; every
				    // other branch dismisses it at once.
				    new LoadigPrograms().execute(mData);
				
				break;
			case 502:
				mProgressDialog.dismiss();
				mScrollView.setVisibility(View.GONE);
				noPrograms.setVisibility(View.VISIBLE);
				noPrograms.setText(message);
				break;

			default:
				mProgressDialog.dismiss();
				mScrollView.setVisibility(View.GONE);
				noPrograms.setVisibility(View.VISIBLE);
				noPrograms.setText(message);
				break;
			}
		} catch (JSONException e) {
			mProgressDialog.dismiss();
			mScrollView.setVisibility(View.GONE);
			noPrograms.setVisibility(View.VISIBLE);
			noPrograms.setText(e.getMessage());
		}
	}

	private class LoadigPrograms extends AsyncTask<String, Void, Boolean> {
		String errorMsg = "";
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isError = false;
			try {
				JSONArray mJsonArray = new JSONArray(params[0]);

				// HeaderCount is the index of the next header, so listDataHeader.get(HeaderCount)
				// right after an add returns the header just added.
				int HeaderCount = 0;
				for (int i = 0; i < mJsonArray.length(); i++) {
					JSONObject programObject = mJsonArray.getJSONObject(i);

					// An element with a COMMON ID SETTINGS key becomes a header with no children;
					// clicking that header opens CommonIdSetting.
					if (programObject.has("COMMON ID SETTINGS")) {
						listDataHeader.add("COMMON ID SETTINGS");
						ArrayList<HashMap<String, String>> commonIdList = new ArrayList<>();
						listDataChild.put(listDataHeader.get(HeaderCount),
								commonIdList);
						HeaderCount++;
					} else {
						String mProgramId = programObject
								.getString(mStartApplication.programId);
						String mProgramName = programObject
								.getString(mStartApplication.programName);
						// This local shadows the field with a value read from the same preference;
						// the zone sync below names ViewPrograms.this.mControllerId explicitly.
						String mControllerId = PreferenceConnector
								.readString(getActivity(), "controllerId", "0");
						isInternetPresent = mConnectionDetector
								.isConnectingToInternet();
						// Database writes happen only when online, so data that the offline path
						// read from the database is not written back to it.
						if (isInternetPresent) {
							boolean isProgramNameIsEmpty = false;
							if (PreferenceConnector.readString(getActivity(),
									"controllerType", "OWN").equals("OWN")) {
								isProgramNameIsEmpty = DataBaseHelper
										.verifyInsertProgramName(getActivity(),
												mProgramName, mUserId,
												mControllerId,
												Integer.valueOf(mProgramId), 0);
							} else {
								// This assigns the field mUserId, not a local, so the shared id
								// persists after the task ends.
								mUserId = PreferenceConnector.readString(
										getActivity(), "shareUserId", "0");

								isProgramNameIsEmpty = DataBaseHelper
										.verifyInsertProgramName(getActivity(),
												mProgramName, mUserId,
												mControllerId,
												Integer.valueOf(mProgramId), 0);
							}
							Log.i("Updated : ", isProgramNameIsEmpty + "");
						}

						String zoneList = programObject
								.getString(mStartApplication.zoneList);
						JSONArray zoneArray = new JSONArray(zoneList);
						listDataHeader.add(mProgramName);

						ArrayList<HashMap<String, String>> zoneListMap = new ArrayList<>();

						// A program with no zones still gets one placeholder child with ZoneId and
						// nodeID "0" and the literal name ZoneName, so its header has a row to
						// show.
						if (zoneArray.length() == 0) {
							HashMap<String, String> zonemap = new HashMap<>();
							zonemap.put("ZoneId", "0");
							zonemap.put("ZoneName", "ZoneName");
							zonemap.put("nodeID", "0");
							zonemap.put("ProgramName", mProgramName);
							zonemap.put("ProgramId", mProgramId);
							zoneListMap.add(zonemap);
							listDataChild.put(listDataHeader.get(HeaderCount),
									zoneListMap);
							HeaderCount++;
						} else {

							for (int j = 0; j < zoneArray.length(); j++) {
								HashMap<String, String> zonemap = new HashMap<>();
								String mZoneId = zoneArray.getJSONObject(j)
										.getString(mStartApplication.zoneId);
								String mZoneName = zoneArray.getJSONObject(j)
										.getString(mStartApplication.zoneName);
								String mNodeId = zoneArray.getJSONObject(j)
										.getString(mStartApplication.nodeId);
								zonemap.put("ZoneId", "" + mZoneId);
								zonemap.put("ZoneName", mZoneName);
								zonemap.put("nodeID", mNodeId);
								zonemap.put("ProgramName", mProgramName);
								zonemap.put("ProgramId", mProgramId);
								zoneListMap.add(zonemap);

								isInternetPresent = mConnectionDetector
										.isConnectingToInternet();
								if (isInternetPresent) {
									// This local shadows the field and reads user_id, so zones are
									// stored under the signed-in user even for a shared
									// controller, unlike the program name above.
									String mUserId = PreferenceConnector
											.readString(getActivity(),
													"user_id", "0");

									int zoneIndex = DataBaseHelper.isNodeAvailable(getActivity(), mUserId, mNodeId);
									// A zoneIndex of 0 skips storage, leaving the zone shown but
									// not written; otherwise ifZoneExists decides between
									// inserting and updating the row for this user, controller,
									// program and node.
									if (zoneIndex != 0) {
										if (mDataBaseHelper.ifZoneExists(
												getActivity(), mUserId,
												ViewPrograms.this.mControllerId, mProgramId,
												mNodeId) == 0) {
											mDataBaseHelper
													.addPrograms(getActivity(),
															mUserId,
															ViewPrograms.this.mControllerId,
															mProgramId, mNodeId,
															mZoneId, mZoneName,
															zoneIndex);
										} else {
											mDataBaseHelper
													.updatePrograms(getActivity(),
															mUserId,
															ViewPrograms.this.mControllerId,
															mProgramId, mNodeId,
															mZoneId, mZoneName,
															zoneIndex);
										}
									}
								}
							}
							listDataChild.put(listDataHeader.get(HeaderCount),
									zoneListMap);
							HeaderCount++;
						}
					}
				}
			} catch (JSONException e) {
				// A parse error stops the loop; headers added so far stay in the collections, but
				// onPostExecute hides the list and shows errorMsg.
				errorMsg = e.getMessage();
				isError = true;
			}
			return isError;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result) {
				mProgressDialog.dismiss();
				mScrollView.setVisibility(View.GONE);
				noPrograms.setVisibility(View.VISIBLE);
				noPrograms.setText(errorMsg);
			} else {
				mProgramExpListAdapter = new ProgramExpListAdapter(getActivity(), programCallBack, listDataHeader,
						listDataChild);
				mExpandableListView.setAdapter(mProgramExpListAdapter);
				mCommonMethods.setDynamicHeight(mExpandableListView);
				// programTab is written only after a successful load.
				PreferenceConnector.writeString(getActivity(), "programTab",
						"PROGRAM_TAB");
				mScrollView.setVisibility(View.VISIBLE);
				noPrograms.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Offline path: the string the database returns is handed to callbackReturn on the main thread
	 * and parsed exactly like a service reply.
	 */
	private class OffLinePrograms extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_GET_PROGRAMS;
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
		}

		@Override
		protected String doInBackground(String... params) {
			String responseValues = DataBaseHelper.getPrograms(getActivity(),
					mUserId, mControllerId);
			return responseValues;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callbackReturn(result);
		}
	}
	
	String mUserId = "";
	String mControllerId = "";
	boolean isInternetPresent = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == API_REQUEST_CODE) {
			if (resultCode == getActivity().RESULT_OK) {
				// Reloads through getPrograms(), so the controller flag and connectivity are
				// checked again.
				getPrograms();
			}
		}
	}
}
