/*
 * Shows a fixed panel for picking a key-mapping file and loading it. Two lists are filled from the
 * KeysMapManager's default and custom params: each keeps only files whose device matches the
 * current one or shares its gamepad or keyboard type, and DragViewsLoadAdapter displays them.
 * Tapping an item only records its list type and position. The load button then resolves the file,
 * parses its params JSON into a ParamsBean and goes through confirmBeforeLoad to doDataLoad, which
 * sets the current params, notifies the listener and exits. setStepRecorder must be called before
 * any load, because confirmBeforeLoad reads it.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewManager;
import com.melvivan.utman.drag.KeysMapManager;
import com.melvivan.utman.drag.adapter.DragViewsLoadAdapter;
import com.melvivan.utman.drag.bus.MessageBus;
import com.melvivan.utman.drag.custom.CustomDialog;
import com.melvivan.utman.drag.manager.WrapContentLinearLayoutManager;
import com.melvivan.utman.drag.rules.ActionHistory;
import com.melvivan.utman.drag.rules.FloatBall;
import com.melvivan.utman.drag.views.base.DragView;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

public class DragViewLoadContainer extends DragView implements View.OnClickListener {
	private String TAG = DragViewLoadContainer.class.getSimpleName();
	private OnDataLoadListener dataLoadListener;
	private KeysMapManager dataSource;
	private RecyclerView fileList;
	private TextView descText;
	private Button loadButton;
	private List<ParamsFileBean> localFiles;
	private List<ParamsFileBean> netFiles;
	private ParamsFileBean selectedFile = null; // 选中的文件信息
	/** 选中项类型 */
	public int selectedListType = -1;
	/** 选中项位置 */
	public int selectedPosition = -1;
	private ActionHistory stepRecorder;
	private DragViewSaveContainer.OnExitListener exitListener;
	private int device;
	private ParamsBean selectedParams;
	private DragViewsLoadAdapter loadAdapter;
	private View rootView;
	private final String[] sortKeys = new String[] {
			"applied_data_name",
			"date_modified"
	};
	private List<ParamsFileBean> netFileList;

	/**
	 * bindViews needs rootView to have been set by createView by this point; localFiles and
	 * netFiles are created before it because bindViews fills them.
	 */
	public DragViewLoadContainer(Context context, KeysMapManager dataSource, int device) {
		super(context);
		this.setNeedInterceptTouchEvent(false);
		this.dataSource = dataSource;
		localFiles = new ArrayList<>();
		netFiles = new ArrayList<>();
		this.device = device;
		bindViews(rootView, device);
	}


	@Override
	protected View createView(Context mContext) {
		rootView = LayoutInflater.from(mContext).inflate(R.layout.dragv_setting_load, null);
		return rootView;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Each time the panel is shown, any earlier selection is dropped so the load button can't
		// reuse it, and the adapter gets the current lists.
		if(visibility == View.VISIBLE) {
			resetSelection();
			if (loadAdapter != null) {
				loadAdapter.updateData(localFiles, netFiles,true);
			}
			bringToFront();
		}
	}

	private void resetSelection() {
		selectedListType = -1;
		selectedPosition = -1;
		selectedFile = null;
		selectedParams = null;
	}

	/**
	 * Refilters both lists in place for the new device and passes the device to the adapter;
	 * updateData isn't called here, but setVisibility calls it on the next show.
	 */
	public void setDevice(int device) {
		filterByDevice(dataSource.getDefaultParams(), localFiles, device);
		filterByDevice(dataSource.getCustomParams(), netFiles, device);
		if (loadAdapter != null) {
			loadAdapter.setDevice(device);
		}
	}

	public void setOnExitListener(DragViewSaveContainer.OnExitListener exitListener) {
		this.exitListener = exitListener;
	}

	/**
	 * Clears target and appends each src entry whose device equals the given one, or where both
	 * are gamepad types or both are keyboard types; for example, a gamepad file matches any
	 * gamepad device. A null src leaves target empty.
	 */
	private void filterByDevice(List<ParamsFileBean> src, List<ParamsFileBean> target, int device) {
		if (target != null && target.size() > 0) {
			target.clear();

		} else if (target == null) {
			target = new ArrayList<>();
		}

		if (src != null) {
			for(ParamsFileBean pfb : src) {
				if(pfb.device == device
						|| (KeysMapToolBar.isGamepadType(pfb.device)
						&& KeysMapToolBar.isGamepadType(device))
						|| (KeysMapToolBar.isKeyboardType(pfb.device)
						&& KeysMapToolBar.isKeyboardType(device))) {
					target.add(pfb);
				}
			}
		}

	}

	private void bindViews(View mRoot, int mDevice) {
		fileList = mRoot.findViewById(R.id.config_file_list_view);
		descText = mRoot.findViewById(R.id.config_file_desc);
		loadButton = mRoot.findViewById(R.id.load_data_btn);
		mRoot.findViewById(R.id.config_exit_btn).setOnClickListener(this);
		loadButton.setOnClickListener(this);

		// Custom params fill netFiles and default params fill localFiles.
		filterByDevice(dataSource.getCustomParams(), netFiles, mDevice);
		filterByDevice(dataSource.getDefaultParams(), localFiles, mDevice);
		loadAdapter = new DragViewsLoadAdapter(getContext(), localFiles, netFiles, mDevice);
		loadAdapter.setRecyclerView(fileList);
		fileList.setLayoutManager(new WrapContentLinearLayoutManager(mRoot.getContext()));
		fileList.setAdapter(loadAdapter);
		descText.setText(getContext().getString(R.string.drag_view_config_empty_file_name));

		// A tap only stores the selection; nothing is loaded until the load button is pressed.
		loadAdapter.setOnLoadListener(new DragViewsLoadAdapter.OnLoadItemClickListener() {
			@Override
			public void onLoadItemClick(int listType, int position) {
				selectedListType = listType;
				selectedPosition = position;
			}
		});
	}
	private void getNetWorkData() {
		OkHttpUtils.get("http://203.0.113.10:9080/touch/downloads/"
				+ FloatBall.getCurrentMapName()
		+ "/" + ScreenUtils.getScreenType(getContext(), true) + "/a.d")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						// The response is split into lines, and nothing happens unless there are
						// more than two.
						String[] list = s.split("\\n");

						if (list.length > 2) {
							if (netFileList == null) {
								netFileList = new ArrayList<>();
							}else {
								netFileList.clear();
							}
							// 前两行跳过，每行按 "/" 分隔
							for (int i = 2; i < list.length; i++) {
								// Fields 1, 2 and 3 give the device, title and params, so a line
								// with fewer than four fields or a non-numeric device is skipped;
								// for example, "x/2/Name/{...}" gives device 2 and title Name.
								String[] item = list[i].split("\\/");
								if (item.length < 4) {
									continue;
								}
								int itemDevice;
								try {
									itemDevice = Integer.parseInt(item[1].trim());
								} catch (NumberFormatException ex) {
									continue;
								}
								ParamsFileBean bean = new ParamsFileBean();
								bean.params = item[3];
								bean.device = itemDevice;
								bean.title = item[2];
								netFileList.add(bean);
							}
							filterByDevice(netFileList, localFiles, device);
							Logger.info(TAG,"getNetWorkData() onSuccess");
							loadAdapter.updateData(localFiles,netFiles, true);
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						// A failed request only shows a short toast; the lists stay as they were.
						Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_abnormality), Toast.LENGTH_SHORT).show();
					}

		});
	}

	public void setOnDataChangedListenr(OnDataLoadListener dataChangedListenr) {
		this.dataLoadListener = dataChangedListenr;
	}

	@Override
	public void onClick(View v) {
		v.bringToFront();
		int viewId = v.getId();
		if (viewId == R.id.config_exit_btn) {
			exit();

		} else if (viewId == R.id.load_data_btn) {
			// Both values stay -1 until an item is tapped, and they are reset every time the panel
			// is shown.
			if (selectedListType == -1 || selectedPosition == -1) {
				Logger.warn(TAG, "load_data_btn clicked, nothing selected.");
				return;
			}

			// Type 49 takes the file from the adapter itself, 17 indexes localFiles and 18 indexes
			// netFiles at selectedPosition; any other type selects nothing.
			if (selectedListType == 49) {
				selectedFile = loadAdapter.getSelectedFile(); // 空白按键式样
				loadButton.setText(getContext().getString(
						R.string.dragv_setting_loader_btn_add_empty));

			} else if(selectedListType == 17) {
				selectedFile = localFiles.get(selectedPosition);
				loadButton.setText(getContext().getString(
						R.string.dragv_setting_loader_btn_load));
			} else if(selectedListType == 18) {
				selectedFile = netFiles.get(selectedPosition);
				loadButton.setText(getContext().getString(
						R.string.dragv_setting_loader_btn_load));
			} else {
				selectedFile = null;
			}

			if (selectedFile != null) {
				// Malformed JSON is logged and leaves selectedParams null, so nothing loads and
				// the panel stays open.
				try {
					selectedParams = new Gson().fromJson(
							selectedFile.params,
							ParamsBean.class);
					descText.setText(selectedParams.getDescribe());

				} catch (Exception e) {
					Logger.warn(TAG, "load_data_btn clicked, failed to parse params: %s", e.getMessage());
					selectedParams = null;
				}

				if (selectedParams != null) {
					confirmBeforeLoad();
				}
			}
		}
	}

	/** 载入前，提示是否保存 */
	private void confirmBeforeLoad() {
		// stepRecorder.size() is evaluated on every load, so setStepRecorder must have been called
		// first.
		if (stepRecorder.size() > 1 // 已经有修改
				&& !TextUtils.isEmpty(null)) {
			new CustomDialog.Builder(getContext(), this)
					.setMessage(getContext().getString(R.string.dragv_reminder_data_changed_save, new Object[] {null}))
					.setPositiveButton(null, new CustomDialog.OnDialogClickListener() {
						@Override
						public void onClick(CustomDialog dialog) {
							// 分发消息，保存当前数据
							MessageBus.Message2 msg = new MessageBus.Message2();
							msg.what = 5;
							Bundle bundle = new Bundle();
							bundle.putString("title", null);
							bundle.putBoolean("save_before_load", true);
							msg.data = bundle;
							MessageBus.getInstance().dispatch(msg);
							Logger.debug(TAG,"load btn click, confirm to save BEFORE DO DATA LOAD");
							doDataLoad();
						}

					})
					.setNegativeButton(null, new CustomDialog.OnDialogClickListener() {
						@Override
						public void onClick(CustomDialog dialog) {
							doDataLoad();
						}
					})
					.create().show();
		}
		else {
			doDataLoad();
		}
	}

	/** exit this view */
	public void exit() {
		if(exitListener != null) {
			exitListener.onExit();
		}
	}

	/** execute data-load */
	private void doDataLoad() {
		// Both values are set only by a successful parse in onClick; otherwise this just logs.
		if (selectedFile != null && selectedParams != null) {
			dataSource.setCurrentParams(selectedFile);
			Logger.info(TAG, "doDataLoad, title:%s.", selectedFile.title);
			if (dataLoadListener != null) {
				// DragViewManager is enabled unless the file came from list type 17.
				DragViewManager.getInstance().setEnabled(selectedListType != 17);
				// Params without valid data are passed as null, with the title still given.
				dataLoadListener.onDataLoad(
						selectedParams.hasValidData() ? selectedParams : null,
						selectedFile.title);
			}
			// The panel exits only after a load; a failed one leaves it open.
			exit();
		}
		else {
			Logger.warn(TAG, "doDataLoad, clicked bean is null!");
		}
	}

	@Override
	protected void onAttachedToWindow() {
		if(attachListener != null) {
			attachListener.onAttached();
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if(attachListener != null) {
			attachListener.onDetached();
		}
		super.onDetachedFromWindow();
	}

	public void setStepRecorder(ActionHistory stepRecorder) {
		this.stepRecorder = stepRecorder;
	}

	/**
	 * The panel can't be dragged, resized, removed or edited like other drag views.
	 */
	@Override
	protected boolean isDraggable() {return false;}
	@Override
	protected boolean isResizable() {return false;}
	@Override
	protected boolean isRemovable() {return false;}
	@Override
	protected boolean isEditable() {return false;}

	/**
	 * Receives the parsed params, or null when they hold no valid data, together with the file
	 * title.
	 */
	public interface OnDataLoadListener {
		void onDataLoad(ParamsBean params, String title);
	}


}
