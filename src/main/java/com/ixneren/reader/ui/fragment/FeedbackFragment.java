/*
 * Runs a feedback form with a text field capped at 120 characters, optional phone and QQ fields,
 * and a grid of picked pictures. A submit tap checks the network, copies the selected pictures
 * from PictureManager into uploadPaths and posts work message 34. FeedbackHandler passes that
 * message to uploadFeedback, which submits everything and posts UI message 51 carrying the
 * server's code and msg. The UI side dismisses the loading view, and on code "0" it resets the
 * form and asks HelpCenterActivity to refresh. The host activity delivers picture picks through
 * onPictureSelected.
 */
package com.ixneren.reader.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.reader.picture.NonScrollGridView;
import com.ixneren.reader.picture.PictureManager;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.adapter.PictureGridAdapter;
import com.ixneren.reader.ui.util.SafeHandler;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题反馈  -- 代码原生
 *
 */
public class FeedbackFragment extends Fragment {
    /**
     * Kept across onCreateView calls so the layout is inflated once and typed text and pictures
     * survive a view rebuild.
     */
    private View rootView;
    private NonScrollGridView gridView;       //图片显示表格
    private TextView countText, pictureCountText;
    private EditText phoneEdit, qqEdit, contentEdit;
    private Button submitButton;
    private PictureGridAdapter imageAdapter;  //图片适配器
    /**
     * Rebuilt from PictureManager's selection on each submit tap; null until the first tap and
     * again after a reset.
     */
    private List<String> uploadPaths;         //图片路径,用于上传
    /**
     * The same list object is handed to the grid adapter, so paths added here appear after the
     * adapter is notified.
     */
    private List<String> picturePaths;        //图片路径,用于展示
    /**
     * Carries work message 34 and UI message 51 between the submit tap, the upload and the result
     * handling.
     */
    private FeedbackHandler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A second call reuses the cached view and skips initViews, so listeners and lists are not
        // created twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_feedback_native, null);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        handler = new FeedbackHandler(this);
        picturePaths = new ArrayList<>();
        gridView = (NonScrollGridView) rootView.findViewById(R.id.gridview);
        submitButton = (Button) rootView.findViewById(R.id.help_submit_button);
        contentEdit = (EditText) rootView.findViewById(R.id.edit_content);
        countText = (TextView) rootView.findViewById(R.id.txt_num);
        pictureCountText = (TextView) rootView.findViewById(R.id.txt_picture_num);
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_phone_number);
        qqEdit = (EditText) rootView.findViewById(R.id.edit_qq_number);
        // The starting counters match an empty form: 120 characters left and 0 pictures, the same
        // limit afterTextChanged uses.
        countText.setText(getActivity().getResources().getString(R.string.txt_help_input_num, "120"));
        pictureCountText.setText(getActivity().getResources().getString(R.string.txt_help_input_picture_num, "0"));
        imageAdapter = new PictureGridAdapter(getActivity(), picturePaths);
        gridView.setAdapter(imageAdapter);
        setListeners();
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("fbdev", "=========================");
                // When offline only the toast is shown; nothing is queued and no loading view
                // appears.
                if (DensityUtil.isNetworkAvailable(getActivity())) {
                    if (uploadPaths == null) {
                        uploadPaths = new ArrayList<String>();
                    }
                    // The list is filled anew from the selected pictures on every tap, so a
                    // second tap or a retry after a failed upload sends each picture once.
                    uploadPaths.clear();
                    uploadPaths.addAll(PictureManager.getSelectedPictures());
                    if (handler != null) {
                        // Message 34 goes through handleWorkMessage to handleUploadMessage and
                        // then uploadFeedback; the cast needs the host to be a LoadingActivity.
                        handler.sendEmptyWorkMessage(34);
                        ((LoadingActivity) getActivity()).showLoading();
                    }
                } else {
                    ToastUtil.show(getActivity().getString(R.string.comm_net_error));
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final int MAX_NUMBER = 120;
                // Truncates pasted or typed overflow; for example a 130-character paste loses
                // characters 120 to 129, the delete calls this watcher again, and the counter
                // shows 120 - 120 = 0.
                if (s.length() > MAX_NUMBER) {
                    s.delete(MAX_NUMBER, s.length());
                }
                int number = MAX_NUMBER - s.length();
                countText.setText(getActivity().getResources().getString(R.string.txt_help_input_num, String.valueOf(number)));
                // Submit is enabled only while there is content, so an empty form can't be sent.
                if (s.length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Re-binds the grid and updates the picture count from picturePaths; once no pictures remain
     * it also clears PictureManager's selection and drops uploadPaths.
     */
    public void refreshPictureView() {
        if (gridView != null && imageAdapter != null) {
            gridView.setAdapter(imageAdapter);
            pictureCountText.setText(getActivity().getString(R.string.txt_help_input_picture_num, picturePaths.size() + ""));
            imageAdapter.notifyDataSetChanged();
            if (picturePaths != null && picturePaths.size() == 0) {
                PictureManager.clearPictures();
                if (uploadPaths != null && !uploadPaths.isEmpty()) {
                    uploadPaths.clear();
                    uploadPaths = null;
                }
            }
        }
    }

    private void handleResultMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                // 51 is the only result message, and the loading view is dismissed first so every
                // outcome closes it.
                case 51:
                    ((LoadingActivity) getActivity()).dismissLoading();
                    Bundle bundle = msg.peekData();
                    if (bundle != null) {
                        // Only code "0" counts as success; the server's msg is toasted on success
                        // and failure alike whenever it is non-empty.
                        if (!TextUtils.isEmpty(bundle.getString("code")) && bundle.getString("code").equals("0")) {
                            resetForm();
                            ((HelpCenterActivity) getActivity()).refreshMyFeedback();
                        }
                        if (!TextUtils.isEmpty(bundle.getString("msg"))) {
                            ToastUtil.show(bundle.getString("msg"));
                        }
                    } else {
                        // A message without data comes from one of uploadFeedback's failure paths.
                        ToastUtil.show("反馈失败");
                    }
                    break;
            }
        }
    }

    private void handleUploadMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                // 34 is the only work message, sent by the submit button.
                case 34:
                    uploadFeedback();//上传图文信息
                    break;

            }
        }
    }


    /**
     * This runs on the work side of the handler. If the result is empty or not valid JSON, or the
     * call fails, message 51 is sent without data, which dismisses the loading view and reports
     * the failure.
     */
    private void uploadFeedback() {
        try {
            // Sends the picture paths together with the current text of the content, phone and QQ
            // fields; the reply is read as JSON with "code" and "msg".
            String result = PictureManager.submitFeedback(uploadPaths, contentEdit.getText().toString(),
                    phoneEdit.getText().toString(), qqEdit.getText().toString());
            if (!TextUtils.isEmpty(result)) {
                LogUtil.d("fbdev", "上传图文结果>>>>>>>>>>>>" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json != null) {
                        if (handler != null) {
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            // optString gives "" for a missing key, so a reply without code fails
                            // the success check and one without msg shows no toast.
                            bundle.putString("code", json.optString("code"));
                            bundle.putString("msg", json.optString("msg"));
                            msg.setData(bundle);
                            msg.what = 51;
                            handler.sendUiMessage(msg);
                        }
                    } else {
                        if (handler != null) {
                            handler.sendEmptyUiMessage(51);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyUiMessage(51);
                    }
                }
            } else if (handler != null) {
                handler.sendEmptyUiMessage(51);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyUiMessage(51);
            }
        }
    }

    /**
     * 处理选图返回的结果,添加图片并刷新
     */
    public void onPictureSelected(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry a URI and come from an album or camera request are
        // handled; anything else is ignored.
        if (data != null && data.getData() != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureManager.REQUEST_ALBUM:
                case PictureManager.REQUEST_CAMERA:
                    String path = PictureManager.getPathFromUri(getActivity().getApplicationContext(), data.getData());
                    // A path already in the list is skipped, so picking the same picture twice
                    // shows it once and causes no refresh.
                    if (picturePaths != null && !picturePaths.contains(path)) {
                        picturePaths.add(path);
                        refreshPictureView();
                    }
                    break;
            }
        }
    }

    /**
     * Clearing contentEdit runs the text watcher, which resets the counter to 120 and disables
     * submit; the final refresh shows the empty grid.
     */
    private void resetForm() {
        if (picturePaths != null && !picturePaths.isEmpty()) {
            picturePaths.clear();
        }
        if (uploadPaths != null && !uploadPaths.isEmpty()) {
            uploadPaths.clear();
            uploadPaths = null;
        }
        qqEdit.setText("");
        phoneEdit.setText("");
        contentEdit.setText("");
        PictureManager.clearPictures();
        refreshPictureView();
    }

    @Override
    public void onDestroy() {
        // Both lists are dropped and PictureManager's selection cleared, so a later feedback
        // screen starts with no pictures.
        super.onDestroy();
        if (picturePaths != null && !picturePaths.isEmpty()) {
            picturePaths.clear();
            picturePaths = null;
        }
        if (uploadPaths != null && !uploadPaths.isEmpty()) {
            uploadPaths.clear();
            uploadPaths = null;
        }

        if (handler != null) {
            handler.release();
        }
        PictureManager.clearPictures();
    }

    /**
     * Reaches the fragment through a soft reference, and both handlers do nothing once it is gone
     * or its activity is finishing.
     */
    public class FeedbackHandler extends SafeHandler {
        private SoftReference<FeedbackFragment> fragmentRef;

        public FeedbackHandler(FeedbackFragment fragment) {
            fragmentRef = new SoftReference<FeedbackFragment>(fragment);
        }

        @Override
        protected void handleWorkMessage(Message msg) {
            prepare();
            FeedbackFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment != null) {
                // A finishing activity stops the upload before it starts.
                if (fragment.getActivity().isFinishing()) {
                    return;
                }
                fragment.handleUploadMessage(msg);
            }
        }

        @Override
        protected void handleUiMessage(Message msg) {
            FeedbackFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment != null) {
                // A finishing activity skips result handling, so neither the toast nor the form
                // reset happens.
                if (fragment.getActivity().isFinishing()) {
                    return;
                }
                fragment.handleResultMessage(msg);
            }
        }

    }

}
