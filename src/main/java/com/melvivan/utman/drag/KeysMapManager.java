/*
 * Holds the key-mapping schemes for one game package: it loads the built-in and user-made schemes,
 * picks one for the connected device, turns on-screen drag views into a ParamsBean, and saves or
 * removes user schemes. loadParams fills defaultParams and customParams and picks currentParams
 * off the calling path, then reports through OnReadyListener. Saving goes saveParams to
 * storeParams to saveAll, which writes the custom list to disk and may then fetch an upload token
 * and send the file to Alibaba Cloud OSS. The iterating flag is shared by these save steps and
 * removeParams, and turns away list changes while a disk write runs.
 */
package com.melvivan.utman.drag;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.beans.KeysMapUploadOssTokenBean;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.views.container.KeysMapToolBar;
import com.melvivan.utman.exception.TouchDataException;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.touchservice.entity.PointBean;
import com.melvivan.utman.util.DeferredHolder;
import com.melvivan.utman.util.PreferenceHelper;
import com.melvivan.utman.util.ToastUtils;
import com.melvivan.utman.util.TouchParamsUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jdeferred.DoneCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 按键视图数据管理器
 */
public class KeysMapManager {
    private static final String TAG = "b";

    public interface OnReadyListener {
        void onReady(KeysMapManager manager);
    }

    private Context context;

    private Handler handler = new Handler();

    /**
     * When true, onParamsLoaded passes the freshly loaded params to saveBean after the ready
     * listener has run.
     */
    private boolean autoSave;

    private List<ParamsFileBean> defaultParams;//默认参数
    /**
     * A copy-on-write list, so storeParams can remove an entry inside its own for-each loop
     * without a ConcurrentModificationException, and readers iterate over a snapshot.
     */
    private CopyOnWriteArrayList<ParamsFileBean> customParams;//自定义参数

    private ParamsFileBean currentParams;//当前参数

    /**
     * Parsed form of currentParams.params, kept in step with it by setCurrentParams and
     * onParamsLoaded.
     */
    private ParamsBean paramsBean;//参数键值

    /**
     * Set only by loadParams; the save, remove and upload paths all use it, so they need a load to
     * have started first.
     */
    private String gamePkg;

    private String basePath;

    private OnReadyListener readyListener;

    /**
     * Collects the subscription of each OSS token request that saveAll starts.
     */
    private CompositeDisposable disposables;
    /**
     * True only while saveAll writes the scheme file and the last-used title; storeParams and
     * removeParams check it and skip their list changes while it is set.
     */
    private AtomicBoolean iterating = new AtomicBoolean(false);

    /**
     * No scheme data is loaded here, so the list getters return null until a loadParams result has
     * been applied.
     */
    public KeysMapManager(Context context, boolean autoSave) {
        this.context = context;
        this.autoSave = autoSave;
        disposables = new CompositeDisposable();
        initBasePath();
    }

    public List<ParamsFileBean> getDefaultParams() {
        return defaultParams;
    }

    public CopyOnWriteArrayList<ParamsFileBean> getCustomParams() {
        return customParams;
    }

    public ParamsFileBean getCurrentParams() {
        return currentParams;
    }

    /**
     * A null argument leaves everything unchanged. A scheme with null params replaces
     * currentParams but keeps the old paramsBean; getParamsBean then returns null for it anyway.
     */
    public void setCurrentParams(ParamsFileBean currentParams) {
        if (currentParams == null) {
            return;
        }
        this.currentParams = currentParams;
        if (this.currentParams.params != null) {
            this.paramsBean = new Gson().fromJson(this.currentParams.params, ParamsBean.class);
        }
    }

    /**
     * Returns null whenever the current scheme has no JSON, even if an earlier parse left
     * paramsBean set.
     */
    public ParamsBean getParamsBean() {
        if (currentParams == null || currentParams.params == null) {
            return null;
        }
        return paramsBean;
    }

    /**
     * 获取数据文件根目录
     */
    private void initBasePath() {
        basePath = ScreenUtils.getDataRootPath(context, false);
    }

    /**
     * 设置数据加载完成的接听器
     */
    public KeysMapManager setReadyListener(OnReadyListener listener) {
        this.readyListener = listener;
        return this;
    }

