/*
 * Shows pictures that ClearLikePicData groups by date and identify type, lets the user select some
 * and deletes them. In onCreate the dates are split around the first identified date into
 * afterTimeList and agoTimeList. Pull-to-refresh identifies dates from afterTimeList and load-more
 * identifies dates from agoTimeList, running one IdentifyPicTask after another until about ten
 * results build up. The results are then merged into the shared singleton and the ClearLikeAdapter
 * rebuilds its rows. The adapter's callbacks drive the shared delete dialog, deletions run in
 * ClearLikeDeleteTask, and the singleton's selection state is cleared when the user goes back.
 */
package com.android.opo.clearlike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.recycle.OnLoadMoreListener;
import com.android.opo.ui.recycle.OnRefreshListener;
import com.android.opo.ui.recycle.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClearLikePicActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    SwipeToLoadLayout swipeToLoadLayout;
    TitleBar1Controler titleBar1Controler;
    private LinearLayoutManager linearLayoutManager;

    private RecyclerView mRecyclerView;
    private TextView clearBtn;
    private OPOConfirmDialog removeDialog;
    private OPOProgressDialog opoProgressDialog;
    private ClearLikePicListFootView footView;
    /*后一部分还未识别的日期*/
    private List<Integer> afterTimeList;
    /*前一部分还未识别的日期*/
    private List<Integer> agoTimeList;

    /**
     * Selection modes passed to the adapter through setToSeleteType and addSelectType; the title
     * bar button switches between them.
     */
    public static final int TYPE_AUTO = 0;
    public static final int TYPE_MANUAL = 1;
    /*当前类型,0: 自动筛选 1:手动筛选*/
    private int currentType = TYPE_AUTO;
    /*最大长度*/
    private int maxLength;
    /*加载数据*/
    public boolean isLoading;
    /*当前识别的日期*/
    Integer time;

    /**
     * Built in initView as an anonymous subclass whose callbacks reach back into this activity's
     * dialog and button, so it must exist before any broadcast arrives or any refresh or load-more
     * fires.
     */
    private ClearLikeAdapter adapter;

    /**
     * Handles the "act.clear.like.pic.refresh" broadcast by passing the adapter's current choice
     * count back through setChoiceSize, which resets the button label and dialog text, and then
     * redraws every row.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.setChoiceSize(adapter.getChociceSize());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.assistant_clear_pic));
        setContentView(R.layout.clear_like_pic);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(receiver, new IntentFilter("act.clear.like.pic.refresh"));
        afterTimeList = new ArrayList<>();
        agoTimeList = new ArrayList<>();
        // Must run before initView and before any refresh or load-more, because doDistinguish
        // takes its dates only from the two lists filled here.
        computeTime();
        initView();
    }

    private void initView() {

        removeDialog = new OPOConfirmDialog(this).setMessage(R.string.remove_photo_desc);
        removeDialog.setTitle(getString(R.string.remove_photo));

        opoProgressDialog = new OPOProgressDialog(this);
        opoProgressDialog.setMessage(getString(R.string.remove_loading));

        titleBar1Controler = new TitleBar1Controler(this);

        titleBar1Controler.rightTxt.setText(getString(R.string.manual_screening));
        // Switches between auto and manual selection; the label always names the mode the button
        // will switch to, not the current one.
        titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentType == TYPE_AUTO) {
                    currentType = TYPE_MANUAL;
                    titleBar1Controler.rightTxt.setText(getString(R.string.auto_filter));
                } else {
                    currentType = TYPE_AUTO;
                    titleBar1Controler.rightTxt.setText(getString(R.string.manual_screening));
                }
                adapter.setToSeleteType(currentType);
                adapter.notifyDataSetChanged();
            }
        });

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        mRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        footView = (ClearLikePicListFootView) findViewById(R.id.swipe_load_more_footer);
        clearBtn = (TextView) findViewById(R.id.clear_btn);

        adapter = new ClearLikeAdapter(this) {
            @Override
            protected void toClearLikeHDActivity(String docId) {
                // Searches the full doc list for the tapped docId and opens the HD viewer at that
                // index, one launch for every doc whose docId matches.
                for (int i = 0; i < ClearLikePicData.get().clearLikeAlbumDocs.size(); i++) {
                    if (ClearLikePicData.get().clearLikeAlbumDocs.get(i).docId.equals(docId)) {
                        Intent intent = new Intent(ClearLikePicActivity.this, ClearLikePictureHDActivity.class);
                        intent.putExtra("position", i);
                        startActivity(intent);
                        enterAnim();
                    }
                }
            }

            @Override
            protected void deleteItemChoice(final int time, final int identifyType) {
                if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(time)) {
                    if (ClearLikePicData.get().selectClearLikeAlbums.get(time).containsKey(identifyType)) {
                        if (ClearLikePicData.get().selectClearLikeAlbums.get(time).get(identifyType).size() == 0) {
                            noData();
                        } else {
                            haveData(time, identifyType);
                        }
                    } else {
                        noData();
                    }
                } else {
                    noData();
                }
            }

            @Override
            protected void setChoiceSize(int size) {
                // Keeps the button label and the shared dialog text in step with the selection
                // count, so a count of zero turns the dialog into a select-a-photo prompt.
                if (size == 0) {
                    clearBtn.setText(R.string.remove_photo);
                    removeDialog.setTitle(getString(R.string.pls_select_photo));
                    removeDialog.setMessage(getString(R.string.choice_delete));
                } else {
                    clearBtn.setText(getString(R.string.remove_choice_pic, size));
                    removeDialog.setTitle(getString(R.string.remove_photo));
                    removeDialog.setMessage(getString(R.string.remove_photo_desc));
                }
            }
        };

        mRecyclerView.setAdapter(adapter);
        // Rows are built only after the adapter is attached; the selection type is applied after
        // them.
        adapter.setObjects();
        adapter.setToSeleteType(currentType);

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that some date key exists in the selection, so a date whose inner
                // maps are empty still opens the delete-all confirmation.
                if (ClearLikePicData.get().selectClearLikeAlbums.size() == 0) {
                    noData();
                } else {
                    removeDialog.setButton(R.string.cancel, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
                        @Override
                        public void onRightBtnClick() {
                            deleteAllChoice();
                        }

                        @Override
                        public void onLeftBtnClick() {
                            removeDialog.dismiss();
                        }
                    });
                    removeDialog.show();
                }
            }
        });
    }


    /**
     * 有选择数据
     */
    private void haveData(final int time, final int identifyType) {
        // Title, message and buttons are all set again because noData and setChoiceSize rewrite
        // the same dialog instance.
        removeDialog.setTitle(getString(R.string.remove_photo));
        removeDialog.setMessage(getString(R.string.remove_photo_desc));
        removeDialog.setButton(R.string.cancel, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                deleteChoice(time, identifyType);
            }

            @Override
            public void onLeftBtnClick() {
                removeDialog.dismiss();
            }
        });
        removeDialog.show();
    }

    /**
     * 提示必须选择一张图片，的dialog
     */
    private void noData() {
        clearBtn.setText(R.string.remove_photo);
        // The title and message are both set here, since other paths change the same dialog.
        removeDialog.setTitle(getString(R.string.pls_select_photo));
        removeDialog.setMessage(getString(R.string.choice_delete));
        // Both buttons only dismiss the dialog; no delete is wired in this state.
        removeDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                removeDialog.dismiss();
            }

            @Override
            public void onLeftBtnClick() {
                removeDialog.dismiss();
            }
        });
        removeDialog.show();
    }

    /**
     * 按初始识别的时间，把日期分为前一部分和后一部分
     */
    private void computeTime() {
        // Dates above the first identified time go into afterTimeList and all others, equal ones
        // included, into agoTimeList. For example, with an identified time of 20, a date of 25
        // goes after, and dates of 20 and 15 go ago. When no identified time exists the method
        // returns on the first date and both lists stay empty.
        for (Integer integer : ClearLikePicData.get().listClearPicTime) {
            if (ClearLikePicData.get().listClearPicTimeIdentifyTime.size() == 0) {
                return;
            }

            if (integer > ClearLikePicData.get().listClearPicTimeIdentifyTime.get(0)) {
                afterTimeList.add(integer);
            } else {
                agoTimeList.add(integer);
            }
        }
    }


    @Override
    public void onClickBack() {
        // Clearing the identifying flag makes a running chain in doDistinguish stop at its next
        // result instead of starting another task. The selections are cleared because they live in
        // the shared singleton and would otherwise outlast this screen.
        ClearLikePicData.get().setIdentifyIng(false);
        ClearLikePicData.get().selectClearLikeAlbums.clear();
        ClearLikePicData.get().selectClearLikeDay.clear();
        super.onClickBack();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /*******************************************************
     * 识别下一个日期的图片，直到累计数量达到10或没有更多日期
     ********************************************************/
    public void doDistinguish(final boolean isLoadMore) {
        // With no dates left, only the spinner is stopped, and for load-more the footer is marked
        // as at its maximum.
        if (ClearLikePicData.get().listClearPicTime.size() == 0) {
            setLoadingStatus(isLoadMore, true);
            return;
        } else {
            if (isLoadMore) {
                if (agoTimeList.size() == 0) {
                    setLoadingStatus(isLoadMore, true);
                    return;
                }
                // Load-more takes the first pending earlier date and refresh takes the last
                // pending later date.
                time = agoTimeList.get(0);
            } else {
                if (afterTimeList.size() == 0) {
                    setLoadingStatus(isLoadMore, true);
                    return;
                }
                time = afterTimeList.get(afterTimeList.size() - 1);
            }
            ClearLikePicData.get().setIdentifyIng(true);
            // The Handler is created with no arguments, so it delivers messages on the thread that
            // calls doDistinguish, which is the UI thread when the call comes from onRefresh or
            // onLoadMore. That is why it can touch views and the adapter directly.
            IdentifyPicTask task = new IdentifyPicTask(time, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            boolean isMax = false;
                            int result = msg.arg1;
                            // The per-date map entry is used only to record identifySize and is
                            // then dropped from mapClearLikePic.
                            if (ClearLikePicData.get().mapClearLikePic.containsKey(time)) {
                                ClearLikePicData.get().identifySize = ClearLikePicData.get().mapClearLikePic.get(time).size();
                                ClearLikePicData.get().mapClearLikePic.remove(time);
                            }

                            // When the result is -1, the identifying flag and loading state are
                            // cleared and the loading indicator stops. maxLength and the adapter
                            // are left as they were.
                            if (result == -1) {
                                ClearLikePicData.get().setIdentifyIng(false);
                                isLoading = false;
                                setLoadingStatus(isLoadMore, false);
                                break;
                            }
                            // Results add up across chained dates; for example, dates yielding 4,
                            // 3 and 5 give 4, then 7, then 12, and the adapter is updated only at
                            // 12.
                            maxLength = maxLength + result;

                            // The list for this direction had the current date removed before the
                            // task started, so an empty list here means this was its last date.
                            if (isLoadMore) {
                                if (agoTimeList.size() == 0) {
                                    isMax = true;
                                }
                            } else {
                                if (afterTimeList.size() == 0) {
                                    isMax = true;
                                }
                            }

                            if (maxLength >= 10 || isMax) {
                                // The adapter's cap grows by the full accumulated count, and the
                                // counter is reset so the next round starts from zero.
                                adapter.setMaxLength(adapter.maxLength + maxLength);
                                ClearLikePicData.get().setIdentifyIng(false);
                                maxLength = 0;
                                isLoading = false;
                                // The row count is taken before setObjects rebuilds the rows, so
                                // scrolling to it after load-more lands on the first row that was
                                // added.
                                int length = adapter.currentObjects.size();
                                setLoadingStatus(isLoadMore, isMax);
                                ClearLikePicData.get().mergeClearUpData();
                                adapter.setObjects();
                                adapter.addSelectType(currentType);
                                if (isLoadMore) {
                                    mRecyclerView.scrollToPosition(length);
                                }
                            } else {
                                // The next date is identified only while the flag is still set, so
                                // leaving the screen breaks the chain.
                                if (ClearLikePicData.get().isIdentifyIng()) {
                                    doDistinguish(isLoadMore);
                                }
                            }
                            break;
                    }
                }
            });
            // isLoading is set before the task starts so that onRefresh and onLoadMore ignore new
            // requests until a result arrives.
            isLoading = true;
            if (isLoadMore) {
                // time is an Integer, so List.remove(Object) is chosen and the date is removed by
                // value, not by index; the same holds for listClearPicTime below.
                agoTimeList.remove(time);
            } else {
                afterTimeList.remove(time);
            }
            ClearLikePicData.get().listClearPicTime.remove(time);
            task.start();
        }
    }

    /**
     * 设置刷新状态
     *
     * @param isLoadMore
     * @param isMax      是否最大值
     */
    private void setLoadingStatus(boolean isLoadMore, boolean isMax) {
        // Only load-more updates the footer's maximum flag; refresh just stops the pull indicator.
        if (isLoadMore) {
            swipeToLoadLayout.setLoadingMore(false);
            footView.setMax(isMax);
        } else {
            swipeToLoadLayout.setRefreshing(false);
        }
    }

    /**
     * 单个删除
     *
     * @param time
     * @param identifyType
     */
    private void deleteChoice(final int time, final int identifyType) {
        opoProgressDialog.show();
        if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(time)) {
            if (ClearLikePicData.get().selectClearLikeAlbums.get(time).containsKey(identifyType)) {
                // Each selected doc for this date and type is gathered for the background delete,
                // removed from the shared picture data by its URL and from mapClearedPicIdentify.
                // Removing it through the iterator avoids a ConcurrentModificationException, and
                // the selection entry is emptied before the task runs.
                Iterator<Map.Entry<String, AlbumDoc>> iterator = ClearLikePicData.get().selectClearLikeAlbums.get(time).get(identifyType).entrySet().iterator();
                List<AlbumDoc> albumDocs = new ArrayList<>();

                while (iterator.hasNext()) {
                    Map.Entry<String, AlbumDoc> stringAlbumDocEntry = iterator.next();
                    albumDocs.add(stringAlbumDocEntry.getValue());
                    ClearLikePicData.get().deleteClearPicData(stringAlbumDocEntry.getValue().detailPic.url);
                    ClearLikePicData.get().mapClearedPicIdentify.get(time).get(identifyType).remove(stringAlbumDocEntry.getValue());
                    iterator.remove();
                }
                ClearLikeDeleteTask deleteTask = new ClearLikeDeleteTask(this) {
                    @Override
                    protected void onPostExecute(Boolean succes) {
                        super.onPostExecute(succes);
                        opoProgressDialog.dismiss();
                        if (succes) {
                            // The adapter is updated only when the delete reports success; the
                            // progress dialog is closed either way.
                            adapter.setChoice(time, identifyType);
                            adapter.setObjects();
                        }
                    }
                };
                deleteTask.execute(albumDocs);

            } else {
                // Each branch closes the progress dialog opened at the start of this method.
                opoProgressDialog.dismiss();
            }
        } else {
            opoProgressDialog.dismiss();
        }

    }


    /**
     * 全部删除
     */
    private void deleteAllChoice() {
        opoProgressDialog.show();
        // Flattens the three-level selection of time, identify type and doc id into one list of
        // docs, then clears the selection before the background delete starts.
        ClearLikePicData.get().selectClearLikeDay.clear();
        List<AlbumDoc> albumDocs = new ArrayList<>();
        Iterator<Map.Entry<Integer, Map<Integer, Map<String, AlbumDoc>>>> iterator = ClearLikePicData.get().selectClearLikeAlbums.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Map<Integer, Map<String, AlbumDoc>>> integerMapEntry = iterator.next();
            Iterator<Map.Entry<Integer, Map<String, AlbumDoc>>> iterator1 = integerMapEntry.getValue().entrySet().iterator();
            while (iterator1.hasNext()) {
                Map.Entry<Integer, Map<String, AlbumDoc>> mapEntry = iterator1.next();
                Iterator<Map.Entry<String, AlbumDoc>> iterator2 = mapEntry.getValue().entrySet().iterator();
                while (iterator2.hasNext()) {
                    Map.Entry<String, AlbumDoc> stringAlbumDocEntry = iterator2.next();
                    albumDocs.add(stringAlbumDocEntry.getValue());
                }
            }
        }
        ClearLikePicData.get().selectClearLikeAlbums.clear();

        ClearLikeDeleteTask deleteTask = new ClearLikeDeleteTask(this) {
            @Override
            protected void onPostExecute(Boolean succes) {
                super.onPostExecute(succes);
                opoProgressDialog.dismiss();
                if (succes) {
                    // On success the choice count is reset to zero, which also puts the button and
                    // dialog back in their select-a-photo state.
                    adapter.setChoiceSize(0);
                    adapter.setObjects();
                }
            }
        };
        deleteTask.execute(albumDocs);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // When every built row is already shown, another date is identified unless a task is
        // running. Otherwise 10 more rows are revealed from what has already been identified, with
        // no new identification.
        if (adapter.currentObjects.size() == adapter.objects.size()) {
            if (!isLoading) {
                doDistinguish(true);
            }
        } else {
            int length = adapter.currentObjects.size();
            // Raises the adapter's row cap by 10 before the rows are rebuilt, and scrolls to the
            // old row count so the view stays at the first row added.
            adapter.setMaxLength(adapter.maxLength + 10);
            adapter.setObjects();
            adapter.addSelectType(currentType);
            mRecyclerView.scrollToPosition(length);

            if (adapter.currentObjects.size() == adapter.objects.size()) {
                boolean isMax = false;
                // The footer shows the maximum only when all rows are shown and no dates remain in
                // the shared list.
                if (ClearLikePicData.get().listClearPicTime.size() <= 0) {
                    isMax = true;
                }
                setLoadingStatus(true, isMax);
            } else {
                setLoadingStatus(true, false);
            }

        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a task is running, which keeps refresh and load-more from identifying
        // dates at the same time.
        if (!isLoading) {
            doDistinguish(false);
        }
    }

}
