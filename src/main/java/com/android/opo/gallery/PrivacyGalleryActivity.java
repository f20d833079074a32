/*
 * Gallery screen for a privacy album, whose files live in a per-user directory derived from the
 * album password. Exporting the current item copies its file to the device picture folder on a
 * worker thread. Progress percentages and the SUCCESS and FAIL codes go through mHandler, and the
 * shared isCopy flag lets the UI cancel the copy. Sharing first renders a watermarked copy.
 * Editing and uploading hand the doc to other screens, and removals and additions are broadcast so
 * that other lists stay in step.
 */
package com.android.opo.gallery;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.login.UserMgr;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.UploadActivity;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrivacyGalleryActivity extends GalleryActivity
{
	/**
	 * The negative values keep these codes apart from the 0–99 percentages sent to the same
	 * handler.
	 */
	private static final int SUCCESS = -1;
	private static final int FAIL = -2;
	private OPOConfirmDialog copyConfirmDialog;
	private OPOProgressDialog copyDialog;
	private boolean isCopy = false;
	/**
	 * Bytes written so far of the file being copied.
	 */
	private long currentCopySize = 0;
	/**
	 * Bytes expected for the whole export; this is the divisor of the progress percentage.
	 */
	private long totalCopySize = 0;
	/**
	 * Bytes of files already fully copied during this export.
	 */
	private long copySuccessSize = 0;
	private int progress = 0;
	/**
	 * Set on the copy thread, then read by the handler and by the stop button to scan or delete
	 * the file.
	 */
	String destPath;
	
	/**
	 * Videos are stored under topPic.topUrl. When that file is absent, nothing happens.
	 */
	@Override protected void toPlay()
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		final File file = new File(getDocDirPath() + File.separator + getCurrChild().topPic.topUrl);
		if (file.exists())
		{
			final Uri videoUri = Uri.fromFile(file);
			intent.setDataAndType(videoUri, "video/mp4");
			startActivity(intent);
		}
	}

	/**
	 * Type 3 items are copied from topPic.topUrl, and all other types from detailPic.url. If the
	 * source is missing, totalCopySize becomes 1 so the percentage never divides by zero. copyFile
	 * then does nothing and SUCCESS is still sent.
	 */
	private void copyAllFile()
	{
		copyDialog = new OPOProgressDialog(this);
		copyDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean isHandled = false;

				// Back while the copy runs opens the stop confirmation instead of closing the
				// progress dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK && copyDialog.isShowing())
				{
					copyConfirmDialog.show();
					isHandled = true;
				}

				return isHandled;
			}
		});
		// isCopy is cleared on cancel and on a failed copy. Clearing it makes copyFile return early,
		// and then no SUCCESS message is sent.
		isCopy = true;
		copyDialog.show();
		File file;
		final AlbumDoc albumDoc = getCurrChild();
		if(albumDoc.type==3)
		{
			String srcPath = getDocDirPath() + File.separator + albumDoc.topPic.topUrl;
			file = new File(srcPath);
		}
		else
			file = new File(getDocDirPath() + File.separator + albumDoc.detailPic.url);
		if (file.exists())
			totalCopySize += file.length();
		else
			totalCopySize = 1;

		Thread thread = new Thread()
		{
			public void run()
			{
				String srcPath;
				if(albumDoc.type==3)
				{
					srcPath = getDocDirPath() + File.separator + albumDoc.topPic.topUrl;
					// The name is the time in seconds plus the subtype of mimeType; for example,
					// "video/mp4" gives ".mp4".
					destPath = FileMgr.getPictureDownPath() + File.separator
					+ (int)(System.currentTimeMillis() / 1000L)+"."+albumDoc.mimeType.substring(
							albumDoc.mimeType.indexOf("/") + 1,
							albumDoc.mimeType.length());
				}
				else 
				{
					srcPath = getDocDirPath() + File.separator + albumDoc.detailPic.url;
					destPath = FileMgr.getPictureDownPath() + File.separator
					+ (int)(System.currentTimeMillis() / 1000L) + ".jpg";
				}	
				copyFile(srcPath, destPath);
				// isCopy is still true only when the copy was neither stopped nor failed.
				if (isCopy)
				{
					if(albumDoc.type==3)
					{
						ActionStat.privacyAlbumActionStat(PrivacyGalleryActivity.this, 10051,
								"sid_privacy_to_video", 1);
					}
					mHandler.sendEmptyMessage(SUCCESS);
				}
			}
		};
		thread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override public void handleMessage(Message msg)
		{
			// Only values below 100 are handled. SUCCESS (-1) finishes the copy, FAIL (-2) drops
			// the partial file, and any other value is shown as the percentage.
			if(msg.what < 100)
			{
				// The dialogs are touched only here, on the thread that created the handler, never
				// on the copy thread.
				if(msg.what == SUCCESS)
				{
					copyConfirmDialog.dismiss();
					copyDialog.setTxtContentGone();
					copyDialog.dismiss();
					progress = 0;
					isCopy = false;

					MediaScannerConnection.scanFile(PrivacyGalleryActivity.this, new String[] { destPath }, null,
						new MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String path, Uri uri)
							{
								progressDialog.dismiss();
								OPOToast.show(R.drawable.ic_succeed, R.string.import_to_sys_album_success);
							}
						});
				}
				else if(msg.what == FAIL)
				{
					copyConfirmDialog.dismiss();
					copyDialog.dismiss();
					progress = 0;
					new File(destPath).delete();
					OPOToast.show(R.drawable.ic_warning, R.string.save_fail);
				}
				else
				{
					progress = msg.what;
					// The last percentage appears in the stop confirmation text.
					copyConfirmDialog.setMessage(getString(R.string.stop_copy_desc, progress));
					copyDialog.setTxtProgress(getString(R.string.copy_progress, (msg.what)));
				}
			}
		}
	};

	@Override protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		copyConfirmDialog = new OPOConfirmDialog(this);
		copyConfirmDialog.setButton(getString(R.string.cancel), getString(R.string.stop_restore_desc),
			new OPOConfirmDialog.OnBtnClickListener() {
			
				@Override
				public void onLeftBtnClick()
				{
				}
			
				@Override
				public void onRightBtnClick()
				{
					// Clearing the flag stops copyFile before its next chunk is written. The
					// partial file is deleted only while the confirmation dialog is showing.
					isCopy = false;
					if (copyConfirmDialog.isShowing())
					{
						// remove the partially copied destination file
						final String dirPath = destPath;
						if (dirPath != null && new File(dirPath).exists())
							new File(dirPath).delete();
						copyDialog.dismiss();
					}
				}
		});
	}

	@Override protected ViewPageAdapter newAdapter()
	{
		return new PrivacyViewPagerAdapter(this, lstDoc, album) {

			@Override public void toggleMenu()
			{
				topBarCtrler.toggle();
				bottomCtrler.toggle();
			}
		};
	}

	/**
	 * Assumes the album is a PrivacyAlbum. The directory depends on the user id and the password.
	 */
	private String getDocDirPath()
	{
		final String dirPath = FileMgr.getPrivacyAlbumDocDir(this, UserMgr.get().uInfo.userId,
			((PrivacyAlbum)album).password);
		return dirPath;
	}

	/**
	 * Type 3 items hide both the share button and the privacy bottom menu.
	 */
	@Override protected void setBottomAndTopBtn()
	{
		if (getCurrChild().type == 3)
		{
			topBarCtrler.setShareBtnGone();
			bottomCtrler.setPrivacyBottomMenuViewGone();
		}
		else
		{
			topBarCtrler.setShareBtnVisible();
			bottomCtrler.setPrivacyBottomMenuViewVisible();
		}
	}

	@Override protected void doDownLoad()
	{
		if (!FileMgr.isExistSDCard())
		{
			OPOToast.show(R.drawable.ic_warning, R.string.no_sdcard);
			return;
		}

		// The totals are reset before each export so the percentage starts again from zero.
		totalCopySize = 0;
		copySuccessSize = 0;
		final AlbumDoc child = getCurrChild();

		if (child != null)
			copyAllFile();
	}

	@Override protected boolean isOnlyShareWChat()
	{
		return true;
	}

	@Override protected void doRemove()
	{
		// The removed doc goes out in a broadcast. Removing the last item leaves the screen;
		// otherwise only the top bar is refreshed.
		final AlbumDoc doc = lstDoc.remove(currPos);
		adapter.notifyDataSetChanged();

		final Intent i = new Intent("act.privacy_album_remove");
		i.putExtra("albumDoc", doc);
		sendBroadcast(i);

		if (lstDoc.size() > 0)
			refreshTopBarUI();
		else
			onClickBack();
	}

	@Override protected void refreshBottomUI()
	{
	}

	@Override protected void refreshTopBarUI()
	{
		this.topBarCtrler.userInfoParent.setVisibility(View.INVISIBLE);
		this.topBarCtrler.header.setVisibility(View.INVISIBLE);
	}

	@Override protected BaseMenu getMenuWithType()
	{
		return new PrivacyAlbumMenu(this);
	}

	@Override protected void startShareToPlat(final SHARE_MEDIA platformName, final String title, final String desc,
		final String link, final String imagePath)
	{
		// For the two platforms checked here, the progress dialog gets a launch message.
		if (platformName.equals(SHARE_MEDIA.WEIXIN) || platformName.equals(SHARE_MEDIA.WEIXIN_CIRCLE))
			progressDialog.setMessage(R.string.launch_wechat_client);

		final AsyncTask<Void, Intent, String> task = new AsyncTask<Void, Intent, String>()
		{
			// Decodes a sample scaled to the screen width and rotates it by the stored degree. The
			// adapter then draws the address, time and description onto the image, which is
			// written at quality 100. A failed decode returns null, and the share is then skipped.
			@Override protected String doInBackground(final Void... voids)
			{
				final AlbumDoc child = getCurrChild();
				final String filePath = getDocDirPath() + File.separator + child.detailPic.url;

				Bitmap bitmap = OPOTools.decodeSampledBitmapFromResource(filePath, AppInfoMgr.get().screenWidth, 0);
				if (child.degree > 0)
					bitmap = OPOTools.rotateBitmap(bitmap, child.degree);

				String path = null;

				if (bitmap != null)
				{
					final Bitmap finalBitmap = adapter.getGenerateNewBitmap().generate(bitmap, child.address, child.picTime, child.desc);
					path = FileMgr.getWaterMarkPicFile(getApplicationContext());
					FileMgr.writeFile(path, OPOTools.Bitmap2Bytes(finalBitmap, 100));
					finalBitmap.recycle();
				}

				return path;
			}

			@Override protected void onPostExecute(final String s)
			{
				super.onPostExecute(s);

				if (s != null)
					finalShare(platformName, title, desc, link, s);
			}
		};

		task.execute();
	}

	@Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 169 is the request code used by editPicture. The doc returned by the edit screen is put
		// first in the list, shown at once, and broadcast.
		if (requestCode == 169 && resultCode == RESULT_OK)
		{
			final AlbumDoc doc = (AlbumDoc)data.getSerializableExtra("albumDoc");
			this.lstDoc.add(0, doc);
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(0);

			final Intent i = new Intent("act.privacy_album_add_doc");
			i.putExtra("albumDoc", doc);
			sendBroadcast(i);
		}
	}

	@Override protected void editPicture()
	{
		final AlbumDoc child = getCurrChild();
		if (child != null)
		{
			// Type 2 items cannot be edited.
			if (child.type == 2)
				OPOToast.show(R.drawable.ic_warning, R.string.slide_can_not_edit);
			else
			{
				final Intent i = new Intent(this, PictureBeautifyLocalSaveActivity.class);
				i.putExtra("albumDoc", child);
				i.putExtra("album", album);
				startActivityForResult(i, 169);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	@Override protected void shareToAlbum()
	{
		final AlbumDoc doc = getCurrChild();
		final String password = ((PrivacyAlbum)album).password;
		final String docDirPath = FileMgr.getPrivacyAlbumDocDir(this, UserMgr.get().uInfo.userId, password);
		doc.topPic.url = ImageDownloader.Scheme.FILE.wrap(docDirPath + File.separator + doc.detailPic.url);
		final List<AlbumDoc> imageList = new ArrayList<AlbumDoc>();
		imageList.add(doc);
		Bundle data = new Bundle();
		data.putSerializable("pic_list", (Serializable) imageList);
		data.putInt("albumType", album.type);
		Intent i = new Intent(this, UploadActivity.class);
		i.putExtra("request", 101);
		i.putExtras(data);
		startActivityForResult(i, 101);
		enterAnim();
	}

	/**
	 * Copies in 1 KB chunks and checks isCopy before each write. A cleared flag returns at once
	 * without sending any message. Either exception clears isCopy and sends FAIL, so the copy
	 * thread then skips SUCCESS.
	 */
	public void copyFile(String srcFile, String destFile)
	{
		File old = new File(srcFile);

		if (old.exists())
		{
			currentCopySize = 0;
			File copy = new File(destFile);
			long startTime = System.currentTimeMillis();

			try
			{
				RandomAccessFile rafRead = new RandomAccessFile(old, "r");
				RandomAccessFile rafWrite = new RandomAccessFile(copy, "rw");
				byte[] bytes = new byte[1024];
				int len;

				while ((len = rafRead.read(bytes)) != -1)
				{
					if (isCopy)
					{
						rafWrite.write(bytes, 0, len);
						currentCopySize = rafWrite.length();
						if (System.currentTimeMillis() - startTime > 1500)
						{
							startTime = System.currentTimeMillis();
							// Sent at most every 1.5 s. For example, 512000 of 1024000 bytes gives
							// 50. A value of 100 or more is ignored by handleMessage.
							mHandler.sendEmptyMessage((int)((copySuccessSize + currentCopySize) * 100 / totalCopySize));
						}

					}
					else
						return;
				}

				System.out.println("复制完成");
				// copySuccessSize adds each finished file so that a later file's percentage counts
				// from the bytes already done.
				copySuccessSize += rafWrite.length();
				rafRead.close();
				rafWrite.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				isCopy = false;
				mHandler.sendEmptyMessage(FAIL);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				isCopy = false;
				mHandler.sendEmptyMessage(FAIL);
			}
		}
	}
}