    /**
     * 加载视图参数
     * @param pkg 游戏包名
     * @param recentTitle 当前连接使用了的手柄参数
     * @param devType 设备类型
     */
    public synchronized void loadParams(String pkg, String recentTitle, final int devType) {
        // The package is recorded at once, before the lookup finishes, so saves started after this
        // call target the new game. The synchronized lock covers only the scheduling, not the
        // lookup or the callback.
        gamePkg = pkg;
        final String packageFinal = pkg;
        final String recentTitleFinal = recentTitle;
        // findParamsFile runs as a deferred task; onParamsLoaded receives its result only when it
        // completes successfully.
        DeferredHolder.getDeferredManager().when(() ->
            findParamsFile(packageFinal, recentTitleFinal, devType)
        ).done((DoneCallback<ParamsFileBean>) result -> onParamsLoaded(devType, result));
    }

    /**
     * Reloads both scheme lists for the package, then picks a scheme in a fixed order. First it
     * looks for the requested title (or the last-used one), in the built-in list and then the
     * custom list. If that fails, it takes the first scheme whose device matches. Each pick also
     * sets DragViewManager's enabled flag: false for a built-in scheme, true for a custom one. The
     * result is never null; if nothing matches, an error is reported and an empty ParamsFileBean
     * is returned.
     */
    private ParamsFileBean findParamsFile(String pkg, String recentTitle, final int devType) {
        ParamsFileBean filter = null;
        defaultParams = TouchParamsUtils.loadParamsForRatio(context, pkg);
        customParams = new CopyOnWriteArrayList<>(TouchParamsUtils.loadParams(pkg, true));
        // An empty or null title falls back to the stored last-used title; if that is null too,
        // the title search is skipped.
        if (TextUtils.isEmpty(recentTitle)) {//找最近使用方案
            final String lastTitle = TouchParamsUtils.loadLastUsed(pkg);
            recentTitle = lastTitle;
        }
        if (recentTitle != null) {
            // Built-in schemes are searched by title only while DragViewManager is disabled; when
            // it is enabled, the title search goes straight to the custom list.
            if (!DragViewManager.getInstance().getEnabled()) {
                for (ParamsFileBean bean : defaultParams) {
                    Logger.info(TAG, "load data, default:%s(%d); last:%s(%d).", bean.title, bean.device, recentTitle, devType);
                    // A device matches if it is equal, or if both types count as gamepad types, or
                    // both as keyboard types, according to KeysMapToolBar.
                    if (bean.title.equals(recentTitle)
                            &&(bean.device == devType
                            || (KeysMapToolBar.isGamepadType(bean.device) && KeysMapToolBar.isGamepadType(devType))
                            || (KeysMapToolBar.isKeyboardType(bean.device) && KeysMapToolBar.isKeyboardType(devType)))) {
                        filter = bean;
                        DragViewManager.getInstance().setEnabled(false);
                        break;
                    }
                }
            }
            if (filter == null) {
                for (ParamsFileBean bean : customParams) {
                    Logger.info(TAG, "load data, custom:%s(%d); last:%s(%d).", bean.title, bean.device, recentTitle, devType);
                    if (bean.title.equals(recentTitle)
                            && (bean.device == devType
                                || (KeysMapToolBar.isGamepadType(bean.device) && KeysMapToolBar.isGamepadType(devType))
                                || (KeysMapToolBar.isKeyboardType(bean.device) && KeysMapToolBar.isKeyboardType(devType)))) {
                        filter = bean;
                        DragViewManager.getInstance().setEnabled(true);
                        break;
                    }
                }
            }
        }
        // Reached when no title was known or no scheme carried it. From here the pick ignores
        // titles and takes the first device match.
        if (filter == null) {
            for (ParamsFileBean bean : defaultParams) {//找到对应设备连接的方案
                Logger.info(TAG, "load data, default:%s(%d); dev:(%d).", bean.title, bean.device, devType);
                if (bean.device == devType
                        || (KeysMapToolBar.isGamepadType(bean.device) && KeysMapToolBar.isGamepadType(devType))
                        || (KeysMapToolBar.isKeyboardType(bean.device) && KeysMapToolBar.isKeyboardType(devType))) {
                    filter = bean;
                    DragViewManager.getInstance().setEnabled(false);
                    break;
                }
            }
            if (filter == null) {
                for (ParamsFileBean bean : customParams) {
                    Logger.info(TAG, "load data, custom:%s(%d); dev:(%d).", bean.title, bean.device, devType);
                    if (bean.device == devType
                            || (KeysMapToolBar.isGamepadType(bean.device) && KeysMapToolBar.isGamepadType(devType))
                            || (KeysMapToolBar.isKeyboardType(bean.device) && KeysMapToolBar.isKeyboardType(devType))) {
                        filter = bean;
                        DragViewManager.getInstance().setEnabled(true);
                        break;
                    }
                }
            }

            // Nothing fits the device in either list, so the failure is reported with the title,
            // device and built-in list, and an empty bean keeps callers working.
            if (filter == null) {
                GlobalExceptionHelper.getInstance().reportError(new TouchDataException(recentTitle, devType, defaultParams));
                filter = new ParamsFileBean();
            }
        }

        return filter;
    }

