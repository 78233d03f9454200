/*
 * Finds the user's position through the Tencent location SDK and lists users near it, with a
 * slide-in menu that filters by sex. onInitData builds the location request and a listener, and
 * onInitRequest checks the network, shows a loading dialog and registers that listener. The first
 * successful fix chooses between the new fix and the manager's last known one and stores longitude
 * and latitude. It then starts a NearbyUsersTask with type 2 and unregisters the listener.
 * NearbyUsersTask fills the list through NearbyUserAdapter, whose say-hello callback runs
 * SayHelloTask for a row.
 */
package com.evdavan.sdk.ui.lbs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.UserLbsView;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.DialogUtil2;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.List;

public class NearbyLocateFragment extends BaseFragment2 {
    @Binding(name = "lib_top_more_linearlayout", type = "id")
    private LinearLayout moreLayout;
    @Binding(name = "lib_top_more_framelayout", type = "id")
    private FrameLayout moreFrame;
    @Binding(name = "nearby_user_list", type = "id")
    private ListView userList;
    @Binding(name = "locate_error_layout", type = "id")
    private RelativeLayout errorLayout;
    @Binding(name = "no_content_layout", type = "id")
    private RelativeLayout noContentLayout;
    @Binding(name = "lib_only_boy", type = "id")
    private RelativeLayout onlyBoyLayout;
    @Binding(name = "lib_only_girl", type = "id")
    private RelativeLayout onlyGirlLayout;
    @Binding(name = "lib_both", type = "id")
    private RelativeLayout bothLayout;
    //定位相关
    private TencentLocationManager locationManager;
    
    /**
     * Built once in onInitData and handed to requestLocationUpdates in onInitRequest, so
     * onInitData must run first.
     */
    TencentLocationRequest locationRequest;
    /**
     * Set in onInitData and cleared to null by stopLocating, so later stopLocating calls do
     * nothing.
     */
    private TencentLocationListener locationListener;
    /**
     * -1 means no fix yet; the filter rows and the say-hello callback do nothing while either
     * coordinate still holds it.
     */
    double longitude = -1;
    double latitude = -1;

    /**
     * Stores the chosen sex filter per user id; the filter rows write to it through saveSex.
     */
    PreferenceStore.AroundUserStore locationConfig;
    
    /**
     * Replaced on every successful listing with a non-empty result; SayHelloTask redraws through
     * whichever adapter is current.
     */
    private NearbyUserAdapter adapter;
    
    /**
     * Created once, lazily, in onInitRequest; dismissLoading closes it from several paths.
     */
    private Dialog loadingDialog;

    public NearbyLocateFragment(){
        // Fetching the store in the constructor makes it available before any lifecycle callback
        // runs.
        locationConfig = PreferenceStore.getInstance().getAroundUserStore();
    }

    /**
     * Unregistering needs a non-null listener and then nulls it, so the first call does the work
     * and repeated calls from onStop, onDetach and the fix callback are harmless.
     */
    private void stopLocating() {
    	//关闭定位
        TencentLocationManager lm = TencentLocationManager.getInstance(getActivity());
        if(lm != null && locationListener != null){
            lm.removeUpdates(locationListener);
            locationListener = null;
        }
      
    }

    /**
     * Direction follows moreFrame's visibility: when hidden (GONE or INVISIBLE) the frame is shown
     * and moreLayout slides in from one own width right and one own height up to its place over
     * 300 ms; otherwise the frame is hidden and the layout plays the reverse slide.
     */
    protected final void toggleMoreMenu(){
        Animation showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0.0F);
        showAnim.setDuration(300);

