/*
 * Bottom menu for a photo in a group album. Taps on the four slots call the like, download, edit
 * and remove actions of GalleryActivity, and removal goes through a confirmation dialog. The edit
 * and remove slots start disabled with greyed icons. The extra slot builds a fresh MoreMenuDialog
 * on each tap. It picks one of four variants from the user's role in the album, whether the
 * current doc is pinned, and whether the current user uploaded it.
 */
package com.android.opo.gallery;

import android.view.View;

import com.android.opo.R;
import com.android.opo.album.group.GroupAlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.dialog.OPOConfirmDialog;

public class GroupAlbumMenu extends BaseMenu {
	protected MoreMenuDialog menuDialog;
	protected OPOConfirmDialog removeDialog;
	
	public GroupAlbumMenu(GalleryActivity pAct) {
		super(pAct);
		
		firstIcon.setImageResource(R.drawable.ic_like_2);
		secondIcon.setImageResource(R.drawable.ic_download_2);
		thridIcon.setImageResource(R.drawable.ic_beautify_unable);
		fourthIcon.setImageResource(R.drawable.ic_remove_2_unable);
		
		// Disabled parents receive no clicks, so these two slots stay inert until they are enabled
		// again.
		thridParent.setEnabled(false);
		fourthParent.setEnabled(false);
		
		// Built once and reused. Only the right button acts, by calling doRemove; the left button
		// handler does nothing here.
		removeDialog = new OPOConfirmDialog(act).setMessage(R.string.is_confirm_do_remove);
		removeDialog.setButton(R.string.cancel, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {

			@Override
			public void onRightBtnClick() {
				act.doRemove();
			}
			
			@Override
			public void onLeftBtnClick() {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_icon_parent:
			act.doLike();
			break;
		case R.id.second_icon_parent:
			act.doDownLoad();
			break;
		case R.id.thrid_icon_parent:
			act.editPicture();
			break;
		case R.id.fourth_icon_parent:
			removeDialog.show();
			break;
		case R.id.photo_etc_parent:
			// The cast assumes that the current child in a group album gallery is a GroupAlbumDoc.
			GroupAlbumDoc doc = (GroupAlbumDoc) act.getCurrChild();
			/**
			 * 
			 * 相册创建者（非管理员）：评论，修改信息，举报
			 * 管理员：评论，设为封面，设置置顶，修改信息，举报
			 */
			//1,判断用户身份，登陆用户执行操作：1 相册管理者 0 非管理者 -1 未登陆用户 只考虑登陆
			if(act.getUserType()==1){
				//隐藏设置置顶或者这个置顶菜单
				if(doc.top == 1){
				 // A pinned doc (top == 1) gets the unset-top variant; any other value gets the
				 // set-top one.
				 menuDialog = genUnsetTopDialog();							 
				}else {
				 menuDialog = genSetTopDialog(); 							   
				}
			}else{
				//判断上传者
				if(doc.userId.equals(UserMgr.get().uInfo.userId) && act.getUserType()!= -1){
					menuDialog = genNotAdminButOwnerDialog();
				}else {
					menuDialog = genNotAdminAndNotOwnerDialog();
				}
			}
			// A new dialog is made on each tap, so its entries follow the doc that is current at
			// that moment.
			menuDialog.show();
			break;

		default:
			break;
		}
	}

	//2,非管理员用户和非相册创建者执行操作
	private MoreMenuDialog genNotAdminAndNotOwnerDialog() {
		// Positions in onClick follow the order of getStrIds, so both must change together when an
		// entry is added or moved.
		return new MoreMenuDialog(act, new MoreMenuDialog.OnClickMenuListener() {
			
			@Override
			public void onClick(int pos) {
				switch (pos) {
				case 0:
					act.toAlreadyCommentActivity();
					break;
				case 1:
					act.doReport();
					break;
				default:
					break;
				}
			}
		}) {
			
			@Override
			protected int[] getStrIds() {
				return new int[]{R.string.comment,R.string.report};
			}
		};
	}
	
		//3,非管理员的相册创建者执行操作
		private MoreMenuDialog genNotAdminButOwnerDialog() {
			return new MoreMenuDialog(act, new MoreMenuDialog.OnClickMenuListener() {
				
				@Override
				public void onClick(int pos) {
					switch (pos) {
					case 0:
						act.toAlreadyCommentActivity();
						break;
					case 1:
						act.toModifyInfoActivity();
						break;
					case 2:
						act.doReport();
						break;
					default:
						break;
					}
				}
			}) {
				
				@Override
				protected int[] getStrIds() {
					return new int[]{R.string.comment,R.string.modify_info,R.string.report};
				}
			};
		}
	//4,设置置顶的dialog
	private MoreMenuDialog genSetTopDialog() {
		// Admin variant for an unpinned doc: position 2 pins it with setTop.
		return new MoreMenuDialog(act, new MoreMenuDialog.OnClickMenuListener() {
			
			@Override
			public void onClick(int pos) {
				switch (pos) {
				case 0:
					act.toAlreadyCommentActivity();
					break;
				case 1:
					act.setCover();
					break;
				case 2:
					act.setTop();
					break;
				case 3:
					act.toModifyInfoActivity();
					break;
				case 4:
					act.doReport();
					break;
				default:
					break;
				}
			}
		}) {
			
			@Override
			protected int[] getStrIds() {
				return new int[]{R.string.comment,R.string.set_as_cover,R.string.set_top,R.string.modify_info,R.string.report};
			}
		};
	}

	//5,取消置顶dialog
	private MoreMenuDialog genUnsetTopDialog() {
		// Same order as the set-top variant except that position 2 calls unsetTop, so the two
		// arrays must keep matching positions.
		return new MoreMenuDialog(act, new MoreMenuDialog.OnClickMenuListener() {
					
					@Override
					public void onClick(int pos) {
						switch (pos) {
						case 0:
							act.toAlreadyCommentActivity();
							break;
						case 1:	
							act.setCover();
							break;
						case 2:
							act.unsetTop();
							break;
						case 3:
							act.toModifyInfoActivity();
							break;
						
						case 4:
							act.doReport();
							break;
						default:
							break;
						}
					}
				}) {
					
					@Override
					protected int[] getStrIds() {
						return new int[]{R.string.comment,R.string.set_as_cover,R.string.unset_top,R.string.modify_info,R.string.report};
					}
				};
	}
	
}
