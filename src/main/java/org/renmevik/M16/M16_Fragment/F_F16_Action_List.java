/*
 * Collects a hospital and a patient number, then starts either a camera session or an album upload
 * for them. The hospital comes from a spinner and the patient number is typed in or scanned. List
 * row 0 asks for camera permission with code 777, which leads to presenter.checkFile and then
 * checkFileTaskPostExecute. That step offers to resend earlier uploads through the MyUpload
 * service before opening M16_CameraView. Row 1 uses code 999, marks "Pre.File.Upload.Again" and
 * opens the album; the pick returns through onActivityResult, and every ending of that flow sends
 * "Ready.File.Upload.Again". Tapping the image uses code 0 to scan a barcode, and handleScanResult
 * may replace the value with a chart number from WS311.
 */
package org.renmevik.M16.M16_Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.renmevik.M16.F_F16_Action_Adapter;
import org.renmevik.M16.ItemDecorationAlbumColumns;
import org.renmevik.M16.M16_CameraView;
import org.renmevik.M16.M16_Model.SharedData;
import org.renmevik.M16.M16_Model.UploadResult;
import org.renmevik.M16.M16_Presenter.F_F16_ActionListContract;
import org.renmevik.M16.M16_Presenter.F_F16_ActionListPresenter;
import org.renmevik.M16.MyUpload;
import org.renmevik.M16.WebService_M16;
import org.renmevik.imageupload.R;
import org.renmevik.util.CCommon;
import org.renmevik.util.GeneralContract;
import org.renmevik.util.PermissionPresenter;
import org.renmevik.util.SharedPreferencesHelper;
import org.renmevik.util.view.DialogHelper;

public class F_F16_Action_List extends Fragment implements View.OnClickListener, F_F16_ActionListContract.IView {

    /**
     * Both start from the fragment arguments; hospitalID is later overwritten whenever the spinner
     * reports a selection, and both are passed on to the camera screen and the album upload.
     */
    public String idNumber = "";
    public String hospitalID = "";

    /**
     * Used only by the background WS311 lookup in handleScanResult; it is built in onCreate, so it
     * exists before any scan result can arrive.
     */
    public WebService_M16 webService_m16;

