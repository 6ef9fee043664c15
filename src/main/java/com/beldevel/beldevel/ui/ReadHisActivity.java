/*
 * Shows the saved reading history as a scrollable list. onCreate binds the views and loads the
 * saved items through BaseinfoManager under the key readhisfull. It then reports their count as an
 * analytics event and calls updateDisplay, which builds the adapter and wires item clicks, the
 * back-to-top button and the scroll listener. The options menu adds a back button that finishes
 * the screen, and an empty button that, after confirmation, saves an empty list under the same key
 * and rebuilds the display.
 */
package com.beldevel.beldevel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.adapters.ReadHisAdapter;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.SavedItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ReadHisActivity extends AppCompatActivity{

    private Context mContext;
    @BindView(R.id.read_his_list)
    ListView mReadHisListView;
    public String mBaseurl;
    /**
     * List behind the adapter and the click handler. Emptying history replaces it with a new list
     * rather than clearing it, so updateDisplay must run afterwards to hand the new list to a new
     * adapter.
     */
    private ArrayList<SavedItem> mSavedItems;
    /** 按钮：跳转到顶部 */
    @BindView(R.id.toTopButton)
    ImageButton mToTopButton;

    public static final String TAG = "asd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readhis); // 载入xml文件

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);// Toolbar充当ActionBar
        getSupportActionBar().setElevation(0); // 设置ActionBar的低边阴影长度
        getSupportActionBar().setTitle(""); //设置标题为空

        // Must run after setContentView so the bound ids exist; mToTopButton is used just below,
        // so moving this later would leave that field null.
        ButterKnife.bind(this);
        // Get a context
        mContext = this.getApplicationContext();

        // Get baseurl from Preference
        mBaseurl = BaseinfoManager.getLatestPageBaseUrl(mContext);

        // 设置初始时跳转到顶部按钮的可见性
        mToTopButton.setVisibility(View.INVISIBLE);


        /** 取出ArrayList， 如为null则新建空列表 */
        mSavedItems = BaseinfoManager.getArrayListStringFromPreference("readhisfull",mContext);
        // A null result becomes an empty list, so size(), the adapter and the click handler never
        // see null.
        if (mSavedItems == null){
            mSavedItems = new ArrayList<SavedItem>();
        }

        int size = mSavedItems.size();
        /** 友盟统计 */
        HashMap<String,Object> map = new HashMap<>();
        // The count is sent as a string, e.g. 12 saved items gives cursize "12".
        map.put("cursize", "" + size);
        MobclickAgent.onEventObject(mContext, "browseReadHis", map);

        updateDisplay();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu: this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.readhis_menu, menu);


        /** 设置toolbar上的backarrow按钮的点击事件 */
        MenuItem item = menu.findItem(R.id.read);
        // The button lookups depend on the read menu item in readhis_menu having an action view
        // that contains backarrow and empty_menu_btn.
        View view = item.getActionView();
        ImageButton mBackArrowImageButton = view.findViewById(R.id.backarrow);
        mBackArrowImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadHisActivity.this.finish();
            }
        });

        /** 设置toolbar上的empty按钮点击事件 */
        MenuItem emptyMenuItem = menu.findItem(R.id.read);
        View emptyActionView = emptyMenuItem.getActionView();
        Button mEmptyButton = emptyActionView.findViewById(R.id.empty_menu_btn);
        mEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ReadHisActivity.this, R.style.AlertDialogStyle)
                        .setTitle("确定清空所有记录？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A fresh list is saved and then given to a fresh adapter by
                                // updateDisplay; without that call the old adapter would keep
                                // showing the old items.
                                mSavedItems = new ArrayList<SavedItem>();
                                BaseinfoManager.saveArrayListToPreference(mSavedItems, "readhisfull", mContext);
                                // 再刷新列表
                                updateDisplay();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        Log.v(TAG, "I am being onCreateOptionsMenu - ReadHisActivity.");
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        Log.v(TAG, "I am being onResume - ReadHisActivity.");
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        Log.v(TAG, "I am being onPause - ReadHisActivity.");
    }




    /**
     * Called from onCreate and after emptying history. Each call creates a new adapter over the
     * current mSavedItems, so it must run whenever that field is reassigned.
     */
    private void updateDisplay(){
        /** 实例化适配器 */
        ReadHisAdapter adapter = new ReadHisAdapter(this, R.layout.read_his_item, mSavedItems);


        // 先对ListView设定适配器。
        mReadHisListView.setAdapter(adapter);
        mReadHisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // 从列表进入
                String dealid = mSavedItems.get(i).getGoodid();

                /** 只有id大于100000时才打开详情页 */
                int dealNum = Integer.parseInt(dealid);
                // E.g. id "100001" opens the detail screen with dealid and fromscene "hisread",
                // while "100000" or smaller does nothing.
                if (dealNum > 100000){

                    Bundle data = new Bundle();
                    data.putString("dealid", dealid);
                    data.putString("fromscene", "hisread");
                    Intent intent = new Intent(ReadHisActivity.this, DetailActivity.class);
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }
        });


        /** 返回顶部按钮的监听事件 */
        mToTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls back to position 0; the scroll listener then hides the button once the
                // first visible item falls below 5.
                mReadHisListView.smoothScrollToPosition(0);
            }
        });


        // 再对ListView进行滚动事件监听
        /** 用set方法而不是add方法！！！！！！防止多次注册监听被调用 */
        mReadHisListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Shows the button once the first visible item is above 5, e.g. 6; at exactly 5
                // neither branch runs, so the button keeps its previous state.
                if (firstVisibleItem > 5)
                {
                    mToTopButton.setVisibility(View.VISIBLE); // 设定为：可见
                }

                else if (firstVisibleItem < 5)
                {
                    mToTopButton.setVisibility(View.INVISIBLE); // 设定为：不可见
                }
            }
        });
    }




    /**
     * 获取SharedPreference中保存的baseURL
     * @return  String: baseurl
     */
    public String getBaseurlFromPreference(){
        // Reads the baseurl key from the MyPreferences file, falling back to the built-in default
        // address when the key is absent.
        SharedPreferences settings = mContext.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        String baseurl = settings.getString("baseurl", "https://deals.example");                   //默认给https的合法地址
        Log.v(TAG, "baseurl: (ReadHisActivity) The data read from share preference is: " + baseurl);
        return baseurl;
    }


}