    /**
     * Runs in the deferred done callback. A JSON parse failure is swallowed and leaves paramsBean
     * as it was, so the listener may see the previous scheme's parsed data.
     */
    private void onParamsLoaded(int devType, ParamsFileBean result) {
        currentParams = result;
        if (currentParams != null && currentParams.params != null) {
            try {
                paramsBean = new Gson().fromJson(currentParams.params, ParamsBean.class);
            } catch (Exception e) {
            }
        }

        if (readyListener != null) {
            readyListener.onReady(this);
        }
        // getParamsBean is used here rather than the field, so a scheme without JSON passes null
        // on.
        if (autoSave) {
            saveBean(context, getParamsBean(), "", devType);
        }
    }

    /**
     * 保存参数
     * @param bean 参数数据
     * @param title 方案标题
     * @param describe 描述
     * @param devType 设备类型
     */
    public synchronized boolean saveParams(ParamsBean bean, String title, String describe, int devType) {
        // The save is refused only when every part is absent: no keys, no motions, no mouse, mouse
        // direction, pro direction, wheel or direction. A bean with just one wheel still gets
        // saved.
        if ((bean.getKeys() == null || bean.getKeys().size() <= 0) && (bean.getMousedir() == null)
                && (bean.getMouse() == null) && (bean.getMotions() == null || bean.getMotions().size() <= 0)
                && (bean.getProdir() == null) && (bean.getWheel() == null && bean.getDirection() == null)) {
            //全部为空 不做操作
            return false;
        }
        // A missing title, or the literal text "null", is replaced by the current local time in
        // the pattern shown, so every stored scheme has a title.
        if (TextUtils.isEmpty(title) || ("null").equals(title)) {
            title = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        }

        if (!TextUtils.isEmpty(describe)) {
            bean.setDescribe(describe);
        }

        // The whole bean, including any new description, is stored as one JSON string inside a
        // ParamsFileBean tagged with the device type.
        String jsonTemp = new Gson().toJson(bean);
        ParamsFileBean paramsBean = new ParamsFileBean();
        paramsBean.params = jsonTemp;
        paramsBean.title = title;
        paramsBean.device = devType;
        return storeParams(paramsBean, title);
    }

    /**
     * 存储方案数据知道磁盘
     * @param paramsBean 参数数据
     * @param title 方案标题
     */
    private synchronized boolean storeParams(ParamsFileBean paramsBean, String title) {
        // JSON of "" or "{}" counts as no data and is refused, as is a null title. A true result
        // means only that the disk write was scheduled, not that it finished.
        if (paramsBean == null || paramsBean.params == null || paramsBean.params.equals("")
                || paramsBean.params.equals("{}") || title == null) {
            return false;
        }
        //删除相同标题的参数条目
        if (iterating.get()) {
            // A save started earlier is still writing, so this one is dropped with false instead
            // of being queued.
            Logger.warn(TAG, "iterating in process, (%s)dismissed", title);
            return false;
        }
        // Only the first entry with the same title is removed, so saving "A" twice replaces it
        // rather than adding a second "A".
        if (customParams != null && customParams.size() > 0) {
            for (ParamsFileBean bean : customParams) {
                if (bean.title.equals(title)) {
                    // The flag is checked again because saveAll can start on another thread
                    // between the first check and here.
                    if (!iterating.get()) {
                        customParams.remove(bean);
                    }
                    break;
                }
            }
        } else {
            if (customParams == null) {
                customParams = new CopyOnWriteArrayList<>();
            }
        }

        // The new or replaced scheme always goes to the end of the list, so a re-saved title moves
        // to the last position.
        if (!iterating.get()) {
            customParams.add(paramsBean);
        }

        //保存参数文件
        final String recentTitle = title;
        // Written as the list stands now: closing the editor clears it in place before this runs.
        final List<ParamsFileBean> toSave = new ArrayList<>(customParams);
        // The snapshot is written off the calling path, and the return value does not wait for the
        // write.
        DeferredHolder.getDeferredManager().when(() -> saveAll(recentTitle, toSave));
        return true;
    }

