/*
 * Abstract popup that shows an album notice, or an empty-notice view when there is none. It sits
 * just under the title bar with equal side margins. Subclasses supply toEditNotice, which runs
 * after the dialog dismisses itself on a tap. setContent relies on the three views found in
 * findActiveX.
 */
package com.android.opo.album.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPODialog;
import com.android.opo.util.AppInfoMgr;

public abstract class GroupAlbumNoticeDialog extends OPODialog {

	private LinearLayout hasNoticeParent;
	private LinearLayout emptyNoticeParent;
	private TextView noticeContent;

	public GroupAlbumNoticeDialog(Context pContext) {
		super(pContext);
		getWindow().setWindowAnimations(R.style.from_fuzzy_to_clearness);
	}

	@Override
	protected void findActiveX(View parent) {
		// Any tap on the content closes the popup and hands off to the subclass's editor.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				toEditNotice();
			}
		});

		hasNoticeParent = (LinearLayout) parent
				.findViewById(R.id.has_notice_parent);
		emptyNoticeParent = (LinearLayout) parent.findViewById(R.id.empty_notice_parent);
		noticeContent = (TextView) parent.findViewById(R.id.notice_content);
	}

	protected abstract void toEditNotice();

	@Override
	protected View createContentView(Context pContext) {
		View contentView = LayoutInflater.from(pContext).inflate(
				R.layout.album_group_notice_dialog, null);

		return contentView;
	}

	@Override
	protected void setWindowParams(WindowManager.LayoutParams params) {
		int leftPadding = context.getResources().getDimensionPixelSize(
				R.dimen.al_notice_dialog_left_padding);
		int topPadding = context.getResources().getDimensionPixelSize(
				R.dimen.al_notice_dialog_top_padding);

		// Width is the screen width minus a margin on each side, and x shifts the popup right by
		// one margin. For example, a 1080 px screen with a 40 px margin gives width 1000 at x 40.
		// y is the title bar height less the top padding.
		params.width = AppInfoMgr.get().screenWidth - leftPadding * 2;
		params.x = leftPadding;
		params.y = context.getResources().getDimensionPixelSize(
				R.dimen.title_bar_height)
				- topPadding;

	}

	public void setContent(String content) {
		// INVISIBLE rather than GONE keeps each block's layout space while swapping which one
		// shows.
		if (!TextUtils.isEmpty(content)) {
			hasNoticeParent.setVisibility(View.VISIBLE);
			noticeContent.setText(content);
			emptyNoticeParent.setVisibility(View.INVISIBLE);
		} else {
			hasNoticeParent.setVisibility(View.INVISIBLE);
			emptyNoticeParent.setVisibility(View.VISIBLE);
		}
	}
}
