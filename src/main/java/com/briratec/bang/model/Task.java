/*
 * Models one task from the server. parser copies a JSON object into the public fields, turning
 * image file names into full and thumbnail download URLs and the nested poster and taker objects
 * into User instances. The status constants name the values found in the "state" field. Only id,
 * title and bonus cross a Parcel, written and read in the same order by writeToParcel and CREATOR.
 * Equality and hashing go by id alone.
 */
package com.briratec.bang.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.briratec.bang.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Task implements Parcelable{
	public static final String CREATED = "CREATED";//已创建，等待被领取
	
	public static final String TAKEN = "TAKEN";//已被接领
	
	public static final String DONE = "DONE";//接领人已完成
	
	public static final String CONFIRM = "CONFIRMED"; //发布人已确认付款给接领人
	
	public static final String EXPIRED = "EXPIRED";//任务过期未完成
	
	public static final String CANCELED = "CANCELED";//发布人取消，未被领取时可取消
	
	public static final String REJECTED = "REJECTED";
	
	
	public String id;
	public double lng, lat; //经纬度
	public String title;	//发布人输入的任务标题
	public String description;//发布人输入的任务描述
	public int shouldLiveShoot;//是否需要实拍
	
	
	/**
	 * Kept parallel to thumbnail: entry i of each list comes from the same imageList element.
	 */
	public List<String> pic = new ArrayList<String>();//原图
	public List<String> thumbnail = new ArrayList<String>();//缩略图

	

	public int bonus;//赏金
	public String address;//地址
	
	public long expireTime;//任务到期时间
	public String status;

	public  User poster = null; //发布人信息
	public User  claimer = null;//授领人信息
	
	
	/**
	 * Missing keys give defaults rather than errors: empty strings, zero numbers, NaN coordinates,
	 * empty picture lists and null poster or claimer.
	 */
	public static Task parser(JSONObject obj) {
		Task task = new Task();
		task.id = obj.optString("tid");
		task.lat = obj.optDouble("lat");
		task.lng = obj.optDouble("lng");
		task.title = obj.optString("title");
		task.description = obj.optString("description");
		task.shouldLiveShoot = obj.optInt("livePhotoRequired");
		
		JSONArray arr = obj.optJSONArray("imageList");
		if ( arr != null){
			for (int i =0; i < arr.length(); ++i) {
				task.pic.add(HttpUtil.PIC_HOST + arr.optString(i));
				// The thumbnail URL is the same file name with "suolue_" in front, so for a.jpg
				// the two lists get PIC_HOST + a.jpg and PIC_HOST + suolue_a.jpg.
				task.thumbnail.add(HttpUtil.PIC_HOST +"suolue_"+ arr.optString(i));
			}
		}
		
		
		
		task.bonus = obj.optInt("price");
		task.address = obj.optString("address");
		
		task.expireTime = obj.optLong("expireTime");
		
		task.status = obj.optString("state");
		
		task.poster = User.parser(obj.optJSONObject("poster"));
		task.claimer = User.parser(obj.optJSONObject("taker"));
		
		
		return task;
	}
	
	public boolean isPoster(String user_id) {
		// poster is null when the JSON had no poster object, and then no user id matches.
		return poster != null && poster.id.equals(user_id);
	}
	
	public boolean isClaimer(String user_id) {
		return claimer != null && claimer.id.equals(user_id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields written here must be read back in this order by createFromParcel; every other
		// field is left at its default after unparceling.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeInt(bonus);
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof Task && id.equals(((Task) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	public static final Parcelable.Creator<Task> CREATOR = new Creator<Task>() {

		@Override
		public Task createFromParcel(Parcel source) {
			Task t = new Task();
			t.id = source.readString();
			t.title = source.readString();
			t.bonus = source.readInt();
			return t;
		}

		@Override
		public Task[] newArray(int size) {
			return new Task[size];
		}
	
	};
}
