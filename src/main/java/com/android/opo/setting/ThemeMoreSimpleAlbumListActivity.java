/*
 * Album picker for applying one theme to several albums at once. It keeps the base list activity's
 * album data and title bar, swaps in an adapter that draws a tick on each row, and sends the
 * chosen albums when the title bar's right text is tapped. Selections live in choiceMap, keyed by
 * list position; each row's click listener toggles them and the request reads them. On success it
 * broadcasts an album refresh action and closes through onClickBack.
 */
package com.android.opo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.SimpleAlbum;
import com.android.opo.upload.SimpleAlbumListActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ThemeMoreSimpleAlbumListActivity extends SimpleAlbumListActivity {

    /**
     * Selected albums keyed by row position. Tapping a row adds or removes its entry, and the
     * whole map goes to the request.
     */
    private Map<Integer, SimpleAlbum> choiceMap = new HashMap<Integer, SimpleAlbum>();

    private OPOProgressDialog progressDialog;

    private String themeVerName;

    @Override
    protected void onClickItem(SimpleAlbum simpleAlbum) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The version name and dialog are set before super.onCreate; the title bar and list view
        // are used only after it.
        themeVerName = getIntent().getStringExtra("versionName");
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
        super.onCreate(savedInstanceState);
        titleBar3Controler.rightText.setText(getString(R.string.use));
        titleBar3Controler.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem();
            }
        });
        // Replaces the adapter after super.onCreate and attaches it to listView.
        setNewAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Sends every current choice with the theme version name, even when the map is empty. A
     * non-empty failReason from the handler is shown as a warning; otherwise success broadcasts
     * and closes.
     */
    private void clickItem() {
        progressDialog.show();
        final PostMoreUseThemeRH rh = new PostMoreUseThemeRH(this, themeVerName, choiceMap, true);
        OPORequest or = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    OPOToast.show(R.drawable.ic_succeed, R.string.setting_success);
                    setSetSuccess();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(or);
    }

    /**
     * Broadcasts the album refresh action, then leaves through onClickBack.
     */
    private void setSetSuccess() {
        Intent i = new Intent("act.home.album.refresh");
        sendBroadcast(i);

        onClickBack();
    }

    /**
     * Builds one row per uploadAlba entry. getItem and getItemId return placeholders, because rows
     * look up their album by position directly.
     */
    private void setNewAdapter() {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return uploadAlba.size();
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
            public View getView(final int i, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder = null;
                // Rows are recycled, with their ViewHolder kept in the view tag, so getView resets
                // every field on each call, including the selection icon.
                if (view == null) {
                    view = LayoutInflater.from(ThemeMoreSimpleAlbumListActivity.this).inflate(R.layout.upload_album_item, null);
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                final SimpleAlbum uploadAlbum = uploadAlba.get(i);
                // The system album, matched by its localized name, takes its cover from UserMgr.
                // Other albums load their picture url with a cache key of fileId plus
                // "_smallCover"; for example, fileId abc becomes abc_smallCover.
                if (!uploadAlbum.albumName.equals(getString(R.string.system_album))) {
                    String fileId = String.format("%s_%s", uploadAlbum.picture.fileId, "smallCover");
                    ImageLoader.getInstance().displayImage(uploadAlbum.picture.url, viewHolder.imageView, options, fileId);
                } else {
                    disImg(viewHolder.imageView, UserMgr.get().getSystemAlbumPic());
                }

                if (choiceMap.containsKey(i)) {
                    viewHolder.stateIv.setImageResource(R.drawable.ic_select_circle);
                } else {
                    viewHolder.stateIv.setImageResource(R.drawable.ic_unselect_circle_2);
                }

                viewHolder.useThemeName.setText(uploadAlbum.themeName);
                viewHolder.nameTv.setText(uploadAlbum.albumName);
                // The listener captures this row's position and album; after each toggle the list
                // is refreshed so the icon updates.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (choiceMap.containsKey(i)) {
                            choiceMap.remove(i);
                        } else {
                            choiceMap.put(i, uploadAlbum);
                        }

                        adapter.notifyDataSetChanged();
                    }
                });

                return view;
            }

            // Holds the four child views, looked up once when the row is inflated.
            class ViewHolder {
                ImageView imageView;

                TextView nameTv;

                ImageView stateIv;

                TextView useThemeName;

                public ViewHolder(View view) {
                    imageView = (ImageView) view.findViewById(R.id.upload_album_iv);
                    nameTv = (TextView) view.findViewById(R.id.upload_album_name);
                    stateIv = (ImageView) view.findViewById(R.id.item_pic_state);
                    useThemeName = (TextView) view.findViewById(R.id.upload_use_theme);
                }
            }
        };

    }

}
