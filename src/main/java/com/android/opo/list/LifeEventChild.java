/*
 * Adds the event a child belongs to and writes the same three keys it reads, so toJSON output can
 * be fed back into set.
 */
package com.android.opo.list;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeEventChild extends EventChildBase {

	private static final long serialVersionUID = 1L;

	public String eventId;
	public String eventName;

	@Override
	public void set(JSONObject json) throws JSONException {
		super.set(json);

		// docId comes from "eventDocId" and replaces whatever the base set may have assigned.
		docId = json.getString("eventDocId");
		eventId = json.getString("eventId");
		eventName = json.getString("eventName");
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		json.put("eventDocId", docId);
		json.put("eventId", eventId);
		json.put("eventName", eventName);

		return json;
	}
}
