/*
 * Shows a fixed grid of weather choices in four always-expanded groups. When a cell is clicked,
 * the chosen Weather goes back to the caller as the "weather" extra with RESULT_OK, and the
 * activity closes. Each group's codes are split into child rows four cells wide. getChild cuts a
 * row out of CODE_ARRAY, getChildView turns each code into a Weather through GlobalXUtil, and the
 * cell matching the incoming weather is flagged.
 */
package com.android.opo.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.util.OPOTools;

public class WeatherSelectorActivity extends BaseActivity {

    /**
     * The group labels; each row of CODE_ARRAY holds the codes for the label at the same index, so
     * the two arrays must keep the same length.
     */
    private final static String[] TYPE_ARRAY = {"晴", "雨", "雪", "雾"};
    private static final String[][] CODE_ARRAY = new String[][]{
            {"100", "101", "104"}, //晴
            {"305", "306", "307", "310", "300", "302"}, //雨
            {"400", "401", "402", "403", "404"}, //雪
            {"500", "208", "503"} //雾
    };
    /**
     * These four id arrays describe the cells of one child row. PARENT_IDS.length sets the row
     * width everywhere, and ChildViewHolder indexes all four arrays together, so they must stay
     * the same length.
     */
    private final static int[] PARENT_IDS = new int[]{
            R.id.parent_1, R.id.parent_2, R.id.parent_3, R.id.parent_4
    };
    private final static int[] ICON_IDS = new int[]{
            R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4
    };
    private final static int[] FLAG_IDS = new int[]{
            R.id.flag_1, R.id.flag_2, R.id.flag_3, R.id.flag_4
    };
    private final static int[] NAME_IDS = new int[]{
            R.id.name_1, R.id.name_2, R.id.name_3, R.id.name_4
    };
    private TitleBar1Controler titleBar1Controler;
    /**
     * Null when the caller passes no "weather" extra; replaced when a cell is clicked.
     */
    private Weather currWeather;

    private ExpandableListView listView;
    private BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {

        @Override
        public int getGroupCount() {
            return TYPE_ARRAY.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int typeCount = CODE_ARRAY[groupPosition].length;
            // Rounds up so that a partial row still gets shown. For example, 6 codes at width 4
            // give ceil(1.5) = 2 rows, and 3 codes give 1.
            int rowCount = (int) Math.ceil((double) typeCount / PARENT_IDS.length);
            return rowCount;
        }

        @Override
        public String getGroup(int groupPosition) {
            return TYPE_ARRAY[groupPosition];
        }

        @Override
        public String[] getChild(int groupPosition, int childPosition) {
            // Slots past the end of the group stay null.
            String[] rowCode = new String[PARENT_IDS.length];
            for (int i = 0; i < rowCode.length; i++) {
                // Row r covers indices 4r to 4r+3. In the group of 6 codes, row 1 maps indices 4
                // and 5 into slots 0 and 1, and slots 2 and 3 stay null.
                int index = rowCode.length * childPosition + i;
                if (index < CODE_ARRAY[groupPosition].length) {
                    rowCode[i] = CODE_ARRAY[groupPosition][index];
                }
            }
            return rowCode;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every id is 0, and hasStableIds reports false to match.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder viewHolder;
            // Reuses the recycled view's holder from its tag; a new holder is made only when
            // nothing is recycled.
            if (convertView == null) {
                convertView = View.inflate(WeatherSelectorActivity.this,
                        R.layout.weather_selector_item_group, null);
                viewHolder = new GroupViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            // The first group hides its top separator line; all other groups show it.
            if (groupPosition == 0) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            String type = getGroup(groupPosition);
            viewHolder.type.setText(type);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(WeatherSelectorActivity.this,
                        R.layout.weather_selector_item_child, null);
                viewHolder = new ChildViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            final String[] rowCode = getChild(groupPosition, childPosition);
            for (int i = 0; i < rowCode.length; i++) {
                // Empty slots are made INVISIBLE rather than GONE, so the remaining cells keep
                // their column positions.
                if (TextUtils.isEmpty(rowCode[i])) {
                    viewHolder.parent[i].setVisibility(View.INVISIBLE);
                } else {
                    String code = rowCode[i];
                    viewHolder.parent[i].setVisibility(View.VISIBLE);
                    final Weather weather = GlobalXUtil.get().getWeatherFromCode(code);
                    viewHolder.icon[i].setImageResource(
                            OPOTools.getResourceId(WeatherSelectorActivity.this, weather.maxIcon));
                    viewHolder.name[i].setText(weather.name);
                    // The current choice is matched by name, not code. With no weather passed in,
                    // none is marked.
                    if (currWeather != null && weather.name.equals(currWeather.name)) {
                        viewHolder.flag[i].setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.flag[i].setVisibility(View.GONE);
                    }
                    // Each cell gets its own listener, which captures that cell's Weather. A
                    // recycled view's listener is overwritten here for filled cells only.
                    viewHolder.parent[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            currWeather = weather;
                            // The list is refreshed before finishing, but the result extra is what
                            // carries the choice back.
                            notifyDataSetChanged();
                            Intent i = new Intent();
                            i.putExtra("weather", currWeather);
                            setResult(RESULT_OK, i);
                            finish();
                            exitAnim();
                        }
                    });
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.weather_list);
        setContentView(R.layout.weather_selector);
        titleBar1Controler = new TitleBar1Controler(this);
        // This extra is also the key under which the result is returned.
        currWeather = (Weather) getIntent().getSerializableExtra("weather");

        listView = (ExpandableListView) findViewById(R.id.grid_view);
        // Removes the group indicator, row selector and dividers so the grid looks flat.
        listView.setGroupIndicator(null);
        listView.setSelector(getResources().getDrawable(R.drawable.bg_blank));
        listView.setDividerHeight(0);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                        int groupPosition, long l) {
                // Consuming every group click stops groups from collapsing, so the expandGroup
                // loop below keeps them all open.
                return true;
            }
        });
        listView.setAdapter(adapter);
        for (int i = 0; i < TYPE_ARRAY.length; i++) {
            listView.expandGroup(i);
        }
    }

    private class GroupViewHolder {
        public View line;
        public TextView type;

        public GroupViewHolder(View v) {
            this.line = v.findViewById(R.id.line);
            this.type = (TextView) v.findViewById(R.id.type);
        }
    }

    private class ChildViewHolder {
        /**
         * The arrays are sized from the id arrays, so index i in each array refers to column i of
         * the row.
         */
        public LinearLayout[] parent = new LinearLayout[PARENT_IDS.length];
        public ImageView[] icon = new ImageView[ICON_IDS.length];
        public ImageView[] flag = new ImageView[FLAG_IDS.length];
        public TextView[] name = new TextView[NAME_IDS.length];

        ChildViewHolder(View v) {
            for (int i = 0; i < PARENT_IDS.length; i++) {
                this.parent[i] = (LinearLayout) v.findViewById(PARENT_IDS[i]);
                this.icon[i] = (ImageView) v.findViewById(ICON_IDS[i]);
                this.flag[i] = (ImageView) v.findViewById(FLAG_IDS[i]);
                this.name[i] = (TextView) v.findViewById(NAME_IDS[i]);
            }
        }
    }
}
