/*
 * Saves an edited picture from the beautify screen, either to the device picture folder or into a
 * privacy album's directory. getImagePath finds the source file from the "album" intent extra.
 * getResultAndDoSomething applies the crop and any chosen filter on a background task, then hands
 * over to doSave. doSave writes the bitmap at quality 80, updates the doc's time and picture
 * fields, and calls success().
 */
package com.android.opo.gallery;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.system.SystemAlbum;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;

public class PictureBeautifyLocalSaveActivity extends PictureBeautifyActivity
{
	/**
	 * A SystemAlbum's detail URL is already a full path. For any other album the URL is only a
	 * file name inside the per-user privacy directory, and that directory is derived from the
	 * album password.
	 */
	@Override  protected String getImagePath()
	{
		final Album album = (Album)getIntent().getSerializableExtra("album");

		final String imagePath;

		if (album instanceof SystemAlbum)
			imagePath = doc.detailPic.url;
		else
		{
			// This cast assumes every album that is not a SystemAlbum is a PrivacyAlbum.
			final PrivacyAlbum privAlbum = (PrivacyAlbum)album;
			final String dirPath = FileMgr.getPrivacyAlbumDocDir(this, UserMgr.get().uInfo.userId,
				privAlbum.password);
			imagePath = dirPath + File.separator + doc.detailPic.url;
		}

		return imagePath;
	}


	@Override protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * When isInit is false nothing is processed and the screen exits. Otherwise the work runs off
	 * the UI thread while the progress dialog shows. An OutOfMemoryError there becomes false,
	 * which leads to a GC request and a failure toast. Only true leads to doSave, which runs on
	 * the UI thread in onPostExecute.
	 */
	@Override protected void getResultAndDoSomething()
	{
		if (isInit)
		{
			new AsyncTask<Void, Integer, Boolean>()
			{
				@Override protected void onPreExecute()
				{
					super.onPreExecute();
					pb.setMessage(R.string.save_loading).show();
				}

				@Override protected Boolean doInBackground(final Void... params)
				{
					try
					{
						cutCtrler.getResult();

						// Filter position 0 skips the filter step, so only the crop result is
						// taken.
						if (filterCtrler.getCurrPos() != 0)
							filterCtrler.getResult();
					}
					catch (final OutOfMemoryError e)
					{
						e.printStackTrace();
						return false;
					}

					return true;
				}

				@Override protected void onPostExecute(final Boolean aBoolean)
				{
					super.onPostExecute(aBoolean);

					pb.dismiss();

					if (aBoolean)
						doSave();
					else
					{
						System.gc();
						OPOToast.show(R.drawable.ic_warning, R.string.save_fail);
					}
				}
			}.execute();
		}
		else
		{
			exit();
		}
	}

	/**
	 * For album type 4, success() waits for the media scan callback. For other types, success() is
	 * called as soon as the file is written.
	 */
	protected void doSave()
	{
		final Album album = (Album)getIntent().getSerializableExtra("album");

		if (album.type == 4)
		{
			systemAlbumSave();

			final String filePath = doc.detailPic.url;

			MediaScannerConnection.scanFile(this, new String[] {filePath}, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override public void onScanCompleted(final String path, final Uri uri)
					{
						OPOToast.show(R.drawable.ic_succeed, R.string.save_success);
						success();
					}
				});
		}
		else
		{
			privaryAlbumSave((PrivacyAlbum)album);
			OPOToast.show(R.drawable.ic_succeed, R.string.save_success);
			success();
		}
	}

	/**
	 * The file name is the current time in seconds; for example, 1234567 gives dir/1234567. The
	 * top and detail pictures both point at this single name. Their file ids are the decimal
	 * hashCode of the full path.
	 */
	private void privaryAlbumSave(final PrivacyAlbum album)
	{
		final int currTime = (int)(System.currentTimeMillis() / 1000L);

		final String password = album.password;
		final String dirPath = FileMgr.getPrivacyAlbumDocDir(this, UserMgr.get().uInfo.userId,
			password);
		final String filePath = dirPath + File.separator + currTime;

		this.doc.picTime = currTime;
		this.doc.time = doc.picTime;
		this.doc.topPic.url = String.valueOf(currTime);
		this.doc.topPic.topUrl = doc.topPic.url;
		this.doc.topPic.fileId = String.valueOf(filePath.hashCode());
		this.doc.topPic.topFileId = doc.topPic.fileId;
		this.doc.detailPic.url = doc.topPic.topUrl;
		this.doc.detailPic.fileId = doc.topPic.topFileId;

		final byte[] data = OPOTools.Bitmap2Bytes(bitmap, 80);
		FileMgr.writeFile(filePath, data);
	}

	/**
	 * The detail URL stores the full .jpg path here, unlike the bare name used for privacy albums.
	 * The top picture fields are left unchanged.
	 */
	private void systemAlbumSave()
	{
		final int currTime = (int)(System.currentTimeMillis() / 1000L);
		final String filePath = FileMgr.getPictureDownPath() + File.separator + String.valueOf(currTime) + ".jpg";

		doc.picTime = currTime;
		doc.time = doc.picTime;
		doc.detailPic.url = filePath;
		doc.detailPic.fileId = String.valueOf(filePath.hashCode());

		final byte[] data = OPOTools.Bitmap2Bytes(bitmap, 80);
		FileMgr.writeFile(filePath, data);
	}
}
