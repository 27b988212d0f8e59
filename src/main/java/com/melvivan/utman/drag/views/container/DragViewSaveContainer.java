/*
 * Provides a fixed panel for saving the current key mapping under a title and description, and for
 * browsing and deleting the saved mappings of one device type. setDevice fills the list from the
 * KeysMapManager's custom params, keeping only that device's entries, and puts a numbered default
 * title into the title hint. Tapping a list entry copies its title and device icon into the form.
 * Pressing save writes nothing itself: it packs the title and description into a MessageBus
 * message for a receiver to handle. A delete runs on a worker thread and then posts back through
 * the handler to update the adapter and notify OnDataDelListener, while hide closes the keyboard
 * and reports to OnExitListener.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.FloatUtils;
import com.melvivan.base.utils.KeyboardUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.beans.NetResult;
import com.melvivan.utman.drag.KeysMapManager;
import com.melvivan.utman.drag.adapter.ConfigLoadSaveAdapter;
import com.melvivan.utman.drag.bus.MessageBus;
import com.melvivan.utman.drag.manager.WrapContentLinearLayoutManager;
import com.melvivan.utman.drag.rules.FloatBall;
import com.melvivan.utman.drag.views.base.DragView;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.util.TouchParamsUtils;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存菜单
 */
public class DragViewSaveContainer extends DragView implements View.OnClickListener {

    private static final String logTag = "DragViewSaveContainer";

    /**
     * Assigned only in createView and read by initViews; it has no field initializer, so a value
     * stored while the superclass constructor runs is kept.
     */
    private View rootView;
    private EditText titleEdit;
    private EditText descEdit;
    private ImageView typeIcon;

    private RecyclerView loadListView;
    private ConfigLoadSaveAdapter loadSaveAdapter;
    private OnExitListener exitListener;
    private OnDataDelListener dataDelListener;
    /**
     * Created in the constructor with no Looper argument, so it posts to the looper of the thread
     * that built this view; the delete worker uses it to get back to that thread.
     */
    private Handler handler;

    /**
     * Set only by the constructor and sent as the device value by both upload branches; setDevice
     * filters by its own argument and leaves this field unchanged.
     */
    private int device;
    /**
     * Holds the RxJava subscriptions made by uploads so that onDetachedFromWindow can cancel them
     * all at once.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Shared with loadSaveAdapter. setDevice refills it and the delete flow removes from it by
     * index, so its order has to match the adapter's rows.
     */
    List<ParamsFileBean> fileList;
    private ParamsBean paramsBean;
    private ParamsFileBean selectedBean;
    private KeysMapManager dragManager;

    public DragViewSaveContainer(Context context, KeysMapManager manager, ParamsBean paramsBean, int device) {
        super(context);
        this.paramsBean = paramsBean;
        this.device = device;
        dragManager = manager;
        handler = new Handler();
        setNeedInterceptTouchEvent(false);
        // initViews looks up every child on rootView, so it can only run once createView has
        // produced the layout.
        initViews();
    }

