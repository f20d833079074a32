/*
 * Shows a fixed horizontal row of seven age-range labels and keeps exactly one highlighted. The
 * selection lives in the static agesChoice array, so it is shared by every adapter instance and
 * outlasts any one of them. Its default is index 4. A click marks only the tapped index, tells the
 * registered listener the position, then rebinds every row so setAgeChoice repaints all of them.
 */
package com.android.opo.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.opo.R;

public class BaseUInfoAgeAdapter extends RecyclerView.Adapter<BaseUInfoAgeAdapter.ViewHolder> {


    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled in onCreateViewHolder after construction, not by this constructor.
         */
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Must stay the same length as agesChoice. getItemCount uses ages.length while
     * onBindViewHolder indexes both arrays.
     */
    private final static int[] ages = {R.string.age1, R.string.age2, R.string.age3, R.string.age4, R.string.age5, R.string.age6, R.string.age7};

    /**
     * Static and mutated on click, so the last choice survives into the next adapter in the same
     * process.
     */
    private static final boolean[] agesChoice = {false, false, false, false, true, false, false};

    private OnItemClickLitener mOnItemClickLitener;

    private Context context;

    private LayoutInflater mInflater;

    public BaseUInfoAgeAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.base_info_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.name = (TextView) view.findViewById(R.id.age_name);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.name.setText(ages[position]);
        // The click handler reads the index back from this tag. It equals the captured position
        // for this bind.
        holder.name.setTag(position);
        setAgeChoice(holder.name, agesChoice[position]);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, tapping index 2 leaves [false, false, true, false, false, false,
                // false]. Any earlier choice is cleared.
                for (int i = 0; i < agesChoice.length; i++) {
                    if ((int)v.getTag() == i) {
                        agesChoice[i] = true;
                    } else {
                        agesChoice[i] = false;
                    }
                }

                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
                // Rebinding every row is what resets the previously highlighted label's colours.
                notifyDataSetChanged();
            }
        });

    }


    @Override
    public int getItemCount() {
        return ages.length;
    }

    /**
     * Selected rows get white text on one drawable. All others get text_two on another.
     */
    private void setAgeChoice(TextView textView, boolean isChoice) {
        if (isChoice) {
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setBackgroundResource(R.drawable.btn_create_new_connect_create);
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.text_two));
            textView.setBackgroundResource(R.drawable.btn_message_agree);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
