/*
 * Shows a Baidu map around the device's location with markers for nearby tasks. The location
 * client feeds each fix to the my-location layer. The first fix centres and zooms the map, stores
 * position and city in static fields, fetches nearby tasks and starts a reverse geocode that fills
 * mAddress. Each time the map stops moving, and on resume once a centre is known, getSurroundTasks
 * queries the server. onSuccess then clears earlier task markers and adds one marker per group of
 * tasks, labelled with its count. Tapping a marker opens the single task or the group's list, and
 * a long press opens task posting at that point; both need login.
 */
package com.briratec.bang.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.briratec.bang.R;
import com.briratec.bang.activity.PostTaskActivity;
import com.briratec.bang.activity.TaskDetailActivity;
import com.briratec.bang.activity.TaskListActivity;
import com.briratec.bang.model.Task;
import com.briratec.bang.utils.BitmapUtil;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.LoginUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurroundFragment extends Fragment implements HttpUtil.VolleyRequestListener, OnGetGeoCoderResultListener {

    /**
     * Kept across onCreateView calls so the map is built once and reattached when the fragment's
     * view is recreated.
     */
    private View contentView = null;
    private MapView mMapView = null;  
    private BaiduMap mBaiduMap;
	private GeoCoder mSearch = null;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Task markers currently on the map, kept so they can be removed before new results are drawn;
	 * the my-location marker is not in it.
	 */
	private ArrayList<Marker> mMarkerTasks;
	
	/**
	 * Static and -1.0 until the first location fix sets them, so their values are shared by every
	 * instance.
	 */
	public static double mLat = -1.0;
	public static double mLng = -1.0;
	public static String mCity;
	/**
	 * Null until the reverse geocode started on the first fix returns.
	 */
	public static String mAddress;
	
	/**
	 * Last centre used for a query; null until the first fix or map move, and onResume re-queries
	 * with it.
	 */
	private LatLng mCenter = null;
	
	private boolean isFirstLoc = true;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call; later calls reuse the cached view.
        if(contentView == null) {        
            contentView = inflater.inflate(R.layout.surround_fragment_layout, null); 
            mMapView = (MapView)contentView.findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap(); 
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					
					boolean handled = false;
					
					Bundle bundle = marker.getExtraInfo();
					
					// Only markers from addTasksToMap carry an extra bundle; the my-location
					// marker has none, so its click is left unhandled.
					if(bundle != null) {  
						handled = true;
						if(!SharedPreferenceUtil.isLogin(getActivity())) {
				    		
							LoginUtil.toLogin(getActivity());
				    		
				    	} else {
				    		
				    		Intent i = null;
				    		// A group of one passes just the task id; larger groups pass the whole
				    		// parcelled task list.
				    		if(bundle.getInt("size") == 1) {
				    			i = new Intent(getActivity(), TaskDetailActivity.class);   			
				    			i.putExtra("tid", bundle.getString("tid"));
				    			
				    		} else {
				    			i = new Intent(getActivity(), TaskListActivity.class);
				    			i.putParcelableArrayListExtra("tasks", bundle.getParcelableArrayList("tasks"));	
				    		}
				    		
				    		startActivity(i);
				    	}
					}
					return handled;
				}
			});
            
			mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

				@Override
				public void onMapStatusChangeStart(MapStatus status) {}

				@Override
				public void onMapStatusChangeFinish(MapStatus status) {

					// Each finished pan or zoom re-queries tasks around the new centre.
					mCenter = status.target;
					getSurroundTasks(mCenter);
				}

				@Override
				public void onMapStatusChange(MapStatus status) {}
			});
			
			mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

		        @Override  
		        public void onMapLongClick(LatLng latLng) {
		        	
		        	if(!SharedPreferenceUtil.isLogin(getActivity())) {
		        		
		        		LoginUtil.toLogin(getActivity());
		        		
		        	} else {
		        		Intent i = new Intent(getActivity(), PostTaskActivity.class);
			        	i.putExtra("lat", latLng.latitude);
			        	i.putExtra("lng", latLng.longitude);
			        	// Only the pressed coordinates are sent; city and address go as empty
			        	// strings.
			        	i.putExtra("city", "");
			        	i.putExtra("address", "");
			        	startActivity(i);
		        	}
		        }
		    });
			
			mMarkerTasks = new ArrayList<Marker>();
			
			mLocationClient = new LocationClient(getActivity().getApplicationContext());		     //声明LocationClient类
			initLocation();
			
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
        }    
        
        // The cached view may still be attached to an earlier container, and adding a view that
        // has a parent throws, so it is detached first.
        ViewGroup p = (ViewGroup)contentView.getParent();  
        if(p != null) {
        	p.removeView(contentView);  
        }     
        return contentView;  
    }
	
	private void initLocation() {
		// The listener is registered before start so no fix is missed; the 1000 ms scan span below
		// gives repeated updates, not one.
		mLocationClient.registerLocationListener(myListener);    //注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
		int span=1000;
		option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);//可选，默认false,设置是否使用gps
		option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
		mLocationClient.setLocOption(option);	
	    mLocationClient.start();	
	}
	
	@Override
	public void onDestroy() {      
        super.onDestroy();
        // Stops location updates before the map view is destroyed, since the listener writes to
        // the map.
        mLocationClient.stop();
  	    mBaiduMap.setMyLocationEnabled(false);
		mSearch.destroy();
        mMapView.onDestroy();
    }  
  
    @Override
    public void onResume() {      
        super.onResume();
        mMapView.onResume();
        
        // Refreshes markers on return only once a centre is known.
        if(mCenter != null) {
        	getSurroundTasks(mCenter);
        }
    }  
    
    @Override
    public void onPause() {      
        super.onPause();
        mMapView.onPause();
    } 
    
    /**
     * Expects a non-empty group, since the marker is placed at the first task's coordinates.
     * Example: three tasks give a marker labelled "3" whose bundle holds size 3 and the task list;
     * one task gives size 1 and its id.
     */
    private void addTasksToMap(ArrayList<Task> tasks) {
    	
    	Task t = tasks.get(0);
    	
    	LatLng ll = new LatLng(t.lat, t.lng); 	
    	
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.task_overlay_layout, null);
    	
    	TextView cnt = (TextView)view.findViewById(R.id.cnt); 
    	cnt.setText(String.valueOf(tasks.size()));
    	
    	// The inflated layout is rendered to a bitmap to serve as the marker icon.
    	Bitmap bp = BitmapUtil.getBitmapFromView(view);
    	
    	MarkerOptions opt = new MarkerOptions()
	    	.position(ll)
	    	.icon(BitmapDescriptorFactory.fromBitmap(bp))
	    	.zIndex(9)
	    	.draggable(true);
    	
    	bp.recycle();
            	
    	Marker mMarkerTask = (Marker) (mBaiduMap.addOverlay(opt));
    	Bundle b = new Bundle();
    	b.putInt("size", tasks.size());
    	
    	if(tasks.size() > 1) {
    		b.putParcelableArrayList("tasks", tasks);
    		
    	} else {
    		b.putString("tid", t.id);
    	}
    	mMarkerTask.setExtraInfo(b);
    	
    	// Tracked so clearMakerOnMap can remove it on the next result.
    	mMarkerTasks.add(mMarkerTask);
    }
    
    private void addMeToMap(LatLng ll){	
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.cur_loc_layout, null);
	    
	    Bitmap bp = BitmapUtil.getBitmapFromView(view);
    	
    	MarkerOptions opt = new MarkerOptions()
	    	.position(ll)
	    	.icon(BitmapDescriptorFactory.fromBitmap(bp))
	    	.zIndex(9)
	    	.draggable(true);
    	
    	// Not added to mMarkerTasks, so clearing task markers leaves it in place.
    	mBaiduMap.addOverlay(opt);
    }
    
    private void clearMakerOnMap() {
    	
    	int len = mMarkerTasks.size();
    	
    	// Always removes index 0, len times, emptying the list while removing each overlay.
    	for(int i = 0;i < len; i++) {
    		Marker m = mMarkerTasks.remove(0);
    		m.remove();
    	}
    }
    
    private void getSurroundTasks(LatLng ll) {
    	
    	Bundle param = new Bundle();
    	param.putDouble("lat", ll.latitude);
    	param.putDouble("lng", ll.longitude);
		    	
    	// The result comes back through onSuccess or onError.
    	HttpUtil.getSurroundTasks(getActivity(), param, this);
    }
    
    @Override
	public void onSuccess(JSONObject response) {

    	// A nonzero error code leaves the existing markers unchanged.
    	if(response.optInt("error") == 0) {
    		JSONArray arr = response.optJSONArray("data");
    		
    		clearMakerOnMap();
    		
    		// Data is an array of arrays; each inner array is one group shown as one marker.
    		// Example: [[a],[b,c]] yields two markers labelled 1 and 2.
    		for(int i = 0; i < arr.length(); i++) {
    			JSONArray subArr = arr.optJSONArray(i);
    			ArrayList<Task> tasks = new ArrayList<Task>();
    			for(int j = 0; j < subArr.length(); j++) {
    				tasks.add(Task.parser(subArr.optJSONObject(j)));
    			}
    			addTasksToMap(tasks);
    		}
    	}
	}

	/**
	 * Failures leave the current markers as they are.
	 */
	@Override
	public void onError(VolleyError error) {		
		
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
		// Fills the static address for the first location fix.
		mAddress = result.getAddress();
	}
	
	class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Direction is fixed at 100; only position and accuracy come from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Only the first fix moves the camera, places the my-location marker and queries
			// tasks; later fixes just update the location layer.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				
				mLat = ll.latitude;
				mLng = ll.longitude;
				mCity = location.getCity();
				
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				addMeToMap(ll);
				getSurroundTasks(ll);
				// Stored so onResume can re-query this point.
				mCenter = ll;
				
				// The result arrives in onGetReverseGeoCodeResult.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}
		}
	}

}
