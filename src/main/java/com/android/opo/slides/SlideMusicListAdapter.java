/*
 * Lists slide music tracks one per row for SelectMusicActivity. The row whose id matches the
 * activity's currMusic gets the title-bar color and a visible icon, and taps go to the abstract
 * onItemClick. The adapter reads the list it was given directly, so changes to that list appear
 * once the adapter is notified.
 */
package com.android.opo.slides;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.R;

import java.util.List;

public abstract class SlideMusicListAdapter extends BaseAdapter {
  private SelectMusicActivity act;
  private List<SlideMusic> lstMusic;

  public SlideMusicListAdapter(SelectMusicActivity pAct, List<SlideMusic> lstMusic) {
    act = pAct;
    this.lstMusic = lstMusic;
  }

  @Override
  public int getCount() {
    return lstMusic.size();
  }

  @Override
  public SlideMusic getItem(int i) {
    return lstMusic.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    if (view == null) {
      view = View.inflate(act, R.layout.slide_music_list_item, null);
      holder = new ViewHolder(view);
    }
    else {
      holder = (ViewHolder) view.getTag();
    }

    final SlideMusic music = getItem(i);
    holder.name.setText(music.name);
    // Both branches set the color and the icon visibility, so a recycled row never keeps an
    // earlier track's highlight. When there is no current track, every row is drawn plain.
    if (act.currMusic != null && music.id.equals(act.currMusic.id)) {
      holder.name.setTextColor(act.getResources().getColor(R.color.common_title_bar));
      holder.flag.setVisibility(View.VISIBLE);
    }
    else {
      holder.name.setTextColor(act.getResources().getColor(R.color.upload_black_txt));
      holder.flag.setVisibility(View.GONE);
    }

    // A new listener on each bind captures this row's track, not the track the recycled view was
    // first built for.
    view.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        onItemClick(music);
      }
    });
    return view;
  }

  protected abstract void onItemClick(SlideMusic music);

  private class ViewHolder {
    TextView name;
    ImageView flag;

    /**
     * Stores itself as the view's tag so getView can fetch it when the view is reused.
     */
    ViewHolder(View v) {
      name = (TextView) v.findViewById(R.id.item_name);
      flag = (ImageView) v.findViewById(R.id.item_icon);
      v.setTag(this);
    }
  }

}
