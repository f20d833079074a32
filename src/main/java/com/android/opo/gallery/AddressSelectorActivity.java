/*
 * Lets the user pick a nearby place name for an album document and returns the updated document to
 * the caller. onCreate reads the AlbumDoc from the "albumDoc" extra and keeps its address object
 * in the address field, so any write to address also changes doc. If the address has no
 * coordinates, a location fix fills them in through getAddress. If coordinates exist, the district
 * is used as the query, and BatchLocation resolves the district first when it is empty. getData
 * sends an AddressSelectorRadiusRh request with a 5000 metre radius and swaps the result list into
 * the adapter; tapping a row writes its name into doc.address.name and finishes with RESULT_OK.
 */
package com.android.opo.gallery;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.home.Address;
import com.android.opo.location.BaiduLocation;
import com.android.opo.location.BaiduLocationCallBack;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.BatchLocation;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索
 */
public class AddressSelectorActivity extends BaseActivity implements BaiduLocationCallBack {
    /**
     * Created only when the document arrives without coordinates, and stopped in onDestroy.
     */
    private BaiduLocation location;
    /**
     * Replaced by the handler's list on each successful response rather than filled in place, so
     * the adapter reads the newest list through this field.
     */
    private List<Address> addresses = new ArrayList<>();
    private ListView listView;
    private EditText keywordEdit;
    private AlbumDoc doc;
    /**
     * Same object as doc.address, so coordinates and district written here travel back with doc in
     * the result intent.
     */
    private Address address;
    private OPOProgressDialog progressDialog;
    private Button searchBtn;
    /**
     * Search text sent to the handler: first the district, later any keyword the user types.
     */
    private String query = "";
    /**
     * Created only when coordinates exist but the district is empty, and cancelled in onDestroy.
     */
    private BatchLocation batchLocation;

    /**
     * Renders each address as a name line over a street line. The click listener is set again on
     * every bind, so a recycled row always returns the item at its current position.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the two text views only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AddressSelectorActivity.this)
                        .inflate(R.layout.address_selsetor_item, null);
                holder.nameTv = (TextView) convertView.findViewById(R.id.name);
                holder.addressTv = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Address item = addresses.get(position);
            holder.addressTv.setText(item.street);
            holder.nameTv.setText(item.name);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    // Only the name is copied into the document, because its coordinates and
                    // district are already held by the same shared address object.
                    doc.address.name = item.name;
                    intent.putExtra("albumDoc", doc);
                    setResult(RESULT_OK, intent);
                    finish();
                    exitAnim();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView nameTv;
            TextView addressTv;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_location);
        setContentView(R.layout.address_selector);
        new TitleBar1Controler(this);
        doc = (AlbumDoc) getIntent().getSerializableExtra("albumDoc");
        address = doc.address;
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
        searchBtn = (Button) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed searches are ignored until both coordinates are non-zero, since the
                // request is centred on address.lat and address.lng; a keyword that is blank after
                // trimming is ignored too.
                if (address.lat != 0 && address.lng != 0) {
                    String keyword = keywordEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        query = keyword;
                        // true makes the handler put the typed keyword itself in the first row, so
                        // the user can keep their own text as the place name.
                        getData(true);
                    }
                }
            }
        });
        keywordEdit = (EditText) findViewById(R.id.id_or_mobile_edit);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.main_bg)));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        // There are three start paths: with both coordinates zero, a location fix leads to
        // getAddress; with a district present, the query is sent now; with no district,
        // BatchLocation runs and then end() sends it.
        if (address.lat == 0 && address.lng == 0) {
            location = new BaiduLocation(this, this, false);
            location.start();
        } else {
            if (!TextUtils.isEmpty(address.district)) {
                query = address.district;
                getData(false);
            } else {
                // end() sends whatever district the shared address holds once the batch lookup
                // finishes.
                batchLocation = new BatchLocation(doc) {
                    @Override
                    protected void end() {
                        query = address.district;
                        getData(false);
                    }
                };
                batchLocation.start();
            }
        }

    }

    /**
     * isSearch is passed to the handler as its flag for adding the keyword row. The progress
     * dialog is dismissed in both listeners; on a network error the current list stays on screen.
     */
    private void getData(boolean isSearch) {
        progressDialog.show();
        final AddressSelectorRadiusRh rh = new AddressSelectorRadiusRh(this, address, 5000, query, isSearch);
        final OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                addresses = rh.addresses;
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    /**
     * Location failure callback: hides the progress dialog and shows the message it was given as a
     * warning toast.
     */
    @Override
    public void onError(int errorId, String msg) {
        progressDialog.dismiss();
        OPOToast.show(R.drawable.ic_warning, msg);
    }

    @Override
    public void getAddress(Address address) {
        // The located coordinates and district are copied into the address field (shared with doc),
        // which this parameter shadows and from which getData reads.
        this.address.lat = address.lat;
        this.address.lng = address.lng;
        this.address.district = address.district;
        // The located district becomes the first query, with no keyword row because the user typed
        // nothing.
        query = address.district;
        getData(false);
    }

    /**
     * Stops the location source and cancels the batch lookup, each only if it was started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (location != null) {
            location.stop();
        }
        if (batchLocation != null)
            batchLocation.cancel();
    }
}
