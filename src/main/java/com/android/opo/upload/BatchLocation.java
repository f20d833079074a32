/*
 * Fills in place names for a list of album documents in two network stages, then reports through
 * end(). start() converts all coordinates in one batch request and writes the converted values
 * back by list position. multiLocation then reverse-geocodes the documents one at a time, each
 * callback starting the next, so only one lookup request is open at once. result becomes true only
 * when every document either had no coordinates or was geocoded; the subclass reads result in
 * end().
 */
package com.android.opo.upload;

import android.text.TextUtils;
import android.util.Log;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.location.BaiduCoorConvertRH;
import com.android.opo.location.BaiduLocationRH;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BatchLocation {
	
	/**
	 * Static, so every instance shares one tag and cancel() cancels requests of all BatchLocation
	 * objects at once.
	 */
	private static final String TAG = BatchLocation.class.getSimpleName();
	private List<AlbumDoc> selectImageList;
	
	public BatchLocation(AlbumDoc child) {
		selectImageList = new ArrayList<AlbumDoc>();
		selectImageList.add(child);
	}
	
	public BatchLocation(List<AlbumDoc> selectImageList) {
		super();
		this.selectImageList = selectImageList;
	}

	protected abstract void end();

	/**
	 * Read by the subclass in end(); it is left false on any failure or network error.
	 */
	protected boolean result = false;

	public void start() {
		// Pairs are added for every document, including those at (0,0), so list index i in the
		// request matches selectImageList index i.
		List<double[]> lngAndLatList = new ArrayList<double[]>();
		int validCount = 0;
		for(int i=0;i<selectImageList.size();i++) {
			AlbumDoc child = selectImageList.get(i);
			if(child.address.lng!=0 || child.address.lat!=0) validCount++;
			lngAndLatList.add(new double[]{child.address.lng, child.address.lat});
		}
		// With no located document there is nothing to convert, and end() runs at once with result
		// false.
		if(validCount > 0) {
			final BaiduCoorConvertRH rh = new BaiduCoorConvertRH(lngAndLatList);
			OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

				@Override
				public void onResponse(RequestHandler response) {
					if(!TextUtils.isEmpty(rh.failReason)) {
						Log.d(TAG, rh.failReason);
					}
					// Only returned positions are updated; a position outside the list is skipped,
					// and documents with no entry keep their old coordinates.
					Iterator<Integer> it = rh.mapResult.keySet().iterator();
					while(it.hasNext()) {
						int pos = it.next();
						if(pos < selectImageList.size()) {
							double[] lngAndLat = rh.mapResult.get(pos);
							AlbumDoc child = selectImageList.get(pos);
							child.address.lng = lngAndLat[0];
							child.address.lat = lngAndLat[1];
						}
					}
					// Stage two starts even when the conversion reported a fail reason, using
					// whatever coordinates are present.
					multiLocation(0);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					end();
				}
			});
			GlobalXUtil.get().sendRequest(request, TAG);
		} else {
			end();
		}
	}
	
	/**
	 * Counts documents that are done without failure across the whole chain. Example: three
	 * documents, one at (0,0) and two geocoded, give 3, which equals the list size, so result
	 * becomes true.
	 */
	private int succCount = 0;
	private void multiLocation(final int childPos) {
		if(childPos >= selectImageList.size()) {
			if(succCount == selectImageList.size()) {
				result = true;
			}
			end();
		} else {
			final AlbumDoc child = selectImageList.get(childPos);
			// A document with no coordinates counts as a success with no request, matching the
			// rule start() used for validity.
			if(child.address.lat==0 && child.address.lng==0) {
				succCount++;
				multiLocation(childPos+1);
			} else {
				final BaiduLocationRH rh = new BaiduLocationRH(child.address.lat, child.address.lng);
				OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						// A lookup failure shows a toast and moves on without counting, so result
						// ends up false while later documents are still processed.
						if(!TextUtils.isEmpty(rh.failReason)) {
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
							multiLocation(childPos+1);
						} else {
							child.address.name = rh.address;
							child.address.city = rh.city;
							child.address.province = rh.province;
							child.address.tourist = rh.tourist;
							child.address.street =	rh.street;
							child.address.district = rh.district;
							child.address.pois = rh.pois;
							succCount++;
							multiLocation(childPos+1);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error ends the whole chain here, so the documents after this
						// one are never looked up.
						end();
					}
				});
				GlobalXUtil.get().sendRequest(request, TAG);
			}
		}
	}
	
	public void cancel() {
		GlobalXUtil.get().cancelRequest(TAG);
	}
	
}
