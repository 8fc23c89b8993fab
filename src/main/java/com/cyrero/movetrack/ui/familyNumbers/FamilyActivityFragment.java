package com.cyrero.movetrack.ui.familyNumbers;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.ui.BaseFragment;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.cyrero.movetrack.ui.touch.ItemDragListener;
import com.cyrero.movetrack.ui.touch.SwipeToDeleteCallback;
import com.squareup.otto.Subscribe;

/**
 * Family list screen. It reacts to FamilyOperation events on the app bus and reloads contacts and
 * the emergency number on every resume.
 */
public class FamilyActivityFragment extends BaseFragment implements FamilyNumberAdapter.ItemActionListener, ItemDragListener, SwipeRefreshLayout.OnRefreshListener {
    private FamilyNumberAdapter adapter;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private LoadingDialog loadingDialog;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.family_number, container, false);
        recyclerView = view.findViewById(R.id.familyList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FamilyNumberAdapter(getContext(), this);
        adapter.setListener(this);

        ItemTouchHelper.Callback callback = new SwipeToDeleteCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        //items之间的divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext());
        recyclerView.addItemDecoration(itemDecoration);

        refreshLayout = view.findViewById(R.id.familyListLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.accent_material_dark, R.color.colorPrimary, R.color.primary_dark_material_dark);
        // The end offset of 24 dp is converted to pixels for the current density; for example,
        // density 3.0 gives 72 px.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so bus events are received while the fragment
        // exists, including while it is paused.
        KidsWatchApp.getInstance().getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        KidsWatchApp.getInstance().getBus().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        dismissLoadingDialog();
    }

    @Override
    public void onRefresh() {
        loadFamily(true);
    }

    /**
     * Runs on every return to this screen, including back from an editor, so the list and
     * emergency number are always reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        showLoadingDialog();
        loadFamily(false);
        //读取watch config信息
        loadEmergencyNumber();
    }

    @Subscribe
    public void receiveEvent(FamilyOperation event) {
        // Action codes work as follows. 0 calls removeItem with true, 1 transfers admin, 2 is
        // ignored and 3 saves the member at the index. 4 reloads with refresh false, 5 opens the emergency
        // editor and 6 reloads with refresh true; any other code is only logged.
        switch (event.action) {
            case 0:
                if (adapter != null) {
                    adapter.removeItem(event.index, true);
                }
                break;
            case 1://transfer admin
                if (adapter != null) {
                    adapter.transferAdmin(event.index);
                }
                break;
            case 2:
                break;
            case 3:
                if (adapter != null) {
                    adapter.saveItem(event.index, event.member);
                }
                break;
            case 4:
                loadFamily(false);
                break;
            case 5:
                ((FamilyActivity) activity).showEmergencyEdit(adapter.getEmergencyNumber());
                break;
            case 6:
                loadFamily(true);
                break;
            default:
                Logger.d("FamilyFragment: ", String.format("Error event type: %d", event.action));
                break;
        }
    }

    private void loadEmergencyNumber() {
        WatchConfigManager.getInstance().loadWatchConfig(KidDataManager.getInstance().getCurrentKidId(), getContext(),
                FamilyActivityFragment.class.getSimpleName(), new WatchConfigManager.WatchConfigListener() {
                    @Override
                    public void onConfigLoaded(WatchConfig config) {
                        String emergencyNo = WatchConfigManager.getInstance().getConfig().getEmergencyNumber();
                        adapter.setEmergencyNumber(emergencyNo);
                    }

                    @Override
                    public boolean onConfigError() {
                        return false;
                    }
                });
    }

    /**
     * Called on the main thread from onPause, the load callbacks and the timeout. After the first
     * call the field is null, so later calls do nothing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog = null;
        }
    }

    /**
     * The dialog closes at whichever comes first: a load callback or the timer. The timer checks
     * every 100 ms until 10 * 1000 = 10000 ms have passed, then closes on the main thread the
     * dialog shown here, unless it has been closed already.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
        final LoadingDialog shown = loadingDialog;
        final Runnable timeout = () -> {
            if (loadingDialog == shown) dismissLoadingDialog();
        };
        // 10秒后关闭加载框
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() - start < 10 * 1000) {
                    try {
                        //线程休眠100
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        activity.runOnUiThread(timeout);
                    }
                }
                activity.runOnUiThread(timeout);
            }
        }).start();
    }

    @Override
    public void onItemAction(FamilyNumber member, int index, boolean enable) {
        //首先作为接口调用方式的实现功能，直接将showFamilyEdit作为
        // FamilyActivity里的方法直接调用。
        // 这样FamilyActivity就可以改变title/back/action
        ((FamilyActivity) activity).showFamilyEdit(member, index, enable);
    }

    /**
     * The refresh flag is passed to ContactManager as true from pull-to-refresh and event 6, and
     * as false from onResume and event 4. Both callbacks stop the spinners, but only
     * onSuccess rebinds and redraws the list.
     */
    private void loadFamily(final boolean refresh) {
        ContactManager.getInstance().refreshContacts(KidDataManager.getInstance().getCurrentKidId(), FamilyActivityFragment.class.getSimpleName(), refresh, new DataRefreshable() {
            @Override
            public boolean onFailure() {
                dismissLoadingDialog();
                refreshLayout.setRefreshing(false);
                return false;
            }

            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                refreshLayout.setRefreshing(false);
                adapter.updateAdminMode();
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Pushes the whole current WatchConfig, so the emergency number must already be set on it. On
     * success the list's emergency number is updated and back closes the emergency editor.
     */
    public void submitEmergencyNumber() {
        WatchConfigManager.getInstance().pushWatchConfig(KidDataManager.getInstance().getCurrentKidId(), getContext(),
                FamilyActivityFragment.class.getSimpleName(), new DataRefreshable() {
                    @Override
                    public boolean onFailure() {
                        return false;
                    }

                    @Override
                    public void onSuccess() {
                        CommonUtil.showShortToast(FamilyActivityFragment.this.getContext(), FamilyActivityFragment.this.getString(R.string.emergency_number_saved));
                        String emergencyNo = WatchConfigManager.getInstance().getConfig().getEmergencyNumber();
                        //设置紧急号码
                        adapter.setEmergencyNumber(emergencyNo);

                        //调用FamilyActivity的onBackPressed方法
                        activity.onBackPressed();
                    }
                });
    }
}