    /**
     * Sets iterating for the disk step only. It writes the whole list, then stores recentTitle as
     * last used through deleteParams, so the just-saved scheme is the one findParamsFile picks
     * next time. The flag is cleared before any network work starts.
     */
    private void saveAll(String recentTitle, List<ParamsFileBean> toSave) {
        //保存最新参数模式
        iterating.set(true);
        boolean dataSaved = TouchParamsUtils.saveParams(gamePkg, true, toSave);
        // recentTitle is never empty here, because saveParams replaces empty titles, so this
        // stores the title as last used rather than clearing it.
        boolean recentSaved = deleteParams(recentTitle);

        Logger.info(TAG, "saveAll > game pkg(%s), data saved:%s; recent title(%s), saved:%s",
                gamePkg, dataSaved, recentTitle, recentSaved);

        iterating.set(false);

        // Uploading happens only in the domestic server environment and only for a signed-in user,
        // meaning a non-empty stored login id.
        if (ServerConfig.ENVIRONMENT == ServerConfig.EnvironmentType.DOMESTIC) {
            String loginId = (String) PreferenceHelper.getInstance(context).get("user_sign_in_id", "");
            Logger.info(TAG, "upload keys map data, user:%s.", loginId);
            if (!TextUtils.isEmpty(loginId)) {
                // The token request runs on the io scheduler. The trampoline observer runs the
                // result handlers on that same thread, so uploadToOss starts there.
                disposables.add(NetManager.getInstance().getApiService()
                        .getOssConfigAuthorization(loginId, "android", "games")
                        .observeOn(Schedulers.trampoline())
                        .subscribeOn(Schedulers.io())

                        .subscribe((Consumer<HjNetData<KeysMapUploadOssTokenBean>>) data -> onTokenResponse(data),
                                (Consumer<Throwable>) throwable -> logUploadError(throwable))
                );
            }
        }
    }

    /**
     * A reply that is not OK is logged and dropped; no upload or retry follows.
     */
    private void onTokenResponse(HjNetData data) {
        Logger.info(TAG, "request token, subscribe:%s.", data);
        if (data.isOK()) {
            uploadToOss((KeysMapUploadOssTokenBean) data.getData());
        }
    }

    private static void logUploadError(Throwable throwable) {
        Logger.info(TAG, "upload keys map.", throwable);
    }

    //使用pkg作为object的dir，存放于dirName路径下
    private String buildObjectKey(String dirName, String pkg) {
        // The object key is built from the server's directory name, the package name and the fixed
        // file name custom.d, joined by FileUtils.joinPath, so each game has one object that each
        // upload overwrites.
        return FileUtils.joinPath(new String[]{dirName, pkg, "custom.d"});
    }

    /**
     * 上传到服务器
     * @param bean 上传凭证
     */
    public void uploadToOss(final KeysMapUploadOssTokenBean bean) {
        // Uploads the local custom-scheme file for gamePkg. If that file is missing or is not a
        // regular file, it only logs a warning and shows a short toast.
        File file = new File(TouchParamsUtils.getParamsFilePath(gamePkg, true, true));
        if (file.exists() && file.isFile()) {
            final KeysMapUploadOssTokenBean.CredentialsBean credentials = bean.getCredentials();
            final KeysMapUploadOssTokenBean.OssConfigBean ossConfig = bean.getOssConfig();
            // The provider returns the same server-issued temporary credentials every time it is
            // asked; it never fetches new ones.
            OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    return new OSSFederationToken(
                            credentials.getAccessKeyId(),
                            credentials.getAccessKeySecret(),
                            credentials.getSecurityToken(),
                            credentials.getExpiration()
                    );
                }
            };

            // 15-second connect and socket timeouts, up to 5 parallel requests, and 2 retries on
            // error.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);

            // A new client is built for each upload, using the endpoint domain that came with the
            // token.
            OSS oss = new OSSClient(context, ossConfig.getDomain(), credentialProvider, conf);

            final String objectKey = buildObjectKey(ossConfig.getDirName(), gamePkg);

            // 构造上传请求。
            PutObjectRequest uploadFile = new PutObjectRequest(ossConfig.getBucket(),
                    objectKey, file.getAbsolutePath());

