/*
 * Shows a pull-to-refresh list of deals fetched as JSON from a server, pages in older items on
 * load-more, and sends a tapped row to a detail screen, a Taobao page in the app, the system
 * viewer or a web view. onAttach settles the request path and base URL, onCreateView inflates the
 * view once and sets up the refresh header and footer, and onViewCreated wires the listeners and
 * starts the first refresh. Each refresh or load-more goes through acqRemoteData, whose OkHttp
 * callback parses the body into DealItems on the UI thread and passes them to updateDisplay.
 * setRetainInstance and the mIsFirstTimeLoaded flag, which onPause clears, keep the view and the
 * loaded data when the fragment is created again.
 */
package com.beldevel.beldevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevel.beldevel.R;
import com.beldevel.beldevel.adapters.DealItemAdapterWithParaTitle;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.DealItem;
import com.beldevel.beldevel.models.InfoHead;
import com.beldevel.beldevel.models.ShareManager;
import com.beldevel.beldevel.models.TaobaoManager;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 可复用的deal列表组件
public class BaselistFragment extends Fragment {

	@BindView(android.R.id.list)
	ListView mListView;

	private Context mContext;

	// 记录最早一个id(最小的id)，方便上拉加载请求；
	private String mOldestId;
	/**
	 * Full request URL, rebuilt on each acqRemoteData call from mBaseurl, mReqPara, the version
	 * parameter and, in append mode, sinceid.
	 */
	private String mReqUrl;
	/**
	 * Raw response body, written on the OkHttp callback thread and parsed later inside the
	 * runnable posted to the UI thread.
	 */
	private String mJsonData;
	/**
	 * Items from the latest refresh; a refresh builds the new adapter over this list, and the row
	 * click handler looks items up here by position.
	 */
	private ArrayList<DealItem> mDealItems;
	/**
	 * Holds only the most recent load-more page, which updateDisplay appends to the current
	 * adapter.
	 */
	private ArrayList<DealItem> mLoadedDealItems;
	public String mBaseurl;   // 在onAttach里由BaseinfoManager读取的基础地址

	public static final String TAG = "asd";

	@BindView(R.id.toTopButton)
	ImageButton mToTopButton;

	public String mSharetitle = ""; // 分享的标题，供馈赠分享的时候

	public String mSharedesc = ""; // 分享的描述，供馈赠分享的时候

	public String mShareurl = "";  // 分享的URL, 供馈赠分享的时候

	public String mShareimg = ""; // 分享的图片，供馈赠分享的时候

	public String mSharewxpath = ""; // 分享给微信小程序的wxpath，即查看页面地址（含参数）供馈赠分享的时候

	private String mListtitle;  // 标题字段，就是返回数据里的"listtitle"字段，显示在调用方的标题栏里

	public String mReqPara;   // 请求路径，由调用方在进入前赋值；为空时在onAttach里使用默认路径

	private MaterialHeader mMaterialHeader; // 下拉刷新的header

	private BallPulseFooter mBallPulseFooter; // 上拉加载的footer

	public RefreshLayout mRefreshLayout; // for smart refresh layout lib > 在initHeaderAndFooter里赋值

	/**
	 * Set by the refresh and load-more listeners before each acqRemoteData call, then read again
	 * when the response is parsed and displayed.
	 */
	private boolean mIsAppendMode;  // 是否是上拉加载模式

	/**
	 * Stays true until the first onPause; once it is false, onCreateView returns mSavedView and
	 * onViewCreated skips initListView, so listeners and data are not rebuilt.
	 */
	public boolean mIsFirstTimeLoaded = true;

	public View mSavedView; // 保存的根视图，非第一次进入时直接复用

	/**
	 * Optional host activity; when it is set, updateDisplay writes the list title into its title
	 * view and shows or hides its share button.
	 */
	public BaselistActivity mBlCaller;