        Animation hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1F);
        hideAnim.setDuration(300);

        if ((moreFrame.getVisibility() == View.GONE) || (moreFrame.getVisibility() == View.INVISIBLE)){
            moreFrame.setVisibility(View.VISIBLE);
            moreLayout.startAnimation(showAnim);
        } else {
            moreFrame.setVisibility(View.GONE);
            moreLayout.startAnimation(hideAnim);
        }
    }

    protected final void dismissLoading(){
        // Does nothing when the dialog was never created or is already closed, so every path may
        // call it.
        if((loadingDialog != null) && (loadingDialog.isShowing())){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void goBack(){
        finishActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinding the rows lets NearbyUserAdapter re-read the orientation and reset the nickname
        // width.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here keeps the listener from firing after the fragment has left its
        // activity.
        stopLocating();
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // Cached positions are allowed and the update interval is 300000 ms, five minutes; in
        // practice the listener is removed after the first good fix.
        locationRequest = TencentLocationRequest.create()
                .setAllowCache(true)
                .setInterval(300000)
                .setQQ("")
                .setRequestLevel(0);
        locationManager = TencentLocationManager.getInstance(getActivity());
      
        locationListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
               //定位回调
            	 if (error == 0) {
                     // 定位成功
            		 boolean avail = false;
                     // The new fix is weighed against the manager's last known location; with no
                     // last known location the new fix is always taken.
                     TencentLocation mLastLocation = locationManager.getLastKnownLocation();
                     if (mLastLocation != null){
                         // Times are in milliseconds, and 2 * 60 * 1000 is two minutes. Example: a
                         // fix 150000 ms newer than the last one wins outright, and one 150000 ms
                         // older keeps the last known position.
                         boolean significantlyNewer = tencentLocation.getTime() - mLastLocation.getTime() > 2 * 60 * 1000;
                         boolean significantlyOlder = tencentLocation.getTime() - mLastLocation.getTime() < -2 * 60 * 1000;
                         boolean newer = tencentLocation.getTime() - mLastLocation.getTime() > 0;

                         if (significantlyNewer) {
                             // More than two minutes newer: use the new location
                             avail = true;
                         } else if (significantlyOlder) {
                             // More than two minutes older: keep the last known location
                             avail = false;
                         } else {
                             // Check whether the new location fix is more or less accurate
                             int accuracyDelta = (int) (tencentLocation.getAccuracy() - mLastLocation.getAccuracy());
                             // A larger accuracy value counts as less accurate here. Example: new
                             // 300 against last 50 gives a delta of 250, which is over 200, so
                             // even a newer fix from the same provider is rejected.
                             boolean isLessAccurate = accuracyDelta > 0;
                             boolean isMoreAccurate = accuracyDelta < 0;
                             boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                             // Check if the old and new location are from the same provider
                             String tempProvider = tencentLocation.getProvider();
                             String lastProvider = mLastLocation.getProvider();
                             // Two null providers count as the same provider.
                             boolean isFromSameProvider = tempProvider == null ? lastProvider == null : tempProvider.equals(lastProvider);

                             if (isMoreAccurate) {
                                 avail =  true;
                             } else if (newer && !isLessAccurate) {
                                 avail =  true;
                             } else if (newer && !isSignificantlyLessAccurate && isFromSameProvider) {
                                 avail =  true;
                             }else{
                             	avail = false;
                             }
                         }
                     }else{
                     	avail =true;
                     }
                     // The else branch can read mLastLocation because a null last location always
                     // sets avail to true.
                     if(avail){
                    	 longitude = tencentLocation.getLongitude();
                         latitude = tencentLocation.getLatitude();
                     }else {
                    	 longitude = mLastLocation.getLongitude();
                         latitude = mLastLocation.getLatitude();
                     }

                     locationConfig.getSex(getActivity());
                     // The first listing uses type 2, the same value the both row sends, at the
                     // coordinates just chosen.
                     new NearbyUsersTask(
                             getActivity(), mCorePlatform.getAccount(getActivity()),
                             2, longitude, latitude).execute();
                     // Removing the listener after the first success means one position per visit;
                     // the filter rows and say hello reuse the stored coordinates.
                     stopLocating();
                     dismissLoading();
                 } else {
                     // 定位失败
                     errorLayout.setVisibility(View.VISIBLE);
                     dismissLoading();
                 }
            } 
            
            @Override
            public void onStatusUpdate(String name, int status, String desc) {
                //状态变化回调
            	
            }
        };
      
        
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();

        // Without a network the activity finishes at once, before any dialog or location request.
        if(!NetworkUtil2.getInstance(getActivity()).checkNetwork(false)) {
            goBack();
            return;
        }

        if(loadingDialog == null){
            // Cancelling from the dialog also finishes the activity.
            loadingDialog = DialogUtil2.createLoadingDialog(mContext,getResString("lib_locate"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        if((loadingDialog != null) && (!loadingDialog.isShowing())){
            loadingDialog.show();
        }
        
      
        //开始定位
        if ( locationManager == null){
			return;
		}
        else{
	        // Return code 0 is only logged, and codes 1 and 2 close the dialog and show the error
	        // layout. Any other code changes nothing on screen, and the dialog stays until it is
	        // cancelled or onStop runs.
	        int error = locationManager.requestLocationUpdates(locationRequest, locationListener);
	        if(error ==0){
	        	Logger.logError("requestLocation error", "注册位置监听器成功");
	        }else if(error == 1){
	        	Logger.logError("requestLocation error", "设备缺少使用腾讯定位SDK需要的基本条件");
	        	dismissLoading();
	            errorLayout.setVisibility(View.VISIBLE);
	        }
	        else if(error ==2 ){
	        	Logger.logError("requestLocation error", "配置的 key 不正确");
	        	dismissLoading();
	            errorLayout.setVisibility(View.VISIBLE);
	        }
        }

    }

    @Override
    protected void onInitTitle(boolean isLandscape) {
        // As in ChooseSexFragment, the title always uses landscape style.
        super.onInitTitle(true);

        mTitleLayout.setTitle(getResString("lib_nearby_user"));
        // The right-hand button opens and closes the sex filter menu; onInitView hides it until a
        // listing succeeds.
        mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_more_selector"));
        mTitleLayout.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMoreMenu();
            }
        });
    }

    @Override
    protected View onInitView(View view) {
        View v = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_locate", "layout"), null);
        ViewInjector.inject(this, v);

        // Each filter row saves its type for the current user id (1 boy, 0 girl, 2 both), reloads
        // the list at the stored coordinates and closes the menu. Before the first fix a tap does
        // nothing and the menu stays open.
        onlyBoyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((longitude!=-1)&&(latitude!=-1)){
                    locationConfig.saveSex(getActivity(), mCorePlatform.getAccount(getActivity()).getUserId(),
                            1);
                    new NearbyUsersTask(getActivity(), mCorePlatform.getAccount(getActivity()), 1, longitude, latitude).execute();
                    toggleMoreMenu();
                }
            }
        });

        onlyGirlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((longitude!=-1)&&(latitude!=-1)){
                    locationConfig.saveSex(getActivity(), mCorePlatform.getAccount(getActivity()).getUserId(),
                            0);
                    new NearbyUsersTask(getActivity(), mCorePlatform.getAccount(getActivity()), 0, longitude, latitude).execute();
                    toggleMoreMenu();
                }
            }
        });

        bothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((longitude!=-1)&&(latitude!=-1)){
                    locationConfig.saveSex(getActivity(), mCorePlatform.getAccount(getActivity()).getUserId(),
                            2);
                    new NearbyUsersTask(getActivity(), mCorePlatform.getAccount(getActivity()), 2, longitude, latitude).execute();
                    toggleMoreMenu();
                }
            }
        });

        // Tapping the dimmed frame outside the menu closes it.
        moreFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMoreMenu();
            }
        });

        // Only the error layout and the list are hidden here; noContentLayout keeps whatever
        // visibility the layout file gives it.
        errorLayout.setVisibility(View.GONE);
        userList.setVisibility(View.GONE);
        mTitleLayout.hideRightText();

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen closes the dialog and stops location updates, so no fix arrives while
        // the fragment is stopped.
        dismissLoading();
        stopLocating();
    }
    
    /**
     * The coordinates are copied when the task is built, so each request keeps the position it
     * started with.
     */
    final class NearbyUsersTask extends StandardResultTask {
    	
        private int type;
        private Account account;
        private double longitude;
        private double latitude;
        
        public NearbyUsersTask(Context context, Account account, int type, double longitude, double latitude) {
            super(context, "正在获取附近的好友...");

            this.type = type;
            this.account = account;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ApiClient(NearbyLocateFragment.this.mContext).getNearbyUsers(account, type, longitude, latitude);
        }
        
        
        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            super.onSuccess(result);

            // A null result shows the empty state without calling dismissDialog. A non-null result
            // closes the task's dialog, shows the more button and then shows either the list or,
            // for an empty list, the empty state.
            if(result.getResult() == null){
                noContentLayout.setVisibility(View.VISIBLE);
            } else {
                dismissDialog();
                mTitleLayout.showRightText();
                final List<UserLbsView> uList = (List<UserLbsView>)result.getResult();
                if (uList != null && uList.size() > 0) {
                    // A fresh adapter is built for each listing; its callback holds this uList, so
                    // SayHelloTask changes the same list the adapter shows.
                    adapter = new NearbyUserAdapter(getActivity(), uList);
                    adapter.setSayHelloListener(new NearbyUserAdapter.SayHelloListener(){

						@Override
						public void onSayHello(int position) {
							// The callback reads the fragment's current coordinates, not those
							// copied into this task.
							if((NearbyLocateFragment.this.longitude!=-1)&&(NearbyLocateFragment.this.latitude!=-1)){
								new SayHelloTask(NearbyLocateFragment.this.getActivity(), 
				                		NearbyLocateFragment.this.mCorePlatform.getAccount(NearbyLocateFragment.this.getActivity()), uList, position, NearbyLocateFragment.this.longitude, NearbyLocateFragment.this.latitude).execute();
				            }
						}
                    	
                    });
                    errorLayout.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.GONE);
                    userList.setVisibility(View.VISIBLE);
                    userList.setAdapter(adapter);
                } else {
                    noContentLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onFailure(StandardBaseResult<?> result) {
            super.onFailure(result);
            ToastUtil.show(NearbyLocateFragment.this.mContext, getResString("lib_say_hello_fail"));
        }

        @Override
        protected void onDialogCancel() {
            // Cancelling the progress dialog leaves the whole screen, not just this request.
            super.onDialogCancel();
            NearbyLocateFragment.this.goBack();
        }
    }

	
    /**
     * Sends the stored position to one listed user and, on success, marks that row as greeted.
     */
    final class SayHelloTask extends StandardResultTask {
    	
        private Account account;
        private List<UserLbsView> users;
        private int position;
        private double longitude;
        private double latitude;
        public SayHelloTask(Context context, Account account, List<UserLbsView> users, int position, double longitude, double latitude) {
            super(context, NearbyLocateFragment.this.getResString("lib_say_hello_doing"));
            this.users = users;
            this.position = position;
            this.account = account;
            
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        protected Object doInBackground(Object... params) {
        	// position indexes the list the adapter shows, so the user id belongs to the tapped
        	// row.
        	return new ApiClient(NearbyLocateFragment.this.mContext).sendLocation(account, users.get(position).getUserId(),longitude,latitude);
        }
        
        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            super.onSuccess(result);
            // Setting the flag and rebinding swaps that row's button for the done label in
            // NearbyUserAdapter.getView.
            users.get(position).setIfSayHello(true);
            adapter.setUsers(users);
            adapter.notifyDataSetChanged();
            ToastUtil.show(NearbyLocateFragment.this.getActivity(), 
            		NearbyLocateFragment.this.getResString("MessageDetailFragment_4"));
        }
       
    }
}
