/*
 * Background thread that groups the pictures stored under one time key in mapClearLikePic by
 * similarity through OpenCVHelper.getFromPc, then records the result in ClearLikePicData. In each
 * group of two or more pictures, every matching AlbumDoc is tagged with its group index and score
 * and added to mapClearPicTime under that time and index. When done it always sends the handler a
 * message with what 0, arg2 set to the time key and arg1 set to the number of such groups.
 */
package com.android.opo.clearlike;

import android.os.Handler;
import android.os.Message;

import com.android.opo.OpenCVHelper;
import com.android.opo.album.AlbumDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyPicTask extends Thread{
	private int identifyTime;
	private Handler handler;
	
	public IdentifyPicTask(int identifyTime,Handler handler){
		this.identifyTime = identifyTime;
		this.handler = handler;
	}
	@Override
	public void run() {
		super.run();
		// arg1 stays -1 when the key is absent and becomes 0 once processing starts, so an
		// exception after that point reports 0 groups.
		int length = -1;
		try {
			if(ClearLikePicData.get().mapClearLikePic.containsKey(identifyTime)){
				length = 0;
				String imgPath[] = new String[ClearLikePicData.get().mapClearLikePic.get(identifyTime).size()];
				for(int i = 0;i<ClearLikePicData.get().mapClearLikePic.get(identifyTime).size();i++){
					AlbumDoc albumDoc = ClearLikePicData.get().mapClearLikePic.get(identifyTime).get(i);
					imgPath[i] = albumDoc.detailPic.url;
				}
				String identifyStr = OpenCVHelper.getFromPc(imgPath , 5d , 0.2d);
				length = length + setMapClearPicTime(identifyStr, ClearLikePicData.get().mapClearLikePic.get(identifyTime),identifyTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.arg1 = length;
		msg.arg2 = identifyTime;
		ClearLikePicData.get();
		msg.what = 0;
		handler.sendMessage(msg);
	}
	
	private int setMapClearPicTime(String identifyStr, List<AlbumDoc> list,int time) {
		int length = 0;
		try {
			// Groups of similar pictures: [[{"imgPath":...,"score":...}, ...], ...]
			JSONArray jsonArray = new JSONArray(identifyStr);
			for(int i = 0;i<jsonArray.length();i++){
				JSONArray jsonArray2 = jsonArray.getJSONArray(i);
				// A group of one is only stored through insertClearPicData; it is not counted and
				// its AlbumDoc is left untagged.
				if(jsonArray2.length()<2){
					for(int j = 0;j<jsonArray2.length();j++){
						JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
						String imgPath = jsonObject2.getString("imgPath");
						double score = jsonObject2.getDouble("score");
						ClearLikePicData.get().insertClearPicData(time, i, imgPath, score);
					}
				}else{
					// Counts the groups with two or more pictures: for [[a],[b,c],[d,e,f]] the
					// result is 2.
					length++;
					for(int j = 0;j<jsonArray2.length();j++){
						JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
						String imgPath = jsonObject2.getString("imgPath");
						double score = jsonObject2.getDouble("score");
						for(AlbumDoc albumDoc : list){
							// Matched by path. identifyType is the group's index in the JSON
							// array, the same index used as the key in mapClearPicTime.
							if(albumDoc.detailPic.url.equals(imgPath)){
								albumDoc.identifyType = i;
								albumDoc.score = score;
								if(ClearLikePicData.get().mapClearPicTime.containsKey(time)){
									if(ClearLikePicData.get().mapClearPicTime.get(time).containsKey(i)){
										ClearLikePicData.get().mapClearPicTime.get(time).get(i).add(albumDoc);
									}else{
										List<AlbumDoc> albumDocList = new ArrayList<AlbumDoc>();
										albumDocList.add(albumDoc);
										ClearLikePicData.get().mapClearPicTime.get(time).put(	i, albumDocList);
									}
								}else{
									Map<Integer, List<AlbumDoc>> map = new HashMap<Integer, List<AlbumDoc>>();
									List<AlbumDoc> albumDocList = new ArrayList<AlbumDoc>();
									albumDocList.add(albumDoc);
									map.put(i, albumDocList);
									ClearLikePicData.get().mapClearPicTime.put(time, map);
								}
							}
						}
						// Stored data for the path is deleted before the new group index and score
						// are inserted.
						ClearLikePicData.get().deleteClearPicData(imgPath);
						ClearLikePicData.get().insertClearPicData(time, i, imgPath, score);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return length;
	}
	
	
}