            // The put runs asynchronously. Success and failure are only logged, and the caller
            // never learns the outcome.
            oss.asyncPutObject(uploadFile, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Logger.info(TAG, "uploadData onSuccess:%s -> %s.", file.getName(), objectKey);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // One of the two is null: a client error (no reply) or a service error.
                    Logger.info(TAG, "uploadData onFailure:%s.", serviceException != null ? serviceException.getMessage() : clientExcepion);
                }
            });
        } else {
            // The toast text is fixed English, and 0 is passed as its duration argument.
            Logger.warn(TAG, "uploadData, file(%s) invalid.", file.getAbsolutePath());
            ToastUtils.show(context, "def file not exists.", 0);
        }
    }

    /**
     * 清空参数和自定义参数组
     */
    public void clearParams() {
        // Lists are emptied in place, so callers still holding the objects from getDefaultParams
        // or getCustomParams see them empty too. currentParams is left untouched.
        if (defaultParams != null) {
            defaultParams.clear();
        }
        if (customParams != null) {
            customParams.clear();
        }
    }

    /**
     * 记录最近使用的方案标题，空字符串时清除记录
     * @param recentTitle 选中过的方案标题
     * @return 返回是否操作成功
     */
    public boolean deleteParams(String recentTitle) {
        // An empty string clears the record. A null title does not clear it; it is passed on to
        // saveLastUsed like a real title.
        if (recentTitle != null && recentTitle.length() == 0) {
            return TouchParamsUtils.clearLastUsed(gamePkg);
        } else {
            return TouchParamsUtils.saveLastUsed(gamePkg, recentTitle);
        }
    }


    /**
     * 处理数据，将当前的游戏参数转换成bean对象
     * @param viewHashMap 视图集合
     * @param pointType 点位数据类型
     */
    public ParamsBean buildParamsFromViews(Map<String, DragViewItem> viewHashMap, int pointType) {
        // Turns the views into one ParamsBean. Positions are scaled from screen pixels to a 5760
        // by 3240 grid. For example, x 540 on a 1080-wide screen becomes 540 / 1080 * 5760 = 2880,
        // and the int cast drops any fraction. Single keys are added first, then the merged
        // multi-point key, then reset, mouse-control and switch keys from DragItemManager, then
        // merged double-point keys, and last merged auto-click keys. Data is copied before
        // scaling, so the views keep their screen coordinates.
        if (viewHashMap == null) {
            return null;
        }

        ParamsBean paramsBean = new ParamsBean();
        paramsBean.setPointType(pointType);
        ArrayList<KeyBean> keys = new ArrayList<>();
        ArrayList<MotionBean> motions = new ArrayList<>();
        MouseWheelBean wheelBean = new MouseWheelBean();
        //存放一键多点的按键
        HashMap<Integer, KeyBean> doubleKeys = new HashMap<>();
        // Auto-click keys are merged per code, just like doubleKeys, so a start view and an end
        // view become one KeyBean.
        HashMap<Integer, KeyBean> autoKeys = new HashMap<>();

        // All multi-point views merge into this one KeyBean; its keycode comes from the first such
        // view met in map order.
        KeyBean multiview = null;

        // Map value order is not fixed, so the order of entries inside keys and motions can change
        // from one run to the next.
        for (DragViewItem view : viewHashMap.values()) {
            int keyCode = view.getKey();
            switch (keyCode) {
                // If the clone or scaling fails, the error is logged and the mouse entry is left
                // out; a later mouse view would overwrite an earlier one.
                case 10003://鼠标
                    if (view.getData() instanceof MouseBean) {
                        //复制一份数据再换算坐标
                        try {
                            MouseBean mouseData = (MouseBean) ((MouseBean) view.getData()).deepClone();
                            mouseData.setDevType(view.getDevType());
                            mouseData.setCenterX((int) ((float)mouseData.getCenterX() /
                                    (float) ScreenUtils.getScreenWidth(context, true) * 5760.0F));
                            mouseData.setCenterY((int) ((float)mouseData.getCenterY() /
                                    (float) ScreenUtils.getScreenHeight(context, true) * 3240.0F));
                            paramsBean.setMouse(mouseData);
                        } catch (Exception e) {
                            Logger.info(TAG, "getParamsBeanByViews, get KeyBean failed." + keyCode + " " + view.getData(), e);
                        }
                    }
                    break;
                case 10001://摇杆
                case 10002:
                case 10004://触摸板
                    if (view.getData() instanceof MotionBean) {
                        // A copy through JSON keeps every field, fromDevice too.
                        MotionBean motionData = new Gson().fromJson(new Gson().toJson(view.getData()), MotionBean.class);
                        // Only the center is scaled; other motion fields are kept as the view
                        // holds them.
                        motionData.setDevType(view.getDevType());
                        motionData.setCenterX((int) ((float) motionData.getCenterX() /
                                (float) ScreenUtils.getScreenWidth(context, true) * 5760.0F));
                        motionData.setCenterY((int) ((float) motionData.getCenterY() /
                                (float) ScreenUtils.getScreenHeight(context, true) * 3240.0F));
                        motions.add(motionData);
                    }
                    break;
                case 10005://方向
                case 10006:
                    // The view's keycode, 10005 or 10006, is stored so the two direction kinds
                    // stay apart. Only one direction survives, since each match overwrites the
                    // last.
                    if (view.getData() instanceof DirectionBean) {
                        try {
                            DirectionBean dirData = (DirectionBean) ((DirectionBean) view.getData()).deepClone();
                            dirData.setViewKeyCode(keyCode);
                            dirData.setDevType(view.getDevType());
                            dirData.setCenterX((int) ((float)dirData.getCenterX() /
                                    (float) ScreenUtils.getScreenWidth(context, true) * 5760.0F));
                            dirData.setCenterY((int) ((float)dirData.getCenterY() /
                                    (float) ScreenUtils.getScreenHeight(context, true) * 3240.0F));
                            paramsBean.setDirection(dirData);
                            Logger.info(TAG, "paramsBean:%s", paramsBean);
                        } catch (Exception e) {
                            Logger.info(TAG, "getParamsBeanByViews, get KeyBean failed." + keyCode + " " + view.getData(), e);
                        }
                    } else {
                        Logger.warn(TAG, "getParamsBeanByView, keycode:%d; data:%s.", keyCode, view.getData());
                    }
                    break;
                case 10007://滚轮上
                    // Both wheel views share one wheelBean, which is attached even when the data
                    // is missing or zero. The wheel loop further down can fill speed, type and
                    // orientation into it.
                    wheelBean.setViewKeyCode(keyCode);
                    paramsBean.setWheel(wheelBean);
                    if (view.getData() instanceof MouseWheelBean) {
                        MouseWheelBean wheelData = (MouseWheelBean) (view.getData());
                        // A zero x or y means no position has been set, so the up coordinates are
                        // not copied and the device type is not set either.
                        if (wheelData.getUpy() == 0 || wheelData.getUpx() == 0) {
                            break;
                        }
                        wheelBean.setUpy(wheelData.getUpy());
                        wheelBean.setUpx(wheelData.getUpx());
                        wheelBean.setDevType(view.getDevType());
                    }
                    break;
                case 10008://滚轮下
                    wheelBean.setViewKeyCode(keyCode);
                    paramsBean.setWheel(wheelBean);
                    if (view.getData() instanceof MouseWheelBean) {
                        MouseWheelBean wheelData = (MouseWheelBean) (view.getData());
                        if (wheelData.getDowny() == 0 || wheelData.getDownx() == 0) {
                            break;
                        }
                        wheelBean.setDowny(wheelData.getDowny());
                        wheelBean.setDownx(wheelData.getDownx());
                        wheelBean.setDevType(view.getDevType());
                    }
                    break;
                default:
                    KeyBean tempKeyBean;
                    try {
                        // A view whose data is not a KeyBean fails the cast, which lands in the
                        // catch and skips the view.
                        tempKeyBean = (KeyBean) ((KeyBean) view.getData()).deepClone();
                        tempKeyBean.setX((int) ((float)tempKeyBean.getX() /
                                (float) ScreenUtils.getScreenWidth(context, true) * 5760.0F));
                        tempKeyBean.setY((int) ((float)tempKeyBean.getY() /
                                (float) ScreenUtils.getScreenHeight(context, true) * 3240.0F));
                    } catch (Exception e) {
                        Logger.info(TAG, "getParamsBeanByViews, get KeyBean failed." + keyCode + " " + view.getData(), e);
                        break;
                    }

                    //带标签的分屏、双击、连发按键
                    String tag = (String) view.getTag();
                    // Tagged views are parts of split, double-tap or auto-click keys. Each tag
                    // subtracts its own offset to get the real code; for example a TAG_DIVIDE_ONE
                    // view with keycode 20029 gives code 29.
                    if (tag != null) {
                        int code;
                        if (tag.equals("TAG_DIVIDE_ONE")) {
                            code = keyCode - 20000;
                        } else if (tag.equals("TAG_DIVIDE_TWO")) {
                            code = keyCode - 21000;
                        } else if (tag.equals("TAG_DIVIDE_THREE")) {
                            code = keyCode - 22000;
                        } else if (tag.equals("TAG_DOUBLE_ONE")) {
                            code = keyCode - 23000;
                        } else if (tag.equals("TAG_DOUBLE_TWO")) {
                            code = keyCode - 24000;
                        } else if (tag.equals("TAG_DOUBLE_AUTO_START")) {
                            code = keyCode - 25000;
                        } else if (tag.equals("TAG_DOUBLE_AUTO_END")) {
                            code = keyCode - 26000;
                        } else if (tag.equals("TAG_BINDED_STARAFE")) {
                            // A TAG_BINDED_STARAFE view is left out entirely. An unknown tag gives
                            // code 0 but is still merged below.
                            tempKeyBean = null;
                            code = 0;
                        } else {
                            code = 0;
                        }
                        if (tempKeyBean == null) {
                            break;
                        }

                        // Tagged views of any other type go through none of the branches below and
                        // are dropped, since the case ends with break.
                        if (tempKeyBean.getType() == KeyBean.TYPE_MUTIPOINT) {
                            if (multiview == null) {
                                multiview = new KeyBean();
                                multiview.setType(KeyBean.TYPE_MUTIPOINT);
                                multiview.setKeycode(code);
                            }
                            if (multiview.getPoints() == null) {
                                multiview.setPoints(new ArrayList<PointBean>());
                            }
                            multiview.getPoints().add(new PointBean(tempKeyBean.getX(), tempKeyBean.getY()));
                            multiview.setDevType(view.getDevType());
                        } else if (tempKeyBean.getType() == KeyBean.TYPE_DOUBLE_POINT) {
                            //需要匹配 shift
                            boolean shift = ((DragViewKey) view).shiftEnabled;
                            // The shift state is read by casting the view to DragViewKey, so the
                            // double-point type expects that view class.
                            KeyBean doubleTempKey = null;
                            if (shift) {
                                // Shifted keys are stored under code + 24000, so a shifted and an
                                // unshifted key with the same code stay apart: code 29 shifted is
                                // stored under 24029.
                                doubleTempKey = doubleKeys.get(code + 24000);
                            } else {
                                doubleTempKey = doubleKeys.get(code);
                            }
                            if (doubleTempKey == null) {
                                // Everything except the coordinates is taken from whichever part
                                // of the key is met first.
                                doubleTempKey = new KeyBean();
                                doubleTempKey.setDevType(view.getDevType());
                                doubleTempKey.setShiftkey(tempKeyBean.getShiftkey());
                                doubleTempKey.setKeycode(code);
                                doubleTempKey.setType(KeyBean.TYPE_DOUBLE_POINT);
                                doubleTempKey.setUpmouse(tempKeyBean.getUpmouse());
                                doubleTempKey.setGlobalctrl(tempKeyBean.getGlobalctrl());
                                doubleTempKey.setDownupDelay(tempKeyBean.getDownupDelay());
                                doubleTempKey.setResetMotion(tempKeyBean.getResetMotion());
                                if (shift) {
                                    doubleKeys.put(code + 24000, doubleTempKey);
                                } else {
                                    doubleKeys.put(code, doubleTempKey);
                                }
                            }

                            // The TAG_DOUBLE_TWO view gives the end point. Every other tag,
                            // including unknown ones, sets the press point, so a later part can
                            // overwrite an earlier one.
                            if (tag.equals("TAG_DOUBLE_TWO")) {
                                doubleTempKey.setEndX(tempKeyBean.getX());
                                doubleTempKey.setEndY(tempKeyBean.getY());
                            } else {
                                //按下的位置
                                doubleTempKey.setX(tempKeyBean.getX());
                                doubleTempKey.setY(tempKeyBean.getY());
                            }
                        } else if (tempKeyBean.getType() == KeyBean.TYPE_DOUBLE_AUTO_CLICK) {
                            //需要匹配 shift
                            boolean shift = ((DragViewKey) view).shiftEnabled;
                            // Same shift split and +24000 key as the double-point map above;
                            // frequency comes from the first part met.
                            KeyBean autoTempKey = null;
                            if (shift) {
                                autoTempKey = autoKeys.get(code + 24000);
                            } else {
                                autoTempKey = autoKeys.get(code);
                            }
                            if (autoTempKey == null) {
                                autoTempKey = new KeyBean();
                                autoTempKey.setFreq(tempKeyBean.getFreq());
                                autoTempKey.setDevType(view.getDevType());
                                autoTempKey.setShiftkey(tempKeyBean.getShiftkey());
                                autoTempKey.setKeycode(code);
                                autoTempKey.setType(KeyBean.TYPE_DOUBLE_AUTO_CLICK);
                                if (shift) {
                                    autoKeys.put(code + 24000, autoTempKey);
                                } else {
                                    autoKeys.put(code, autoTempKey);
                                }
                            }

                            // Only TAG_DOUBLE_AUTO_END sets the end point; every other tag sets
                            // the start point.
                            if (tag.equals("TAG_DOUBLE_AUTO_END")) {
                                autoTempKey.setEndX(tempKeyBean.getX());
                                autoTempKey.setEndY(tempKeyBean.getY());
                            } else {
                                autoTempKey.setX(tempKeyBean.getX());
                                autoTempKey.setY(tempKeyBean.getY());
                            }
                        }
                        // Tagged keys never reach the plain-key path below, so they appear in keys
                        // only through the merged maps.
                        break;
                    }

                    // Only DragViewKey views can carry a combined shift key, and then its first
                    // key becomes the shift key. Other view types keep whatever shift key their
                    // data already held.
                    boolean shift = false;
                    int shiftKeyCode = 0;
                    if (view instanceof DragViewKey) {
                        Logger.debug(TAG, "getParams > one key one view, combined:%s; shift:%d; data:%s.",
                                ((DragViewKey) view).shiftEnabled,
                                ((DragViewKey) view).getFirstKey(), tempKeyBean);
                        shift = ((DragViewKey) view).shiftEnabled;
                        shiftKeyCode = ((DragViewKey) view).getFirstKey();
                    }
                    if (shift) {
                        tempKeyBean.setShiftkey(shiftKeyCode);
                    }
                    tempKeyBean.setDevType(view.getDevType());
                    keys.add(tempKeyBean);
                    break;
            }
        }
        // The merged multi-point key is added once, after all single keys.
        if (multiview != null) {
            keys.add(multiview);
        }
        // These items come from the global DragItemManager, not from viewHashMap, and are added as
        // the same objects, without copying or scaling.
        Map<String, DragViewItem> itemHashMap =
                DragItemManager.getInstance().getKeyItems();
        if (itemHashMap != null) {
            for (DragViewItem item : itemHashMap.values()) {
                if (item instanceof DragViewKey) {
                    if (((DragViewKey) item).getData() instanceof KeyBean) {
                        KeyBean obj = (KeyBean) (((DragViewKey) item).getData());
                        if (obj.getType() == KeyBean.TYPE_RESET
                                || obj.getType() == KeyBean.TYPE_MOUSE_CTRL
                                || obj.getType() == KeyBean.TYPE_SWITCH) {
                            keys.add(obj);
                        }
                    }
                } else if (item instanceof DragViewWheel) {
                    if (item.getData() instanceof MouseWheelBean) {
                        MouseWheelBean obj = ((MouseWheelBean) item.getData());
                        // Only a wheel item of type 2 passes its speed, type and orientation into
                        // the shared wheelBean.
                        if (obj.getType() == 2) {
                            wheelBean.setSpeed(obj.getSpeed());
                            wheelBean.setType(obj.getType());
                            wheelBean.setOri(obj.getOri());
                        }
                    }
                }
            }
        }
        //一键多点的添加
        List<KeyBean> doubleValues = new ArrayList<>(doubleKeys.values());
        // Merged double-point keys follow the special items, then auto-click keys, in HashMap
        // order.
        if (doubleValues.size() > 0) {
            keys.addAll(doubleValues);
        }
        List<KeyBean> autoValues = new ArrayList<>(autoKeys.values());
        if (autoValues.size() > 0) {
            keys.addAll(autoValues);
        }

        paramsBean.setKeys(keys);
        // keys is always set, even when empty, while motions is set only when at least one was
        // built, so JSON for a bean without motions omits that field.
        if (!motions.isEmpty()) {
            paramsBean.setMotions(motions);
        }
        return paramsBean;
    }

    /**
     * 条件筛选保存视图数据
     * @param viewHashMap 视图集合
     * @param pointType 点位数据类型
     * @param title 方案标题
     * @param devType 设备类型
     */
    public void saveViews(Context context, Map<String, DragViewItem> viewHashMap, int pointType, String title, int devType) {
        // A null view map gives a null bean, which is passed straight on with the title and device
        // type.
        ParamsBean paramsBean = buildParamsFromViews(viewHashMap, pointType);
        saveBean(context, paramsBean, title, devType);
    }

    /*
     * 从自定义参数中删除该方案并保存
     * */
    public void removeParams(ParamsFileBean bean) {
        // Skipped without notice while a save is writing. Otherwise the list is saved on the
        // calling thread, right after removal. If no load has happened yet, customParams is null,
        // and the resulting exception is only logged.
        try {
            if (!iterating.get()) {
                customParams.remove(bean);
                TouchParamsUtils.saveParams(gamePkg, true, customParams);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }


    public void saveBean(Context context, ParamsBean paramsBean, String title, int devType) {
        //don't save anything
    }
}