	/**
	 * Normalizes mReqPara before anything reads it: null, an empty string and the literal text
	 * "null" all fall back to the default list path.
	 */
	@Override
	public void onAttach(Context context) {
		// 初始化url
		if (mReqPara == null) {
			mReqPara = "/api/getlist.php";
		} else if (mReqPara.isEmpty()) {
			mReqPara = "/api/getlist.php";
		} else if (mReqPara.equals("null")) {
			mReqPara = "/api/getlist.php";
		}

		Log.v(TAG, "I am being onAttach.");

		super.onAttach(context);
		// mContext has to be set here because initHeaderAndFooter, the preference helpers and the
		// toasts all use it, and onAttach runs before onCreateView.
		this.mContext = context;
		this.mBaseurl = BaseinfoManager.getLatestPageBaseUrl(this.mContext);
		Log.v(TAG, "mBaseurl read from BaselistFragment:" + this.mBaseurl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// After the first onPause the retained fragment hands back the same view, which keeps its
		// list and refresh layout, instead of inflating and binding again.
		if (!mIsFirstTimeLoaded) {
			return mSavedView;
		}

		mSavedView = inflater.inflate(R.layout.fragment_baselist, container, false);
		// Runs before ButterKnife.bind because it finds the refresh layout through mSavedView
		// itself; it also needs mContext from onAttach.
		initHeaderAndFooter();
		// Keeps this instance, with its fields and saved view, when the activity is re-created,
		// which the reuse of mSavedView depends on.
		setRetainInstance(true);
		Log.v(TAG,"I am being onCreateView.");

		// Binding has to happen here, before onViewCreated, because initListView uses mToTopButton
		// and mListView.
		ButterKnife.bind(this, mSavedView);
		return mSavedView;
	}

	@Override
	public void onDestroy() {
		Log.v(TAG,"I am being onDestroy.");
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.v(TAG,"I am being onViewCreated.");

		// Only the first view creation wires the listeners and starts the first refresh; later
		// passes reuse what is already set.
		if(mIsFirstTimeLoaded) {
			initListView();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG,"I am being onStart.");
	}


	/**
	 * Relies on initListView having set the refresh listener: autoRefresh fires onRefresh, which
	 * turns append mode off and reloads the first page.
	 */
	public void refreshThisList() {
		// 要刷新这个列表，自动到顶部，再做刷新
		mListView.smoothScrollToPosition(0);
		mRefreshLayout.autoRefresh();
	}

	/**
	 * Creates the material pull-down header and the ball-pulse load-more footer and attaches them
	 * to the refresh layout found in mSavedView, so mSavedView must already be inflated.
	 */
	public void initHeaderAndFooter() {
		// 初始化下拉刷新头部和上拉加载底部
		this.mRefreshLayout = this.mSavedView.findViewById(R.id.refreshLayout);
		this.mMaterialHeader = new MaterialHeader(mContext);
		this.mBallPulseFooter = new BallPulseFooter(mContext);
		this.mBallPulseFooter.setAnimatingColor(0xffc1c1c1);
		this.mRefreshLayout.setRefreshHeader(this.mMaterialHeader);
		this.mRefreshLayout
				.setEnableHeaderTranslationContent(
						true);
		this.mRefreshLayout.setPrimaryColorsId(
				R.color.colorPrimary,
				android.R.color.white);
		this.mMaterialHeader.setProgressBackgroundColorSchemeResource(
				R.color.colorPrimary);
		this.mMaterialHeader.setColorSchemeResources(android.R.color.white);
		this.mRefreshLayout.setRefreshFooter(this.mBallPulseFooter);
		this.mRefreshLayout.setHeaderHeight(65);
		this.mRefreshLayout.setDragRate(0.6f);
	}

	public void initListView() {
		// The first load is always a full refresh and never an append.
		this.mIsAppendMode = false;

		// 确保在第一次进入页面的时候，回到顶部按钮不出现
		mToTopButton.setVisibility(View.INVISIBLE);

		// 下拉刷新和上拉加载的逻辑
		this.mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// A pull-down always replaces the list, so append mode is turned off before
				// acqRemoteData builds the URL.
				mIsAppendMode = false;

				Log.v(TAG, "Yeah, I am refreshing.");

				// umeng area begin ////////////////////////////////////////////////////////////////////
				HashMap<String, Object> map = new HashMap<>();
				map.put("url", mReqPara);
				MobclickAgent.onEventObject(mContext, "blrefreshList", map);
				// umeng area end //////////////////////////////////////////////////////////////////////

				acqRemoteData();
			}
		});
		this.mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// 更新模式，用作appendit
				// With no list from an earlier refresh there is nothing to append to, so the first
				// page is loaded.
				mIsAppendMode = mListView.getAdapter() != null;

				Log.v(TAG, "Yeah, I am loading more.");

				// umeng area begin ////////////////////////////////////////////////////////////////////
				HashMap<String, Object> map = new HashMap<>();
				map.put("url", mReqPara);
				MobclickAgent.onEventObject(mContext, "blappendList", map);
				// umeng area end //////////////////////////////////////////////////////////////////////

				acqRemoteData();
			}
		});

		mToTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.smoothScrollToPosition(0);
			}
		});

		// 滑动监听，根据第一个可见item的位置显示或隐藏回到顶部按钮
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Shows the button once more than five rows have scrolled past the top and hides it
			// below five; at exactly five the visibility stays as it was. For example,
			// firstVisibleItem 6 shows the button and 4 hides it.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 第一个visible item position为 0
				if (firstVisibleItem > 5) {
					// 超过x个item
					mToTopButton.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem < 5) {
					mToTopButton.setVisibility(View.INVISIBLE);
				}
			}
		});



		// The first load goes through the onRefresh listener set above, so this call has to come
		// after setOnRefreshListener.
		this.mRefreshLayout.autoRefresh();
	}

	@Override
	public void onResume() {
		Log.v(TAG,"I am being onResume.");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.v(TAG,"I am being onPause.");

		// 设置为非第一次进入该页面
		mIsFirstTimeLoaded = false;
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.v(TAG,"I am being onStop.");
		super.onStop();
	}

	@Override
	public void onDetach() {
		Log.v(TAG,"I am being onDetach.");
		super.onDetach();
	}

	/**
	 * Appends the API version with "?" or "&", depending on whether the path already has a query,
	 * and in append mode adds sinceid set to the oldest id seen so far. For example, the path
	 * "/api/getlist.php" in append mode with mOldestId "101" gives base +
	 * "/api/getlist.php?ver=33&sinceid=101".
	 */
	public void acqRemoteData() {
		// 请求其他的分页列表数据
		this.mReqUrl = "" + this.mBaseurl + this.mReqPara;
		if (this.mReqUrl.contains("?")) {
			this.mReqUrl += "&ver=33"; // api版本号
		} else {
			this.mReqUrl += "?ver=33";
		}
		if (this.mIsAppendMode) {
			this.mReqUrl += "&sinceid=" + this.mOldestId;
		}
		if (isNetworkAvailable()) {
			// The request runs asynchronously, and each callback below moves its UI work onto the
			// main thread with runOnUiThread.
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(this.mReqUrl).build();
			Log.v(TAG, "Current ReqUrl: " + mReqUrl);

			// 异步请求
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.v(TAG,"Coming into onFailure");
					// A null activity means the fragment was detached while the request ran, so no
					// UI is touched.
					if(getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.v(TAG, "\u6682\u65f6\u83b7\u53d6\u4e0d\u5230\u6570\u636e\uff0c\u8bf7\u7247\u523b\u540e\u518d\u5c1d\u8bd5");
							// Both finish calls are made no matter which gesture started the
							// request, so whichever indicator is spinning stops.
							mRefreshLayout
									.finishRefresh();
							mRefreshLayout
									.finishLoadMore();

							Toast.makeText(mContext, "\u6682\u65f6\u83b7\u53d6\u4e0d\u5230\u6570\u636e\uff0c\u8bf7\u7247\u523b\u540e\u518d\u5c1d\u8bd5", Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					Log.v(TAG, "enter in onResponse.");
					try {
						if(response.isSuccessful()) {
							// The body is read on the callback thread; reading it can throw
							// IOException, which the outer catch sends down the failure path.
							mJsonData = response.body().string();

							if(getActivity() == null) return;

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// A refresh replaces mDealItems, while a load-more page
										// goes into mLoadedDealItems for updateDisplay to append.
										if(mIsAppendMode) {
											mLoadedDealItems = parseRemoteDealData(mJsonData);
										}else {
											mDealItems = parseRemoteDealData(mJsonData);
										}
										updateDisplay();

										mRefreshLayout
												.finishRefresh();
										mRefreshLayout
												.finishLoadMore();

									} catch (JSONException e) {
										Log.e(TAG, "Exception caught: ", e);
										mRefreshLayout.finishRefresh();
										mRefreshLayout.finishLoadMore();
										Toast.makeText(mContext, "\u6682\u65f6\u83b7\u53d6\u4e0d\u5230\u6570\u636e\uff0c\u8bf7\u7247\u523b\u540e\u518d\u5c1d\u8bd5", Toast.LENGTH_LONG).show();
									}
								}
							});

						} else {
							Log.v(TAG, "enter in try of onResponse.");
							// A response that is not successful is closed without reading its
							// body, then the same error handling runs on the UI thread.
							response.close();

							if(getActivity() == null) return;

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.v(TAG, "\u6682\u65f6\u83b7\u53d6\u4e0d\u5230\u6570\u636e\uff0c\u8bf7\u7247\u523b\u540e\u518d\u5c1d\u8bd5");
									mRefreshLayout
											.finishRefresh();
									mRefreshLayout
											.finishLoadMore();
									Toast.makeText(mContext, "\u6682\u65f6\u83b7\u53d6\u4e0d\u5230\u6570\u636e\uff0c\u8bf7\u7247\u523b\u540e\u518d\u5c1d\u8bd5", Toast.LENGTH_LONG).show();
								}
							});
						}
					}catch (IOException e) {
						Log.e(TAG, "Exception caught: ", e);
						// A body cut off midway fails like the request itself.
						onFailure(call, e);
					}
				}
			});
		} else {
			// Without a connection no request is sent, and both indicators are stopped and the
			// toast shown at once.
			Log.v(TAG, "Network unavailable.");
			mRefreshLayout.finishRefresh();
			mRefreshLayout.finishLoadMore();
			Toast.makeText(mContext, "\u6682\u65f6\u83b7\u53d6\u4e0d\u5230\u6570\u636e\uff0c\u8bf7\u7247\u523b\u540e\u518d\u5c1d\u8bd5", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Besides returning the items, this stores the list title and the share fields in this
	 * fragment. Missing top-level or item keys become empty strings through optString, but a
	 * missing or non-array data key throws JSONException.
	 */
	private ArrayList<DealItem> parseRemoteDealData(String jsonData) throws JSONException {
		JSONObject mainObject = new JSONObject(jsonData);

		String status = mainObject.optString("status");
		this.mListtitle = mainObject.optString("listtitle");

		// 分享信息的拉取，馈赠分享功能
		this.mShareurl = mainObject.optString("shareurl");
		this.mSharetitle = mainObject.optString("sharetitle");
		this.mShareimg = mainObject.optString("shareimg");
		this.mSharedesc = mainObject.optString("sharedesc");
		this.mSharewxpath = mainObject.optString("wxpath", "");

		JSONArray dealsArray = mainObject.getJSONArray("data");

		// convert to class;
		ArrayList<DealItem> newItems = new ArrayList<>();

		for (int i = 0; i < dealsArray.length(); i++) {
			JSONObject dealObject = dealsArray.getJSONObject(i);

			String id = dealObject.optString("id");
			int idInt = Integer.parseInt(id);

			// 记录最后一个item的id，方便上拉加载使用
			if (i == dealsArray.length()-1) {
				mOldestId = dealObject.optString("id");
			}

			DealItem item = new DealItem();
			String dealid = "" + dealObject.optString("id");
			String dealtitle = "" + dealObject.optString("title");
			item.setId(dealid);
			item.setDealTitle(dealtitle);
			item.setExtitle(dealObject.optString("extitle"));
			item.setInfo(dealObject.optString("fromsite"));
			item.setMallName(dealObject.optString("mall"));
			item.setThumbImage(dealObject.optString("image"));
			item.setCountry(dealObject.optString("country"));
			item.setDealFeature(dealObject.optString("dealfeature"));
			item.setBuyUrl(dealObject.optString("buyurl"));
			item.setPubTime(dealObject.optString("pubtime"));
			item.setFromSite(dealObject.optString("fromsite"));
			item.setFirstTag(dealObject.optString("tagfirst"));
			item.setFirstTagStyle(dealObject.optString("tagfirststyle"));
			item.setFirstTagColor(dealObject.optString("tagfirstcolor"));
			item.setSecondTag(dealObject.optString("tagsecond"));
			item.setSecondTagStyle(dealObject.optString("tagsecondstyle"));
			item.setSecondTagColor(dealObject.optString("tagsecondcolor"));
			item.setRepsign(dealObject.optString("rep"));
			item.setParatitle(dealObject.optString("paratitle"));

			// 如果infohead存在的话，创建infohead信息
			String infoHead = dealObject.optString("infohead");
			// optString turns a present infohead object into its JSON text, so a non-empty value
			// means the key exists; getJSONObject then throws JSONException if that value is not
			// an object.
			if(infoHead != null && !infoHead.isEmpty()) {
				JSONObject headObject = dealObject.getJSONObject("infohead");
				if(headObject != null) {
					InfoHead expInfohead = new InfoHead();
					expInfohead.setDay(headObject.optString("day"));
					expInfohead.setMonth(headObject.optString("month"));
					expInfohead.setHelloword(headObject.optString("helloword"));
					expInfohead.setHellolink(headObject.optString("hellolink"));

					expInfohead.setAatitle(headObject.optString("aatitle"));
					expInfohead.setAacontent(headObject.optString("aacontent"));
					expInfohead.setAalink(headObject.optString("aalink"));
					expInfohead.setBbtitle(headObject.optString("bbtitle"));
					expInfohead.setBbcontent(headObject.optString("bbcontent"));
					expInfohead.setBblink(headObject.optString("bblink"));
					expInfohead.setCctitle(headObject.optString("cctitle"));
					expInfohead.setCccontent(headObject.optString("cccontent"));
					expInfohead.setCclink(headObject.optString("cclink"));

					item.setInfoHead(expInfohead);
				}
			}

			// 在新的里面就遍历是否已经读取过这个，如果已经读过了就是标记成已读
			int isRead = BaseinfoManager.checkIfReadHisArrayContainsId(dealid, mContext);
			if(isRead >= 0) {
				item.setRead(true);
			}else {
				item.setRead(false);
			}

			newItems.add(item);
		}
		return newItems;
	}

	/**
	 * In append mode the new page is added to the adapter already on the list, which load-more
	 * allows only when an adapter exists; otherwise a new adapter over mDealItems replaces the old
	 * one and resets the list.
	 */
	private void updateDisplay() {
		// 注意，下面是appendit意味着，后台返回的data必须是排好序的。
		if(mIsAppendMode) {

			// 这里传进去的是那个appendit了的listData。
			DealItemAdapterWithParaTitle theCurrentAdapter
					= (DealItemAdapterWithParaTitle) mListView.getAdapter();
			theCurrentAdapter.addAll(mLoadedDealItems);
			theCurrentAdapter.notifyDataSetChanged();

		} else {
			DealItemAdapterWithParaTitle itemsAdapter = new DealItemAdapterWithParaTitle(
					mContext,
					R.layout.deal_item_inside_para,
					mDealItems,
					this.mBaseurl
			);

			mListView.setAdapter(itemsAdapter);
			itemsAdapter.notifyDataSetChanged();
		}

		// Without a caller activity the title and share button are left alone, and the row click
		// listener below is not installed either.
		if(mBlCaller == null) return;

		// 把API返回的mListtitle显示在调用方的标题栏
		if(mBlCaller.mTitleView != null) {
			mBlCaller.mTitleView.setText(this.mListtitle);
		}

		if(mBlCaller.mShareButton!= null) {
			// 首先判断这些分享的内容有没有，如果都有就显示出来，如果没有，就不显示
			if (mSharedesc.isEmpty() || mShareimg.isEmpty() || mSharetitle.isEmpty() || mShareurl.isEmpty()) {
				mBlCaller.mShareButton.setVisibility(View.INVISIBLE);
			} else {
				mBlCaller.mShareButton.setVisibility(View.VISIBLE);
			}
		}

		// 在设置了listview adapter之后，再做的事
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DealItem item = mDealItems.get(position);
				String dealid = item.getId();
				// ID大于10万的进入详情页，否则按buyurl打开
				if (Integer.parseInt(dealid) > 100000) {

					// 在该APP范围内也有做launch：
					if(item.getBuyUrl() != null && item.getBuyUrl().contains("#INGDAPP")) {
						// A buy URL with the #INGDAPP marker may map to a screen inside this app;
						// that intent is started only if extraction gave it extras, otherwise the
						// normal detail flow continues.
						Intent tmpintent = BaseinfoManager.extractLocalOpenIntentFromUrl(
								item.getBuyUrl(), mBaseurl, mContext);

						if (tmpintent.getExtras() != null) {
							startActivity(tmpintent);
							return;
						}
					}

					// 保存这个deal id为曾经读过的，方便以后查询
					String repsign = item.getRepsign();
					// Saving to the read history lets the next parse mark this id as read, and the
					// item is also flagged read in place so the list redraws at once.
					BaseinfoManager.saveItemToReadHis(item, mContext);

					// 修改验证item读过
					(mDealItems.get(position)).setRead(true);
					((DealItemAdapterWithParaTitle) mListView.getAdapter()).notifyDataSetChanged();

					// 进入另一个页面
					Bundle dealInfo = new Bundle();
					// DetailActivity receives the deal id, its rep sign and the fixed scene name
					// "baselist".
					dealInfo.putString("dealid", dealid);
					dealInfo.putString("repsign", repsign);
					dealInfo.putString("fromscene", "baselist");

					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtras(dealInfo);
					startActivity(intent);
				} else {
					// 类型为5的item不处理点击
					if (item.getItemType() == DealItemAdapterWithParaTitle.TYPE_INFOHEAD) {
						return;
					}

					String buyUrl = item.getBuyUrl();
					Log.v(TAG, "Now BuyUrl is [" + buyUrl + "]");
					// A null buy URL makes the tap do nothing.
					if(buyUrl == null) return;

					// Taobao item, uland and other Taobao links open through TaobaoManager only
					// when the bcison preference is on; with it off, or with an empty extracted
					// item id, the tap does nothing. The checks run in this order, so a link
					// matching the item pattern never reaches the generic Taobao branch.
					if (TaobaoManager.isTaobaoItemLink(buyUrl)) {
						if (getIfTurnOnBaichuanFromPreference() == true) {
							String itemid = TaobaoManager.getTaobaoItemidFromUrl(buyUrl);
							if (itemid.isEmpty() == false) {
								TaobaoManager tmpTaobaoManager = new TaobaoManager(getActivity());
								tmpTaobaoManager.openTaobaoItemInApp(itemid);
							}
						}
					} else if (TaobaoManager.isTaobaoUlandItemLink(buyUrl)) {
						if (getIfTurnOnBaichuanFromPreference() == true) {
							String itemid = TaobaoManager.getTaobaoUlandItemidFromUrl(buyUrl);
							if (itemid.isEmpty() == false) {
								TaobaoManager tmpTaobaoManager = new TaobaoManager(getActivity());
								tmpTaobaoManager.openTaobaoUlandItemInApp(itemid);
							}
						}
					} else if (TaobaoManager.isTaobaoAnyLink(buyUrl)) {
						if (getIfTurnOnBaichuanFromPreference() == true) {
							TaobaoManager tmpTaobaoManager = new TaobaoManager(getActivity());
							tmpTaobaoManager.openTaobaoUrlInApp(buyUrl);
						}
					} else if(buyUrl.contains("apklatest")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(buyUrl));
						startActivity(intent);
					} else {
						Bundle extra = new Bundle();
						extra.putString("anyurl", buyUrl);
						Intent intent = new Intent(getActivity(), WebviewActivity.class);
						intent.putExtras(extra);
						startActivity(intent);
					}
				}
			}
		});

	}



	// 分享内容齐全时才通过友盟分享面板分享
	public void shareToSns() {
		// The four fields are filled by the last parse, so before any response arrives they are
		// empty and nothing is shared.
		if(!mSharedesc.isEmpty()
				&& !mShareimg.isEmpty()
				&& !mSharetitle.isEmpty()
				&& !mShareurl.isEmpty()) {
			ShareManager shareManager = new ShareManager();
			shareManager.mCallerActivity = getActivity();
			shareManager.mSharedesc = mSharedesc;
			shareManager.mSharetitle = mSharetitle;
			shareManager.mShareimg = mShareimg;
			shareManager.mShareurl = mShareurl;
			shareManager.mSharewxpath = mSharewxpath;
			shareManager.mContext = mContext;
			shareManager.shareViaUmengBoard();
		}
	}








	// 获取偏好中存的内容
	public String getLastfmrFromPreference() {
		// All preference helpers here read and write the same private "MyPreferences" file;
		// lastfmr defaults to "0" when unset.
		SharedPreferences mSp = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

		String mLastfmr = mSp.getString("lastfmr", "0"); // 第2个是默认值
		Log.v(TAG,"lastfmr read from share preference is: "+mLastfmr);

		return mLastfmr;
	}

	// 将值写到偏好中
	public void setPreferenceFor(String field, String value) {
		SharedPreferences mSp = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString(field, value);
		// apply updates the in-memory values at once and writes to disk in the background.
		editor.apply();
	}

	public String getMaxidInPreferenceFor(String whichList) {
		SharedPreferences mSp = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		// Returns an empty string when nothing is stored under whichList.
		String data = mSp.getString(whichList, "");
		Log.v(TAG,"The data read from share preference is: "+data + "("+whichList+")");

		return data;
	}

	private boolean isNetworkAvailable() {
		// Calls getActivity, so it needs an attached fragment; no active network, or one that is
		// not connected, counts as unavailable.
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		boolean isAvailable = false;
		if(networkInfo != null && networkInfo.isConnected()) {
			isAvailable = true;
		}
		return isAvailable;
	}

	// 获取是否开启了淘宝百川打开在APP内打开
	public boolean getIfTurnOnBaichuanFromPreference() {
		SharedPreferences mSp = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		// Only the exact string "1" turns the feature on, and an unset key defaults to "1", so it
		// stays on unless set to something else.
		String data = mSp.getString("bcison", "1");
		Log.v(TAG,"bcison: The data read from share preference is: "+data + "(BaselistFragment)");
		if(data.equals("1")) {
			return true;
		}else {
			return false;
		}
	}

}