    /**
     * The keys "HospitalID" and "IDNumber" must match the ones read back in onCreate, or the
     * fragment starts with empty IDs.
     */
    public static F_F16_Action_List newInstance(String hospitalID, String idNumber) {
        F_F16_Action_List fragment = new F_F16_Action_List();
        Bundle bundle = new Bundle();
        bundle.putString("HospitalID", hospitalID);
        bundle.putString("IDNumber", idNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Filled in onAttach only when the host activity implements PermissionView; if it stays null,
     * onCreate creates no permissionPresenter, and the camera, album and scan taps do nothing on
     * API 23 and above.
     */
    public GeneralContract.PermissionView permissionView;
    public PermissionPresenter permissionPresenter;
    public F_F16_ActionListPresenter presenter;
    public ListView listView;
    public Snackbar mSnackbar;
    public RecyclerView mRecycler;
    public BottomSheetDialog bottomSheetDialog;

    public EditText et_pat;
    public ImageView img;
    public Spinner mSpinner;
    /**
     * mHospitalNames and mLocIDs are parallel arrays: spinner position i shows name i and selects
     * hospital ID mLocIDs[i], so both resources must keep the same order and length.
     */
    public String[] mHospitalNames;
    public String[] mLocIDs;

    /**
     * Runs after onAttach, so permissionView is already known here; bindView needs getActivity,
     * which is set by this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idNumber = getArguments().getString("IDNumber");
            hospitalID = getArguments().getString("HospitalID");
        }
        bindView();
        presenter = new F_F16_ActionListPresenter(getActivity(), this);
        if (permissionView != null) {
            permissionPresenter = new PermissionPresenter(new WeakReference<>(getActivity()), permissionView);
        }
        // These arrays must be loaded before onCreateView, because setAdapter builds the spinner
        // from them.
        mHospitalNames = getResources().getStringArray(R.array.hospitalNames);
        mLocIDs = getResources().getStringArray(R.array.hospitalLocIDs);
        webService_m16 = new WebService_M16(requireContext());
    }

    /**
     * Cancels the presenter's tasks, then drops the permission references set in onAttach and
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancelAllTask();
        }
        if (permissionPresenter != null) {
            permissionPresenter = null;
        }
        if (permissionView != null) {
            permissionView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // mSnackbar is only created in onActivityCreated, so when this first runs it passes a
            // null snackbar to trySnackbar; onActivityCreated calls it again once it exists.
            setHeaderRight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        View rootView = inflater.inflate(R.layout.m16_f_16_action_list, container, false);
        listView = rootView.findViewById(R.id.listView);
        et_pat = rootView.findViewById(R.id.et_pat);
        img = rootView.findViewById(R.id.img);
        mSpinner = rootView.findViewById(R.id.spinner);
        if (img != null) {
            img.setOnClickListener(this);
        }
        try {
            setAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Wires the action list and the hospital spinner. Row 0 is the camera flow (777) and row 1 the
     * album flow (999); other rows are ignored.
     */
    public final void setAdapter() throws Exception {
        if (listView != null) {
            F_F16_Action_Adapter adapter = new F_F16_Action_Adapter(getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((adapterView, view, position, id) -> {
                if (position == 0) {
                    // From API 23 camera access is a runtime permission, so the request goes
                    // through permissionPresenter with the same code; older devices grant it at
                    // install and go straight to goActionFromParent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (permissionPresenter != null) {
                            permissionPresenter.requestCameraPermission(777);
                        }
                    } else {
                        goActionFromParent(777);
                    }
                } else if (position == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (permissionPresenter != null) {
                            permissionPresenter.requestCameraPermission(999);
                        }
                    } else {
                        goActionFromParent(999);
                    }
                }
            });
        }
        if (mSpinner != null) {
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getContext(), R.layout.hospital_spinner_item, mHospitalNames);
            mSpinner.setAdapter(mAdapter);
            // Preselects the entry whose location ID equals the incoming hospitalID. With IDs
            // {"A","B"} and hospitalID "B", index 1 is selected; an unknown ID gives -1 and keeps
            // the first entry.
            if (!TextUtils.isEmpty(hospitalID)) {
                List<String> idList = Arrays.asList(mLocIDs);
                int index = idList.indexOf(hospitalID);
                if (index >= 0) {
                    mSpinner.setSelection(index);
                }
            }
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A Spinner also reports its initial selection, so hospitalID ends up as the
                    // ID at the selected position even when the incoming ID was not in the list.
                    hospitalID = mLocIDs[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Action 0 launches a barcode scan limited to CODE_39 and QR_CODE, and its result returns
     * through onActivityResult's default branch. Any other action first requires a non-blank
     * patient number.
     */
    public void goActionFromParent(int action) {
        if (action == 0) {
            String[] barcodeFormats = {"CODE_39", "QR_CODE"};
            CCommon.Scan.ScanCustom(getActivity(), barcodeFormats);
        } else {
            //check empty
            if (checkField()) {
                goNext(action);
            }
        }

    }

    /**
     * Reads the upload account from the "SP_UploadAccount" preferences and shows the "logout"
     * snackbar only when the account is non-null and non-empty.
     */
    public final void setHeaderRight() throws Exception {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity(),
                "SP_UploadAccount");
        String uploadAccount = sharedPreferencesHelper.getUploadAccount();

        if (uploadAccount != null && !uploadAccount.equals("")) {
            CCommon.trySnackbar(mSnackbar, "logout");
        }
    }

    /**
     * Code 777 checks for earlier files, and its answer arrives in checkFileTaskPostExecute. Code
     * 999 marks the album flow as started before opening the album. Any other code does nothing.
     */
    public final void goNext(int action) {
        switch (action) {
            case 777: {
                presenter.checkFile(getActivity(), false);
                break;
            }
            case 999: {
                try {
                    // This "Pre" marker is paired with a "Ready.File.Upload.Again" on every ending
                    // of the album flow: cancel, no data, no paths, no storage, or upload
                    // finished.
                    presenter.sendAction(getActivity(), "Pre.File.Upload.Again");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                presenter.getAlbums();
                break;
            }
        }
    }

    /**
     * Builds the bottom sheet once in onCreate: a four-column vertical photo grid whose item
     * decoration gets the list spacing and the screen width in pixels.
     */
    public final void bindView() {
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.m16_i02_photo_list, null, false);
        if (sheetView != null) {
            mRecycler = sheetView.findViewById(R.id.recyclerView);
            mRecycler.setLayoutManager(new GridLayoutManager(mRecycler.getContext(), 4, GridLayoutManager.VERTICAL, false));

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidthPx = displayMetrics.widthPixels;
            mRecycler.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen.photos_list_spacing), screenWidthPx));

        }

        // The dialog is created even if inflation returned null, but then it gets no content view.
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        if (sheetView != null) {
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setContentView(sheetView);
        }
    }

    /**
     * With a non-empty result list, asks whether to send those files. "Yes" starts one MyUpload
     * service per result with UploadFlag 0, and "No" skips them. On both answers, and with no
     * results, "Ready.File.Upload.Again" is sent and the camera opens.
     */
    @Override
    public void checkFileTaskPostExecute(Context context, final List<UploadResult> resultList) {
        if (resultList != null && resultList.size() > 0) {
            final DialogHelper dialogHelper = new DialogHelper(context);
            dialogHelper.create("",
                    getString(R.string.Upload_Msg_02),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // An exception partway stops the loop, so the remaining results
                                // get no service start; the finally block still sends the ready
                                // action and opens the camera.
                                for (UploadResult result : resultList) {

                                    Intent intent = new Intent(getActivity(), MyUpload.class);
                                    intent.putExtra(SharedData.FilePath, result.filePath);
                                    intent.putExtra("HospitalID", result.hospitalID);
                                    intent.putExtra("IDNumber", result.useridno);
                                    intent.putExtra("PatNumber", result.ptchtno);
                                    intent.putExtra("UploadFlag", 0);
                                    getActivity().startService(intent);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                goTakePicture();
                            }

                        }
                    },
                    R.string.Upload_UploadConfirm_Yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            goTakePicture();
                        }
                    },
                    R.string.Upload_UploadConfirm_No,
                    null,
                    0,
                    0
            );
        } else {
            try {
                presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
            } catch (Exception e) {
                e.printStackTrace();
            }
            goTakePicture();
        }
    }

    @Override
    public void onUploadPublicAlbumFinish() {
        try {
            presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CCommon.trySnackbar(mSnackbar, getString(R.string.Upload_Msg_03));
    }

    /**
     * Passes the trimmed patient number, idNumber and the hospitalID currently chosen in the
     * spinner to the camera activity; et_pat must already be bound by onCreateView.
     */
    public final void goTakePicture() {
        Intent mIntent = new Intent(getActivity(), M16_CameraView.class);
        mIntent.putExtra("PatNumber", et_pat.getText().toString().trim());
        mIntent.putExtra("IDNumber", idNumber);
        mIntent.putExtra("HospitalID", hospitalID);
        startActivity(mIntent);
    }

    /**
     * Returns true only when the trimmed patient number is non-empty. For "  " it returns false
     * and shows the field's hint as the message; with no field it shows "Null".
     */
    public final boolean checkField() {
        if (et_pat != null) {
            if (!et_pat.getText().toString().trim().equals("")) {
                return true;
            } else {
                CCommon.trySnackbar(mSnackbar, et_pat.getHint().toString());
                return false;
            }
        } else {
            CCommon.trySnackbar(mSnackbar, "Null");
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Code 0 is the scan action in goActionFromParent, so tapping the image asks for the
        // camera before scanning.
        if (v.getId() == R.id.img) {
            if (permissionPresenter != null) {
                permissionPresenter.requestCameraPermission(0);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try
        {
            // Fails when the host activity does not implement PermissionView; the error is only
            // logged, and permissionView stays null.
            permissionView = (GeneralContract.PermissionView) context;
        }
        catch (Exception ignored)
        {
            Log.e("permissionPresenter", "permissionPresenter cannot cast context");
        }
    }

    /**
     * The snackbar needs the fragment's view, which exists only after onCreateView, so it is
     * created here and the header check is repeated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            mSnackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT);
            try {
                setHeaderRight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (resultCode) {
            case Activity.RESULT_OK: {
                // Parsed before the request-code switch so the default branch can read the barcode
                // contents.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                        resultCode, intent);
                if (intent == null) {
                    // A RESULT_OK with no intent carries no data, so nothing is done but ending
                    // an album pick's "Pre.File.Upload.Again".
                    if (requestCode == 999) {
                        presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
                    }
                    break;
                }
                switch (requestCode) {
                    // Any code other than 999 is taken as a barcode scan; a null parse result
                    // means the request was not a scan and is ignored.
                    default: {
                        // barcode scan result
                        if (result != null) {
                            handleScanResult(result.getContents());
                        }
                        break;
                    }
                    case 999: {

                        List<String> pathArr = new ArrayList<>();

                        // Without storage nothing is read; the album flow is closed and an error
                        // snackbar is shown.
                        if (presenter.hasSdcard()) {
                            ClipData clipData = intent.getClipData();
                            Uri imageUri = intent.getData();

                            // A single pick arrives in getData and a multi-pick in ClipData.
                            // Selecting 3 images gives 3 paths; an item whose URI or path lookup
                            // throws is skipped and the rest are kept.
                            if (clipData == null) {
                                if (imageUri != null) {
                                    pathArr.add(presenter.getPath(getActivity(), imageUri));
                                }
                            } else {
                                int itemCount = clipData.getItemCount();
                                if (itemCount > 0) {
                                    for (int i = 0; i < itemCount; i++) {
                                        try {
                                            Uri uri = clipData.getItemAt(i).getUri();
                                            pathArr.add(presenter.getPath(getActivity(), uri));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                }
                            }


                            // pathArr is never null here; an empty list means nothing usable was
                            // picked, so the flow is closed without uploading.
                            if (pathArr != null && pathArr.size() > 0) {
                                presenter.uploadAlbum(getActivity(), pathArr, hospitalID, idNumber, et_pat.getText().toString().trim());
                            } else {
                                presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
                            }


                        } else {
                            presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
                            CCommon.trySnackbar(mSnackbar, getString(R.string.Upload_Error_04));
                        }
                        break;
                    }
                }

                break;
            }
            // Cancelled or failed results need handling only for the album request, which must
            // still send its ready action.
            default: {

                if (requestCode == 999) {
                    presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
                }


                break;
            }
        }
    }

    /**
     * Shows the raw scanned value first. Only a 14-character value is sent to WS311 on a
     * background thread, and a non-empty reply replaces the field with the chart number. A
     * 10-character code stays as scanned.
     */
    public final void handleScanResult(String id) {
        if (et_pat != null) et_pat.setText(id);
        if (id.length() != 14) return;
        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            // Written by doInBackground and read by onPostExecute.
            public Exception exception;

            @Override
            public String doInBackground(String... strings) {

                try {
                    return webService_m16.WS311(hospitalID, strings[0]);
                } catch (Exception exception) {
                    this.exception = exception;
                    return null;
                }
            }

            @Override
            public void onPostExecute(String chartNo) {
                if (!TextUtils.isEmpty(chartNo)) {
                    et_pat.setText(chartNo);
                }

                // The exception is stored in doInBackground and shown here because dialogs must be
                // opened on the main thread; a fragment left in the meantime shows nothing.
                if (exception != null && isAdded()) {
                    alertError("Network", exception.getMessage());
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    /**
     * Dismissing the dialog clears the patient field, so the ID that failed the lookup is not left
     * there for the next action.
     */
    public final void alertError(String requestTag, String message) {
        new AlertDialog.Builder(requireContext())
                .setTitle(requestTag)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialog -> et_pat.setText(""))
                .show();
    }
}
