/*
 * Lets the user prepare a picture for sharing: a description capped at 100 characters, an address,
 * a date, a weather entry and a toggle for showing their header and name. onCreate reads the
 * AlbumDoc and Album from the intent, loads the picture and starts an address lookup, whose result
 * leads into a weather request; the progress dialog shown by requestAddress is dismissed when the
 * weather request ends or fails, when there is no city, or on a location error. Taps on the
 * picture, address and weather rows open child screens under request codes 147, 172 and 171, and
 * onActivityResult stores what they return. Publish passes everything to the result screen under
 * code 112, and a 1000 result there also closes this screen.
 */
package com.android.opo.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.home.Address;
import com.android.opo.location.BaiduLocation;
import com.android.opo.location.BaiduLocationCallBack;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.ItemView1Controler;
import com.android.opo.ui.ItemView3Controler;
import com.android.opo.ui.ItemView6Controler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.BatchLocation;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class SharePictureEditorActivity extends BaseActivity implements
        View.OnClickListener, BaiduLocationCallBack {
    /**
     * Device location lookup, created only when the doc has no coordinates; onDestroy stops it if
     * it exists.
     */
    private BaiduLocation location;
    /**
     * Lookup built from the doc's coordinates, used when the doc has them; onDestroy cancels it if
     * it exists.
     */
    private BatchLocation batchLocation;
    /**
     * The picture being edited; the beautify and address screens return a whole new instance,
     * which replaces it here.
     */
    private AlbumDoc doc;
    private ImageView pictureIV;
    private EditText descET;
    private TitleBar1Controler titleBarCtrl;
    private ItemView1Controler addressParent;

    private ItemView6Controler weatherParent;
    private ItemView6Controler dateParent;
    /**
     * Stays null until the user picks a weather or a fetched code maps to a known Weather; it is
     * passed on as is, even when null.
     */
    private Weather weather;

    private Album album;

    private ItemView3Controler showOrHideHeader;

    private TextView wordLimitTV;

    private DisplayImageOptions options;

    private OPOProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_picture_editor);

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .build();

        doc = (AlbumDoc) getIntent().getSerializableExtra("pic");
        album = (Album) getIntent().getSerializableExtra("album");
        // privacy album pictures are stored locally in the album's directory
        if(album.type == 3){
            String password = ((PrivacyAlbum)album).password;
            String dirPath = FileMgr.getPrivacyAlbumDocDir(this, UserMgr.get().uInfo.userId, password);
            // The stored url is a file name inside the password-derived per-user directory, so it
            // is joined to that path and wrapped as a file URI the image loader can open.
            doc.detailPic.url = ImageDownloader.Scheme.FILE.wrap(dirPath+ File.separator+doc.detailPic.url);
        }

        titleBarCtrl = new TitleBar1Controler(this);
        titleBarCtrl.centerTxt.setText("");
        titleBarCtrl.rightTxt.setText(R.string.publish);
        titleBarCtrl.rightTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toResultActivity();
            }
        });

        descET = (EditText)findViewById(R.id.desc_edit);
        descET.setText(doc.desc);
        // The filter is attached after setText, so a stored description longer than the limit is
        // kept as is; only later growth is blocked.
        descET.setFilters(new InputFilter[] { editFilter });
        descET.setSelection(doc.desc.length());
        descET.addTextChangedListener(editWatcher);
        wordLimitTV = (TextView)findViewById(R.id.max_word_count_limit);
        // For example, a 30-character description shows 70 left, while a 120-character one would
        // give -20, which is clamped to 0.
        int leftCount = DESC_WORD_LIMIT - doc.desc.length();
        if(leftCount <0){
            leftCount = 0;
        }
        wordLimitTV.setText(getString(R.string.share_editor_word_limit,leftCount));

        pictureIV = (ImageView)findViewById(R.id.item_photo);
        pictureIV.setOnClickListener(this);

        String address = doc.address.name;
        if (TextUtils.isEmpty(address)) {
            address = getString(R.string.add_address);
        }

        addressParent = new ItemView1Controler(findViewById(R.id.address_parent),address);
        addressParent.setOnClickListener(this);

        dateParent = new ItemView6Controler(findViewById(R.id.date_parent),getDate());
        dateParent.setIcon(R.drawable.ic_se_date);
        dateParent.setIconVisibility(View.GONE);

        weatherParent = new ItemView6Controler(findViewById(R.id.weather_parent),"");
        weatherParent.setIcon(R.drawable.ic_se_weather);
        weatherParent.setOnClickListener(this);

        showOrHideHeader = new ItemView3Controler(findViewById(R.id.show_or_hide_userinfo_parent),true);
        showOrHideHeader.setTitle(R.string.show_my_header_and_name);
        showOrHideHeader.setIcon(R.drawable.ic_se_header);
        showOrHideHeader.setOnClickListener(this);

        refreshPicture();

        progressDialog = new OPOProgressDialog(this).setMessage(R
                .string.loading_dialog_msg);

        requestAddress();

    }

    private void refreshPicture() {

        // The same key is removed from the memory cache and then passed to displayImage, so a
        // picture edited under the same fileId is loaded again and not served from cache.
        String fileId = String.format("%s_%s", doc.detailPic.fileId, "detailPic");
        ImageLoader.getInstance().getMemoryCache().remove(fileId);

        ImageLoader.getInstance().displayImage(
                doc.detailPic.url, pictureIV, options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        // Publish is off while loading and is turned back on only in
                        // onLoadingComplete; toEditPicture checks the same flag, so tapping the
                        // picture is ignored until it has loaded.
                        titleBarCtrl.rightTxt.setEnabled(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        titleBarCtrl.rightTxt.setEnabled(true);
                    }
                }, null, fileId);

    }

    private void toResultActivity() {
        // The description is read from the field here, so text typed before doc was replaced by a
        // child screen still gets published.
        doc.desc = descET.getText().toString();
        Intent intent = new Intent(this,SharePictureResultActivity.class);
        intent.putExtra("pic",doc.detailPic);
        intent.putExtra("desc",doc.desc);
        // The formatted date text on screen is sent, not a timestamp.
        intent.putExtra("time",dateParent.getTitle());
        intent.putExtra("address",doc.address.name);
        intent.putExtra("albumType", album.type);
        intent.putExtra("is_show_header", showOrHideHeader.isCheck());
        intent.putExtra("weather", weather);
        startActivityForResult(intent, 112);
        enterAnim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 from the result screen makes this editor close as well.
        if (requestCode == 112 && resultCode == 1000) {
            onClickBack();
        } else if(requestCode == 147 && resultCode == Activity.RESULT_OK){
            doc = (AlbumDoc) data.getSerializableExtra("albumDoc");
            refreshPicture();
        } else if(requestCode == 171 && resultCode == Activity.RESULT_OK){
            weather = (Weather) data
                    .getSerializableExtra("weather");
            weatherParent.setTitle(weather.name);
        } else if(requestCode == 172 && resultCode == Activity.RESULT_OK){
            // Only the address row is updated here; no new weather request is made for the new
            // address.
            doc = (AlbumDoc)data.getSerializableExtra("albumDoc");
            addressParent.setTitle(doc.address.name);
        }

    }

    private void toEditPicture(){
        if(titleBarCtrl.rightTxt.isEnabled()){
            Intent intent = new Intent(this,PictureBeautifyShareEditorActivity.class);
            intent.putExtra("albumDoc", doc);
            startActivityForResult(intent, 147);
            enterAnim();
        }

    }

    private void requestAddress() {
        progressDialog.show();

        // Coordinates of exactly 0,0 count as missing; the device lookup then reports back through
        // getAddress or onError.
        if(doc.address.lat ==0 && doc.address.lng == 0){
            location = new BaiduLocation(this,this,false);
            location.start();
        } else {
            batchLocation = new BatchLocation(this.doc){

                @Override
                protected void end() {
                    addressParent.setTitle(doc.address.name);
                    requestWeather();
                }
            };
            batchLocation.start();
        }
    }

    private static final int DESC_WORD_LIMIT = 100;
    private InputFilter editFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // dest 为原始字符串 ，source 为要添加的字符串。
            int sourceLen = end - start;
            // destLen is what remains of dest after the replaced range is removed, and the check
            // applies only when an edit makes the text longer. For example, with 98 characters and
            // a 5-character paste at the cursor, 5 + 98 = 103 > 100, so the paste is refused.
            int destLen = dest.length() - (dend - dstart);
            if (sourceLen > dend - dstart && sourceLen + destLen > DESC_WORD_LIMIT) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(descET.getWindowToken(), 0);
                OPOToast.show(R.drawable.ic_warning, getString(
                        R.string.home_many_word_can_input, DESC_WORD_LIMIT));
                // Returning the replaced range leaves dest unchanged, so an over-long insertion is
                // dropped as a whole, not cut down to fit.
                return dest.subSequence(dstart, dend);
            }
            return source;
        }

    };


    private TextWatcher editWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputed from the full text after every edit, so deletions raise the count again;
            // it is clamped to 0 in the same way as in onCreate.
            int leftCount = DESC_WORD_LIMIT - s.length();
            if(leftCount < 0){
                leftCount = 0;
            }
            wordLimitTV
                    .setText(getString(R.string.share_editor_word_limit, leftCount));


        }
    };

    private String getDate() {
        int currYear = OPOTools.getCurrYear();
        // picTime is used when it is non-zero, otherwise doc.time. Index 1 gets one added before
        // formatting. A date in the current year shows month and day only, while any other year
        // also shows the year.
        int[] dateArray = OPOTools.getDate(doc.picTime != 0 ?doc.picTime:doc.time);
        String timeStr = getString(R.string.format_m_d , dateArray[1] + 1,
                dateArray[2]);
        if (dateArray[0] != currYear) {
            timeStr = getString(R.string.format_y_m_d, dateArray[0],
                    dateArray[1] + 1, dateArray[2]);
        }
        return timeStr;
    }
    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The header toggle only flips its check state here; toResultActivity reads that state at
        // publish time.
        switch (v.getId()) {
            case R.id.item_photo:
                toEditPicture();
                break;
            case R.id.address_parent:
                toAddressSelector();
                break;
            case R.id.show_or_hide_userinfo_parent:
                boolean isCheck = showOrHideHeader.isCheck();
                showOrHideHeader.setCheck(!isCheck);
                break;
            case R.id.weather_parent:
                toWeatherSelector();
                break;
            default:
                break;
        }
    }

    private void toWeatherSelector(){
        Intent intent = new Intent(this,WeatherSelectorActivity.class);
        // The current weather, possibly null, is handed to the selector; the selector's result is
        // read under code 171.
        intent.putExtra("weather", weather);
        startActivityForResult(intent, 171);
        enterAnim();
    }

    private void toAddressSelector(){
        Intent intent = new Intent(this,AddressSelectorActivity.class);
        intent.putExtra("albumDoc",doc);
        startActivityForResult(intent, 172);
        enterAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whichever address lookup is still running, then cancels requests tagged with TAG,
        // including the weather request.
        if(batchLocation != null){
            batchLocation.cancel();
        }
        if (location != null) {
            location.stop();
        }
        GlobalXUtil.get().cancelRequest(TAG);
        // Deletes the file at the share-editor picture path from FileMgr; File.delete just returns
        // false if that file does not exist.
        new File(FileMgr.getShareEditorPictureFile(this)).delete();

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.android.opo.location.BaiduLocationCallBack#onError(int,
     * java.lang.String)
     */
    @Override
    public void onError(int errorCode, String msg) {

        // A location failure ends the chain: no weather is requested and the message is shown as a
        // toast.
        progressDialog.dismiss();
        OPOToast.show(R.drawable.ic_warning, msg);
    }

    @Override
    public void getAddress(Address address) {
        // The whole Address object replaces the doc's address before the weather request, which
        // reads its city.
        doc.address = address;
        addressParent.setTitle(doc.address.name);
        requestWeather();
    }

    private void requestWeather(){
        // Weather is looked up by city name, so an address without a city skips the request and
        // shows the cannot-get-weather text.
        if(!TextUtils.isEmpty(doc.address.city)){
            final HeFengWeatherRH rh = new HeFengWeatherRH(this,
                    doc.address.city);
            OPORequest req = new OPORequest(rh,
                    new Response.Listener<RequestHandler>() {

                        @Override
                        public void onResponse(RequestHandler response) {
                            progressDialog.dismiss();
                            // A response can still carry a failure reason; that reason is shown
                            // instead of reading the code.
                            if (!TextUtils.isEmpty(rh.failReason)) {
                                OPOToast.show(R.drawable.ic_warning,
                                        rh.failReason);
                            } else {
                                weather = GlobalXUtil.get().getWeatherFromCode(
                                        rh.code);
                                // When the code maps to no Weather, the weather row keeps its
                                // current title.
                                if(weather!=null){
                                    weatherParent.setTitle(weather.name);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only closes the dialog, so the weather row keeps its current
                    // title.
                    progressDialog.dismiss();
                }
            });
            GlobalXUtil.get().sendRequest(req, TAG);
        }  else {
            progressDialog.dismiss();
            weatherParent.setTitle(R.string.can_not_get_weather);
        }

    }

}