    @Override
    protected View createView(Context context) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root element are
        // ignored and the DragView decides the size.
        rootView = LayoutInflater.from(context).inflate(R.layout.dragv_setting_save, null);
        return rootView;
    }

    private void initViews() {
        typeIcon = rootView.findViewById(R.id.data_type_icon);
        titleEdit = rootView.findViewById(R.id.feedback_contact_edit);
        descEdit = rootView.findViewById(R.id.config_file_desc_edit);
        rootView.findViewById(R.id.save_btn).setOnClickListener(this);
        rootView.findViewById(R.id.config_exit_btn).setOnClickListener(this);

        loadListView = rootView.findViewById(R.id.config_load_list_view);

        Button uploadBtn1 = rootView.findViewById(R.id.upload_mapping);
        uploadBtn1.setOnClickListener(this);
        Button uploadBtn2 = rootView.findViewById(R.id.upload_tv_mapping);
        uploadBtn2.setOnClickListener(this);

        // 隐藏上传按钮
        uploadBtn1.setVisibility(GONE);
        uploadBtn2.setVisibility(GONE);

        fileList = new ArrayList<>();

        loadSaveAdapter = new ConfigLoadSaveAdapter(getContext(), fileList);
        loadSaveAdapter.setRecyclerView(loadListView);
        loadListView.setAdapter(loadSaveAdapter);
        loadListView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        loadSaveAdapter.setOnItemClickListener(new ConfigLoadSaveAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ParamsFileBean bean) {
                // Copies the picked entry's device icon and title into the form, so a following
                // save uses that title unless the user edits it.
                typeIcon.setImageResource(KeysMapToolBar.getDevIconRes(bean.device));
                titleEdit.setText(bean.title);
                selectedBean = bean;
                Logger.d(logTag, "uploadbean:" + selectedBean);
            }
        });

        loadSaveAdapter.setOnDeleteListener(new ConfigLoadSaveAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position, final ParamsFileBean bean) {
                // The removal runs on a new thread. The adapter row removal and the listener call
                // are posted back through handler rather than made from this thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // indexOf compares with equals and returns -1 when nothing matches. A null
                        // bean, or one no longer in fileList, only marks the delete as finished
                        // and removes nothing.
                        final int idx = fileList.indexOf(bean);
                        if (bean == null || idx == -1) {
                            Logger.i(logTag, "CANNOT FIND the del bean %s.", bean == null ? "null" : bean.title);
                            loadSaveAdapter.setDeleteFinished(true);
                        } else {
                            // Removed from the manager first and from fileList second. idx is
                            // captured before either removal, so the posted runnable targets the
                            // same adapter row.
                            dragManager.removeParams(bean);
                            fileList.remove(idx);

                            // 发送删除的回调
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dataDelListener != null) {
                                        dataDelListener.onDataDeleted(bean.title);
                                    }

                                    // Uses the index found before removal. For example, deleting
                                    // the third row (idx 2) removes adapter row 2 and notifies
                                    // that position; setDeleteFinished(true) then marks the delete
                                    // as done.
                                    loadSaveAdapter.removeItem(idx);
                                    loadSaveAdapter.notifyItemRemoved(idx);
                                    loadSaveAdapter.setDeleteFinished(true);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * 获取默认名称
     */
    private String buildDefaultName(List<ParamsFileBean> fileList) {
        // Computes D(max+1), where D is the default-name string. For example, titles D(2) and D(7)
        // give suffixes 2 and 7 and the name D(8); with no matching title, maxSuffix stays 0 and
        // the name is D(1).
        String defName = getContext().getString(R.string.dragv_config_save_default_name);
        List<Integer> suffixes = new ArrayList<>();
        for (ParamsFileBean fileBean : fileList) {
            // A title must be longer than D plus one char. For D(12), the substring runs from
            // D.length()+1 to length()-1 and yields 12, skipping the bracket after D and the last
            // char.
            if (fileBean.title.startsWith(defName) && fileBean.title.length() > defName.length() + 1) {
                String suffix = fileBean.title.substring(defName.length() + 1, fileBean.title.length() - 1);
                Logger.i(logTag, "existed default name, suffix:%s.", suffix);

                // Only suffixes that FloatUtils.isNumeric accepts are parsed, so a title such as
                // D(a) adds no number.
                if (FloatUtils.isNumeric(suffix)) {
                    suffixes.add(Integer.parseInt(suffix));
                }
            }
        }

        int maxSuffix = 0;
        if (suffixes.size() > 0) {
            maxSuffix = Collections.max(suffixes);
        }
        // A fixed locale keeps %d in ASCII digits, whatever the device locale is.
        return String.format(Locale.CHINA, "%s(%d)", defName, maxSuffix + 1);
    }

    public void setDevice(int device) {
        typeIcon.setImageResource(KeysMapToolBar.getDevIconRes(device));
        // The hint is built from the custom params of every device, before filtering, so the
        // numbering continues across device types.
        List<ParamsFileBean> list = dragManager.getCustomParams();
        titleEdit.setHint(buildDefaultName(list));
        fileList.clear();
        // Only entries whose device equals the argument go into fileList, which is cleared first
        // so the list is never appended twice.
        for (ParamsFileBean bean : list) {
            if (bean.device == device) {
                fileList.add(bean);
            }
        }

        loadSaveAdapter.updateData(fileList, true);
    }

    public void setOnExitListener(OnExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void setOnDataDelListener(OnDataDelListener dataDelListener) {
        this.dataDelListener = dataDelListener;
    }

    private void getNetData() {
        JSONObject jsonObject = new JSONObject();
        JSONObject pagination = new JSONObject();
        JSONObject filters = new JSONObject();
        try {
            jsonObject.put("session", "");
            pagination.put("page", 1);
            pagination.put("page_size", 1000);
            filters.put("type", 1);
            filters.put("device", device);
            filters.put("pkg", FloatBall.getCurrentMapName());
            filters.put("desc", ScreenUtils.getScreenInfo(getContext(), true));
            jsonObject.put("pagination", pagination);
            jsonObject.put("filters", filters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = jsonObject.toString();
        final PostRequest builder = OkHttpUtils.post("http://203.0.113.10:9099/?r=api/b/touch/query")
                .readTimeOut(5000L).params("body", body, new boolean[0]);
        builder.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call httpCall, Response httpResponse) {
                Logger.d("映射下载:", "=============" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("error") == 0) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        List<ParamsFileBean> fileBeans = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ParamsFileBean paramsFileBean = new ParamsFileBean();
                            paramsFileBean.params = jsonArray.getJSONObject(i).getString("config");
                            paramsFileBean.touchid = jsonArray.getJSONObject(i).getInt("touchid");
                            paramsFileBean.device = jsonArray.getJSONObject(i).getInt("device");
                            paramsFileBean.title = jsonArray.getJSONObject(i).getString("name");
                            fileBeans.add(paramsFileBean);
                        }
                        fileList.clear();
                        fileList.addAll(fileBeans);
                        loadSaveAdapter.updateData(fileList, true);
                    } else {
                        fileList.clear();
                        loadSaveAdapter.updateData(fileList, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call httpCall, Response httpResponse, Exception e) {
                super.onError(httpCall, httpResponse, e);
                Logger.e("映射下载:", "===========e==" + e.toString());
                Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_abnormality), Toast.LENGTH_SHORT).show();
                fileList.clear();
                loadSaveAdapter.updateData(fileList, true);
            }
        });
    }

    public void show() {
        // bringToFront moves this view to the end of its parent's child list, so it draws above
        // its siblings.
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void hide() {
        // Hides the panel first, then closes the soft keyboard through titleEdit, then calls the
        // exit listener if one is set.
        setVisibility(GONE);
        KeyboardUtils.hideKeyboard(getContext(), titleEdit);
        if (exitListener != null) {
            exitListener.onExit();
        }
    }

    /**
     * 对保存的监听
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn) {
            // Save only dispatches a message with what = 5 and a Bundle through MessageBus;
            // whichever receiver handles that code does the saving.
            MessageBus.Message2 message = new MessageBus.Message2();
            message.what = 5;
            Bundle b = new Bundle();
            String title = titleEdit.getText().toString();
            // An empty title falls back to the hint, which setDevice fills with the numbered
            // default from buildDefaultName.
            if (TextUtils.isEmpty(title)) {
                title = titleEdit.getHint().toString();
            }
            // A whitespace-only title such as three spaces trims to empty and is sent as null. A
            // title such as " A " is sent untrimmed, with its spaces.
            b.putString("title", title.trim().equals("") ? null : title);
            b.putString("save_data_description", descEdit.getText().toString());
            message.data = b;
            MessageBus.getInstance().dispatch(message);
        } else if (v.getId() == R.id.config_exit_btn) {
            hide();
        } else if (v.getId() == R.id.upload_mapping) {
            String title = titleEdit.getText().toString();
            if (TextUtils.isEmpty(title)) {
                title = titleEdit.getHint().toString();
            }

            String titleUpload = title.trim().equals("") ? null : title;
            // The mapping is serialized to JSON with Gson and uploaded on the io scheduler. The
            // result and any error are shown on the main thread, and the subscription goes into
            // disposables.
            Disposable disposable = NetManager.getInstance().getApiService().uploadPlay(
                    titleUpload, FloatBall.getCurrentMapName(), device,
                    new Gson().toJson(paramsBean), TouchParamsUtils.getScreenRatio(getContext()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<HjNetData<NetResult>>) data -> showUploadResult(data),
                            (Consumer<Throwable>) error -> showUploadError(error)
                    );
            disposables.add(disposable);
        } else if (v.getId() == R.id.upload_tv_mapping) {
            // Builds a body that holds an empty session and a data object with package, Gson
            // config, screen info, device, title, description and type 1. It posts that body as
            // the form field "body".
            JSONObject jsonObject = new JSONObject();
            JSONObject mapData = new JSONObject();
            String title = titleEdit.getText().toString();
            if (TextUtils.isEmpty(title)) {
                title = titleEdit.getHint().toString();
            }

            String titleUpload = title.trim().equals("") ? null : title;
            try {
                jsonObject.put("session", "");
                FloatBall.getInstance(getContext());
                mapData.put("pkg", FloatBall.getCurrentMapName());
                mapData.put("config", new Gson().toJson(paramsBean));
                mapData.put("screenid", ScreenUtils.getScreenInfo(getContext(), true));
                mapData.put("device", device);
                mapData.put("name", titleUpload);
                mapData.put("desc", descEdit.getText().toString());
                mapData.put("type", 1);
                jsonObject.put("data", mapData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final PostRequest builder = OkHttpUtils.post("http://203.0.113.10:9099/?r=api/b/touch/add")
                    .params("body", jsonObject.toString(), new boolean[0]);
            builder.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call httpCall, Response httpResponse) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // An error field of 0 in the reply counts as success. A reply that is not
                        // JSON, or has no error field, only prints the stack trace and shows
                        // nothing.
                        if (jsonObject.getInt("error") == 0) {
                            Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_failure), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call httpCall, Response httpResponse, Exception e) {
                    super.onError(httpCall, httpResponse, e);
                    Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_abnormality), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showUploadResult(HjNetData netResultHjNetData) {
        Logger.d(logTag, "netResultHjNetData:%s", netResultHjNetData);
        // On failure, the server's own message is shown instead of a fixed failure string.
        if (netResultHjNetData.isOK()) {
            Toast.makeText(getContext(), R.string.DragViewSaveContainer_upload_success,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), netResultHjNetData.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showUploadError(Throwable error) {
        // Shows a fixed error message and also reports the throwable to GlobalExceptionHelper.
        Toast.makeText(getContext(), R.string.drag_upload_touch_data_error, Toast.LENGTH_SHORT).show();

        GlobalExceptionHelper.getInstance().reportError(error);
    }

    @Override
    protected void onAttachedToWindow() {
        // The drag callback hears onShow before the base class handles the attach.
        if (dragCallback != null) {
            dragCallback.onShow();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (dragCallback != null) {
            dragCallback.onHide();
        }
        // clear disposes every pending upload subscription so that no result Toast fires after
        // detach, and leaves the container able to take new subscriptions if it is attached again.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    /**
     * All four capability flags return false, so this panel cannot be moved, resized, rotated or
     * collapsed.
     */
    @Override
    protected boolean isMovable() {
        return false;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected boolean isRotatable() {
        return false;
    }

    @Override
    protected boolean isCollapsible() {
        return false;
    }

    /**
     * Fired from hide(); DragViewSettingContainer also uses this type for its close button.
     */
    public interface OnExitListener {
        void onExit();
    }

    /**
     * Receives the title of a deleted entry; it is called from the runnable posted to handler.
     */
    public interface OnDataDelListener {
        void onDataDeleted(String title);
    }
}
